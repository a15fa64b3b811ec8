// Stand-in for the platform (kd.bos): the root control of a bill form layout.
package kd.bos.metadata.form;

public class BillFormAp extends ContainerAp {
}
