/*
 * Drives the doc tool's save step with a before-operation event for "save" or "saveas". Without a
 * template, the step fails and cancels the operation. With one, the rich text is stored in a new
 * pds_biddocentryf7 row carrying the project's org and user 1 as creator. A later "save" updates
 * that same doc, while "saveas" points the tool at a new one.
 */
package kd.scm.pds.common.biddoctool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;

class PdsDocToolSaveBidDocTest extends JobTest {

    /**
     * Wraps the operation key in an anonymous AbstractOperate, so the step can read the key and
     * cancel the args.
     */
    private static PdsDocToolContext save(FormView tool, String opKey) {
        PdsDocToolContext ctx = new PdsDocToolContext();
        ctx.setView(tool);
        ctx.setBeforeDoOperationArgs(new BeforeDoOperationEventArgs(new AbstractOperate(opKey) {
        }));
        new PdsDocToolSaveBidDoc().process(ctx);
        return ctx;
    }

    @Test
    void saveBidDocument() {
        FormView tool = PdsDocToolBeforeF7SelectTest.openTool("src_project");
        DynamicObject org = save("bos_org");
        tool.getModel().setValue("project", save("src_project", "org", org).getPkValue());
        tool.getModel().setValue("filename", "Offer");
        // The project and file name are set but no template is, so the save fails and the
        // operation is cancelled.
        PdsDocToolContext failed = save(tool, "save");
        assertFalse(failed.isSucced());
        assertTrue(failed.getBeforeDoOperationArgs().isCancel());

        tool.getModel().setValue("biddoctpl", save("pds_doctpl", "number", "B1").getPkValue());
        ((RichTextEditor) tool.getControl("richtexteditorap")).setText("<p>text</p>");
        assertTrue(save(tool, "save").isSucced());
        Object first = tool.getModel().getDataEntity().get("biddoc.id");
        DynamicObject doc = BusinessDataServiceHelper.loadSingle(first, "pds_biddocentryf7");
        assertEquals("<p>text</p>", doc.getString("content_tag"));
        // The org comes from the chosen project, and the creator from the user id set before each
        // test.
        assertEquals(org.getPkValue(), doc.get("org.id"));
        assertEquals(1L, doc.get("creator.id"));

        tool.getModel().setValue("filename", "Offer 2");
        save(tool, "save");
        // A plain save reuses the biddoc id already on the tool and overwrites that doc's
        // filename.
        assertEquals(first, tool.getModel().getDataEntity().get("biddoc.id"));
        assertEquals("Offer 2", BusinessDataServiceHelper.loadSingle(first, "pds_biddocentryf7").getString("filename"));
        save(tool, "saveas");
        // saveas leaves the tool pointing at a different doc row.
        assertNotEquals(first, tool.getModel().getDataEntity().get("biddoc.id"));
    }
}
