package kd.scm.common.util.cal;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 价格金额计算. Tax and discount rates are percents (13 means 13%); a null value counts as zero.
 * Results are rounded HALF_UP to scale.
 */
public class CalculateUtils {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100L);

    /** Working scale of divisions before the final rounding. */
    private static final int DIVIDE_SCALE = 20;

    /**
     * Unit price that gives amount for qty at discountRate: amount / (qty × (1 − rate/100)).
     * Zero when qty or the discount factor is zero.
     */
    public static BigDecimal calPrice(BigDecimal amount, BigDecimal qty, BigDecimal discountRate, int scale) {
        BigDecimal base = nvl(qty).multiply(discountFactor(discountRate));
        if (base.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }
        return nvl(amount).divide(base, scale, RoundingMode.HALF_UP);
    }

    /**
     * Tax-inclusive amount after discount: qty × taxPrice × (1 − rate/100).
     */
    public static BigDecimal calTaxAmountByDiscountPercent(BigDecimal qty, BigDecimal taxPrice,
            BigDecimal discountRate, int scale) {
        return calAmountByDiscountPercent(qty, taxPrice, discountRate, scale);
    }

    /**
     * Tax-inclusive amount of a net amount: amount × (1 + taxRate/100).
     */
    public static BigDecimal calTaxAmount(BigDecimal amount, BigDecimal taxRate, int scale) {
        return nvl(amount).multiply(taxFactor(taxRate)).setScale(scale, RoundingMode.HALF_UP);
    }

    /**
     * Net amount of a tax-inclusive amount: taxAmount / (1 + taxRate/100).
     */
    public static BigDecimal calAmountInTax(BigDecimal taxAmount, BigDecimal taxRate, int scale) {
        BigDecimal factor = taxFactor(taxRate);
        if (factor.signum() == 0) {
            return BigDecimal.ZERO.setScale(scale);
        }
        return nvl(taxAmount).divide(factor, scale, RoundingMode.HALF_UP);
    }

    /**
     * Amount after discount: qty × price × (1 − rate/100).
     */
    public static BigDecimal calAmountByDiscountPercent(BigDecimal qty, BigDecimal price, BigDecimal discountRate,
            int scale) {
        return nvl(qty).multiply(nvl(price)).multiply(discountFactor(discountRate))
                .setScale(scale, RoundingMode.HALF_UP);
    }

    /** 1 − rate/100 */
    static BigDecimal discountFactor(BigDecimal discountRate) {
        return BigDecimal.ONE.subtract(nvl(discountRate).divide(HUNDRED, DIVIDE_SCALE, RoundingMode.HALF_UP));
    }

    /** 1 + rate/100 */
    static BigDecimal taxFactor(BigDecimal taxRate) {
        return BigDecimal.ONE.add(nvl(taxRate).divide(HUNDRED, DIVIDE_SCALE, RoundingMode.HALF_UP));
    }

    static BigDecimal nvl(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }
}
