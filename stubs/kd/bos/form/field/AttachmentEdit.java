// Stand-in for the platform (kd.bos): AttachmentEdit, the control of an attachment field.
package kd.bos.form.field;

public class AttachmentEdit extends FieldEdit {
}
