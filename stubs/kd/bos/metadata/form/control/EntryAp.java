// Stand-in for the platform (kd.bos): an entry grid of a form layout; its items are its columns.
package kd.bos.metadata.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.metadata.form.ControlAp;

public class EntryAp extends ControlAp<Control> {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }
}
