/*
 * Shows a timed progress bar after pen-name registration, then opens the main screen on the write
 * tab. A CountDownTimer started in onCreate drives the bar and ends when the bar reaches 360 or
 * the timer finishes. onDestroy cancels the timer so no navigation happens after the screen is
 * gone.
 */
package com.dorrezo.writer.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.widget.ProgressBar;

import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.main.MainActivity;

/**
 * 注册loading页面
 */
public class RegisterProgressActivity extends AppCompatActivity {

    ProgressBar progressBar;
    CountDownTimer countDownTimer;

    /**
     * Total run time and tick spacing in milliseconds: 5760 / 20 gives roughly 288 ticks.
     */
    int totalMillis = 5760;
    int tickInterval = 20;

    /**
     * Bounds on the remaining time: above 2800 the bar grows by 1 per tick, from 2800 down to 2400
     * it holds, and below 2400 it grows by 5 per tick.
     */
    int fastStartMillis = 2800;
    int fastEndMillis = 2400;

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    protected void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_WRITE);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_progress);
        progressBar = findViewById(R.id.pb_h);
        startTimer();
    }

    @Override
    protected void onDestroy() {
        cancelTimer();
        super.onDestroy();
    }

    protected void startTimer() {
        // Any running timer is cancelled first so two timers never advance the same bar.
        cancelTimer();
        countDownTimer = new CountDownTimer(totalMillis, tickInterval) {

            @Override
            public void onFinish() {
                navigateToMain();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                int nextValue = progressBar.getProgress();
                // About 148 ticks fall above 2800 ms, so the bar pauses near 148. The fast phase
                // then needs about 43 ticks of +5 to reach 360.
                if (millisUntilFinished > fastStartMillis) {
                    nextValue++;
                } else if (millisUntilFinished >= fastEndMillis) {
                    return;
                } else {
                    nextValue += 5;
                }
                progressBar.setProgress(nextValue);
                if (nextValue >= 360) {
                    // The timer is cancelled before leaving so onFinish does not call
                    // navigateToMain a second time.
                    cancelTimer();
                    navigateToMain();
                }
            }
        };
        countDownTimer.start();
    }
}
