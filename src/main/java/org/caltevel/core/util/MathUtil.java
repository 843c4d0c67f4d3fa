/*
 * Lenient integer parsing that falls back to a caller-chosen default instead of throwing.
 */
package org.caltevel.core.util;

/**
 * 数字工具
 */
public class MathUtil {

    /**
     * 字符串转整数, 不是整数时返回默认值
     *
     * @param value        字符串
     * @param defaultValue 默认值
     */
    public static int parseInt(String value, int defaultValue) {
        if (value == null)
            return defaultValue;
        try {
            // Trimming lets " 12 " parse as 12. An out-of-range value such as "99999999999" throws
            // NumberFormatException and so returns the default.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
