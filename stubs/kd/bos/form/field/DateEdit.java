// Stand-in for the platform (kd.bos): DateEdit, the control of a date field.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {
}
