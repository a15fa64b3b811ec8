/*
 * Date helpers for sourcing: they shift a Date by hours, seconds, milliseconds or days through
 * Calendar, and they format date differences as text or as fractional hours. calculateDateTimes
 * keeps a start date, an end date and a day-count field of a DynamicObject consistent, building on
 * addDateBySeconds. getQueryHistoryDate reads a month count from the project's base data and turns
 * it into a number of days before the server time, using getDateByOffsetDay.
 */
package kd.scm.pds.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.scm.common.util.DateUtil;
import kd.scm.pds.common.extplugin.ExtPluginContext;

/**
 * desc: 日期工具类 <br>
 */
public class SrcDateUtils {


    /**
     * 在日期上叠加X小时
     *
     * @param date
     * @param hour
     * @return
     */
    public static Date addDateByHours(Date date, int hour) {
        // A null date returns null instead of failing. The input Date is left untouched and a new
        // Date is returned.
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.HOUR, hour);
        date = cal.getTime();
        cal = null;
        return date;
    }

    /**
     * 在日期上叠加X秒
     *
     * @param date
     * @param seconds
     * @return
     */
    public static Date addDateBySeconds(Date date, int seconds) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Negative seconds shift the date backwards, which calculateDateTimes relies on to move a
        // start date earlier.
        cal.add(Calendar.SECOND, seconds);
        date = cal.getTime();
        cal = null;
        return date;
    }


    /**
     * 在日期上叠加X毫秒
     *
     * @param date
     * @param millisecond
     * @return Date
     */
    public static Date addDateByMilliSeconds(Date date, int millisecond) {
        if (date == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MILLISECOND, millisecond);
        date = cal.getTime();
        cal = null;
        return date;

    }

    /**
     * 获得日期之间的差
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static String getDateDiffer(Date beginDate, Date endDate) {
        // These are the milliseconds per day, hour and minute. For example, a difference of
        // 90,061,000 ms gives 1 day, 1 hour and 1 minute, and leftover seconds are dropped.
        long nd = 1000 * 24 * 60 * 60;
        long nh = 1000 * 60 * 60;
        long nm = 1000 * 60;
        long diff = endDate.getTime() - beginDate.getTime();
        long day = diff / nd;
        long hour = diff % nd / nh;
        long min = diff % nd % nh / nm;

        // Below one whole day the day part is omitted, so 5,400,000 ms reads as 1 hour and 30
        // minutes in the localized pattern.
        if (day > 0) {
            return String.format(ResManager.loadKDString("%1$s天%2$s小时%3$s分钟", "SrcDateUtils_0", "scm-pds-common"), day, hour, min);
        } else {
            return String.format(ResManager.loadKDString("%1$s小时%2$s分钟", "SrcDateUtils_1", "scm-pds-common"), hour, min);
        }
    }

    /**
     * 计算两个日期之间差的小时数
     *
     * @param beginDate
     * @param endDate
     * @return
     */
    public static BigDecimal getDateDifferHours(Date beginDate, Date endDate) {
        long nh = 1000 * 60 * 60;
        long diff = endDate.getTime() - beginDate.getTime();
        // Returns fractional hours to two decimals, rounding half-down. For example, 5,400,000 ms
        // gives 1.50, and 1,230,000 ms (0.3416…) gives 0.34.
        return new BigDecimal(diff).divide(new BigDecimal(nh), 2, RoundingMode.HALF_DOWN);
    }

    /**
     * 获取 偏移量 addDay
     *
     * @param now
     * @param addDay
     * @return
     */
    public static final Date getDateByOffsetDay(Date now, int addDay) {
        Calendar calendar = Calendar.getInstance();
        // Clearing resets every field before setTime, and a negative addDay moves the date back.
        calendar.clear();
        calendar.setTime(now);
        calendar.add(Calendar.DATE, addDay);
        return calendar.getTime();
    }

    public static Date getMaxDate() {
        return DateUtil.string2date("2099-12-31", "yyyy-MM-dd");
    }

    /**
     * 获取当前时间
     *
     * @return
     */
    public static String getCurrentDateTime() {
        // A new SimpleDateFormat is created on each call, so this non-thread-safe class is never
        // shared. The time comes from TimeServiceHelper rather than the local clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(TimeServiceHelper.now());
    }

    /**
     * 计算日期时间规则
     *
     * @param changeField 当前发生变化的字段
     * @param varstadat   开始日期字段
     * @param virendat    结束日期字段
     * @param days        间隔天数字段
     */
    public static void calculateDateTimes(String changeField, DynamicObject obj,
                                          String varstadat, String virendat, String days) {
        BigDecimal secondsPerDay = new BigDecimal(86400);
        BigDecimal millisecond = new BigDecimal(1000);
        Date varstadatDate = obj.getDate(varstadat);
        Date virendatDate = obj.getDate(virendat);
        BigDecimal daysVal = obj.getBigDecimal(days);
        // When the start changes and the end is set, a cleared start also clears the end.
        // Otherwise the end becomes start plus days whenever the end is not after the start or
        // days is positive; for example, days 1.5 adds 129,600 seconds. Only when days is not
        // positive and the end is after the start is days recomputed from the gap, so 172,800,000
        // ms gives 2.00.
        if (changeField.equals(varstadat)) {
            if (null == varstadatDate && null != virendatDate) {
                obj.set(virendat, null);
            } else if (null != virendatDate && !varstadatDate.before(virendatDate)) {
                obj.set(virendat, addDateBySeconds(varstadatDate, daysVal.multiply(secondsPerDay).intValue()));
            } else if (daysVal.compareTo(BigDecimal.ZERO) > 0) {
                obj.set(virendat, addDateBySeconds(varstadatDate, daysVal.multiply(secondsPerDay).intValue()));
            } else if (null != virendatDate) {
                obj.set(days, new BigDecimal(virendatDate.getTime() - varstadatDate.getTime()).divide(millisecond).divide(secondsPerDay, 2, RoundingMode.HALF_DOWN));
            }
        } else if (changeField.equals(virendat)) {
            if (null == virendatDate && null != varstadatDate) {
                obj.set(varstadat, null);
            } else if (null != varstadatDate && !varstadatDate.before(virendatDate)) {
                obj.set(varstadat, addDateBySeconds(virendatDate, -daysVal.multiply(secondsPerDay).intValue()));
            } else if (daysVal.compareTo(BigDecimal.ZERO) > 0) {
                obj.set(varstadat, addDateBySeconds(virendatDate, -daysVal.multiply(secondsPerDay).intValue()));
            } else if (null != varstadatDate) {
                obj.set(days, new BigDecimal(virendatDate.getTime() - varstadatDate.getTime()).divide(millisecond).divide(secondsPerDay, 2, RoundingMode.HALF_DOWN));
            }
        } else if (changeField.equals(days)) {
            if (null != varstadatDate) {
                obj.set(virendat, addDateBySeconds(varstadatDate, daysVal.multiply(secondsPerDay).intValue()));
            } else if (null != virendatDate) {
                obj.set(varstadat, addDateBySeconds(virendatDate, -daysVal.multiply(secondsPerDay).intValue()));
            }
        }
    }

    /**
     * 获取查询历史价格时间 从当前时间往前推 monthnum 个月（每月按 30 天计），未配置时取默认值
     *
     * @param context
     * @return
     */
    public static Date getQueryHistoryDate(ExtPluginContext context) {
        QFilter projectFilter = new QFilter("id", "=", context.getProjectObj().getPkValue());
        DynamicObject baseObj = QueryServiceHelper.queryOne("src_project_base",
                "monthnum", projectFilter.toArray());
        int monthnum = baseObj.getInt("monthnum");
        // A monthnum of 0, which also covers an unset value, falls back to PdsDefaultConfigUtil's
        // default for src_project_base, with 24 passed as the fallback value.
        if (monthnum == 0) {
            monthnum = Integer.parseInt(PdsDefaultConfigUtil.getDefaultValue(context.getProjectObj(), "src_project",
                    "src_project_base", "monthnum", 24).toString());
        }
        // Months count as 30 days each, so 24 months goes back 720 days from the server time.
        return getDateByOffsetDay(TimeServiceHelper.now(), -monthnum * 30);
    }
}
