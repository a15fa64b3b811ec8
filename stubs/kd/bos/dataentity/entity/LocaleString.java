// Stand-in for the platform (kd.bos): a multi-language text; this stand-in keeps one language.
package kd.bos.dataentity.entity;

import java.util.Map;

public class LocaleString {
    private String value;

    public LocaleString() {
    }

    public LocaleString(String value) {
        this.value = value;
    }

    /** Takes the first non-empty text of the map (one language here). */
    public static LocaleString fromMap(Map<String, String> map) {
        LocaleString ls = new LocaleString();
        if (map != null) {
            for (String v : map.values()) {
                if (v != null && !v.isEmpty()) {
                    ls.value = v;
                    break;
                }
            }
        }
        return ls;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
