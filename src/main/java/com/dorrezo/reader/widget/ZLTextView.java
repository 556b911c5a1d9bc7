/*
 * A TextView that sends enabled changes to PressedViewHelper.applyAlpha and pressed changes to
 * applyBackgroundState, using a helper built from the XML attributes. With no AttributeSet no
 * helper is made, and both overrides behave as in TextView.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dorrezo.reader.utils.PressedViewHelper;

public class ZLTextView extends TextView  {


    PressedViewHelper helper;

    public ZLTextView(Context context) {
        super(context);
    }

    private void initHelper(AttributeSet attrs) {
        helper = new PressedViewHelper(this, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The helper is null until initHelper runs, so calls during construction, or on a
        // Context-only instance, only reach TextView.
        if (helper != null) helper.applyAlpha(this, enabled);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (helper != null) helper.applyBackgroundState(this, pressed);
    }

    public ZLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelper(attrs);
    }

    public ZLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelper(attrs);
    }
}
