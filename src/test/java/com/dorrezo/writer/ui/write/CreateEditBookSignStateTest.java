/*
 * Opens the settings of an accepted book with 3000 published characters, using the extras the book
 * list passes. It waits for the sign-state row to read 申请签约, then taps the row and expects
 * BookSignTipsActivity with sign_status 4 and the book's id.
 */
package com.dorrezo.writer.ui.write;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.book.contract.BookSignTipsActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.Session;
import testsupport.Ui;
import testsupport.WrittenBooks;

@RunWith(RobolectricTestRunner.class)
public class CreateEditBookSignStateTest {
  /** Settings of a book with 3000 published characters (as the book list opens them): the sign row offers to apply. */
  @Test
  public void signRowShowsStateAndOpensItsScreen() {
    Session.loginWriter();
    WriteBookInfoResponse book = WrittenBooks.accepted("签约之书", 3000);
    CreateEditBookActivity activity = Ui.open(CreateEditBookActivity.class, new Intent().putExtra("EDIT_BOOK_FROM", 1)
        .putExtra("BOOK_ID", book.bookId).putExtra("BOOK_NAME", book.bookName).putExtra("BOOK_INREVIEW", book.inReview));
    TextView state = activity.findViewById(R.id.tv_sign_state);
    // The sign state arrives asynchronously; contentEquals compares it as a CharSequence without
    // waiting on a String.
    Await.idleUntil(() -> "申请签约".contentEquals(state.getText()));
    assertEquals("申请签约", state.getText().toString());
    Ui.click(activity.findViewById(R.id.rl_book_sign));
    Intent next = shadowOf(activity).getNextStartedActivity();
    assertEquals(BookSignTipsActivity.class.getName(), next.getComponent().getClassName());
    // The status is passed on as an extra, and the default -1 makes a missing extra fail.
    assertEquals(4, next.getIntExtra("sign_status", -1));
    assertEquals(book.bookId, next.getStringExtra("BOOK_ID"));
  }
}
