// Stand-in for the platform (kd.bos): a property holding a collection of rows (entry or multi-basedata links).
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicCollectionProperty extends DynamicProperty {
    private DynamicObjectType itemType;

    public DynamicCollectionProperty(String name, DynamicObjectType itemType) {
        super(name);
        this.itemType = itemType;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    /** The type of the rows (entry rows, or the link rows of a multi-basedata field). */
    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return itemType;
    }

    /** True for the link rows of a multi-basedata field (not an entry of the bill). */
    public boolean isLinkRows() {
        return false;
    }
}
