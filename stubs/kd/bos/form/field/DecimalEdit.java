// Stand-in for the platform (kd.bos): DecimalEdit, the control of a decimal field.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
}
