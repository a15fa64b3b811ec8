// Stand-in for the platform (kd.bos): MainOrgEdit, the control of the main org field.
package kd.bos.form.field;

public class MainOrgEdit extends OrgEdit {
}
