package com.dorrezo.writer.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.dorrezo.reader.utils.AuthHelper;
import com.dorrezo.writer.ui.login.MainLoginAcitvity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Session;

/** A call answered with code 100 (the session is no longer valid) takes the writer to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {
  @Test
  public void code100OnTheMainScreenOpensLogin() {
    Session.loginWriter();
    AuthHelper.setToken("expired-token"); // the server no longer knows the stored session
    Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    Await.idleUntil(main::isFinishing);
    Intent login = shadowOf(main).getNextStartedActivity();
    assertEquals(MainLoginAcitvity.class.getName(), login.getComponent().getClassName());
  }
}
