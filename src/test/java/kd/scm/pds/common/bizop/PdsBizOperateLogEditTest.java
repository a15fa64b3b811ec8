/*
 * Opens one saved log row twice, once with app id "tnd" and once with no app id, and compares
 * which fields the page hides.
 */
package kd.scm.pds.common.bizop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The log page hides the supplier and operator fields in the tnd app only. */
class PdsBizOperateLogEditTest extends JobTest {

    @Test
    void logPageHidesSupplierAndOperatorForTnd() {
        Object id = save("pds_bizoperatelog", "reason", "Budget cut").getPkValue();
        BillShowParameter tnd = new BillShowParameter();
        tnd.setFormId("pds_bizoperatelog");
        tnd.setPkId(id);
        tnd.setAppId("tnd");
        FormView v = Forms.open(tnd);
        // Under tnd, both fields are made invisible while the saved reason still loads.
        assertEquals(Boolean.FALSE, v.visible.get("supplier"));
        assertEquals(Boolean.FALSE, v.visible.get("bizuser"));
        assertEquals("Budget cut", v.getModel().getValue("reason"));

        BillShowParameter pds = new BillShowParameter();
        pds.setFormId("pds_bizoperatelog");
        pds.setPkId(id);
        // With no app id, no visibility is set at all, so the visible map stays empty.
        assertTrue(Forms.open(pds).visible.isEmpty());
    }
}
