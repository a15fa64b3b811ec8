// Stand-in for the platform (kd.bos): FieldEdit, the control of one field of the form's data.
package kd.bos.form.field;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.control.Control;
import standin.form.FormModel;

public class FieldEdit extends Control {

    private boolean mustInput;

    /** The field's property (header or entry) on the form's entity type. */
    public IDataEntityProperty getProperty() {
        return ((FormModel) getModel()).findProperty(getKey());
    }

    public boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(boolean mustInput) {
        this.mustInput = mustInput;
    }
}
