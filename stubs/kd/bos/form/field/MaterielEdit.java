// Stand-in for the platform (kd.bos): MaterielEdit, the control of a material field.
package kd.bos.form.field;

public class MaterielEdit extends BasedataEdit {
}
