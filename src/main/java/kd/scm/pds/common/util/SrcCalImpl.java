/*
 * Extends the shared CalImpl price engine for sourcing bills, recalculating the current entry row
 * of an IDataModel when its fields change. proChanged first lets CalImpl handle the change. It
 * then recomputes amounts when price_uom changes, or re-rounds prices when currency changes, with
 * needChange switched off around that work and back on afterwards. The overridden tax-amount and
 * amount formulas divide by the row's price_uom when it is positive, and they copy their results
 * into pkgtaxamount and pkgamount. Amount precision comes from the row currency's amtprecision
 * with 6 as the default, price precision is fixed at 10, and calSum skips the tax and quantity
 * totals for src_contract.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.scm.common.util.cal.CalImpl;
import kd.scm.common.util.cal.CalculateUtils;

/**
 * src计算引擎
 */
public class SrcCalImpl extends CalImpl {

    /**
     * Entry field holding the pricing base quantity. A change to it triggers a recalculation in
     * proChanged, and its value divides the results in calEntryTaxAmount and calEntryAmount.
     */
    private static final String PRICE_UOM = "price_uom";

    /**
     * Recalculates the current row after its tax amount is edited. Tax price is derived first,
     * then price, discount, tax, amount and actual prices, and the totals come last. For
     * tax-inclusive bills, calEntryAmount here reads the tax amount and tax rate, so it must run
     * after the steps that set them.
     */
    @SuppressWarnings("unchecked")
    public void calByEntryTaxAmountChange(IDataModel datamodel, String entryKey) {
        // 1、含税净价
        calEntryTaxPriceByTaxAmount(datamodel, entryKey);
        // 2、无税净价
        calEntryPriceByTaxPrice(datamodel, entryKey);
        // 3、折扣率
        calEntryDiscountRate(datamodel, entryKey);
        // 4、折扣额
        calEntryDiscountAmount(datamodel, entryKey);
        // 5、税额
        calEntryTax(datamodel, entryKey);
        // 6、净价金额
        calEntryAmount(datamodel, entryKey);
        // 7、实际价格
        calEntryActualPrice(datamodel, entryKey);
        // 8、含税实际价格
        calEntryActualTaxPrice(datamodel, entryKey);
        // 9、合计
        calSum(datamodel, entryKey);
    }

    @Override
    public void proChanged(IDataModel datamodel, String entryKey, String propertyName) {
        if (getDISCOUNTAMOUNT().equals(propertyName)) {

        } else if (getDISCOUNTRATE().equals(propertyName)) {

        }

        // Base handling runs before the extra rules below, so those rules see the values CalImpl
        // has already set.
        super.proChanged(datamodel, entryKey, propertyName);
        // 增加重新计算逻辑
        if (PRICE_UOM.equals(propertyName)) {
            // The recalculation runs with needChange off, and the flag is turned back on once it
            // finishes.
            needChange(false);
            calByEntryQtyChange(datamodel, entryKey);
            needChange(true);
        } // 币种变更
        else if ("currency".equals(propertyName)) {
            needChange(false);
            setPricePrecisionByCurrcy(datamodel, entryKey);
            needChange(true);
        }
    }

    /**
     * 根据币种和数量，重新取单价精度来重新计算价格
     *
     * @param datamodel
     * @param entryKey
     */
    public void setPricePrecisionByCurrcy(IDataModel datamodel, String entryKey) {
        // Prices are rounded to the fixed precision of 10 from getPricePrecision. For example,
        // 1.234567890123 becomes 1.2345678901 and counts as changed, while 12.5 compares equal to
        // 12.5000000000 because compareTo ignores scale.
        String taxType = getHeadStringValue(datamodel, getTAXTYPE());
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        boolean containTax = isContainTax(taxType);
        boolean isPriceChanged = false;// 标识价格是否变更
        BigDecimal oldPrice = BigDecimal.ZERO;
        // Tax-inclusive bills round the tax price; otherwise the tax-exclusive price is rounded.
        if (containTax) {
            //含税单价
            BigDecimal taxPrice = getEntryBigDecimalValue(datamodel, index, getTAXPRICE());
            oldPrice = taxPrice;
            taxPrice = taxPrice.setScale(getPricePrecision(datamodel, entryKey), RoundingMode.HALF_UP);
            if (oldPrice.compareTo(taxPrice) != 0) {
                isPriceChanged = true;
            }
            datamodel.setValue(getTAXPRICE(), taxPrice, index);
        } else {
            BigDecimal price = getEntryBigDecimalValue(datamodel, index, getPRICE());
            oldPrice = price;
            price = price.setScale(getPricePrecision(datamodel, entryKey), RoundingMode.HALF_UP);
            if (oldPrice.compareTo(price) != 0) {
                isPriceChanged = true;
            }
            datamodel.setValue(getPRICE(), price, index);
        }

        // The quantity-driven recalculation runs here only when rounding left the price unchanged.
        if (!isPriceChanged) {
            calByEntryQtyChange(datamodel, entryKey);
        }
    }

