// Stand-in for the platform (kd.bos): UserEdit, the control of a user field.
package kd.bos.form.field;

public class UserEdit extends BasedataEdit {
}
