// Stand-in for the platform (kd.bos): the rows of an entry, a multi-basedata field or a query.
package kd.bos.dataentity.entity;

import java.util.ArrayList;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
    private DynamicObjectType type;

    public DynamicObjectCollection() {
    }

    public DynamicObjectCollection(DynamicObjectType type, Object parent) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        if (type == null && !isEmpty()) {
            return get(0).getDataEntityType();
        }
        return type;
    }

    public void setDynamicObjectType(DynamicObjectType type) {
        this.type = type;
    }

    /** Appends a new row of the item type and returns it (its seq is its position, from 1). */
    public DynamicObject addNew() {
        DynamicObjectType itemType = getDynamicObjectType();
        DynamicObject row = new DynamicObject(itemType != null ? itemType : new DynamicObjectType("row"));
        add(row);
        if (row.getDataEntityType().getProperty("seq") != null) {
            row.set("seq", size());
        }
        return row;
    }

    public int getRowCount() {
        return size();
    }
}
