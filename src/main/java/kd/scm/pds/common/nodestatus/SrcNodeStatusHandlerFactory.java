/*
 * Chooses the node status handler for a context by building the extension plugin number
 * "SrcNodeStatusHandler_" plus the node's bizobject number and asking ExtPluginFactory for a
 * single instance of it.
 */
package kd.scm.pds.common.nodestatus;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scm.pds.common.extplugin.ExtPluginFactory;

public class SrcNodeStatusHandlerFactory{
	
	/**
	 * 获取执行节点状态处理策略插件
	 * @param context
	 * @return
	 */
    public static SrcNodeStatusHandler getStrategyInstance(SrcNodeStatusContext context) {
    	String nodeObject = getNodeObject(context);
    	
    	// Example: entity number "src_bid" gives "SrcNodeStatusHandler_src_bid". A missing node or
    	// biznode gives "SrcNodeStatusHandler_null".
    	String number = SrcNodeStatusHandler.class.getSimpleName()+ '_' + nodeObject ;
        
		SrcNodeStatusHandler statusHandler = (SrcNodeStatusHandler) ExtPluginFactory.getInstance().getExtPluginInstanceSingle(number, null);
		
		return statusHandler;
	  }
	
	/**
	 * 获取执行节点
	 * @param context
	 * @return
	 */
	public static String getNodeObject(SrcNodeStatusContext context) {
		DynamicObject nodeObj = context.getNodeObj();
		if(nodeObj == null)return null;
		DynamicObject biznodeObj = nodeObj.getDynamicObject("biznode");
		if(null != biznodeObj){
			return biznodeObj.getString("bizobject.number");
		}
		return null;
	}
}
