/*
 * Exercises a book's outline list, opened from the chapter editor, with its create, rename, delete
 * and text-edit flows. Each test checks both the RecyclerView and the ZWOutline table in the local
 * SQLite database. Rows are read back by bookId b1, the id the editor is opened with. Because the
 * database helper is a singleton, the table is emptied before each test. After that the list shows
 * four named outlines while the book has five rows, one with id 00 and no name. Dialogs are found
 * by fragment tag and driven through their buttons.
 */
package com.dorrezo.writer.ui.outline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import api.repository.WriterDbHelper;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class OutlineTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /** The DB helper is a singleton that outlives each test's app. */
  @Before public void clear() {
    // Deleting every ZWOutline row keeps outlines made by one test out of the next.
    WriterDbHelper.getInstance(App.getInstance()).getWritableDatabase().delete("ZWOutline", null, null);
  }

  static void tap(View v) {
    // Uses the shared Screens helper, not MsgCenterTest's looper-idling tap.
    testsupport.Screens.tap(v);
  }

  /** Opens the outline list as the chapter editor's option dialog does. */
  static OutlineActivity openFromEditor() {
    Session.loginWriter();
    // BOOK_ID b1 here must match the bookId that rows() queries.
    Intent editor = new Intent(App.getInstance(), CreateEditChapterActivity2.class)
        .putExtra("BOOK_ID", "b1").putExtra("BOOK_NAME", "Book").putExtra("EDIT_BOOK_FROM", 0);
    CreateEditChapterActivity2 edit = Robolectric.buildActivity(CreateEditChapterActivity2.class, editor).setup().get();
    tap(edit.findViewById(R.id.ll_bottom_option));
    // The option dialog is looked up by its optionDialog tag; null here means the bottom option
    // tap did not open it.
    DialogFragment options = (DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("optionDialog");
    tap(options.getView().findViewById(R.id.ll_option_outline));
    Intent next = shadowOf(edit).getNextStartedActivity();
    assertEquals("b1", next.getStringExtra("BOOK_ID"));
    return Robolectric.buildActivity(OutlineActivity.class, next).setup().get();
  }

  static List<String> shown(OutlineActivity a) {
    RecyclerView rv = a.findViewById(R.id.rv_list);
    // Runs pending main-looper work so the adapter has bound its rows; only attached child views
    // are read, so rows outside the laid-out area would be missed.
    ShadowLooper.idleMainLooper();
    List<String> names = new ArrayList<>();
    for (int i = 0; i < rv.getChildCount(); i++) {
      names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
    }
    return names;
  }

  /**
   * Returns the book's rows as name|content|visiable ordered by id; where is appended to the SQL
   * as is, so it must be empty or start with " AND ".
   */
  static List<String> rows(String where) {
    Cursor c = WriterDbHelper.getInstance(App.getInstance()).getReadableDatabase()
        .rawQuery("SELECT name, content, visiable FROM ZWOutline WHERE bookId='b1'" + where + " ORDER BY id", null);
    List<String> out = new ArrayList<>();
    while (c.moveToNext()) out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getInt(2));
    c.close();
    return out;
  }

  /**
   * Taps the given button to open the outlineName dialog, types text and confirms; the top bar
   * button creates an outline, tv_rename renames one.
   */
  static void name(OutlineActivity a, int button, String text) {
    tap(a.findViewById(button));
    RenameDialogFragment d = (RenameDialogFragment) a.getSupportFragmentManager().findFragmentByTag("outlineName");
    testsupport.Seen.check(d.getView().findViewById(R.id.et_name));
    ((EditText) d.getView().findViewById(R.id.et_name)).setText(text);
    tap(d.getView().findViewById(R.id.btn_ok));
  }

  @Test
  public void listsTheDefaultOutlinesOfTheBook() {
    OutlineActivity a = openFromEditor();
    assertEquals(List.of("角色设定", "背景设定", "物品设定", "故事情节"), shown(a));
    assertEquals(5, rows("").size());
    // The fifth row, id 00, has empty name and content and visiable 0, and it is not in the shown
    // list.
    assertEquals(List.of("||0"), rows(" AND id='00'"));
  }

  @Test
  public void createsAnOutlineAndSavesItsTextWhenLeaving() {
    OutlineActivity a = openFromEditor();
    name(a, R.id.tv_top_bar_right_title2, "人物小传");
    // The new outline is listed after the four defaults, at index 4.
    assertEquals("人物小传", shown(a).get(4));
    tap(((RecyclerView) a.findViewById(R.id.rv_list)).getChildAt(4));
    OutlineEditActivity e = Robolectric.buildActivity(OutlineEditActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
    testsupport.Seen.check(e.findViewById(R.id.et_content));
    ((EditText) e.findViewById(R.id.et_content)).setText("主角自幼习武");
    // The counter shows typed characters over a 5000 limit; 主角自幼习武 is 6 characters.
    assertEquals("6/5000", ((TextView) e.findViewById(R.id.tv_count)).getText().toString());
    // Leaving with typed text brings up the btns_dialog confirm dialog; its positive button saves
    // and finishes the editor.
    e.onBackPressed();
    ShadowLooper.idleMainLooper();
    ConfirmDialogFragment ask = (ConfirmDialogFragment) e.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    tap(ask.getView().findViewById(R.id.tv_confirm_posBtn));
    assertEquals(true, e.isFinishing());
    // The row holds the typed content with visiable 1.
    assertEquals(List.of("人物小传|主角自幼习武|1"), rows(" AND name='人物小传'"));
  }

  @Test
  public void renamesAndDeletesOutlines() {
    OutlineActivity a = openFromEditor();
    RecyclerView rv = a.findViewById(R.id.rv_list);
    shown(a);
    // btn_edit on row 0 followed by the rename button renames that outline.
    tap(rv.getChildAt(0).findViewById(R.id.btn_edit));
    name(a, R.id.tv_rename, "主要人物");
    assertEquals("主要人物", shown(a).get(0));
    // After btn_edit on row 1 and a tap on row 2, tv_del with confirmation removes the second and
    // third outlines, as the lists below show.
    tap(rv.getChildAt(1).findViewById(R.id.btn_edit));
    tap(rv.getChildAt(2));
    tap(a.findViewById(R.id.tv_del));
    ConfirmDialogFragment ask = (ConfirmDialogFragment) a.getSupportFragmentManager().findFragmentByTag("btns_dialog");
    tap(ask.getView().findViewById(R.id.tv_confirm_posBtn));
    assertEquals(List.of("主要人物", "故事情节"), shown(a));
    // Deleted outlines are gone from the table, not just hidden, while the id 00 row stays.
    assertEquals(List.of("||0", "主要人物||1", "故事情节||1"), rows(""));
  }

  @Test
  public void anEmptyNameSavesNothing() {
    OutlineActivity a = openFromEditor();
    // A name of only spaces adds neither a list row nor a table row.
    name(a, R.id.tv_top_bar_right_title2, "   ");
    assertEquals(4, shown(a).size());
    assertEquals(5, rows("").size());
  }
}
