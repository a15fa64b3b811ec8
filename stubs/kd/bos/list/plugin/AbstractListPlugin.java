// Stand-in for the platform (kd.bos): AbstractListPlugin, a plug-in of a list form.
package kd.bos.list.plugin;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractListPlugin extends AbstractFormPlugin {

    /** Before the list loads its rows: plug-ins add filters to e.getQFilters(). */
    public void setFilter(SetFilterEvent e) {
    }
}
