/*
 * Exercises the forum through both its web pages and its native screens. Posts and replies are
 * made through WriterApi, and the forum pages are fetched from the test server. links() checks
 * that each href starts with a routed zlwriter form and that each Native call names a
 * JavascriptInterface method on the bridge. fromPageLink hands a link to BookStoreActivity's
 * WebViewClient and builds the activity it starts, as the app would. The composer tests pick a
 * plate and images, publish, and read back what the test server holds through held().
 */
package com.dorrezo.writer.ui.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import api.book.ServerUrls;
import api.book.WriterApi;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ui.ImageGridActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.lucode.hackware.magicindicator.MagicIndicator;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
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
import testsupport.Screens;
import testsupport.Seen;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

/**
 * The test server's stored posts may already hold entries from other tests, so checks look records
 * up by value or compare against counts taken first.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Each test runs as a logged-in writer, including those that call WriterApi directly.
   */
  @Before public void login() { Session.loginWriter(); }

  /** Past the app's repeat-tap guards (they read the wall clock). */
  static void later() {
    // A real sleep is needed because the guards compare wall-clock times that the looper's clock
    // does not move. The one-second idle then runs delayed main-thread tasks that have fallen due.
    try { Thread.sleep(600); } catch (InterruptedException e) { throw new RuntimeException(e); }
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
  }

  static JsonObject held(String what, String key, String value) {
    // held(what) is read as a JSON array. The first object whose key matches as a string is
    // returned, or null when none does; an object lacking the key fails with an exception.
    for (JsonElement e : TestServer.server().held(what).getAsJsonArray()) {
      if (e.getAsJsonObject().get(key).getAsString().equals(value)) return e.getAsJsonObject();
    }
    return null;
  }

  static String loaded(ViewPager pager, int i) {
    // instantiateItem gives the fragment for position i; its view must already exist, otherwise
    // getView is null here.
    Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, i);
    NovelWebView web = ((ProgressBarWebView) f.getView().findViewById(R.id.progress_web_view)).getNovelWebView();
    return shadowOf(web).getLastLoadedUrl();
  }

  /** The forum page's link, as the page hands it to its WebViewClient. */
  static Activity fromPageLink(String link) {
    // A forum page opened on postUrl supplies the real WebViewClient; the link is handed to it as
    // the WebView would on a tap.
    BookStoreActivity page = Robolectric.buildActivity(BookStoreActivity.class,
        BookStoreActivity.newIntent(RuntimeEnvironment.getApplication(), ServerUrls.postUrl, "40")).setup().get();
    NovelWebView web = ((ProgressBarWebView) page.findViewById(R.id.progress_web_view)).getNovelWebView();
    later();
    shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    // The link must start an activity; otherwise this is null and the class lookup below fails.
    Intent it = shadowOf(page).getNextStartedActivity();
    try {
      // The started class is built with the very same intent, so its extras reach the screen as in
      // the app.
      return Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup().get();
    } catch (ClassNotFoundException e) {
      // A route to a class that cannot be loaded fails the test as an assertion.
      throw new AssertionError(e);
    }
  }

  /** Taps publish and, the first time, confirms the review notice. */
  static void publish(BBSPostActivity a) {
    later();
    Seen.check(a.findViewById(R.id.tv_top_bar_right_title2));
    a.findViewById(R.id.tv_top_bar_right_title2).performClick();
    // Idling lets the confirm dialog, if there is one, be added before the tag lookup.
    ShadowLooper.idleMainLooper();
    ConfirmDialogFragment notice = (ConfirmDialogFragment) a.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    // When the notice dialog was shown, it is waited past, checked and confirmed; without it,
    // publishing goes straight on.
    if (notice != null) later();
    if (notice != null) Seen.check(notice.getView().findViewById(R.id.tv_confirm_posBtn));
    if (notice != null) notice.getView().findViewById(R.id.tv_confirm_posBtn).performClick();
    Await.idleUntil(a::isFinishing);
  }

  static String uploadImage() {
    RequestBody file = RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3});
    // Three bytes labelled image/jpeg are sent in form field pic0. The returned data.url is what
    // posts list in their image field.
    MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("pic0", "a.jpg", file).build();
    return Await.call(WriterApi.getInstance().uploadPostImage(body, false)).data.url;
  }

  /** The link forms CustomWebViewClient routes. */
  static final List<String> ROUTED = List.of("zlwriter://app/login", "zlwriter://forum/post", "zlwriter://forum/reply",
      "zlwriter://forum/edit/post", "zlwriter://forum/edit/reply", "zlwriter://forum/browse", "zlwriter://app/openview",
      "zlwriter://app/toast", "zlwriter://contribute/", "zlwriter://app/refresh", "zlwriter://app/back",
      "zlwriter://post/report", "zlwriter://app/share", "zlwriter://recommend", "zlwriter://account/income");

  /** What the server answers the app's page address, loaded with the app's common parameters. */
  public static String page(String url) throws Exception {
    // appendCommonParams adds the app's common query parameters before the page is fetched; the
    // body is read as UTF-8.
    String full = com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder.getInstance().appendCommonParams(url);
    try (java.io.InputStream in = new java.net.URL(full).openStream()) {
      return new String(in.readAllBytes(), "UTF-8");
    }
  }

  /** The page's links as the WebView hands them on; each one is routed, and each Native call is one the bridge offers. */
  public static List<String> links(String html) throws Exception {
    List<String> l = new java.util.ArrayList<>();
    for (Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(html); m.find(); ) {
      // HTML escapes & as &amp;, so a link such as post_id=7&amp;desc=x becomes post_id=7&desc=x,
      // the form the WebView hands on. Only double-quoted href values are matched.
      String link = m.group(1).replace("&amp;", "&");
      // A link with no routed prefix fails, with the link itself as the message.
      assertTrue(link, ROUTED.stream().anyMatch(link::startsWith));
      l.add(link);
    }
    // JsBridge is nested in NovelWebView, hence the $ in its binary name. getDeclaredMethods lists
    // only the methods declared on it, not inherited ones.
    Class<?> bridge = Class.forName("com.dorrezo.reader.ui.web.widget.NovelWebView$JsBridge");
    for (Matcher m = Pattern.compile("Native\\.(\\w+)\\(").matcher(html); m.find(); ) {
      String name = m.group(1);
      // Each Native.name( call must match, by name, a declared method that carries
      // @JavascriptInterface.
      assertTrue(name, java.util.Arrays.stream(bridge.getDeclaredMethods())
          .anyMatch(x -> x.getName().equals(name) && x.isAnnotationPresent(android.webkit.JavascriptInterface.class)));
    }
    return l;
  }

  public static String linkTo(List<String> links, String start) {
    // The first link with the prefix wins; if none has it, the test fails with the prefix and the
    // whole list.
    return links.stream().filter(l -> l.startsWith(start)).findFirst().orElseThrow(() -> new AssertionError(start + " in " + links));
  }

  /** A post in the cover plate with a reply: its tab, my posts, my replies and (once collected) the collection list them with the app's links. */
  @Test
  public void forumPagesListPostsRepliesAndCollectionWithAppLinks() throws Exception {
    // The post and its reply are made through the API, so only the page listings and the link
    // routing are under test here.
    String image = uploadImage();
    HashMap<String, Object> p = new HashMap<>();
    p.put("title", "封面求评");
    p.put("content", "看看这个封面");
    // The post is created with categoryId 4 and is expected on the category=3 page, not on
    // category=1.
    p.put("categoryId", "4");
    p.put("image", java.util.Collections.singletonList(image));
    String postId = Await.call(WriterApi.getInstance().createPost(p)).data.id;
    HashMap<String, Object> r = new HashMap<>();
    r.put("post_id", postId);
    r.put("content", "很好看");
    String replyId = Await.call(WriterApi.getInstance().createPostReply(r)).data.id;

    assertTrue(!page(ServerUrls.postUrl + "?category=1").contains("封面求评"));
    List<String> tab = links(page(ServerUrls.postUrl + "?category=3"));
    String edit = "zlwriter://forum/edit/post?post_id=" + postId;
    assertTrue(tab.contains(edit));
    assertTrue(tab.contains("zlwriter://forum/edit/reply?reply_id=" + replyId));
    Activity viewer = fromPageLink(linkTo(tab, "zlwriter://forum/browse"));
    // The browse link opens the viewer on the post's single image, so its title reads 1/1.
    assertEquals("1/1", ((TextView) viewer.findViewById(R.id.tv_top_bar_title)).getText().toString());
    BBSPostActivity reply = (BBSPostActivity) fromPageLink(linkTo(tab, "zlwriter://forum/reply?post_id=" + postId));
    // The reply link carries the post id through to the composer's bbs_post_id extra.
    assertEquals(postId, reply.getIntent().getStringExtra("bbs_post_id"));

    assertTrue(links(page(ServerUrls.releasedUrl)).contains(edit));
    assertTrue(links(page(ServerUrls.postReplyUrl)).contains("zlwriter://forum/edit/reply?reply_id=" + replyId));
    // The post is not yet in the collection here. Only after the tab's openview page has been
    // fetched does the collection list it, so these lines must keep their order.
    assertTrue(!links(page(ServerUrls.collectionUrl)).contains(edit));
    BookStoreActivity collected = (BookStoreActivity) fromPageLink(linkTo(tab, "zlwriter://app/openview?url="));
    assertTrue(links(page(collected.getIntent().getStringExtra(BookStoreActivity.URL_EXTRA))).contains(edit));
    assertTrue(links(page(ServerUrls.collectionUrl)).contains(edit));
  }

  @Test
  public void browseForumTabsFollowAndDriveThePager() {
    // Tab index 1 opens the forum, whose fragment is tagged bbsFragment.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MAIN_TAB_INDEX", 1)).setup().get();
    ShadowLooper.idleMainLooper();
    View bbs = main.getSupportFragmentManager().findFragmentByTag("bbsFragment").getView();
    ViewPager pager = bbs.findViewById(R.id.view_pages);
    List<View> titles = ((MagicIndicator) bbs.findViewById(R.id.magic_indicator)).getNavigator().getTitleViews();
    assertEquals("作品自荐", ((TextView) titles.get(1)).getText().toString());
    // The first page loads postUrl with category=1; its URL is the failure message.
    assertTrue(loaded(pager, 0), loaded(pager, 0).startsWith(ServerUrls.postUrl + "?") && loaded(pager, 0).contains("category=1"));
    // Tapping the third title moves the pager to page 2, whose URL carries category=3 and a token.
    Screens.tap(titles.get(2));
    ShadowLooper.idleMainLooper();
    assertEquals(2, pager.getCurrentItem());
    assertTrue(loaded(pager, 2).contains("category=3") && loaded(pager, 2).contains("token="));
    pager.setCurrentItem(1);
    ShadowLooper.idleMainLooper();
    // Moving the pager directly must recolour title 1 to this ARGB value, so the indicator follows
    // the pager as well as driving it.
    assertEquals(0xFF508CEE, ((TextView) titles.get(1)).getCurrentTextColor());
  }

  @Test
  public void writePostWithBoardAndImages() throws Exception {
    com.dorrezo.reader.app.App.initFolder(); // as the splash screen does at start
    File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    pictures.mkdirs();
    // One wide 1800×300 picture and one square 300×300 picture, so the equal-size thumbnail check
    // covers both shapes.
    for (int i = 0; i < 2; i++) {
      try (FileOutputStream out = new FileOutputStream(new File(pictures, "p" + i + ".jpg"))) {
        Bitmap.createBitmap(i == 0 ? 1800 : 300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
      }
    }
    MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("MAIN_TAB_INDEX", 1)).setup().get();
    Screens.tap(main.findViewById(R.id.btn_comment_post));
    BBSPostActivity a = Screens.next(main);
    Screens.tap(a.findViewById(R.id.tv_plate));
    // The chooser is built from the recorded intent, and its result is handed back with
    // receiveResult, since separately built activities do not pass results by themselves.
    Intent plate = shadowOf(a).getNextStartedActivityForResult().intent;
    Activity chooser = Robolectric.buildActivity(BBSPostPlateChooseActivity.class, plate).setup().get();
    Screens.tap(chooser.findViewById(R.id.tv_p3)); // plate 3 posts show on the 作品自荐 tab
    shadowOf(a).receiveResult(plate, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    assertEquals("作品自荐", ((TextView) a.findViewById(R.id.tv_plate)).getText().toString());

    Screens.tap(a.findViewById(R.id.choose_img));
    Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
    ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
    // The picker's views are found by position. Root child 1 is the grid, and root child 0 is
    // clicked once both items are selected.
    ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
    GridView grid = (GridView) root.getChildAt(1);
    for (int i = 0; i < 2; i++) grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
    root.getChildAt(0).performClick();
    shadowOf(a).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    // The chosen files are added asynchronously; the wait ends once both are in imageFiles.
    Await.idleUntil(() -> a.imageFiles.size() == 2);
    ViewGroup thumbs = a.findViewById(R.id.ll_imgs);
    // This is 80 dp in pixels: at density 1.0 each thumbnail must be 80x80, and at 2.0 it must be
    // 160x160.
    int size = Math.round(80 * a.getResources().getDisplayMetrics().density);
    for (int i = 0; i < 2; i++) {
      View thumb = thumbs.getChildAt(i).findViewById(R.id.iv_img);
      assertTrue(thumb.isShown());
      assertEquals(size + "x" + size, thumb.getWidth() + "x" + thumb.getHeight());
    }

    Ui.type(a.findViewById(R.id.et_title), "新人报到");
    Ui.type(a.findViewById(R.id.et_input), "大家好");
    publish(a);
    assertTrue(a.isFinishing());
    for (int percent : a.uploadProgress.values()) assertTrue(percent >= 100); // 100 % sent, or 200 once answered
    JsonObject post = held("posts", "title", "新人报到");
    assertEquals("大家好", post.get("content").getAsString());
    // Plate 3 from the chooser is stored as _category 3.
    assertEquals("3", post.get("_category").getAsString());
    assertEquals(2, post.getAsJsonArray("image").size());
  }

  @Test
  public void emptyPostIsNotSent() {
    // Counted first, since posts made by other tests may already be held.
    int before = TestServer.server().held("posts").getAsJsonArray().size();
    // The composer opens directly with plate extras and nothing typed, so publishing must stop at
    // the missing title.
    BBSPostActivity a = Robolectric.buildActivity(BBSPostActivity.class,
        new Intent().putExtra("bbs_type", 1).putExtra("plateId", "1").putExtra("plateName", "网文杂谈")).setup().get();
    publish(a);
    assertEquals("请输入标题！", ShadowToast.getTextOfLatestToast());
    assertEquals(before, TestServer.server().held("posts").getAsJsonArray().size());
  }

  @Test
  public void replyThenEditPostAndReply() {
    String image = uploadImage();
    HashMap<String, Object> p = new HashMap<>();
    p.put("title", "求书名");
    p.put("content", "帮忙想想");
    p.put("categoryId", "1");
    // The same URL in a JsonArray, to compare with the stored image list after the edit.
    JsonArray images = new JsonArray();
    images.add(image);
    p.put("image", java.util.Collections.singletonList(image));
    String postId = Await.call(WriterApi.getInstance().createPost(p)).data.id;

    BBSPostActivity reply = (BBSPostActivity) fromPageLink("zlwriter://forum/reply?post_id=" + postId + "&desc=quote");
    Ui.type(reply.findViewById(R.id.et_input), "叫《山海》");
    publish(reply);
    JsonObject r = held("replies", "post_id", postId);
    assertEquals("叫《山海》", r.get("content").getAsString());

    BBSPostActivity edit = (BBSPostActivity) fromPageLink("zlwriter://forum/edit/post?post_id=" + postId);
    // The edit screen loads the post asynchronously, so the title filling in marks when the fields
    // can be read.
    Await.idleUntil(() -> ((EditText) edit.findViewById(R.id.et_title)).length() > 0);
    assertEquals("帮忙想想", ((EditText) edit.findViewById(R.id.et_input)).getText().toString());
    assertEquals(1, ((ViewGroup) edit.findViewById(R.id.ll_imgs)).getChildCount());
    Ui.type(edit.findViewById(R.id.et_input), "已解决");
    publish(edit);
    JsonObject post = held("posts", "id", postId);
    assertEquals("已解决", post.get("content").getAsString());
    // Editing only the text must leave the post's one image unchanged.
    assertEquals(images, post.getAsJsonArray("image"));

    // The reply id comes from the held record captured before the edits.
    String replyId = r.get("id").getAsString();
    BBSPostActivity editReply = (BBSPostActivity) fromPageLink("zlwriter://forum/edit/reply?reply_id=" + replyId);
    Await.idleUntil(() -> ((EditText) editReply.findViewById(R.id.et_input)).length() > 0);
    Ui.type(editReply.findViewById(R.id.et_input), "叫《山海经》");
    publish(editReply);
    assertEquals("叫《山海经》", held("replies", "id", replyId).get("content").getAsString());
  }

  @Test
  public void myPostsAndRepliesTabs() {
    MinePostTabActivity a = Robolectric.buildActivity(MinePostTabActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    ViewPager pager = a.findViewById(R.id.view_pages);
    // Page 0 loads releasedUrl, and page 1, once its title is clicked, loads postReplyUrl.
    assertTrue(loaded(pager, 0).startsWith(ServerUrls.releasedUrl + "?"));
    ((MagicIndicator) a.findViewById(R.id.magic_indicator)).getNavigator().getTitleViews().get(1).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(1, pager.getCurrentItem());
    assertTrue(loaded(pager, 1).startsWith(ServerUrls.postReplyUrl + "?"));
  }

  @Test
  public void imageViewerOpensFromPageLink() {
    // Images are separated by |, and index=1 picks the second, so the viewer shows 2/2 on pager
    // page 1.
    Activity viewer = fromPageLink("zlwriter://forum/browse?images=http://img.example/1.jpg|http://img.example/2.jpg&index=1");
    assertTrue(viewer instanceof ImagePagePreviewActivity);
    assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_top_bar_title)).getText().toString());
    assertEquals(1, ((ViewPager) viewer.findViewById(R.id.view_pages)).getCurrentItem());
  }
}
