/*
 * Lays out a radio group as wrapping rows. onMeasure and onLayout walk the visible children in the
 * same order with the same wrap rule, so each child is placed inside the size that was measured.
 * Check changes from RadioGroup go to this class's own listener type, which receives the group as
 * a FlowRadioGroup.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * Radio group whose buttons flow left to right and wrap onto new rows when the width runs out.
 * One button is checked at a time; the listener gets the checked button's id.
 */
public class FlowRadioGroup extends RadioGroup {
    private OnCheckedChangeListener listener;

    public FlowRadioGroup(Context context) {
        this(context, null);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base listener is set once here and only forwards. The setter below stores the
        // caller's listener rather than replacing this one.
        super.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (listener != null) listener.onCheckedChanged(FlowRadioGroup.this, checkedId);
            }
        });
    }

    /**
     * This overloads RadioGroup's setter, because the parameter is the nested interface. Passing
     * null stops forwarding.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // With no width limit, every child stays on the first row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) maxWidth = Integer.MAX_VALUE;
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The x > 0 test lets a child wider than the row sit on a row of its own, with no
            // empty row above it. For example, with maxWidth 300 and children 120 wide, x goes
            // 120, 240, then 360 > 300, so the third child starts a second row.
            if (x > 0 && x + w > maxWidth) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += w;
            // The widest row, not maxWidth, becomes the content width, so wrap_content fits the
            // buttons.
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, h);
        }
        // Adds the last row, which the loop never closed.
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same wrap test as onMeasure, shifted by the left padding, since x starts at
        // getPaddingLeft here.
        int maxX = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > maxX) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Each child sits at the top left of its slot, inside its margins. Shorter children
            // are not centred in a taller row.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(FlowRadioGroup group, int checkedId);
    }
}
