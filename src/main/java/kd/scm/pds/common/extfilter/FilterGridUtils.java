package kd.scm.pds.common.extfilter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scm.common.enums.BillStatusEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 过滤表格条件工具类
 *
 * Reads the filter-grid condition stored on one config row (pds_extfilter, src_supplierscheme,
 * src_expertscheme or any entity with the same fields) and turns it into a QFilter.
 *
 * <pre>
 * Fields read from the row:
 *   filtercondition  text: a JSON list of conditions, ANDed in list order, e.g.
 *                    [{"field":"sourceclass","compare":"=","value":0,"name":"寻源方式类型"},
 *                     {"field":"org.id","compare":"in","value":[100,200]}]
 *                    "compare" is a QFilter operator (=, !=, >, >=, <, <=, in, not in, like,
 *                    is null, is not null ...), default "="; a JSON list value becomes a list;
 *                    "name" is the text shown in the description, default the field.
 *   orderby          text: the order of the rows this scheme selects
 *   basedata         reference to the entity the condition applies to (its number)
 *   filterfield      text: the field whose id is returned instead of the row id
 *   bizobject        reference to the business object whose values feed field matching
 * </pre>
 */
public class FilterGridUtils {

    /**
     * The condition of the audited, enabled row with this number. See getQFilter(String, long) for
     * the map.
     */
    public static Map<String, Object> getQFilter(String entityName, String number) {
        QFilter qfilter = new QFilter("number", "=", number)
                .and("status", "=", BillStatusEnum.AUDIT.getVal())
                .and("enable", "=", "1");
        DynamicObject row = QueryServiceHelper.queryOne(entityName, "id", qfilter.toArray());
        if (null == row) {
            return initMap();
        }
        return getQFilter(entityName, row.getLong("id"));
    }

    /**
     * The condition of the row with this id, as a map that is never null:
     * "qfilter" (QFilter, null when no condition is stored), "description" (String, "" when none),
     * "orderby", "entitykey", "filterfield", "bizobject" (String or null) and "billid" (the row id,
     * or null when there is no row). Every call builds a new QFilter, so callers may extend it.
     */
    public static Map<String, Object> getQFilter(String entityName, long id) {
        Map<String, Object> qfilterMap = initMap();
        if (id == 0L || !QueryServiceHelper.exists(entityName, id)) {
            return qfilterMap;
        }
        DynamicObject row = BusinessDataServiceHelper.loadSingle(id, entityName);
        if (null == row) {
            return qfilterMap;
        }
        StringBuilder description = new StringBuilder();
        qfilterMap.put("qfilter", buildQFilter(row.getString("filtercondition"), description));
        qfilterMap.put("description", description.toString());
        qfilterMap.put("orderby", blankToNull(row.getString("orderby")));
        qfilterMap.put("entitykey", getNumber(row.get("basedata")));
        qfilterMap.put("filterfield", blankToNull(row.getString("filterfield")));
        qfilterMap.put("bizobject", getNumber(row.get("bizobject")));
        qfilterMap.put("billid", row.getLong("id"));
        return qfilterMap;
    }

    private static Map<String, Object> initMap() {
        Map<String, Object> qfilterMap = new HashMap<>(8);
        qfilterMap.put("qfilter", null);
        qfilterMap.put("description", "");
        qfilterMap.put("orderby", null);
        qfilterMap.put("entitykey", null);
        qfilterMap.put("filterfield", null);
        qfilterMap.put("bizobject", null);
        qfilterMap.put("billid", null);
        return qfilterMap;
    }

    /**
     * ANDs the stored conditions in list order and writes their text into description. A blank
     * condition or an empty list gives null. Conditions without a field are skipped.
     */
    private static QFilter buildQFilter(String conditionJson, StringBuilder description) {
        if (StringUtils.isBlank(conditionJson)) {
            return null;
        }
        JSONArray conditions = JSON.parseArray(conditionJson);
        QFilter qfilter = null;
        for (int i = 0; i < conditions.size(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            String field = condition.getString("field");
            if (StringUtils.isBlank(field)) {
                continue;
            }
            String compare = StringUtils.defaultIfBlank(condition.getString("compare"), "=");
            Object value = toFilterValue(condition.get("value"));
            QFilter conditionFilter = new QFilter(field, compare, value);
            qfilter = null == qfilter ? conditionFilter : qfilter.and(conditionFilter);

            if (description.length() > 0) {
                description.append(ResManager.loadKDString(" 并且 ", "FilterGridUtils_0", "scm-pds-common", new Object[0]));
            }
            description.append(StringUtils.defaultIfBlank(condition.getString("name"), field)).append(' ')
                    .append(compare);
            if (null != value) {
                description.append(' ').append(value);
            }
        }
        return qfilter;
    }

    /**
     * JSON lists become lists and whole numbers become Long, the type ids have.
     */
    private static Object toFilterValue(Object value) {
        if (value instanceof Collection) {
            List<Object> values = new ArrayList<>(((Collection<?>) value).size());
            for (Object item : (Collection<?>) value) {
                values.add(toFilterValue(item));
            }
            return values;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        return value;
    }

    /**
     * The number of a referenced row, such as the entity key of a business object reference; its
     * primary key when it has no number. A value held as text is taken as it is. Null when blank.
     */
    public static String getNumber(Object value) {
        if (null == value) {
            return null;
        }
        if (value instanceof DynamicObject) {
            DynamicObject obj = (DynamicObject) value;
            String number = obj.getString("number");
            if (StringUtils.isNotBlank(number)) {
                return number;
            }
            return null == obj.getPkValue() ? null : blankToNull(String.valueOf(obj.getPkValue()));
        }
        return blankToNull(value.toString());
    }

    private static String blankToNull(String value) {
        return StringUtils.isBlank(value) ? null : value;
    }
}
