// Stand-in for the platform (kd.bos): the control of an entry column in a form layout.
package kd.bos.metadata.form.control;

public class EntryFieldAp extends FieldAp {
}
