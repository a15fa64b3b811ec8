// Stand-in for the platform (kd.bos): the primary key field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PKFieldProp extends DynamicProperty {
    private boolean refId;

    public PKFieldProp() {
    }

    public PKFieldProp(String name) {
        super(name);
    }

    /** True when the key refers to another object's id (not the case for the plain keys here). */
    public boolean isRefId() {
        return refId;
    }
}
