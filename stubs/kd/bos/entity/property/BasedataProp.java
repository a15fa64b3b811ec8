// Stand-in for the platform (kd.bos): a basedata field; its value is an object of the referenced entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;

public class BasedataProp extends DynamicComplexProperty {
    private String baseEntityId;

    public BasedataProp(String name, String baseEntityId) {
        super(name);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public DynamicObjectType getComplexType() {
        DynamicObjectType type = super.getComplexType();
        if (type == null && baseEntityId != null) {
            type = EntityMetadataCache.getDataEntityType(baseEntityId);
            setComplexType(type);
        }
        return type;
    }

    /** The "number" property of the referenced entity. */
    public DynamicProperty getNumbProp() {
        DynamicObjectType type = getComplexType();
        IDataEntityProperty p = type.getProperty("number");
        if (p == null) {
            DynamicProperty number = new DynamicProperty("number");
            number.setFieldType("text");
            type.registerProperty(number);
            p = number;
        }
        return (DynamicProperty) p;
    }
}
