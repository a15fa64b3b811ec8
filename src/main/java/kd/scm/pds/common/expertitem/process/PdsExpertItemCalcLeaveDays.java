/*
 * Extension handler that sets number to the count of leave days from datefrom to dateto, counting
 * both end days.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.Date;

import kd.bos.form.IFormView;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 根据专家请假从、请假到日期，计算请假天数
 * 
 */
public class PdsExpertItemCalcLeaveDays implements IExtPluginHandler {	
	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		calcLeaveDays(context);
	}
	
	public void calcLeaveDays(ExtPluginContext context) {
		IFormView view = context.getView();
		Date dateFrom = view.getModel().getDataEntity().getDate("datefrom");
		Date dateTo = view.getModel().getDataEntity().getDate("dateto");
		// Missing dates, or an end before the start, give 0 instead of a negative count.
		if(null==dateFrom || null==dateTo || dateTo.before(dateFrom)) {
			view.getModel().setValue("number", 0);//天数为0
		}else {
			// Inclusive count: the same day for both dates gives 0+1 = 1, and the 1st to the 3rd
			// gives 2+1 = 3.
			int leaveDays = DateUtil.daysBetween(dateFrom, dateTo) + 1;//结束日期与开始日期差+1
			view.getModel().setValue("number",leaveDays);//请假天数
		}		
	}	
}
