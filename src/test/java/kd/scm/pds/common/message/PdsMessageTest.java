/*
 * Tests the supplier notice page (pds_noticesupplier) by driving PdsMessageFacade and
 * PdsMessageInitSupplier against a form opened for one saved project. Before each test a project
 * P1 with an org is saved, along with suppliers S1 (default contact Li), S2 and S3. notice() opens
 * the form, points it at that project and wraps the view in a PdsMessageContext. Each test then
 * seeds purchase-list rows, invite rows, templates or entry rows, and calls one facade step.
 * Results are read from the model, page cache, letter tree, shown forms, visibility map or the
 * reloaded bill.
 */
package kd.scm.pds.common.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.TreeView;
import kd.bos.list.ListShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.message.initpage.PdsMessageInitSupplier;
import standin.form.FormView;
import standin.form.Forms;

/** The supplier notice (pds_noticesupplier) steps run by PdsMessageFacade through their registrations. */
class PdsMessageTest extends JobTest {

    /**
     * Source project that every notice points at through srcbillid and project; it is saved again
     * before each test.
     */
    private DynamicObject project;
    /**
     * S1 is the only supplier saved with a default contact, so it is the only row whose linkman
     * the tests expect to be filled.
     */
    private DynamicObject s1;
    private DynamicObject s2;
    private DynamicObject s3;

    @BeforeEach
    void projectAndSuppliers() {
        // The org is saved inline so the project has an org id, which the decision test expects to
        // be copied onto added supplier rows.
        project = save("src_project", "billno", "P1", "org", save("bos_org", "name", "Org").getPkValue());
        s1 = supplier("S1", "Li");
        s2 = supplier("S2", null);
        s3 = supplier("S3", null);
    }

    /**
     * Saves a bd_supplier whose name and number are both the given name. With a contact, one
     * default linkman row is added before the single save. With null, entry_linkman stays empty.
     */
    private static DynamicObject supplier(String name, String contact) {
        DynamicObject supplier = newObj("bd_supplier", "name", name, "number", name);
        if (contact != null) {
            DynamicObject linkman = supplier.getDynamicObjectCollection("entry_linkman").addNew();
            linkman.set("contactperson", contact);
            linkman.set("isdefault_linkman", true);
        }
        SaveServiceHelper.save(new DynamicObject[] {supplier});
        return supplier;
    }

