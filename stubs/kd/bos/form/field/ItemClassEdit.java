// Stand-in for the platform (kd.bos): ItemClassEdit, the control of an item class field.
package kd.bos.form.field;

public class ItemClassEdit extends BasedataEdit {
}
