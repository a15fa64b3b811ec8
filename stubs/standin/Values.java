// Stand-in for the platform: value conversions and comparisons shared by the data objects and the query engine.
package standin;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public final class Values {
    public static Date parseDate(String s) {
        String t = s.trim();
        if (t.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(t.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(t);
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a date: " + s, e);
        }
    }

    /** A value as it is compared: ids for objects, 1/0 for booleans, text for locale strings. */
    public static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Ref) {
            return ((Ref) v).getId();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 1 : 0;
        }
        if (v instanceof LocaleString) {
            return v.toString();
        }
        if (v instanceof Character) {
            return v.toString();
        }
        return v;
    }

    static BigDecimal number(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    public static boolean same(Object a, Object b) {
        Integer c = compare(a, b);
        return c != null && c == 0;
    }

    /** Compares two values (numbers by value, dates by time, else as text); null when one side is null. */
    public static Integer compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return null;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null && (a instanceof Number || b instanceof Number)) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date da = a instanceof Date ? (Date) a : parseDate(a.toString());
            Date db = b instanceof Date ? (Date) b : parseDate(b.toString());
            return da == null || db == null ? null : da.compareTo(db);
        }
        return a.toString().compareTo(b.toString());
    }
}
