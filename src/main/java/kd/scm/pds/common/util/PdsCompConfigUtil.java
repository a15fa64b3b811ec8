package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 组件配置工具类
 */
public class PdsCompConfigUtil {

    /**
     * 字段值是否有效（必录校验）
     *
     * False when the value counts as empty: null, blank text (a multi-select combo with only
     * commas, such as ",,", included), a number equal to zero, a basedata value without an id, or
     * an empty collection such as an entry or a multi-basedata field. Booleans and dates are
     * always valid.
     */
    public static boolean isValidate(Object value, String fieldKey) {
        if (null == value) {
            return false;
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).compareTo(BigDecimal.ZERO) != 0;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).compareTo(BigDecimal.ZERO) != 0;
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof DynamicObject) {
            Object pk = ((DynamicObject) value).getPkValue();
            return null != pk && !"0".equals(pk.toString()) && pk.toString().trim().length() > 0;
        }
        if (value instanceof CharSequence) {
            return value.toString().replace(",", "").trim().length() > 0;
        }
        return value.toString().trim().length() > 0;
    }
}
