// Stand-in for the platform (kd.bos): EmailEdit, the control of an email field.
package kd.bos.form.field;

public class EmailEdit extends FieldEdit {
}
