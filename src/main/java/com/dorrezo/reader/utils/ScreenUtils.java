/*
 * Reads metrics from the window manager's default display to give screen width and height in
 * pixels, and converts dp to px using the resource density.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 用于手机屏幕分辨率,屏幕尺寸等相关信息的获取
 */
public class ScreenUtils {

    /**
     * 获取屏幕参数信息
     * @param context
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context){
        WindowManager windowManager= (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics=new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
    public static int getScreenHeight(Context context){
        return getDisplayMetrics(context).heightPixels;
    }
    public static int getScreenWidth(Context context){
        return getDisplayMetrics(context).widthPixels;
    }
    public static int dpToPx(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5,
        // plus 0.5 is 5.0, so 5 px.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }
}
