/*
 * Static helpers shared by the expert item form and list plugins. Most methods build an
 * ExtPluginContext from the view, attach rows or an F7 event when a handler needs them, and pass
 * the context to ExtPluginFactory under the simple name of a handler class in the process package,
 * so the calculations live in those handlers. The remaining methods query expert and clarification
 * records and read the business-audit parameter. They combine that parameter with the parent
 * view's isselfhelp flag to auto-audit or to hide the audit button.
 */
package kd.scm.pds.common.expertitem;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.util.DynamicObjectUtil;
import kd.scm.common.util.ParamUtil;
import kd.scm.pds.common.expertitem.process.PdsExpertItemCalcAssessHours;
import kd.scm.pds.common.expertitem.process.PdsExpertItemCalcLeaveDays;
import kd.scm.pds.common.expertitem.process.PdsExpertItemCalcSigninTime;
import kd.scm.pds.common.expertitem.process.PdsExpertItemSetAttendResult;
import kd.scm.pds.common.expertitem.process.PdsExpertItemSetBidAssessTime;
import kd.scm.pds.common.expertitem.process.PdsExpertItemSetBizType;
import kd.scm.pds.common.expertitem.process.PdsExpertItemSetProjectFilter;
import kd.scm.pds.common.expertitem.process.PdsExpertUpdateLog;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;
import kd.scm.pds.common.util.PdsCommonUtils;

/**
 * 专家库参与项 工具类
 *
 */
public class PdsExpertItemUtils {	
	/*
	 * 计算请假天数
	 */
	public static ExtPluginContext calcLeaveDays(IFormView view) {
		// Unlike the other wrappers, this one passes false as the last factory argument and
		// returns the context to its caller.
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		//计算天数
		ExtPluginFactory.executeExtplugin(PdsExpertItemCalcLeaveDays.class.getSimpleName(), context, false);
	    return context;	
	}
	
	/*
	 * 过滤专家参与项目
	 */
	public static void setProjectFilter(IFormView view,BeforeF7SelectEvent evt) {
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		// The handler cancels this event or sets its list filter, so the event must be attached
		// before execution.
		context.setBeforeF7SelectEvent(evt);
		//专家参与项目过滤
		ExtPluginFactory.executeExtplugin(PdsExpertItemSetProjectFilter.class.getSimpleName(), context, true);	    
	}
	
	/*
	 * 设置参与业务范围
	 */
	public static void setBizType(IFormView view,DynamicObject[] rows) {
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		// The rows are the entries whose biztype values the handler merges into the header field.
		context.setRows(rows);
		//专家参与业务范围
		ExtPluginFactory.executeExtplugin(PdsExpertItemSetBizType.class.getSimpleName(), context, true);	    
	}
	
	/*
	 * 设置开标评标时间段
	 */
	public static void setBidAssessTime(IFormView view,DynamicObject[] rows) {
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		// Each row must carry srcentryid, because the handler uses those ids to find the
		// bid-opening configs.
		context.setRows(rows);
		//专家参与开标评标时间段
		ExtPluginFactory.executeExtplugin(PdsExpertItemSetBidAssessTime.class.getSimpleName(), context, true);	    
	}
	
	/*
	 * 设置实际签到时间范围
	 */
	public static void setSigninTime(IFormView view,DynamicObject[] rows) {
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		// The rows must carry signintime and finishdate, because the handler takes the earliest
		// and the latest of them.
		context.setRows(rows);
		//专家实际签到时间范围
		ExtPluginFactory.executeExtplugin(PdsExpertItemCalcSigninTime.class.getSimpleName(), context, true);	    
	}
	
	/*
	 * 设置出勤结果
	 */
	public static void setAttendResult(IFormView view) {
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		//专家出勤结果
		ExtPluginFactory.executeExtplugin(PdsExpertItemSetAttendResult.class.getSimpleName(), context, true);	    
	}
	
	/*
	 * 设置评审时数
	 */
	public static void setAssessHours(IFormView view) {
		ExtPluginContext context =  ExtPluginFactory.createContext(view, null, false);
		//专家评审时数
		ExtPluginFactory.executeExtplugin(PdsExpertItemCalcAssessHours.class.getSimpleName(), context, true);	    
	}
	
	 /*
     * 更新专家库日志
     */
    public static void expertUpdateLog(DynamicObject[] expertRows,String operationKey) {   
    	// The context is built without a view; it holds only the rows and the operation key.
    	ExtPluginContext context = new ExtPluginContext();
    	context.setRows(expertRows);
    	context.setOperationKey(operationKey);
    	//更新专家库日志
		ExtPluginFactory.executeExtplugin(PdsExpertUpdateLog.class.getSimpleName(), context,true);
	 }
    
