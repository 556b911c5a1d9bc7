/*
 * Opens BookStoreActivity on a forum URL for a logged-in writer and follows it through its page
 * life. The first URL carries the page's own query plus token, userId and cver, and a load error
 * shows the error panel, which retry hides before reloading. The Native bridge answers client info
 * as JSON, and bus codes 301 and 1000 drive a JavaScript call and closing. A second test checks
 * that hideBack=1 in the URL leaves the activity open on the back key.
 */
package com.dorrezo.reader.ui.webstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import api.book.ServerUrls;
import app.event.EventBus;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.writer.R;
import java.lang.reflect.Method;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {
  @BeforeClass public static void server() { TestServer.start(); }

  @Test
  public void loadsWithCommonParams_retriesAfterError_answersBridge_closesOnBus() throws Exception {
    User user = Session.loginWriter();
    // The URL already has a query, and the check below expects tab=1 kept alongside the appended
    // common parameters.
    Intent it = WebStoreUrlBuilder.getInstance().createIntent(RuntimeEnvironment.getApplication(), ServerUrls.postUrl + "?tab=1", "40");
    BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class, it).setup().get();
    NovelWebView web = ((ProgressBarWebView) a.findViewById(R.id.progress_web_view)).getNovelWebView();
    String loaded = shadowOf(web).getLastLoadedUrl();
    assertTrue(loaded, loaded.startsWith(ServerUrls.postUrl + "?") && loaded.contains("tab=1")
        && loaded.contains("token=" + user.getToken()) && loaded.contains("userId=" + user.getUserId()) && loaded.contains("cver="));

    // Triggers the scheme handler's load error directly instead of failing a real load.
    web.getSchemeHandler().onLoadError();
    assertEquals(View.VISIBLE, a.findViewById(R.id.llError).getVisibility());
    Ui.click(a.findViewById(R.id.btnRetry));
    assertEquals(View.GONE, a.findViewById(R.id.llError).getVisibility());
    // The retry reload still carries the token.
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("token="));

    Object bridge = shadowOf(web).getJavascriptInterface("Native");
    Method info = bridge.getClass().getMethod("queryClientInfo");
    info.setAccessible(true);
    String json = (String) info.invoke(bridge);
    assertTrue(json, json.contains("\"appname\":\"zlwriter\"") && json.contains("\"userid\":\"" + user.getUserId() + "\""));

    // The payload of code 301 becomes the argument of the page's getMyViewContent call, and code
    // 1000 finishes the activity.
    EventBus.getInstance().postWithCode(301, "12");
    assertEquals("javascript:window.getMyViewContent(12)", shadowOf(web).getLastLoadedUrl());
    EventBus.getInstance().postWithCode(1000, "");
    assertTrue(a.isFinishing());
  }

  @Test
  public void hideBackPageIgnoresBackKey() {
    Intent it = BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), ServerUrls.postUrl + "?hideBack=1", "40");
    BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class, it).setup().get();
    a.onBackPressed();
    // Idles the looper so any finish posted by the back press would have run before the check.
    ShadowLooper.idleMainLooper();
    assertTrue(!a.isFinishing());
  }
}
