// Stand-in for the platform (kd.bos): a data object; values by property name or dotted path.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.EntryProp;
import standin.EntityTypes;
import standin.Ref;
import standin.Values;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        DynamicProperty pk = type.getPrimaryKey();
        return get(pk != null ? pk.getName() : "id");
    }

    public Object get(int index) {
        return get(type.getProperties().get(index).getName());
    }

    public Object get(String name) {
        IDataEntityProperty p = property(name);
        if (p != null) {
            return valueOf((DynamicProperty) p);
        }
        int dot = name.indexOf('.');
        if (dot > 0) {
            String head = name.substring(0, dot);
            String rest = name.substring(dot + 1);
            Object raw = values.get(head);
            if (raw instanceof Ref && "id".equals(rest)) {
                return ((Ref) raw).getId();
            }
            Object v = get(head);
            return v instanceof DynamicObject ? ((DynamicObject) v).get(rest) : null;
        }
        if (name.endsWith("_id") && property(name.substring(0, name.length() - 3)) instanceof BasedataProp) {
            return idOf(name.substring(0, name.length() - 3));
        }
        // A name that is not a property, not a dotted path and not a basedata "_id" name gives
        // null here, while the platform's DynamicObject throws for a property its type does not
        // have.
        return null;
    }

    /** The id of a basedata value without loading it (0 when empty). */
    private Object idOf(String basedata) {
        Object raw = values.get(basedata);
        if (raw instanceof Ref) {
            return ((Ref) raw).getId();
        }
        if (raw instanceof DynamicObject) {
            return ((DynamicObject) raw).getPkValue();
        }
        return 0L;
    }

    private IDataEntityProperty property(String name) {
        IDataEntityProperty p = type.getProperty(name);
        if (p == null && !values.containsKey(name)) {
            for (IDataEntityProperty q : type.snapshot()) {
                if (q.getName().equalsIgnoreCase(name)) {
                    return q;
                }
            }
        }
        return p;
    }

    private Object valueOf(DynamicProperty p) {
        String name = p.getName();
        if (values.containsKey(name)) {
            Object v = values.get(name);
            if (v instanceof Ref) {
                DynamicObject resolved = ((Ref) v).resolve();
                if (resolved != null) {
                    values.put(name, resolved);
                }
                return resolved;
            }
            return v;
        }
        if (p instanceof DynamicCollectionProperty) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicCollectionProperty) p).getItemType(), this);
            values.put(name, rows);
            return rows;
        }
        return p.getDefaultValue();
    }

    public void set(String name, Object value) {
        IDataEntityProperty p = property(name);
        if (p == null) {
            int dot = name.indexOf('.');
            if (dot > 0) {
                Object head = get(name.substring(0, dot));
                if (head instanceof DynamicObject) {
                    ((DynamicObject) head).set(name.substring(dot + 1), value);
                }
                return;
            }
            if (name.endsWith("_id")) {
                IDataEntityProperty base = property(name.substring(0, name.length() - 3));
                if (base instanceof BasedataProp) {
                    set(base.getName(), value);
                    return;
                }
            }
            // An unknown name adds a new property to the type here instead of failing as the
            // platform does; the type object is shared, so every object built on it gains that
            // property.
            p = grow(name, value);
        }
        values.put(p.getName(), normalize((DynamicProperty) p, value));
    }

    private Object normalize(DynamicProperty p, Object value) {
        if (value == null && p instanceof DynamicCollectionProperty) {
            // an entry or multi-basedata set to null is left empty
            return new DynamicObjectCollection(((DynamicCollectionProperty) p).getItemType(), this);
        }
        if (p instanceof BasedataProp && value != null && !(value instanceof DynamicObject) && !(value instanceof Ref)) {
            Object id = value instanceof Number ? Long.valueOf(((Number) value).longValue()) : value;
            if (id instanceof String) {
                // a text pk (e.g. an entity object's number) stays text
                String text = ((String) id).trim();
                id = text.isEmpty() ? 0L : text.matches("-?\\d+") ? Long.valueOf(text) : text;
            }
            return Long.valueOf(0L).equals(id) ? null : new Ref(((BasedataProp) p).getBaseEntityId(), id, null);
        }
        if (p instanceof BooleanProp && value instanceof String) {
            // a check box set with "1"/"0" (or "true"/"false") holds a Boolean
            return "1".equals(((String) value).trim()) || "true".equalsIgnoreCase(((String) value).trim());
        }
        if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).getDynamicObjectType() == null
                && p instanceof DynamicCollectionProperty) {
            ((DynamicObjectCollection) value).setDynamicObjectType(((DynamicCollectionProperty) p).getItemType());
        }
        return value;
    }

    private DynamicProperty grow(String name, Object value) {
        DynamicProperty p;
        if (value instanceof DynamicObject && ((DynamicObject) value).getDataEntityType() instanceof MainEntityType) {
            BasedataProp bd = new BasedataProp(name, ((DynamicObject) value).getDataEntityType().getName());
            bd.setComplexType(((DynamicObject) value).getDataEntityType());
            p = bd;
        } else if (value instanceof DynamicObjectCollection) {
            DynamicObjectType item = ((DynamicObjectCollection) value).getDynamicObjectType();
            p = new EntryProp(name, item != null ? item : EntityTypes.entryType(name, null));
        } else {
            p = new DynamicProperty(name);
        }
        type.registerProperty(p);
        return (DynamicProperty) type.getProperty(name);
    }

    /** The raw stored value: a basedata kept by id is not loaded (used by the store). */
    public Object getRawValue(String name) {
        return values.get(name);
    }

    /** True when a value was set for the property (a default does not count; used by the store). */
    public boolean hasRawValue(String name) {
        return values.containsKey(name);
    }

    public DynamicObject getDynamicObject(String name) {
        Object v = get(name);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObject getDynamicObject(IDataEntityProperty property) {
        return getDynamicObject(property.getName());
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object v = get(name);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        // An unknown plain name creates and stores an empty entry here, where the platform throws
        // for a property the type does not have.
        if (v == null && property(name) == null && name.indexOf('.') < 0) {
            DynamicObjectCollection rows = new DynamicObjectCollection(EntityTypes.entryType(name, null), this);
            set(name, rows);
            return rows;
        }
        return v == null ? new DynamicObjectCollection() : null;
    }

    public String getString(String name) {
        Object v = get(name);
        if (v == null || v instanceof String) {
            return (String) v;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getPkValue());
        }
        return v.toString();
    }

    public long getLong(String name) {
        return toNumber(get(name)).longValue();
    }

    public int getInt(String name) {
        return toNumber(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v == null) {
            return BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s);
    }

    public boolean getBoolean(String name) {
        Object v = get(name);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).intValue() != 0;
        }
        return v != null && ("1".equals(v.toString().trim()) || "true".equalsIgnoreCase(v.toString().trim()));
    }

    public Date getDate(String name) {
        Object v = get(name);
        if (v == null || v instanceof Date) {
            return (Date) v;
        }
        if (v instanceof Number) {
            return new Date(((Number) v).longValue());
        }
        return Values.parseDate(v.toString());
    }

    private static Number toNumber(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return (Number) v;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof DynamicObject) {
            return toNumber(((DynamicObject) v).getPkValue());
        }
        if (v instanceof Ref) {
            return toNumber(((Ref) v).getId());
        }
        String s = v.toString().trim();
        return s.isEmpty() ? 0L : new BigDecimal(s);
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }
}