    /** The notice page of the source bill, as its form plug-in hands it to the facade. */
    private PdsMessageContext notice(String srcBillType, Object... customParams) {
        FormShowParameter show = new FormShowParameter();
        show.setFormId("pds_noticesupplier");
        // customParams must come in name, value pairs; an odd count fails on the missing value at
        // i + 1.
        for (int i = 0; i < customParams.length; i += 2) {
            show.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        FormView v = Forms.open(show);
        IDataModel m = v.getModel();
        // Source fields are set on the opened model, since the facade reads them from the view;
        // srcbillid holds the project id as a string, project holds the id itself.
        m.setValue("srcbilltype", srcBillType);
        m.setValue("srcbillid", String.valueOf(project.getPkValue()));
        m.setValue("project", project.getPkValue());
        // The context carries only the view here; letters type, send type, F7 event and property
        // args are set by the tests that need them.
        PdsMessageContext context = new PdsMessageContext();
        context.setView(v);
        return context;
    }

    private void purlist(DynamicObject supplier, String result) {
        // Each list row is for this project, has entry status C and carries one result code. In
        // the decision test, "1" is listed as type 1, "2" as type 2, "0" as type 3, and a blank
        // result is never listed.
        save("src_purlistf7", "project", project.getPkValue(), "supplier", supplier.getPkValue(),
                "suppliertype", "bd_supplier", "entrystatus", "C", "result", result);
    }

    private static void addRow(IDataModel m, String entry, Object... fieldValues) {
        // Creates one entry row and sets each name, value pair on that row index.
        int row = m.createNewEntryRow(entry);
        for (int i = 0; i < fieldValues.length; i += 2) {
            m.setValue((String) fieldValues[i], fieldValues[i + 1], row);
        }
    }

    /** The entry's values of the field (a supplier by its name). */
    private static List<Object> column(IDataModel m, String entry, String field) {
        List<Object> values = new ArrayList<>();
        // Reference values are reported by name so assertions read as supplier names; an empty
        // reference gives null, because the instanceof check fails on null.
        m.getEntryEntity(entry).forEach(r -> values.add(r.get(field) instanceof DynamicObject
                ? r.getDynamicObject(field).getString("name") : r.get(field)));
        return values;
    }

    private DynamicObject tpl(String channel, String letterType, String content) {
        // Each call saves a new business node bound to src_project, plus one enabled default
        // template for it. The template number joins the channel code and letter type, e.g.
        // channel C020301 with type 1 gives T-C0203011. The channel code is saved as a
        // pds_sendtype number.
        DynamicObject node = save("pds_biznode", "number", "N-" + channel + letterType,
                "bizobject", entityObj("src_project"));
        return save("pds_doctpl", "number", "T-" + channel + letterType, "enable", "1", "isdefault", "1",
                "biznode", node, "sendtype", save("pds_sendtype", "number", channel), "letterstype", letterType,
                "content", content);
    }

    @Test
    void decisionNoticeListsResultsAndDropsOthers() {
        purlist(s1, "1");
        purlist(s2, "2");
        purlist(s3, "0");
        purlist(supplier("S4", null), " ");
        // Seeded before initPage: S5 has no list row, and S2 is entered with type 1 although its
        // list result is 2.
        PdsMessageContext context = notice("src_decision");
        IDataModel m = context.getView().getModel();
        addRow(m, "supplierentry", "supplier", supplier("S5", null).getPkValue(), "supletterstype", "1");
        addRow(m, "supplierentry", "supplier", s2.getPkValue(), "supletterstype", "1");
        addRow(m, "lettersentry", "letterssupplier", s2.getPkValue(), "letterstype", "1");
        // Expected: S5 is dropped, S2 stays first with its type corrected to 2, S1 and S3 are
        // appended, and S4 (blank result) never appears. The letters entry follows the same types.
        PdsMessageFacade.initPage(context);

        assertEquals("1", context.getView().getPageCache().get("isupdate"));
        assertEquals(3, m.getEntryRowCount("supplierentry"));
        assertEquals(Arrays.asList("S2", "S1", "S3"), column(m, "supplierentry", "supplier"));
        assertEquals(Arrays.asList("2", "1", "3"), column(m, "supplierentry", "supletterstype")); // undecided fails, last
        assertEquals(Arrays.asList("2", "1", "3"), column(m, "lettersentry", "letterstype"));
        // Row 1 is the appended S1, so it carries the filled contact, publisher and the project's
        // org.
        DynamicObject added = m.getEntryRowEntity("supplierentry", 1);
        assertEquals("S1", added.getDynamicObject("supplier").getString("name"));
        assertEquals("Li", added.getString("linkman"));
        assertEquals(1L, added.getLong("purpublisher.id"));
        assertEquals(project.getLong("org.id"), added.getLong("org.id"));
    }

    @Test
    void rowsWithoutASupplierStayAndTheOthersAreFilled() {
        purlist(s1, "1");
        PdsMessageContext context = notice("src_decision");
        IDataModel m = context.getView().getModel();
        // This row has a type but no supplier; it is expected to survive initPage, ahead of the
        // appended S1.
        addRow(m, "supplierentry", "supletterstype", "2");
        addRow(m, "lettersentry", "letterstype", "2");
        PdsMessageFacade.initPage(context);
        assertEquals(Arrays.asList(null, "S1"), column(m, "supplierentry", "supplier"));
        assertEquals(Arrays.asList("2", "1"), column(m, "supplierentry", "supletterstype"));
    }

    @Test
    void preWinKeepsWinnersAndSubmittedStays() {
        purlist(s1, "1");
        purlist(s2, "2");
        // The custom param letterstype 9 is expected to replace the type of the listed winner.
        // Only S1 (result 1) is listed, so the result-2 supplier is left out.
        PdsMessageContext context = notice("src_decision", "letterstype", "9");
        // The init step runs directly rather than through initPage, so only supplier filling is
        // exercised.
        new PdsMessageInitSupplier().process(context);
        IDataModel m = context.getView().getModel();
        assertEquals(1, m.getEntryRowCount("supplierentry"));
        assertEquals("9", column(m, "supplierentry", "supletterstype").get(0));

        PdsMessageContext submitted = notice("src_decision");
        // With bill status B the init step is expected to add no rows, even though both list rows
        // exist.
        submitted.getView().getModel().setValue("billstatus", "B");
        new PdsMessageInitSupplier().process(submitted);
        assertEquals(0, submitted.getView().getModel().getEntryRowCount("supplierentry"));
    }

    @Test
    void projectNoticeInvitesInvitedSuppliers() {
        // This notice is processed while the saved invite has no supplier rows, so only the tip is
        // expected.
        PdsMessageContext empty = notice("src_project");
        DynamicObject invite = newObj("src_supplier_invite", "parentid", String.valueOf(project.getPkValue()));
        SaveServiceHelper.save(new DynamicObject[] {invite});
        new PdsMessageInitSupplier().process(empty);
        assertEquals("无回标详情供应商，无法通知供应商。", ((FormView) empty.getView()).lastMessage("tip").text);

        DynamicObjectCollection rows = invite.getDynamicObjectCollection("entrysupplier");
        // Each triple is supplier, isinvite, isaptitude. S2 is not invited and is left out, while
        // S3 with a different isaptitude is kept. Both kept suppliers get letters type 4.
        for (Object[] r : new Object[][] {{s1, true, "1"}, {s2, false, "1"}, {s3, true, "2"}}) {
            DynamicObject row = rows.addNew();
            row.set("supplier", r[0]);
            row.set("suppliertype", "bd_supplier");
            row.set("isinvite", r[1]);
            row.set("isaptitude", r[2]);
        }
        SaveServiceHelper.save(new DynamicObject[] {invite});
        PdsMessageContext context = notice("src_project");
        new PdsMessageInitSupplier().process(context);
        IDataModel m = context.getView().getModel();
        assertEquals(Arrays.asList("S1", "S3"), column(m, "supplierentry", "supplier"));
        assertEquals(Arrays.asList("4", "4"), column(m, "lettersentry", "letterstype"));
    }

    @Test
    void pageShowsLetterTreeContentAndResend() {
        purlist(s1, "1");
        purlist(s2, "2");
        PdsMessageContext context = notice("src_decision");
        // Two list results give two letter-type nodes in the tree, a shown content form with send
        // type ",portal,", and a hidden resend button.
        PdsMessageFacade.initPage(context);
        FormView v = (FormView) context.getView();
        TreeView tree = v.getControl(PdsMessageFacade.LETTER_TREE);
        assertEquals(2, tree.getNodes().size());
        // Node order is not asserted, so the winner node is picked by its id suffix _1.
        TreeNode win = tree.getNodes().get(0).getId().endsWith("_1") ? tree.getNodes().get(0) : tree.getNodes().get(1);
        assertEquals("S1", win.getChildren().get(0).getText());
        FormShowParameter content = v.shownForms.get(0);
        assertEquals(PdsMessageUtils.CONTENT_FORM, content.getFormId());
        assertEquals(",portal,", content.getCustomParam("sendtype"));
        assertEquals(Boolean.FALSE, v.visible.get("resend"));

        // The noticesupplier_isnew page, audited with one unpublished row, expects an empty letter
        // tree and the title passed to the content form. A null in the visibility map means resend
        // was never set.
        PdsMessageContext isNew = notice("src_decision", "noticesupplier_isnew", "1");
        isNew.getView().getModel().setValue("wintitle", "Award");
        isNew.getView().getModel().setValue("billstatus", "C");
        addRow(isNew.getView().getModel(), "supplierentry", "supplier", s1.getPkValue(), "supletterstype", "1",
                "entrystatus", "A");
        PdsMessageFacade.initPage(isNew);
        FormView nv = (FormView) isNew.getView();
        assertEquals("Award", nv.shownForms.get(0).getCustomParam("portaltitle")); // the document content
        assertTrue(((TreeView) nv.getControl(PdsMessageFacade.LETTER_TREE)).getNodes().isEmpty());
        assertNull(nv.visible.get("resend")); // audited with unpublished rows: resend stays
    }

    @Test
    void f7ListsNoticeSuppliersAndTemplates() {
        PdsMessageContext context = notice("src_project");
        IDataModel m = context.getView().getModel();
        // A single row of type 1 lets both F7 lookups run against row data.
        addRow(m, "supplierentry", "supplier", s1.getPkValue(), "supletterstype", "1");
        FormView v = (FormView) context.getView();
        // Row 0 is the supplier cell; row -1 further down stands for the header field
        // winportaltpl.
        context.setBeforef7evt(v.f7("supplier", 0));
        PdsMessageFacade.beforeF7Select(context);
        ListShowParameter suppliers = (ListShowParameter) context.getBeforef7evt().getFormShowParameter();
        // The F7 filter is checked by running it as a query: only one of the three saved suppliers
        // is expected to match.
        assertEquals(1, QueryServiceHelper.query("bd_supplier", "id",
                suppliers.getListFilterParameter().getFilter().toArray()).size());

        // Two templates on the same channel differ only in letter type; only the type-1 one is
        // expected in the template F7.
        Object matching = tpl("C020301", "1", "x").getPkValue();
        tpl("C020301", "2", "y");
        context.setBeforef7evt(v.f7("winportaltpl", -1));
        PdsMessageFacade.beforeF7Select(context);
        ListShowParameter tpls = (ListShowParameter) context.getBeforef7evt().getFormShowParameter();
        DynamicObjectCollection listed = QueryServiceHelper.query("pds_doctpl", "id",
                tpls.getListFilterParameter().getFilter().toArray());
        assertEquals(1, listed.size());
        assertEquals(matching, listed.get(0).get("id"));
    }

    @Test
    void sendTypeChangeFillsTemplates() {
        Object portal = tpl("C020301", "1", "Hello").getPkValue();
        Object email = tpl("C020302", "1", "Mail").getPkValue();
        PdsMessageContext context = notice("src_project");
        IDataModel m = context.getView().getModel();
        addRow(m, "supplierentry", "supplier", s1.getPkValue(), "supletterstype", "1");
        // A message template is set before the change so the test can check that it is cleared.
        m.setValue("winmessagetpl", tpl("C020303", "1", "Sms").getPkValue());
        // The new value is set on the model, and then the change event is built by hand and passed
        // to propertyChanged.
        m.setValue("winsendtype", ",email,");
        context.setPropertyArgs(changed(m, "winsendtype", ",email,"));
        PdsMessageFacade.propertyChanged(context);

        // Expected: the portal channel is put in front of email, portal and email get their
        // default templates, the message template is cleared, and the newest shown form carries
        // the portal content.
        assertEquals(",portal,,email,", m.getValue("winsendtype"));
        assertEquals(portal, ((DynamicObject) m.getValue("winportaltpl")).getPkValue());
        assertEquals(email, ((DynamicObject) m.getValue("winemailtpl")).getPkValue());
        assertNull(m.getValue("winmessagetpl"));
        FormView v = (FormView) context.getView();
        assertEquals(Boolean.TRUE, v.visible.get("winemailtpl"));
        assertEquals(Boolean.FALSE, v.visible.get("winyzjtpl"));
        assertEquals("Hello", v.shownForms.get(v.shownForms.size() - 1).getCustomParam("portalcontent"));

        // A second change, of the header publisher, is expected to copy user 8 onto the supplier
        // row's purpublisher.
        save("bos_user", "id", 8L, "name", "U8");
        m.setValue("publisher", 8L);
        context.setPropertyArgs(changed(m, "publisher", 8L));
        PdsMessageFacade.propertyChanged(context);
        assertEquals(8L, m.getEntryRowEntity("supplierentry", 0).getLong("purpublisher.id"));
    }

    private static PropertyChangedArgs changed(IDataModel m, String field, Object newValue) {
        // Builds args for one change on the header entity at row 0, with old value null.
        return new PropertyChangedArgs(m.getDataEntityType().getProperty(field),
                new ChangeData[] {new ChangeData(0, m.getDataEntity(), null, newValue)});
    }

    @Test
    void portalContentPerSelectedSupplier() {
        // Placeholders in the template are expected to be filled per supplier, e.g. S1 with
        // project P1 gives "Dear S1, project P1".
        DynamicObject tpl = tpl("C020301", "1", "Dear {suppliername}, project {billno}");
        PdsMessageContext context = notice("src_project");
        IDataModel m = context.getView().getModel();
        m.setValue("wintitle", "Award");
        m.setValue("winportaltpl", tpl.getPkValue());
        // Only S1 is marked issend, so only its parameter map should receive portal content.
        addRow(m, "supplierentry", "supplier", s1.getPkValue(), "issend", true);
        addRow(m, "supplierentry", "supplier", s2.getPkValue(), "issend", false);
        Map<String, Object> s1Params = new HashMap<>();
        s1Params.put("letterstype", "1");
        // A copy gives S2 its own map that starts with the same letterstype 1, so what buildParams
        // writes can be told apart per supplier.
        Map<String, Object> s2Params = new HashMap<>(s1Params);
        context.getLettersSupMap().put((Long) s1.getPkValue(), s1Params);
        context.getLettersSupMap().put((Long) s2.getPkValue(), s2Params);
        context.setLettersType("1");
        context.setSendType(",portal,");
        PdsMessageFacade.buildParams(context);
        assertEquals("Dear S1, project P1", s1Params.get("portalcontent"));
        assertEquals("Award", s1Params.get("portaltitle"));
        assertNull(s2Params.get("portalcontent"));
        // The template's stored content must stay unchanged, so substitution is expected to work
        // on a copy.
        assertEquals("Dear {suppliername}, project {billno}", ((DynamicObject) m.getValue("winportaltpl")).getString("content"));
    }

    @Test
    void sendNeedsSendTypeAndTemplates() {
        PdsMessageContext context = notice("src_project");
        context.setLettersType("1");
        // An empty send type is expected to fail verify with a tip before templates are checked.
        context.setSendType("");
        assertFalse(PdsMessageFacade.verify(context));
        assertEquals("请选择发送方式。", ((FormView) context.getView()).lastMessage("tip").text);

        PdsMessageContext missing = notice("src_project");
        missing.setLettersType("1");
        // Both portal and email are chosen, but only a portal template is set, so verify must
        // fail. The context message names the missing mail template and ends with a newline.
        missing.setSendType(",portal,email,");
        missing.getView().getModel().setValue("winportaltpl", tpl("C020301", "1", "x").getPkValue());
        assertFalse(PdsMessageFacade.verify(missing));
        assertEquals("请选择邮件模板。\n", missing.getMessage());
        assertEquals("数据校验失败。", ((FormView) missing.getView()).lastMessage("message").text);
    }

    @Test
    void sendPublishesAndWithdrawUnpublishes() {
        PdsMessageContext context = notice("src_project");
        IDataModel m = context.getView().getModel();
        // 86,400,000 ms is one day, so this is a fixed date 20000 days after the epoch, compared
        // exactly after reload.
        Date reply = new Date(86_400_000L * 20000);
        m.setValue("replydate", reply);
        // S1 is sent and S2 is not; both rows start unpublished (A).
        addRow(m, "supplierentry", "supplier", s1.getPkValue(), "issend", true, "entrystatus", "A");
        addRow(m, "supplierentry", "supplier", s2.getPkValue(), "issend", false, "entrystatus", "A");
        // The bill is saved before send so it has an id to reload afterwards.
        SaveServiceHelper.save(new DynamicObject[] {m.getDataEntity(true)});
        Object id = m.getDataEntity().getPkValue();
        context.setOpKey("send");
        PdsMessageFacade.send(context);
        // Expected after send: bill status C, and the sent row is C with a send date and the
        // header reply date; the unsent row stays A.
        DynamicObject sent = BusinessDataServiceHelper.loadSingle(id, "pds_noticesupplier");
        assertEquals("C", sent.getString("billstatus"));
        DynamicObject row = sent.getDynamicObjectCollection("supplierentry").get(0);
        assertEquals("C", row.getString("entrystatus"));
        assertNotNull(row.getDate("senddate"));
        assertEquals(reply, row.getDate("supreplydate"));
        assertEquals("A", sent.getDynamicObjectCollection("supplierentry").get(1).getString("entrystatus"));

        // The withdrawal context has no view, only the stored bill, and op key unaudit is expected
        // to turn bill and row back to A and clear the send date.
        PdsMessageContext withdraw = new PdsMessageContext();
        withdraw.setBillObj(sent);
        withdraw.setOpKey("unaudit");
        PdsMessageFacade.send(withdraw);
        DynamicObject back = BusinessDataServiceHelper.loadSingle(id, "pds_noticesupplier");
        assertEquals("A", back.getString("billstatus"));
        assertEquals("A", back.getDynamicObjectCollection("supplierentry").get(0).getString("entrystatus"));
        assertNull(back.getDynamicObjectCollection("supplierentry").get(0).getDate("senddate"));
    }
}
