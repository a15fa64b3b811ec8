// Stand-in for the platform (kd.bos): MulComboEdit, the control of a multi-select combo field.
package kd.bos.form.field;

public class MulComboEdit extends ComboEdit {
}
