/*
 * Each test goes through the package manager or a running activity instead of reading the
 * manifest, and resolve asks which activity takes a browsable VIEW intent. The zlwriter link test
 * logs in, sets the first_tips and permission flags to false, and starts SplashActivity with the
 * link. It steps the looper 100 ms at a time until the splash finishes, then follows on to
 * MainActivity and expects it to start ZhengWenActivity. The other tests check the exported
 * payment callback, the theme's back arrow on SelectCityActivity, and the version text and
 * requested permissions seen from the profile tab.
 */
package com.dorrezo.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;
import com.dorrezo.m.thirdloginshare.Constants;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.writer.callback.CallbackActivity;
import com.dorrezo.writer.ui.book.contract.SelectCityActivity;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.main.MainActivityTest;
import com.dorrezo.writer.ui.msg.zhengwen.ZhengWenActivity;
import com.dorrezo.writer.ui.splash.SplashActivity;
import java.time.Duration;
import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Screens;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

/** What the manifest gives the app: its version, the links that reach it from outside, the install permission and the theme. */
@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Adds CATEGORY_BROWSABLE, as a browser does, so only activities declared browsable for the link
   * can match.
   */
  private static ResolveInfo resolve(String link) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
  }

  @Test public void zlwriterLinkFromOutsideOpensTheSplashThenItsRoute() {
    Session.loginWriter();
    // Both flags are stored as false before the splash starts; StartMain sets first_tips the same
    // way for a writer who has logged in before.
    CacheUtils.getInstance().putBoolean("first_tips", false);
    CacheUtils.getInstance().putBoolean("permission", false);
    String link = "zlwriter://contribute/conList";
    assertEquals(SplashActivity.class.getName(), resolve(link).activityInfo.name);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    // Each check advances the main looper by 100 ms, so the splash's timed steps run until it
    // finishes.
    Await.idleUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      return splash.isFinishing();
    });
    MainActivity main = Screens.next(splash);
    assertEquals(ZhengWenActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void qqPayAnswersReachTheExportedCallback() {
    // The scheme joins qwallet and Constants.QQ.APP_ID, and the link must resolve to
    // CallbackActivity.
    ResolveInfo found = resolve("qwallet" + Constants.QQ.APP_ID + "://pay?retCode=0");
    assertEquals(CallbackActivity.class.getName(), found.activityInfo.name);
    // Only an exported activity can receive the link from another app.
    assertTrue(found.activityInfo.exported);
  }

  @Test public void theThemesTopBarBackArrowClosesTheScreen() {
    SelectCityActivity city = Ui.open(SelectCityActivity.class, new Intent());
    Ui.click(city.findViewById(R.id.btn_top_bar_back));
    assertTrue(city.isFinishing());
  }

  @Test public void profileShowsTheManifestVersionAndInstallsMayBeRequested() throws Exception {
    MainActivity main = MainActivityTest.start();
    MainActivityTest.tap(main.findViewById(R.id.rb_tab_profile));
    assertTrue(((TextView) main.findViewById(R.id.tv_version_info)).getText().toString().startsWith("1.0.0_100"));
    // GET_PERMISSIONS fills requestedPermissions from the manifest's uses-permission entries.
    String[] asked = main.getPackageManager().getPackageInfo(main.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    assertTrue(Arrays.asList(asked).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES));
  }
}
