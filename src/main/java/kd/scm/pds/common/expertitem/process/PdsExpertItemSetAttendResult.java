/*
 * Extension handler that chooses the attendance result in itemtype by comparing signdatefrom with
 * datefrom.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.Date;

import kd.bos.form.IFormView;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 设置出勤结果
 *
 */
public class PdsExpertItemSetAttendResult implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {	
		setAttendResult(context);
	}
	
	/*
	 * 根据开标起始时间与计费开始时间设置出勤结果
	 */
	public void setAttendResult(ExtPluginContext context) {
		IFormView view = context.getView();
		Date datefrom = view.getModel().getDataEntity().getDate("datefrom");//开标起始时间
		Date signdatefrom = view.getModel().getDataEntity().getDate("signdatefrom");//计费开始时间
        // A missing sign-in time takes priority over every other check.
        if(null == signdatefrom) {
    		view.getModel().setValue("itemtype", 1813174051322063872L);//未签到
    		return;
        }
        
        // The result is late only when datefrom is set and strictly before signdatefrom. Signing
        // in exactly at datefrom, or having no datefrom, falls through to the attended result;
        // datefrom 09:00 with signdatefrom 09:05 counts as late.
        if(null != datefrom && datefrom.before(signdatefrom)) {//迟到
        	view.getModel().setValue("itemtype", 1813173956916669440L);//出席迟到
    		return;
		}
        
    	view.getModel().setValue("itemtype", 1812974196536393728L);//出席参评 
	}
}
