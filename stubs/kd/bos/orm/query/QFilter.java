// Stand-in for the platform (kd.bos): a query condition; and/or chain on the filter itself, left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> chain = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** The joined filters: each element is {Boolean isAnd, QFilter}. */
    public List<Object[]> getChain() {
        return Collections.unmodifiableList(chain);
    }

    public QFilter and(QFilter other) {
        if (other != null) {
            chain.add(new Object[] {Boolean.TRUE, other});
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter other) {
        if (other != null) {
            chain.add(new Object[] {Boolean.FALSE, other});
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String toSerializedString() {
        return toJson().toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        return text == null || text.trim().isEmpty() ? null : fromJson(JSON.parseObject(text));
    }

    private JSONObject toJson() {
        JSONObject o = new JSONObject();
        o.put("p", property);
        o.put("cp", cp);
        o.put("v", encode(value));
        JSONArray links = new JSONArray();
        for (Object[] link : chain) {
            JSONObject l = new JSONObject();
            l.put("and", link[0]);
            l.put("f", ((QFilter) link[1]).toJson());
            links.add(l);
        }
        o.put("links", links);
        return o;
    }

    private static Object encode(Object v) {
        if (v instanceof Date) {
            JSONObject d = new JSONObject();
            d.put("$date", ((Date) v).getTime());
            return d;
        }
        if (v instanceof DynamicObject) {
            return encode(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Collection || v instanceof Object[]) {
            JSONArray a = new JSONArray();
            for (Object e : v instanceof Collection ? (Collection<?>) v : java.util.Arrays.asList((Object[]) v)) {
                a.add(encode(e));
            }
            return a;
        }
        return v;
    }

    private static Object decode(Object v) {
        if (v instanceof JSONObject && ((JSONObject) v).containsKey("$date")) {
            return new Date(((JSONObject) v).getLongValue("$date"));
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (Object e : (JSONArray) v) {
                list.add(decode(e));
            }
            return list;
        }
        return v;
    }

    private static QFilter fromJson(JSONObject o) {
        QFilter f = new QFilter(o.getString("p"), o.getString("cp"), decode(o.get("v")));
        JSONArray links = o.getJSONArray("links");
        for (int i = 0; links != null && i < links.size(); i++) {
            JSONObject l = links.getJSONObject(i);
            QFilter other = fromJson(l.getJSONObject("f"));
            if (l.getBooleanValue("and")) {
                f.and(other);
            } else {
                f.or(other);
            }
        }
        return f;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(property).append(' ').append(cp);
        if (!cp.endsWith("null")) {
            sb.append(' ').append(value instanceof Object[] ? java.util.Arrays.toString((Object[]) value) : value);
        }
        for (Object[] link : chain) {
            sb.insert(0, '(').append((Boolean) link[0] ? " AND " : " OR ").append(link[1]).append(')');
        }
        return sb.toString();
    }
}
