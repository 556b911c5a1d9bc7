/*
 * Sets the activity window's brightness from an integer on a 0 to 255 scale, converting it to the
 * 0 to 1 float that the window attribute takes. Any failure is printed and ignored.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtils {
    public static void setWindowBrightness(Activity activity, int brightness) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Example: 128 gives about 0.502 and 255 gives 1.0.
            lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
