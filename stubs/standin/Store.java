// Stand-in for the platform: the one in-memory data store (entity number -> rows), with the preset rows.
package standin;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.jar.JarEntry;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;

/**
 * Keeps every entity's rows in one in-memory map for the whole process, where the platform keeps
 * them in a database. The map is filled on first use from the preset JSON files, and reset reloads
 * them. Reads hand out copies. Saves keep basedata values as Ref ids, so a later read sees the
 * referenced row as it is stored then. New ids count up from 2^40.
 */
public final class Store {
    private static final Store INSTANCE = new Store();
    private final Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1L << 40); // 64-bit ids beyond the int range, as the platform's
    private boolean loaded;

    private Store() {
    }

    public static Store get() {
        synchronized (INSTANCE) {
            if (!INSTANCE.loaded) {
                INSTANCE.loaded = true;
                INSTANCE.loadPreset();
            }
        }
        return INSTANCE;
    }

    /** Clears every row and loads the preset rows again (a fresh start for a test). */
    public synchronized void reset() {
        tables.clear();
        txs.clear();
        loaded = true;
        loadPreset();
    }

    /** A transaction: the rows it changed, with what they were before, so that it can be undone. */
    public static final class Tx {
        private final boolean requiresNew;
        private final List<Object[]> undo = new ArrayList<>();

        private Tx(boolean requiresNew) {
            this.requiresNew = requiresNew;
        }
    }

    private final java.util.Deque<Tx> txs = new java.util.ArrayDeque<>();

    /** Starts a transaction; requiresNew ones commit on their own, others join their outer one on end. */
    public synchronized Tx begin(boolean requiresNew) {
        Tx tx = new Tx(requiresNew);
        txs.push(tx);
        return tx;
    }

    /** Ends a transaction, undoing what it changed when rollback is true. */
    public synchronized void end(Tx tx, boolean rollback) {
        txs.remove(tx);
        if (rollback) {
            for (int i = tx.undo.size() - 1; i >= 0; i--) {
                Object[] u = tx.undo.get(i);
                Map<Object, DynamicObject> table = tables.computeIfAbsent((String) u[0], e -> new LinkedHashMap<>());
                if (u[2] == null) {
                    table.remove(u[1]);
                } else {
                    table.put(u[1], (DynamicObject) u[2]);
                }
            }
        } else if (!tx.requiresNew && !txs.isEmpty()) {
            txs.peek().undo.addAll(tx.undo);
        }
    }

    private void changed(String entity, Object key, DynamicObject before) {
        if (!txs.isEmpty()) {
            txs.peek().undo.add(new Object[] {entity, key, before});
        }
    }

    public long newId() {
        return nextId.incrementAndGet();
    }

    static Object key(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof String && ((String) id).trim().matches("-?\\d+")) {
            return Long.valueOf(((String) id).trim());
        }
        return id;
    }

    static boolean isEmptyId(Object id) {
        return id == null || (id instanceof Number && ((Number) id).longValue() == 0L)
                || (id instanceof String && (((String) id).trim().isEmpty() || "0".equals(((String) id).trim())));
    }

    /** Gives ids to the object and its rows where they have none (the caller's object gets them too). */
    public void assignIds(DynamicObject obj) {
        DynamicProperty pk = obj.getDataEntityType().getPrimaryKey();
        String pkName = pk == null ? "id" : pk.getName();
        if (isEmptyId(obj.getPkValue())) {
            obj.set(pkName, newId());
        }
        for (IDataEntityProperty p : obj.getDataEntityType().snapshot()) {
            if (p instanceof DynamicCollectionProperty && obj.hasRawValue(p.getName())) {
                DynamicObjectCollection rows = (DynamicObjectCollection) obj.get(p.getName());
                int seq = 0;
                for (DynamicObject row : rows) {
                    seq++;
                    assignIds(row);
                    if (!(p instanceof MulBasedataProp) && row.getDataEntityType().getProperty("seq") != null
                            && row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                }
            }
        }
    }

    public synchronized void save(DynamicObject obj) {
        assignIds(obj);
        String entity = obj.getDataEntityType().getName();
        Object key = key(obj.getPkValue());
        changed(entity, key, tables.computeIfAbsent(entity, e -> new LinkedHashMap<>()).put(key, stored(obj, 0)));
    }

    public synchronized boolean delete(String entity, Object id) {
        Map<Object, DynamicObject> table = tables.get(entity);
        DynamicObject before = table == null ? null : table.remove(key(id));
        if (before != null) {
            changed(entity, key(id), before);
        }
        return before != null;
    }

    public synchronized DynamicObject loadById(String entity, Object id) {
        Map<Object, DynamicObject> table = tables.get(entity);
        DynamicObject row = table == null || id == null ? null : table.get(key(id));
        return row == null ? null : copy(row);
    }

    /** Copies of every stored row of the entity, in the order they were first saved. */
    public synchronized List<DynamicObject> rows(String entity) {
        List<DynamicObject> out = new ArrayList<>();
        Map<Object, DynamicObject> table = tables.get(entity);
        if (table != null) {
            for (DynamicObject row : table.values()) {
                out.add(copy(row));
            }
        }
        return out;
    }

    /** The stored form: basedata values are kept by id, so later reads see the referenced row as stored. */
    private static DynamicObject stored(DynamicObject obj, int depth) {
        DynamicObject out = new DynamicObject(obj.getDataEntityType());
        for (IDataEntityProperty p : obj.getDataEntityType().snapshot()) {
            String name = p.getName();
            if (!obj.hasRawValue(name)) {
                continue;
            }
            Object v = obj.getRawValue(name);
            if (v instanceof DynamicObject && p instanceof BasedataProp) {
                DynamicObject bd = (DynamicObject) v;
                String entity = ((BasedataProp) p).getBaseEntityId();
                if (entity == null) {
                    entity = bd.getDataEntityType().getName();
                }
                v = new Ref(entity, bd.getPkValue(), depth > 4 ? bd : stored(bd, depth + 1));
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), out);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(stored(row, depth));
                }
                v = rows;
            }
            out.set(name, v);
        }
        return out;
    }

    /** Takes the ids off an object and its rows, so that they are saved as new rows. */
    public static void clearIds(DynamicObject obj) {
        DynamicProperty pk = obj.getDataEntityType().getPrimaryKey();
        if (pk != null) {
            obj.set(pk.getName(), 0L);
        }
        for (IDataEntityProperty p : obj.getDataEntityType().snapshot()) {
            if (p instanceof DynamicCollectionProperty && obj.hasRawValue(p.getName())) {
                for (DynamicObject row : (DynamicObjectCollection) obj.get(p.getName())) {
                    clearIds(row);
                }
            }
        }
    }

    /** A deep copy of an object and its rows (basedata values are shared, not copied). */
    public static DynamicObject copy(DynamicObject obj) {
        DynamicObject out = new DynamicObject(obj.getDataEntityType());
        for (IDataEntityProperty p : obj.getDataEntityType().snapshot()) {
            String name = p.getName();
            if (!obj.hasRawValue(name)) {
                continue;
            }
            Object v = obj.getRawValue(name);
            if (v instanceof Ref) {
                Ref r = (Ref) v;
                v = new Ref(r.getEntity(), r.getId(), r.getGiven());
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getDynamicObjectType(), out);
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(copy(row));
                }
                v = rows;
            }
            out.set(name, v);
        }
        return out;
    }

    // ---- preset rows: src/main/resources/preset/<entity>[.<part>].json ----

    private void loadPreset() {
        for (String file : presetFiles()) {
            // <entity>.json, or <entity>.<part>.json when an entity's rows are kept in several files
            String entity = file.substring(0, file.indexOf('.'));
            JSONArray rows = JSON.parseArray(Declarations.readText("preset/" + file));
            for (int i = 0; rows != null && i < rows.size(); i++) {
                DynamicObject obj = new DynamicObject(EntityTypes.get(entity));
                fill(obj, rows.getJSONObject(i));
                save(obj);
            }
        }
    }

    /** Sets the values of a JSON row on an object, converted to the declared field types. */
    public static void fill(DynamicObject obj, JSONObject row) {
        DynamicObjectType type = obj.getDataEntityType();
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String name = e.getKey();
            Object v = e.getValue();
            IDataEntityProperty p = type.getProperty(name);
            if (p instanceof MulBasedataProp) {
                DynamicObjectCollection links = obj.getDynamicObjectCollection(name);
                for (Object id : (JSONArray) v) {
                    links.addNew().set("fbasedataid", id);
                }
            } else if (v instanceof JSONArray && (p == null || p instanceof DynamicCollectionProperty)) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(name);
                for (Object r : (JSONArray) v) {
                    fill(rows.addNew(), (JSONObject) r);
                }
            } else {
                obj.set(name, convert(p, v));
            }
        }
    }

    /** A JSON value converted to the type of the field (dates, decimals, booleans, numbers, text). */
    public static Object convert(IDataEntityProperty p, Object v) {
        if (v == null || !(p instanceof DynamicProperty)) {
            return v;
        }
        String kind = ((DynamicProperty) p).getFieldType();
        if (p instanceof DateTimeProp && v instanceof String) {
            return Values.parseDate((String) v);
        }
        if (p instanceof DateTimeProp && v instanceof Number) {
            return new java.util.Date(((Number) v).longValue());
        }
        if (p instanceof DecimalProp) {
            return new BigDecimal(v.toString());
        }
        if (p instanceof BooleanProp) {
            return v instanceof Boolean ? v : "1".equals(v.toString()) || "true".equals(v.toString());
        }
        if ("integer".equals(kind)) {
            return ((Number) v).intValue();
        }
        if (("long".equals(kind) || "pk".equals(kind)) && v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (p instanceof BasedataProp) {
            return v;
        }
        return v instanceof Number || v instanceof Boolean ? v.toString() : v;
    }

    private static TreeSet<String> presetFiles() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> dirs = Store.class.getClassLoader().getResources("preset");
            while (dirs.hasMoreElements()) {
                URL url = dirs.nextElement();
                if ("file".equals(url.getProtocol())) {
                    String[] files = new File(url.toURI()).list();
                    for (int i = 0; files != null && i < files.length; i++) {
                        if (files[i].endsWith(".json")) {
                            names.add(files[i]);
                        }
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                    while (entries.hasMoreElements()) {
                        String n = entries.nextElement().getName();
                        if (n.startsWith("preset/") && n.endsWith(".json")) {
                            names.add(n.substring("preset/".length()));
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("cannot list the preset rows", e);
        }
        return names;
    }
}
