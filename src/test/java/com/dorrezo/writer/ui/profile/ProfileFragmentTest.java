/*
 * Tests the profile tab and the screens it opens: account refresh, pen name and QQ edits, a mobile
 * change with an SMS code, cache cleaning, logout and link entries. Tests open MainActivity
 * through MainActivityTest and switch to the profile tab. They check the views, the current user
 * held by UserSessionUtil and the server's account read through WriterApi. Screen hand-offs go
 * through next, which checks and builds the requested activity, and returnResult, which passes a
 * finished screen's result to its caller as startActivityForResult would. Toast text is read with
 * ShadowToast.
 */
package com.dorrezo.writer.ui.profile;

import static com.dorrezo.writer.ui.main.MainActivityTest.tap;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;
import api.book.WriterApi;
import api.repository.UserDao;
import api.repository.WriterDbHelper;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AccountResponse;
import com.dorrezo.writer.ui.about.PrivacyCenterActivity;
import com.dorrezo.writer.ui.about.WriterAboutActivity;
import com.dorrezo.writer.ui.bbs.MinePostTabActivity;
import com.dorrezo.writer.ui.editUserInfo.MobileEditActivity;
import com.dorrezo.writer.ui.editUserInfo.UserInfoEditActivity;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.main.MainActivityTest;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;
import java.io.File;
import java.util.HashMap;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import testsupport.Await;
import testsupport.Session;
import testsupport.Seen;
import testsupport.TestServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Returns main itself so the call can wrap MainActivityTest.start() or open().
   */
  static MainActivity profile(MainActivity main) {
    Ui.click(main.findViewById(R.id.rb_tab_profile));
    return main;
  }

  static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

  /** Builds the screen the activity asked to start, checking its class. */
  static <T extends Activity> T next(Activity from, Class<T> type) {
    // Consumes the next started activity from the shadow, so two calls read two different starts.
    Intent intent = shadowOf(from).getNextStartedActivity();
    assertEquals(type.getName(), intent.getComponent().getClassName());
    return Robolectric.buildActivity(type, intent).setup().get();
  }

  /**
   * Delivers from's result code and intent to to, matched against the intent to started for
   * result; it fails if to started nothing for result.
   */
  static void returnResult(Activity from, Activity to) {
    shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent,
        shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
  }

  /**
   * Reads the account as the server holds it, blocking until the call returns.
   */
  static AccountResponse account() {
    return Await.call(WriterApi.getInstance().account()).data;
  }

  @Test public void refreshesAccountIntoDbAndShowsIt() {
    MainActivity main = MainActivityTest.start();
    HashMap<String, Object> qq = new HashMap<>();
    qq.put("qq", "556677");
    // Changing the QQ on the server first means it can only reach the screen and the stored user
    // through the refresh done when the profile tab opens.
    Await.call(WriterApi.getInstance().editUserInfo(qq)); // changed elsewhere
    profile(main);
    Await.idleUntil(() -> "556677".equals(UserSessionUtil.getCurrentUser().getQq()));
    assertEquals("556677", UserSessionUtil.getCurrentUser().getQq());
    assertEquals("示例作者", text(main, R.id.tv_nickName));
    // The id label is the user id with an APP_ prefix.
    assertEquals("APP_" + UserSessionUtil.getCurrentUser().getUserId(), text(main, R.id.tv_user_id));
  }

  @Test public void penNameEditGoesToServerAndShowsUnderReview() {
    MainActivity main = MainActivityTest.start();
    HashMap<String, Object> pen = new HashMap<>();
    pen.put("penName", "示例作者");
    // While a pen name is under review the nickname carries the （审核中） suffix and the edit button
    // is shown.
    Await.call(WriterApi.getInstance().penName(pen)); // sent for review elsewhere: the edit button shows while it is reviewed
    profile(main);
    Await.idleUntil(() -> "示例作者（审核中）".equals(text(main, R.id.tv_nickName)));
    assertEquals("示例作者（审核中）", text(main, R.id.tv_nickName));
    tap(main.findViewById(R.id.btn_edit_penname));
    SingleEdittextActivity edit = next(main, SingleEdittextActivity.class);
    ((TextView) edit.findViewById(R.id.et_input)).setText("a1");
    tap(edit.findViewById(R.id.btn_ok));
    assertEquals("输入笔名不合法!", ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());
    ((TextView) edit.findViewById(R.id.et_input)).setText("新笔名");
    tap(edit.findViewById(R.id.btn_ok));
    // Passing the editor's result to the main screen is what sends the new pen name.
    returnResult(edit, main);
    Await.idleUntil(() -> "新笔名（审核中）".equals(text(main, R.id.tv_nickName)));
    assertEquals("新笔名（审核中）", text(main, R.id.tv_nickName));
    assertEquals("新笔名", UserSessionUtil.getCurrentUser().getPenName());
    assertEquals("新笔名", account().penName);
    // Sets rejected back to 2 in the local database; the refresh below must replace it with the
    // server's state and keep the under-review label.
    UserDao.updateRejected(UserSessionUtil.getUserIdString(), 2, "新笔名"); // the state before the change
    for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
      // loadData is called on each ProfileFragment found, as a pull to refresh would.
      if (f instanceof ProfileFragment) ((ProfileFragment) f).loadData(); // pull to refresh
    }
    Await.idleUntil(() -> UserSessionUtil.getCurrentUser().getRejected() != 2);
    assertEquals("新笔名（审核中）", text(main, R.id.tv_nickName));
  }

  @Test public void qqIsSavedOnServerFromEditInfo() {
    MainActivity main = profile(MainActivityTest.start());
    Ui.click(main.findViewById(R.id.btn_edit_info));
    UserInfoEditActivity info = next(main, UserInfoEditActivity.class);
    Ui.click(info.findViewById(R.id.rl_edit_qq));
    SingleEdittextActivity edit = next(info, SingleEdittextActivity.class);
    ((TextView) edit.findViewById(R.id.et_input)).setText("10086123");
    tap(edit.findViewById(R.id.btn_ok));
    // The editor finishes only after saving, so its result is set before returnResult reads it.
    Await.idleUntil(edit::isFinishing);
    returnResult(edit, info);
    assertEquals("10086123", text(info, R.id.tv_qq_info));
    assertEquals("10086123", UserSessionUtil.getCurrentUser().getQq());
    assertEquals("10086123", account().qq);
  }

  @Test public void mobileIsVerifiedWithSmsCode() {
    Session.loginMobile("13912345678"); // an author who logs in by phone has an unverified number
    HashMap<String, Object> pen = new HashMap<>();
    pen.put("penName", "手机作者");
    // Applies as a writer with a pen name before the main screen opens through
    // MainActivityTest.open.
    Await.call(WriterApi.getInstance().applyWriter(pen));
    MainActivity main = profile(MainActivityTest.open());
    Ui.click(main.findViewById(R.id.btn_edit_info));
    UserInfoEditActivity info = next(main, UserInfoEditActivity.class);
    Ui.click(info.findViewById(R.id.rl_edit_mobile));
    MobileEditActivity mobile = next(info, MobileEditActivity.class);
    Ui.click(mobile.findViewById(R.id.btn_ok));
    assertEquals("输入新手机号不能为空!", ShadowToast.getTextOfLatestToast());
    Seen.check(mobile.findViewById(R.id.et_new_mobile));
    ((TextView) mobile.findViewById(R.id.et_new_mobile)).setText("13700001111");
    Ui.click(mobile.findViewById(R.id.btn_new_mobile_code));
    // Waits until the server has issued a code for the new number, then types that same code.
    Await.idleUntil(() -> TestServer.server().smsCode("13700001111") != null);
    Seen.check(mobile.findViewById(R.id.et_new_mobile_code));
    ((TextView) mobile.findViewById(R.id.et_new_mobile_code)).setText(TestServer.server().smsCode("13700001111"));
    Ui.click(mobile.findViewById(R.id.btn_ok));
    Await.idleUntil(mobile::isFinishing);
    returnResult(mobile, info);
    assertEquals("13700001111", UserSessionUtil.getCurrentUser().getMobileNum());
    assertEquals("13700001111", account().mobileNum);
    // Once the number is verified, the mobile row is disabled.
    assertFalse(info.findViewById(R.id.rl_edit_mobile).isEnabled());
  }

  @Test public void cleanCacheResetsDraftsAndDeletesDataFolder() throws Exception {
    MainActivity main = profile(MainActivityTest.start());
    SQLiteDatabase db = WriterDbHelper.getInstance(main).getWritableDatabase();
    // A draft row for user 1 and a file in PathConfig.dataDir are created; cleaning must remove
    // both.
    db.execSQL("INSERT INTO ZWDraftChapter (id, userId) VALUES (?, ?)", new Object[] {"d1", "1"});
    File data = new File(PathConfig.dataDir, "x.txt");
    assertTrue(data.createNewFile());
    Ui.click(main.findViewById(R.id.btn_clean));
    confirm(main);
    assertFalse(data.exists());
    assertEquals("数据清理完毕！", ShadowToast.getTextOfLatestToast());
    assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "ZWDraftChapter"));
  }

  /**
   * Idles the looper so the btns_dialog confirm dialog is attached, then clicks tv_confirm_nevBtn,
   * the button both cleaning and logout proceed on here.
   */
  static void confirm(MainActivity main) {
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    android.support.v4.app.DialogFragment d = (android.support.v4.app.DialogFragment)
        main.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    Ui.click(d.getView().findViewById(R.id.tv_confirm_nevBtn));
  }

  @Test public void logoutClearsSessionAndOpensLogin() {
    MainActivity main = profile(MainActivityTest.start());
    Ui.click(main.findViewById(R.id.btn_change_user));
    confirm(main);
    assertNull(UserSessionUtil.getCurrentUser());
    // Matches only the .ui.login. package part, so any login screen passes.
    assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().contains(".ui.login."));
  }

  @Test public void entriesOpenAboutPrivacyPostsAndCollection() {
    MainActivity main = profile(MainActivityTest.start());
    // The two arrays are paired by index: each button must open the screen at the same index.
    int[] buttons = {R.id.btn_contact, R.id.btn_privacy, R.id.btn_post};
    Class<?>[] screens = {WriterAboutActivity.class, PrivacyCenterActivity.class, MinePostTabActivity.class};
    for (int i = 0; i < buttons.length; i++) {
      Ui.click(main.findViewById(buttons[i]));
        assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
    WriterAboutActivity about = Robolectric.buildActivity(WriterAboutActivity.class).setup().get();
    Ui.click(about.findViewById(R.id.tv_agreement));
    // The whole intent is searched via toUri(0), so the agreement page may sit in the data or in
    // an extra.
    assertTrue(shadowOf(about).getNextStartedActivity().toUri(0).contains("agreement.writer.html"));
    Ui.click(main.findViewById(R.id.btn_collect));
    // The collection button's extras are printed to a string and searched for collection.html.
    assertTrue(String.valueOf(shadowOf(main).getNextStartedActivity().getExtras()).contains("collection.html"));
  }
}
