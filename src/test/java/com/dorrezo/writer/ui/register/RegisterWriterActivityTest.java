/*
 * Drives the writer application end to end against the local test server. A fresh login yields a
 * user who is not yet a writer, and that user is stored as the only session. The register screen
 * is tapped once empty to get the validation toast, then again with a pen name. Once it finishes,
 * both the local session and the server's account answer must carry the pen name and author flag.
 * The activity it started is then followed through the progress screen into main, whose checked
 * tab is asserted.
 */
package com.dorrezo.writer.ui.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioGroup;
import api.book.WriterApi;
import api.repository.UserDao;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AccountResponse;
import com.dorrezo.writer.ui.main.MainActivity;
import java.time.Duration;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Seen;
import testsupport.Tap;
import testsupport.TestServer;

/** A logged-in user who is not yet a writer applies with a pen name and lands on the write tab. */
@RunWith(RobolectricTestRunner.class)
public class RegisterWriterActivityTest {
  @BeforeClass
  public static void server() {
    // Started once for the class; every API call and screen request below goes to this server.
    TestServer.start();
  }

  @Test
  public void appliesWithAPenNameThenProgressThenMainOnTheWriteTab() {
    HashMap<String, Object> qq = new HashMap<>(); // a new user, as after a QQ login
    qq.put("via", "qq");
    qq.put("accessToken", "stub-qq-token");
    qq.put("openId", "stub-qq-openid");
    User user = Await.call(WriterApi.getInstance().login(qq)).data;
    // Logging out first clears any session a previous test stored, so the row inserted next is the
    // session the register screen works with.
    UserSessionUtil.logout();
    UserDao.insertUser(UserDao.fromUser(user, 1L));

    Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterWriterActivity.class).putExtra("mobile", user.getMobileNum());
    Activity apply = Robolectric.buildActivity(RegisterWriterActivity.class, intent).setup().get();
    // With the pen-name field empty, the tap must stop at the toast and not send a request.
    Tap.on(apply, R.id.btn_register);
    assertEquals("笔名不能为空", ShadowToast.getTextOfLatestToast());
    Seen.check(apply.findViewById(R.id.et_nickname));
    ((EditText) apply.findViewById(R.id.et_nickname)).setText("新人作者");
    Tap.on(apply, R.id.btn_register);
    // Idles until the screen finishes, which happens only once the apply request has been
    // answered.
    Await.idleUntil(apply::isFinishing);
    assertEquals("新人作者", UserSessionUtil.getCurrentUser().getPenName());
    assertEquals(1, UserSessionUtil.getCurrentUser().getIsAuthor());
    // The server's own account answer is checked as well, so the change is not only in the local
    // session.
    AccountResponse account = Await.call(WriterApi.getInstance().account()).data;
    assertEquals("新人作者", account.penName);
    assertEquals(1, account.isAuthor);

    // The progress screen is built from the exact intent the register screen started, so it
    // receives the same extras.
    Activity progress = Robolectric.buildActivity(RegisterProgressActivity.class, shadowOf(apply).getNextStartedActivity()).setup().get();
    // Six seconds of main-looper time lets the progress screen's delayed step run before its next
    // started activity is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    Intent main = shadowOf(progress).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    MainActivity shown = Robolectric.buildActivity(MainActivity.class, main).setup().get();
    // The write tab is the radio button rb_tab_book, so its being checked shows main opened on
    // that tab.
    assertEquals(R.id.rb_tab_book, ((RadioGroup) shown.findViewById(R.id.rg_tabs)).getCheckedRadioButtonId());
  }
}
