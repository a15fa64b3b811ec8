// Stand-in for the platform (kd.bos): text checks.
package kd.bos.dataentity.utils;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** Null, or text that is only white space. */
    public static boolean isBlank(Object o) {
        return o == null || o.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object o) {
        return !isBlank(o);
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String trim(String s) {
        return s == null ? null : s.trim();
    }

    public static String substringAfter(String s, String separator) {
        if (isEmpty(s) || separator == null) {
            return s;
        }
        int i = s.indexOf(separator);
        return i < 0 ? "" : s.substring(i + separator.length());
    }
}
