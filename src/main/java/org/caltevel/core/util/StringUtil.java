/*
 * Generates random identifiers.
 */
package org.caltevel.core.util;

import java.util.UUID;

/**
 * 字符串工具
 */
public class StringUtil {

    /**
     * 随机UUID(不含"-")
     */
    public static String getRandomUUID() {
        // Removing the four hyphens leaves 32 hexadecimal characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
