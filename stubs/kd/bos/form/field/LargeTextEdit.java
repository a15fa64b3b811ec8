// Stand-in for the platform (kd.bos): LargeTextEdit, the control of a large text field.
package kd.bos.form.field;

public class LargeTextEdit extends FieldEdit {
}
