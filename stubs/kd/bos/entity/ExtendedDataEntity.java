// Stand-in for the platform (kd.bos): ExtendedDataEntity, one object an operation runs on, as validators see it.
package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

public class ExtendedDataEntity {

    private final DynamicObject dataEntity;
    private final int dataEntityIndex;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    /** The object's position among the operation's objects. */
    public int getDataEntityIndex() {
        return dataEntityIndex;
    }
}
