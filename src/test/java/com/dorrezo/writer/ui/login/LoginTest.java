/*
 * Covers choosing a login method and each way of logging in against the test server. The agreement
 * checkbox must be ticked before anything starts. LoginLauncher opens a different login screen
 * depending on which packages are installed. Account login stores the writer, finishes the screen
 * and saves the push id. Phone login rejects a wrong SMS code and then accepts the right one.
 * Sign-ins through the other apps create users whose names carry a fixed prefix. Each test starts
 * logged out, and every screen built through open() is recorded so closeScreens can tear it down
 * afterwards.
 */
package com.dorrezo.writer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.CheckBox;
import app.login.LoginLauncher;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.register.RegisterWriterActivity;
import com.dorrezo.writer.ui.splash.SplashActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Tap;
import testsupport.TestServer;
import testsupport.Ui;

/** Choosing a login method and logging in by account, by phone + SMS code and through the sign-in stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
  @BeforeClass
  public static void server() {
    TestServer.start();
  }

  /** Screens opened by a test; each login screen hears every sign-in answer until it is destroyed. */
  private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

  @Before
  public void noSession() {
    UserSessionUtil.logout(); // the app's database outlives a test
  }

  @After
  public void closeScreens() {
    // The controllers are walked through the lifecycle in order and then the list is cleared, so
    // the next test starts with no recorded screens.
    for (ActivityController<? extends Activity> c : screens) c.pause().stop().destroy();
    screens.clear();
  }

  /** The login screen LoginLauncher opens from the splash. */
  private static Activity loginScreen() {
    // A plain Activity acts as the splash. LoginLauncher starts the login screen from it, and that
    // intent is read back through its shadow.
    Activity splash = Robolectric.buildActivity(Activity.class).setup().get();
    LoginLauncher.launch(splash, SplashActivity.SPLASH_GO_TO_MAIN);
    return open(shadowOf(splash).getNextStartedActivity());
  }

  private static Activity open(Intent intent) {
    try {
      // The class comes from the intent's component name, so whatever screen the app started can
      // be built. A missing class fails the test.
      ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
      screens.add(c);
      return c.get();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  private static void install(String pkg) {
    PackageInfo info = new PackageInfo();
    info.packageName = pkg;
    // Registering a PackageInfo with the shadow package manager makes that package look installed
    // to the launcher.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
  }

  /** Ticks the agreement, clicks and waits for the stored user and the next screen. */
  private static Intent submit(Activity a, int button) {
    // Ticks only when unticked, because tapping a ticked box would clear it. Tests that tick
    // beforehand stay ticked.
    if (!((CheckBox) a.findViewById(R.id.service_selected)).isChecked()) Tap.on(a, R.id.service_selected);
    Tap.on(a, button);
    // Both conditions are needed: the user is stored and the login screen has finished, and only
    // then is the next intent queued.
    Await.idleUntil(() -> UserSessionUtil.getCurrentUser() != null && a.isFinishing());
    return shadowOf(a).getNextStartedActivity();
  }

  @Test
  public void chooseMethodNeedsTheAgreementAndPrefersWifiMasterWhenInstalled() {
    Activity main = loginScreen();
    assertTrue(main instanceof MainLoginAcitvity);
    Tap.on(main, R.id.btn_login_dorrezo);
    assertEquals("请先同意《枫叶投稿协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
    // With the agreement unticked, the tap shows a toast and starts nothing.
    assertNull(shadowOf(main).getNextStartedActivity());
    Tap.on(main, R.id.service_selected);
    Tap.on(main, R.id.btn_login_dorrezo);
    assertEquals(DorrezoLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    install("com.snda.wifilocating");
    // After that package is installed, the launcher picks WiFiLoginActivity instead of
    // MainLoginAcitvity.
    assertTrue(loginScreen() instanceof WiFiLoginActivity);
  }

  @Test
  public void thePhoneScreensPrivacyLinkOpensThePrivacyPolicy() {
    for (Intent i : new Intent[] {new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class),
        RegisterActivity.newIntent(RuntimeEnvironment.getApplication(), RegisterActivity.REGISTER_TYPE_MOBILE)}) {
      Activity screen = open(i);
      Tap.on(screen, R.id.tv_private);
      assertTrue(shadowOf(screen).getNextStartedActivity().toUri(0).contains("privacy.writer.html"));
    }
  }

  @Test
  public void accountLoginStoresTheWriterClosesLoginAndBindsPush() {
    App.initWifiPush(); // the splash starts push; the push id arrives by broadcast
    // Running the main looper delivers the push broadcast before login, so the id can be bound
    // once the user exists.
    shadowOf(Looper.getMainLooper()).idle();
    Activity login = open(new Intent(RuntimeEnvironment.getApplication(), DorrezoLoginActivity.class));
    Ui.type(login.findViewById(R.id.et_dorrezo_user_name), "writer");
    Ui.type(login.findViewById(R.id.et_password), "writer123");
    Intent next = submit(login, R.id.btn_dorrezo_login);
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("示例作者", UserSessionUtil.getCurrentUser().getPenName());
    // The push id is saved asynchronously after login. An empty string means it has not come yet.
    Await.idleUntil(() -> !Preferences.getString("pushId", "").isEmpty());
    assertEquals("stub-push-id", Preferences.getString("pushId", ""));
  }

  @Test
  public void phoneAndSmsCodeLogsInANewUser() {
    Activity login = open(new Intent(RuntimeEnvironment.getApplication(), MobileLoginActivity.class));
    Tap.on(login, R.id.btn_mobile_code);
    assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
    Ui.type(login.findViewById(R.id.et_mobile), "13900000001");
    Tap.on(login, R.id.btn_mobile_code);
    Await.idleUntil(() -> TestServer.server().smsCode("13900000001") != null);
    String code = TestServer.server().smsCode("13900000001");
    // Picks a code that cannot match the real one: if the server sent 000000 it types 000001,
    // otherwise it types 000000.
    Ui.type(login.findViewById(R.id.et_mobile_code), code.equals("000000") ? "000001" : "000000");
    // Ticked once here, so the later submit sees the box already ticked and leaves it alone.
    Tap.on(login, R.id.service_selected);
    Tap.on(login, R.id.btn_ok);
    Await.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
    Ui.type(login.findViewById(R.id.et_mobile_code), code);
    Intent next = submit(login, R.id.btn_ok);
    // A number the server has not seen before ends on writer registration, not on the main screen.
    assertEquals(RegisterWriterActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("13900000001", UserSessionUtil.getCurrentUser().getMobileNum());
  }

  @Test
  public void qqLoginReachesTheServerWithViaQq() {
    install("com.tencent.mobileqq");
    Activity login = loginScreen();
    Intent next = submit(login, R.id.iv_login_qq);
    assertEquals(RegisterWriterActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(UserSessionUtil.getCurrentUser().getUserName().startsWith("qq_"));
  }

  @Test
  public void weixinWeiboAndWifiLogins() {
    install("com.tencent.mm");
    Activity login = loginScreen();
    Tap.on(login, R.id.service_selected);
    Tap.on(login, R.id.iv_login_wechat);
    // This path does not finish the login screen, so submit is not used. The test waits only for
    // the stored user.
    open(shadowOf(login).getNextStartedActivity()); // the sign-in answer comes back through WXEntryActivity
    Await.idleUntil(() -> UserSessionUtil.getCurrentUser() != null);
    assertTrue(UserSessionUtil.getCurrentUser().getUserName().startsWith("weixin_"));
    // Logging out between logins lets each wait for a current user detect only the next sign-in.
    // Each login uses a fresh screen.
    UserSessionUtil.logout();
    submit(loginScreen(), R.id.iv_login_weibo);
    assertTrue(UserSessionUtil.getCurrentUser().getUserName().startsWith("weibo_"));
    UserSessionUtil.logout();
    submit(loginScreen(), R.id.btn_login_wifi);
    assertTrue(UserSessionUtil.getCurrentUser().getUserName().startsWith("wifi_"));
  }
}
