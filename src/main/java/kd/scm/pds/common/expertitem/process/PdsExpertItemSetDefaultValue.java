/*
 * Extension handler that fills the expert and org fields only while they are still empty. It uses
 * the expert linked to the current user and the organisation of the current request.
 */
package kd.scm.pds.common.expertitem.process;

import kd.bos.context.RequestContext;
import kd.scm.pds.common.expertitem.PdsExpertItemUtils;
import kd.scm.pds.common.extplugin.ExtPluginContext;
import kd.scm.pds.common.extplugin.IExtPluginHandler;

/**
 * 设置默认值
 *
 */
public class PdsExpertItemSetDefaultValue implements IExtPluginHandler{	
	private static final long serialVersionUID = 1L;

	@Override
	public void process(ExtPluginContext context) {
		setDefaultExpert(context);		
	}
	
	/*
	 * 设置专家和组织
	 */
	public void setDefaultExpert(ExtPluginContext context) {
		//设置专家
		if(null==context.getView().getModel().getValue("expert")){
			long expertId = PdsExpertItemUtils.getExpertByCurrentUser();
			// A result of 0 means the user has no expert, so expert stays empty and the user can
			// pick one.
			if(expertId>0) {
				context.getView().getModel().setValue("expert", expertId);
			}
		}
		
		//设置组织
		if(null==context.getView().getModel().getValue("org")){
		    // Only an empty org is filled, so a value already on the form is kept.
		    context.getView().getModel().setValue("org", RequestContext.get().getOrgId());
		}
	}
}
