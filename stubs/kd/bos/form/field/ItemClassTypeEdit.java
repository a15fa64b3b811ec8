// Stand-in for the platform (kd.bos): ItemClassTypeEdit, the control of an item class type field.
package kd.bos.form.field;

public class ItemClassTypeEdit extends FieldEdit {
}
