/*
 * Runs the step that prints the chosen bid doc to a PDF and attaches it to the current entry row
 * of the tool's parent component. It fails with no doc chosen, and again with no print template.
 * Once a template exists it succeeds, and a rerun does not add a second file.
 */
package kd.scm.pds.common.biddoctool;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;

class PdsDocToolCreatePdfAttachTest extends JobTest {

    private static PdsDocToolContext run(FormView tool) {
        PdsDocToolContext ctx = new PdsDocToolContext();
        ctx.setView(tool);
        new PdsDocToolCreatePdfAttach().process(ctx);
        return ctx;
    }

    @Test
    void makePdfAndAttachToParentRow() {
        FormView tool = PdsDocToolBeforeF7SelectTest.openTool("src_project");
        FormView comp = tool.getParentView();
        comp.getModel().createNewEntryRow("entryentity");
        comp.getModel().createNewEntryRow("entryentity");
        // With no doc chosen, the step fails.
        PdsDocToolContext noDoc = run(tool);
        assertFalse(noDoc.isSucced());

        DynamicObject doc = save("pds_biddocentryf7", "filename", "Offer");
        tool.getModel().setValue("biddoc", doc.getPkValue());
        tool.getModel().setValue("filename", "Offer");
        tool.getModel().setValue("currentrow", 1);
        // A doc, file name and row are set, but with no enabled print template for
        // pds_biddocentryf7 the step still fails.
        assertFalse(run(tool).isSucced());

        // The template is found through a bos_print_meta row linked to the form meta numbered
        // pds_biddocentryf7.
        save("bos_print_meta", "formid", save("bos_formmeta", "number", "pds_biddocentryf7"),
                "number", "pds_biddocentryf7_prtpl", "enable", "1");
        assertTrue(run(tool).isSucced());
        DynamicObjectCollection files = comp.getModel().getEntryRowEntity("entryentity", 1)
                .getDynamicObjectCollection("bidattach");
        assertEquals(1, files.size());
        // The file is named from the filename field plus ".pdf" and lands in row 1, the value of
        // currentrow.
        assertEquals("Offer.pdf", files.get(0).getString("fbasedataid.name"));
        assertTrue(comp.updatedViews.contains("entryentity"));
        // A second run leaves the row with one file, so the attachment is not appended again.
        run(tool);
        assertEquals(1, comp.getModel().getEntryRowEntity("entryentity", 1).getDynamicObjectCollection("bidattach").size());
    }
}
