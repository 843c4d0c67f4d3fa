/*
 * Turns Java objects into JSON text with Json-lib.
 */
package org.caltevel.core.util.json;

import net.sf.json.JSONSerializer;

/**
 * JSON工具
 */
public class JsonUtils {

    /**
     * 对象(实体、集合、数组)转JSON字符串
     */
    public static String convertToJson(Object object) {
        // JSONSerializer returns a JSON array for arrays and collections, and a JSON object for
        // beans.
        return JSONSerializer.toJSON(object).toString();
    }
}
