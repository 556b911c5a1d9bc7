/*
 * ScrollView that remembers the raw screen Y of each finger-down and reports scrolling to an
 * optional ScrollListener. Every scroll offset change is forwarded as onScrolled, while
 * onTouchEvent emits onScrollEdge only when the offset has moved more than 10px since the last
 * report, giving a coarse direction signal.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class FixScrollView extends ScrollView {
    /**
     * Raw Y of the last touch-down; callers can also set it directly.
     */
    public int touchY;
    private int lastScrollY;
    public FixScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = (int) ev.getRawY();
        }
        boolean touchIntercept = super.onInterceptTouchEvent(ev);
        return touchIntercept;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The check runs before super handles the event, so it sees the offset reached by earlier
        // events; moving from 0 to 25 reports up = false and stores 25.
        if (Math.abs(lastScrollY - getScrollY()) > 10) {
            if (scrollListener != null) {
                // up is true when the content moved back toward the top; the second flag is always
                // false here.
                scrollListener.onScrollEdge(lastScrollY > getScrollY(), false);
            }
            lastScrollY = getScrollY();
        }
        return super.onTouchEvent(ev);
    }

    ScrollListener scrollListener;

    public void setOnScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;

    }

    public void setTouchY(int touchY) {
        this.touchY = touchY;
    }

    public interface ScrollListener {
        void onScrolled(int l, int t, int oldl, int oldt);

        void onScrollEdge(boolean up, boolean end);
    }

    public FixScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixScrollView(Context context) {
        super(context);
    }
}
