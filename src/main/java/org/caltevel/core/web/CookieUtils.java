/*
 * Static helpers that write, read and expire cookies through the servlet API.
 */
package org.caltevel.core.web;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie工具
 */
public class CookieUtils {

    /**
     * 保存cookie
     *
     * @param maxAge 有效秒数, null为浏览器会话期间
     * @param path   路径, null为"/"
     */
    public static void saveCookie(HttpServletResponse response, String name, String value, Integer maxAge, String path) {
        Cookie cookie = new Cookie(name, value);
        // With a null path the cookie goes out on "/", so it covers every URI of the site.
        cookie.setPath(path == null ? "/" : path);
        // With a null maxAge the servlet default applies, and the cookie lasts only for the
        // browser session.
        if (maxAge != null)
            cookie.setMaxAge(maxAge);
        response.addCookie(cookie);
    }

    /**
     * 取cookie的值, 没有时返回null
     */
    public static String getCookie(HttpServletRequest request, String name) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                // Returns the first cookie with a matching name. A request with no cookies at all
                // yields null from getCookies, which the check above handles.
                if (cookie.getName().equals(name))
                    return cookie.getValue();
            }
        }
        return null;
    }

    /**
     * 删除cookie
     */
    public static void delCookie(HttpServletRequest request, HttpServletResponse response, String name) {
        // Sends an empty value with max age 0 on path "/". Browsers match cookies by name and
        // path, so this expires only a cookie that was set on "/".
        saveCookie(response, name, "", 0, null);
    }
}
