package kd.scm.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则工具类
 */
public class RegExpUtil {

    /**
     * Returns the given group of the first match of regex in text, or null when text is null or
     * nothing matches.
     */
    public static String findString(String regex, String text, int group) {
        if (regex == null || text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile(regex).matcher(text);
        if (matcher.find()) {
            return matcher.group(group);
        }
        return null;
    }
}
