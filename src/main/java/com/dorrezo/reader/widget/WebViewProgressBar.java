/*
 * A FrameLayout that paints a horizontal bar whose filled width is progress percent of the view's
 * width. setProgress starts a linear ValueAnimator from the current value to the target. Each
 * frame stores the value in progress and redraws, and when the run ends onAnimationFinished hides
 * the bar if a run to 100 is complete. The fields progress, targetProgress, state and animator are
 * shared between these calls. width, the screen width until the first size change, sets the
 * animation durations.
 */
package com.dorrezo.reader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

import com.dorrezo.reader.utils.ScreenUtils;

public class WebViewProgressBar extends FrameLayout {

    private float progress;
    private Paint paint;
    private int color;
    private int width;
    private static final int STATE_NONE = 0;
    private static final int STATE_ANIMATING = 1;
    private static final int STATE_FINISHED = 2;
    /**
     * STATE_FINISHED marks a run aimed at 100, STATE_ANIMATING any other run, and STATE_NONE no
     * run since the last one ended.
     */
    private int state;
    private float targetProgress;
    private ValueAnimator animator;

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (Float) animation.getAnimatedValue();
            progress = value;
            invalidate();
        }
    };

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            onAnimationFinished();
        }
    };

    public WebViewProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebViewProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);

    }

    private void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        width = 0;
        progress = 0;
        state = STATE_NONE;
        targetProgress = 0;
        paint = new Paint();
        color = Color.parseColor("#ff9800");
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        width = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn in place of the children, since super.dispatchDraw is not called.
        // Progress 45 on a 400px-wide view fills 0 to 180px.
        canvas.drawRect(0, 0, progress / 100 * Float.valueOf(getWidth()), getHeight(), paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int wPX = widthSpecSize;
        // An AT_MOST width larger than the screen is cut to the screen width; EXACTLY and
        // UNSPECIFIED specs use the spec size as given.
        if(widthSpecMode == MeasureSpec.AT_MOST && widthSpecSize > getContext().getResources().getDisplayMetrics().widthPixels){
            wPX = getContext().getResources().getDisplayMetrics().widthPixels;
        }

        int hPX = heightSpecSize;
        // An AT_MOST height, which is how WRAP_CONTENT usually arrives, becomes a fixed 2dp bar.
        if(heightSpecMode == MeasureSpec.AT_MOST){
            hPX = ScreenUtils.dpToPx(getContext(), 2);
        }

        setMeasuredDimension(wPX, hPX);
    }

    @Override
    protected void onDraw(Canvas canvas) {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the duration math in line with the real bar width once the view is laid out.
        width = getMeasuredWidth();
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException for
     * strings it does not know.
     */
    public void setColor(String color) {
        setColor(Color.parseColor(color));
    }

    public void setProgress(float percent) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        // A value under 90 only makes the bar visible and starts no animation; 90 and above
        // animate toward that value.
        if (percent < 90) {
            return;
        }
        animateProgress(percent, false);
    }

    public void setProgress(int percent) {
        setProgress(Float.valueOf(percent));
    }

    // duration multiplier depending on the target value
    private float getSpeedFactor(float target, float progress){

        // A target strictly between 70 and 85 stretches the run by 1.5, and one above 85 shortens
        // it to 0.8. Exactly 85, or 70 and below, falls through to the distance rule.
        if(target > 70 && target < 85){
            return 1.5f;
        }else if(target > 85){
            return 0.8f;
        }else{
            return getDiffSpeedFactor(target, progress);
        }
    }

    // duration multiplier depending on the distance left to animate
    private float getDiffSpeedFactor(float target, float progress){
        float diff = Math.abs(target - progress);
        // Shorter distances get larger factors: a diff of 10 gives 4, 30 gives 3, and 60 or
        // exactly 25 gives 2.
        if(diff < 25){
            return 4.0F;
        }else if(diff > 25 && diff < 50){
            return 3.0F;
        }else{
            return 2.0F;
        }
    }

    private void animateProgress(float targetProgress, boolean directFinish) {
        // A target already being animated or already reached does nothing, so repeated progress
        // events never restart the run.
        if (this.targetProgress == targetProgress) {
            return;
        }
        // The bar never moves backwards; -1 is the one lower target let through this check.
        if (targetProgress < progress && targetProgress != -1) {
            return;
        }
        if (directFinish) {
            targetProgress = 90F;
        }
        // Cancelling fires onAnimationEnd, which runs onAnimationFinished against the old state
        // before the new state is set below.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        progress = progress == 0 ? 0.00000001f : progress;
        animator = ValueAnimator.ofFloat(progress, targetProgress);
        animator.setInterpolator(new LinearInterpolator());
        // The duration in ms equals the distance in pixels at the stored width. With width 1080,
        // going from 90 to 100 takes 108 ms, and the 0.8 factor for a target above 85 makes it 86
        // ms.
        long duration = (long) Math.abs(targetProgress / 100 * width - progress / 100 * width);
        animator.setDuration(directFinish ? duration * 4 : (long)(duration * getSpeedFactor(targetProgress, progress)));
        animator.addUpdateListener(animatorUpdateListener);
        animator.addListener(animatorListener);
        animator.start();
        state = targetProgress == 100 ? STATE_FINISHED : STATE_ANIMATING;
        this.targetProgress = targetProgress;
    }

    private void onAnimationFinished() {
        // Only a finished run to 100 hides the bar and resets progress to 0 for the next load; any
        // other end just clears the state.
        if (state == STATE_FINISHED && progress == 100) {
            setVisibility(View.GONE);
            progress = 0;
        }
        state = STATE_NONE;
    }
}
