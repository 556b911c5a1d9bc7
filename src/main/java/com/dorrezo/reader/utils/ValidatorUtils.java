/*
 * Static checks on input strings (mobile number, digits only, bank card number) and masking of a
 * mobile number for display. Each check returns false for null.
 */
package com.dorrezo.reader.utils;

import android.text.TextUtils;

/**
 * 输入校验
 */
public class ValidatorUtils {

    /**
     * 11 位、以 1 开头的手机号
     */
    public static boolean isValidMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * 隐去中间四位：13812345678 显示为 138****5678
     */
    public static String maskMobile(String mobile) {
        // Shorter strings come back unchanged, because the kept first 3 and last 4 characters
        // would overlap.
        if (mobile == null || mobile.length() < 7) {
            return mobile;
        }
        return mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    public static boolean isNumeric(String text) {
        return !TextUtils.isEmpty(text) && text.matches("\\d+");
    }

    /**
     * 16 到 19 位数字
     */
    public static boolean isBankCard(String card) {
        return card != null && card.matches("\\d{16,19}");
    }
}
