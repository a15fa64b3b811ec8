// Stand-in for the platform (kd.bos): DateRangeEdit, the control of a date range field.
package kd.bos.form.field;

public class DateRangeEdit extends FieldEdit {
}
