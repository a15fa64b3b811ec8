/*
 * Builds a platform AppLogInfo from a loosely typed parameter map and submits it through
 * ILogService. buildLogInfo takes client type, IP and time from the current request. It maps the
 * appid, object, operatekey and description keys to text, each read with an empty-string default.
 * It takes org and user from the map only when present, else from the request context.
 * logUnitTestInfo is a shortcut that sets the operation key to "unittest".
 */
package kd.scm.pds.common.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * 记录平台日志信息公用util
 */
public class PdsLogInfoUtils {

    /**
     * 记录平台日志
     * @param paramMap appid：是 业务域标识 object：是 业务对象标识 operatekey：是 操作类型标识
     *                 org：否 组织 user：否 用户 description：否 描述
     */
    public static void logInfo(Map<String, Object> paramMap) {
        ILogService logService = ServiceFactory.getService(ILogService.class);
        AppLogInfo logInfo = PdsLogInfoUtils.buildLogInfo(paramMap);
        logService.addLog(logInfo);
    }

    /**
     * 配置平台日志参数
     * @param paramMap appid：是 业务域标识 object：是 业务对象标识 operatekey：是 操作类型标识
     *                 org：否 组织 user：否 用户 description：否 描述
     * @return AppLogInfo logInfo
     */
    public static AppLogInfo buildLogInfo(Map<String, Object> paramMap) {
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setClientType(RequestContext.get().getClient());
        logInfo.setClientIP(PdsCommonUtils.getLoginIp());
        logInfo.setBizAppID(PdsCommonUtils.object2String(paramMap.get("appid"), ""));
        logInfo.setBizObjID(PdsCommonUtils.object2String(paramMap.get("object"), ""));
        logInfo.setOpName(PdsCommonUtils.object2String(paramMap.get("operatekey"), ""));
        logInfo.setOpDescription(PdsCommonUtils.object2String(paramMap.get("description"), ""));
        // An org or user key holding null counts as absent, so the current request's org or user
        // is used.
        if (null == paramMap.get("org")) {
            logInfo.setOrgID(RequestContext.get().getOrgId());
        } else {
            logInfo.setOrgID(PdsCommonUtils.object2Long(paramMap.get("org")));
        }
        if (null == paramMap.get("user")) {
            logInfo.setUserID(RequestContext.get().getCurrUserId());
        } else {
            logInfo.setUserID(PdsCommonUtils.object2Long(paramMap.get("user")));
        }
        // The operation time is the server time when the record is built; the map cannot supply
        // it.
        logInfo.setOpTime(TimeServiceHelper.now());
        return logInfo;
    }


    /**
     * 单元测试日志信息公用方法
     */
    public static void logUnitTestInfo(String bizAppID, String bizObjID, String message) {
        // Capacity 8 holds the four keys put here without a resize.
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("appid", bizAppID);
        paramMap.put("object", bizObjID);
        paramMap.put("operatekey", "unittest");
        paramMap.put("description", message);
        logInfo(paramMap);
    }
}
