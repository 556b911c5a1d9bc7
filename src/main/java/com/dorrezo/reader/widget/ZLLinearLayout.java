/*
 * A LinearLayout that hands its enabled and pressed changes to a PressedViewHelper built from the
 * XML attributes; the helper then adjusts alpha and background state. The helper exists only when
 * an AttributeSet constructor ran, so without one both overrides act like a plain LinearLayout.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dorrezo.reader.utils.PressedViewHelper;

@Deprecated
public class ZLLinearLayout extends LinearLayout  {

    PressedViewHelper helper;

    public ZLLinearLayout(Context context) {
        super(context);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new PressedViewHelper(this, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null check covers the Context-only constructor and any call made before initHelper
        // assigns the helper.
        if (helper != null) helper.applyAlpha(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // The helper gets the new pressed flag only after the framework has applied it to the
        // view.
        if (helper != null) helper.applyBackgroundState(this, pressed);
    }

    public ZLLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    public ZLLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs);
    }
}
