/*
 * Marks a fee payment as exempt, which is allowed only from the pending-payment status. The steps
 * match the confirm strategy: verify, then set status, save, update tender payment info and run
 * confirmsendmsg. Unlike confirm, it writes no data-map message and leaves the received total
 * unchanged.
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

public class PaymentStatus_exempt implements IPaymentStatusStrategy {
	@Override
	public void verifyPayStatus(FeeManageContext context) {
		// Success is assumed up front and cleared only when the current status is not NOPAY; the
		// failure is shown as a tip on the view.
		context.setSucced(true);
		if (!PayStatusEnums.NOPAY.getValue().equals(getPayStatus(context))) {
			context.getView().showTipNotification(ResManager.loadKDString("当前收费状态不是待收款，不允许免交。", "PaymentStatus_exempt_0",
					"scm-pds-common", new Object[0]));
			context.setSucced(false);
		}
	}

	@Override
	public void handlePayStatus(FeeManageContext context) {
		context.getPaymentObj().set("paystatus", PayStatusEnums.EXEMPT.getValue());
		context.getPaymentObj().set("entrystatus", BillStatusEnum.AUDIT.getVal());
		SaveServiceHelper.save(new DynamicObject[]{context.getPaymentObj()});
		// No received total is recalculated here, because an exempted fee brings in no payment.
		FeeManageUtils.updateTenderPayInfo(context);
		QFilter qfilter = new QFilter("id", "=", context.getPaymentObj().getPkValue());
		DynamicObject paymentObj = BusinessDataServiceHelper.loadSingle("tnd_payment", "id,project", qfilter.toArray());
		PdsCommonUtils.doOperation(paymentObj, "confirmsendmsg");
	}
}
