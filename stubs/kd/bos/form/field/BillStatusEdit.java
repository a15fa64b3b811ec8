// Stand-in for the platform (kd.bos): BillStatusEdit, the control of the bill status field.
package kd.bos.form.field;

public class BillStatusEdit extends ComboEdit {
}
