/*
 * Robolectric tests of the signing application for a logged-in writer with an accepted 3200-word
 * book. The tips page applies, and the test server is advanced until it reports status 5. The
 * statement page then forwards to the contract details screen, and the rejection page applies
 * again. Each step is checked two ways: by the activity started next, and by serverStatus, which
 * asks commisionStatus about the book created in bookWithEnoughWords.
 */
package com.dorrezo.writer.ui.book.contract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import api.book.WriterApi;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoTabActivity;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.Session;
import testsupport.TestServer;
import testsupport.Ui;
import testsupport.WrittenBooks;

@RunWith(RobolectricTestRunner.class)
public class BookSignTest {
  /**
   * Set before every test; serverStatus reads its bookId, so it has to be assigned before any
   * server query.
   */
  WriteBookInfoResponse book;

  /**
   * Runs before each test, so every test starts logged in with its own newly accepted book.
   */
  @Before public void bookWithEnoughWords() {
    Session.loginWriter();
    book = WrittenBooks.accepted("申请之书", 3200);
  }

  /**
   * Blocks through Await.call until the server answers, then returns only data.status for this
   * test's book.
   */
  int serverStatus() {
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", book.bookId);
    return Await.call(WriterApi.getInstance().commisionStatus(p)).data.status;
  }

  /** Apply (status 4), then, once staff accept, agree to the signing statement (status 5). */
  @Test
  public void applyThenAgreeToStatement() {
    BookSignTipsActivity tips = Ui.open(BookSignTipsActivity.class,
        new Intent().putExtra("sign_status", 4).putExtra("BOOK_ID", book.bookId));
    // OK submits the application and the page finishes itself, so the test waits for isFinishing
    // before taking the started intent.
    Ui.click(tips.findViewById(R.id.btn_ok));
    Await.idleUntil(() -> tips.isFinishing());
    Intent result = shadowOf(tips).getNextStartedActivity();
    assertEquals(BookSignResultActivity.class.getName(), result.getComponent().getClassName());
    // Straight after applying, the server reports 0, not the 4 the page was opened with.
    assertEquals(0, serverStatus());

    // The assertion below expects 5 only after this advance of the test server.
    TestServer.server().advance(600);
    assertEquals(5, serverStatus());
    BookSignTipsActivity statement = Ui.open(BookSignTipsActivity.class,
        new Intent().putExtra("sign_status", 5).putExtra("BOOK_ID", book.bookId));
    assertTrue(((TextView) statement.findViewById(R.id.tv_tips)).getText().toString().contains("10001"));
    Ui.click(statement.findViewById(R.id.btn_ok));
    // peek leaves the queued intent in place, so the next line can still take it with
    // getNextStartedActivity.
    Await.idleUntil(() -> shadowOf(statement).peekNextStartedActivity() != null);
    Intent next = shadowOf(statement).getNextStartedActivity();
    assertEquals(ContractInfoTabActivity.class.getName(), next.getComponent().getClassName());
    assertEquals(book.bookId, next.getStringExtra("BOOK_ID"));
  }

  /** The rejection page (status 2) shows the editor's opinion and applies again. */
  @Test
  public void reapplyAfterRejection() {
    BookSignResultActivity page = Ui.open(BookSignResultActivity.class, new Intent().putExtra("sign_status", 2)
        .putExtra("BOOK_ID", book.bookId).putExtra("intent_msg", "请继续更新"));
    assertEquals("责编意见：请继续更新", ((TextView) page.findViewById(R.id.tv_tips)).getText().toString());
    Ui.click(page.findViewById(R.id.btn_retry));
    Await.idleUntil(() -> page.isFinishing());
    Intent next = shadowOf(page).getNextStartedActivity();
    // The retry starts its next screen with sign_status 0, and the server status also reads 0
    // after the new application.
    assertEquals(0, next.getIntExtra("sign_status", -1));
    assertEquals(0, serverStatus());
  }
}
