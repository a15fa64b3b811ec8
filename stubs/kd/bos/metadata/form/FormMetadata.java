// Stand-in for the platform (kd.bos): the layout of a declared form.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.entity.EntityMetadata;

/**
 * getItems() is flat: nested controls (container children, entry columns) are listed too, each
 * pointing to its container by getParentId().
 */
public class FormMetadata {

    private final List<ControlAp<?>> items = new ArrayList<>();

    public List<ControlAp<?>> getItems() {
        return items;
    }

    public void bindEntityMetadata(EntityMetadata entityMetadata) {
    }
}
