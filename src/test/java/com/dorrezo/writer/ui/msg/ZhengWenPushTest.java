/*
 * Covers the contest list opened from the write tab and the push path: service start-up, push id
 * binding, notification display and routing from a notification tap. Tests log a writer in and
 * drive activities, services and a PushReceiver directly under Robolectric. They then read
 * Robolectric's shadow records of started activities, started services and posted notifications.
 * Server state is checked through WriterApi, and TestServer is started once for the class.
 */
package com.dorrezo.writer.ui.msg;

import static com.dorrezo.writer.ui.msg.MsgCenterTest.tap;
import static com.dorrezo.writer.ui.msg.MsgCenterTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import api.book.WriterApi;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.LogService;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.msg.feedback.FeedBackGroupActivity;
import com.dorrezo.writer.ui.msg.push.PushActivity;
import com.dorrezo.writer.ui.msg.push.PushReceiver;
import com.dorrezo.writer.ui.msg.zhengwen.ZhengWenActivity;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class ZhengWenPushTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Drains the application's queue of started services and returns their class names in start
   * order; each call consumes what it returns, so a later call sees only services started since.
   */
  static java.util.List<String> started(Application app) {
    java.util.List<String> names = new java.util.ArrayList<>();
    for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
    return names;
  }

  /**
   * Unread count of the first group in the server's message list, the group MsgCenterTest finds as
   * announcement, which the pushed message names.
   */
  static int unread() { return Await.call(WriterApi.getInstance().messageList(new HashMap<>())).data.get(0).getUnread(); }

  /** The main screen's contest button lists the seeded contest; a tap opens its page. */
  @Test public void contestOpensItsPage() {
    Session.loginWriter();
    // Starts directly on the write tab via MAIN_TAB_INDEX, where the test then taps
    // btn_top_bar_right1.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MAIN_TAB_INDEX", MainActivity.TAB_WRITE)).setup().get();
    tap(main.findViewById(R.id.btn_top_bar_right1));
    ZhengWenActivity screen = Robolectric.buildActivity(ZhengWenActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    RecyclerView rows = screen.findViewById(R.id.recyclerView);
    Await.idleUntil(() -> rows.getChildCount() > 0);
    assertEquals("春季征文大赛", text(rows.getChildAt(0), R.id.tv_msg_name));
    tap(rows.getChildAt(0));
    Intent page = shadowOf(screen).getNextStartedActivity();
    assertEquals(BookStoreActivity.class.getName(), page.getComponent().getClassName());
    // The contest's page URL travels to BookStoreActivity in its URL_EXTRA extra.
    assertEquals("https://www.example.com/contest/spring", page.getStringExtra(BookStoreActivity.URL_EXTRA));
  }

  /** The push id is stored and bound; a push shows a notice whose tap routes its link and marks the message read. */
  @Test public void pushIsBoundShownAndRouted() {
    Session.loginWriter();
    Application app = RuntimeEnvironment.getApplication();
    org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    // One second of looper time lets the main screen's delayed work run, after which MsgService is
    // expected among the started services.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(started(app).contains(MsgService.class.getName()));
    // Robolectric only records a startService request, so MsgService is created by hand; its
    // creation is expected to start LogService.
    Robolectric.buildService(MsgService.class).create();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(started(app).contains(LogService.class.getName()));

    // After initWifiPush the same returned id is expected under both pushId and pushClientId in
    // Preferences.
    App.initWifiPush();
    Await.idleUntil(() -> "stub-push-id".equals(Preferences.getString("pushId", "")));
    assertEquals("stub-push-id", Preferences.getString("pushClientId", ""));

    // Sets the task list the ActivityManager shadow reports, with MainActivity as top and base
    // activity; together with the stop and the memory trim below, this is the state the push
    // arrives in.
    ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
    task.topActivity = task.baseActivity = new ComponentName(app, MainActivity.class);
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    main.pause().stop(); // the user leaves the app
    app.onTrimMemory(android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
    // The receiver is called directly with a push_msg JSON payload holding message id, group,
    // title, content and a link.
    new PushReceiver().onReceive(app, new Intent("push").putExtra("push_msg",
        "{\"msgId\":\"m1\",\"groupId\":\"announcement\",\"title\":\"新回复\",\"content\":\"编辑回复了你\",\"url\":\"zlwriter://message/advisory\"}"));
    // The notice is looked up under notification id 1000.
    Notification notice = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    // The saved intent of the notice's content PendingIntent is what a tap would launch.
    Intent tapped = shadowOf(notice.contentIntent).getSavedIntent();
    assertEquals(PushActivity.class.getName(), tapped.getComponent().getClassName());
    // Starting PushActivity with that intent routes the message's zlwriter link; the test expects
    // FeedBackGroupActivity to be started from the application.
    Robolectric.buildActivity(PushActivity.class, tapped).setup();
    assertEquals(FeedBackGroupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    // Waits for the first group's unread count on the server to settle at 1 after the tap is
    // handled.
    Await.idleUntil(() -> unread() == 1);
    assertEquals(1, unread());
  }
}
