package com.dorrezo.reader.ui.webstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.widget.EditText;
import api.book.ServerUrls;
import com.dorrezo.reader.ui.browser.BrowserWebPageActivity;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.bbs.BBSPostPlateChooseActivity;
import com.dorrezo.writer.ui.invite.InviteIncomeActivity;
import com.dorrezo.writer.ui.write.CreateEditBookActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Seen;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class WebPageLinksTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Rebuilt in open before every test, so each test starts from a fresh page and web view.
   */
  BookStoreActivity page;
  NovelWebView web;

  @Before public void open() {
    Session.loginWriter();
    page = Robolectric.buildActivity(BookStoreActivity.class,
        BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), ServerUrls.postUrl, "40")).setup().get();
    web = ((ProgressBarWebView) page.findViewById(R.id.progress_web_view)).getNovelWebView();
  }

  private Intent link(String url) {
    try { Thread.sleep(600); } catch (InterruptedException e) { throw new RuntimeException(e); } // past the repeat-tap guard (wall clock)
    // Runs a second of main-looper time so anything delayed by the previous link has fired.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // A true result means the client handled the link itself instead of letting the web view load
    // it.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    ShadowLooper.idleMainLooper();
    // Null when the link started no activity, as with toast, back or unknown links.
    return shadowOf(page).getNextStartedActivity();
  }

  private View dialogView() {
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    // Finds the dialog these links show under the tag dialog_xmlview after a second of looper
    // time.
    return ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog_xmlview")).getView();
  }

  @Test
  public void linksOpenTheAppsScreens() {
    assertEquals(BBSPostPlateChooseActivity.class.getName(), link("zlwriter://forum/post").getComponent().getClassName());
    // The target URL is encoded so its own query stays separate from the link's, and refresh=0
    // still yields a true REFUSH extra.
    Intent it = link("zlwriter://app/openview?url=" + java.net.URLEncoder.encode(ServerUrls.releasedUrl) + "&refresh=0");
    assertEquals(ServerUrls.releasedUrl, it.getStringExtra(BookStoreActivity.URL_EXTRA));
    assertTrue(it.getBooleanExtra(BookStoreActivity.REFUSH, false));
    it = link("zlwriter://contribute/create?competition_id=c1");
    assertEquals(CreateEditBookActivity.class.getName(), it.getComponent().getClassName());
    assertEquals("c1", it.getStringExtra("ZHENWEN_ID"));
    assertEquals(InviteIncomeActivity.class.getName(), link("zlwriter://account/income").getComponent().getClassName());
    // A toast link starts nothing and shows its msg parameter as the toast text.
    assertNull(link("zlwriter://app/toast?msg=saved"));
    assertEquals("saved", ShadowToast.getTextOfLatestToast());
    // A back link finishes the page rather than starting an activity.
    link("zlwriter://app/back");
    assertTrue(page.isFinishing());
  }

  @Test
  public void unknownLinkOpensNothing() {
    // An unknown link is still claimed by the client, since link asserts true, but it opens
    // nothing and leaves the page open.
    assertNull(link("zlwriter://nowhere/else?id=1"));
    assertFalse(page.isFinishing());
  }

  @Test
  public void siteCssIsServedFromTheOfflineCacheOnlyWhenItsMd5Matches() throws Exception {
    byte[] css = "body{color:red}".getBytes("UTF-8");
    // The good file name carries the first 10 hex digits of the CSS's MD5 and so matches its
    // content; the stale name's digits do not.
    String md5 = java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(css));
    String good = "https://static.novelsite.example/css/app." + md5.substring(0, 10) + ".css";
    String stale = "https://static.novelsite.example/css/app.0123456789.css";
    for (String u : new String[]{good, stale}) {
      // Both URLs are cached at cacheDir plus the lower-cased hash of the URL, holding the same
      // bytes.
      File f = new File(PathConfig.cacheDir + HashUtils.getInstance().hash(u).toLowerCase());
      f.getParentFile().mkdirs();
      Files.write(f.toPath(), css);
    }
    // The good URL is answered from its cached file.
    WebResourceResponse r = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, good);
    assertEquals("body{color:red}", new String(r.getData().readAllBytes(), "UTF-8"));
    // For the stale URL the client returns null, which lets the web view load it normally, and the
    // cached file is removed.
    assertNull(shadowOf(web).getWebViewClient().shouldInterceptRequest(web, stale));
    assertFalse(new File(PathConfig.cacheDir + HashUtils.getInstance().hash(stale).toLowerCase()).exists());
  }

  @Test
  public void reportFromThePageReachesTheServer() {
    // The link's id and type must reach the server in the report body, together with the text
    // typed into the dialog.
    link("zlwriter://post/report?id=77&type=post");
    View dialog = dialogView();
    Seen.check(dialog.findViewById(R.id.et_report));
    ((EditText) dialog.findViewById(R.id.et_report)).setText("广告");
    Ui.click(dialog.findViewById(R.id.btn_ok));
    // The report request runs asynchronously, so the test waits for the success toast before
    // reading what the server holds.
    Await.idleUntil(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    assertTrue(TestServer.server().held("reports").toString().contains("\"id\":\"77\",\"type\":\"post\",\"message\":\"广告\""));
  }

  @Test
  public void shareToQqAnswersSuccess() {
    // Registers a PackageInfo under this package name before the share; tapping llQQ then expects
    // the success toast.
    PackageInfo qq = new PackageInfo();
    qq.packageName = "com.tencent.mobileqq";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
    link("zlwriter://app/share?url=" + ServerUrls.postUrl + "&rcode=R1&title=T&content=C&thumb=");
    Ui.click(dialogView().findViewById(R.id.llQQ));
    ShadowLooper.idleMainLooper();
    assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void shareWithoutNetworkIsRefused() {
    ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // Null active network info means no connection, so tapping share is refused with the
    // no-network string.
    shadowOf(cm).setActiveNetworkInfo(null);
    link("zlwriter://app/share?url=" + ServerUrls.postUrl + "&rcode=R1&title=T&content=C&thumb=");
    Ui.click(dialogView().findViewById(R.id.llWeixin));
    assertEquals(page.getString(R.string.share_error_no_network), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void browserPageLoadsWithCommonParamsAndRetries() {
    BrowserWebPageActivity b = Robolectric.buildActivity(BrowserWebPageActivity.class,
        BrowserWebPageActivity.newIntent(page, ServerUrls.authorWelfareUrl)).setup().get();
    // This screen's web view is the first child of rl_content.
    NovelWebView view = (NovelWebView) ((android.view.ViewGroup) b.findViewById(R.id.rl_content)).getChildAt(0);
    assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(ServerUrls.authorWelfareUrl + "?"));
    // Same error and retry path as on BookStoreActivity, checked on the browser page.
    view.getSchemeHandler().onLoadError();
    assertEquals(View.VISIBLE, b.findViewById(R.id.llError).getVisibility());
    Ui.click(b.findViewById(R.id.btnRetry));
    assertEquals(View.GONE, b.findViewById(R.id.llError).getVisibility());
    assertNotNull(shadowOf(view).getLastLoadedUrl());
  }
}
