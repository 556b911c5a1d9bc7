/*
 * Gives a TextView or a LinearLayout a pressed and a disabled look from ZLPressedView style
 * attributes. Each constructor reads the attributes and derives the pressed colours by scaling HSV
 * brightness. applyBackgroundState switches a ColorDrawable or GradientDrawable background between
 * the normal and the pressed colour, and applyAlpha fades a disabled view.
 */
package com.dorrezo.reader.utils;

import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import com.dorrezo.writer.R;

public class PressedViewHelper {
    /**
     * The resting background colour; 0 (unset) makes applyBackgroundState do nothing.
     */
    int normalColor;
    /**
     * Set only when pressedAlpha is above 0 and normalColor is set; otherwise it stays 0.
     */
    int pressedColor;
    /**
     * A brightness factor, not an alpha: 0.8 scales an HSV value of 0.5 to 0.4. A value of 0 or
     * below turns pressed colours off.
     */
    float pressedAlpha;
    /**
     * View alpha while disabled; an unset attribute reads 0, which makes a disabled view fully
     * transparent.
     */
    float disabledAlpha;
    int enabledTextColor;
    int disabledTextColor;

    public PressedViewHelper(TextView view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ZLPressedView, R.attr.ZLPressedViewStyle, 0);
        // An attribute that is not set reads as 0.
        pressedAlpha = a.getFloat(R.styleable.ZLPressedView_pressedAlpha, 0);
        disabledAlpha = a.getFloat(R.styleable.ZLPressedView_disabledAlpha, 0);
        normalColor = a.getColor(R.styleable.ZLPressedView_normalColor, 0);
        a.recycle();

        if (view instanceof TextView) {
            enabledTextColor = view.getTextColors().getColorForState(new int[]{android.R.attr.state_enabled}, 0);
            // The negative id asks for the colour of a state that lacks state_enabled.
            disabledTextColor = view.getTextColors().getColorForState(new int[]{-android.R.attr.state_enabled}, 0);
        }

        if (pressedAlpha > 0) {
            applyTextColors(view);
            if (normalColor != 0) {
                pressedColor = darkenColor(normalColor, pressedAlpha);
            }
        }

        // A disabled view is also made non-clickable, so it never receives presses.
        view.setClickable(view.isEnabled());
        applyAlpha(view, view.isEnabled());
    }

    private void applyTextColors(TextView view) {
        // ColorStateList takes the first row that matches, so the pressed row must come before the
        // empty catch-all row.
        int[][] states = {
                {android.R.attr.state_enabled, android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                darkenColor(enabledTextColor, pressedAlpha),
                enabledTextColor
        };
        // When a disabled colour exists it goes first; otherwise a disabled view would fall
        // through to the catch-all enabled colour.
        if (disabledTextColor != 0) {
            states = new int[][]{
                    {-android.R.attr.state_enabled},
                    {android.R.attr.state_enabled, android.R.attr.state_pressed},
                    {/*enabled*/ }
            };
            colors = new int[]{
                    disabledTextColor,
                    darkenColor(enabledTextColor, pressedAlpha),
                    enabledTextColor
            };
        }
        view.setTextColor(new ColorStateList(states, colors));
    }

    @RequiresApi(11)
    public void applyBackgroundState(View v, boolean enabled) {
        // Leaves a disabled view or an unset normalColor alone. A true enabled argument on a
        // clickable view selects the pressed colour; false restores normalColor.
        if (!v.isEnabled() || normalColor == 0) {
            return;
        }

        if (enabled && v.isClickable()) {
            // Only ColorDrawable and GradientDrawable backgrounds are recoloured; any other
            // background is left unchanged.
            if (v.getBackground() instanceof ColorDrawable) {
                ((ColorDrawable) v.getBackground()).setColor(pressedColor);
            } else if (v.getBackground() instanceof GradientDrawable){
                ((GradientDrawable) v.getBackground()).setColor(pressedColor);
            }
        } else {
            if (v.getBackground() instanceof ColorDrawable) {
                ((ColorDrawable) v.getBackground()).setColor(normalColor);
            } else if (v.getBackground() instanceof GradientDrawable) {
                ((GradientDrawable) v.getBackground()).setColor(normalColor);
            }

        }
    }

    // factor < 1.0 => darker, factor > 1.0 => lighter
    private int darkenColor(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Scales only the value channel; hue and saturation are kept.
        hsv[2] *= factor;
        // HSVToColor returns a fully opaque colour, so any alpha in the input colour is dropped.
        return Color.HSVToColor(hsv);
    }

    public void applyAlpha(View view, boolean enabled) {
        final float alpha = enabled ? 1f : disabledAlpha;
        ViewHelper.setAlpha(view, alpha);
    }
    /**
     * Reads the same attributes as the TextView constructor but leaves text colours untouched,
     * since a layout has no text.
     */
    public PressedViewHelper(LinearLayout view, AttributeSet attrs) {
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.ZLPressedView, R.attr.ZLPressedViewStyle, 0);
        pressedAlpha = a.getFloat(R.styleable.ZLPressedView_pressedAlpha, 0);
        disabledAlpha = a.getFloat(R.styleable.ZLPressedView_disabledAlpha, 0);
        normalColor = a.getColor(R.styleable.ZLPressedView_normalColor, 0);
        a.recycle();

        if (pressedAlpha > 0) {
            if (normalColor != 0) {
                pressedColor = darkenColor(normalColor, pressedAlpha);
            }
        }

        view.setClickable(view.isEnabled());
        applyAlpha(view, view.isEnabled());
    }
}
