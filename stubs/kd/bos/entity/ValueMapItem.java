// Stand-in for the platform (kd.bos): one item of a combo field.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
    private String value;
    private LocaleString name;
    private String imageKey;

    public ValueMapItem(String imageKey, String value, LocaleString name) {
        this.imageKey = imageKey;
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public LocaleString getName() {
        return name;
    }

    /** Declared combo items are never hidden. */
    public boolean isItemVisible() {
        return true;
    }

    public String getImageKey() {
        return imageKey;
    }
}
