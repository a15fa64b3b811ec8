package kd.scm.pds.common.util;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公告模板工具类
 *
 * A template names a value with a token "{entity$field}", for example "{src_project$billno}". A
 * field of an entry row is written "{entity$entry.field}", for example
 * "{src_project$entryentity.material}"; the part before the first dot is the entry key.
 */
public class PdsNoticeTplUtil {

    // One brace token whose body holds "$": group 1 is the entity key, group 2 the field.
    private static final Pattern TOKEN_PATTERN = Pattern.compile("\\{([^{}$]+)\\$([^{}]+)\\}");

    /**
     * The entity keys used by the template's tokens, in order of first use. The set is mutable.
     */
    public static Set<String> getEntityKeySetByTpl(String html) {
        Set<String> entityKeySet = new LinkedHashSet<>(8);
        if (null == html) {
            return entityKeySet;
        }
        Matcher matcher = TOKEN_PATTERN.matcher(html);
        while (matcher.find()) {
            entityKeySet.add(matcher.group(1).trim());
        }
        return entityKeySet;
    }

    /**
     * The entry keys used by the template's tokens ("{entity$entry.field}"), in order of first use.
     * Tokens of header fields add nothing. The set is mutable.
     */
    public static Set<String> getEntryKeySetByTpl(String html) {
        Set<String> entryKeySet = new LinkedHashSet<>(4);
        if (null == html) {
            return entryKeySet;
        }
        Matcher matcher = TOKEN_PATTERN.matcher(html);
        while (matcher.find()) {
            String field = matcher.group(2).trim();
            int dotIndex = field.indexOf('.');
            if (dotIndex > 0) {
                entryKeySet.add(field.substring(0, dotIndex));
            }
        }
        return entryKeySet;
    }
}
