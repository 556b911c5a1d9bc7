/*
 * Robolectric tests for the contract phone-number pages. The first, with change type 0, requests
 * an SMS code and reads it back from the test server. It submits the code and expects the page to
 * finish into the contract details screen with the same book id. The new number must then be
 * stored both in the session user and on the server. The second checks that the confirm-number
 * page is declared and shows the logged-in writer's number masked.
 */
package com.dorrezo.writer.ui.book.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import api.book.WriterApi;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoTabActivity;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Seen;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
public class ContractMobileTest {
  /** Before signing (as the statement page opens it, type 0): SMS code, then the new number is saved and signing goes on. */
  @Test
  public void verifiesNewMobileThenGoesOn() {
    Session.loginWriter();
    ContractChangeMobileActivity page = Ui.open(ContractChangeMobileActivity.class,
        new Intent().putExtra("mobile_change_type", 0).putExtra("BOOK_ID", "77"));
    String mobile = "13900000011";
    Seen.check(page.findViewById(R.id.et_mobile));
    ((EditText) page.findViewById(R.id.et_mobile)).setText(mobile);
    Ui.click(page.findViewById(R.id.btn_mobile_code));
    // The code arrives asynchronously; the test polls the server's record for this number until a
    // code exists, then types that same code.
    Await.idleUntil(() -> TestServer.server().smsCode(mobile) != null);
    Seen.check(page.findViewById(R.id.et_mobile_code));
    ((EditText) page.findViewById(R.id.et_mobile_code)).setText(TestServer.server().smsCode(mobile));
    Ui.click(page.findViewById(R.id.btn_ok));
    Await.idleUntil(page::isFinishing);

    // The intent the page started on finishing carries the book id it was opened with.
    Intent next = shadowOf(page).getNextStartedActivity();
    assertEquals(ContractInfoTabActivity.class.getName(), next.getComponent().getClassName());
    assertEquals("77", next.getStringExtra("BOOK_ID"));
    // The session user is updated locally as well as on the server, checked on the following
    // lines.
    assertEquals(mobile, UserSessionUtil.getCurrentUser().getMobileNum());
    HashMap<String, Object> p = new HashMap<>();
    p.put("mobileNum", mobile);
    // checkMobileRegistered returning true shows the server itself now knows the new number.
    assertTrue(Await.call(WriterApi.getInstance().checkMobileRegistered(p)).data);
  }

  /** The confirm-number page (opened by nothing) is declared and shows the stored number masked. */
  @Test
  public void checkMobilePageIsDeclared() throws Exception {
    String mobile = Session.loginWriter().getMobileNum();
    // getActivityInfo throws NameNotFoundException when the activity is not in the manifest, so
    // this call is the declaration check; its result is unused.
    RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
        new ComponentName(RuntimeEnvironment.getApplication(), ContractCheckMobileActivity.class), 0);
    TextView shown = Ui.open(ContractCheckMobileActivity.class, new Intent()).findViewById(R.id.tv_mobile);
    // Keeps the first three characters and everything from index 7 on: 13900000011 would show as
    // 139****0011.
    assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), shown.getText().toString());
  }
}
