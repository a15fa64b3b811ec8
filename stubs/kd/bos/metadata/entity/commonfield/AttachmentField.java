// Stand-in for the platform (kd.bos): an attachment field.
package kd.bos.metadata.entity.commonfield;

public class AttachmentField extends Field<Object> {
}
