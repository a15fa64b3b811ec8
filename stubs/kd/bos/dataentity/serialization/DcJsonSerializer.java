// Stand-in for the platform (kd.bos): turns data objects into plain maps and back.
package kd.bos.dataentity.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import standin.Store;

public class DcJsonSerializer {
    private final DynamicObjectSerializationBinder binder;

    public DcJsonSerializer(DynamicObjectSerializationBinder binder) {
        this.binder = binder;
    }

    /** The object's values by property name: basedata as a map of their values, entries as lists of maps. */
    public Map<String, Object> serializeToMap(DynamicObject obj, Object context) {
        return toMap(obj, binder.getType() != null ? binder.getType() : obj.getDataEntityType(), 0);
    }

    private Map<String, Object> toMap(DynamicObject obj, DynamicObjectType type, int depth) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (IDataEntityProperty p : type.snapshot()) {
            String name = p.getName();
            Object v = obj.get(name);
            if (!binder.isSerializeDefaultValue() && !"id".equals(name)
                    && (!obj.hasRawValue(name) || Objects.equals(v, ((DynamicProperty) p).getDefaultValue()))) {
                continue;
            }
            if (v instanceof DynamicObjectCollection) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(toMap(row, row.getDataEntityType(), depth));
                }
                v = rows;
            } else if (v instanceof DynamicObject) {
                DynamicObject bd = (DynamicObject) v;
                v = depth > 2 ? bd.getPkValue() : toMap(bd, bd.getDataEntityType(), depth + 1);
            }
            map.put(name, v);
        }
        return map;
    }

    public Object deserializeFromMap(Map<String, Object> map, Object context) {
        DynamicObject obj = new DynamicObject(binder.getType());
        fill(obj, map);
        return obj;
    }

    @SuppressWarnings("unchecked")
    private static void fill(DynamicObject obj, Map<String, Object> map) {
        DynamicObjectType type = obj.getDataEntityType();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            IDataEntityProperty p = type.getProperty(e.getKey());
            Object v = e.getValue();
            if (p instanceof DynamicCollectionProperty && v instanceof List) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                rows.clear();
                for (Object row : (List<Object>) v) {
                    DynamicObject r = new DynamicObject(((DynamicCollectionProperty) p).getItemType());
                    fill(r, (Map<String, Object>) row);
                    rows.add(r);
                }
            } else if (p instanceof BasedataProp && v instanceof Map) {
                DynamicObject bd = new DynamicObject(((BasedataProp) p).getComplexType());
                fill(bd, (Map<String, Object>) v);
                obj.set(e.getKey(), bd);
            } else {
                obj.set(e.getKey(), Store.convert(p, v));
            }
        }
    }
}
