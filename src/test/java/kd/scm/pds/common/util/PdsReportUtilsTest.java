/*
 * Tests PdsReportUtils, which prints bills through print templates (bos_print_meta) into PDF
 * attachments. Templates are looked up by number or by entity, limited to the bill's own form and
 * to enabled templates. Printed files go either to bd_attachment as field attachments or to
 * bos_attachment rows of a named panel, keyed by the bill id. Further cases open the pds_print_pdf
 * page from a bill or a component, and drive component and bill PDFs through an ext plugin
 * registered in pds_extplugin.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import standin.form.FormView;
import standin.form.Forms;

class PdsReportUtilsTest extends JobTest {

    /** Plays the other module's handler behind the number given to createCompPdfAttach(view, ...). */
    public static class CompPdfHandler implements IExtPluginHandler {
        private static final long serialVersionUID = 1L;

        @Override
        public void process(ExtPluginContext context) {
            // Forwards the plugin context to the context variant, so the view-based call is
            // exercised through the plugin registry.
            PdsReportUtils.createCompPdfAttach(context);
        }
    }

    /**
     * Links a print template to a form metadata row by form number; enable is "1" or "0".
     */
    private static DynamicObject tpl(String form, String number, String enable) {
        return save("bos_print_meta", "formid", save("bos_formmeta", "number", form), "number", number, "enable", enable);
    }

    private static DynamicObjectCollection panelRows(Object billId, String panel) {
        // FInterID holds the bill id as a string, so the id is converted before filtering.
        return QueryServiceHelper.query("bos_attachment", "name,url,fattachmentpanel,FBillType",
                new QFilter("FInterID", "=", String.valueOf(billId)).and("fattachmentpanel", "=", panel).toArray());
    }

    @Test
    void printTemplateLookup() {
        DynamicObject bill = save("pds_biddocentryf7", "filename", "doc");
        DynamicObject t1 = tpl("pds_biddocentryf7", "pds_biddocentryf7_prtpl", "1");
        tpl("pds_biddocentryf7", "other", "0");
        tpl("src_project", "pds_biddocentryf7_prtpl", "1");
        // Only the template of the bill's own form with that number is found; the src_project
        // template with the same number is ignored.
        assertEquals(t1.getString("id"), PdsReportUtils.getPrintTplIdByNumber(bill, "pds_biddocentryf7_prtpl"));
        assertNull(PdsReportUtils.getPrintTplIdByNumber(bill, "missing"));
        // The disabled template other is not listed.
        assertEquals(Collections.singletonList(t1.getString("id")), PdsReportUtils.getPrintTplIdByEntiyName("pds_biddocentryf7"));
        assertTrue(PdsReportUtils.getPrintTplIdByEntiyName("nothing").isEmpty());
    }

    @Test
    void printToFieldAttachment() {
        DynamicObject bill = save("src_project", "billno", "P-1");
        String tplId = tpl("src_project", "t", "1").getString("id");
        // Returns one map per printed file, carrying the uid of its bd_attachment row.
        List<Map<String, Object>> maps = PdsReportUtils.createFieldAttachment(bill, tplId, "offer");
        assertEquals(1, maps.size());
        DynamicObject att = QueryServiceHelper.queryOne("bd_attachment", "name,pageid,size,url",
                new QFilter("uid", "=", maps.get(0).get("uid")).toArray());
        // The name is the given file name plus .pdf.
        assertEquals("offer.pdf", att.getString("name"));
        // pageid joins the bill id and the template id with an underscore.
        assertEquals(bill.getPkValue() + "_" + tplId, att.getString("pageid"));
        assertTrue(att.getLong("size") > 0);
        assertTrue(PdsReportUtils.createFieldAttachmentAndRebuildUrl(bill, tplId, "a.pdf", false).get(0).get("url")
                .toString().startsWith("/print/src_project/"));
        // A bill id with no stored bill gives an empty list.
        assertTrue(PdsReportUtils.createFieldAttachment(newObj("src_project", "id", 42L), "1", null).isEmpty());
    }

    @Test
    void printToPanel() {
        DynamicObject bill = save("src_project", "billno", "P-2");
        DynamicObject comp = save("src_compx", "billno", "C-2");
        PdsReportUtils.createPanelAttachment(bill, "1", "attachmentpanel");
        PdsReportUtils.createPanelAttachment(bill, comp, "1", "panel2");
        // Panel attachments are named from the bill number.
        assertEquals("P-2.pdf", panelRows(bill.getPkValue(), "attachmentpanel").get(0).getString("name"));
        DynamicObject compRow = panelRows(bill.getPkValue(), "panel2").get(0);
        assertEquals("C-2.pdf", compRow.getString("name"));
        // For the component variant, the file is named after the component but filed under the
        // bill's id and type.
        assertEquals("src_project", compRow.getString("FBillType"));
    }

    @Test
    void batchPrintUsesGivenPanelAndEnabledTemplates() {
        DynamicObject b1 = save("src_project", "billno", "B1");
        DynamicObject b2 = save("src_project", "billno", "B2");
        tpl("src_project", "t", "1");
        List<Long> ids = Arrays.asList((Long) b1.getPkValue(), (Long) b2.getPkValue(), 999L);
        // The id 999 has no bill, so two bills give two files, all in mypanel and none in the
        // default attachmentpanel.
        assertEquals(2, PdsReportUtils.getPrintAttachments("src_project", ids, null, "mypanel").size());
        assertEquals(1, panelRows(b1.getPkValue(), "mypanel").size());
        assertEquals(0, panelRows(b1.getPkValue(), "attachmentpanel").size());
        // A null panel returns field attachments instead, each with the bill id as a string and a
        // download.do url.
        List<Map<String, Object>> field = PdsReportUtils.getPrintAttachments("src_project",
                Collections.singletonList((Long) b2.getPkValue()), null, null);
        assertEquals(String.valueOf(b2.getPkValue()), field.get(0).get("billPkId"));
        assertTrue(field.get(0).get("url").toString().contains("download.do?path="));
        // An unknown entity or an empty id list yields null rather than an empty list.
        assertNull(PdsReportUtils.getPrintAttachments("src_nothing", ids, null, "p"));
        assertNull(PdsReportUtils.getPrintAttachments("src_project", Collections.emptyList(), null, "p"));
    }

    @Test
    void openMakePdfPage() {
        FormView view = Forms.open("src_project");
        PdsReportUtils.openCreatePdf(view, false, null);
        FormShowParameter shown = view.shownForms.get(0);
        // The PDF page receives the calling form's entity name as a custom parameter.
        assertEquals("pds_print_pdf", shown.getFormId());
        assertEquals("src_project", shown.getCustomParams().get("entityname"));
        // A component opened under the bill view.
        FormView comp = Forms.open(new FormShowParameter() {{ setFormId("src_compx"); }}, view);
        // With no entry rows yet, only a tip is shown and nothing opens.
        PdsReportUtils.openCreatePdf(comp, true, "entryentity");
        assertEquals("tip", comp.messages.get(0).kind);
        assertTrue(comp.shownForms.isEmpty());
        comp.getModel().createNewEntryRow("entryentity");
        PdsReportUtils.openCreatePdf(comp, true, "entryentity");
        Map<String, Object> params = comp.shownForms.get(0).getCustomParams();
        // From a component, entityname is the parent bill's entity and entryname is the given
        // entry.
        assertEquals("src_project", params.get("entityname"));
        assertEquals("entryentity", params.get("entryname"));
    }

    @Test
    void componentPdfsThroughExtPlugin() {
        DynamicObject bill = newObj("src_project", "billno", "P-6");
        // tplentry lists the component entities to print.
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "src_compx");
        bill.getDynamicObjectCollection("tplentry").addNew().set("tmp_bizobject", "src_compy");
        FormView view = PdsCostDetailUtilsTest.openSaved(bill, null);
        save("src_compx", "billno", "CX", "parentid", String.valueOf(bill.getPkValue()));
        save("src_compy", "billno", "CY", "parentid", String.valueOf(bill.getPkValue()));
        // Only src_compx gets a template, so src_compy yields no file.
        tpl("src_compx", "tx", "1");
        // Status C and enable 1 register the handler under MakeCompPdf, the number the view call
        // looks it up by.
        save("pds_extplugin", "number", "MakeCompPdf", "pluginname", CompPdfHandler.class.getName(),
                "status", "C", "enable", "1", "order", 1);
        PdsReportUtils.createCompPdfAttach(view, "filepanel", "MakeCompPdf");
        DynamicObjectCollection rows = panelRows(bill.getPkValue(), "filepanel");
        assertEquals(1, rows.size());
        assertEquals("CX.pdf", rows.get(0).getString("name"));
        // The panel control is refreshed after the files are added.
        assertTrue(view.updatedViews.contains("filepanel"));
    }

    @Test
    void billPdfThroughExtPlugin() {
        DynamicObject bill = save("src_project", "billno", "P-7");
        // "old" belongs to src_project, while "bynumber" belongs to another form.
        tpl("src_project", "old", "1");
        tpl("src_other", "bynumber", "1");
        ExtPluginContext ctx = new ExtPluginContext();
        ctx.setBillObj(bill);
        // With no parameters, the bill's own enabled template prints into attachmentpanel.
        PdsReportUtils.createBillPdfAttach(ctx);
        assertEquals("P-7.pdf", panelRows(bill.getPkValue(), "attachmentpanel").get(0).getString("name"));
        // Number "none" matches no template, so nothing reaches panel p2.
        ctx.getParamMap().put("number", "none");
        ctx.getParamMap().put("attachmentpanel", "p2");
        PdsReportUtils.createBillPdfAttach(ctx);
        assertTrue(panelRows(bill.getPkValue(), "p2").isEmpty());
    }
}
