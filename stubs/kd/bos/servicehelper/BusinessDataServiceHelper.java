// Stand-in for the platform (kd.bos): loads whole objects from the in-memory store and creates new ones.
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import standin.EntityTypes;
import standin.Query;
import standin.Store;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityTypes.get(entity));
    }

    /** The stored object with that id, or null. The select fields are not needed: the whole object loads. */
    public static DynamicObject loadSingle(Object pk, String entity) {
        return Store.get().loadById(entity, pk);
    }

    public static DynamicObject loadSingle(Object pk, String entity, String selectFields) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject loadSingle(String entity, String selectFields, QFilter[] filters) {
        List<DynamicObject> rows = Query.load(entity, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters) {
        return load(entity, selectFields, filters, null);
    }

    public static DynamicObject[] load(String entity, String selectFields, QFilter[] filters, String orderBy) {
        return Query.load(entity, filters, orderBy).toArray(new DynamicObject[0]);
    }

    /** The stored objects with those ids, in the given order (ids not stored are skipped). */
    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> out = new java.util.ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = Store.get().loadById(type.getName(), pk);
            if (obj != null) {
                out.add(obj);
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectFields, QFilter[] filters) {
        Map<Object, DynamicObject> map = new LinkedHashMap<>();
        for (DynamicObject obj : Query.load(entity, filters, null)) {
            map.put(obj.getPkValue(), obj);
        }
        return map;
    }

    /** Basedata values are kept by id and read from the store when first used, so nothing is left to fill. */
    public static void loadRefence(Object[] dataEntities, IDataEntityType type) {
    }
}
