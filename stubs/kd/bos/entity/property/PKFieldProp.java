// Stand-in for the platform (kd.bos): the primary key field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class PKFieldProp extends DynamicProperty {

    public PKFieldProp(String name) {
        super(name);
    }

    /** True when the key refers to another object's id; the stand-in's keys are all plain ids. */
    public boolean isRefId() {
        return false;
    }
}
