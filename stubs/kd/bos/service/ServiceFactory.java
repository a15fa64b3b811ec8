// Stand-in for the platform (kd.bos): gives the platform services the project asks for.
package kd.bos.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.org.api.IOrgService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * IOrgService reads the org structure (OrgUnitServiceHelper); ILogService keeps each log entry as
 * a row of bos_applog (clienttype, clientip, bizappid, bizobjid, opname, opdescription, orgid,
 * userid, optime).
 */
public class ServiceFactory {

    public static final String LOG_ENTITY = "bos_applog";

    public static <T> T getService(Class<T> type) {
        if (type == IOrgService.class) {
            return type.cast((IOrgService) (view, includeDisabled) -> OrgUnitServiceHelper.getOrgsOfView(view));
        }
        if (type == ILogService.class) {
            return type.cast((ILogService) ServiceFactory::saveLog);
        }
        throw new IllegalArgumentException("no stand-in service " + type.getName());
    }

    private static void saveLog(AppLogInfo info) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(LOG_ENTITY);
        row.set("clienttype", info.getClientType());
        row.set("clientip", info.getClientIP());
        row.set("bizappid", info.getBizAppID());
        row.set("bizobjid", info.getBizObjID());
        row.set("opname", info.getOpName());
        row.set("opdescription", info.getOpDescription());
        row.set("orgid", info.getOrgID());
        row.set("userid", info.getUserID());
        row.set("optime", info.getOpTime());
        SaveServiceHelper.save(new DynamicObject[] {row});
    }
}
