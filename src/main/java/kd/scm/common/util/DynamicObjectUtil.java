package kd.scm.common.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;

/**
 * 实体工具类: property lists read from an entity's declared type.
 */
public class DynamicObjectUtil {

    private static final String ID = "id";

    /**
     * A comma list of the entity's header properties, primary key first, usable as the select
     * list of load and query. Basedata properties are listed by their plain name. With withEntry
     * the fields of each entry (and sub-entry) follow as "entrykey.field"; without it entries
     * are left out.
     */
    public static String getSelectfields(String entityName, boolean withEntry) {
        DynamicObjectType type = EntityMetadataCache.getDataEntityType(entityName);
        List<String> fields = new ArrayList<>();
        String pkName = type.getPrimaryKey() == null ? ID : type.getPrimaryKey().getName();
        fields.add(pkName);
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (name == null || name.isEmpty() || pkName.equals(name)) {
                continue;
            }
            if (property instanceof EntryProp) {
                if (withEntry) {
                    addEntryFields(fields, (EntryProp) property);
                }
                continue;
            }
            fields.add(name);
        }
        return String.join(",", fields);
    }

    private static void addEntryFields(List<String> fields, EntryProp entryProp) {
        String entryKey = entryProp.getName();
        for (IDataEntityProperty property : entryProp.getItemType().getProperties()) {
            if (property instanceof EntryProp) {
                addEntryFields(fields, (EntryProp) property);
            } else {
                fields.add(entryKey + '.' + property.getName());
            }
        }
    }

    /**
     * The names of the properties of obj's type, entries included, in declaration order, but for the primary key.
     */
    public static List<String> getDynamicAllProperties(DynamicObject obj) {
        // The primary key is left out: callers copy these properties onto other objects, which keep
        // their own ids.
        List<String> properties = new ArrayList<>();
        for (IDataEntityProperty property : obj.getDynamicObjectType().getProperties()) {
            if (property != obj.getDynamicObjectType().getPrimaryKey()) {
                properties.add(property.getName());
            }
        }
        return properties;
    }

    /**
     * The keys of the grid's columns, in order, basedata columns included.
     */
    public static List<String> getContainerProperties(EntryGrid entryGrid) {
        List<Control> items = entryGrid.getItems();
        List<String> properties = new ArrayList<>(items.size());
        for (Control control : items) {
            properties.add(control.getKey());
        }
        return properties;
    }

    /**
     * The rows keyed by String.valueOf(row.get(keyField)), in row order; a later row with the
     * same key replaces an earlier one.
     */
    public static Map<String, DynamicObject> colsToMap(DynamicObjectCollection cols, String keyField) {
        Map<String, DynamicObject> map = new LinkedHashMap<>();
        if (cols == null) {
            return map;
        }
        for (DynamicObject row : cols) {
            map.put(String.valueOf(row.get(keyField)), row);
        }
        return map;
    }
}
