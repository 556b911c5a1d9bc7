/*
 * Casts the result of findViewById to the view type the caller assigns it to, without a check.
 */
package com.dorrezo.reader.utils;

import android.view.View;

public class ViewUtils {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findView(View view, int id) {
        return (T) view.findViewById(id);
    }
}
