/*
 * Drives the supplier selection form pds_invitehelper from end to end. Each test first calls
 * project, which saves one connected data set and keeps its primary keys in the fields. It then
 * opens the form through open or openFrom, runs operations such as refresh, select, confirm, exit,
 * supplier and logquery, and checks the results. Those results are the form model, the visibility
 * map, messages, returned data and the rows that were written. pickScheme reads the first saved
 * supplier scheme, so project has to run before it and before the form is opened.
 */
package kd.scm.pds.common.selecttool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.SplitContainer;
import kd.bos.form.control.SplitDirection;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The supplier selection tool pds_invitehelper, through its plug-in and registrations. */
class PdsSelectHelperTest extends JobTest {

    /**
     * Primary keys of the rows saved by project. A second project call in the same test overwrites
     * them, but it leaves any form that is already open unchanged.
     */
    long org;
    long project;
    long s1;
    long s2;
    long s3;
    long pkg2;
    /**
     * Purchase-list ids in the order purlist saved them: two Lot A rows and then one Lot B row.
     * Later tests index into this list, so lists.get(0) is a Lot A row and the last entry is the
     * Lot B row. Calling project twice appends a second group of three.
     */
    final List<Long> lists = new java.util.ArrayList<>();

    /** A project with two purchase-list rows and three suppliers, two of them in the project's org. */
    void project(boolean autoQuery) {
        // Uses manage type "1" for the saved project. openFrom still sends its own managetype
        // custom parameter to the form.
        project(autoQuery, "1");
    }

