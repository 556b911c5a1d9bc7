/*
 * Debounces taps with two separate static timestamps, one with a 500 ms window and one with 300
 * ms. Each check returns true inside its window after the last accepted tap; otherwise it records
 * the current time and returns false.
 */
package com.dorrezo.reader.utils;

public class ClickUtils {

    private static long lastDoubleClickTime;
    private static long lastRepeatTapTime;
    /**
     * 是否连续点击
     */
    public static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastDoubleClickTime;
        // A rejected tap leaves the timestamp unchanged. With taps at 0, 400 and 800 ms, the first
        // and third are accepted.
        if (timeD < 500) {// 判断点击时间差
            return true;
        }
        lastDoubleClickTime = currentTime;
        return false;
    }

    /**
     * 是否连续点击，阈值0.3s
     */
    public static boolean isRepeatTap() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastRepeatTapTime;
        if (timeD < 300) {// 判断点击时间差
            return true;
        }
        lastRepeatTapTime = currentTime;
        return false;
    }
}
