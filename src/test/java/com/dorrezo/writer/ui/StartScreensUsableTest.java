/*
 * Drives the start and login screens, the privacy center and the invite detail through
 * Robolectric, checking each drawn control with the Seen helpers. The first test starts with no
 * session and builds the splash. It confirms the privacy dialog the splash shows under the tag
 * user_tag_privacy. It then opens the WiFi login, expands its other ways and follows the Dorrezo
 * way to the next started activity. The second test runs as a logged-in writer, fills the top
 * bar's right titles and shows the think-again dialog over Host to see the agree callback arrive.
 */
package com.dorrezo.writer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import com.dorrezo.reader.ui.dialogFragment.PrivacyCertainlyAgainDialogFragment;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.about.PrivacyCenterActivity;
import com.dorrezo.writer.ui.invite.InviteAccountDetailActivity;
import com.dorrezo.writer.ui.login.DorrezoLoginActivity;
import com.dorrezo.writer.ui.login.WiFiLoginActivity;
import com.dorrezo.writer.ui.splash.SplashActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import testsupport.Screens;
import testsupport.Seen;
import testsupport.Session;
import testsupport.Tap;
import testsupport.TestServer;
import testsupport.Ui;

/** The start, login and settings screens no other test draws show each control with its word, hint or picture. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensUsableTest {
  /**
   * Runs once before any test in the class, so screens that call out during setup already have the
   * test server.
   */
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Activity that the think-again dialog is shown over. The second test reads agreed after tapping
   * zl_ok, so its assertion holds only if onAgree reached this host.
   */
  public static class Host extends FragmentActivity implements PrivacyCertainlyAgainDialogFragment.PrivacyInterface {
    boolean agreed;
    @Override public void onAgree() { agreed = true; }
    @Override public void onDisable() {}
  }

  @Test public void consentTipsAndTheWifiLoginWithItsMoreWays() {
    UserSessionUtil.logout();
    // Both flags are put before the splash is built, so its setup already sees them.
    CacheUtils.getInstance().putBoolean("first_tips", true);
    CacheUtils.getInstance().putBoolean("permission", true);
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    // Runs the pending fragment transaction and other posted work; without it the privacy dialog
    // may not be attached yet and the lookup below returns null.
    shadowOf(Looper.getMainLooper()).idle();
    DialogFragment privacy = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("user_tag_privacy");
    Seen.screen(privacy.getView());
    Screens.tap(privacy.getView().findViewById(R.id.tv_confirm_posBtn));
    Seen.check(splash.findViewById(R.id.rl_tips)); // shown while the permissions are asked

    Activity wifi = Ui.open(WiFiLoginActivity.class, new Intent());
    Seen.screen(wifi.getWindow().getDecorView());
    // The screen is checked again after this tap, so controls shown only in the expanded state are
    // covered too.
    Tap.on(wifi, R.id.cb_login_more);
    Seen.screen(wifi.getWindow().getDecorView());
    Tap.on(wifi, R.id.service_selected);
    Tap.on(wifi, R.id.iv_login_dorrezo);
    // getNextStartedActivity takes the next intent the WiFi screen queued, or null if the taps
    // started none, which fails here with an exception.
    assertEquals(DorrezoLoginActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void privacyCenterInviteDetailThinkAgainDialogAndTopBarTitles() {
    Session.loginWriter();
    Activity center = Ui.open(PrivacyCenterActivity.class, new Intent());
    Seen.screen(center.getWindow().getDecorView());
    ZLTopBar bar = center.findViewById(R.id.zl_top_bar);
    bar.setRightButtonText("示例");
    bar.setRightButtonText2("新建");
    // Idled before the two title views are checked, so any posted text or layout updates have run.
    shadowOf(Looper.getMainLooper()).idle();
    Seen.check(bar.findViewById(R.id.tv_top_bar_right_title));
    Seen.check(bar.findViewById(R.id.tv_top_bar_right_title2));

    Seen.screen(Ui.open(InviteAccountDetailActivity.class, new Intent()).getWindow().getDecorView());

    Host host = Robolectric.buildActivity(Host.class).setup().get();
    PrivacyCertainlyAgainDialogFragment again = PrivacyCertainlyAgainDialogFragment.newInstance();
    // show only commits a transaction; the idle after it creates the dialog's view, which getView
    // needs.
    again.show(host.getSupportFragmentManager(), "again");
    shadowOf(Looper.getMainLooper()).idle();
    Seen.screen(again.getView());
    Ui.click(again.getView().findViewById(R.id.zl_ok));
    assertTrue(host.agreed);
  }
}
