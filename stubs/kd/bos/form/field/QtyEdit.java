// Stand-in for the platform (kd.bos): QtyEdit, the control of a quantity field.
package kd.bos.form.field;

public class QtyEdit extends DecimalEdit {
}
