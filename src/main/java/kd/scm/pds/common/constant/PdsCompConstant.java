/*
 * String keys for component callbacks and flags; as interface fields they are implicitly public
 * static final constants.
 */
package kd.scm.pds.common.constant;

public interface PdsCompConstant {
	String DATALOADEDCALLBACK = "dataLoadedCallBack";
	String PDSCOMP_DATACHANGE_CALLBACKKEY = "pdsCompDataChangeCallBackKey";
	String COMPONENT_ONLYVALIDDATA = "component_onlyvaliddata";
	String PDSCOMPTPLSERVICEIMPL_OPERATIONNEEDCANCEL = "pdsCompTplServiceImpl_operationNeedCancel";
}
