package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

import kd.bos.entity.datamodel.IDataModel;

/**
 * 分录价格金额计算引擎. Works on the current row of an entry of a form model. The field keys come
 * from the getters, so a subclass may map them to its own fields. Rates are percents.
 * <p>
 * Fields of a row: qty, price (net unit price), taxprice (tax-inclusive unit price), taxrate,
 * dctrate (discount percent), dctamount (discount), amount (net amount after discount),
 * taxamount (tax-inclusive amount after discount), tax, actprice and acttaxprice (unit prices
 * after discount). The header holds taxtype and the totals sumamount, sumtaxamount, sumtax and
 * sumqty. Every tax type except "2" (tax excluded) counts as tax included: then the amounts are
 * derived from taxprice and taxamount, otherwise from price and amount. The subclass gives the
 * precisions, the totals and the steps that depend on its fields (the abstract methods).
 */
public abstract class CalImpl {

    private static final String QTY = "qty";
    private static final String PRICE = "price";
    private static final String TAXPRICE = "taxprice";
    private static final String AMOUNT = "amount";
    private static final String TAXAMOUNT = "taxamount";
    private static final String TAXRATE = "taxrate";
    private static final String TAX = "tax";
    private static final String DISCOUNTRATE = "dctrate";
    private static final String DISCOUNTAMOUNT = "dctamount";
    private static final String ACTPRICE = "actprice";
    private static final String ACTTAXPRICE = "acttaxprice";
    private static final String TAXTYPE = "taxtype";
    private static final String SUMAMOUNT = "sumamount";
    private static final String SUMTAXAMOUNT = "sumtaxamount";
    private static final String SUMTAX = "sumtax";
    private static final String SUMQTY = "sumqty";

    /** 不含税 */
    private static final String TAXTYPE_NOTAX = "2";

