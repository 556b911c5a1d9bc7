/*
 * Exercises the volume, user, book, draft-chapter and outline DAOs through their static methods on
 * Robolectric's SQLite, writing rows and reading them back by user id, book id and row id. Before
 * each test the static WriterDbHelper field sInstance is cleared by reflection, so no helper from
 * an earlier test is reused. That step depends on the field keeping that exact name.
 */
package api.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.writer.api.response.SysUploadChapter;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.model.Outline;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each DAO's SQL against the app's schema on Robolectric's SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DaoSqlTest {
  @Before
  public void freshDb() throws Exception {
    // Passing null as the target to set is how a static field is written through reflection.
    Field f = WriterDbHelper.class.getDeclaredField("sInstance");
    f.setAccessible(true);
    f.set(null, null);
  }

  @Test
  public void volumesAreStoredUnderTheirColumns() {
    // Note the argument order: replaceVolumes takes the user then the book ("7", "b1"), while
    // updateVolume below takes the book then the user.
    VolumeDao.replaceVolumes(Arrays.asList(new VolumeResponse("v1", null, null, "卷一", "d1", 1, 0, 1, 1),
        new VolumeResponse("v2", null, null, "卷二", "d2", 2, 0, 1, 1)), "7", "b1");
    VolumeResponse edited = new VolumeResponse("v2", null, null, "新卷二", "d2", 2, 3, 1, 0);
    // updateVolume returns the number of affected rows, 1 for the single row v2.
    assertEquals(1, VolumeDao.updateVolume(edited, "b1", "7", "v2"));
    VolumeResponse latest = VolumeDao.queryLatestVolume("7", "b1");
    assertEquals("v2", latest.volId);
    assertEquals("新卷二", latest.volName);
    VolumeDao.deleteVolume("b1", "v2", "7");
    // Deleting v2 leaves one of the two stored volumes.
    assertEquals(1, VolumeDao.queryVolumes("7", "b1").size());
  }

  @Test
  public void userRowKeepsPenNameAndActiveFlag() {
    User user = new User();
    user.setUserId(42);
    user.setPenName("笔名");
    user.setToken("tok");
    // Inserted with 1 as the second fromUser argument, the row counts as active until
    // deactivateAllUsers runs.
    UserDao.insertUser(UserDao.fromUser(user, 1));
    // The user id goes in as the string "42" and matches the int 42 set above.
    UserDao.updateCharsSize("42", 3000);
    User read = UserDao.toUser(UserDao.listActiveUsers().get(0));
    assertEquals("笔名", read.getPenName());
    assertEquals(3000, read.getCharsSize());
    UserDao.deactivateAllUsers();
    assertTrue(UserDao.listActiveUserIds().isEmpty());
  }

  @Test
  public void booksAreReplacedPerUser() {
    WriteBookInfoResponse book = new WriteBookInfoResponse("b1", null, "书", "", "1", "", "", 0L, "", "", "0", 1, 0, 0, 0, 1, "", "", "", 0L, "", 0, 0L, "", "", 0);
    BookDao.replaceBooks(Arrays.asList(book), "7");
    BookDao.updateCharSize("7", "b1", 1234);
    assertEquals(1234, BookDao.findBook("7", "b1").charSize);
    assertEquals(1, BookDao.listBooks("7").size());
    // Lookups are scoped per user: the same book id under user 8 finds nothing.
    assertNull(BookDao.findBook("8", "b1"));
  }

  @Test
  public void newDraftIsListedForUploadAsAnAdd() {
    // buildChapterResponse returns the new local id, which the next line uses to edit the same
    // draft.
    String localId = DraftChapterDao.buildChapterResponse("7", "b1", "第一章", "正文", "", 0, 0, 0, "", "");
    DraftChapterDao.updateChapter("7", localId, "b1", "", "第一章改", "正文二", "", 3, "", "");
    List<SysUploadChapter> unsynced = DraftChapterDao.listUnsynced("7", "b1");
    assertEquals(1, unsynced.size());
    assertEquals("第一章改", unsynced.get(0).chapterName);
    // The draft was saved with an empty volume id, yet listUnsynced reports volId 1000 and
    // syncFlag A for a chapter that was never uploaded.
    assertEquals("1000", unsynced.get(0).volId);
    assertEquals("A", unsynced.get(0).syncFlag);
  }

  @Test
  public void twoNewDraftsOfOneBookInOneSecondAreBothKept() {
    // Two drafts created back to back for the same user and book must both survive, so their ids
    // must differ.
    DraftChapterDao.buildChapterResponse("7", "b1", "第一章", "正文", "", 0, 0, 0, "", "");
    DraftChapterDao.buildChapterResponse("7", "b1", "第二章", "正文", "", 0, 0, 0, "", "");
    assertEquals(2, DraftChapterDao.listUnsynced("7", "b1").size());
  }

  @Test
  public void outlinesAreSavedRenamedAndDeleted() {
    OutlineDao.saveOutline(new Outline("o1", "b1", "7", "书", "大纲", "内容"));
    // updateOutlineName returns the number of rows renamed, 1 here.
    assertEquals(1, OutlineDao.updateOutlineName("新名", "o1", "b1", "7"));
    assertEquals("新名", OutlineDao.getOutline("7", "b1", "o1").name);
    OutlineDao.deleteOutline("7", "b1", "o1");
    // After deletion the outline no longer shows in the visible list.
    assertTrue(OutlineDao.listVisibleOutlines("7", "b1").isEmpty());
  }
}
