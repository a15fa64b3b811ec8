package kd.scm.pds.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

class SrcExchangeRateUtilsTest extends JobTest {

    private DynamicObject usd;
    private DynamicObject cny;
    private DynamicObject eur;
    private long table;

    /** Company 10 (org 11 below it) books in a rate table: 1 USD = 7.1 CNY direct, EUR quoted indirectly. */
    @BeforeEach
    void rates() {
        usd = save("bd_currency", "number", "USD", "name", "US dollar", "amtprecision", 2);
        cny = save("bd_currency", "number", "CNY", "name", "Yuan", "amtprecision", 2);
        eur = save("bd_currency", "number", "EUR", "name", "Euro", "amtprecision", 2);
        save("bos_org", "id", 10L, "number", "C10", "iscompany", true);
        save("bos_org", "id", 11L, "number", "D11", "iscompany", false);
        save("bos_org_structure", "view", "01", "org", 10L, "parent", 0L);
        save("bos_org_structure", "view", "01", "org", 11L, "parent", 10L);
        table = (Long) save("bd_exratetable", "number", "T").getPkValue();
        save("bd_accountinginfo", "company", 10L, "exratetable", table);
        save("bd_exrate", "exratetable", table, "orgcur", usd.getPkValue(), "cur", cny.getPkValue(), "excval",
                new BigDecimal("7.1"), "effectdate", java.sql.Date.valueOf("2020-01-01"), "quotetype", false);
        save("bd_exrate", "exratetable", table, "orgcur", eur.getPkValue(), "cur", cny.getPkValue(), "excval",
                new BigDecimal("0.125"), "effectdate", java.sql.Date.valueOf("2020-01-01"), "quotetype", true);
    }

    private DynamicObject row(DynamicObject currency, String amount) {
        return newObj("src_purlistf7", "org", 11L, "currency", currency, "loccurr", cny, "amount",
                new BigDecimal(amount), "price", new BigDecimal(amount));
    }

    @Test
    void j11_rateFoundThroughTheOrgsCompanyAndLocalValues() {
        assertEquals(table, SrcExchangeRateUtils.getRateTableIdByOrg(11L));
        DynamicObject row = row(usd, "100");
        StringBuilder msg = new StringBuilder();
        Map<String, Object> cache = new HashMap<>();
        Map<String, Object> rate = SrcExchangeRateUtils.getExchangeRate(row, msg, cache);
        assertEquals(0, new BigDecimal("7.1").compareTo((BigDecimal) rate.get("exrate")));
        assertEquals("0", row.get("quotation"));
        assertEquals(table, row.getLong("exratetable.id"));
        assertNotNull(row.get("exratedate"));
        assertEquals(0, msg.length());
        SrcExchangeRateUtils.setCalcLocalValue(row, "amount", "locamount", "amtprecision");
        assertEquals(new BigDecimal("710.00"), row.getBigDecimal("locamount"));
        // unit prices keep 10 places; back to the quote currency divides
        assertEquals(new BigDecimal("710.0000000000"), SrcExchangeRateUtils.calcLocalValue(row, "price", "amtprecision"));
        assertEquals(new BigDecimal("14.08"), SrcExchangeRateUtils.calcValue(row, "amount", "amtprecision"));
        // a second row of the pair is served from the cache
        DynamicObject second = row(usd, "1");
        second.set("exratetable", table);
        assertEquals(rate, SrcExchangeRateUtils.getExchangeRate(second, msg, cache));
    }

    @Test
    void j11_indirectQuoteAndSameCurrency() {
        DynamicObject row = row(eur, "100");
        SrcExchangeRateUtils.setExchangeRate(row, new HashMap<>());
        assertEquals("1", row.get("quotation"));
        assertEquals(new BigDecimal("800.00"), SrcExchangeRateUtils.calcLocalValue(row, "amount", "amtprecision"));
        DynamicObject local = row(cny, "5");
        SrcExchangeRateUtils.setExchangeRate(local, new HashMap<>());
        assertEquals(BigDecimal.ONE, local.get("exrate"));
        assertEquals(new BigDecimal("5.00"), SrcExchangeRateUtils.calcLocalValue(local, "amount", "amtprecision"));
    }

    @Test
    void j11_missingRateIsReportedAndLeavesTheRow() {
        DynamicObject gbp = save("bd_currency", "number", "GBP", "name", "Pound");
        DynamicObject row = row(gbp, "100");
        StringBuilder msg = new StringBuilder();
        assertTrue(SrcExchangeRateUtils.getExchangeRate(row, msg, new HashMap<>()).isEmpty());
        assertTrue(msg.toString().contains("Pound") && msg.toString().contains("Yuan"), msg.toString());
        assertEquals(0, row.getBigDecimal("exrate").signum());
        row.set("loccurr", null);
        msg.setLength(0);
        SrcExchangeRateUtils.getExchangeRate(row, msg, new HashMap<>());
        assertTrue(msg.toString().contains("为空"), msg.toString());
        // without a rate the value is only rescaled
        assertEquals(new BigDecimal("100.0000"), SrcExchangeRateUtils.calcLocalValue(row, "amount", "amtprecision"));
        // an org without company has no table
        assertEquals(0L, SrcExchangeRateUtils.getRateTableIdByOrg(99L));
    }
}
