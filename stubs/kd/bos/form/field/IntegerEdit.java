// Stand-in for the platform (kd.bos): IntegerEdit, the control of an integer field.
package kd.bos.form.field;

public class IntegerEdit extends FieldEdit {
}
