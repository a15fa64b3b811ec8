/*
 * Checks bill numbering on test_codebill: save and submit give a number from the bos_coderule of
 * the bill, skipping numbers already taken. A bill keeps its number on later operations. Without a
 * rule the number stays empty, and audit does not give a number.
 */
package kd.scm.pds.common.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class CodeRuleDealEditTest extends JobTest {

    /**
     * Runs the operation on the form, then reloads the bill by its primary key, so the number read
     * is the stored one and not just the form's value.
     */
    private static String saved(FormView bill, String op) {
        bill.invokeOperation(op);
        return BusinessDataServiceHelper.loadSingle(bill.getModel().getDataEntity().getPkValue(), "test_codebill")
                .getString("billno");
    }

    @Test
    void billNumberIsGivenOnSaveAndSubmitSkippingTakenOnes() {
        FormView unruled = Forms.open("test_codebill");
        assertEquals("", saved(unruled, "save"));

        // Prefix CB with three digits from serial 0; CB002 is already taken by a saved bill.
        save("bos_coderule", "bizobject", "test_codebill", "prefix", "CB", "length", 3, "currentserial", 0);
        save("test_codebill", "billno", "CB002");
        FormView first = Forms.open("test_codebill");
        assertEquals("CB001", saved(first, "save"));
        // The next free number after CB001 skips the taken CB002 and gives CB003.
        assertEquals("CB003", saved(Forms.open("test_codebill"), "submit"));
        // Submitting the first bill again keeps its CB001 rather than drawing a new number.
        assertEquals("CB001", saved(first, "submit"));
        FormView audited = Forms.open("test_codebill");
        audited.invokeOperation("audit");
        // Audit is not one of the numbering operations, so a fresh bill still has an empty number.
        assertEquals("", audited.getModel().getValue("billno"));
    }
}
