// Stand-in for the platform (kd.bos): AssistantEdit, the control of an assistant data field.
package kd.bos.form.field;

public class AssistantEdit extends BasedataEdit {
}
