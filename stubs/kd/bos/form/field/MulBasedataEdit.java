// Stand-in for the platform (kd.bos): MulBasedataEdit, the control of a multi-basedata field.
package kd.bos.form.field;

public class MulBasedataEdit extends FieldEdit {
}
