/*
 * Null, empty, blank and digit-only checks for strings.
 */
package net.zenviza.util;

/**
 * 字符串工具类
 */
public class StringUtils {
    private StringUtils() {
    }

    /**
     * null或""
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * null、""或只含空白字符
     */
    public static boolean isBlank(String str) {
        // trim drops characters up to ' ', so "\t\n" counts as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 非空且只含数字0-9，如"1399515082"；"-1"、"1.5"、""都不是
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str))
            return false;
        for (int i = 0; i < str.length(); i++) {
            // Character.isDigit also accepts digits from other scripts, such as full-width ones,
            // beyond ASCII 0-9.
            if (!Character.isDigit(str.charAt(i)))
                return false;
        }
        return true;
    }
}
