/*
 * An ImageView that shows the same three-color top-line gradient from GradientUtil, built once and
 * cached in background. It is applied only by the AttributeSet constructors; an instance made with
 * just a Context shows no image.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorrezo.reader.utils.GradientUtil;
import com.dorrezo.writer.R;

public class TopBarShadow extends ImageView {
    Drawable background;

    public TopBarShadow(Context context) {
        super(context);
    }

    public TopBarShadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopBarShadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateBackground();
    }

    private void updateBackground() {
        // The gradient is built only on the first call and reused after that.
        if(background == null){
            background = GradientUtil.createGradient(
                    ContextCompat.getColor(getContext(), R.color.zl_config_top_line_start_color),
                    ContextCompat.getColor(getContext(), R.color.zl_config_top_line_mid_color),
                    ContextCompat.getColor(getContext(), R.color.zl_config_top_line_end_color));
        }
        setImageDrawable(background);
    }
}
