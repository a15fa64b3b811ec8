// Stand-in for the platform (kd.bos): GroupEdit, the control of a group field.
package kd.bos.form.field;

public class GroupEdit extends BasedataEdit {
}
