/*
 * Moves a fee payment record from the received-awaiting-confirmation status to confirmed.
 * verifyPayStatus checks the current status and records the outcome on the shared
 * FeeManageContext. handlePayStatus does not recheck the status, so it relies on verifyPayStatus
 * having passed. It sets the new status, saves the record, updates the received total and the
 * tender payment info, then runs the confirmsendmsg operation on the saved record.
 */
package kd.scm.pds.common.feemanage.statusStrategy;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scm.common.enums.BillStatusEnum;
import kd.scm.pds.common.enums.PayStatusEnums;
import kd.scm.pds.common.feemanage.FeeManageContext;
import kd.scm.pds.common.feemanage.FeeManageUtils;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 收款状态：已收款->已确认
 */
public class PaymentStatus_confirm implements IPaymentStatusStrategy {

	private static final long serialVersionUID = 1L;

	@Override
	public void verifyPayStatus(FeeManageContext context) {
		// The flag is reset to true first, so only a status other than NOCONFIRM leaves it false,
		// even on a context reused after an earlier failure.
		context.setSucced(true);
		if (!PayStatusEnums.NOCONFIRM.getValue().equals(getPayStatus(context))) {
			String message = ResManager.loadKDString("当前收费状态不是已收款|待确认，不允许确认。", "PaymentStatus_confirm_0",
					"scm-pds-common", new Object[0]);
			// With no form view, the failure is reported only through the succed flag and the
			// "succed" and "message" entries in the data map.
			if(null != context.getView()){			
				context.getView().showTipNotification(message);
			}
			context.setSucced(false);
			context.getDataMap().put("succed", false);
			context.getDataMap().put("message", message);
		}
	}

	@Override
	public void handlePayStatus(FeeManageContext context) {
		context.getPaymentObj().set("paystatus", PayStatusEnums.CONFIRMED.getValue());
		context.getPaymentObj().set("entrystatus", BillStatusEnum.AUDIT.getVal());
		SaveServiceHelper.save(new DynamicObject[]{context.getPaymentObj()});
		// Passes the payment amount and received-sum field names to the shared total update; the
		// exempt strategy skips this call, so only confirmed payments change that total.
		FeeManageUtils.updateSurplusTotal(context, "payamount", "sumreceipt");
		FeeManageUtils.updateTenderPayInfo(context);
		QFilter qfilter = new QFilter("id", "=", context.getPaymentObj().getPkValue());
		// Reloads only id and project by primary key, so the operation runs on the freshly saved
		// record rather than on the in-memory object.
		DynamicObject paymentObj = BusinessDataServiceHelper.loadSingle("tnd_payment", "id,project", qfilter.toArray());
		PdsCommonUtils.doOperation(paymentObj, "confirmsendmsg");
	}

}
