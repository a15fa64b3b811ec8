/*
 * On save and submit, sets the bill number on the current data entity before the operation runs.
 */
package kd.scm.pds.common.edit;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.scm.pds.common.util.PdsCommonUtils;

public class CodeRuleDealEdit extends AbstractBillPlugIn {

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String key = ((AbstractOperate) args.getSource()).getOperateKey();
		switch (key)
        {
			case "save":
			case "submit":
				// Runs before the operation executes, so the number is on the entity when it is
				// saved or submitted.
				PdsCommonUtils.setBillNo(getView().getEntityId(), getModel().getDataEntity());
				break;
		}
	}
}
