/*
 * Checks PdsCostDetailCalcEntryAmount on an opened cost-detail form. The calculation to run is
 * chosen by the kind string put into the context's entry entity id, while the entry key goes into
 * the entity id. The static helpers dec, openCostDetail and ctx are shared with the tree test.
 */
package kd.scm.pds.common.costdetail;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.JobTest;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.util.PdsCostDetailUtilsTest;
import standin.form.FormView;

class PdsCostDetailCalcEntryAmountTest extends JobTest {

    static BigDecimal dec(String v) {
        return new BigDecimal(v);
    }

    /** A saved cost detail (currency with price precision 2) opened in its form. */
    static FormView openCostDetail(DynamicObject bill) {
        // Price precision 2 is why the computed tax price 10 / 3 is expected as exactly 3.33.
        bill.set("currencyid", save("bd_currency", "priceprecision", 2));
        return PdsCostDetailUtilsTest.openSaved(bill, null);
    }

    /**
     * The kind ("EntryProp", "EntryType", "SubEntryProp", "TreeEntryProp") goes in the entry
     * entity id and the entry key goes in the entity id.
     */
    static ExtPluginContext ctx(FormView view, String entryKind, String entryKey) {
        ExtPluginContext ctx = new ExtPluginContext();
        ctx.setView(view);
        ctx.setEntryEntityId(entryKind);
        ctx.setEntityId(entryKey);
        return ctx;
    }

    private static DynamicObject row(DynamicObject bill, String qty, String price, String taxamount) {
        DynamicObject row = bill.getDynamicObjectCollection("entryentity").addNew();
        row.set("qty", dec(qty));
        row.set("ratio", BigDecimal.ZERO);
        row.set("price", dec(price));
        row.set("taxamount", dec(taxamount));
        return row;
    }

    @Test
    void rowAmountFromPriceOrPriceFromAmount() {
        DynamicObject bill = newObj("src_costdetail", "taxtype", "2", "type", "1");
        row(bill, "2", "7.5", "0");
        row(bill, "3", "0", "10");
        FormView view = openCostDetail(bill);
        IDataModel model = view.getModel();
        // "EntryProp" fills the amount from the price: row 0 gives 2 × 7.5 = 15.
        new PdsCostDetailCalcEntryAmount().process(ctx(view, "EntryProp", "entryentity"));
        assertEquals(0, dec("15").compareTo(model.getEntryRowEntity("entryentity", 0).getBigDecimal("amount")));

        model.setValue("type", "2");
        model.setValue("taxtype", "1");
        model.setEntryCurrentRowIndex("entryentity", 1);
        // With type "2" and taxtype "1", "EntryType" on current row 1 derives the tax price from
        // the amount: 10 / 3 = 3.33. Plain assertEquals also checks the scale.
        new PdsCostDetailCalcEntryAmount().process(ctx(view, "EntryType", "entryentity"));
        assertEquals(dec("3.33"), model.getEntryRowEntity("entryentity", 1).getBigDecimal("taxprice"));
    }

    @Test
    void subRowsRollUpToTheirRow() {
        DynamicObject bill = newObj("src_costdetail", "taxtype", "2");
        DynamicObject parentRow = row(bill, "4", "0", "0");
        DynamicObject sub1 = parentRow.getDynamicObjectCollection("subentryentity").addNew();
        sub1.set("subqty", dec("3"));
        sub1.set("subratio", BigDecimal.ZERO);
        sub1.set("subprice", dec("10"));
        DynamicObject sub2 = parentRow.getDynamicObjectCollection("subentryentity").addNew();
        sub2.set("subamount", dec("70"));
        FormView view = openCostDetail(bill);
        // Sub rows: the first gets 3 × 10 = 30 and the second keeps 70. The parent row's amount is
        // 100 and its price is 100 / 4 = 25.
        new PdsCostDetailCalcEntryAmount().process(ctx(view, "SubEntryProp", "subentryentity"));
        DynamicObject row = view.getModel().getEntryRowEntity("entryentity", 0);
        assertEquals(0, dec("30").compareTo(row.getDynamicObjectCollection("subentryentity").get(0).getBigDecimal("subamount")));
        assertEquals(0, dec("100").compareTo(row.getBigDecimal("amount")));
        assertEquals(0, dec("25").compareTo(row.getBigDecimal("price")));
    }
}
