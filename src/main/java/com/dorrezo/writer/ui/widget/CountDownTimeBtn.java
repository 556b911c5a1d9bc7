/*
 * Button text that, once started, disables itself and counts down 60 seconds in one-second steps,
 * showing the seconds left, then returns to an enabled prompt. startCountDown builds a
 * CountDownTimer whose ticks and finish call back into the view and into an optional
 * CountListener, which hears of the start, every tick and the end.
 */
package com.dorrezo.writer.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.dorrezo.writer.R;

/**
 * 类说明：倒计时按钮
 */

public class CountDownTimeBtn extends AppCompatTextView {
    CountDownTimer timer;
    /**
     * Total countdown length and tick step, both in milliseconds.
     */
    private long totalDuration = 60 * 1000;
    private long tickInterval = 1000;

    public CountDownTimeBtn(Context context) {
        super(context);
    }

    public CountDownTimeBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownTimeBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void resetToIdle() {
        setEnabled(true);
        setTextColor(getResources().getColor(R.color.color_508cee));
        setText(R.string.login_get_sms_code);
    }

    public void startCountDown() {
        // Stops any earlier timer first so two countdowns never drive the text at once.
        cancelCountDown();
        setEnabled(false);
        setTextColor(getResources().getColor(R.color.color_cccccc));

        if (countListener != null) {
            // Tells the listener of the start before the first tick arrives.
            countListener.onCountChanged(true, totalDuration);
        }

        timer = new CountDownTimer(totalDuration, tickInterval) {
            @Override
            public void onFinish() {
                if (countListener != null) {
                    countListener.onCountChanged(false, 0);
                }
                resetToIdle();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (countListener != null) {
                    countListener.onCountChanged(true, millisUntilFinished);
                }
                setCountText(millisUntilFinished);
            }
        };
        timer.start();
    }

    /**
     * Only stops the timer; the button keeps its disabled look and last text until resetToIdle
     * runs.
     */
    public void cancelCountDown() {
        if (timer != null) {
            timer.cancel();
        }
    }

    protected void setCountText(long tick) {
        // Integer division drops the remainder, so 59,500 ms shows as 59.
        setText(tick / 1000 + "秒后重发");
    }

    CountListener countListener;

    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    public interface CountListener {
        void onCountChanged(boolean isCounting, long millisUntilFinished);
    }

}
