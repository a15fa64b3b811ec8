// Stand-in for the platform (kd.bos): AbstractBillPlugIn, a plug-in of a bill form.
package kd.bos.bill;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBillPlugIn extends AbstractFormPlugin {
}
