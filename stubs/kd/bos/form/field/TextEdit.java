// Stand-in for the platform (kd.bos): TextEdit, the control of a text field.
package kd.bos.form.field;

public class TextEdit extends FieldEdit {
}
