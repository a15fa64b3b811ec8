package kd.scm.pds.common.extfilter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;

/**
 * 扩展过滤插件
 *
 * A filter plug-in of an extension filter or scheme row. getQFilter returns a map with the keys
 * "qfilter" (a QFilter or null) and "description" (a String or StringBuilder, or null); a null map
 * adds nothing. buildQFilter merges that result into the context.
 */
public interface IExtFilterPlugin<T extends ExtFilterContext> extends Serializable {

    /**
     * 获取过滤条件
     */
    Map<String, Object> getQFilter(T context);

    /**
     * Wraps a filter and its description into the map getQFilter returns. Either may be null.
     */
    default Map<String, Object> getQFilterMap(QFilter qfilter, StringBuilder description) {
        Map<String, Object> qfilterMap = new HashMap<>(2);
        qfilterMap.put("qfilter", qfilter);
        qfilterMap.put("description", description);
        return qfilterMap;
    }

    /**
     * Runs getQFilter and ANDs its filter into the context's qfilter, which it starts when the
     * context has none. A null map or a null filter leaves the context unchanged. A non-empty
     * description is appended to the context's description, joined to earlier text by " 并且 ".
     */
    default void buildQFilter(T context) {
        Map<String, Object> qfilterMap = getQFilter(context);
        if (null == qfilterMap || null == qfilterMap.get("qfilter")) {
            return;
        }
        QFilter qfilter = (QFilter) qfilterMap.get("qfilter");
        if (null == context.getQfilter()) {
            context.setQfilter(qfilter);
        } else {
            context.setQfilter(context.getQfilter().and(qfilter));
        }

        Object description = qfilterMap.get("description");
        if (null == description || description.toString().trim().length() == 0) {
            return;
        }
        StringBuilder sb = context.getDescription();
        if (null == sb || sb.length() == 0) {
            context.setDescription(new StringBuilder(description.toString()));
        } else {
            sb.append(ResManager.loadKDString(" 并且 ", "IExtFilterPlugin_0", "scm-pds-common", new Object[0]))
                    .append(description);
        }
    }
}
