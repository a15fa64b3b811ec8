/*
 * Opens a test_calbill form, fills one priced row and runs SrcCalImpl.proChanged for a changed
 * field, then checks the derived row amounts and header sums. Tax type 1 works from the
 * tax-inclusive price and tax type 2 from the net price. A price basis in price_uom divides the
 * amounts, and a currency change rounds the price to 10 places.
 */
package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.IDataModel;
import kd.scm.pds.common.JobTest;
import standin.form.Forms;

class SrcCalImplTest extends JobTest {

    /** A priced bill with one row: 10 pieces, 13% tax, in a currency of 2 amount places. */
    private static IDataModel bill(String taxType, String field, String value) {
        // The model comes from an opened form, so setValue goes through the form's field handling
        // as it would on screen.
        IDataModel m = Forms.open("test_calbill").getModel();
        m.setValue("taxtype", taxType);
        m.createNewEntryRow("entryentity");
        // The currency row is saved anew for every bill, with 2 amount places.
        m.setValue("currency", save("bd_currency", "number", "CNY", "amtprecision", 2).getPkValue(), 0);
        m.setValue("qty", new BigDecimal("10"), 0);
        m.setValue("taxrate", new BigDecimal("13"), 0);
        m.setValue(field, new BigDecimal(value), 0);
        return m;
    }

    private static void assertValue(String expected, IDataModel m, String field) {
        // compareTo ignores scale, so "1130" matches 1130.00 while a differently scaled equal
        // value still passes.
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) m.getValue(field, 0)), field);
    }

    @Test
    void quantityChangeWithTaxIncluded() {
        IDataModel m = bill("1", "taxprice", "113");
        // 113 × 10 gives a taxamount of 1130, dividing by 1.13 gives an amount of 1000, and tax is
        // 130; with one row the package and bill sums equal the row values.
        new SrcCalImpl().proChanged(m, "entryentity", "qty");
        assertValue("1130", m, "taxamount");
        assertValue("130", m, "tax");
        assertValue("1000", m, "amount");
        assertValue("1000", m, "pkgamount");
        assertValue("1130", m, "pkgtaxamount");
        assertValue("1130", m, "sumtaxamount");
        assertValue("130", m, "sumtax");
        assertValue("10", m, "sumqty");
    }

    @Test
    void priceBasisDividesTheAmounts() {
        IDataModel m = bill("1", "taxprice", "113");
        m.setValue("price_uom", new BigDecimal("10"), 0);
        // A basis of 10 means the price is per 10 pieces: 113 × 10 / 10 gives 113, and the net
        // amount is 100.
        new SrcCalImpl().proChanged(m, "entryentity", "price_uom");
        assertValue("113", m, "taxamount");
        assertValue("100", m, "amount");
        // without tax the net amount is divided
        IDataModel net = bill("2", "price", "100");
        net.setValue("price_uom", new BigDecimal("10"), 0);
        // Tax type 2 starts from the net price: 100 × 10 / 10 gives an amount of 100, and adding
        // 13% gives 113.
        new SrcCalImpl().proChanged(net, "entryentity", "price_uom");
        assertValue("100", net, "amount");
        assertValue("113", net, "taxamount");
    }

    @Test
    void priceWithoutTaxAndCurrencyChange() {
        IDataModel m = bill("2", "price", "100");
        // a currency change keeps a 10-place price and recalculates the row
        m.setValue("price", new BigDecimal("12.5"), 0);
        new SrcCalImpl().proChanged(m, "entryentity", "currency");
        // 12.5 × 10 pieces gives 125.
        assertValue("125", m, "amount");
        m.setValue("price", new BigDecimal("1.123456789012"), 0);
        new SrcCalImpl().proChanged(m, "entryentity", "currency");
        // assertEquals on BigDecimal compares scale too, so the price must hold exactly 10 decimal
        // places after rounding.
        assertEquals(new BigDecimal("1.1234567890"), m.getValue("price", 0));
        assertValue("125", m, "amount");
    }
}
