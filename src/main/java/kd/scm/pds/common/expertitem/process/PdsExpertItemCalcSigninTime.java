/*
 * Extension handler that collapses the entry rows into two header fields: signdatefrom takes the
 * earliest signintime and signdateto the latest finishdate. For each field, rows with a null date
 * are skipped.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 根据专家参与项分录【实际签到时间】计算出整单的【实际签到时间从】
 * 根据专家参与项分录【完成时间】计算出整单的【实际签到时间到】
 *
 */
public class PdsExpertItemCalcSigninTime implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		setSigninTime(context);
	}
	
	public void setSigninTime(ExtPluginContext context) {
		DynamicObject[] rows = context.getRows();
		IFormView view = context.getView();
		// With no rows both header times are cleared, so old values do not remain once every entry
		// is gone.
		if(null==rows || rows.length==0) {
			view.getModel().setValue("signdatefrom", null);//计费开始时间
			view.getModel().setValue("signdateto", null);//计费结束时间
			return;
		}
		
		//实际签到时间
		Optional<Date> signintime = Arrays.asList(rows).stream().filter(e->e.getDate("signintime")!=null).map(e->e.getDate("signintime")).min(Date::compareTo);
		// If no row has a signintime the Optional is empty and the field becomes null. For
		// example, the times 09:30, null and 09:00 give 09:00.
		view.getModel().setValue("signdatefrom", signintime.isPresent()?signintime.get():null);//计费开始时间
		
		Optional<Date> finishdate = Arrays.asList(rows).stream().filter(e->e.getDate("finishdate")!=null).map(e->e.getDate("finishdate")).max(Date::compareTo);
		view.getModel().setValue("signdateto", finishdate.isPresent()?finishdate.get():null);//计费结束时间
	}
}