    /*
     * 更新专家库日志
     */
    public static void expertUpdateLog(DynamicObject expertObj,String operationKey) {   
    	// A single expert is wrapped in a one-element array so that both overloads share one
    	// handler call.
    	DynamicObject[] expertRows = new DynamicObject[1];
    	expertRows[0] = expertObj;
    	PdsExpertItemUtils.expertUpdateLog(expertRows,operationKey);
	 }
	
	/*
	 * 获取当前用户对应的专家
	 */
	public static long getExpertByCurrentUser() {
		QFilter qfilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
		DynamicObject expertObj = QueryServiceHelper.queryOne("src_expert","id", qfilter.toArray());
		if(null!=expertObj) {
			return expertObj.getLong("id");
		}
		// A result of 0 means the user has no expert record, and callers test expertId > 0 for
		// that case.
		return 0;
	}
	
	/*
	 * 获取专家参与的项目信息
	 */
	public static DynamicObject[] getProjectInfo(IFormView view) {
		DynamicObject projectObj = view.getModel().getDataEntity().getDynamicObject("project");
		DynamicObject expertObj = view.getModel().getDataEntity().getDynamicObject("expert");
		// Returns null, not an empty array, when the expert or the project is unset, so callers
		// must check for null.
		if(null==expertObj || null==projectObj) return null;
		
		QFilter qfilter = new QFilter("project", "=", projectObj.getLong("id"));
		// The clarification bidder is matched against the expert's linked user id, not against the
		// expert id.
		qfilter.and("bidder", "=", expertObj.getLong("user.id"));
		qfilter.and("type", "=", "3");

        // Loads full business objects with every field of the entity, rather than a flat query
        // result.
        String selectFields = DynamicObjectUtil.getSelectfields("src_memberclarify", false); 
        return BusinessDataServiceHelper.load("src_memberclarify", selectFields, qfilter.toArray());        
	}
	
	/*
	 * 判断是否需要业务审核
	 */
	public static boolean isNeedPurAudit(IFormView view) {
		//是否需要业务审核
		Object isPurAudit = ParamUtil.getParamObj("0DUM2+6E41IA", view.getEntityId());
		// Only a parameter whose string form is exactly "1" requires audit; null or any other
		// value gives false.
		if(null!=isPurAudit && "1".equals(isPurAudit.toString())) {//需要业务审核
			return true;		    
		}
		return false;
	}
	
	/*
	 * 设置单据编号
	 */
	public static void setBillNo(IFormView view) {
		String entityId = null;
		// Only src_myexpertleave and src_myexperttrain are mapped, each to another entity id that
		// is passed to PdsCommonUtils.setBillNo; any other form gets no number here.
		switch (view.getEntityId()) {
		case "src_myexpertleave":
			entityId = "src_expertleave";
			break;
			
		case "src_myexperttrain":
			entityId = "src_experttrain";
			break;
		default:
			break;								
		}
		if(null!=entityId) {
			PdsCommonUtils.setBillNo(entityId,view.getModel().getDataEntity());
	    }				
	}
	
	/*
	 * 如果参数控制不需要业务审核，则自动审核
	 */
	public static void autoAudit(IFormView view,AfterDoOperationEventArgs evt) {
		//如果记录不是专家库主动申请所提交的（管理员代办所提交的），就退出，不自动审核
		boolean isselfhelp =  PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(view.getParentView(), "isselfhelp"));
		// The flag comes from the parent view, so a form whose parent did not pass isselfhelp is
		// never auto-audited.
		if(!isselfhelp) return;
		
		// The success check repeats the caller's. The audit runs as its own operation on the
		// form's data entity, not through the view.
		if(evt.getOperationResult().isSuccess() && !PdsExpertItemUtils.isNeedPurAudit(view)) {
			PdsCommonUtils.doOperation(view.getModel().getDataEntity(true), "audit");
	    }
	}
	
	/*
	 * 是否需业务审核控制
	 */
	public static void setAuditVisible(IFormView view) {	
		if(null==view || null==view.getParentView()) {//如果子视图或父视图为空，直接退出
			return;
		}
		//如果记录不是专家库主动申报提交的（管理员代办申报所提交的），不需要此控制
		boolean isselfhelp =  PdsCommonUtils.object2Boolean(PdsCommonUtils.getCustomParamValue(view.getParentView(), "isselfhelp"));
		if(!isselfhelp) return;
				
		// The audit button is hidden only for self-service records that need business audit; in
		// every other case its visibility is left as configured.
		if(isNeedPurAudit(view)) {//需业务审核
			view.setVisible(false, new String[] { "bar_audit" });//隐藏审核按钮
		}
	}
	
}
