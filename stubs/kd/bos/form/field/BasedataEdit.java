// Stand-in for the platform (kd.bos): BasedataEdit, the control of a basedata field.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
}
