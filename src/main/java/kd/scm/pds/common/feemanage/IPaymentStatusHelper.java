package kd.scm.pds.common.feemanage;

import java.io.Serializable;

/**
 * 缴费状态操作接口
 */
public interface IPaymentStatusHelper extends Serializable {

    /**
     * 校验状态
     */
    void verifyPayStatus(FeeManageContext context);

    /**
     * 更新状态
     */
    void updatePayStatus(FeeManageContext context);

    /**
     * 更新缴纳单中标结果
     */
    void updateResult(FeeManageContext context);

    /**
     * 退还使用的结余
     */
    void giveBackSurplus(FeeManageContext context);
}
