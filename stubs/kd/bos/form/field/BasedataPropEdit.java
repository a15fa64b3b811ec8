// Stand-in for the platform (kd.bos): BasedataPropEdit, shows a property of a basedata field.
package kd.bos.form.field;

public class BasedataPropEdit extends FieldEdit {

    private String refBasedataProp;
    private String refDisplayProp;

    /** The basedata field whose object is shown. */
    public String getRefBasedataProp() {
        return refBasedataProp;
    }

    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    /** The property of that object that is shown. */
    public String getRefDisplayProp() {
        return refDisplayProp;
    }

    public void setRefDisplayProp(String refDisplayProp) {
        this.refDisplayProp = refDisplayProp;
    }
}
