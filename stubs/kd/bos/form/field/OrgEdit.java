// Stand-in for the platform (kd.bos): OrgEdit, the control of an org field.
package kd.bos.form.field;

public class OrgEdit extends BasedataEdit {
}
