/*
 * Turns finger drags and flings into integer distance callbacks on a ScrollingListener. Drags are
 * reported straight from onTouchEvent. Flings and startScroll run an android Scroller, which
 * scrollHandler steps by posting messages to itself, each step reporting the change since the
 * last. Message code 0 is the free scroll phase: when it ends, finishScroll calls onJustify and
 * starts code 1, and when that ends notifyFinished reports onFinished. The scrolling flag pairs
 * each onStarted with one onFinished.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class WheelScroller {

    private ScrollingListener listener;
    /**
     * Scroller y at the previous step; it is reset to 0 whenever a new animation starts at y 0, so
     * each step reports only the change.
     */
    private int lastScrollY;
    private Scroller scroller;
    private GestureDetector gestureDetector;
    private boolean scrolling;
    private float lastTouchY;
    private Context context;

    public WheelScroller(Context context, ScrollingListener scrollingListener) {
        this.gestureDetector = new GestureDetector(context, gestureListener);
        this.gestureDetector.setIsLongpressEnabled(false);
        this.scroller = new Scroller(context);
        this.listener = scrollingListener;
        this.context = context;
    }

    private void clearMessages() {
        this.scrollHandler.removeMessages(0);
        this.scrollHandler.removeMessages(1);
    }

    /**
     * Set interpolator
     *
     * @param paramInterpolator
     */
    public void setInterpolator(Interpolator paramInterpolator) {
        this.scroller.forceFinished(true);
        this.scroller = new Scroller(this.context, paramInterpolator);
    }

    /**
     * Stops scrolling
     */
    public void stopScrolling() {
        this.scroller.forceFinished(true);
    }

    /**
     * ScrollTo
     *
     * @param scrollerSlide     剩余距离
     * @param paramInt2 动画 ms数
     */
    public void startScroll(int scrollerSlide, int paramInt2) {
        this.scroller.forceFinished(true);
        this.lastScrollY = 0;
        // A duration of 0 falls back to 400 ms; e.g. startScroll(120, 0) animates y from 0 to 120
        // over 400 ms, and the handler reports this as negative distances because it sends last
        // minus current.
        this.scroller.startScroll(0, 0, 0, scrollerSlide, paramInt2 != 0 ? paramInt2 : 400);
        scheduleScroll(0);
        markScrollStarted();
    }

    /**
     * OnTouch Event
     */
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down stops any animation and queued steps so the finger takes over from the
                // current position.
                this.lastTouchY = paramMotionEvent.getY();
                this.scroller.forceFinished(true);
                clearMessages();
                break;
            case MotionEvent.ACTION_MOVE:
                // Truncation to int drops sub-pixel moves; e.g. two moves of 0.6 px give 0 and
                // then 1, because lastTouchY only advances when a distance is reported.
                int i = (int) (paramMotionEvent.getY() - this.lastTouchY);
                if (i != 0) {
                    markScrollStarted();
                    listener.onScroll(i);
                    this.lastTouchY = paramMotionEvent.getY();

                }
                break;
        }
        // Every event goes to the detector. On an up event it does not report as handled, as when
        // no fling fires, justification starts at once. Returning true keeps the later events of
        // the gesture coming here.
        if (!this.gestureDetector.onTouchEvent(paramMotionEvent) && paramMotionEvent.getAction() == MotionEvent.ACTION_UP)
            finishScroll();
        return true;
    }

    private void scheduleScroll(int paramInt) {
        clearMessages();
        this.scrollHandler.sendEmptyMessage(paramInt);
    }

    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        public boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float velocityY) {
            WheelScroller.this.lastScrollY = 0;
            // The velocity is negated so that a downward fling drives y negative, and the
            // handler's last-minus-current distances come out positive, as a downward drag's do;
            // the bounds leave the fling unlimited.
            WheelScroller.this.scroller.fling(0, WheelScroller.this.lastScrollY, 0, (int) -velocityY, 0, 0, -2147483647, 2147483647);
            WheelScroller.this.scheduleScroll(0);
            return true;
        }

        public boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
            return true;
        }
    };

    private void finishScroll() {
        this.listener.onJustify();
        scheduleScroll(1);
    }

    /**
     * onFinished fires only if a scroll was marked started, and once per scroll.
     */
    void notifyFinished() {
        if (this.scrolling) {
            this.listener.onFinished();
            this.scrolling = false;
        }
    }

    private void markScrollStarted() {
        if (!this.scrolling) {
            this.scrolling = true;
            this.listener.onStarted();
        }
    }

    private Handler scrollHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            WheelScroller.this.scroller.computeScrollOffset();
            int y = WheelScroller.this.scroller.getCurrY();
            // Distance since the previous step; e.g. last 0 and y -30 reports 30.
            int scrollY = WheelScroller.this.lastScrollY - y;
            WheelScroller.this.lastScrollY = y;
            if (scrollY != 0)
                WheelScroller.this.listener.onScroll(scrollY);
            int finalY;
            // Within a pixel of the end the scroller is finished, so the loop stops on this step.
            if (Math.abs(y - WheelScroller.this.scroller.getFinalY()) < 1) {
                finalY = WheelScroller.this.scroller.getFinalY();
                WheelScroller.this.scroller.forceFinished(true);
            }
            // Reposts with the same code until done, then moves code 0 on to justification or ends
            // code 1 with onFinished.
            if (!WheelScroller.this.scroller.isFinished())
                WheelScroller.this.scrollHandler.sendEmptyMessage(paramMessage.what);
            else if (paramMessage.what == 0)
                WheelScroller.this.finishScroll();
            else
                WheelScroller.this.notifyFinished();
        }
    };

    /**
     * The interface ScrollingListener
     */
    public interface ScrollingListener {
        /**
         * Scrolling callback called when scrolling is performed.
         */
        void onScroll(int distance);

        /**
         * Starts scrolling callback. Called when scrolling is started
         */
        void onStarted();

        /**
         * Finishing scrolling callback. Called when scrolling is finished
         */
        void onFinished();

        /**
         * Justifying callback. Called when scrolling is in a justifying mode
         */
        void onJustify();
    }
}
