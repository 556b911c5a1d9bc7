/*
 * Tests the publish-time picker dialog on a plain activity. Before each test a picker is set to
 * two days ahead at 10:35, held in seconds, and its callback stores the date string it hands back
 * in a one-slot array. One test confirms straight away and expects that time formatted as
 * yyyy-MM-dd HH:mm. The other drags the minute wheel up three rows and expects three minutes
 * later.
 */
package com.dorrezo.writer.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PublishTimePickerTest {
  /**
   * One-slot holder the picker's callback writes into; each test reads slot 0 after tapping
   * confirm.
   */
  private final String[] picked = new String[1];
  private PublishTimePicker picker;
  private long time;

  @Before
  public void open() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Calendar at = Calendar.getInstance();
    at.add(Calendar.DAY_OF_MONTH, 2);
    at.set(Calendar.HOUR_OF_DAY, 10);
    at.set(Calendar.MINUTE, 35);
    // Stored in seconds, because setTime receives this value and expected converts back by
    // multiplying by 1000; seconds within the minute are left as they were, which the minute-level
    // format drops.
    time = at.getTimeInMillis() / 1000;
    picker = new PublishTimePicker(activity, (date, timeSelect) -> picked[0] = date, 0);
    picker.setTitle("发布时间");
    picker.setTime(time);
  }

  private String expected(int minutes) {
    // Example: minutes 3 adds 180 seconds before the conversion to milliseconds, so 10:35 formats
    // as 10:38 on the same date.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format((time + minutes * 60) * 1000);
  }

  /**
   * Depth-first search for the first TextView whose whole text equals the given string, visiting
   * children in order; returns null when none matches.
   */
  private View find(View view, String text) {
    if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = find(((ViewGroup) view).getChildAt(i), text);
        if (found != null) return found;
      }
    }
    return null;
  }

  @Test
  public void confirmHandsBackTheTimeItWasSetTo() {
    testsupport.Screens.tap(find(picker.getDialog().getWindow().getDecorView(), "确定"));
    assertEquals(expected(0), picked[0]);
  }

  @Test
  public void draggingTheMinuteWheelUpThreeRowsAddsThreeMinutes() {
    View confirm = find(picker.getDialog().getWindow().getDecorView(), "确定");
    // Relies on the dialog layout: the confirm button's grandparent holds the wheel row at child
    // 1, and the minute wheel is the third wheel in it.
    ViewGroup wheels = (ViewGroup) ((ViewGroup) confirm.getParent().getParent()).getChildAt(1);
    WheelView minutes = (WheelView) wheels.getChildAt(2);
    // One row is taken as 40 dp converted to pixels, so three rows up is a move of 3 * row pixels.
    float row = 40 * minutes.getResources().getDisplayMetrics().density;
    long t = SystemClock.uptimeMillis();
    // Down, move and up share one down time and x; only y changes, by three rows upward, over two
    // seconds of event time.
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 200 - 3 * row, 0));
    minutes.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 200 - 3 * row, 0));
    // Five seconds of looper time lets the wheel settle on a row before confirm reads it.
    ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
    testsupport.Screens.tap(confirm);
    assertEquals(expected(3), picked[0]);
  }
}
