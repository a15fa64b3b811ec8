// Stand-in for the platform (kd.bos): UnitEdit, the control of a unit field.
package kd.bos.form.field;

public class UnitEdit extends BasedataEdit {
}
