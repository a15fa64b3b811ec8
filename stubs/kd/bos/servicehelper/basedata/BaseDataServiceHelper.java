// Stand-in for the platform (kd.bos): accounting info and exchange rates, kept as store rows.
package kd.bos.servicehelper.basedata;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * bd_accountinginfo row: company (org id), exratetable (exchange rate table id).
 * bd_exrate row: exratetable, orgcur (source currency id), cur (target currency id), excval
 * (rate), effectdate, quotetype (true: indirect quote).
 */
public class BaseDataServiceHelper {

    /** {"exchangeRateTableID": id} of the company, or an empty map. */
    public static Map<String, Long> getBaseAccountingInfo(Long companyId) {
        Map<String, Long> info = new HashMap<>();
        DynamicObject[] rows = BusinessDataServiceHelper.load("bd_accountinginfo", "id,company,exratetable",
                new QFilter("company", "=", companyId).toArray());
        if (rows.length > 0) {
            info.put("exchangeRateTableID", rows[0].getLong("exratetable"));
        }
        return info;
    }

    /**
     * {"exchangeRate": rate, "quoteType": indirect?} of the latest rate of the table effective on
     * the date; 1 (direct) for one currency to itself; an empty map when none is stored.
     */
    public static Map<String, Object> getExchangeRateMap(long currency, long localCurrency, long rateTableId,
            Date date) {
        Map<String, Object> rate = new HashMap<>();
        if (currency == localCurrency) {
            rate.put("exchangeRate", BigDecimal.ONE);
            rate.put("quoteType", Boolean.FALSE);
            return rate;
        }
        QFilter filter = new QFilter("exratetable", "=", rateTableId);
        filter.and("orgcur", "=", currency);
        filter.and("cur", "=", localCurrency);
        DynamicObject best = null;
        for (DynamicObject row : BusinessDataServiceHelper.load("bd_exrate", "id", filter.toArray())) {
            Date effect = row.getDate("effectdate");
            if (effect != null && date != null && effect.after(date)) {
                continue;
            }
            if (best == null || (effect != null && (best.getDate("effectdate") == null
                    || effect.after(best.getDate("effectdate"))))) {
                best = row;
            }
        }
        if (best != null) {
            rate.put("exchangeRate", best.getBigDecimal("excval"));
            rate.put("quoteType", best.getBoolean("quotetype"));
        }
        return rate;
    }
}
