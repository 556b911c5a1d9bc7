package com.dorrezo.reader.utils;

public class NumberUtils {

    /**
     * 非数字文本返回 0
     */
    public static int parseInt(String text) {
        try {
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
        return value == null ? 0 : value.intValue();
    }
}
