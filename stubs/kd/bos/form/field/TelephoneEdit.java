// Stand-in for the platform (kd.bos): TelephoneEdit, the control of a telephone field.
package kd.bos.form.field;

public class TelephoneEdit extends FieldEdit {
}
