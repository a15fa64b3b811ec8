// Stand-in for the platform (kd.bos): an attachment panel of a form layout.
package kd.bos.metadata.form.control;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class AttachmentPanelAp extends ControlAp<Control> {
}
