/*
 * Drives the chapter volume settings screen with the extras the chapter editor passes. A second
 * volume is created on the server first. Tapping the volume row needs a warning dialog confirmed
 * before the volume list opens, and picking its second row brings that volume back to the screen.
 * The context menu's first item marks the chapter free. Saving must finish with RESULT_OK carrying
 * the new volume's id and BOOK_VIP_ENABLE 0.
 */
package com.dorrezo.writer.ui.write;

import static org.junit.Assert.assertEquals;
import static testsupport.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import api.book.WriterApi;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.ui.book.bookList.BookVolumeListActivity;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import testsupport.Await;
import testsupport.Books;
import testsupport.Session;

@RunWith(RobolectricTestRunner.class)
public class ChapterVolSetActivityTest {
  @Test public void picksAnotherVolumeAndMakesTheChapterFree() {
    Session.loginWriter();
    String bookId = Books.make("选卷之书", true).bookId;
    HashMap<String, Object> p = new HashMap<>();
    p.put("bookId", bookId);
    p.put("volName", "第二卷");
    // Creating a second volume through the API gives the picker two rows, so the choice below is a
    // real change of volume.
    VolumeResponse second = Await.call(WriterApi.getInstance().createVolume(p)).data;
    Intent open = new Intent(RuntimeEnvironment.getApplication(), ChapterVolSetActivity.class)  // as CreateEditChapterActivity2
        .putExtra("BOOK_INREVIEW", 0).putExtra("BOOK_ID", bookId).putExtra("VOL_LIST_FROM", 1)
        .putExtra("VOLUME_NAME", "正文").putExtra("BOOK_VIP_ENABLE", 1);
    ChapterVolSetActivity set = Robolectric.buildActivity(ChapterVolSetActivity.class, open).setup().get();

    tap(set.findViewById(R.id.rl_vol_group));
    // A confirm dialog tagged btns_dialog comes first; the volume list opens only after its
    // positive button.
    DialogFragment warning = (DialogFragment) set.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    tap(warning.getView().findViewById(R.id.tv_confirm_posBtn));
    BookVolumeListActivity picker = next(set);
    RecyclerView rows = picker.findViewById(R.id.rv_volume_list);
    Await.idleUntil(() -> rows.getChildCount() == 2);
    tap(rows.getChildAt(1));  // oldest first: 正文, 第二卷
    // The picker's right title confirms the choice, and answer passes the picker's result back to
    // the settings screen.
    tap(picker.findViewById(R.id.tv_top_bar_right_title));
    answer(set, picker);
    assertEquals("第二卷", ((TextView) set.findViewById(R.id.tv_vol_name)).getText().toString());

    // RoboMenuItem(0) has item id 0, which the screen handles as its first context choice.
    set.onContextItemSelected(new RoboMenuItem(0));  // the row's menu: 免费
    assertEquals("免费", ((TextView) set.findViewById(R.id.tv_vip_name)).getText().toString());
    tap(set.findViewById(R.id.tv_top_bar_right_title));
    // The result is read from the shadow after saving; the volume id must be that of the second
    // volume, not of the one the screen opened with.
    Intent result = shadowOf(set).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
    assertEquals(second.volId, result.getStringExtra("VOLUME_ID"));
    assertEquals(0, result.getIntExtra("BOOK_VIP_ENABLE", -1));
  }
}
