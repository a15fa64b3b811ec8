// Stand-in for the platform (kd.bos): a multi-basedata field; its value is a collection of link rows (fbasedataid).
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MulBasedataProp extends DynamicCollectionProperty {
    private String baseEntityId;

    public MulBasedataProp(String name, String baseEntityId, DynamicObjectType linkType) {
        super(name, linkType);
        this.baseEntityId = baseEntityId;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public boolean isLinkRows() {
        return true;
    }
}
