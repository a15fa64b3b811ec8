package kd.scm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.EntryProp;

/**
 * 元数据工具类
 */
public class MetaDataUtil {

    private static final String SEQ = "seq";

    /**
     * The field keys of entry entryKey (a header entry or a sub-entry of one) of the entity, in
     * declaration order, without the entry's primary key, its row number (seq) and nested entries.
     * Empty when the entity has no such entry.
     */
    public static List<String> getColumnKey(String entityKey, String entryKey) {
        List<String> columns = new ArrayList<>();
        EntryProp entryProp = findEntry(EntityMetadataCache.getDataEntityType(entityKey), entryKey);
        if (entryProp == null) {
            return columns;
        }
        DynamicObjectType entryType = entryProp.getItemType();
        String pkName = entryType.getPrimaryKey() == null ? "id" : entryType.getPrimaryKey().getName();
        for (IDataEntityProperty property : entryType.getProperties()) {
            if (property instanceof EntryProp || pkName.equals(property.getName()) || SEQ.equals(property.getName())) {
                continue;
            }
            columns.add(property.getName());
        }
        return columns;
    }

    private static EntryProp findEntry(DynamicObjectType type, String entryKey) {
        for (IDataEntityProperty property : type.getProperties()) {
            if (!(property instanceof EntryProp)) {
                continue;
            }
            EntryProp entryProp = (EntryProp) property;
            if (entryKey.equals(entryProp.getName())) {
                return entryProp;
            }
            EntryProp subEntry = findEntry(entryProp.getItemType(), entryKey);
            if (subEntry != null) {
                return subEntry;
            }
        }
        return null;
    }
}
