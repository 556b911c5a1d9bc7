/*
 * Follows a page event from a web page's JavaScript bridge into a local log file, then through
 * LogService's upload. The writer logs in and App.initAppConfig runs until the upload_app_log
 * preference is non-empty, all before any event is logged. The event goes in by reflection through
 * the Native interface of a BookStoreActivity's web view. AppUtil.startLogService only records an
 * intent, which is then handled directly, and afterwards the kept client IP and the server's held
 * files are checked.
 */
package com.dorrezo.reader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import api.book.ServerUrls;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.writer.R;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
  @BeforeClass public static void server() { TestServer.start(); }

  @Test
  public void pageEventIsLoggedThenGzippedUploadedAndTheIpKept() throws Exception {
    Session.loginWriter();
    App.initAppConfig();
    // Waits until the app config has stored a non-empty upload_app_log preference before going on.
    Await.idleUntil(() -> !Preferences.getString("upload_app_log", "").isEmpty());
    BookStoreActivity page = Robolectric.buildActivity(BookStoreActivity.class,
        BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), ServerUrls.postUrl, "40")).setup().get();
    NovelWebView web = ((ProgressBarWebView) page.findViewById(R.id.progress_web_view)).getNovelWebView();
    Object bridge = shadowOf(web).getJavascriptInterface("Native");
    // Looks up log by its four String parameters, and setAccessible allows the call even if the
    // bridge class is not public.
    Method log = bridge.getClass().getMethod("log", String.class, String.class, String.class, String.class);
    log.setAccessible(true);
    log.invoke(bridge, "{}", "tab_click", "zlwriter", "forum");

    File dir = RuntimeEnvironment.getApplication().getDir("answer_log", Context.MODE_PRIVATE);
    // Only files ending in .log are listed, and the last one in the listing must contain the event
    // name.
    File[] logs = dir.listFiles((d, n) -> n.endsWith(".log"));
    assertTrue(new String(Files.readAllBytes(logs[logs.length - 1].toPath()), "UTF-8").contains("tab_click"));

    AppUtil.startLogService();
    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    // Robolectric does not run started services on its own, so the recorded intent is handed to
    // the service and handled on this thread.
    Robolectric.buildIntentService(LogService.class, started).handleIntent();
    Await.idleUntil(() -> !AppUtil.getClientIp().isEmpty());
    // Loopback is expected because the server the app talks to runs on 127.0.0.1.
    assertEquals("127.0.0.1", AppUtil.getClientIp());
    // One of the uploaded file names in the server's files must end in -log.
    assertTrue(TestServer.server().held("files").toString().contains("-log\""));
  }
}
