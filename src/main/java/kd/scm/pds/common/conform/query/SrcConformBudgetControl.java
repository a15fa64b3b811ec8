/*
 * Checks a sourcing project against its budget as an extension-plugin step. process hands the
 * context to budgetVerify, which reads the budget-control settings registered for this class,
 * fetches the project's budget amount and decision amounts, and lets PdsConformUtils build a
 * message from them. A non-empty message fails the check.
 */
package kd.scm.pds.common.conform.query;

import java.math.BigDecimal;
import java.util.Map;

import kd.scm.pds.common.conform.PdsConformUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 预算控制校验
 */
public class SrcConformBudgetControl  implements IExtPluginHandler {
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		budgetVerify(context);
	}
	
	/**
	 * 预算控制（若金额超预算则校验不通过）
	 * 
	 * @param context
	 */
	protected void budgetVerify(ExtPluginContext context) {
		// The project id is taken from the primary key of the bill held in the context.
		long projectId = PdsCommonUtils.object2Long(context.getBillObj().getPkValue());
		Map<String,String> buggetControlMap = PdsConformUtils.getBudgetControlMap("pds_extplugin", SrcConformBudgetControl.class.getName());
		BigDecimal buggetAmount = PdsConformUtils.getBudgetAmount(projectId,buggetControlMap);
		Map<String, BigDecimal> decisionAmtMap = PdsConformUtils.getDecisionAmount(projectId,buggetControlMap);
		StringBuilder message = PdsConformUtils.budgetVerify(buggetControlMap,decisionAmtMap,buggetAmount);
		// An empty message leaves the context untouched. On failure, count is set to 1 outright
		// rather than added to any existing value.
		if( message.length() > 0) {
			context.getParamMap().put("count", 1);
			context.setMessage(message); // 验证校验中的提示信息
			context.setVerifyOk(false); // 验证校验的结果
		}
	}
	
}
