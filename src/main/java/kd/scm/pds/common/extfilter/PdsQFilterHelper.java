package kd.scm.pds.common.extfilter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 过滤条件辅助类
 */
public class PdsQFilterHelper {

    /**
     * A new, empty, mutable map in the shape IExtFilterPlugin.getQFilter returns. With no
     * "qfilter" entry it adds no condition.
     */
    public static Map<String, Object> initQFilterMap() {
        return new HashMap<>(2);
    }

    /**
     * Joins the names with "、" for a description, skipping nulls. For example, ["A", "B"] gives
     * "A、B". A null or empty list gives "".
     */
    public static String buildNames(List<String> names) {
        StringBuilder sb = new StringBuilder();
        if (null == names) {
            return sb.toString();
        }
        for (String name : names) {
            if (null == name) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('、');
            }
            sb.append(name);
        }
        return sb.toString();
    }

    /**
     * Adds the current scheme's filter and description to the running totals of the context, each
     * as one "<baseDataName>：<text>" part. Parts of several schemes are separated by "；". A scheme
     * without a filter adds no filter part, and one without a description adds no description part.
     * The totals are created on first use.
     */
    public static void buildQFilterDescription(ExtFilterContext context) {
        String baseDataName = null == context.getBaseDataName() ? "" : context.getBaseDataName();
        if (null == context.getAllQFilter()) {
            context.setAllQFilter(new StringBuilder());
        }
        if (null == context.getAllDescription()) {
            context.setAllDescription(new StringBuilder());
        }
        if (null != context.getQfilter()) {
            appendPart(context.getAllQFilter(), baseDataName, context.getQfilter().toString());
        }
        if (null != context.getDescription() && context.getDescription().length() > 0) {
            appendPart(context.getAllDescription(), baseDataName, context.getDescription().toString());
        }
    }

    private static void appendPart(StringBuilder all, String baseDataName, String text) {
        if (all.length() > 0) {
            all.append('；');
        }
        all.append(baseDataName).append('：').append(text);
    }
}
