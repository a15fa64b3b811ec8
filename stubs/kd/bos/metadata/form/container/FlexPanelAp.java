// Stand-in for the platform (kd.bos): a flex panel container of a form layout.
package kd.bos.metadata.form.container;

import kd.bos.metadata.form.ContainerAp;

public class FlexPanelAp extends ContainerAp {
}
