// Stand-in for the platform: evaluates QFilters against stored rows and builds flat query rows.
package standin;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.query.QFilter;

/**
 * Answers load and query calls in memory rather than in a database. Each stored row is copied from
 * Store, tested against every QFilter and its and/or chain, then sorted by the order-by fields.
 * For query, each row is first expanded into one context per combination of the entry rows that
 * the selected fields pass through. Each kept context then becomes a flat row named by the
 * selected field or its alias. An empty id field, or one that names a basedata field, gives 0
 * rather than null.
 */
public final class Query {
    /** Whole stored objects of the entity that match every filter, sorted. */
    public static List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<Object[]> hits = new ArrayList<>();
        Map<String, DynamicObject> none = Collections.emptyMap();
        for (DynamicObject obj : Store.get().rows(entity)) {
            if (matchesAll(filters, obj, none)) {
                hits.add(new Object[] {obj, none});
            }
        }
        sort(hits, orderBy);
        List<DynamicObject> out = new ArrayList<>();
        for (Object[] hit : hits) {
            out.add((DynamicObject) hit[0]);
        }
        return out;
    }

    /** Flat rows named by the selected fields as written; entry fields give one row per entry row. */
    @SuppressWarnings("unchecked")
    public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters, String orderBy, int top) {
        List<String> fields = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String f : (selectFields == null ? "" : selectFields).split(",")) {
            if (!f.trim().isEmpty()) {
                // "field as alias" or "field alias" names the column alias
                String[] words = f.trim().split("(?i)\\s+(?:as\\s+)?");
                fields.add(words[0].trim());
                names.add(words.length > 1 ? words[1].trim() : f.trim());
            }
        }
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String name : names) {
            rowType.registerProperty(new DynamicProperty(name));
        }
        MainEntityType type = EntityTypes.get(entity);
        List<Object[]> hits = new ArrayList<>();
        for (DynamicObject obj : Store.get().rows(entity)) {
            LinkedHashSet<String> paths = new LinkedHashSet<>();
            for (String f : fields) {
                paths.addAll(collectionPaths(obj.getDataEntityType(), f));
            }
            for (Map<String, DynamicObject> ctx : expand(obj, new ArrayList<>(paths))) {
                if (matchesAll(filters, obj, ctx)) {
                    hits.add(new Object[] {obj, ctx});
                }
            }
        }
        sort(hits, orderBy);
        DynamicObjectCollection rows = new DynamicObjectCollection(rowType, null);
        for (Object[] hit : hits) {
            if (top >= 0 && rows.size() >= top) {
                break;
            }
            DynamicObject row = new DynamicObject(rowType);
            for (int i = 0; i < fields.size(); i++) {
                String f = fields.get(i);
                Object v = first((DynamicObject) hit[0], f, (Map<String, DynamicObject>) hit[1]);
                if (v == null && isIdField(type, f)) {
                    v = 0L;
                }
                row.set(names.get(i), v);
            }
            rows.add(row);
        }
        return rows;
    }

    public static boolean matchesAll(QFilter[] filters, DynamicObject obj, Map<String, DynamicObject> ctx) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !matches(f, obj, ctx)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean matches(QFilter f, DynamicObject obj, Map<String, DynamicObject> ctx) {
        boolean result = test(f, obj, ctx);
        for (Object[] link : f.getChain()) {
            boolean other = matches((QFilter) link[1], obj, ctx);
            result = (Boolean) link[0] ? result && other : result || other;
        }
        return result;
    }

    private static boolean test(QFilter f, DynamicObject obj, Map<String, DynamicObject> ctx) {
        String property = f.getProperty();
        List<Object> cands = property.matches("-?\\d+")
                ? Collections.singletonList(Long.valueOf(property)) : resolveAll(obj, property, ctx);
        Object value = f.getValue();
        String cp = f.getCP();
        for (Object c : cands) {
            if (test(cp, c, value)) {
                return true;
            }
        }
        return false;
    }

    private static boolean test(String cp, Object c, Object value) {
        switch (cp) {
            case "=":
                return Values.same(orZero(c, value), value);
            case "!=":
            case "<>":
                return !Values.same(orZero(c, value), value);
            case "in":
                return in(c, value);
            case "not in":
                return !in(c, value);
            case ">":
            case ">=":
            case "<":
            case "<=":
                Integer cmp = Values.compare(c, value);
                return cmp != null && (cp.startsWith(">") ? cmp > 0 : cmp < 0) || cmp != null && cmp == 0 && cp.endsWith("=");
            case "is null":
                return isNull(c);
            case "is not null":
                return !isNull(c);
            case "like":
                return c != null && value != null && like(c.toString(), value.toString());
            case "not like":
                return c == null || value == null || !like(c.toString(), value.toString());
            case "match":
            case "ftlike":
                return c != null && value != null && c.toString().contains(value.toString());
            default:
                throw new UnsupportedOperationException("compare operator " + cp);
        }
    }

    /** An empty reference (or number) compared with 0 reads as 0, the value its column holds. */
    private static Object orZero(Object c, Object value) {
        return c == null && value instanceof Number && Values.same(0L, value) ? 0L : c;
    }

    private static boolean isNull(Object c) {
        Object v = Values.plain(c);
        return v == null || v.toString().trim().isEmpty();
    }

    private static boolean like(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            re.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
        }
        return Pattern.compile(re.toString(), Pattern.DOTALL).matcher(text).matches();
    }

    private static boolean in(Object c, Object value) {
        for (Object v : asList(value)) {
            if (Values.same(c, v)) {
                return true;
            }
        }
        return false;
    }

    static List<Object> asList(Object value) {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return Collections.singletonList(value);
    }

    private static Object first(DynamicObject obj, String path, Map<String, DynamicObject> ctx) {
        List<Object> values = resolveAll(obj, path, ctx);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Every value that a path reaches (entries not fixed by the context give one value per row). */
    public static List<Object> resolveAll(DynamicObject obj, String path, Map<String, DynamicObject> ctx) {
        List<Object> out = new ArrayList<>();
        walk(obj, path.split("\\."), 0, "", ctx, out);
        return out;
    }

    private static void walk(Object cur, String[] segs, int i, String prefix, Map<String, DynamicObject> ctx, List<Object> out) {
        if (i == segs.length) {
            out.add(finalValue(cur));
            return;
        }
        if (!(cur instanceof DynamicObject)) {
            out.add(null);
            return;
        }
        DynamicObject d = (DynamicObject) cur;
        if (segs.length - i > 1) {
            String rest = String.join(".", Arrays.asList(segs).subList(i, segs.length));
            if (d.getDataEntityType().getProperty(rest) != null) {
                out.add(finalValue(d.get(rest)));
                return;
            }
        }
        String seg = segs[i];
        String path = prefix.isEmpty() ? seg : prefix + "." + seg;
        IDataEntityProperty prop = d.getDataEntityType().getProperty(seg);
        if (prop instanceof DynamicCollectionProperty) {
            boolean link = ((DynamicCollectionProperty) prop).isLinkRows();
            List<DynamicObject> rows = ctx != null && ctx.containsKey(path)
                    ? Collections.singletonList(ctx.get(path)) : d.getDynamicObjectCollection(seg);
            if (rows.isEmpty()) {
                out.add(null);
            }
            for (DynamicObject r : rows) {
                if (r == null) {
                    out.add(null);
                } else if (link && (i + 1 == segs.length || i + 2 == segs.length
                        && ("id".equals(segs[i + 1]) || "fbasedataid".equals(segs[i + 1])))) {
                    out.add(idOrNull(r.get("fbasedataid_id")));
                } else if (link) {
                    walk(r.get("fbasedataid"), segs, "fbasedataid".equals(segs[i + 1]) ? i + 2 : i + 1, path, ctx, out);
                } else {
                    walk(r, segs, i + 1, path, ctx, out);
                }
            }
            return;
        }
        if (prop instanceof BasedataProp && (i + 1 == segs.length || i + 2 == segs.length && "id".equals(segs[i + 1]))) {
            out.add(idOrNull(d.get(seg + "_id")));
            return;
        }
        walk(d.get(seg), segs, i + 1, path, ctx, out);
    }

    private static Object idOrNull(Object id) {
        return Store.isEmptyId(id) ? null : id;
    }

    private static Object finalValue(Object v) {
        if (v instanceof DynamicObject) {
            DynamicObject d = (DynamicObject) v;
            if (!(d.getDataEntityType() instanceof MainEntityType) && d.getDataEntityType().getProperty("fbasedataid") != null) {
                return idOrNull(d.get("fbasedataid_id"));
            }
            return d.getPkValue();
        }
        return v instanceof Ref ? ((Ref) v).getId() : v;
    }

    private static boolean isIdField(DynamicObjectType type, String field) {
        if (field.endsWith(".id") || field.endsWith("_id")) {
            return true;
        }
        DynamicObjectType cur = type;
        IDataEntityProperty p = null;
        for (String seg : field.split("\\.")) {
            p = cur == null ? null : cur.findProperty(seg);
            cur = p instanceof DynamicCollectionProperty ? ((DynamicCollectionProperty) p).getItemType()
                    : p instanceof BasedataProp ? ((BasedataProp) p).getComplexType() : null;
        }
        return p instanceof BasedataProp;
    }

    /** The entries (and sub-entries, multi-basedata fields) that a selected field passes through. */
    private static List<String> collectionPaths(DynamicObjectType type, String field) {
        List<String> paths = new ArrayList<>();
        DynamicObjectType cur = type;
        String prefix = "";
        for (String seg : field.split("\\.")) {
            IDataEntityProperty p = cur.getProperty(seg);
            prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
            if (!(p instanceof DynamicCollectionProperty)) {
                break;
            }
            paths.add(prefix);
            if (((DynamicCollectionProperty) p).isLinkRows()) {
                break;
            }
            cur = ((DynamicCollectionProperty) p).getItemType();
        }
        return paths;
    }

    private static List<Map<String, DynamicObject>> expand(DynamicObject obj, List<String> paths) {
        paths.sort(Comparator.comparingInt(p -> p.split("\\.").length));
        List<Map<String, DynamicObject>> ctxs = new ArrayList<>();
        ctxs.add(new HashMap<>());
        for (String path : paths) {
            int dot = path.lastIndexOf('.');
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> ctx : ctxs) {
                DynamicObject owner = dot < 0 ? obj : ctx.get(path.substring(0, dot));
                List<DynamicObject> rows = owner == null ? Collections.emptyList()
                        : owner.getDynamicObjectCollection(path.substring(dot + 1));
                if (rows.isEmpty()) {
                    Map<String, DynamicObject> c = new HashMap<>(ctx);
                    c.put(path, null);
                    next.add(c);
                }
                for (DynamicObject row : rows) {
                    Map<String, DynamicObject> c = new HashMap<>(ctx);
                    c.put(path, row);
                    next.add(c);
                }
            }
            ctxs = next;
        }
        return ctxs;
    }

    @SuppressWarnings("unchecked")
    private static void sort(List<Object[]> hits, String orderBy) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<Object[]> order = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field = words[0];
            boolean desc = words.length > 1 && "desc".equalsIgnoreCase(words[1]);
            Comparator<Object[]> c = (a, b) -> {
                Object va = first((DynamicObject) a[0], field, (Map<String, DynamicObject>) a[1]);
                Object vb = first((DynamicObject) b[0], field, (Map<String, DynamicObject>) b[1]);
                Integer cmp = Values.compare(va, vb);
                if (cmp == null) {
                    cmp = va == null ? (vb == null ? 0 : -1) : 1;
                }
                return desc ? -cmp : cmp;
            };
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            hits.sort(order);
        }
    }
}
