/*
 * Converts amounts on a row between its quote currency and its local currency, and fills in the
 * row's exchange rate and quote type. The rate table comes from the row or, when it is unset, from
 * the accounting info of the company that owns the row's org. Rates are looked up by table, quote
 * currency, local currency and date through the base data service. They are stored in a
 * caller-owned map so that rows with the same currency pair skip the lookup. calc reads the exrate
 * and quotation fields that getExchangeRate and setExchangeRate write.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

public class SrcExchangeRateUtils {

    /**
     * 通过组织id获取组织对应的汇率表Id
     */
    public static Long getRateTableIdByOrg(long orgId){
        // Stays 0 when the org resolves to no company or the company has no accounting info, so
        // callers receive 0 rather than null.
        long exchangeTableId = 0;
        //根据组织所属公司获取汇率信息
        Map<String, Object> companyMap = OrgUnitServiceHelper.getCompanyByOrg(orgId, Boolean.FALSE, Boolean.TRUE);
        if(companyMap != null && companyMap.size() != 0){
            Map<String, Long> baseAccountingInfo =
                BaseDataServiceHelper.getBaseAccountingInfo((Long)companyMap.get("id"));
            if(baseAccountingInfo != null && baseAccountingInfo.size() != 0){
                exchangeTableId = baseAccountingInfo.get("exchangeRateTableID");
            }
        }
        return exchangeTableId;
    }

    /**
     * 根据源币别和汇率方式计算本位币值到指定字段
     */
    public static void setCalcLocalValue(DynamicObject purlistObj, String sourceField, String targetField, String precisionField) {
        // The converted value goes to targetField, and sourceField keeps its original amount.
        BigDecimal targetValue = SrcExchangeRateUtils.calcLocalValue(purlistObj, sourceField, precisionField);
        purlistObj.set(targetField, targetValue);
    }

    /**
     * 根据源币别和汇率方式计算本位币值
     */
    public static BigDecimal calcLocalValue(DynamicObject purlistObj, String sourceField, String precisionField) {
        return SrcExchangeRateUtils.calc(purlistObj, sourceField, precisionField, true);
    }

    /**
     * 根据源币别和汇率方式计算原币值
     */
    public static BigDecimal calcValue(DynamicObject purlistObj, String sourceField, String precisionField) {
        return SrcExchangeRateUtils.calc(purlistObj, sourceField, precisionField, false);
    }

    // isLoc为true时换算为本位币值，否则换算为原币值；单价类字段固定10位精度
    private static BigDecimal calc(DynamicObject purlistObj, String sourceField, String precisionField, boolean isLoc) {
        BigDecimal calcValue = purlistObj.getBigDecimal(sourceField);
        DynamicObject locCurr = purlistObj.getDynamicObject("loccurr");
        DynamicObject curr = purlistObj.getDynamicObject("currency");
        // Rounding digits come from the local currency's precisionField, with 4 used when there is
        // no local currency.
        int precision = null == locCurr ? 4 : locCurr.getInt(precisionField);
        if ("taxprice".equals(sourceField) || "price".equals(sourceField)) {
            precision = 10;
        }

        String quotation = purlistObj.getString("quotation");
        BigDecimal exrate = purlistObj.getBigDecimal("exrate");
        // When either currency is missing, both are the same record, or the rate is not positive,
        // the rate becomes 1 with quote type "0". The value is then only rescaled, for example
        // 100.005 at precision 2 gives 100.01.
        if (Objects.isNull(locCurr) || Objects.isNull(curr) || Objects.equals(locCurr.getPkValue(), curr.getPkValue()) || exrate.compareTo(BigDecimal.ZERO) <= 0) {
            exrate = BigDecimal.ONE;
            quotation = "0";
        }

        // With quote type "0", local equals amount times rate. With "1", local equals amount
        // divided by rate. For original values the two operations swap. Example: amount 100, rate
        // 7.1, precision 2 gives 710.00 under "0", and 100/7.1 = 14.0845 rounds HALF_UP to 14.08
        // under "1".
        switch (quotation) {
            case "0":
                if (isLoc) {
                    calcValue = calcValue.multiply(exrate).setScale(precision, RoundingMode.HALF_UP);
                } else {
                    calcValue = calcValue.divide(exrate, precision, RoundingMode.HALF_UP);
                }
                break;
            case "1":
                if (isLoc) {
                    calcValue = calcValue.divide(exrate, precision, RoundingMode.HALF_UP);
                } else {
                    calcValue = calcValue.multiply(exrate).setScale(precision, RoundingMode.HALF_UP);
                }
                break;
            // Any other quote type returns the source value unchanged and unrounded.
            default:
                break;
        }
        return calcValue;
    }

    /**
     * 汇率或换算方式缺失时取汇率，结果写回对象并缓存；取不到时把币别信息追加到currMsgSb
     */
    public static Map<String, Object> getExchangeRate(DynamicObject purlistObj, StringBuilder currMsgSb, Map<String, Object> cacheMap) {
        // Filled only when a rate is resolved here. It stays empty when the row already has a
        // positive rate and a quote type, or when the lookup fails.
        Map<String, Object> exchangeRateMap = new HashMap<>(16);
        long rateTableId = purlistObj.getLong("exratetable.id");
        // A missing rate table is resolved from the org and saved on the row, so the cache key and
        // later calls use it.
        if (rateTableId == 0L) {
            rateTableId = getRateTableIdByOrg(purlistObj.getLong("org.id"));
            purlistObj.set("exratetable_id", rateTableId);
        }
        String quotation = purlistObj.getString("quotation");
        BigDecimal exrate = purlistObj.getBigDecimal("exrate");
        // A lookup happens only when the rate is not positive or the quote type is blank.
        // Otherwise the row is left as is.
        if (exrate.compareTo(BigDecimal.ZERO) <= 0 || StringUtils.isBlank(quotation)) {
            long loccurr = purlistObj.getLong("loccurr.id");
            long currency = purlistObj.getLong("currency.id");
            // Equal currency ids need no lookup and no cache entry: the rate is 1 with direct
            // quote "0".
            if (loccurr == currency) {
                exchangeRateMap.put("exrate", BigDecimal.ONE);
                exchangeRateMap.put("quotation","0");
                purlistObj.set("quotation", "0");
                purlistObj.set("exrate", BigDecimal.ONE);
                return exchangeRateMap;
            }

            // The cache key joins table, quote currency and local currency ids. The suffixes
            // "|exrate" and "|quotation" store the two values. For example, table 5, currency 2
            // and local 1 give "5|2|1|exrate".
            String key = "" + rateTableId + '|' + currency + '|' + loccurr;
            // On a cache hit the cached rate and quote type fill the returned map and are written
            // back to the row.
            if (cacheMap.get(key + '|' + "exrate") != null) {
                exchangeRateMap.put("exrate", cacheMap.get(key + '|' + "exrate"));
                exchangeRateMap.put("quotation", cacheMap.get(key + '|' + "quotation"));
                purlistObj.set("quotation", cacheMap.get(key + '|' + "quotation"));
                purlistObj.set("exrate", cacheMap.get(key + '|' + "exrate"));
            } else {
                // A missing rate date defaults to the current time and is written back, so the row
                // records the date the rate was taken for.
                Date exrateDate = purlistObj.getDate("exratedate");
                if (Objects.isNull(exrateDate)) {
                    exrateDate = Calendar.getInstance().getTime();
                    purlistObj.set("exratedate", exrateDate);
                }
                Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(currency, loccurr, rateTableId, exrateDate);
                if (!CollectionUtils.isEmpty(exchangeRateByRules) && !Objects.isNull(exchangeRateByRules.get("exchangeRate"))) {
                    exrate = (BigDecimal)exchangeRateByRules.get("exchangeRate");
                    // A true quoteType maps to "1", which calc uses to divide for local values.
                    // Otherwise it maps to "0".
                    quotation = (Boolean)exchangeRateByRules.get("quoteType") ? "1" : "0";
                    exchangeRateMap.put("exrate", exrate);
                    exchangeRateMap.put("quotation", quotation);
                    cacheMap.put(key + '|' + "quotation", quotation);
                    cacheMap.put(key + '|' + "exrate", exrate);
                    purlistObj.set("quotation", quotation);
                    purlistObj.set("exrate", exrate);
                } else {
                    // On a failed lookup, the currency names (or the "empty" text when there is no
                    // local currency) are appended to currMsgSb for the caller to report. Nothing
                    // is cached, so the next row with this pair looks it up again.
                    currMsgSb.append(String.format(ResManager.loadKDString("报价币别：%s<-->","SrcExchangeRateUtils_4", "scm-pds-common",new Object[0]), purlistObj.getString("currency.name")));
                    StringBuilder currMsgSb1 = new StringBuilder();
                    if (null == purlistObj.get("loccurr")) {
                        currMsgSb1.append(ResManager.loadKDString("为空","SrcExchangeRateUtils_2", "scm-pds-common",new Object[0]));
                    } else {
                        currMsgSb1.append(purlistObj.getString("loccurr.name"));
                    }

                    currMsgSb.append(String.format(ResManager.loadKDString("本位币：%s; ","SrcExchangeRateUtils_5", "scm-pds-common",new Object[0]), currMsgSb1));
                }
            }
        }
        return exchangeRateMap;
    }

    /**
     * 按汇率表、原币、本位币取汇率并写回对象，结果经cacheMap缓存
     */
    public static void setExchangeRate(DynamicObject purlistObj, Map<String, Object> cacheMap) {
        // The rate table is resolved the same way as in getExchangeRate and written back when it
        // was 0.
        long rateTableId = purlistObj.getLong("exratetable.id");
        if (rateTableId == 0L) {
            rateTableId = getRateTableIdByOrg(purlistObj.getLong("org.id"));
            purlistObj.set("exratetable_id", rateTableId);
        }
        long loccurr = 0L;
        // The currency fields may hold a raw Long id or a DynamicObject. Any other content,
        // including null, leaves the id at 0.
        Object loccurrObj = purlistObj.get("loccurr");
        if (loccurrObj instanceof Long){
            loccurr = (Long) loccurrObj;
        } else if (loccurrObj instanceof DynamicObject){
            loccurr = purlistObj.getLong("loccurr.id");
        }

        long currency = 0L;
        Object currObj = purlistObj.get("currency");
        if (currObj instanceof Long){
            currency = (Long)currObj;
        } else if (currObj instanceof DynamicObject){
            currency = purlistObj.getLong("currency.id");
        }

        // Same-currency rows get rate 1 and quote "0" without touching the cache.
        if (loccurr == currency) {
            purlistObj.set("quotation", "0");
            purlistObj.set("exrate", BigDecimal.ONE);
            return;
        }

        String key = "" + rateTableId + '|' + currency + '|' + loccurr;
        // Unlike getExchangeRate, this method overwrites the row's rate and quote type every time.
        // These defaults are what gets written when the cache misses and the lookup returns an
        // empty map.
        BigDecimal  exrate = BigDecimal.ZERO;
        String quotation = "";
        if (cacheMap.get(key + '|' + "exrate") != null) {
            exrate = (BigDecimal)cacheMap.get(key + '|' + "exrate");
            quotation = (String)cacheMap.get(key + '|' + "quotation");
        } else {
            Date exrateDate = purlistObj.getDate("exratedate");
            if (Objects.isNull(exrateDate)) {
                exrateDate = Calendar.getInstance().getTime();
                purlistObj.set("exratedate", exrateDate);
            }
            Map<String, Object> exchangeRateByRules = BaseDataServiceHelper.getExchangeRateMap(currency, loccurr, rateTableId, exrateDate);
            if (CollectionUtils.isNotEmpty(exchangeRateByRules)) {
                exrate = (BigDecimal)exchangeRateByRules.get("exchangeRate");
                // Successful results are cached under the same key format as getExchangeRate, so
                // one cacheMap can be shared by both methods.
                quotation = (Boolean)exchangeRateByRules.get("quoteType") ? "1" : "0";
                cacheMap.put(key + '|' + "quotation", quotation);
                cacheMap.put(key + '|' + "exrate", exrate);
            }
        }
        // Both values are written together, so the row's quote type always matches the rate that
        // calc will read.
        purlistObj.set("quotation", quotation);
        purlistObj.set("exrate", exrate);
    }


}
