package kd.scm.common.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * SRM通用工具类
 */
public class SrmCommonUtil {

    /**
     * The primary key of obj as a long: 0 for a null object or an empty key.
     */
    public static long getPkValue(DynamicObject obj) {
        if (obj == null) {
            return 0L;
        }
        Object pk = obj.getPkValue();
        if (pk == null) {
            return 0L;
        }
        if (pk instanceof Number) {
            return ((Number) pk).longValue();
        }
        String pkStr = String.valueOf(pk).trim();
        return pkStr.isEmpty() ? 0L : Long.parseLong(pkStr);
    }
}
