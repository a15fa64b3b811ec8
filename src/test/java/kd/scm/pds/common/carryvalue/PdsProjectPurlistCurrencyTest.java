/*
 * Puts a currency on an open project view and runs the carry step, with the project as main view
 * and a purchase-list component with two entry rows. It then checks that the header curr and each
 * row's currency and loccurr take the project's currency id, and that the entry grid is refreshed.
 */
package kd.scm.pds.common.carryvalue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;
import standin.form.FormView;
import standin.form.Forms;

/** The project's currency is carried onto a purchase-list component and its rows. */
class PdsProjectPurlistCurrencyTest extends JobTest {

    @Test
    void componentAndEveryRowTakeTheProjectCurrency() {
        long cny = (Long) save("bd_currency", "number", "CNY").getPkValue();
        FormView project = Forms.open("src_project");
        project.getModel().setValue("currency", cny);
        FormView comp = Forms.open("test_purlistcomp");
        comp.getModel().createNewEntryRow("entryentity");
        comp.getModel().createNewEntryRow("entryentity");
        PdsCarryValueContext ctx = new PdsCarryValueContext();
        ctx.setMainView(project);
        ctx.setCompView(comp);
        // The step reads the main view's model and writes into the component view's model, so both
        // views must be set on the context before process.
        new PdsProjectPurlistCurrency().process(ctx);
        DynamicObject data = comp.getModel().getDataEntity();
        assertEquals(cny, data.getLong("curr.id"));
        for (DynamicObject row : data.getDynamicObjectCollection("entryentity")) {
            assertEquals(cny, row.getLong("currency.id"));
            assertEquals(cny, row.getLong("loccurr.id"));
        }
        assertTrue(comp.updatedViews.contains("entryentity"));
    }
}
