package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用参数工具类. App parameters are rows of srm_appparam: appid (the app), paramkey (the
 * parameter key) and paramvalue (the value as stored, e.g. a Boolean, a number or text).
 */
public class ParamUtil {

    private static final String APP_PARAM = "srm_appparam";

    /**
     * The value of parameter key of app appId, or null when it is not set.
     */
    public static Object getParamObj(String appId, String key) {
        QFilter filter = new QFilter("appid", "=", appId).and("paramkey", "=", key);
        DynamicObject row = QueryServiceHelper.queryOne(APP_PARAM, "paramvalue", filter.toArray());
        return row == null ? null : row.get("paramvalue");
    }
}
