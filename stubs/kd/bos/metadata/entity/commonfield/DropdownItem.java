// Stand-in for the platform (kd.bos): a dropdown item of a toolbar item.
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Key, title and subtitle are set once, by the constructor.
 */
public class DropdownItem {

    private final String key;
    private final LocaleString title;
    private final LocaleString subTitle;

    public DropdownItem(String key, LocaleString title, LocaleString subTitle) {
        this.key = key;
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getKey() {
        return key;
    }

    public LocaleString getTitle() {
        return title;
    }

    public LocaleString getSubTitle() {
        return subTitle;
    }
}
