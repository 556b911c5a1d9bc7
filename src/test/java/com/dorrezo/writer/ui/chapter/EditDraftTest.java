/*
 * Drives the chapter editor. It checks typing and autosave into the draft store, removal of pasted
 * line breaks from the title, paragraph indentation, the character count, and the punctuation bar
 * with undo and redo. It also checks the style dialog's font size and theme, which are kept in
 * CacheUtils and applied to the text. Leaving the editor saves the draft as unsynced. A second
 * test checks that publishing without a title shows a toast and starts nothing. lastTickEnd lays
 * out and draws the font-size ruler on a recording Canvas, so tick positions can be compared
 * across widths.
 */
package com.dorrezo.writer.ui.chapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import api.repository.DraftChapterDao;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.SynChapterResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import com.dorrezo.writer.ui.chapter.edit.StyleDialogFragment;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import static com.dorrezo.writer.ui.chapter.ChapterHubTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import testsupport.Session;
import testsupport.TestServer;

@RunWith(RobolectricTestRunner.class)
public class EditDraftTest {
  @BeforeClass public static void server() { TestServer.start(); }

  /**
   * Appended twice after a newline so that the indentation of a second paragraph can be checked.
   */
  private static final String LINE = "夜色渐深，山路上只剩下风声和远处隐约的犬吠，他提着灯一步一步往前走去。";

  @Test
  public void newDraftAutosavesCountsUndoesAndTakesPunctuationAndStyle() {
    Session.loginWriter();
    WriteBookInfoResponse book = newBook("Draft book");
    CreateEditChapterActivity2 editor = newChapter(openHub(book).get());
    EditText name = editor.findViewById(R.id.et_chapter_name);
    EditText content = editor.findViewById(R.id.et_chapter_content);
    testsupport.Seen.check(name);
    name.setText("第一章\n出发");   // a pasted line break is dropped
    assertEquals("第一章出发", name.getText().toString());
    name.setText("第一章 出发");
    content.getText().append("夜");   // typed
    // U+3000 is the ideographic space. Each paragraph starts with two of them, even one made by a
    // single typed character.
    assertEquals("\u3000\u3000夜", content.getText().toString());   // auto-indent
    content.getText().append("\n" + LINE + LINE);
    assertTrue(content.getText().toString().contains("\n\u3000\u3000" + LINE));
    // String.trim strips only characters up to U+0020, so the U+3000 indent stays in this count.
    // For example, two indent characters plus one typed character gives 3 before the paragraphs
    // are appended.
    int size = content.getText().toString().trim().length();
    assertEquals(size + "字", ((TextView) editor.findViewById(R.id.tv_chapter_size)).getText().toString());
    assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_chapter_save).getVisibility());
    List<SynChapterResponse> drafts = DraftChapterDao.listDrafts(book.bookId, UserSessionUtil.getUserIdString());
    assertEquals(1, drafts.size());
    assertEquals("第一章 出发", drafts.get(0).chapterName);
    // A freshly autosaved draft carries force 1.
    assertEquals(1, drafts.get(0).force);

    content.setSelection(content.length());
    content.requestFocus();   // the writer taps into the text: the punctuation bar shows
    // The comma is inserted at the cursor, which setSelection placed at the end. That is why the
    // check uses endsWith.
    testsupport.Ui.click(editor.findViewById(R.id.tv_mark_comma));
    assertTrue(content.getText().toString().endsWith("，"));
    testsupport.Ui.click(editor.findViewById(R.id.iv_write_undo));
    assertFalse(content.getText().toString().endsWith("，"));
    testsupport.Ui.click(editor.findViewById(R.id.iv_write_redo));
    assertTrue(content.getText().toString().endsWith("，"));

    name.requestFocus();   // back in the title: the bottom bar shows
    testsupport.Ui.click(editor.findViewById(R.id.ll_bottom_setting));
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    StyleDialogFragment style = (StyleDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("optionDialog");
    View ruler = style.getView().findViewById(R.id.sb_font_size);
    assertTrue(lastTickEnd(ruler, 600) > 300);
    // At width 600 the last tick ends past 300. After laying out again at 300 it ends within 300,
    // so the ticks are spaced from the current width and not from the first draw.
    assertTrue(lastTickEnd(ruler, 300) <= 300);   // narrowed after a draw: the ticks divide the new width
    ((SeekBar) style.getView().findViewById(R.id.sb_font_size)).setProgress(3);
    testsupport.Screens.tap(style.getView().findViewById(R.id.rb_style2));
    style.dismiss();
    org.robolectric.shadows.ShadowLooper.idleMainLooper();
    assertEquals(3, CacheUtils.getInstance().getInt("fontSetting", 0));   // kept by SettingsCache
    assertEquals(2, CacheUtils.getInstance().getInt("styleSetting", 0));
    // getTextSize is in pixels, so 18 sp is multiplied by scaledDensity. The 0.5 tolerance absorbs
    // rounding.
    assertEquals(18 * editor.getResources().getDisplayMetrics().scaledDensity, content.getTextSize(), 0.5f);

    content.getText().append("完");
    // onPause is called directly, without the rest of the lifecycle, to trigger the save.
    editor.onPause();   // leaving the editor saves the draft
    drafts = DraftChapterDao.listDrafts(book.bookId, UserSessionUtil.getUserIdString());
    assertEquals(content.getText().toString(), drafts.get(0).content);
    // sysced 0 marks the saved content as waiting for upload.
    assertEquals(0, drafts.get(0).sysced);
  }

  /** Lays the font size ruler out at the given width, draws it and gives the right end of its last tick. */
  static float lastTickEnd(View ruler, int width) {
    // A one-element array because the anonymous Canvas can only capture effectively final locals.
    float[] end = {0};
    ruler.layout(0, 0, width, 40);
    // drawRect is overridden without calling super, so nothing is painted. Only rectangles drawn
    // through drawRect are measured, and the largest right edge wins.
    ruler.draw(new Canvas(Bitmap.createBitmap(width, 40, Bitmap.Config.ARGB_8888)) {
      @Override public void drawRect(float left, float top, float right, float bottom, Paint paint) {
        end[0] = Math.max(end[0], right);
      }
    });
    return end[0];
  }

  @Test
  public void publishingAChapterWithoutTitleIsRefused() {
    Session.loginWriter();
    CreateEditChapterActivity2 editor = newChapter(openHub(newBook("Untitled book")).get());
    testsupport.Seen.check(editor.findViewById(R.id.et_chapter_content));
    ((EditText) editor.findViewById(R.id.et_chapter_content)).setText("有内容但没有标题");
    // The refusal shows only as a toast. No next activity may be queued.
    testsupport.Ui.click(editor.findViewById(R.id.tv_right));
    assertEquals("章节标题不能为空", ShadowToast.getTextOfLatestToast());
    assertNull(shadowOf(editor).getNextStartedActivity());
  }
}
