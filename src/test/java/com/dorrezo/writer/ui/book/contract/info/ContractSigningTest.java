package com.dorrezo.writer.ui.book.contract.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import android.widget.EditText;
import android.widget.TextView;
import api.book.WriterApi;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.book.contract.HandWritingActivity;
import com.dorrezo.writer.ui.book.contract.SelectCityActivity;
import java.util.HashMap;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Books;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ContractSigningTest {
  WriteBookInfoResponse book;
  ContractInfoTabActivity tab;

  @BeforeClass public static void server() { TestServer.start(); }

  /** A book whose application staff accepted (status 5), opened in the signing screen as the statement page opens it. */
  @Before public void acceptedApplication() {
    App.initFolder(); // as the launch screen does
    Session.loginWriter();
    book = Books.accepted("合同之书", 3000);
    Await.call(WriterApi.getInstance().submitSuccess(bookParam()));
    TestServer.server().advance(600);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContractInfoTabActivity.class).putExtra("BOOK_ID", book.bookId);
    tab = Robolectric.buildActivity(ContractInfoTabActivity.class, intent).setup().get();
    Await.idleUntil(() -> tab.findViewById(R.id.et_tname) != null);
  }

  HashMap<String, Object> bookParam() {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", book.bookId);
    return p;
  }

  /** A view of the step now showing. */
  View v(int id) {
    return tab.fragments[tab.currentStep].getView().findViewById(id);
  }

  void fillInfo(String idNumber) {
    ((EditText) v(R.id.et_tname)).setText("张三");
    ((EditText) v(R.id.et_qq)).setText("12345");
    ((EditText) v(R.id.et_cert_code)).setText(idNumber);
    ((EditText) v(R.id.et_bankcard_number)).setText("6222020200112233445");
    ((EditText) v(R.id.et_bankname)).setText("张三");
    Ui.click(v(R.id.ll_city));
    answer(city -> {
      clickRow(city.findViewById(R.id.rc_province), "河北省");
      clickRow(city.findViewById(R.id.rc_city), "唐山市");
      Ui.click(city.findViewById(R.id.tv_top_bar_right_title));
    });
    assertEquals("河北省唐山市", ((TextView) v(R.id.et_bankcity)).getText().toString());
    Ui.click(v(R.id.btn_next));
  }

  static void clickRow(RecyclerView list, String text) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the list lays out its rows
    for (int i = 0; i < list.getChildCount(); i++) {
      View row = list.getChildAt(i);
      if (text.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
        Ui.click(row.findViewById(R.id.tv_name).hasOnClickListeners() ? row.findViewById(R.id.tv_name) : row);
        return;
      }
    }
    throw new AssertionError("no row " + text);
  }

  /** Runs the screen the signing screen started for a result and hands its answer back. */
  void answer(Consumer<Activity> user) {
    ShadowActivity.IntentForResult started = shadowOf(tab).getNextStartedActivityForResult();
    Class<? extends Activity> type;
    try {
      type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
    ActivityController<? extends Activity> c = Robolectric.buildActivity(type, started.intent).setup().windowFocusChanged(true);
    user.accept(c.get());
    shadowOf(tab).receiveResult(started.intent, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
  }

  static void sign(Activity pad) {
    View paint = ((ViewGroup) pad.findViewById(R.id.tablet_view)).getChildAt(0);
    long t = SystemClock.uptimeMillis();
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 30, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 30, 0));
    Ui.click(pad.findViewById(R.id.btn_ok));
  }

  /** The step labels are blue up to the step shown (ContractProgressView follows the same step). */
  void assertStep(int step) {
    assertEquals(step, tab.currentStep);
    int blue = tab.getResources().getColor(R.color.color_508cee);
    int[] labels = {R.id.tv_p0, R.id.tv_p1, R.id.tv_p2, R.id.tv_p3};
    for (int i = 0; i < 4; i++) {
      assertEquals(i <= step, ((TextView) tab.findViewById(labels[i])).getCurrentTextColor() == blue);
    }
  }

  void photo(int side) {
    Ui.click(v(side));
    if (side == R.id.iv_pos) {
      XmlViewDialogFragment tips = (XmlViewDialogFragment) tab.getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
      Ui.click(tips.getView().findViewById(R.id.btn_ok));
    }
    answer(camera -> Ui.click(((ViewGroup) camera.findViewById(android.R.id.content)).getChildAt(0)));
  }

  /** Four steps: details with city, both ID-card photos, the contract preview, both signatures; then the contract is signed. */
  @Test
  public void fillInAndSign() {
    fillInfo("11010519491231002X");
    assertStep(1);
    photo(R.id.iv_pos);
    photo(R.id.iv_opp);
    Await.idleUntil(() -> !tab.getContractInfo().oppFileUrl.isEmpty() && !tab.getContractInfo().posFileUrl.isEmpty());
    assertEquals(View.GONE, v(R.id.tv_opp_tips).getVisibility());

    Ui.click(v(R.id.btn_next));
    Await.idleUntil(() -> tab.currentStep == 2);
    assertStep(2);
    WebView web = ((ProgressBarWebView) v(R.id.progress_web_view)).getNovelWebView();
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("contract-" + book.bookId + "-preview.pdf"));

    Ui.click(v(R.id.btn_next));
    assertStep(3);
    assertEquals("姓名：张三", ((TextView) v(R.id.tv_trueName)).getText().toString());
    Ui.click(v(R.id.tv_name));
    answer(ContractSigningTest::sign);
    Ui.click(v(R.id.tv_pname));
    answer(ContractSigningTest::sign);
    Await.idleUntil(() -> !tab.getContractInfo().trueNameUrl.isEmpty() && !tab.getContractInfo().penNameUrl.isEmpty());

    Ui.click(v(R.id.btn_next));
    Await.idleUntil(tab::isFinishing);
    Intent result = shadowOf(tab).getNextStartedActivity();
    assertEquals(ContractInfoResultActivity.class.getName(), result.getComponent().getClassName());
    assertEquals(6, result.getIntExtra("sign_status", -1));
    assertEquals(6, Await.call(WriterApi.getInstance().commisionStatus(bookParam())).data.status);
  }

  /** An ID number whose check character is wrong is refused on the details step. */
  @Test
  public void refusesWrongIdCheckDigit() {
    fillInfo("110105194912310021");
    assertEquals("身份证不合法，请确保身份证号码为15或18!", ShadowToast.getTextOfLatestToast());
    assertStep(0);
  }
}
