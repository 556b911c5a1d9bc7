/*
 * Walks through the invite-income wallet against one server whose balance and payee state carry
 * from test to test. openWallet logs in, opens the author-welfare web page, and checks that the
 * page shows the balance the server reports. It then follows the page's income link by calling the
 * WebViewClient directly and builds the wallet screen from the intent that follows. Later tests
 * rely on earlier ones: ca_ reads the payee form c_ submitted, and e_ runs after d_ has withdrawn
 * everything. next() both checks and consumes the next started intent.
 */
package com.dorrezo.writer.ui.invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import api.book.ServerUrls;
import api.book.WriterApi;
import com.dorrezo.writer.ui.bbs.ForumTest;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.book.contract.SelectCityActivity;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Screens;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

/** One server serves the whole class, so the tests run in name order: wallet, bill, payee, payee again, withdraw, too little. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InviteTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Delegates to Screens.tap so every test here taps the same way.
   */
  static void tap(View v) {
    Screens.tap(v);
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  /**
   * Fails with a NullPointerException if nothing was started. The popped intent is passed on, so
   * the new activity gets its extras. Because the intent is consumed, a second call sees the
   * intent started after it.
   */
  static <T extends Activity> T next(Activity from, Class<T> type) {
    Intent i = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), i.getComponent().getClassName());
    return Robolectric.buildActivity(type, i).setup().get();
  }

  /** The author-welfare page (opened as MainActivity opens it) shows the reward and leads to the wallet by its link. */
  static InviteIncomeActivity openWallet() {
    Session.loginWriter();
    BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class,
        BookStoreActivity.newIntent(App.getInstance(), ServerUrls.authorWelfareUrl, "20")).setup().get();
    WebView web = ((ProgressBarWebView) store.findViewById(R.id.progress_web_view)).getNovelWebView();
    String page;
    // Any exception from reading the page or following the link becomes an AssertionError, so
    // openWallet needs no throws clause.
    try {
      page = ForumTest.page(ServerUrls.authorWelfareUrl);
      // The page text is the assertion message, so a failure prints what the page actually showed.
      assertTrue(page, page.contains("余额" + Await.call(WriterApi.getInstance().inviteAccount(new HashMap<>())).data.balance));
      // Calling shouldOverrideUrlLoading stands in for the WebView following the link whose target
      // is the income URL.
      shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ForumTest.linkTo(ForumTest.links(page), "zlwriter://account/income"));
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    InviteIncomeActivity wallet = next(store, InviteIncomeActivity.class);
    // The wallet loads its balance asynchronously. An empty money text means it has not arrived
    // yet.
    Await.idleUntil(() -> text(wallet, R.id.tv_money).length() > 0);
    return wallet;
  }

  static int serverStatus() {
    return Await.call(WriterApi.getInstance().account()).data.accountStatus;
  }

  static int serverBalance() {
    return Await.call(WriterApi.getInstance().inviteAccount(new HashMap<>())).data.balance;
  }

  @Test
  public void a_walletShowsBalanceAndAsksForPayeeInfoFirst() {
    InviteIncomeActivity wallet = openWallet();
    // The 150 shown here equals the two bill entries checked in b_, 50 plus 100.
    assertEquals("150元", text(wallet, R.id.tv_money));
    tap(wallet.findViewById(R.id.btn_extract));
    Await.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
    // With account status 0 on the server, extracting leads to the payee form rather than the
    // withdraw page.
    next(wallet, InviteInproveInfoActivity.class);
    assertEquals(0, serverStatus());
  }

  @Test
  public void b_billListsTheIncomes() {
    InviteIncomeActivity wallet = openWallet();
    tap(wallet.findViewById(R.id.tv_top_bar_right_title));
    InviteAccountDetailActivity bill = next(wallet, InviteAccountDetailActivity.class);
    RecyclerView rv = bill.findViewById(R.id.rv_list);
    Await.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
    // The RecyclerView has no parent here, so it is measured and laid out by hand. The 480 by 2000
    // area is tall enough for both rows to become children.
    rv.measure(0, 0);
    rv.layout(0, 0, 480, 2000);
    assertEquals(2, rv.getChildCount());
    assertEquals("+¥50", ((TextView) rv.getChildAt(0).findViewById(R.id.money)).getText().toString());
    assertEquals("+¥100", ((TextView) rv.getChildAt(1).findViewById(R.id.money)).getText().toString());
  }

  @Test
  public void c_payeeInfoIsSent() {
    Session.loginWriter();
    ActivityController<InviteInproveInfoActivity> c = Robolectric.buildActivity(InviteInproveInfoActivity.class).setup();
    InviteInproveInfoActivity info = c.get();
    // The form first fills itself from /user/getAccountInfo.
    Await.idleUntil(() -> info.findViewById(R.id.ll_loading_group).getVisibility() == View.GONE);
    Ui.type(info.findViewById(R.id.et_tname), "张三");
    Ui.type(info.findViewById(R.id.et_qq), "12345");
    Ui.type(info.findViewById(R.id.et_cert_code), "110105199003071239");
    Ui.type(info.findViewById(R.id.et_bankcard_number), "6222020200001234567");
    Ui.type(info.findViewById(R.id.et_bankname), "张三");
    tap(info.findViewById(R.id.ll_city));
    SelectCityActivity city = next(info, SelectCityActivity.class);
    tap(city.findViewById(R.id.tv_top_bar_right_title));
    // Robolectric does not return results between activities on its own. The city screen's result
    // code and intent are fed back into the form's onActivityResult by hand.
    shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
        shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
    assertEquals("北京市北京市", text(info, R.id.et_bankcity));
    tap(info.findViewById(R.id.btn_next));
    Await.idleUntil(info::isFinishing);
    assertEquals("资料更新提交成功", ShadowToast.getTextOfLatestToast());
    assertEquals(60, UserSessionUtil.getCurrentUser().getAccountStatus());
    // After the submit, the locally stored user and the server report different status values, 60
    // and 20. The test checks both.
    assertEquals(20, serverStatus());
    assertEquals("6222020200001234567", Await.call(WriterApi.getInstance().userInfo()).data.bankCardID);
  }

  @Test
  public void ca_aSecondSubmitUnderReviewKeepsTheFormUntilTheReasonIsRead() {
    Session.loginWriter();
    InviteInproveInfoActivity info = Robolectric.buildActivity(InviteInproveInfoActivity.class).setup().get();
    // Relies on c_ having run first. The prefilled card number shows that the earlier submission
    // is on the server.
    Await.idleUntil(() -> text(info, R.id.et_bankcard_number).length() > 0);   // filled from c_'s submission
    tap(info.findViewById(R.id.btn_next));
    Await.idleUntil(() -> info.getSupportFragmentManager().findFragmentByTag("btns_dialog") != null);
    ConfirmDialogFragment why = (ConfirmDialogFragment) info.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    assertEquals("收款信息审核中，请耐心等待", ((TextView) why.getView().findViewById(R.id.tv_confirm_content)).getText().toString());
    // The form stays open while the dialog shows. Only tapping the dialog's negative button
    // finishes it.
    assertFalse(info.isFinishing());
    tap(why.getView().findViewById(R.id.tv_confirm_nevBtn));
    assertTrue(info.isFinishing());
  }

  @Test
  public void d_withdrawTakesTheWholeBalance() {
    // Moves the test server forward by 600 before opening the wallet. The withdraw below is
    // checked against the state after that.
    TestServer.server().advance(600);
    InviteIncomeActivity wallet = openWallet();
    tap(wallet.findViewById(R.id.btn_extract));
    Await.idleUntil(() -> shadowOf(wallet).peekNextStartedActivity() != null);
    InviteExtractExchangeActivity page = next(wallet, InviteExtractExchangeActivity.class);
    tap(page.findViewById(R.id.btn_extract));
    ConfirmDialogFragment ask = (ConfirmDialogFragment) page.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    // Here the negative-button id is the one that goes ahead with the withdraw: the page then
    // finishes with a success toast.
    tap(ask.getView().findViewById(R.id.tv_confirm_nevBtn));
    Await.idleUntil(page::isFinishing);
    assertEquals("提现成功", ShadowToast.getTextOfLatestToast());
    assertEquals(0, serverBalance());
    // The wallet refreshes on its own after the withdraw, so the test waits for the text instead
    // of reading it at once.
    Await.idleUntil(() -> text(wallet, R.id.tv_money).equals("0元"));
    assertEquals("0元", text(wallet, R.id.tv_money));
  }

  @Test
  public void e_tooLittleToExchangeClosesThePage() {
    InviteIncomeActivity wallet = openWallet();
    // After d_ the balance is 0, so this exchange attempt ends in the tip dialog and changes
    // nothing on the server.
    tap(wallet.findViewById(R.id.btn_exchange_zl));
    InviteExtractExchangeActivity page = next(wallet, InviteExtractExchangeActivity.class);
    tap(page.findViewById(R.id.btn_extract));
    ConfirmDialogFragment tip = (ConfirmDialogFragment) page.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    assertEquals("兑换金额不足100元不能提现", ((TextView) tip.getView().findViewById(R.id.tv_confirm_content)).getText().toString());
    tap(tip.getView().findViewById(R.id.tv_confirm_nevBtn));
    assertTrue(page.isFinishing());
    assertEquals(0, serverBalance());
  }
}
