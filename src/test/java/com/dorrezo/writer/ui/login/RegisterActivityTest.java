package com.dorrezo.writer.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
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
import testsupport.Seen;
import testsupport.Session;
import testsupport.Tap;
import testsupport.TestServer;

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

  private static void type(Activity a, int id, String text) {
    Seen.check(a.findViewById(id));
    ((EditText) a.findViewById(id)).setText(text);
  }

  /** Enters the number, asks for the SMS code and enters the code the server sent. */
  private static void numberAndCode(Activity a, String mobile) {
    type(a, R.id.et_mobile, mobile);
    Tap.on(a, R.id.btn_mobile_code);
    Await.idleUntil(() -> TestServer.server().smsCode(mobile) != null);
    type(a, R.id.et_mobile_code, TestServer.server().smsCode(mobile));
    Tap.on(a, R.id.service_selected);
  }

  private static String submit(Activity a) {
    Tap.on(a, R.id.btn_ok);
    Await.idleUntil(() -> a.isFinishing());
    return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void registersWithAPasswordFromTheAccountLogin() {
    Activity login = Robolectric.buildActivity(DorrezoLoginActivity.class).setup().get();
    Tap.on(login, R.id.btn_fast_reg);
    Intent intent = shadowOf(login).getNextStartedActivity();
    Activity reg = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    numberAndCode(reg, "13900000002");
    type(reg, R.id.et_pwd, "pass1234");
    type(reg, R.id.et_rpwd, "pass4321");
    Tap.on(reg, R.id.btn_ok);
    assertEquals("二次密码输入不一致！", ShadowToast.getTextOfLatestToast());

    type(reg, R.id.et_rpwd, "pass1234");
    assertEquals(RegisterWriterActivity.class.getName(), submit(reg));
    assertEquals("13900000002", UserSessionUtil.getCurrentUser().getMobileNum());
    assertEquals("13900000002", Session.login("m13900000002", "pass1234").getMobileNum()); // the password works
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
