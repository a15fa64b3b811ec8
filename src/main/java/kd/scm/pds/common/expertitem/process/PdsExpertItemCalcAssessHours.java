/*
 * Extension handler that writes the review hours into the number field: the difference in hours
 * from signdatefrom to signdateto, or 0 when either date is missing.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.Date;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;
import kd.scm.pds.common.util.SrcDateUtils;

/**
 * 计算评审时数
 *
 */
public class PdsExpertItemCalcAssessHours implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		calcAssessHours(context);
	}
	
	/*
	 * 计算评审时数：评审时数=（实际签到时间到-实际签到时间从）
	 */
	public void calcAssessHours(ExtPluginContext context) {
		IFormView view = context.getView();
		Date signdatefrom = view.getModel().getDataEntity().getDate("signdatefrom");
		Date signdateto = view.getModel().getDataEntity().getDate("signdateto");
		// A missing date gives 0 hours instead of leaving the previous value in place.
		if(null==signdatefrom || null==signdateto) {
			view.getModel().setValue("number", 0);//时数为0
		}else {
			view.getModel().setValue("number",SrcDateUtils.getDateDifferHours(signdatefrom, signdateto));//评审时数
		}
	}
}
