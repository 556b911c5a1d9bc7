/*
 * Robolectric tests that drive the four-step contract signing screen end to end against the test
 * server: details, ID-card photos, contract preview and handwritten signatures. They then cover
 * the result screens, the contract download, and a signed book's VIP menu and statistics pages.
 * acceptedApplication gives each test a fresh author and an accepted book, applies, and advances
 * the server so the application is accepted. It then opens ContractInfoTabActivity and waits for
 * the first fragment. The helpers share the tab field: v reads views from the current step's
 * fragment, and answer runs the screen the tab last started for a result and returns its answer.
 */
package com.dorrezo.writer.ui.book.contract.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import api.book.ServerUrls;
import api.book.WriterApi;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.bbs.ForumTest;
import com.dorrezo.writer.ui.write.ChapterVolSetActivity;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Seen;
import testsupport.Session;
import testsupport.WrittenBooks;
import testsupport.TestServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ContractSigningTest {
  WriteBookInfoResponse book;
  /**
   * Replaced in savedStateKeepsTheStepAndDetails by the rebuilt screen; every helper reads this
   * field, so they follow the new instance.
   */
  ContractInfoTabActivity tab;

  /**
   * Starts the test server once, before any test in the class runs.
   */
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Shared by all tests in the class and incremented before each login, so every test gets a
   * different number and pen name.
   */
  static int authors;

  /** A new author (mobile login, pen name): the server keeps contract details per author. */
  static void loginNewAuthor() {
    // Pre-increment: the first call logs in 13700000001 and applies with 笔名1.
    Session.loginMobile("1370000000" + ++authors);
    HashMap<String, Object> p = new HashMap<>();
    p.put("penName", "笔名" + authors);
    Await.call(WriterApi.getInstance().applyWriter(p));
  }

  /** A book whose application staff accepted (status 5), opened in the signing screen as the statement page opens it. */
  @Before public void acceptedApplication() {
    App.initFolder(); // as the launch screen does
    loginNewAuthor();
    book = WrittenBooks.accepted("合同之书", 3000);
    // Applies through the API; the advance that follows lets the application reach the accepted
    // state.
    Await.call(WriterApi.getInstance().applyCommision(bookParam()));
    TestServer.server().advance(600);
    tab = Ui.open(ContractInfoTabActivity.class, new Intent().putExtra("BOOK_ID", book.bookId));
    // The screen builds its fragments after it loads, so the test waits for the name field before
    // fillInfo types into step 0.
    Await.idleUntil(() -> tab.findViewById(R.id.et_tname) != null);
  }

  HashMap<String, Object> bookParam() {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", book.bookId);
    return p;
  }

  /**
   * Searches only the view of the fragment for the current step, so after a step change it returns
   * that step's views.
   */
  View v(int id) {
    return tab.fragments[tab.currentStep].getView().findViewById(id);
  }

  /** Runs the screen started for a result and hands its answer back. */
  void answer(Consumer<Activity> user) throws Exception {
    // Takes the most recent start-for-result from the tab, so each answer call has to come right
    // after the tap that started the screen.
    ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
    Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
    // Builds the started screen from its own intent, through setup and window focus, so it lays
    // out as it would on screen.
    Activity screen = Robolectric.buildActivity(type, started.intent).setup().windowFocusChanged(true).get();
    user.accept(screen);
    // Hands the screen's result code and data back to the tab, matched to the request by the
    // started intent.
    shadowOf(tab).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
  }

  static void clickRow(RecyclerView list, String text) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out its rows
    for (int i = 0; i < list.getChildCount(); i++) {
      TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
      // Clicks the name when it has its own listener, otherwise the whole row; every matching row
      // is clicked, not just the first.
      if (text.contentEquals(name.getText())) Ui.click(name.hasOnClickListeners() ? name : list.getChildAt(i));
    }
  }

  /** Signs across the whole pad as drawn on screen; the saved signature is the pad's full size. */
  static void handwrite(Activity pad) {
    shadowOf(Looper.getMainLooper()).idle(); // the pad takes the size the screen gives it
    View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
    // The stroke runs from near the top-left, down to the bottom middle and up to the top-right,
    // staying 1–2 px inside the pad so it spans its full width and height.
    int w = paint.getWidth(), h = paint.getHeight();
    assertTrue(paint.isShown() && w > 0 && h > 0);
    paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, w / 2f, h - 2, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, w - 2, 1, 0));
    Ui.click(pad.findViewById(R.id.btn_ok));
    // inJustDecodeBounds reads only the saved file's size, which must match the drawn pad, e.g.
    // 1080x600 against 1080x600.
    BitmapFactory.Options saved = new BitmapFactory.Options();
    saved.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(shadowOf(pad).getResultIntent().getStringExtra("path"), saved);
    assertEquals(w + "x" + h, saved.outWidth + "x" + saved.outHeight);
  }

  static void capture(Activity camera) {
    // Taps the first view in the camera screen's content area; answer then returns whatever result
    // that tap set.
    Ui.click(((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0));
  }

  /** The step labels are blue up to the step shown (ContractProgressView follows the same step). */
  void assertStep(int step) {
    assertEquals(step, tab.currentStep);
    // Label i must be blue exactly when i <= step: at step 2, labels 0–2 are blue and label 3 is
    // not.
    int[] labels = {R.id.tv_p0, R.id.tv_p1, R.id.tv_p2, R.id.tv_p3};
    for (int i = 0; i < 4; i++) {
      int color = ((TextView) tab.findViewById(labels[i])).getCurrentTextColor();
      assertEquals(i <= step, color == tab.getResources().getColor(R.color.color_508cee));
    }
  }

  void fillInfo(String idNumber) throws Exception {
    Ui.type(v(R.id.et_tname), "张三");
    Ui.type(v(R.id.et_qq), "12345");
    Ui.type(v(R.id.et_cert_code), idNumber);
    Ui.type(v(R.id.et_bankcard_number), "6222020200112233445");
    Ui.type(v(R.id.et_bankname), "张三");
    Ui.click(v(R.id.ll_city));
    // The province row is picked before the city row, and the top-right title confirms; the pair
    // comes back joined with no separator.
    answer(city -> {
      clickRow(city.findViewById(R.id.rc_province), "河北省");
      clickRow(city.findViewById(R.id.rc_city), "唐山市");
      Ui.click(city.findViewById(R.id.tv_top_bar_right_title));
    });
    assertEquals("河北省唐山市", ((TextView) v(R.id.et_bankcity)).getText().toString());
    // Next moves on only when the details pass; refusesWrongIdCheckDigit relies on the screen
    // staying at step 0.
    Ui.click(v(R.id.btn_next));
  }

  /** The four steps through the screens: details, ID-card photos (camera stand-in), preview, signatures; then sign. */
  void signThroughScreens() throws Exception {
    fillInfo("11010519491231002X");
    assertStep(1);
    Ui.click(v(R.id.iv_pos));
    // Tapping iv_pos first shows a tips dialog tagged dialog_xmlview; its OK starts the screen
    // that answer then runs.
    XmlViewDialogFragment tips = (XmlViewDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
    Ui.click(tips.getView().findViewById(R.id.btn_ok));
    answer(ContractSigningTest::capture);
    Ui.click(v(R.id.iv_opp));
    answer(ContractSigningTest::capture);
    // The photos upload after they return, so both file URLs are awaited before the hint is
    // checked as hidden.
    Await.idleUntil(() -> !tab.getContractInfo().oppFileUrl.isEmpty() && !tab.getContractInfo().posFileUrl.isEmpty());
    assertEquals(View.GONE, v(R.id.tv_opp_tips).getVisibility());
    Seen.screen(tab.fragments[1].getView());

    Ui.click(v(R.id.btn_next));
    // Step 2 comes only after the server replies, so it is awaited, while step 3 below follows at
    // once.
    Await.idleUntil(() -> tab.currentStep == 2);
    assertStep(2);
    String shown = shadowOf(((ProgressBarWebView) v(R.id.progress_web_view)).getNovelWebView()).getLastLoadedUrl();
    // The preview loads a PDF named after this book's id.
    assertTrue(shown.contains("/f/contract-" + book.bookId + "-preview.pdf"));

    Ui.click(v(R.id.btn_next));
    assertStep(3);
    // The signature step shows the name typed on step 0.
    assertEquals("姓名：张三", ((TextView) v(R.id.tv_trueName)).getText().toString());
    Ui.click(v(R.id.tv_name));
    answer(ContractSigningTest::handwrite);
    Ui.click(v(R.id.tv_pname));
    answer(ContractSigningTest::handwrite);
    // Both signature uploads must finish before the final next submits them.
    Await.idleUntil(() -> !tab.getContractInfo().trueNameUrl.isEmpty() && !tab.getContractInfo().penNameUrl.isEmpty());
    Seen.screen(tab.fragments[3].getView());
    Ui.click(v(R.id.btn_next));
    // The last next submits the signing; the tab finishes once the server accepts it.
    Await.idleUntil(tab::isFinishing);
  }

  @Test
  public void fillInAndSign() throws Exception {
    signThroughScreens();
    Intent result = shadowOf(tab).getNextStartedActivity();
    assertEquals(ContractInfoResultActivity.class.getName(), result.getComponent().getClassName());
    // The result screen is opened with 6, and the server reports the same status.
    assertEquals(6, result.getIntExtra("sign_status", -1));
    assertEquals(6, Await.call(WriterApi.getInstance().commisionStatus(bookParam())).data.status);
  }

  /** Rebuilt from its saved state (as after a rotation), the screen keeps the step, the details typed and one fragment a step. */
  @Test
  public void savedStateKeepsTheStepAndDetails() throws Exception {
    fillInfo("11010519491231002X");
    Bundle state = new Bundle();
    // Calls onSaveInstanceState directly, then rebuilds the screen with the old intent and this
    // Bundle, as a rotation would.
    tab.onSaveInstanceState(state);
    tab = Robolectric.buildActivity(ContractInfoTabActivity.class, tab.getIntent()).setup(state).get();
    assertStep(1);
    assertEquals("张三", tab.getContractInfo().trueName);
    // Two fragments for the two steps reached so far: none are added twice when the screen is
    // rebuilt.
    assertEquals(2, tab.getSupportFragmentManager().getFragments().size());
  }

  /** An ID number whose check character is wrong is refused on the details step. */
  @Test
  public void refusesWrongIdCheckDigit() throws Exception {
    // This differs from the valid number only in its last character (1 instead of X), so the
    // check-character rule alone refuses it.
    fillInfo("110105194912310021");
    assertEquals("身份证不合法，请确保身份证号码为15或18!", ShadowToast.getTextOfLatestToast());
    assertStep(0);
  }

  /** Once staff approve (8): success with the editor's QQ link; signed (1): the contract downloads. */
  @Test
  public void resultDownloadAndContactEditor() throws Exception {
    signThroughScreens();
    // One advance after signing makes the server report 8; the page is opened with that status
    // explicitly.
    TestServer.server().advance(600);
    Intent extras = new Intent().putExtra("BOOK_ID", book.bookId);
    ContractInfoResultActivity done = Ui.open(ContractInfoResultActivity.class, extras.putExtra("sign_status", 8));
    assertEquals(done.getString(R.string.book_sign_result_success), ((TextView) done.findViewById(R.id.tv_result)).getText().toString());
    TextView tips = done.findViewById(R.id.tv_tips);
    ((Spanned) tips.getText()).getSpans(0, tips.length(), ClickableSpan.class)[0].onClick(tips);
    assertEquals("亲，你还没有安装QQ客户端哦~", ShadowToast.getTextOfLatestToast()); // the QQ chat needs the QQ app

    assertEquals(8, Await.call(WriterApi.getInstance().commisionStatus(bookParam())).data.status);
    TestServer.server().advance(600); // staff countersign
    int status = Await.call(WriterApi.getInstance().commisionStatus(bookParam())).data.status;
    assertEquals(1, status);
    // The same Intent is reused; putExtra replaces sign_status with the status the server now
    // reports.
    ContractInfoResultActivity signed = Ui.open(ContractInfoResultActivity.class, extras.putExtra("sign_status", status));
    View download = signed.findViewById(R.id.tv_download);
    // The download link becomes visible only after the screen finishes loading, so the test waits
    // for it.
    Await.idleUntil(() -> download.getVisibility() == View.VISIBLE);
    Ui.click(download);
    Intent browser = shadowOf(signed).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, browser.getAction());
    // The browser is sent to the signed contract, whose name differs from the preview only by the
    // missing -preview.
    assertTrue(browser.getDataString().endsWith("/f/contract-" + book.bookId + ".pdf"));
  }

  /** A signed book charges: its chapters may be made VIP, and the statistics pages show it. */
  @Test
  public void signedBookMayChargeAndShowsInStatistics() throws Exception {
    signThroughScreens();
    TestServer.server().advance(600); // staff approve the signature
    Await.call(WriterApi.getInstance().commisionStatus(bookParam()));
    TestServer.server().advance(600); // and countersign
    // refresh reloads the author's books, so vipEnabled reflects the signed state passed to the
    // chapter settings screen.
    WriteBookInfoResponse signedBook = WrittenBooks.refresh().stream().filter(b -> b.bookId.equals(book.bookId)).findFirst().get();
    ChapterVolSetActivity set = Ui.open(ChapterVolSetActivity.class, new Intent().putExtra("BOOK_ID", book.bookId) // as the chapter editor
        .putExtra("BOOK_INREVIEW", 0).putExtra("VOL_LIST_FROM", 1).putExtra("VOLUME_NAME", "正文").putExtra("BOOK_VIP_ENABLE", signedBook.vipEnabled));
    // Cleared so the null check below sees only a toast raised by this tap.
    ShadowToast.reset();
    Ui.click(set.findViewById(R.id.rl_vip_group));
    assertNull(ShadowToast.getTextOfLatestToast()); // the VIP menu, not "该书籍无法切换收费状态"
    // Menu item 1 is the choice the test expects to set the chapter to VIP.
    set.onContextItemSelected(new RoboMenuItem(1));
    assertEquals("VIP", ((TextView) set.findViewById(R.id.tv_vip_name)).getText().toString());

    // Fetches the statistics page, then follows each link it holds: the target is everything after
    // url=, URL-decoded, and every target page must name the book.
    String stats = ForumTest.page(ServerUrls.incomingUrl);
    assertTrue(stats, stats.contains("合同之书") && stats.contains("已开通VIP"));
    for (String page : ForumTest.links(stats)) {
      String url = java.net.URLDecoder.decode(page.replaceAll(".*url=", ""), "UTF-8");
      assertTrue(url, ForumTest.page(url).contains("合同之书"));
    }
  }
}