    /**
     * 分录 base数量 变化引起的重新计算
     *
     * @param datamodel
     * @param entryKey
     */
    @SuppressWarnings("unchecked")
    public void calByEntryQtyChange(IDataModel datamodel, String entryKey) {

        // Tax-inclusive bills compute the tax amount first and then derive the tax and amount.
        // Tax-exclusive bills compute the amount first and derive the tax amount from amount and
        // tax rate. Each branch reads fields set by its earlier steps, so the two orders cannot be
        // swapped.
        String taxType = getHeadStringValue(datamodel, getTAXTYPE());
        boolean containTax = isContainTax(taxType);
        if (containTax) {
            //1. 折扣额
            calEntryDiscountAmount(datamodel, entryKey);
            // 2、税金额
            calEntryTaxAmount(datamodel, entryKey);
            // 3、税额
            calEntryTax(datamodel, entryKey);
            // 4、净价金额
            calEntryAmount(datamodel, entryKey);
        } else {
            // 1. 折扣额
            calEntryDiscountAmount(datamodel, entryKey);
            // 2. 净价金额
            calEntryAmount(datamodel, entryKey);
            // 3. 税额
            calEntryTax(datamodel, entryKey);
            // 4. 税金额
            calEntryTaxAmount(datamodel, entryKey);
        }
        // 5、合计
        calSum(datamodel, entryKey);
    }

    /**
     * 计算单据现净价金额改变引起的修改
     *
     * @param datamodel
     * @param entryKey
     */
    public void calEntryPriceByAmount(IDataModel datamodel, String entryKey) {
        // Works backwards from the row's amount, quantity and discount rate to a tax-exclusive
        // price through CalculateUtils.calPrice, at the fixed price precision.
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        //净价金额
        BigDecimal amount = getEntryBigDecimalValue(datamodel, index, getAMOUNT());
        //折扣率
        BigDecimal discountRate = getEntryBigDecimalValue(datamodel, index, getDISCOUNTRATE());
        //数量
        BigDecimal qty = getEntryBigDecimalValue(datamodel, index, getQTY());
        BigDecimal price = BigDecimal.ZERO;
        int scale = getPricePrecision(datamodel, entryKey);
        price = CalculateUtils.calPrice(amount, qty, discountRate, scale);
        //设置指定分录行“无税单价”字段值
        price = price.setScale(scale, 4);
        datamodel.setValue(getPRICE(), price, index);
    }

    /**
     * 计算税金额
     *
     * @param datamodel
     * @param entryKey
     */
    public void calEntryTaxAmount(IDataModel datamodel, String entryKey) {
        String taxType = getHeadStringValue(datamodel, getTAXTYPE());
        boolean containTax = isContainTax(taxType);
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal taxAmount = BigDecimal.ZERO;
        // The scale depends on the row currency; see getAmtPrecision.
        int scale = getAmtPrecision(datamodel, entryKey);
        if (containTax) {
            //数量
            BigDecimal qty = getEntryBigDecimalValue(datamodel, index, getQTY());
            //含税单价
            BigDecimal taxPrice = getEntryBigDecimalValue(datamodel, index, getTAXPRICE());
            //折扣率
            BigDecimal discountRate = getEntryBigDecimalValue(datamodel, index, getDISCOUNTRATE());
            //指定分录行“税金额”字段值，由数量、含税单价和折扣率计算
            taxAmount = CalculateUtils.calTaxAmountByDiscountPercent(qty, taxPrice, discountRate, scale);
            //价格基准
            Object price_uomObj = getEntryObject(datamodel, index, PRICE_UOM);
            // A null price_uom counts as zero, and a zero or negative value skips the division.
            // For example, a computed 500.00 with price_uom 100 at precision 2 becomes 5.00.
            BigDecimal price_uom = null == price_uomObj ? BigDecimal.ZERO : new BigDecimal(String.valueOf(price_uomObj));
            if (price_uom.compareTo(BigDecimal.ZERO) > 0) {
                taxAmount = taxAmount.divide(price_uom, scale, RoundingMode.HALF_UP);
            }
        } else {
            //净价金额
            BigDecimal amount = getEntryBigDecimalValue(datamodel, index, getAMOUNT());
            //税率
            BigDecimal tax = getEntryBigDecimalValue(datamodel, index, getTAX());
            //指定分录行“税金额”字段值，由金额和税率计算
            taxAmount = CalculateUtils.calTaxAmount(amount, tax, scale);
        }
        // The result is written both to the standard tax amount field and to pkgtaxamount on the
        // same row.
        datamodel.setValue(getTAXAMOUNT(), taxAmount, index);
        datamodel.setValue("pkgtaxamount", taxAmount, index);
    }

