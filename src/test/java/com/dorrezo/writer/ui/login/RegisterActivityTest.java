/*
 * Registers new phone numbers against the test server. One path comes from the account login's
 * fast-register button and needs a password: mismatched passwords are refused first, and
 * afterwards the number and password log in on the account screen. The other path registers with
 * the SMS code alone. Both end on RegisterWriterActivity with the number stored as the current
 * user's mobile. numberAndCode reads the code the server produced, and the two tests use different
 * numbers so the registrations stay apart on the shared server.
 */
package com.dorrezo.writer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.register.RegisterWriterActivity;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Tap;
import testsupport.TestServer;
import testsupport.Ui;

/** Registering a phone number: with an SMS code only (type 0) or with a password (type 1). */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
  @BeforeClass
  public static void server() {
    TestServer.start();
  }

  @Before
  public void noSession() {
    UserSessionUtil.logout(); // the app's database outlives a test
  }

  /** Enters the number, asks for the SMS code and enters the code the server sent. */
  private static void numberAndCode(Activity a, String mobile) {
    Ui.type(a.findViewById(R.id.et_mobile), mobile);
    Tap.on(a, R.id.btn_mobile_code);
    Await.idleUntil(() -> TestServer.server().smsCode(mobile) != null);
    // Uses the code the server recorded for this number. The wait above ensures it exists.
    Ui.type(a.findViewById(R.id.et_mobile_code), TestServer.server().smsCode(mobile));
    // The agreement is ticked last, after the code is entered, before any submit.
    Tap.on(a, R.id.service_selected);
  }

  private static String submit(Activity a) {
    Tap.on(a, R.id.btn_ok);
    // Waits for the screen to finish, then returns the class name of the screen it started.
    Await.idleUntil(() -> a.isFinishing());
    return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void registersWithAPasswordFromTheAccountLogin() {
    Activity login = Robolectric.buildActivity(DorrezoLoginActivity.class).setup().get();
    Tap.on(login, R.id.btn_fast_reg);
    Intent intent = shadowOf(login).getNextStartedActivity();
    // The intent from the fast-register button is reused, so the screen opens in the password
    // variant with its password fields.
    Activity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    numberAndCode(reg, "13900000002");
    Ui.type(reg.findViewById(R.id.et_pwd), "pass1234");
    Ui.type(reg.findViewById(R.id.et_rpwd), "pass4321");
    // With mismatched passwords the tap only shows a toast. The same screen is then corrected and
    // submitted.
    Tap.on(reg, R.id.btn_ok);
    assertEquals("二次密码输入不一致！", ShadowToast.getTextOfLatestToast());

    Ui.type(reg.findViewById(R.id.et_rpwd), "pass1234");
    assertEquals(RegisterWriterActivity.class.getName(), submit(reg));
    assertEquals("13900000002", UserSessionUtil.getCurrentUser().getMobileNum());
    UserSessionUtil.logout(); // the number and password now log in on the account login
    Activity again = Robolectric.buildActivity(DorrezoLoginActivity.class).setup().get();
    Ui.type(again.findViewById(R.id.et_dorrezo_user_name), "13900000002");
    Ui.type(again.findViewById(R.id.et_password), "pass1234");
    Tap.on(again, R.id.service_selected);
    Tap.on(again, R.id.btn_dorrezo_login);
    // Only the stored user is awaited. This login is not checked for finishing or for a next
    // screen.
    Await.idleUntil(() -> UserSessionUtil.getCurrentUser() != null);
    assertEquals("13900000002", UserSessionUtil.getCurrentUser().getMobileNum());
  }

  @Test
  public void registersWithAnSmsCode() {
    Intent intent = RegisterActivity.newIntent(RuntimeEnvironment.getApplication(), RegisterActivity.REGISTER_TYPE_MOBILE);
    Activity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    numberAndCode(reg, "13900000003");
    assertEquals(RegisterWriterActivity.class.getName(), submit(reg));
    assertEquals("13900000003", UserSessionUtil.getCurrentUser().getMobileNum());
  }
}
