/*
 * Exercises the attachment helper across its sources: bd_attachment rows referenced from
 * multi-basedata fields, bos_attachment rows bound to a bill panel by FBillType and FInterID,
 * handler plug-ins registered in pds_extplugin, archive schemes, and urls in the temp-file cache.
 * Each test saves its own rows through the base class helpers and opens a form wherever the helper
 * works on a view. It then reads the result back from the returned maps, the view's model or the
 * store. No state is shared between tests beyond what the base class resets before each one.
 */
package kd.scm.pds.common.attach;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.util.PdsCostDetailUtilsTest;
import standin.form.FormView;
import standin.form.Forms;

class AttachmentUtilsTest extends JobTest {

    /** Plays a module's attachment handler, registered under a number of its own. */
    public static class NamedFilesHandler implements IPdsAttachHandler {
        private static final long serialVersionUID = 1L;

        /**
         * Returns one map whose name embeds the bill id taken from the context. A test can then
         * tell that the handler was found and was given the opened bill's pk.
         */
        @Override
        public void buildAttachments(PdsAttachContext context) {
            context.setAttachments(new ArrayList<>(Collections.singletonList(
                    Collections.singletonMap("name", (Object) ("bill " + context.getBillId())))));
        }
    }

    /**
     * Saves a bd_attachment whose uid and url are derived from the name, so each distinct name
     * gives a distinct attachment row.
     */
    private static DynamicObject att(String name) {
        return save("bd_attachment", "uid", "u-" + name, "name", name, "url", "/test/" + name);
    }

    /**
     * Saves a bos_attachment bound to one bill: FBillType is the entity, FInterID is the bill id
     * as a string, and fattachmentpanel is the panel key. The fnumber is "n-" plus the name, so a
     * copy can be told apart from its source.
     */
    private static DynamicObject panelFile(String entity, Object billId, String panel, String name) {
        return save("bos_attachment", "FBillType", entity, "FInterID", String.valueOf(billId), "fattachmentpanel", panel,
                "fnumber", "n-" + name, "name", name);
    }

    /**
     * Builds a mutable map from alternating key and value arguments. The argument count must be
     * even, or the last index read is out of bounds.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /**
     * Opens a saved src_testbidcomp with one entry row per argument array. Each row's bidattach
     * field holds that array's attachment ids in order.
     */
    private static FormView openComp(Object[]... attachIdsPerRow) {
        DynamicObject comp = newObj("src_testbidcomp");
        for (Object[] ids : attachIdsPerRow) {
            DynamicObject row = comp.getDynamicObjectCollection("entryentity").addNew();
            for (Object id : ids) {
                row.getDynamicObjectCollection("bidattach").addNew().set("fbasedataid", id);
            }
        }
        return PdsCostDetailUtilsTest.openSaved(comp, null);
    }

    @Test
    void attachmentNamesSummary() {
        // The summary joins the file names, without their extensions, with ';' and turns
        // characters such as '.', '&' and the full-width '？' into '_'. So "bid.v2.pdf" gives
        // "bid_v2" and "a&b？.doc" gives "a_b_".
        FormView view = openComp(new Object[] {att("bid.v2.pdf").getPkValue(), att("a&b？.doc").getPkValue()});
        AttachmentUtils.setAttachFileName(view, 0);
        assertEquals("bid_v2;a_b_", view.getModel().getValue("packfilename", 0));
        // A null collection yields an empty string, not null.
        assertEquals("", AttachmentUtils.getAttachFileName((DynamicObjectCollection) null));
    }

