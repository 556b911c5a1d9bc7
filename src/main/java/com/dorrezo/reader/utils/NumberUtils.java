/*
 * Converts text and boxed numbers to int or long, answering 0 when text is null, blank or not an
 * integer, or when a Long is null.
 */
package com.dorrezo.reader.utils;

public class NumberUtils {

    /**
     * 非数字文本返回 0
     */
    public static int parseInt(String text) {
        try {
            // Trimming lets " 42 " parse as 42; null text fails at trim and is caught below.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    /**
     * null 返回 0
     */
    public static int toInt(Long value) {
        // intValue keeps only the low 32 bits, so values beyond the int range wrap.
        return value == null ? 0 : value.intValue();
    }

    /**
     * 将int转为long类型
     *
     * @param n
     * @return
     */
    public static long toLong(int n) {
        long result = 0;
        try {
            result = Long.parseLong("" + n);
        } catch (NumberFormatException e) {
        }
        return result;
    }
}
