package kd.scm.pds.common.feemanage.statusStrategy;

import java.io.Serializable;

import kd.scm.pds.common.feemanage.FeeManageContext;

/**
 * 缴费状态变更策略，实现类名为 "PaymentStatus_" + 操作标识
 */
public interface IPaymentStatusStrategy extends Serializable {

    /**
     * Sets context.succed to whether the payment's current status allows the change.
     */
    void verifyPayStatus(FeeManageContext context);

    /**
     * Changes and saves the payment.
     */
    void handlePayStatus(FeeManageContext context);

    /**
     * Verifies, then handles only when the verification succeeded.
     */
    default void updatePayStatus(FeeManageContext context) {
        verifyPayStatus(context);
        if (context.isSucced()) {
            handlePayStatus(context);
        }
    }

    /**
     * The current pay status, read from the context's payment (no view needed).
     */
    default String getPayStatus(FeeManageContext context) {
        if (null == context.getPaymentObj()) {
            return null;
        }
        return context.getPaymentObj().getString("paystatus");
    }
}
