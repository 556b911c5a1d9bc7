/*
 * Keeps at most one toast on screen. A singleton holds the last Toast, and each show cancels it
 * before it makes and shows a new one on the application context. The one-argument show uses App's
 * instance and the short duration.
 */
package com.dorrezo.reader.utils;

import android.content.Context;
import android.widget.Toast;

import com.dorrezo.reader.app.App;

/**
 * 单个 Toast，新的提示替换正在显示的
 */
public class ToastUtil {

    private static final ToastUtil instance = new ToastUtil();
    private Toast toast;

    public static ToastUtil getInstance() {
        return instance;
    }

    public void show(String msg) {
        show(App.getInstance(), msg, Toast.LENGTH_SHORT);
    }

    public void show(Context context, String msg, int duration) {
        cancel();
        toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        toast.show();
    }

    public void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