    @Test
    void archiveAndBillAttachmentsAsPanelMaps() {
        DynamicObject archive = newObj("src_archivefile");
        DynamicObject row = archive.getDynamicObjectCollection("entryentity").addNew();
        row.set("supplier", save("bd_supplier", "name", "S1"));
        row.set("filecatalogue", save("pds_filecatalogue", "name", "Tech"));
        // The files are attached in the order b, then a. The numbered prefixes asserted below show
        // that the result keeps entry order rather than sorting by name.
        row.getDynamicObjectCollection("fileattach").addNew().set("fbasedataid", att("b.pdf"));
        row.getDynamicObjectCollection("fileattach").addNew().set("fbasedataid", att("a.pdf"));
        SaveServiceHelper.save(new DynamicObject[] {archive});
        List<Map<String, Object>> maps = AttachmentUtils.getArchiveAttachments((Long) archive.getPkValue());
        // Each name is a three-digit sequence number, then the catalogue, supplier and file name
        // joined by "--".
        assertEquals("001 Tech--S1--b.pdf", maps.get(0).get("name"));
        assertEquals("002 Tech--S1--a.pdf", maps.get(1).get("name"));
        assertTrue(maps.get(0).get("previewurl").toString().contains("/attachment/preview.do?path="));
        // An id that matches no archive row gives null, not an empty list.
        assertNull(AttachmentUtils.getArchiveAttachments(1L));

        DynamicObject quote = save("tnd_quotebill", "supplier", save("bd_supplier", "name", "S2"));
        panelFile("tnd_quotebill", quote.getPkValue(), "attachmentpanel", "q.pdf");
        // The name of a bill attachment is prefixed with the bill supplier's name and "--".
        assertEquals("S2--q.pdf", AttachmentUtils.getBillAttachment("tnd_quotebill",
                new QFilter("id", "=", quote.getPkValue()), "attachmentpanel").get(0).get("name"));
        FormView vie = Forms.open("tnd_vie_attachment");
        // The filter id > 0 matches every quote bill. Their panel files are loaded into the named
        // panel of the view, and there the name is the bare file name, unlike in
        // getBillAttachment.
        AttachmentUtils.setQuoteBillAttachment(vie, new QFilter("id", ">", 0L), "attachmentpanel", "attachmentpanel");
        assertEquals("q.pdf", ((AttachmentPanel) vie.getControl("attachmentpanel")).getAttachmentData().get(0).get("name"));
    }

    @Test
    void attachmentsFromHandlerPlugins() {
        // When no handler is registered under the number, the result is an empty list, not null.
        assertTrue(AttachmentUtils.getAttachments(null, 5L, "src_noattach").isEmpty());
        // Registers the handler as an enabled, status C plug-in under the number src_bidattach,
        // which is the key passed to getAllAttachList below.
        save("pds_extplugin", "number", "src_bidattach", "pluginname", NamedFilesHandler.class.getName(),
                "status", "C", "enable", "1", "order", 1);
        FormView parent = Forms.open("src_project");
        List<Map<String, Object>> list = AttachmentUtils.getAllAttachList(null, parent, "src_bidattach");
        // The handler receives the pk of the parent view's data entity, so the returned name
        // proves the context was built from that view.
        assertEquals("bill " + parent.getModel().getDataEntity().getPkValue(), list.get(0).get("name"));
    }

    @Test
    void attachmentsByArchiveScheme() {
        DynamicObject flow = save("pds_flowconfig", "number", "F1");
        DynamicObject project = newObj("src_project", "srctype", flow);
        project.getDynamicObjectCollection("bidfiles").addNew().set("fbasedataid", att("p.pdf"));
        FormView view = PdsCostDetailUtilsTest.openSaved(project, null);
        // The scheme ties the project entity (through its entity-object row, whose id is its
        // number) and flow F1 to a file object that reads the bidfiles field, filed under the
        // catalogue "Plans".
        DynamicObject scheme = newObj("pds_filescheme", "number", "S1", "status", "C", "enable", "1",
                "bizobject", entityObj("src_project"));
        scheme.getDynamicObjectCollection("srctype").addNew().set("fbasedataid", flow);
        DynamicObject schemeRow = scheme.getDynamicObjectCollection("entryentity").addNew();
        schemeRow.set("fileobject", save("pds_fileobject", "attachfield", "bidfiles"));
        schemeRow.set("filecatalogue", save("pds_filecatalogue", "name", "Plans"));
        SaveServiceHelper.save(new DynamicObject[] {scheme});

        // The entity-and-id form returns raw maps that carry the catalogue name. The view form
        // below returns panel-style maps with the file name and the bill pk as a string.
        List<Map<String, Object>> raw = AttachmentUtils.getAttachmentsByArchiveScheme("src_project", (Long) project.getPkValue());
        assertEquals("Plans", raw.get(0).get("filecatalogue"));
        List<Map<String, Object>> panel = AttachmentUtils.getAttachmentsByArchiveScheme(view, project);
        assertEquals("p.pdf", panel.get(0).get("name"));
        assertEquals(String.valueOf(project.getPkValue()), panel.get(0).get("billPkId"));
        // After the in-memory project is moved to flow F2, no scheme matches and the view form
        // returns null.
        project.set("srctype", save("pds_flowconfig", "number", "F2"));
        assertNull(AttachmentUtils.getAttachmentsByArchiveScheme(view, project));
    }

