// Stand-in for the platform (kd.bos): AmountEdit, the control of an amount field.
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
}
