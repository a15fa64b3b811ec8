// Stand-in for the platform (kd.bos): SplitContainer, two panes that can collapse.
package kd.bos.form.control;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.form.container.Container;

public class SplitContainer extends Container {

    private final Map<SplitDirection, Boolean> collapsed = new EnumMap<>(SplitDirection.class);

    public void changeFlexStatus(SplitDirection direction, boolean collapse) {
        collapsed.put(direction, collapse);
    }

    public boolean isCollapsed(SplitDirection direction) {
        return Boolean.TRUE.equals(collapsed.get(direction));
    }

    /**
     * Ignores the width; the platform applies it to the sub-containers.
     */
    public void setSubContainerMinWidth(int width) {
    }
}
