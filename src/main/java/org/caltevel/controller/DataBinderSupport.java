/*
 * Property editors for form binding. Strings are trimmed, and null is turned into "" both ways.
 * Integer, Long and Double are parsed only when the text is a plain decimal number; otherwise the
 * bound value becomes null instead of a binding error. BaseController copies these per binder
 * rather than using them directly.
 */
package org.caltevel.controller;

import java.beans.PropertyEditorSupport;
import java.util.regex.Pattern;

/**
 * 数据绑定支持
 *
 */
public class DataBinderSupport {

	/**
     * 字符串编辑器
     */
    public static final PropertyEditorSupport StringEditor = new PropertyEditorSupport() {
        public String getAsText() {
            Object obj = getValue();
            // A null value renders as "", so form fields show empty rather than "null".
            if (obj != null) return obj.toString().trim();
            else return "";
        }

        public void setAsText(String text) {
            // Null input becomes "", so a String field bound through this editor never receives
            // null.
            if (text != null) setValue(text.trim());
            else setValue("");
        }
    };

    /**
     * Integer编辑器
     */
    public static final PropertyEditorSupport IntegerEditor = new PropertyEditorSupport() {        
        public String getAsText() {
            Object obj = getValue();
            if (obj != null)
                return obj.toString();
            else
                return "";
        }

        public void setAsText(String text) throws IllegalArgumentException {
        	// Accepts an optional minus sign and digits only: "-12" passes, while "+5", " 5",
        	// "1.0" and "" all bind as null.
        	String intReg="^-?[0-9]\\d*$";
            Pattern intPattern = Pattern.compile(intReg);
            if (!intPattern.matcher(text).matches()) {
                setValue(null);
            } else {
                try {
                    setValue(Integer.parseInt(text));
                } catch (NumberFormatException e) { // 超出范围
                    // Text like "2147483648" matches the pattern but overflows int, so it also
                    // binds as null.
                    setValue(null);
                }
            }
        }
    };

    /**
     * Long编辑器
     */
    public static final PropertyEditorSupport LongEditor = new PropertyEditorSupport() {
        public String getAsText() {
            Object obj = getValue();
            if (obj != null)
                return obj.toString();
            else
                return "";
        }

        public void setAsText(String text) throws IllegalArgumentException {
        	String longReg="^-?[0-9]\\d*$";
            Pattern longPattern = Pattern.compile(longReg);
            if (!longPattern.matcher(text).matches()) {
                setValue(null);
            } else {
                try {
                    setValue(Long.parseLong(text));
                } catch (NumberFormatException e) { // 超出范围
                    // Same as the Integer editor: digits beyond the long range, e.g.
                    // "9223372036854775808", bind as null.
                    setValue(null);
                }
            }
        }
    };

    /**
     * Double编辑器
     */
    public final static PropertyEditorSupport DoubleEditor = new PropertyEditorSupport() {
        public String getAsText() {
            Object obj = getValue();
            if (obj != null)
                return obj.toString();
            else
                return "";
        }

        public void setAsText(String text) throws IllegalArgumentException {
        	// Digits are required on both sides of the point: "3.5" and "-2" pass, while ".5",
        	// "5." and "1e3" bind as null. No overflow catch is needed, since an over-long digit
        	// string parses to Infinity instead of throwing.
        	String doubleReg="^(-?\\d+)(\\.\\d+)?$";
            Pattern doublePattern = Pattern.compile(doubleReg);
            if (!doublePattern.matcher(text).matches()) {
                setValue(null);
            } else {
                setValue(Double.parseDouble(text));
            }
        }
    };
}
