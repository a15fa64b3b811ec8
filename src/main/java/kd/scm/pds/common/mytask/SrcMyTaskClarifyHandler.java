/*
 * Marks every task found for the context's handle ids as clarified, stamping the benefit flag,
 * clarify time and description. It saves them in one batch and reports how many were handled.
 */
package kd.scm.pds.common.mytask;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.pds.common.util.PdsCommonUtils;

public class SrcMyTaskClarifyHandler implements ISrcMyTaskClarifyHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * 处理
	 */
	@Override
	public void process(SrcMyTaskContext context) {
		 DynamicObject[] myTaskObjs = SrcMyTaskFacade.getMyTaskByHandleIds(context.getHandleIds());
		    for (DynamicObject myTaskObj : myTaskObjs) {
		    	setMyTaskValue(context, myTaskObj);
		    }
		    // All tasks are changed in memory first and then saved in one call.
		    PdsCommonUtils.saveDynamicObjects(myTaskObjs);

		    // The count is the array length, so handle ids that match no tasks give a success
		    // message with 0.
		    String message = String.format(ResManager.loadKDString("澄清处理成功，共处理%1$s个任务。", "SrcMyTaskClarifyHandler_0", "scm-pds-common", new Object[0]), myTaskObjs.length);
		    context.setHandleMessage(message);
	}
	
	//设置下标任务信息
	 private void setMyTaskValue(SrcMyTaskContext context, DynamicObject myTaskObj) {
		 
		 myTaskObj.set("isclarify", "1");
		 
		 // The flag is inverted: isnobenifit true stores "0", false stores "1".
		 if(context.isIsnobenifit()){
			 myTaskObj.set("isbenifit", "0");
		 }else{
			 myTaskObj.set("isbenifit", "1");
		 }

		 myTaskObj.set("clarifytime", TimeServiceHelper.now());
		
		 myTaskObj.set("description",context.getDescription() );
	 
	 }
}
