/*
 * Exercises the launcher screen in two kinds of start. Before each test the session is cleared and
 * both stored flags are set, since the app's stored state outlives a test. A fresh start must show
 * the privacy dialog loading the bundled privacy page, switch it to the agreement page from the
 * service button, and clear the first-run flag on confirm. It must then request permissions and,
 * once they are granted, start the login screen. A start with a stored writer session and both
 * flags off must skip all that and open main, keeping the stored token.
 */
package com.dorrezo.writer.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.webkit.WebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.login.MainLoginAcitvity;
import com.dorrezo.writer.ui.main.MainActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Session;
import testsupport.Screens;
import testsupport.TestServer;

/** The launcher: native check, privacy consent, permissions and routing by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
  @BeforeClass
  public static void server() {
    TestServer.start();
  }

  @Before
  public void freshInstall() { // the app's database and settings outlive a test
    UserSessionUtil.logout();
    // Both flags true put the launcher on its first-install path; storedWriterOpensMain turns both
    // off to skip it.
    CacheUtils.getInstance().putBoolean("first_tips", true);
    CacheUtils.getInstance().putBoolean("permission", true);
  }

  /**
   * Starts the splash as the system launcher would, with a MAIN/LAUNCHER intent, then drains the
   * main looper once so work posted during setup, such as showing the dialog, has run before the
   * assertions.
   */
  private static SplashActivity launch() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, main).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return splash;
  }

  @Test
  public void freshStartAsksPrivacyThenPermissionsThenOpensLogin() throws Exception {
    SplashActivity splash = launch();
    assertFalse(AppUtil.isTestMode());
    assertFalse(splash.isFinishing());
    // The dialog is found by its fragment tag, and the page it loads is read through the WebView
    // inside the custom progress wrapper.
    DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("user_tag_privacy");
    WebView page = ((ProgressBarWebView) privacy.getView().findViewById(R.id.progress_web_view)).getNovelWebView();
    assertEquals("file:///android_asset/html/privacy.writer.html", shadowOf(page).getLastLoadedUrl());
    Screens.tap(privacy.getView().findViewById(R.id.rb_service));
    assertEquals("file:///android_asset/html/agreement.writer.html", shadowOf(page).getLastLoadedUrl());
    // Opening both assets proves the loaded URLs name files packaged with the app; a missing asset
    // makes open throw and fails the test.
    splash.getAssets().open("html/agreement.writer.html").close();
    splash.getAssets().open("html/privacy.writer.html").close();

    Screens.tap(privacy.getView().findViewById(R.id.tv_confirm_posBtn));
    // The read defaults to true, so the assertion passes only if confirm actually stored false.
    assertFalse(CacheUtils.getInstance().getBoolean("first_tips", true));
    // The requested permissions are read back from the shadow instead of being listed here, so the
    // grant below covers exactly what the screen asked for.
    String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
    // Robolectric does not deliver a permission result by itself, so the callback is called
    // directly with a two-entry array of granted codes.
    splash.onRequestPermissionsResult(101, asked, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    // Three seconds of looper time lets the delayed routing after the grant run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    assertEquals(MainLoginAcitvity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void storedWriterOpensMain() {
    // The token is kept so it can be compared after the splash has replaced the session with the
    // account answer.
    String token = Session.loginWriter().getToken();
    // Both flags off skip the privacy dialog and the permission request.
    CacheUtils.getInstance().putBoolean("first_tips", false);
    CacheUtils.getInstance().putBoolean("permission", false);
    SplashActivity splash = launch();
    // Await.idleUntil does not move the clock by itself here, so each poll advances the looper by
    // 100 ms until the splash finishes.
    Await.idleUntil(() -> {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the splash stays up 2 s at least
      return splash.isFinishing();
    });
    assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    assertEquals(token, UserSessionUtil.getCurrentUser().getToken()); // the session the account answer replaced keeps its token (the cover upload sends it)
  }
}
