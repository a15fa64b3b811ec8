// Stand-in for the platform (kd.bos): CityEdit, the control of a city field.
package kd.bos.form.field;

public class CityEdit extends FieldEdit {
}
