/*
 * Checks the message center: the message tab's group list, a group's message screen and a group's
 * push setting, each against state kept by TestServer. Every test logs a writer in and builds the
 * activity with Robolectric. It then waits with Await.idleUntil for asynchronous loads before
 * asserting, and cross-checks the server through WriterApi. The static tap and text helpers are
 * also used by FeedbackTest and ZhengWenPushTest, so changing them changes those tests too.
 */
package com.dorrezo.writer.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import api.book.WriterApi;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.main.MainActivity;
import java.time.Duration;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MsgCenterTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Returns the shown string of the TextView with this id under row; a view of another type fails
   * with a ClassCastException.
   */
  static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

  /** Passes the click guard (500 ms on the app's clock), then taps. */
  static void tap(View v) {
    // One second of main-looper time moves the app's clock past the 500 ms guard, so back-to-back
    // taps in a test are not dropped as double clicks.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    testsupport.Ui.click(v);
  }

  /**
   * Waits for exactly two rows, the number of seeded groups; with a different seed count this wait
   * would not be satisfied.
   */
  static RecyclerView messageTab(MainActivity main) {
    RecyclerView list = main.findViewById(R.id.recyclerView);
    Await.idleUntil(() -> list.getChildCount() == 2);
    return list;
  }

  /** The message tab lists the seeded groups with their unread counts; a tap opens the group. */
  @Test public void messageTabListsGroups() {
    Session.loginWriter();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    View first = messageTab(main).getChildAt(0);
    assertEquals("公告", text(first, R.id.tv_name));
    // The badge shows the group's unread count as text, here 2.
    assertEquals("2", text(first, R.id.tv_num));
    assertEquals(View.VISIBLE, main.findViewById(R.id.iv_msg_alert).getVisibility());
    tap(first);
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(GroupMsgListActivity.class.getName(), next.getComponent().getClassName());
    // The tapped row passes its group id in the group_id extra.
    assertEquals("announcement", next.getStringExtra("group_id"));
  }

  /** A group's messages are shown and marked read on the server; a message's link opens the write tab. */
  @Test public void groupMessagesAreReadAndLinksOpen() {
    Session.loginWriter();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The second group is the one whose messages are opened and read here.
    View group = messageTab(main).getChildAt(1);
    tap(group);
    GroupMsgListActivity screen = Robolectric.buildActivity(GroupMsgListActivity.class,
        shadowOf(main).getNextStartedActivity()).setup().get();
    RecyclerView rows = screen.findViewById(R.id.recyclerView);
    // Waits both for message rows and for the badge on the main screen's row to be hidden, so the
    // read state is seen on the tab as well.
    Await.idleUntil(() -> rows.getChildCount() > 0 && group.findViewById(R.id.tv_num).getVisibility() == View.GONE);
    assertEquals("签约说明", text(rows.getChildAt(0), R.id.tv_msg_name));
    // Index 1 of the server's list matches the tapped second row; zero unread means the screen
    // marked it read on the server.
    assertEquals(0, Await.call(WriterApi.getInstance().messageList(new HashMap<>())).data.get(1).getUnread());
    tap(rows.getChildAt(0));
    Intent link = shadowOf(screen).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), link.getComponent().getClassName());
    // The message link routes to MainActivity with the write tab index; the -1 default makes a
    // missing extra fail the check.
    assertEquals(MainActivity.TAB_WRITE, link.getIntExtra("MAIN_TAB_INDEX", -1));
  }

  /** The group's settings show its intro; turning push off is stored on the server. */
  @Test public void pushSettingTurnsOff() {
    Session.loginWriter();
    Intent intent = new Intent().putExtra("title", "公告").putExtra("msg_title", "announcement").putExtra("group_id", "announcement");
    GroupMsgSettingActivity screen = Robolectric.buildActivity(GroupMsgSettingActivity.class, intent).setup().get();
    Switch push = screen.findViewById(R.id.sw_push);
    // The test treats an enabled switch as the sign that the group's settings have loaded.
    Await.idleUntil(push::isEnabled);
    assertEquals("平台公告与活动通知", text(screen.getWindow().getDecorView(), R.id.tv_group_intro));
    assertTrue(push.isChecked());
    testsupport.Seen.check(push);
    // A single ACTION_DOWN at (1,1) is dispatched to the switch; the test then waits for it to
    // show unchecked.
    push.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
    Await.idleUntil(() -> !push.isChecked());
    HashMap<String, String> params = new HashMap<>();
    params.put("groupId", "announcement");
    // push 0 on the server shows the change was stored, not only shown.
    assertEquals(0, Await.call(WriterApi.getInstance().messageSettings(params)).data.push);
  }
}
