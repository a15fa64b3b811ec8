package kd.scm.pds.common.edit;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

class CodeRuleDealEditTest extends JobTest {

    private static String saved(FormView bill, String op) {
        bill.invokeOperation(op);
        return BusinessDataServiceHelper.loadSingle(bill.getModel().getDataEntity().getPkValue(), "g6_codebill")
                .getString("billno");
    }

    @Test
    void billNumberIsGivenOnSaveAndSubmitSkippingTakenOnes() {
        FormView unruled = Forms.open("g6_codebill");
        assertEquals("", saved(unruled, "save"));

        save("bos_coderule", "bizobject", "g6_codebill", "prefix", "CB", "length", 3, "currentserial", 0);
        save("g6_codebill", "billno", "CB002");
        FormView first = Forms.open("g6_codebill");
        assertEquals("CB001", saved(first, "save"));
        assertEquals("CB003", saved(Forms.open("g6_codebill"), "submit"));
        assertEquals("CB001", saved(first, "submit"));
        FormView audited = Forms.open("g6_codebill");
        audited.invokeOperation("audit");
        assertEquals("", audited.getModel().getValue("billno"));
    }
}
