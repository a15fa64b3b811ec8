// Stand-in for the platform (kd.bos): a check-box field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BooleanProp extends DynamicProperty {
    public BooleanProp(String name) {
        super(name);
    }
}
