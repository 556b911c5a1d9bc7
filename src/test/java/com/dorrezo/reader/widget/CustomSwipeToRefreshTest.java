/*
 * Checks that CustomSwipeToRefresh leaves a mostly sideways drag to its content but intercepts a
 * pull downward. It does this by sending a down event followed by a move.
 */
package com.dorrezo.reader.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomSwipeToRefreshTest {
  /**
   * Both events start at (100,100) and the move lands dx, dy away 10 ms later, so (120,30) is
   * mostly sideways and (0,120) points straight down.
   */
  private boolean intercepts(CustomSwipeToRefresh refresh, float dx, float dy) {
    refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
    return refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
  }

  @Test
  public void leavesSidewaysDragsToItsContentAndTakesPullsDown() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CustomSwipeToRefresh refresh = new CustomSwipeToRefresh(activity);
    // Given a child view and placed in an activity's window so it is laid out as it would be on a
    // screen.
    refresh.addView(new View(activity));
    activity.setContentView(refresh);
    assertFalse(intercepts(refresh, 120, 30));
    assertTrue(intercepts(refresh, 0, 120));
  }
}
