// Stand-in for the platform (kd.bos): AddressEdit, the control of an address field.
package kd.bos.form.field;

public class AddressEdit extends FieldEdit {
}
