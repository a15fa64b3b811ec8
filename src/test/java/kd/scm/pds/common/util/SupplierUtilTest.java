/*
 * Tests the supplier lookups: the current user's supplier and partner links, the supplier to
 * partner to user chain, the supplier sets of a project read from bid-open, invite, enroll,
 * purchase-list and item rows, and the handlers that fill invite and enroll rows. Records are
 * built with newObj and saved through store or save, and filters are checked by the ids they
 * select via select(). Judging by the asserts, the current user is user 1.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.PdsCommonUtilsDataTest.flow;
import static kd.scm.pds.common.util.SupplierUtil.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.enroll.PdsEnrollContext;
import standin.form.FormView;
import standin.form.Forms;

class SupplierUtilTest extends JobTest {

    /**
     * Primary key as a long, which every supplier in these tests has once saved.
     */
    static long id(DynamicObject obj) {
        return (Long) obj.getPkValue();
    }

    static Set<Long> ids(Object... objs) {
        // Accepts raw Long ids and records alike, so an expected set can mix both.
        return Arrays.stream(objs).map(o -> o instanceof Long ? (Long) o : id((DynamicObject) o)).collect(Collectors.toSet());
    }

    /** Ids of the rows of entity that the filter selects. */
    static Set<Long> select(String entity, QFilter filter) {
        // Runs the filter against the entity, so a returned QFilter is judged by the rows it picks
        // and not by how it is built.
        return QueryServiceHelper.query(entity, "id", filter.toArray()).stream().map(r -> r.getLong("id"))
                .collect(Collectors.toSet());
    }

    static DynamicObject mul(DynamicObject obj, String field, DynamicObject... refs) {
        for (DynamicObject ref : refs) {
            // Adds one row per reference to a multi-basedata collection, setting fbasedataid on
            // each row.
            obj.getDynamicObjectCollection(field).addNew().set("fbasedataid", ref);
        }
        return obj;
    }

    static DynamicObject store(DynamicObject obj) {
        // Saving fills the primary key that id() reads afterwards.
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    static DynamicObject sup(String name, Object... more) {
        DynamicObject s = newObj("bd_supplier", more);
        // The name is set after newObj, so a name among the extra pairs would be overwritten.
        s.set("name", name);
        return store(s);
    }

    @Test
    void currentUserFindsItsSuppliersAndPartnerUsers() {
        // No partner link exists yet, so there is no supplier and the list of supplier ids is
        // empty.
        assertNull(getSupplier());
        assertTrue(getAllSupIdByBizPartnerAndSupType().isEmpty());
        DynamicObject partner = save("bos_bizpartner", "name", "P");
        DynamicObject link = save("bos_bizpartneruser", "user", 1L, "bizpartner", partner);
        // This link belongs to user 2 under partner Q, so none of the lookups below may return it.
        save("bos_bizpartneruser", "user", 2L, "bizpartner", save("bos_bizpartner", "name", "Q"));
        DynamicObject bdSup = sup("Acme", "bizpartner", partner);
        // This supplier has no partner, so the current user never reaches it.
        sup("Other");
        DynamicObject srcSup = save("src_supplier", "supplier", bdSup);

        assertEquals(bdSup.getPkValue(), getSupplier().getPkValue());
        assertEquals(srcSup.getPkValue(), getSrcSupplierByBdSupplier().getPkValue());
        // Returns the ids of the bos_bizpartneruser rows, not user ids.
        assertEquals(ids(link), getSupplierUserIdsByCurrUserId());
        assertEquals(Arrays.asList(id(bdSup)), getAllSupIdByBizPartnerAndSupType());
        // The suppliertype app parameter switches the result from bd_supplier ids to src_supplier
        // ids.
        save("srm_appparam", "appid", "0DUM2+6E41IA", "paramkey", "suppliertype", "paramvalue", "src_supplier");
        assertEquals(Arrays.asList(id(srcSup)), getAllSupIdByBizPartnerAndSupType());
        // the filter keeps rows whose supplier is the user's registered supplier
        DynamicObject own = save("src_purlistf7", "supplier", srcSup);
        save("src_purlistf7", "supplier", save("src_supplier", "name", "X"));
        // Only the row whose supplier is srcSup passes, and the row of supplier X is left out.
        assertEquals(ids(own), select("src_purlistf7", getRegistSupFilterByCurrUserId()));
    }

    @Test
    void supplierPartnerAndItsUsers() {
        DynamicObject partner = save("bos_bizpartner", "name", "P");
        DynamicObject bdSup = sup("A", "bizpartner", partner);
        DynamicObject srcSup = save("src_supplier", "supplier", bdSup);
        DynamicObject u21 = save("pur_supuser", "user", 21L, "bizpartner", partner, "isadmin", false, "enable", "1");
        save("pur_supuser", "user", 22L, "bizpartner", partner, "isadmin", true, "enable", "1");

        // The entity name must match the kind of id passed: a bd_supplier id looked up as
        // src_supplier gives null, as does id 0.
        assertEquals(partner.getPkValue(), getBizPartner(srcSup.getPkValue(), "src_supplier").getPkValue());
        assertEquals(partner.getPkValue(), getBizPartner(bdSup.getPkValue(), "bd_supplier").getPkValue());
        assertNull(getBizPartner(bdSup.getPkValue(), "src_supplier"));
        assertNull(getBizPartner(0L, "bd_supplier"));
        assertEquals(bdSup.getPkValue(), getBdSuplierBySrcSupplier(srcSup).getPkValue());
        // the admin comes first
        assertEquals(Arrays.asList(22L, 21L), getUserIdsByBizPartner(id(partner)));
        assertEquals(22L, getUserIdByBizPartner(id(partner)));
        // An unknown partner gives null for the list but 0 for the single user.
        assertNull(getUserIdsByBizPartner(999L));
        assertEquals(0L, getUserIdByBizPartner(999L));
        // Reads the ids from the named multi-basedata field of the row.
        assertEquals(ids(21L), getSupplierUserIdSet(mul(newObj("src_supplierinvite"), "supplieruser", u21),
                "supplieruser"));
        // suppliers whose partner has no enabled user, keyed by partner; a supplier without partner is left out
        DynamicObject p2 = save("bos_bizpartner", "name", "P2");
        // The only user of P2 is disabled, so supplier C counts as having no account.
        save("pur_supuser", "user", 23L, "bizpartner", p2, "enable", "0");
        Map<Long, DynamicObject> in = new HashMap<>();
        for (DynamicObject s : new DynamicObject[] {bdSup, sup("B"), sup("C", "bizpartner", p2)}) {
            in.put(id(s), s);
        }
        // The result is keyed by partner id. bdSup is left out because its partner has enabled
        // users, and B is left out because it has no partner.
        Map<Long, DynamicObject> out = getNoAccountSupplier(in);
        assertEquals(ids(p2), out.keySet());
        assertEquals("C", out.get(id(p2)).getString("name"));
    }

    @Test
    void supplierKinds() {
        // True only for a supplier status numbered exactly QZGYS, and false for a supplier with no
        // status.
        assertTrue(isQZGYS(id(sup("Q", "supplier_status", save("bd_supplierstatus", "number", "QZGYS")))));
        // a status whose number only ends the word is another status
        assertFalse(isQZGYS(id(sup("S", "supplier_status", save("bd_supplierstatus", "number", "S")))));
        assertFalse(isQZGYS(id(sup("none"))));
        // Decided by the entity type of the record.
        assertTrue(isSupplierBaseData(newObj("bd_supplier")));
        assertFalse(isSupplierBaseData(newObj("src_supplier")));
    }

    /** Bid-open rows of project 100 with flags tender, abandon, discard, aptitude, invite, confirm. */
    @Test
    void projectSupplierLists() {
        // s[0] is a filler, so s[1] to s[4] match the row numbers below.
        long[] s = {0, id(sup("S1")), id(sup("S2")), id(sup("S3")), id(sup("S4"))};
        // Each row holds a supplier index, a package and six flag characters; supplier 3 is
        // abandoned and supplier 4 carries discard flag 2.
        Object[][] rows = {{1, 1L, "100111"}, {2, 2L, "100010"}, {3, 1L, "110011"}, {4, 1L, "100211"}};
        for (Object[] r : rows) {
            String f = (String) r[2];
            save("src_bidopensupplier", "billid", 100L, "supplier", s[(Integer) r[0]], "package", r[1],
                    "istender", f.substring(0, 1), "isabandon", f.substring(1, 2), "isdiscard", f.substring(2, 3),
                    "isaptitude", f.substring(3, 4), "isinvite", f.substring(4, 5), "isconfirm", f.substring(5));
        }
        // Row of another project, never counted for project 100.
        save("src_bidopensupplier", "billid", 200L, "package", 1L, "supplier", s[2], "istender", "1");
        save("src_supplierinvite", "billid", 100L, "supplier", s[1]);
        save("src_enrollsupplier", "billid", 100L, "supplier", s[4]);

        // s3 drops out as abandoned and s4 for its discard flag; package 1 keeps only s1.
        assertEquals(ids(s[1], s[2]), getValidSupplierIds(100L, 0L));
        assertEquals(ids(s[1]), getValidSupplierIds(100L, 1L));
        // Per package, every package-1 bid-open row counts, whatever its abandon or discard flag.
        assertEquals(ids(s[1], s[3], s[4]), getInviteSupplierIds(100L, 1L));
        // Without a package, only the src_supplierinvite row of s1 counts.
        assertEquals(ids(s[1]), getInviteSupplierIds(100L));
        assertEquals(ids(1L), getInvitePackageIds(100L, s[1]));
        // Supplier 0 means any supplier, so both packages are returned.
        assertEquals(ids(1L, 2L), getInvitePackageIds(100L, 0L));
        assertEquals(ids(s[1], s[2], s[3], s[4]), getAllSupplierIds(100L));
        // Each entry is the package id and the supplier id joined by "_".
        assertEquals(new HashSet<>(Arrays.asList("1_" + s[1], "1_" + s[3], "1_" + s[4])),
                getPackageId_SupplierIdSet(100L, 1L, 0L, "src_bidopensupplier"));
        assertTrue(getPackageId_SupplierIdSet(300L, 0L, 0L, "src_bidopensupplier").isEmpty());
        // Of the four project-100 rows, the invite filter picks three and the confirm filter picks
        // two.
        assertEquals(3, select("src_bidopensupplier", getValidInviteSupplierFilter(100L, 0L)).size());
        assertEquals(2, select("src_bidopensupplier", getValidConfirmSupplierFilter(100L, 0L)).size());
        // The reloaded row resolves its supplier reference, so supplier.id is s1.
        assertEquals(s[1], reloadSupplierArray("src_supplierinvite",
                select("src_supplierinvite", new QFilter("billid", "=", 100L)))[0].getLong("supplier.id"));
        assertTrue(getValidSupplierIds(300L, 0L).isEmpty());
    }

    @Test
    void purchaseListAndItemSuppliers() {
        DynamicObject project = save("src_project", "billno", "P1");
        DynamicObject a = sup("A");
        DynamicObject b = sup("B");
        DynamicObject c = sup("C");
        // Each row holds purlist, supplier, entrystatus and result; the third row has no supplier.
        Object[][] rows = {{7L, a, "C", "1"}, {7L, b, "A", "1"}, {7L, null, "C", "1"}, {8L, c, "C", "2"}};
        for (Object[] r : rows) {
            save("src_purlistf7", "project", project, "purlist", r[0], "supplier", r[1], "entrystatus", r[2], "result", r[3]);
        }
        // With a null filter, rows a and b of list 7 count, and the row without supplier adds
        // nothing.
        assertEquals(ids(a, b), getPurlistSupplierIds(id(project), 7L, null));
        assertEquals(ids(a), getPurlistSupplierIds(id(project), 7L, new QFilter("entrystatus", ">=", "C")));
        // The row without supplier yields id 0, which is dropped. b is left out at status A even
        // with result 1, and c is left out by result 2.
        Set<Long> won = getContractSuppliers(id(project));
        won.remove(0L);
        assertEquals(ids(a), won);

        // parentid holds the project id as text.
        DynamicObject comp = newObj("src_itemsupplier", "parentid", String.valueOf(id(project)));
        DynamicObject row = comp.getDynamicObjectCollection("entryentity").addNew();
        row.set("purlist", 7L);
        // One item row of list 7 offers suppliers b and c.
        mul(row, "supplier", b, c);
        store(comp);
        assertEquals(ids(b, c), getItemSupplierIds(id(project), 7L));
        // Empty sets for a list or a project with no item row.
        assertTrue(getItemSupplierIds(id(project), 8L).isEmpty());
        assertTrue(getItemSupplierIds(999L, 7L).isEmpty());
    }

    @Test
    void changingTheInvitedSupplierFillsItsRow() {
        DynamicObject acme = sup("Acme", "societycreditcode", "91X");
        DynamicObject user = save("pur_supuser", "user", 21L);
        IDataModel m = Forms.open("src_invitesupplier_chg").getModel();
        m.createNewEntryRow("entrysupplier");
        m.createNewEntryRow("entrysupplier");
        m.setValue("package", save("src_packagef7", "name", "L1").getPkValue(), 0);
        // Row 1 is the one being changed, with base-data supplier kind and a preset user.
        m.setValue("suppliertype", "bd_supplier", 1);
        m.setValue("supplieruser", new Object[] {user.getPkValue()}, 1);
        m.setValue("supplier", acme.getPkValue(), 1);
        DynamicObject row = m.getEntryRowEntity("entrysupplier", 1);
        supplierChangedHandle(m, new PropertyChangedArgs(null,
                new ChangeData[] {new ChangeData(1, row, null, row.get("supplier"))}));
        assertEquals("Acme", row.getString("supname"));
        assertEquals("91X", row.getString("societycreditcode"));
        assertTrue(row.getDynamicObjectCollection("supplieruser").isEmpty());
        // The supplier's name and credit code are copied, the preset users are cleared, and the
        // package is taken from row 0.
        assertEquals(m.getValue("package", 0), row.get("package"));
        // a registered supplier (not base data) changes nothing
        DynamicObject first = m.getEntryRowEntity("entrysupplier", 0);
        supplierChangedHandle(m, new PropertyChangedArgs(null,
                new ChangeData[] {new ChangeData(0, first, null, save("src_supplier", "name", "R"))}));
        assertEquals("", first.getString("supname"));
        // the users invited for the project go to the row
        save("src_supplierinvite", "billid", 100L, "supplier", acme);
        // Of the two invite rows of acme in project 100, only this one has a user.
        store(mul(newObj("src_supplierinvite", "billid", 100L, "supplier", acme), "supplieruser", user));
        setSupplierUser2Entry(m, 1, 100L, id(acme));
        assertEquals(ids(user), MultiBasedataUtils.getBasedataIdSet(row, "supplieruser"));
    }

    @Test
    void agencyFlagsFollowTheSameSupplierOnEveryRow() {
        DynamicObject a = sup("A");
        DynamicObject b = sup("B");
        // Manage type 1 and 2 are run on fresh views.
        for (String manageType : new String[] {"1", "2"}) {
            FormView project = Forms.open("src_project");
            project.getModel().setValue("managetype", manageType);
            FormShowParameter p = new FormShowParameter();
            p.setFormId("src_invitesupplier_chg");
            // The change form is opened with the project as parent view, which is where the
            // handler reads managetype.
            FormView v = Forms.open(p, project);
            IDataModel m = v.getModel();
            for (DynamicObject s : new DynamicObject[] {a, b, a}) {
                // Rows 0, 1 and 2 get suppliers a, b and a.
                m.setValue("supplier", s.getPkValue(), m.createNewEntryRow("entrysupplier"));
            }
            m.setValue("ispuragent", true, 0);
            m.setValue("isfeeagent", true, 0);
            // The flags of row 0 are copied to row 2, which has the same supplier, only under
            // manage type 2; row 1 never gets them.
            isPuragentChangedHandle(v, 0, "ispuragent", "isfeeagent");
            boolean agency = "2".equals(manageType);
            assertEquals(agency, m.getEntryRowEntity("entrysupplier", 2).getBoolean("ispuragent"));
            assertEquals(agency, m.getEntryRowEntity("entrysupplier", 2).getBoolean("isfeeagent"));
            assertFalse(m.getEntryRowEntity("entrysupplier", 1).getBoolean("ispuragent"));
        }
    }

    @Test
    void inviteRowIsFilledAsInvitedConfirmedAndSelected() {
        DynamicObject acme = sup("Acme", "societycreditcode", "91X");
        DynamicObject row = newObj("src_supplierinvite");
        // The arguments are the row, the supplier, project 100 and package 5.
        setInviteSupplierEntry(row, acme, 100L, 5L);
        assertEquals("Acme", row.getString("supname"));
        assertEquals(id(acme), row.getLong("supplier.id"));
        assertEquals(5L, row.getLong("package.id"));
        // The publisher is user 1, the user the test context runs as.
        assertEquals(1L, row.getLong("publisher.id"));
        // the flags are the texts every reader compares with
        assertEquals(Arrays.asList("1", "1", "1", "9", "B"), Arrays.asList(row.get("isinvite"), row.get("isconfirm"),
                row.get("isselect"), row.get("source"), row.get("publishstatus")));
        DynamicObject target = newObj("src_enrollsupplier", "suppliertype", "src_supplier");
        // The supplier kind is overwritten to bd_supplier, and the credit code is copied.
        setBdSupplierInfo(id(acme), target);
        assertEquals("bd_supplier", target.get("suppliertype"));
        assertEquals("91X", target.get("societycreditcode"));
        assertEquals(id(acme), target.getLong("supplier.id"));
    }

    @Test
    void usersAndAgencyFlagCopiedFromTheInviteRows() {
        DynamicObject a = sup("A");
        DynamicObject u1 = save("pur_supuser", "user", 21L);
        DynamicObject u2 = save("pur_supuser", "user", 22L);
        store(mul(newObj("src_supplierinvite", "billid", 100L, "supplier", a), "supplieruser", u1));
        // A second invite row of the same supplier carries another user and ispuragent "1".
        store(mul(newObj("src_supplierinvite", "billid", 100L, "supplier", a, "ispuragent", "1"), "supplieruser", u2));
        for (long project : new long[] {100L, 200L}) {
            DynamicObject fee = newObj("src_enrollsupplier", "ispuragent", "0");
            // Users from every invite row of the supplier are merged; project 200 has none, so the
            // set stays empty and the flag stays "0".
            setSupplierUser(fee, project, id(a));
            setIsPurAgent(fee, project, id(a));
            assertEquals(project == 100L ? ids(u1, u2) : ids(), MultiBasedataUtils.getBasedataIdSet(fee, "supplieruser"));
            assertEquals(project == 100L ? "1" : "0", fee.get("ispuragent"));
        }
        PdsEnrollContext ctx = new PdsEnrollContext();
        ctx.setProjectId(100L);
        ctx.setSupplierId(7L);
        ctx.setBillObj(newObj("tnd_bidenroll", "linkman", "Li", "phone", "139"));
        // The row is saved at once, with the project as billid and as parentid text, seq 3, the
        // supplier from the context, package 5 and the linkman of the bill.
        DynamicObject row = createSupplierObj("src_enrollsupplier", ctx, 3, 5L);
        assertTrue(id(row) > 0);
        assertEquals(Arrays.asList(100L, "100", 3, 7L, 5L, "Li"), Arrays.asList(row.getLong("billid"),
                row.get("parentid"), row.getInt("fseq"), row.getLong("supplier.id"), row.getLong("package.id"),
                row.get("linkman")));
    }

    @Test
    void enrollRowsCreatedForInvitedSuppliersOnlyOnce() {
        DynamicObject a = sup("A");
        DynamicObject b = sup("B");
        DynamicObject project = save("src_project", "managetype", "1");
        long pid = id(project);
        save("src_supplierinvite", "billid", pid, "supplier", a, "package", 1L, "supname", "A");
        save("src_supplierinvite", "billid", pid, "supplier", b, "package", 1L, "supname", "B");
        save("src_supplierinvite", "billid", pid, "supplier", b, "package", 2L, "supname", "B");
        // a already has an enroll row for package 1, so only b is added.
        save("src_enrollsupplier", "billid", pid, "supplier", a, "package", 1L);
        createEnrollSupEntry(project);
        // The second call finds b's row and adds nothing.
        createEnrollSupEntry(project);
        QFilter ofProject = new QFilter("billid", "=", pid);
        // Index 1 is b's new row, behind a's existing row.
        DynamicObject added = QueryServiceHelper.query("src_enrollsupplier", "supname,isselect", ofProject.toArray()).get(1);
        assertEquals(2, select("src_enrollsupplier", ofProject).size());
        assertEquals("B", added.getString("supname"));
        assertEquals("1", added.getString("isselect"));
        // per package: b's second package gets its own row
        project.set("managetype", "2");
        // Under manage type 2 each invited package gets a row, so b's package 2 adds a third.
        createEnrollSupEntry(project);
        assertEquals(3, select("src_enrollsupplier", ofProject).size());
    }

    @Test
    void addSupplierFilterFollowsTheFlowSetting() {
        DynamicObject a = sup("A");
        DynamicObject b = sup("B");
        String[] settings = {"0", "1", "2"};
        // Setting 0 excludes the invited a, setting 1 keeps only a, and setting 2 gives a null
        // filter, which the loop counts as both.
        Set<?>[] expected = {ids(b), ids(a), ids(a, b)};
        for (int i = 0; i < settings.length; i++) {
            // flow builds the source type carrying the isAddInviteSupplier setting.
            DynamicObject project = save("src_project", "srctype", flow("F" + i, "isAddInviteSupplier", settings[i]));
            save("src_supplierinvite", "billid", id(project), "supplier", a);
            DynamicObject bill = newObj("src_invitesupplier_chg", "projectf7", project);
            QFilter filter = getAddSupplierFilter(bill, newObj("src_project"), id(project), 0L);
            assertEquals(expected[i], filter == null ? ids(a, b) : select("bd_supplier", filter));
            // the tool gets the filter only when opened from a bill that adds suppliers
            DynamicObject tool = newObj("pds_invitehelper", "project", project);
            // A pds_invitehelper bill never gets this filter.
            assertNull(getAddSupplierFilter(tool, newObj("src_project"), id(project), 0L));
        }
        // A bill without a project falls back to type "2".
        assertEquals("2", getAddSupplierType(newObj("src_invitesupplier_chg")));
    }

    @Test
    void excludedSuppliersPerKindOfBill() {
        DynamicObject project = save("src_project", "billno", "P");
        long pid = id(project);
        DynamicObject a = sup("A");
        DynamicObject b = sup("B");
        save("src_purlistf7", "project", project, "purlist", 7L, "supplier", a, "entrystatus", "C");
        save("src_purlistf7", "project", project, "purlist", 7L, "supplier", b, "entrystatus", "B");
        DynamicObject add = newObj("src_addsupplier");
        // With a project as source bill, the filter selects neither supplier.
        assertEquals(ids(), select("bd_supplier", getExcludedSupplierFilter(add, newObj("src_project"), pid, 7L)));
        // With a negotiation bill as source, the filter selects b, whose list row is at status B.
        assertEquals(ids(b), select("bd_supplier",
                getExcludedSupplierFilter(add, newObj("src_negotiatebill"), pid, 7L)));
        // An src_itemsupplier_chg bill gets no filter, and this project gets no project filter
        // either.
        assertNull(getExcludedSupplierFilter(newObj("src_itemsupplier_chg"), add, pid, 7L));
        assertNull(getProjectSupplierFilter(pid));
    }
}