    @Test
    void panelAttachmentRecords() {
        DynamicObject project = save("src_project");
        // These are two quote bills of one project. The src bill has status B and files on two
        // panels; the saved bill has status A and one file on "other".
        DynamicObject src = save("tnd_quotebill", "project", project, "billstatus", "B");
        DynamicObject saved = save("tnd_quotebill", "project", project, "billstatus", "A");
        panelFile("tnd_quotebill", saved.getPkValue(), "other", "z.pdf");
        panelFile("tnd_quotebill", src.getPkValue(), "attachmentpanel", "x.pdf");
        panelFile("tnd_quotebill", src.getPkValue(), "other", "y.pdf");
        DynamicObject target = save("src_contract");
        Set<String> ids = Collections.singleton(String.valueOf(src.getPkValue()));
        // Only src's files on attachmentpanel are copied to the contract, and the copy gets a new
        // fnumber. So exactly one copy exists, and its fnumber is not "n-x.pdf".
        AttachmentUtils.cloneAttachments("tnd_quotebill", ids, "src_contract", target, "attachmentpanel");
        DynamicObjectCollection copies = QueryServiceHelper.query("bos_attachment", "name,fnumber",
                new QFilter("FBillType", "=", "src_contract").and("FInterID", "=", target.getString("id")).toArray());
        assertEquals(1, copies.size());
        assertFalse("n-x.pdf".equals(copies.get(0).getString("fnumber")));
        long projectId = (Long) project.getPkValue();
        // Two files sit on "other": y.pdf on the status B bill and z.pdf on the status A bill. Yet
        // the count is 1.
        assertEquals(1, AttachmentUtils.getBillAttachCount("tnd_quotebill", projectId, 0L, "other"));

        AttachmentUtils.deleteAttachments("tnd_quotebill", ids, "other");
        // After src's "other" files are deleted, counting over all panels (null) is again 1, with
        // x.pdf and z.pdf the only quote-bill files left.
        assertEquals(1, AttachmentUtils.getBillAttachCount("tnd_quotebill", projectId, 0L, null));
        AttachmentUtils.createAttachments(target, "p2", map("name", "new.pdf"));
        // Creating the same name on the same panel a second time adds no row.
        AttachmentUtils.createAttachments(target, "p2", map("name", "new.pdf"));
        assertEquals(1, QueryServiceHelper.query("bos_attachment", "id", new QFilter("fattachmentpanel", "=", "p2").toArray()).size());

        DynamicObject supplier = save("bd_supplier");
        DynamicObject pack = save("src_package");
        // Three purchase-list rows share one supplier and package: two have entrystatus B and one
        // has A. The expected count of 2, keyed "supplierId_packageId", shows that only the B
        // rows' attachments are counted.
        for (String status : new String[] {"B", "B", "A"}) {
            DynamicObject row = newObj("src_purlistf7", "project", project, "supplier", supplier,
                    "package", pack, "billtype", "2", "entrystatus", status);
            row.getDynamicObjectCollection("bidattach").addNew().set("fbasedataid", att("f" + status + ".pdf"));
            SaveServiceHelper.save(new DynamicObject[] {row});
        }
        Map<String, Integer> counts = AttachmentUtils.getPurlistAttachCount(projectId, 0L, 0L, "bidattach");
        assertEquals(Collections.singletonMap(supplier.getPkValue() + "_" + pack.getPkValue(), 2), counts);
    }

