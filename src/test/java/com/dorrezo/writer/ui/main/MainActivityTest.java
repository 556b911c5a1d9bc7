/*
 * Opens MainActivity as the splash does and checks four things. Recreating it from saved state
 * keeps a single message fragment. Each bottom tab shows its own fragment, and the top-bar buttons
 * open contests and book creation. The two app-update paths are covered: on mobile data a dialog
 * comes first and DownloadService then downloads and starts the package installer; on Wi-Fi,
 * DownApkService downloads first and the dialog follows. start, open, tap, nextService and
 * updateDialog are static helpers. Robolectric only records started services, so the update tests
 * build and run the recorded service themselves.
 */
package com.dorrezo.writer.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;
import com.dorrezo.reader.service.DownApkService;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.msg.MainMsgFragment;
import com.dorrezo.writer.ui.msg.zhengwen.ZhengWenActivity;
import com.dorrezo.writer.ui.write.CreateEditBookActivity;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

/** PathConfig and FileProvider keep the first test's files dir: the installer test runs first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /** As SplashActivity opens it for a logged-in author. */
  public static MainActivity start() {
    Session.loginWriter();
    return open();
  }

  public static MainActivity open() {
    com.dorrezo.reader.app.App.initFolder(); // as SplashActivity does before it opens the main screen
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // Runs main-looper tasks due within one second, so the update check that MainActivity posts
    // with a delay has run before open returns.
    org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the delayed update check
    return main;
  }

  /** Taps after ClickUtils' 500 ms double-tap window. */
  public static void tap(android.view.View v) {
    // A real 510 ms sleep, just over the 500 ms window, so the click is not dropped as a double
    // tap. Seen.check runs on the view before the click.
    try { Thread.sleep(510); } catch (InterruptedException e) { throw new RuntimeException(e); }
    testsupport.Seen.check(v);
    v.performClick();
  }

  static Intent nextService(Class<?> type) {
    Intent[] found = {null};
    Await.idleUntil(() -> {
      // Drains every started service intent and keeps the last one for the wanted class. Other
      // services' intents are dropped from the queue. The drain repeats while idling until a match
      // turns up.
      for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
        if (i.getComponent().getClassName().equals(type.getName())) found[0] = i;
      }
      return found[0] != null;
    });
    return found[0];
  }

  static DialogFragment updateDialog(MainActivity main) {
    Await.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("dialog_xmlview") != null);
    return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
  }

  /** Rebuilt from saved state (as after a rotation), the main screen keeps the fragments it restores: one message list. */
  @Test public void savedStateKeepsOneFragmentATab() {
    Session.loginWriter();
    com.dorrezo.reader.app.App.initFolder();
    ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    Ui.click(c.get().findViewById(R.id.rb_tab_book));
    c.recreate();
    // A duplicate fragment added after recreate would make this count 2.
    assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainMsgFragment).count());
  }

  @Test public void tabsSwitchFragmentsAndTopBarOpensContestsAndCreateBook() {
    MainActivity main = start();
    // Tags and tab ids are paired by index, so both arrays must keep the same order.
    String[] tags = {"bbsFragment", "bookFragment", "staticFragment", "profileFragment", "msgFragment"};
    int[] tabs = {R.id.rb_tab_bbs, R.id.rb_tab_book, R.id.rb_tab_static, R.id.rb_tab_profile, R.id.rb_tab_msg};
    for (int i = 0; i < tabs.length; i++) {
      Ui.click(main.findViewById(tabs[i]));
      assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag(tags[i]).isVisible());
    }
    Ui.click(main.findViewById(R.id.rb_tab_book));
    Ui.click(main.findViewById(R.id.btn_top_bar_right1));
    assertEquals(ZhengWenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    Ui.click(main.findViewById(R.id.btn_top_bar_right2));
    Intent create = shadowOf(main).getNextStartedActivity();
    assertEquals(CreateEditBookActivity.class.getName(), create.getComponent().getClassName());
    // The default of -1 tells a missing extra apart from the expected value 0.
    assertEquals(0, create.getIntExtra("EDIT_BOOK_FROM", -1));
  }

  @Test public void appUpdateOnMobileShowsDialogThenDownloadsChecksMd5AndInstalls() {
    Application app = RuntimeEnvironment.getApplication();
    // Without this permission the installer intent would not be started.
    shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    MainActivity main = start();
    DialogFragment dialog = updateDialog(main);
    assertEquals("发现新版本", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
    Ui.click(dialog.getView().findViewById(R.id.btn_ok));
    Intent started = nextService(DownloadService.class);
    // The recorded intent is run by hand: create, then onStartCommand with flags 0 and start id 1.
    Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    // The installer is started from the application, so the test watches the application's queue
    // rather than the activity's.
    Await.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
    Intent install = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, install.getAction());
    assertEquals("application/vnd.android.package-archive", install.getType());
  }

  @Test public void appUpdateOnWifiDownloadsFirstThenShowsDialog() {
    Application app = RuntimeEnvironment.getApplication();
    ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A connected Wi-Fi network as the active network makes start() take the download-first path.
    // That is why no update dialog may exist before the service runs.
    shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    MainActivity main = start();
    Intent started = nextService(DownApkService.class);
    assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog_xmlview"));
    Robolectric.buildService(DownApkService.class, started).create().startCommand(0, 1);
    DialogFragment dialog = updateDialog(main);
    assertEquals("修复已知问题", ((TextView) dialog.getView().findViewById(R.id.tv_content)).getText().toString());
  }
}
