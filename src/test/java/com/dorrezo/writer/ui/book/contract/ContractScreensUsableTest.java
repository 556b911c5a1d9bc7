package com.dorrezo.writer.ui.book.contract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.TestCameraActivty;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoResultActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.Seen;
import testsupport.Session;
import testsupport.Ui;

/** The contract, wallet, forum and message screens that no job test taps through are drawn with a word, hint or picture on what a user taps or types into. */
@RunWith(RobolectricTestRunner.class)
public class ContractScreensUsableTest {
  @Before public void login() { Session.loginWriter(); }

  /** The screen's own content, below the shared top bar. */
  static void seen(Activity a) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    Seen.screen(a.findViewById(R.id.root_layout));
  }

  @Test public void contractPages() {
    Activity check = Ui.open(ContractCheckMobileActivity.class, new Intent().putExtra("BOOK_ID", "1"));
    seen(check);
    Seen.check(check.findViewById(R.id.tv_change_mobile));
    Activity change = Ui.open(ContractChangeMobileActivity.class, new Intent().putExtra("mobile_change_type", 1));
    seen(change);
    Seen.check(change.findViewById(R.id.tv_mobile));
    seen(Ui.open(BookSignResultActivity.class, new Intent().putExtra("sign_status", 0)));
    seen(Ui.open(ContractInfoResultActivity.class, new Intent().putExtra("sign_status", 6)));
    seen(Ui.open(TestCameraActivty.class, new Intent()));
  }
}
