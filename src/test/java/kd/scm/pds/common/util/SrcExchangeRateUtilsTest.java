/*
 * Builds a rate table that company 10 books in, reached from org 11 through the org structure,
 * then drives the rate lookup and the local-value calculation on unsaved src_purlistf7 rows. The
 * lookup writes the rate, the quote type, the table and the rate date onto the row and reuses a
 * caller-supplied cache for the same pair. A direct quote multiplies into the local currency and
 * an indirect quote divides. A missing rate or local currency is reported through the message
 * builder.
 */
package kd.scm.pds.common.util;

import static kd.scm.pds.common.util.SrcExchangeRateUtils.*;
import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.util.*;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.JobTest;

class SrcExchangeRateUtilsTest extends JobTest {

    /**
     * Currency records keyed by number, rebuilt before each test by rates().
     */
    private final Map<String, DynamicObject> cur = new HashMap<>();
    /**
     * Id of the table that the accounting info of company 10 points to, which every lookup is
     * expected to return.
     */
    private long table;

    /** Company 10 (org 11 below it) books in a rate table: 1 USD = 7.1 CNY, EUR quoted indirectly at 0.125. */
    @BeforeEach
    void rates() {
        for (String c : new String[] {"USD", "CNY", "EUR", "GBP"}) {
            cur.put(c, save("bd_currency", "number", c, "name", c + " name", "amtprecision", 2));
        }
        save("bos_org", "id", 10L, "iscompany", true);
        save("bos_org", "id", 11L, "iscompany", false);
        // View 01 makes company 10 the parent of org 11, so the rows of org 11 reach the table of
        // company 10.
        save("bos_org_structure", "view", "01", "org", 11L, "parent", 10L);
        table = (Long) save("bd_exratetable", "number", "T").getPkValue();
        save("bd_accountinginfo", "company", 10L, "exratetable", table);
        // The third value is quotetype: false is a direct quote (1 USD = 7.1 CNY) and true is an
        // indirect quote (1 CNY = 0.125 EUR).
        for (Object[] r : new Object[][] {{"USD", "7.1", false}, {"EUR", "0.125", true}}) {
            save("bd_exrate", "exratetable", table, "orgcur", cur.get(r[0]).getPkValue(), "cur", cur.get("CNY").getPkValue(),
                    "excval", new BigDecimal((String) r[1]), "effectdate", java.sql.Date.valueOf("2020-01-01"),
                    "quotetype", r[2]);
        }
    }

    private DynamicObject row(String currency, String amount) {
        // The row is not saved, and amount and price get the same value so that both kinds of
        // conversion can be checked.
        return newObj("src_purlistf7", "org", 11L, "currency", cur.get(currency), "loccurr", cur.get("CNY"), "amount",
                new BigDecimal(amount), "price", new BigDecimal(amount));
    }

    @Test
    void rateFoundThroughTheOrgsCompanyAndLocalValues() {
        DynamicObject row = row("USD", "100");
        StringBuilder msg = new StringBuilder();
        Map<String, Object> cache = new HashMap<>();
        // Besides the returned map, the lookup fills quotation "0" for a direct quote, exratetable
        // and exratedate on the row.
        Map<String, Object> rate = getExchangeRate(row, msg, cache);
        assertEquals(0, new BigDecimal("7.1").compareTo((BigDecimal) rate.get("exrate")));
        assertEquals("0", row.get("quotation"));
        assertEquals(table, row.getLong("exratetable.id"));
        assertNotNull(row.get("exratedate"));
        assertEquals(0, msg.length());
        // 100 × 7.1 is written to locamount at the 2 places of the currency, giving 710.00.
        setCalcLocalValue(row, "amount", "locamount", "amtprecision");
        assertEquals(new BigDecimal("710.00"), row.getBigDecimal("locamount"));
        // unit prices keep 10 places; back to the quote currency divides
        assertEquals(new BigDecimal("710.0000000000"), calcLocalValue(row, "price", "amtprecision"));
        // Converting back divides: 100 / 7.1 = 14.0845…, which rounds to 14.08.
        assertEquals(new BigDecimal("14.08"), calcValue(row, "amount", "amtprecision"));
        // a second row of the pair is served from the cache
        DynamicObject second = row("USD", "1");
        // The same map comes back for a second USD row sharing the cache, and the rate is still
        // written onto that row.
        assertEquals(rate, getExchangeRate(second, msg, cache));
        assertEquals(0, new BigDecimal("7.1").compareTo(second.getBigDecimal("exrate")));
    }

    @Test
    void indirectQuoteAndSameCurrency() {
        DynamicObject row = row("EUR", "100");
        // Indirect quote: quotation becomes "1" and the local value is 100 / 0.125 = 800.00.
        setExchangeRate(row, new HashMap<>());
        assertEquals("1", row.get("quotation"));
        assertEquals(new BigDecimal("800.00"), calcLocalValue(row, "amount", "amtprecision"));
        DynamicObject local = row("CNY", "5");
        // When the currency equals the local currency, the rate is 1 without any table row, and 5
        // stays 5.00.
        setExchangeRate(local, new HashMap<>());
        assertEquals(BigDecimal.ONE, local.get("exrate"));
        assertEquals(new BigDecimal("5.00"), calcLocalValue(local, "amount", "amtprecision"));
    }

    @Test
    void missingRateIsReportedAndLeavesTheRow() {
        DynamicObject row = row("GBP", "100");
        StringBuilder msg = new StringBuilder();
        // No GBP to CNY rate exists, so the map is empty, the message names both currencies, and
        // the row's rate is zero.
        assertTrue(getExchangeRate(row, msg, new HashMap<>()).isEmpty());
        assertTrue(msg.toString().contains("GBP name") && msg.toString().contains("CNY name"), msg.toString());
        assertEquals(0, row.getBigDecimal("exrate").signum());
        row.set("loccurr", null);
        msg.setLength(0);
        // With no local currency, the message reports the empty field instead.
        getExchangeRate(row, msg, new HashMap<>());
        assertTrue(msg.toString().contains("为空"), msg.toString());
        // without a rate the value is only rescaled
        assertEquals(new BigDecimal("100.0000"), calcLocalValue(row, "amount", "amtprecision"));
        // an org without company has no table
        assertEquals(0L, getRateTableIdByOrg(99L));
    }
}
