package kd.scm.common.util;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 接口配置工具类. Interface settings are rows of srm_apiconfig: number (the setting) and enable
 * ("1" when the setting is on).
 */
public class ApiConfigUtil {

    private static final String API_CONFIG = "srm_apiconfig";

    /** The setting that routes messages through the legacy message centre. */
    private static final String OLD_MSG_CONFIG = "oldmsgconfig";

    /**
     * True when the legacy message-centre setting is present and enabled.
     */
    public static boolean hasOldMsgConfig() {
        QFilter filter = new QFilter("number", "=", OLD_MSG_CONFIG).and("enable", "=", "1");
        return QueryServiceHelper.exists(API_CONFIG, filter.toArray());
    }
}
