/*
 * Creates a book, opens MainActivity on its books tab and waits for the pager to show that book
 * with the status 正在审核. After a second book is created, a refresh started through the layout's
 * listener must bring the pager to two pages and the local BookDao to two books.
 */
package com.dorrezo.writer.ui.book.bookList;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;
import api.repository.BookDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Await;
import testsupport.Books;
import testsupport.Session;

@RunWith(RobolectricTestRunner.class)
public class NewBookFragmentTest {
  @Test public void booksTabListsMyBooksAndPullRefreshes() {
    Session.loginWriter();
    Books.create("春江花月");
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    testsupport.Screens.tap(main.findViewById(R.id.rb_tab_book));
    ViewPager pager = main.findViewById(R.id.vp_book_list);
    Await.idleUntil(() -> pager.getAdapter().getCount() > 0);
    assertEquals(1, pager.getAdapter().getCount());
    // findViewById on the pager returns the first matching view, here from its only page.
    TextView status = pager.findViewById(R.id.tv_checkstatus);
    assertEquals("正在审核", status.getText().toString());
    assertEquals("春江花月", ((TextView) pager.findViewById(R.id.tvhavebooktitle)).getText().toString());

    Books.create("秋水长天");
    SwipeRefreshLayout refresh = main.getSupportFragmentManager().findFragmentByTag("bookFragment").getView().findViewById(R.id.refresh);
    // The private mListener field is read by reflection and called directly, so no pull gesture is
    // needed; this depends on that field name in SwipeRefreshLayout.
    ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    Await.idleUntil(() -> pager.getAdapter().getCount() == 2);
    assertEquals(2, BookDao.listBooks(UserSessionUtil.getUserIdString()).size());
  }
}
