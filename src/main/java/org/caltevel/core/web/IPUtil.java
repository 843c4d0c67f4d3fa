/*
 * Resolves client addresses and region names. A text table of IPv4 ranges is loaded once when the
 * class initializes. find converts the address to a number and scans the ranges in file order. The
 * first range that contains the address supplies the name tokens.
 */
package org.caltevel.core.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * IP工具, 地区取自 classpath:ipdata.txt (每行: 起始IP 结束IP 地区名...)
 */
public class IPUtil {

    /**
     * Filled during class initialization. A read failure therefore makes the class itself fail to
     * load.
     */
    private static final List<String[]> RANGES = load();

    /**
     * 客户端IP: X-Forwarded-For 中的各地址, 没有时为远程地址
     */
    public static String[] getIpAddrArray(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (forwarded == null || forwarded.trim().isEmpty())
            return new String[]{request.getRemoteAddr()};
        // Splits on commas and the spaces around them, so a header of "a , b" gives two entries.
        // The order of the header entries is kept.
        return forwarded.trim().split("\\s*,\\s*");
    }

    /**
     * IP所在地区名, 不在任何范围内时为空数组
     */
    public static String[] find(String ip) {
        long value = toLong(ip);
        for (String[] range : RANGES) {
            // The range bounds are converted again on every call. A first match wins, so
            // overlapping ranges resolve to whichever line comes first.
            if (value >= toLong(range[0]) && value <= toLong(range[1]))
                return Arrays.copyOfRange(range, 2, range.length);
        }
        return new String[0];
    }

    /**
     * IPv4转数值, 非IPv4时为-1
     */
    private static long toLong(String ip) {
        // Only a part count other than four yields -1. That value is below every converted range
        // start, so it never matches. A non-numeric part makes Integer.parseInt throw.
        String[] parts = ip.trim().split("\\.");
        if (parts.length != 4)
            return -1;
        long value = 0;
        for (String part : parts)
            value = value * 256 + Integer.parseInt(part);
        return value;
    }

    private static List<String[]> load() {
        List<String[]> ranges = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                IPUtil.class.getResourceAsStream("/ipdata.txt"), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                // The comment check reads the untrimmed line, so a "#" after leading spaces is not
                // treated as a comment.
                if (!line.trim().isEmpty() && !line.startsWith("#"))
                    ranges.add(line.trim().split("\\s+"));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ranges;
    }
}