    @Test
    void fieldAttachmentsAndTempFiles() {
        String uid = AttachmentUtils.createBdAttachment(map("pageid", "p-1", "name", "one.pdf")).getString("uid");
        // A second call with the same pageid returns the first call's uid, and the store still
        // holds a single bd_attachment row.
        assertEquals(uid, AttachmentUtils.createBdAttachment(map("pageid", "p-1", "name", "two.pdf")).getString("uid"));
        assertEquals(1, BusinessDataServiceHelper.load("bd_attachment", "id", null).length);

        // Puts two bytes into the temp-file cache for 60 seconds and gets back the url that the
        // conversion must recognise.
        String temp = CacheFactory.getCommonCacheFactory().getTempFileCache()
                .saveAsUrl("t.pdf", new ByteArrayInputStream(new byte[] {1, 2}), 60);
        Map<String, Object> map = map("url", temp, "name", "t.pdf");
        assertTrue(AttachmentUtils.convertTempAttachments(Arrays.asList(map)));
        // On success, the map's url is rewritten in place to a path ending in the file name.
        assertTrue(map.get("url").toString().matches("/.*/t\\.pdf"));
        // With the id in the url altered, the cache lookup misses and the method returns false.
        map.put("url", temp.replace("id=", "id=gone"));
        assertFalse(AttachmentUtils.convertTempAttachments(Arrays.asList(map)));

        DynamicObject row = save("bd_attachment", "uid", "u-t", "name", "t.pdf", "url", temp);
        DynamicObjectCollection rows = newObj("src_testbidcomp").getDynamicObjectCollection("files");
        rows.addNew().set("fbasedataid", row);
        // The collection form converts the referenced bd_attachment row and saves it with tempfile
        // set to 1 and a path url.
        assertTrue(AttachmentUtils.convertTempAttachments(rows));
        DynamicObject stored = BusinessDataServiceHelper.loadSingle(row.getPkValue(), "bd_attachment");
        assertEquals(1, stored.getInt("tempfile"));
        assertTrue(stored.getString("url").endsWith("/t.pdf"));
    }

    @Test
    void fillAttachmentsAcrossEntryRows() {
        Object a = att("a.pdf").getPkValue();
        // Four entry rows; only row 1 holds an attachment.
        FormView view = openComp(new Object[] {}, new Object[] {a}, new Object[] {}, new Object[] {});
        AttachmentUtils.batchFillAttach(view, "entryentity", "bidattach");
        // The first call only produces a "tip" message.
        assertEquals("tip", view.lastMessage("tip").kind);
        view.getModel().setEntryCurrentRowIndex("entryentity", 1);
        // With row 1 current, its attachment is copied to the rows after it but not to row 0 above
        // it.
        AttachmentUtils.batchFillAttach(view, "entryentity", "bidattach");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        assertEquals(0, rows.get(0).getDynamicObjectCollection("bidattach").size());
        assertEquals(a, rows.get(3).getDynamicObjectCollection("bidattach").get(0).get("fbasedataid.id"));
        // Writes row 1's collection into the bidattach field of row 0 through the model.
        // updatedViews shows that the entry grid is refreshed.
        AttachmentUtils.setMultiBasedataForModel(view.getModel(), rows.get(1).getDynamicObjectCollection("bidattach"),
                "bidattach", 0);
        assertEquals(1, rows.get(0).getDynamicObjectCollection("bidattach").size());
        assertTrue(view.updatedViews.contains("entryentity"));
    }
}
