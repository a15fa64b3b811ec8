// Stand-in for the platform (kd.bos): a container control of a form layout.
package kd.bos.metadata.form;

import kd.bos.form.control.Control;

public class ContainerAp extends ControlAp<Control> {
}
