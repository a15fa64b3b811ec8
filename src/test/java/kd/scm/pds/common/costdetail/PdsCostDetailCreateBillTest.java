/*
 * Checks PdsCostDetailCreateBill, which runs from a hyperlink click on the costdetail column of
 * row 0 of a purchase-list grid whose form has a project form as parent. The first run creates a
 * src_costdetail bill with the given bill id, filled from the row and parent. A second run, once
 * the row's costdetail flag is "1", leaves the stored supplier unchanged.
 */
package kd.scm.pds.common.costdetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCostDetailUtilsTest;
import standin.form.FormView;

class PdsCostDetailCreateBillTest extends JobTest {

    private static ExtPluginContext ctx(FormView view, long billId) {
        ExtPluginContext ctx = new ExtPluginContext();
        ctx.setView(view);
        // The click names field costdetail and row 0, the row the plug-in reads.
        ctx.setHyperLinkClickEvent(new HyperLinkClickEvent(view, "costdetail", 0));
        // The bill id (4711) becomes the new cost detail's key and also its purlist.id.
        ctx.setBillId(billId);
        ctx.setEntityId("src_costdetail");
        ctx.setPentitykey("src_project");
        return ctx;
    }

    @Test
    void createOrRefreshCostDetailFromGridRow() {
        DynamicObject project = save("src_project", "billstatus", "B");
        DynamicObject supplier = save("bd_supplier", "name", "S");
        // The parent project form is open with status "B", the same status the created cost detail
        // is expected to carry.
        FormView parent = PdsCostDetailUtilsTest.openSaved(newObj("src_project", "id", project.getPkValue(), "billstatus", "B"), null);
        DynamicObject purlist = newObj("src_purlistcomp", "taxtype", "2");
        DynamicObject row = purlist.getDynamicObjectCollection("entryentity").addNew();
        // A flag of "0" makes the first run create the bill.
        row.set("costdetail", "0");
        row.set("project", project);
        row.set("supplier", supplier);
        FormView view = PdsCostDetailUtilsTest.openSaved(purlist, parent);
        new PdsCostDetailCreateBill().process(ctx(view, 4711L));
        DynamicObject cost = BusinessDataServiceHelper.loadSingle(4711L, "src_costdetail");
        assertEquals(4711L, cost.get("purlist.id"));
        assertEquals(supplier.getPkValue(), cost.get("supplier.id"));
        assertEquals("2", cost.getString("taxtype"));
        assertEquals("B", cost.getString("billstatus"));

        // With the flag "1" and a different supplier on the row, the second run keeps the first
        // supplier.
        view.getModel().setValue("costdetail", "1", 0);
        view.getModel().setValue("supplier", save("bd_supplier").getPkValue(), 0);
        new PdsCostDetailCreateBill().process(ctx(view, 4711L));
        assertEquals(supplier.getPkValue(), BusinessDataServiceHelper.loadSingle(4711L, "src_costdetail").get("supplier.id"));
    }
}