    /**
     * 计算金额
     *
     * @param datamodel
     * @param entryKey
     */
    public void calEntryAmount(IDataModel datamodel, String entryKey) {
        String taxType = getHeadStringValue(datamodel, getTAXTYPE());
        boolean containTax = isContainTax(taxType);
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal amount = BigDecimal.ZERO;
        int scale = getAmtPrecision(datamodel, entryKey);
        // Tax-inclusive bills take the amount out of the tax amount and tax rate, so the tax
        // amount must already be current. Tax-exclusive bills build the amount from quantity,
        // price and discount rate.
        if (containTax) {
            //税金额
            BigDecimal taxAmount = getEntryBigDecimalValue(datamodel, index, getTAXAMOUNT());
            //税率
            BigDecimal tax = getEntryBigDecimalValue(datamodel, index, getTAX());
            //指定分录行“净价金额”字段值，由税金额和税率计算
            amount = CalculateUtils.calAmountInTax(taxAmount, tax, scale);
        } else {
            //折扣率
            BigDecimal discountRate = getEntryBigDecimalValue(datamodel, index, getDISCOUNTRATE());
            //数量
            BigDecimal qty = getEntryBigDecimalValue(datamodel, index, getQTY());
            //无税单价
            BigDecimal price = getEntryBigDecimalValue(datamodel, index, getPRICE());
            //指定分录行“净价金额”字段值，由数量、单价和折扣率计算
            amount = CalculateUtils.calAmountByDiscountPercent(qty, price, discountRate, scale);
            //取价基准也要考虑
            Object price_uomObj = getEntryObject(datamodel, index, PRICE_UOM);
            // Follows the same price_uom rule as calEntryTaxAmount: divide only when the value is
            // positive, rounding half-up to the amount precision.
            BigDecimal price_uom = null == price_uomObj ? BigDecimal.ZERO : new BigDecimal(String.valueOf(price_uomObj));
            if (price_uom.compareTo(BigDecimal.ZERO) > 0) {
                amount = amount.divide(price_uom, scale, RoundingMode.HALF_UP);
            }
        }
        datamodel.setValue(getAMOUNT(), amount, index);
        // The amount is also copied to pkgamount on the same row.
        datamodel.setValue("pkgamount", amount, index);
    }

    /**
     * 获取货币金额精度，如果没有获取到则默认为 6
     *
     * @param datamodel
     * @param entryKey
     * @return
     */
    protected int getAmtPrecision(IDataModel datamodel, String entryKey) {
        // Falls back to 6 when the row's currency value is not a DynamicObject, for example when
        // it is empty. When a currency is set, its amtprecision is used as it stands, including 0.
        int amtPrecision = 6;

        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        Object currency = datamodel.getValue("currency", index);
        if (currency instanceof DynamicObject) {
            DynamicObject curr = (DynamicObject) currency;
            amtPrecision = curr.getInt("amtprecision");
        }
        return amtPrecision;
    }

    /**
     * 获取单价精度，固定为 10
     *
     * @param datamodel
     * @param entryKey
     * @return
     */
    protected int getPricePrecision(IDataModel datamodel, String entryKey) {
        // Ignores the model and entry key, so every price rounding in this class uses scale 10.
        int pricePrecision = 10;
        return pricePrecision;
    }

    /**
     * 合计金额
     *
     * @param datamodel
     * @param entryKey
     */
    @SuppressWarnings("unchecked")
    protected void calSum(IDataModel datamodel, String entryKey) {
        calSumAmount(datamodel, entryKey);
        calSumTaxAmount(datamodel, entryKey);


        // For src_contract, only the amount and tax amount totals are refreshed; other entities
        // also get tax and quantity totals.
        String entityKey = datamodel.getDataEntityType().getName();
        if ("src_contract".equals(entityKey)) {


        } else {
            calSumTax(datamodel, entryKey);
            calSumQty(datamodel, entryKey);
        }


    }
}
