package kd.scm.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * Parses text with pattern; null for null or unparsable text.
     */
    public static Date string2date(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats date with pattern; null for a null date.
     */
    public static String date2str(Date date, String pattern) {
        if (date == null || pattern == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 00:00:00.000 of the day of date.
     */
    public static Date formatStartDate(Date date) {
        return setTime(date, 0, 0, 0);
    }

    /**
     * 23:59:59 of the day of date.
     */
    public static Date formatEndDate(Date date) {
        return setTime(date, 23, 59, 59);
    }

    /**
     * Whole calendar days from the day of from to the day of to (negative when to is earlier);
     * the time of day is ignored, so the 1st to the 3rd gives 2.
     */
    public static int daysBetween(Date from, Date to) {
        ZoneId zone = ZoneId.systemDefault();
        return (int) ChronoUnit.DAYS.between(Instant.ofEpochMilli(from.getTime()).atZone(zone).toLocalDate(),
                Instant.ofEpochMilli(to.getTime()).atZone(zone).toLocalDate());
    }

    private static Date setTime(Date date, int hour, int minute, int second) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
