/*
 * Checks the plug-in that, on opening a sourcing bill, hides the business buttons of a bill that
 * has ended and refuses clicks on them with a tip naming the bill. A quotation is judged by its
 * own bizstatus, a negotiation by the status of its project. Buttons it leaves alone show no
 * visibility entry, and clicks on them go through.
 */
package kd.scm.pds.common.endhandler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The plug-in on sourcing bills hides and blocks the business buttons of ended bills. */
class PdsEndStatusButtonDisableEditTest extends JobTest {

    /**
     * Opens the bill by primary key so the plug-in reads the stored bizstatus and project.
     */
    private static FormView openBill(String formId, DynamicObject bill) {
        BillShowParameter p = new BillShowParameter();
        p.setFormId(formId);
        p.setPkId(bill.getPkValue());
        return Forms.open(p);
    }

    @Test
    void failedQuotationHidesAndBlocksItsButtonsButKeepsBusinessQueries() {
        // bizstatus E is the failed state this test covers.
        FormView v = openBill("tnd_quotebill", save("tnd_quotebill", "billno", "Q-001", "bizstatus", "E"));
        assertEquals(Boolean.FALSE, v.visible.get("bar_submit"));
        assertEquals(Boolean.FALSE, v.visible.get("bar_copyquote"));
        // Null means the plug-in never set the item's visibility, so close and the query buttons
        // stay as designed.
        assertNull(v.visible.get("bar_close"));
        assertNull(v.visible.get("bar_bizquery"));
        assertNull(v.visible.get("bar_viewproject"));

        // The blocked click returns false and leaves one tip naming the bill number.
        assertFalse(v.itemClick("bar_submit"));
        assertEquals("Q-001 已废标，不允许进行此操作。", v.lastMessage("tip").text);
        assertTrue(v.itemClick("bar_viewproject"));
        // The allowed query click adds no second message.
        assertEquals(1, v.messages.size());
    }

    @Test
    void liveBillKeepsItsToolbar() {
        // Status B is a live bill: no visibility is set and no click is blocked.
        FormView v = openBill("tnd_quotebill", save("tnd_quotebill", "billno", "Q-002", "bizstatus", "B"));
        assertTrue(v.visible.isEmpty());
        assertTrue(v.itemClick("bar_copyquote"));
        assertTrue(v.messages.isEmpty());
    }

    @Test
    void negotiationIsBlockedByItsTerminatedProjectAndNamesItAsWritten() {
        // The project is terminated (D); the negotiation inherits the block, and the tip names the
        // project number exactly as written, case and all.
        DynamicObject project = save("src_project", "billno", "Prj-7a", "bizstatus", "D");
        FormView v = openBill("src_negotiatebill", save("src_negotiatebill", "billno", "N-1", "project", project));
        assertFalse(v.itemClick("bar_submit"));
        assertEquals("Prj-7a 已终止，不允许进行此操作。", v.lastMessage("tip").text);
        assertTrue(v.itemClick("bar_close"));
    }
}
