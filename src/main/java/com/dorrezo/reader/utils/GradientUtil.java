/*
 * Builds a top-to-bottom linear gradient from three colour ints: the first at the top, the second
 * in the middle and the third at the bottom.
 */
package com.dorrezo.reader.utils;

import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;

public class GradientUtil {
    public static GradientDrawable createGradient(@ColorInt int now, @ColorInt int candle, @ColorInt int blood) {
        int[] colors = {now, candle, blood};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors); //创建drawable
        gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gradientDrawable;
    }
}
