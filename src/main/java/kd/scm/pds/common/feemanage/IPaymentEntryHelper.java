package kd.scm.pds.common.feemanage;

/**
 * 费用缴纳单操作接口
 */
public interface IPaymentEntryHelper {

    /**
     * 生成缴纳单
     */
    void createPaymentEntry(FeeManageContext context);

    /**
     * 期初余额调整，生成缴纳单
     */
    void createPaymentEntryInit(FeeManageContext context);

    /**
     * 删除项目的缴纳单
     */
    void deletePaymentEntry(FeeManageContext context);

    /**
     * 生成缴纳单后的操作
     */
    void afterCreatePaymentEntry(FeeManageContext context);
}
