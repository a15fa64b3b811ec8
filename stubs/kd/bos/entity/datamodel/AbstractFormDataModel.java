// Stand-in for the platform (kd.bos): AbstractFormDataModel, the base of a form's data model.
package kd.bos.entity.datamodel;

public abstract class AbstractFormDataModel implements IDataModel {
}
