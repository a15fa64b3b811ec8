/*
 * Extension handler that fills the header datefrom and dateto from src_bidopenconfig entries. It
 * collects each row's srcentryid, loads the matching config entries of the current project, and
 * keeps the earliest datefrom and the latest dateto. No rows clears both fields, but when no
 * config entry matches, the existing values are left unchanged.
 */
package kd.scm.pds.common.expertitem.process;

import java.util.Arrays;
import java.util.Date;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 设置开标评标时间段
 */
public class PdsExpertItemSetBidAssessTime implements IExtPluginHandler{
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		setBidAssessTime(context);
	}
	
	/**
	 * 根据分录对应的项目开标设置日期，设置整单的【开标起始时间】，【开标结束时间】
	 * */
	public void setBidAssessTime(ExtPluginContext context) {
		DynamicObject[] rows = context.getRows();
		IFormView view = context.getView();		
		if(null==rows || rows.length==0) {
			view.getModel().setValue("datefrom", null);//开标起始时间
			view.getModel().setValue("dateto", null);//开标结束时间
			return;
		}
		
		// Duplicate entry ids collapse in the set, so each config entry is queried once.
		Set<Long> entryIds = Arrays.asList(rows).stream().map(e->e.getLong("srcentryid")).collect(Collectors.toSet());
		if(null==entryIds || entryIds.size()==0) {
			view.getModel().setValue("datefrom", null);//开标起始时间
			view.getModel().setValue("dateto", null);//开标结束时间
			return;
		}
		
		//查询项目分录对应的开标设置日期
		DynamicObject projectObj = view.getModel().getDataEntity().getDynamicObject("project");
		// billid ties the config entries to the project bill, and id limits them to the rows'
		// srcentryid values.
		QFilter qfilter = new QFilter("billid", "=", projectObj.getLong("id"));
		qfilter.and("id", "in", entryIds);
        DynamicObjectCollection cfgRows = QueryServiceHelper.query("src_bidopenconfig", "datefrom,dateto", qfilter.toArray());  
        if(null==cfgRows || cfgRows.size()==0) return;
        
        //开标起始时间
        Optional<Date> datefrom = cfgRows.stream().filter(e->e.getDate("datefrom")!=null).map(e->e.getDate("datefrom")).min(Date::compareTo);
		view.getModel().setValue("datefrom", datefrom.isPresent()?datefrom.get():null);//开标起始时间
		
		//开标结束时间
		Optional<Date> dateto = cfgRows.stream().filter(e->e.getDate("dateto")!=null).map(e->e.getDate("dateto")).max(Date::compareTo);	
		view.getModel().setValue("dateto", dateto.isPresent()?dateto.get():null);//开标结束时间
	}	
}
