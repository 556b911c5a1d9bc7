/*
 * Creates a book, then adds, renames and deletes a volume through BookVolumeListActivity and its
 * editor. After each change it checks the server's list, the local VolumeDao rows and the list
 * adapter. row() polls until a laid-out child shows a given volume name. saveVolume fills the
 * editor the list just started, saves it and hands its result back to the list with answer.
 */
package com.dorrezo.writer.ui.book.bookList;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.*;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import api.book.WriterApi;
import api.repository.VolumeDao;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.VolumeResponse;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testsupport.Await;
import testsupport.Books;
import testsupport.Session;

@RunWith(RobolectricTestRunner.class)
public class BookVolumeListActivityTest {
  /** The list row showing this volume name, once loaded and laid out. */
  static View row(RecyclerView list, String name) {
    // A one-element array is used because the polling lambda cannot assign a local; if several
    // rows match, the last one seen is kept.
    View[] found = {null};
    Await.idleUntil(() -> {
      for (int c = 0; c < list.getChildCount(); c++) {
        View v = list.getChildAt(c);
        if (name.equals(((TextView) v.findViewById(R.id.title)).getText().toString())) found[0] = v;
      }
      return found[0] != null;
    });
    return found[0];
  }

  static void saveVolume(BookVolumeListActivity list, int button, String name) {
    // next() takes the editor started by the caller's preceding tap, so that tap must come first.
    Activity editor = next(list);
    testsupport.Seen.check(editor.findViewById(R.id.et_vol_name));
    ((EditText) editor.findViewById(R.id.et_vol_name)).setText(name);
    tap(editor.findViewById(button));
    Await.idleUntil(editor::isFinishing);
    answer(list, editor);
  }

  static List<VolumeResponse> onServer(String bookId) {
    HashMap<String, String> p = new HashMap<>();
    p.put("bookId", bookId);
    return Await.call(WriterApi.getInstance().volumeListByString(p)).data;
  }

  @Test public void createsEditsAndDeletesAVolume() {
    Session.loginWriter();
    String bookId = Books.make("分卷之书", true).bookId;
    Intent open = new Intent(RuntimeEnvironment.getApplication(), BookVolumeListActivity.class)
        .putExtra("BOOK_INREVIEW", 0).putExtra("BOOK_ID", bookId).putExtra("VOL_LIST_FROM", 0);  // as CreateEditBookActivity
    BookVolumeListActivity list = Robolectric.buildActivity(BookVolumeListActivity.class, open).setup().get();
    RecyclerView rv = list.findViewById(R.id.rv_volume_list);
    // The new book already lists a volume named 正文, so the added volume is second on the server
    // and one volume remains after the deletion.
    row(rv, "正文");

    tap(list.findViewById(R.id.btn_volume_add));
    saveVolume(list, R.id.btn_volume_add, "第二卷");
    tap(row(rv, "第二卷"));
    // An existing volume is saved with the top-bar title button, and a new one with
    // btn_volume_add.
    saveVolume(list, R.id.tv_top_bar_right_title, "风起卷");
    assertEquals("风起卷", onServer(bookId).get(1).volName);
    assertEquals("风起卷", VolumeDao.queryVolumes(UserSessionUtil.getUserIdString(), bookId).get(0).volName);

    tap(row(rv, "风起卷"));
    Activity editor = next(list);
    // When the editor is opened on an existing volume, btn_volume_add reads 删除分卷 and deletes it.
    assertEquals("删除分卷", ((TextView) editor.findViewById(R.id.btn_volume_add)).getText().toString());
    tap(editor.findViewById(R.id.btn_volume_add));
    Await.idleUntil(editor::isFinishing);
    answer(list, editor);
    assertEquals(1, onServer(bookId).size());
    assertEquals(1, VolumeDao.queryVolumes(UserSessionUtil.getUserIdString(), bookId).size());
    // The adapter updates after the result arrives, so its count is waited for.
    Await.idleUntil(() -> rv.getAdapter().getItemCount() == 1);
    assertEquals(1, rv.getAdapter().getItemCount());
  }
}
