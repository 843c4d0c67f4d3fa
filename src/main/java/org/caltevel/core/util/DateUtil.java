/*
 * Supplies current-time strings in three fixed patterns. FastDateFormat is thread-safe, so the
 * shared static formatters can be used from any request thread.
 */
package org.caltevel.core.util;

import java.util.Date;

import org.apache.commons.lang.time.FastDateFormat;

/**
 * 日期工具(格式线程安全)
 */
public class DateUtil {

    /**
     * Public so callers can format their own dates in the same pattern.
     */
    public static final FastDateFormat Y2D_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");

    public static final FastDateFormat Y2DTIME_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

    /**
     * Eight digits with no separators, so daily file names sort in date order.
     */
    private static final FastDateFormat DAY_FORMAT = FastDateFormat.getInstance("yyyyMMdd");

    /**
     * 系统当前时间
     */
    public static Date getSystemDate() {
        // Each call makes a new Date. Two calls made on either side of midnight can return
        // different days.
        return new Date();
    }

    /**
     * 当天日期串(yyyyMMdd), 用作日志文件名
     */
    public static String getSystemDateString() {
        return DAY_FORMAT.format(getSystemDate());
    }

    /**
     * 当前日期时间(yyyy-MM-dd HH:mm:ss)
     */
    public static String getSystemDateOfString() {
        return Y2DTIME_FORMAT.format(getSystemDate());
    }

    /**
     * 当前日期(yyyy-MM-dd)
     */
    public static String getSystemDateOfY2D() {
        return Y2D_FORMAT.format(getSystemDate());
    }
}