    private static final int RATE_PRECISION = 6;

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);

    /** False while a recalculation writes fields, so the changes it makes are not recalculated. */
    private boolean needChange = true;

    public String getQTY() {
        return QTY;
    }

    public String getPRICE() {
        return PRICE;
    }

    public String getTAXPRICE() {
        return TAXPRICE;
    }

    public String getAMOUNT() {
        return AMOUNT;
    }

    public String getTAXAMOUNT() {
        return TAXAMOUNT;
    }

    /** 税率 */
    public String getTAX() {
        return TAXRATE;
    }

    public String getDISCOUNTRATE() {
        return DISCOUNTRATE;
    }

    public String getDISCOUNTAMOUNT() {
        return DISCOUNTAMOUNT;
    }

    public String getTAXTYPE() {
        return TAXTYPE;
    }

    /**
     * Turns the reaction to property changes on or off.
     */
    public void needChange(boolean needChange) {
        this.needChange = needChange;
    }

    /**
     * Recalculates the current row of entryKey after propertyName changed, then the totals.
     * Nothing happens while needChange is off; it is off during the recalculation itself.
     */
    public void proChanged(IDataModel datamodel, String entryKey, String propertyName) {
        if (!needChange || propertyName == null) {
            return;
        }
        needChange(false);
        try {
            if (propertyName.equals(getQTY())) {
                calByEntryQtyChange(datamodel, entryKey);
            } else if (propertyName.equals(getPRICE())) {
                calEntryTaxPriceByPrice(datamodel, entryKey);
                calEntryActualPrice(datamodel, entryKey);
                calEntryActualTaxPrice(datamodel, entryKey);
                calByEntryQtyChange(datamodel, entryKey);
            } else if (propertyName.equals(getTAXPRICE())) {
                calEntryPriceByTaxPrice(datamodel, entryKey);
                calEntryActualPrice(datamodel, entryKey);
                calEntryActualTaxPrice(datamodel, entryKey);
                calByEntryQtyChange(datamodel, entryKey);
            } else if (propertyName.equals(getTAX())) {
                // The price of the tax type's basis stays, the other one follows the new rate.
                if (isContainTax(getHeadStringValue(datamodel, getTAXTYPE()))) {
                    calEntryPriceByTaxPrice(datamodel, entryKey);
                } else {
                    calEntryTaxPriceByPrice(datamodel, entryKey);
                }
                calEntryActualPrice(datamodel, entryKey);
                calEntryActualTaxPrice(datamodel, entryKey);
                calByEntryQtyChange(datamodel, entryKey);
            } else if (propertyName.equals(getDISCOUNTRATE())) {
                calEntryActualPrice(datamodel, entryKey);
                calEntryActualTaxPrice(datamodel, entryKey);
                calByEntryQtyChange(datamodel, entryKey);
            } else if (propertyName.equals(getDISCOUNTAMOUNT())) {
                calEntryDiscountRate(datamodel, entryKey);
                calEntryActualPrice(datamodel, entryKey);
                calEntryActualTaxPrice(datamodel, entryKey);
                calByEntryQtyChange(datamodel, entryKey);
            } else if (propertyName.equals(getAMOUNT())) {
                calByEntryAmountChange(datamodel, entryKey);
            } else if (propertyName.equals(getTAXAMOUNT())) {
                calByEntryTaxAmountChange(datamodel, entryKey);
            }
        } finally {
            needChange(true);
        }
    }

    /**
     * Recalculation of the current row after a quantity (or discount) change, ending with the
     * totals.
     */
    public abstract void calByEntryQtyChange(IDataModel datamodel, String entryKey);

    /**
     * Net amount change: the unit prices follow the amount, then discount, tax amount, tax and
     * totals.
     */
    private void calByEntryAmountChange(IDataModel datamodel, String entryKey) {
        calEntryPriceByAmount(datamodel, entryKey);
        calEntryTaxPriceByPrice(datamodel, entryKey);
        calEntryActualPrice(datamodel, entryKey);
        calEntryActualTaxPrice(datamodel, entryKey);
        calEntryDiscountAmount(datamodel, entryKey);
        calEntryTaxAmount(datamodel, entryKey);
        calEntryTax(datamodel, entryKey);
        calSum(datamodel, entryKey);
    }

    /**
     * Recalculation of the current row after a tax amount change, ending with the totals.
     */
    public abstract void calByEntryTaxAmountChange(IDataModel datamodel, String entryKey);

    /**
     * 含税单价 from the tax amount: (taxamount + discount) / qty, the discount taken
     * tax-inclusive. Left unchanged when qty is zero.
     */
    public void calEntryTaxPriceByTaxAmount(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal qty = getEntryBigDecimalValue(datamodel, index, getQTY());
        if (qty.signum() == 0) {
            return;
        }
        BigDecimal taxAmount = getEntryBigDecimalValue(datamodel, index, getTAXAMOUNT());
        BigDecimal discountAmount = getEntryBigDecimalValue(datamodel, index, getDISCOUNTAMOUNT());
        if (!isContainTax(getHeadStringValue(datamodel, getTAXTYPE()))) {
            // Without tax the discount is a net amount.
            discountAmount = discountAmount.multiply(CalculateUtils.taxFactor(getEntryBigDecimalValue(datamodel, index, getTAX())));
        }
        BigDecimal taxPrice = taxAmount.add(discountAmount).divide(qty, getPricePrecision(datamodel, entryKey),
                RoundingMode.HALF_UP);
        datamodel.setValue(getTAXPRICE(), taxPrice, index);
    }

    /**
     * 无税单价 = taxprice / (1 + taxrate/100).
     */
    public void calEntryPriceByTaxPrice(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal taxPrice = getEntryBigDecimalValue(datamodel, index, getTAXPRICE());
        BigDecimal taxRate = getEntryBigDecimalValue(datamodel, index, getTAX());
        BigDecimal price = CalculateUtils.calAmountInTax(taxPrice, taxRate, getPricePrecision(datamodel, entryKey));
        datamodel.setValue(getPRICE(), price, index);
    }

    /**
     * 含税单价 = price × (1 + taxrate/100).
     */
    private void calEntryTaxPriceByPrice(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal price = getEntryBigDecimalValue(datamodel, index, getPRICE());
        BigDecimal taxRate = getEntryBigDecimalValue(datamodel, index, getTAX());
        BigDecimal taxPrice = CalculateUtils.calTaxAmount(price, taxRate, getPricePrecision(datamodel, entryKey));
        datamodel.setValue(getTAXPRICE(), taxPrice, index);
    }

    /**
     * 无税单价 from the net amount.
     */
    public abstract void calEntryPriceByAmount(IDataModel datamodel, String entryKey);

    /**
     * 折扣率 = dctamount / (qty × unit price) × 100, the unit price being taxprice with tax
     * included, else price. Left unchanged when qty or the price is zero.
     */
    public void calEntryDiscountRate(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal gross = getEntryBigDecimalValue(datamodel, index, getQTY())
                .multiply(getDiscountBasePrice(datamodel, index));
        if (gross.signum() == 0) {
            return;
        }
        BigDecimal discountAmount = getEntryBigDecimalValue(datamodel, index, getDISCOUNTAMOUNT());
        BigDecimal discountRate = discountAmount.multiply(HUNDRED).divide(gross, RATE_PRECISION, RoundingMode.HALF_UP);
        datamodel.setValue(getDISCOUNTRATE(), discountRate, index);
    }

    /**
     * 折扣额 = qty × unit price × dctrate/100, the unit price being taxprice with tax included,
     * else price.
     */
    public void calEntryDiscountAmount(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal discountAmount = getEntryBigDecimalValue(datamodel, index, getQTY())
                .multiply(getDiscountBasePrice(datamodel, index))
                .multiply(getEntryBigDecimalValue(datamodel, index, getDISCOUNTRATE()))
                .divide(HUNDRED, getAmtPrecision(datamodel, entryKey), RoundingMode.HALF_UP);
        datamodel.setValue(getDISCOUNTAMOUNT(), discountAmount, index);
    }

    /**
     * 税额: with tax included taxamount × rate / (100 + rate), else amount × rate / 100, so it
     * follows the tax amount or the amount, whichever the step before it wrote.
     */
    public void calEntryTax(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal taxRate = getEntryBigDecimalValue(datamodel, index, getTAX());
        int scale = getAmtPrecision(datamodel, entryKey);
        BigDecimal tax;
        if (isContainTax(getHeadStringValue(datamodel, getTAXTYPE()))) {
            BigDecimal taxAmount = getEntryBigDecimalValue(datamodel, index, getTAXAMOUNT());
            BigDecimal divisor = HUNDRED.add(taxRate);
            tax = divisor.signum() == 0 ? BigDecimal.ZERO.setScale(scale)
                    : taxAmount.multiply(taxRate).divide(divisor, scale, RoundingMode.HALF_UP);
        } else {
            BigDecimal amount = getEntryBigDecimalValue(datamodel, index, getAMOUNT());
            tax = amount.multiply(taxRate).divide(HUNDRED, scale, RoundingMode.HALF_UP);
        }
        datamodel.setValue(TAX, tax, index);
    }

    /**
     * 价税合计 of the current row.
     */
    public abstract void calEntryTaxAmount(IDataModel datamodel, String entryKey);

    /**
     * 实际单价 = price × (1 − dctrate/100).
     */
    public void calEntryActualPrice(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal actPrice = CalculateUtils.calAmountByDiscountPercent(BigDecimal.ONE,
                getEntryBigDecimalValue(datamodel, index, getPRICE()),
                getEntryBigDecimalValue(datamodel, index, getDISCOUNTRATE()), getPricePrecision(datamodel, entryKey));
        datamodel.setValue(ACTPRICE, actPrice, index);
    }

    /**
     * 实际含税单价 = taxprice × (1 − dctrate/100).
     */
    public void calEntryActualTaxPrice(IDataModel datamodel, String entryKey) {
        int index = datamodel.getEntryCurrentRowIndex(entryKey);
        BigDecimal actTaxPrice = CalculateUtils.calAmountByDiscountPercent(BigDecimal.ONE,
                getEntryBigDecimalValue(datamodel, index, getTAXPRICE()),
                getEntryBigDecimalValue(datamodel, index, getDISCOUNTRATE()), getPricePrecision(datamodel, entryKey));
        datamodel.setValue(ACTTAXPRICE, actTaxPrice, index);
    }

    /**
     * All totals of the entry onto the header.
     */
    protected abstract void calSum(IDataModel datamodel, String entryKey);

    public void calSumAmount(IDataModel datamodel, String entryKey) {
        datamodel.setValue(SUMAMOUNT, sumEntry(datamodel, entryKey, getAMOUNT()));
    }

    public void calSumTaxAmount(IDataModel datamodel, String entryKey) {
        datamodel.setValue(SUMTAXAMOUNT, sumEntry(datamodel, entryKey, getTAXAMOUNT()));
    }

    public void calSumTax(IDataModel datamodel, String entryKey) {
        datamodel.setValue(SUMTAX, sumEntry(datamodel, entryKey, TAX));
    }

    public void calSumQty(IDataModel datamodel, String entryKey) {
        datamodel.setValue(SUMQTY, sumEntry(datamodel, entryKey, getQTY()));
    }

    /**
     * Scale of the amounts.
     */
    protected abstract int getAmtPrecision(IDataModel datamodel, String entryKey);

    /**
     * Scale of the unit prices.
     */
    protected abstract int getPricePrecision(IDataModel datamodel, String entryKey);

    /**
     * The header value of key as text, null when empty.
     */
    protected String getHeadStringValue(IDataModel datamodel, String key) {
        Object value = datamodel.getValue(key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * True unless the tax type is "2" (tax excluded).
     */
    protected boolean isContainTax(String taxType) {
        return !TAXTYPE_NOTAX.equals(taxType);
    }

    /**
     * The value of key on entry row index as a BigDecimal; zero when empty.
     */
    protected BigDecimal getEntryBigDecimalValue(IDataModel datamodel, int index, String key) {
        Object value = getEntryObject(datamodel, index, key);
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value == null) {
            return BigDecimal.ZERO;
        }
        String text = String.valueOf(value).trim();
        return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
    }

    protected Object getEntryObject(IDataModel datamodel, int index, String key) {
        return datamodel.getValue(key, index);
    }

    private BigDecimal getDiscountBasePrice(IDataModel datamodel, int index) {
        String priceKey = isContainTax(getHeadStringValue(datamodel, getTAXTYPE())) ? getTAXPRICE() : getPRICE();
        return getEntryBigDecimalValue(datamodel, index, priceKey);
    }

    private BigDecimal sumEntry(IDataModel datamodel, String entryKey, String key) {
        BigDecimal sum = BigDecimal.ZERO;
        int rowCount = datamodel.getEntryRowCount(entryKey);
        for (int i = 0; i < rowCount; i++) {
            sum = sum.add(getEntryBigDecimalValue(datamodel, i, key));
        }
        return sum;
    }
}
