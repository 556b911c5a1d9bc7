/*
 * Lets a multi-line text field inside a scrolling parent keep vertical drags while its own text
 * can scroll, and hand them back to the parent once it reaches the top or bottom. onMeasure
 * records whether the text overflows, and onTouchEvent asks the parent not to intercept while it
 * does. onScrollChanged marks the gesture as handled at either end, after which dispatchTouchEvent
 * turns the rest of that gesture into cancels until the next finger-down.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class EditTextWithScrollView extends AppCompatEditText{
    public EditTextWithScrollView(Context context) {
        super(context);
        init();
    }

    private void init() {
    }

    private boolean canScroll;
    private int maxScrollY;
    /**
     * Set when the text reaches an edge; cleared on each ACTION_DOWN.
     */
    private boolean scrollHandled=false;

    private boolean computeCanScroll() {
        int scrollY = getScrollY();
        // Overflow is the text height minus the visible area between the compound paddings: 800px
        // of text in a 300px view with 20px paddings gives 540.
        maxScrollY = getLayout().getHeight() - (getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom());
        if (maxScrollY == 0) {
            return false;
        }
        // True whenever the text is taller than the visible area; short text gives a negative
        // overflow and so false.
        return scrollY > 0 || scrollY < maxScrollY - 1;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollHandled = false;

        }
        if (scrollHandled) {
            // Later events of the same gesture arrive as cancels, ending the field's own drag so
            // the parent can take over.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        canScroll = computeCanScroll();
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        if (vert == maxScrollY || vert == 0) {
            // Reaching either end hands interception back to the parent.
            getParent().requestDisallowInterceptTouchEvent(false);
            scrollHandled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean vertical = super.onTouchEvent(event);
        // While the text can scroll and no edge was reached, the parent is kept from taking the
        // drag; otherwise it stays free to intercept.
        if (canScroll) {
            if (!scrollHandled) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }else{
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return vertical;
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextWithScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
}