    /**
     * Saves the project in org O1 with department A1, two material groups (Steel and Wood), and
     * two packages with three purchase-list rows. It also saves suppliers S1 and S2 in O1, S3 in
     * another org, and one audited scheme that keeps suppliers whose org is the project's org.
     */
    void project(boolean autoQuery, String manageType) {
        org = id(save("bos_org", "number", "O1", "name", "Org 1"));
        long otherOrg = id(save("bos_org", "number", "O2", "name", "Org 2"));
        long dept = id(save("bos_org", "number", "A1", "name", "Dept A1"));
        // This is the first pds_extdata row saved.
        // temporaryAndSpecialTypesFollowTheExtDataLimitAndTheProject fetches it as row 0 and
        // renames it, so no other extdata row may be saved before it.
        save("pds_extdata", "number", "C022001", "name", "1000", "enable", "1");
        long bizType = id(save("pds_extdata", "number", "3", "name", "Framework", "enable", "1"));
        project = id(save("src_project", "billno", "P-1", "name", "Project 1", "org", org, "purdept", dept,
                "managetype", manageType));
        // The base row reuses the project's id. Its amount of 500 is the value
        // toolIsFilledFromTheProjectNarrowedByTheChosenPackage expects on the tool.
        save("src_project_base", "id", project, "biztype", bizType, "amount", 500, "sourceamount", 500);
        long cat1 = id(save("bd_materialgroup", "number", "G1", "name", "Steel"));
        long cat2 = id(save("bd_materialgroup", "number", "G2", "name", "Wood"));
        long pkg1 = id(save("src_packagef7", "project", project, "packagename", "Lot A"));
        pkg2 = id(save("src_packagef7", "project", project, "packagename", "Lot B"));
        // Lot A gets two Steel rows and Lot B gets one Wood row. Choosing only Lot B therefore
        // leaves Wood as the single category.
        purlist(pkg1, cat1, 1);
        purlist(pkg1, cat1, 2);
        purlist(pkg2, cat2, 3);
        // Only S1 and S2 share the project's org, so the scheme's org condition drops S3 from
        // every draw.
        s1 = id(save("bd_supplier", "number", "S1", "name", "Acme", "org", org));
        s2 = id(save("bd_supplier", "number", "S2", "name", "Brick", "org", org));
        s3 = id(save("bd_supplier", "number", "S3", "name", "Cedar", "org", otherOrg));
        DynamicObject entity = entityObj("bd_supplier");
        // The filter condition is a JSON array with one clause: org.id equals the project org's
        // id.
        DynamicObject scheme = newObj("src_supplierscheme", "number", "SS1", "name", "Own org", "status", "C",
                "enable", "1", "basedata", entity, "maindata", entity,
                "filtercondition", "[{\"field\":\"org.id\",\"compare\":\"=\",\"value\":" + org + ",\"name\":\"Org\"}]");
        // The isautoquerySup parameter row with value "1" makes the form draw on opening. Without
        // it the supplier entry stays empty until a refresh, as
        // refreshShowsTheSuppliersAndAddModeAppendsOnlyNewOnes checks.
        if (autoQuery) {
            DynamicObject para = scheme.getDynamicObjectCollection("entryentity_para").addNew();
            para.set("parameter", id(save("pds_extdata", "number", "isautoquerySup", "enable", "1")));
            para.set("paramvalue", "1");
        }
        // The scheme was built with newObj, so it has to be saved explicitly before the form can
        // find it.
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {scheme});
    }

    /**
     * Saves a purchase-list row and its matching src_purlistf7 row, which links the project,
     * package, category and org. It also records the list id in lists.
     */
    void purlist(long pkg, long cat, int seq) {
        long list = id(save("src_purlist", "project", project, "package", pkg, "materialnane", "M" + seq));
        lists.add(list);
        save("src_purlistf7", "project", project, "purlist", list, "package", pkg, "category", cat, "org", org,
                "billtype", "1", "isbizitem", "0", "purlistseq", seq);
    }

    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    /**
     * Opens the tool as a top-level form with no parent view.
     */
    FormView open(Object... params) {
        return openFrom(null, params);
    }

    /**
     * Sets the project and managetype "1" first, then applies params as key/value pairs. A pair
     * with the same key is therefore written last. An odd-length params array throws
     * ArrayIndexOutOfBoundsException.
     */
    FormView openFrom(FormView parent, Object... params) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("pds_invitehelper");
        p.setCustomParam("project", project);
        p.setCustomParam("managetype", "1");
        for (int i = 0; i < params.length; i += 2) {
            p.setCustomParam((String) params[i], params[i + 1]);
        }
        return Forms.open(p, parent);
    }

    /**
     * Collects into a set, so the assertions ignore row order and duplicates.
     */
    static Set<Long> ids(DynamicObjectCollection rows, String field) {
        return rows.stream().map(r -> r.getLong(field)).collect(Collectors.toSet());
    }

    @SafeVarargs
    static <T> Set<T> set(T... values) {
        return new HashSet<>(Arrays.asList(values));
    }

    @Test
    void openingFillsTheToolAndDrawsTheSchemeSuppliers() {
        project(true);
        FormView v = open("expertcount", 5);
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(project, tool.getLong("project.id"));
        assertEquals(5, tool.getInt("expertcount"));
        assertFalse(v.visible.get("condition_srm_scorerpt"));
        assertTrue(v.visible.get("condition_bd_supplier"));
        assertEquals(set(s1, s2), ids(tool.getDynamicObjectCollection("entryentity"), "supplier.id"));
        assertEquals(1, tool.getInt("turns"));
        assertEquals(2, tool.getInt("number"));
        assertTrue(((SplitContainer) v.getControl("splitcontainerap")).isCollapsed(SplitDirection.left));
    }

    /**
     * Builds an audited-free pick scheme pointing at the first saved supplier scheme, with
     * isallsupplier "1" and the given invite type and isuninvite value. Extra pairs in more are
     * set on it before saving, as isautorefresh is in autoRefreshDrawsOneRoundPerPackageRow.
     */
    long pickScheme(String inviteType, String isUninvite, Object... more) {
        long scheme = (Long) standin.Store.get().rows("src_supplierscheme").get(0).getPkValue();
        DynamicObject pick = newObj("src_supplierpick", "number", "PK1", "name", "By lot", "invitetype", inviteType,
                "isallsupplier", "1", "isuninvite", isUninvite);
        for (int i = 0; i < more.length; i += 2) {
            pick.set((String) more[i], more[i + 1]);
        }
        pick.getDynamicObjectCollection("entryentity").addNew().set("scheme", scheme);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {pick});
        return id(pick);
    }

    @Test
    void packageRowsAreOnePerPackageWithoutGaps() {
        project(false);
        FormView v = open("pickscheme", pickScheme("2", "2"), "managetype", "2");
        DynamicObjectCollection rows = v.getModel().getEntryEntity("entryentity2");
        assertEquals(Arrays.asList("Lot A", "Lot B"),
                rows.stream().map(r -> r.getString("packageid.packagename")).collect(Collectors.toList()));
        assertEquals("2", v.getModel().getValue("invitetype"));
    }

    @Test
    void selectDrawsOneRoundForTheChosenPackage() {
        project(false);
        FormView v = open("pickscheme", pickScheme("2", "2"), "managetype", "2");
        ((kd.bos.form.control.EntryGrid) v.getControl("entryentity2")).selectRows(1, true);
        v.invokeOperation("select");
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(1, tool.getDynamicObjectCollection("category").size());
        assertEquals("Wood", tool.getDynamicObjectCollection("category").get(0).getString("fbasedataid.name"));
        assertEquals(set(s1, s2), ids(tool.getDynamicObjectCollection("entryentity"), "supplier.id"));
        DynamicObject lotB = tool.getDynamicObjectCollection("entryentity2").get(1);
        assertTrue(lotB.getBoolean("isselect"));
        // On the Lot B row, count equals the two suppliers in its subentry, and count2 matches the
        // single round.
        assertEquals(2, lotB.getInt("count"));
        assertEquals(1, lotB.getInt("count2"));
        assertEquals(set(s1, s2), ids(lotB.getDynamicObjectCollection("subentryentity"), "subsupplier.id"));
        assertFalse(tool.getDynamicObjectCollection("entryentity2").get(0).getBoolean("isselect"));
        assertEquals(1, tool.getInt("turns"));
    }

    @Test
    void confirmReturnsTheInvitedSuppliersAndA10SavesTheDrawLog() {
        project(true);
        FormView v = open();
        // Marking row 1 as not invited leaves only row 0's supplier in the returned list. The
        // saved draw log still holds both S1 and S2.
        v.getModel().setValue("isinvite", false, 1);
        long invited = v.getModel().getEntryRowEntity("entryentity", 0).getLong("supplier.id");
        v.invokeOperation("confirm");
        assertTrue(v.closed);
        java.util.Map<?, ?> returned = (java.util.Map<?, ?>) v.returnData;
        assertEquals(Arrays.asList(invited), returned.get("supplier"));
        // The condition text begins with the same prefix that refresh writes into description.
        // That prefix carries round 1 and count 2.
        assertTrue(returned.get("condition").toString().startsWith("抽取轮次(1)，抽取数(2)："));
        List<DynamicObject> logs = standin.Store.get().rows("pds_supselectlog");
        assertEquals(1, logs.size());
        DynamicObject log = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(logs.get(0).getPkValue(), "pds_supselectlog");
        assertEquals(project, log.getLong("project.id"));
        assertEquals(set(s1, s2), ids(log.getDynamicObjectCollection("entryentity"), "supplier.id"));
    }

    @Test
    void confirmWithNoInvitedSupplierStaysOpenWithAnError() {
        project(true);
        FormView v = open();
        // With no row left invited, confirm shows the error, keeps the form open and returns
        // nothing.
        v.getModel().setValue("isinvite", false, 0);
        v.getModel().setValue("isinvite", false, 1);
        v.invokeOperation("confirm");
        assertFalse(v.closed);
        assertEquals("未筛选出符合条件的供应商。", v.lastMessage("error").text);
    }

    @Test
    void pickSchemeConfirmReplacesTheInviteRecordsPerPackage() {
        project(false, "2");
        // This earlier invite row for the project must be gone after confirm, which shows that
        // confirm replaces the invite rows rather than adding to them.
        long old = id(save("src_supplierinvite", "billid", project, "supname", "Old"));
        FormView v = open("pickscheme", pickScheme("2", "2"), "managetype", "2");
        // No package row is picked before select. The two invites written afterwards both belong
        // to Lot A.
        v.invokeOperation("select");
        v.invokeOperation("confirm");
        assertTrue(v.closed);
        List<DynamicObject> invites = standin.Store.get().rows("src_supplierinvite");
        assertFalse(invites.stream().anyMatch(r -> r.getPkValue().equals(old)));
        assertEquals(2, invites.size());
        for (DynamicObject invite : invites) {
            assertEquals(project, invite.getLong("billid"));
            assertEquals("Lot A", invite.getString("package.packagename"));
            assertEquals("bd_supplier", invite.getString("suppliertype"));
        }
        assertEquals(set(s1, s2), invites.stream().map(r -> r.getLong("supplier.id")).collect(Collectors.toSet()));
    }

    @Test
    void uninvitedSupplierNeedsANote() {
        project(false, "2");
        // The pick scheme's isuninvite is "3" here, which makes confirm require a note for every
        // supplier that is not invited.
        FormView v = open("pickscheme", pickScheme("2", "3"), "managetype", "2");
        v.invokeOperation("select");
        DynamicObject sub = v.getModel().getEntryEntity("entryentity2").get(0).getDynamicObjectCollection("subentryentity").get(0);
        // The flag is set directly on the subentry row, not through the model. The first confirm
        // fails with the note error and writes no invite rows. After the note is filled in, a
        // second confirm writes both invites, including the uninvited supplier.
        sub.set("subisinvite", false);
        v.invokeOperation("confirm");
        assertFalse(v.closed);
        assertEquals("请在备注栏填写不邀请供应商的原因。", v.lastMessage("error").text);
        assertTrue(standin.Store.get().rows("src_supplierinvite").isEmpty());
        sub.set("subnote", "Too far");
        v.invokeOperation("confirm");
        assertTrue(v.closed);
        assertEquals(2, standin.Store.get().rows("src_supplierinvite").size());
    }

    @Test
    void relatedListsOpenWithTheCachedSchemeFilter() {
        project(true);
        FormView v = open();
        // The supplier operation opens a bd_supplier list as a child view. That list shows two
        // rows, so it applies the same org condition that the scheme draw used.
        v.invokeOperation("supplier");
        FormView list = v.children.values().iterator().next();
        assertEquals("bd_supplier", list.getEntityId());
        assertEquals(2, ((kd.bos.list.BillList) list.getControl("billlistap")).getCurrentListAllRowCollection().size());
        // logquery opens a second form: the draw-log list, filtered by the project id.
        v.invokeOperation("logquery");
        kd.bos.list.ListShowParameter log = (kd.bos.list.ListShowParameter) v.shownForms.get(1);
        assertEquals("pds_supselectlog", log.getBillFormId());
        assertTrue(log.getListFilterParameter().getFilter().toString().contains(String.valueOf(project)));
    }

    @Test
    void exitAsksOnlyAfterADraw() {
        project(false);
        // No draw happened, because auto query is off. exit therefore closes at once and saves no
        // draw log.
        FormView quiet = open();
        quiet.invokeOperation("exit");
        assertTrue(quiet.closed);
        assertTrue(standin.Store.get().rows("pds_supselectlog").isEmpty());

        // The second project call saves a fresh data set with auto query on, so this form draws on
        // opening. exit then asks for confirmation under callback id "exit". Cancel keeps the form
        // open and Yes closes it.
        project(true);
        FormView v = open();
        v.invokeOperation("exit");
        assertFalse(v.closed);
        assertEquals("exit", v.lastMessage("confirm").callBackId);
        v.answerConfirm("exit", kd.bos.form.MessageBoxResult.Cancel);
        assertFalse(v.closed);
        v.invokeOperation("exit");
        v.answerConfirm("exit", kd.bos.form.MessageBoxResult.Yes);
        assertTrue(v.closed);
    }

    @Test
    void conditionControlsFollowTheFormLayout() {
        project(false);
        FormView v = open();
        // purorg starts hidden. setQueryConditionVisible with TRUE shows each listed condition
        // control. expertcount never enters the visibility map, so its entry stays null.
        assertFalse(v.visible.get("purorg"));
        PdsSelectUtils.setQueryConditionVisible(v, Boolean.TRUE);
        for (String key : Arrays.asList("bd_supplier", "condition_srm_supplier", "category", "purorg", "suppliertype",
                "supplyprovince", "mainnature", "purchasetype", "performance")) {
            assertTrue(v.visible.get(key), key);
        }
        assertEquals(null, v.visible.get("expertcount"));
    }

    /**
     * Reads the name through fbasedataid, the base-data reference held by each row of a
     * multi-base-data collection.
     */
    static Set<String> names(DynamicObjectCollection links) {
        return links.stream().map(r -> r.getString("fbasedataid.name")).collect(Collectors.toSet());
    }

    /**
     * Sorted, so the assertion does not depend on the order of the combo items.
     */
    static List<String> items(FormView v) {
        return ((ComboEdit) v.getControl("suppliertype")).getComboItems().stream().map(ComboItem::getValue).sorted()
                .collect(Collectors.toList());
    }

    @Test
    void toolIsFilledFromTheProjectNarrowedByTheChosenPackage() {
        project(false);
        // Passing only Lot B's id narrows the categories to Wood. Org, department, purchase types,
        // amount and types still come from the project.
        FormView v = open("package_id", Arrays.asList(pkg2));
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(set("Wood"), names(tool.getDynamicObjectCollection("category")));
        assertEquals(set("Org 1"), names(tool.getDynamicObjectCollection("purorg")));
        assertEquals("A1", tool.getString("purdept.number"));
        assertEquals(",1,2,", tool.getString("purchasetype"));
        // compareTo is used so that a scale difference such as 500 versus 500.00 does not fail the
        // check.
        assertEquals(0, new java.math.BigDecimal(500).compareTo(tool.getBigDecimal("amount")));
        assertEquals("1", tool.getString("managetype"));
        assertEquals("1", tool.getString("suppliertype"));
    }

    @Test
    void temporaryAndSpecialTypesFollowTheExtDataLimitAndTheProject() {
        project(false);
        // With the limit row's name "1000" and a project that is not special, the supplier-type
        // items are "1" and "2". After the name becomes "100" and isspecial is set, the items are
        // "1" and "3".
        assertEquals(Arrays.asList("1", "2"), items(open()));
        DynamicObject limit = standin.Store.get().rows("pds_extdata").get(0);
        limit.set("name", "100");
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {limit});
        DynamicObject p = kd.bos.servicehelper.BusinessDataServiceHelper.loadSingle(project, "src_project");
        p.set("isspecial", true);
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {p});
        // Clears the pooled copy stored under this key, so the next open reads the renamed extdata
        // row instead of the earlier cached one.
        kd.scm.pds.common.entity.PdsObjectPools.putInstance("pds_extdata|C022001", null);
        assertEquals(Arrays.asList("1", "3"), items(open()));
    }

    @Test
    void drawCountIsReadFromTheForm() {
        project(false);
        FormView v = open();
        // An expert count of 1 limits the draw to one of the two qualifying suppliers. A count of
        // 0 draws all of them, here both S1 and S2.
        v.getModel().setValue("expertcount", 1);
        v.invokeOperation("refresh");
        assertEquals(1, v.getModel().getEntryRowCount("entryentity"));
        v.getModel().setValue("expertcount", 0);
        v.invokeOperation("refresh");
        assertEquals(2, v.getModel().getEntryRowCount("entryentity"));
    }

    @Test
    void refreshShowsTheSuppliersAndAddModeAppendsOnlyNewOnes() {
        project(false);
        FormView v = open();
        assertEquals(0, v.getModel().getEntryRowCount("entryentity"));
        v.invokeOperation("refresh");
        DynamicObject tool = v.getModel().getDataEntity();
        assertEquals(set(s1, s2), ids(tool.getDynamicObjectCollection("entryentity"), "supplier.id"));
        assertEquals(set(1), tool.getDynamicObjectCollection("entryentity").stream()
                .map(r -> r.getInt("entryentityturns")).collect(Collectors.toSet()));
        assertTrue(tool.getString("description").startsWith("抽取轮次(1)，抽取数(2)："), tool.getString("description"));
        assertTrue(tool.getString("description").contains("Org"));

        // S4 joins the project's org after the first draw. In add mode, refresh appends only S4,
        // raises turns to 2 and adds a second line to description.
        long s4 = id(save("bd_supplier", "number", "S4", "name", "Dune", "org", org));
        v.getModel().setValue("isadd", true);
        v.invokeOperation("refresh");
        assertEquals(set(s1, s2, s4), ids(tool.getDynamicObjectCollection("entryentity"), "supplier.id"));
        assertEquals(2, tool.getInt("turns"));
        assertEquals(2, tool.getString("description").split("\n").length);
        // A third refresh finds no new supplier. The entry stays at three rows and turns stays at
        // 2.
        v.invokeOperation("refresh");
        assertEquals(3, v.getModel().getEntryRowCount("entryentity"));
        assertEquals(2, tool.getInt("turns"));
    }

    @Test
    void autoRefreshDrawsOneRoundPerPackageRow() {
        project(false);
        // With isautorefresh on, opening the form already selects and draws for every package row,
        // without a select operation.
        FormView v = open("pickscheme", pickScheme("2", "2", "isautorefresh", true), "managetype", "2");
        for (DynamicObject row : v.getModel().getEntryEntity("entryentity2")) {
            assertTrue(row.getBoolean("isselect"));
            assertEquals(1, row.getInt("count2"));
            assertEquals(set(s1, s2), ids(row.getDynamicObjectCollection("subentryentity"), "subsupplier.id"));
        }
        assertEquals(2, v.getModel().getEntryRowCount("entryentity2"));
    }

    @Test
    void addModeSetsTheDrawnSuppliersOnTheMatchingParentRows() {
        project(false);
        // The parent form has two rows. Row 0 is keyed by a Lot A purchase-list row and row 1 by
        // the Lot B package. Only row 0 receives the drawn suppliers.
        FormView parent = Forms.open("test_addsupplier");
        parent.getModel().createNewEntryRow("entryentity");
        parent.getModel().setValue("purlist", lists.get(0), 0);
        parent.getModel().createNewEntryRow("entryentity");
        parent.getModel().setValue("package", pkg2, 1);
        // Invite type "3" with compkey src_addsupplier writes the suppliers back into the parent's
        // entry and refreshes its view. No invite rows are saved.
        FormView v = openFrom(parent, "pickscheme", pickScheme("3", "2"), "managetype", "3", "compkey", "src_addsupplier");
        v.invokeOperation("select");
        v.invokeOperation("confirm");
        assertTrue(v.closed);
        DynamicObjectCollection rows = parent.getModel().getEntryEntity("entryentity");
        assertEquals(set(s1, s2), ids(rows.get(0).getDynamicObjectCollection("supplier"), "fbasedataid.id"));
        assertTrue(rows.get(1).getDynamicObjectCollection("supplier").isEmpty());
        assertTrue(parent.updatedViews.contains("entryentity"));
        assertTrue(standin.Store.get().rows("src_supplierinvite").isEmpty());
    }

    @Test
    void itemManagedProjectWritesTheSuppliersOntoTheItemSupplierBill() {
        project(false, "3");
        // The item-supplier bill has one entry per purchase-list row, in lists order. After
        // confirm, row 0 (Lot A) gets S1 and S2, and row 2 (Lot B) stays empty.
        DynamicObject bill = newObj("src_itemsupplier");
        for (long list : lists) {
            bill.getDynamicObjectCollection("entryentity").addNew().set("purlist", list);
        }
        kd.bos.servicehelper.operation.SaveServiceHelper.save(new DynamicObject[] {bill});
        FormView v = open("pickscheme", pickScheme("3", "2"), "managetype", "3", "compkey", "src_itemsupplier",
                "billid", bill.getPkValue());
        v.invokeOperation("select");
        v.invokeOperation("confirm");
        DynamicObjectCollection rows = kd.bos.servicehelper.BusinessDataServiceHelper
                .loadSingle(bill.getPkValue(), "src_itemsupplier").getDynamicObjectCollection("entryentity");
        assertEquals(set(s1, s2), ids(rows.get(0).getDynamicObjectCollection("supplier"), "fbasedataid.id"));
        assertTrue(rows.get(2).getDynamicObjectCollection("supplier").isEmpty());
    }
}
