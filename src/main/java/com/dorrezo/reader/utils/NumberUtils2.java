package com.dorrezo.reader.utils;

public class NumberUtils2 {
    /**
     * 将int转为long类型
     *
     * @param n
     * @return
     */
    public static long toLong(int n) {
        long result = 0;
        try {
            // Any int's decimal text parses as a long, so this returns n.
            result = Long.parseLong("" + n);
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
