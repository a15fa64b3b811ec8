/*
 * Form plugin for an expert participation item. On new data it runs the default-value extension
 * handler by its simple class name. After binding it may hide the audit button. Before save or
 * submit it fills the bill number. After a successful submit, audit, unsubmit or unaudit it
 * refreshes the view; on submit it may first auto-audit, so the refresh that follows shows the
 * result.
 */
package kd.scm.pds.common.expertitem;

import java.util.EventObject;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.scm.pds.common.expertitem.process.PdsExpertItemSetDefaultValue;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

/**
 * 专家参与项 表单插件
 *
 */
public class PdsExpertItemEdit extends AbstractFormPlugin {
	
	@Override
	public void afterCreateNewData(EventObject evt) {
		setDefaultValue();
	}
	
	public void setDefaultValue() {		
		ExtPluginContext context = new ExtPluginContext();
		context.setView(this.getView());
		ExtPluginFactory.executeExtplugin(PdsExpertItemSetDefaultValue.class.getSimpleName(), context, true);
	}
	
	@Override	
	public void afterBindData(EventObject evt) {   
		super.afterBindData(evt);
		//是否需业务审核控制
		PdsExpertItemUtils.setAuditVisible(this.getView());		
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) { 
		super.afterDoOperation(evt);
		
	    OperationResult result = evt.getOperationResult();
	    // A missing or failed result stops here, so neither auto-audit nor refresh runs after a
	    // failed operation.
	    if(null==result || !result.isSuccess()) return;
	    
	    switch (evt.getOperateKey()) {
	    case "submit":
	    	PdsExpertItemUtils.autoAudit(this.getView(),evt);//如果参数控制不需要业务审核，则自动审核
	    	// The refresh comes after autoAudit so that any status change made by the separate
	    	// audit call is reloaded into the view.
	    	this.getView().invokeOperation("refresh");//刷新
	    	break;
	    	
	    case "audit":
	    case "unsubmit":
	    case "unaudit":
	    	this.getView().invokeOperation("refresh");//刷新
	    	break;
	    default:
	    	break;
	    }
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
	    // The event source is cast to AbstractOperate to read the key, so a source of any other
	    // type would throw ClassCastException.
	    String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();

	    switch (operateKey) {
	    case "save":
	    case "submit":
	    	PdsExpertItemUtils.setBillNo(this.getView());//设置单据编码
	    	break;
	    default:
	    	break;
	    }
	}
}
