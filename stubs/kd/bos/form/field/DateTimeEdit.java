// Stand-in for the platform (kd.bos): DateTimeEdit, the control of a date-time field.
package kd.bos.form.field;

public class DateTimeEdit extends DateEdit {
}
