// Stand-in for the platform (kd.bos): IRefrencedataProvider, fills the referenced basedata of objects.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

@FunctionalInterface
public interface IRefrencedataProvider {

    void fillReferenceData(Object[] dataEntities, IDataEntityType dataEntityType);
}
