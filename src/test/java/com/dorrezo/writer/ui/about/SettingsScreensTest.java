/*
 * Starts the recommend and account-removal settings screens directly and acts on them as a user
 * would. It checks both the toast shown and what the test server ends up holding. server(path)
 * posts an empty JSON body to the test server's address plus path with the app's own HTTP client
 * and returns the answer text. The tests poll it until a change has arrived.
 */
package com.dorrezo.writer.ui.about;

import static org.junit.Assert.*;

import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;
import api.book.HttpClientProvider;
import com.dorrezo.writer.R;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Seen;
import testsupport.Ui;

/** The two settings screens nothing opens: started directly, as declared in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /** What the server now answers the logged-in author on this path. */
  static String server(String path) {
    try {
      // TestServer.start() returns the base address, so a path such as user/account is appended to
      // it directly.
      Request r = new Request.Builder().url(TestServer.start() + path)
        .post(RequestBody.create(MediaType.parse("application/json"), "{}")).build();
      // execute is synchronous, and body().string() reads the whole answer and closes it.
      return HttpClientProvider.getInstance().createClient().newCall(r).execute().body().string();
    } catch (java.io.IOException e) {
      // Wrapping the checked IOException lets the polling lambdas call this without a throws
      // clause.
      throw new RuntimeException(e);
    }
  }

  @Test public void recommendToggleIsStoredAndSent() {
    Session.loginWriter();
    RecommendSettingActivity a = Robolectric.buildActivity(RecommendSettingActivity.class).setup().get();
    SwitchCompat sw = a.findViewById(R.id.switch_setting);
    assertTrue(sw.isChecked());
    Ui.click(sw);
    assertEquals("重启APP后生效", ShadowToast.getTextOfLatestToast());
    // The setting reaches the server asynchronously, so the answer is polled until closeRecommend
    // is 1 rather than read once.
    Await.idleUntil(() -> server("user/account").contains("\"closeRecommend\":\"1\""));
    assertTrue(server("user/account").contains("\"closeRecommend\":\"1\""));
  }

  @Test public void removalRequestNeedsAReasonThenGoesToFeedback() {
    Session.loginWriter();
    RemoveAccountActivity a = Robolectric.buildActivity(RemoveAccountActivity.class).setup().get();
    TextView reason = a.findViewById(R.id.et_remove_info);
    Seen.check(reason);
    // This text is five characters, but only two of them are not spaces. The expected toast with a
    // minimum of 5 shows that the check does not count the trailing spaces.
    reason.setText("ab   ");
    Ui.click(a.findViewById(R.id.tv_remove));
    assertEquals(a.getString(R.string.remove_account_reason_min, 5), ShadowToast.getTextOfLatestToast());
    reason.setText("不再写作了，请注销");
    Seen.check(a.findViewById(R.id.et_contact_info));
    ((TextView) a.findViewById(R.id.et_contact_info)).setText("13800000000");
    Ui.click(a.findViewById(R.id.tv_remove));
    Await.idleUntil(a::isFinishing);
    assertEquals(a.getString(R.string.remove_account_finish), ShadowToast.getTextOfLatestToast());
    assertTrue(server("feedback").contains("不再写作了，请注销"));
    String kept = TestServer.server().held("feedback").toString();
    // The stored record is the failure message, so a failure prints what the server kept. The
    // reason is expected in content, and the contact text with _type 99 in the underscored fields.
    assertTrue(kept, kept.contains("\"content\":\"不再写作了，请注销\"") && kept.contains("\"_contact\":\"13800000000\",\"_type\":\"99\""));
  }
}
