/*
 * Converts platform DynamicObject data between forms. It copies multi-basedata rows into a bill,
 * pulls out their ids and lists a container's non-basedata control keys. It also serializes
 * entities to maps and back with DcJsonSerializer. Every serializer path turns off the
 * database-only restriction, so properties that are not stored are written as well. The array and
 * list helpers return null for null input and an immutable empty list for empty input.
 */
package kd.scm.pds.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.DcJsonSerializer;
import kd.bos.dataentity.serialization.DynamicObjectSerializationBinder;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataPropEdit;

/**
 * <p>实体工具类</p>
 *
 */
public class DynamicObjectUtil {

    /**
     * 处理多基础fetch对象, 用于保存
     *
     * @param obj         单据
     * @param mulBdCols   多基础构成的数组
     */
    public static void setMulBdData(DynamicObject obj, DynamicObjectCollection mulBdCols, String pro) {
        DynamicObjectCollection newCols = obj.getDynamicObjectCollection(pro);

        DynamicObject bdObj = null;
        for (DynamicObject row : mulBdCols) {
            // Index 1 of each row is read as the referenced basedata object, and rows with null
            // there are skipped. Each hit appends a new row that holds only fbasedataid set to
            // that object's primary key. Existing rows in the target stay, and duplicates are not
            // filtered out.
            bdObj = (DynamicObject) row.get(1);
            if (bdObj == null) {
                continue;
            }
            DynamicObject cl = newCols.addNew();
            cl.set("fbasedataid", bdObj.getPkValue());
        }

    }


    /**
     * 处理多基础fetch对象, 用于查询
     *
     * @param rows 多基础构成的数组
     * @return 返回多基础
     */
    public static List<Long> getMulId(DynamicObjectCollection rows) {
        List<Long> ids = new ArrayList<>(16);
        // Null or empty input gives a new mutable empty list, not null as the serializers below
        // return.
        if (rows == null || rows.size() == 0) {
            return ids;
        }
        for (DynamicObject row : rows) {
            DynamicObject obj = (DynamicObject) row.get(1);
            if (obj != null) {
                // The cast needs Long primary keys; any other key type throws ClassCastException.
                ids.add((Long) obj.getPkValue());
            }

        }
        return ids;
    }

    /**
     * Returns the keys of the container's direct items in getItems order and leaves out basedata
     * property editors; nested containers are not opened.
     */
    public static List<String> getContainerProperties(Container container) {
        List<Control> items = container.getItems();
        List<String> properties = new ArrayList<>(items.size());
        for (Control control : items) {
            if (control instanceof BasedataPropEdit) {
                continue;
            }
            properties.add(control.getKey());
        }
        return properties;
    }

    public static List<Map<String, Object>> serializeToListMap(DynamicObject[] objects) {
        if (objects == null) {
            return null;
        }
        if (objects.length == 0) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(objects.length);
        for (DynamicObject object : objects) {
            // Each object gets its own binder and serializer built from its own type, so the array
            // may mix entity types, unlike the overloads that share one type.
            DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(object.getDynamicObjectType());
            binder.setOnlyDbProperty(false);
            DcJsonSerializer jsr = new DcJsonSerializer(binder);
            Map<String, Object> map = jsr.serializeToMap(object, null);
            list.add(map);
        }
        return list;
    }

    public static Map<String, Object> serializeToMap(DynamicObject object) {
        if (object == null) {
            return null;
        }
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(object.getDynamicObjectType());
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jsr = new DcJsonSerializer(binder);
        Map<String, Object> map = jsr.serializeToMap(object, null);
        return map;
    }

    public static List<Map<String, Object>> serializeToMap(DynamicObject[] objects, DynamicObjectType dt) {
        return serializeToMap(objects, dt, false);
    }

    /**
     * One binder built from dt serves every object, and isSerializeDefaultValue decides whether
     * default values are written; the two-argument overload passes false.
     */
    public static List<Map<String, Object>> serializeToMap(DynamicObject[] objects, DynamicObjectType dt, boolean isSerializeDefaultValue) {
        if (objects == null) {
            return null;
        }
        if (objects.length == 0) {
            return Collections.emptyList();
        }
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dt);
        binder.setOnlyDbProperty(false);
        binder.setSerializeDefaultValue(isSerializeDefaultValue);
        DcJsonSerializer jsr = new DcJsonSerializer(binder);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(objects.length);
        for (DynamicObject object : objects) {
            Map<String, Object> map = jsr.serializeToMap(object, null);
            list.add(map);
        }
        return list;
    }

    public static List<Map<String, Object>> serializeToMapWithOutDefaultValue(DynamicObject[] objects, DynamicObjectType dt) {
        if (objects == null) {
            return null;
        }
        if (objects.length == 0) {
            return Collections.emptyList();
        }
        // Like serializeToMap but the default-value flag is never set, so the binder's own setting
        // applies.
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dt);
        binder.setOnlyDbProperty(false);
        DcJsonSerializer jsr = new DcJsonSerializer(binder);
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(objects.length);
        for (DynamicObject object : objects) {
            Map<String, Object> map = jsr.serializeToMap(object, null);
            list.add(map);
        }
        return list;
    }

    public static List<DynamicObject> deserializeFromMap(List<Map<String, Object>> objects, DynamicObjectType dt) {
        if (objects == null) {
            return null;
        }
        if (objects.isEmpty()) {
            return Collections.emptyList();
        }
        DynamicObjectSerializationBinder binder = new DynamicObjectSerializationBinder(dt);
        binder.setOnlyDbProperty(false);
        // Default values are turned on before reading, and each map is cast back to a
        // DynamicObject of type dt.
        binder.setSerializeDefaultValue(true);
        DcJsonSerializer jsr = new DcJsonSerializer(binder);
        List<DynamicObject> list = new ArrayList<DynamicObject>(objects.size());
        for (Map<String, Object> object : objects) {
            DynamicObject dynamicObject = (DynamicObject) jsr.deserializeFromMap(object, null);
            list.add(dynamicObject);
        }
        return list;
    }
}
