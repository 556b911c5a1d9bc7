/*
 * Drives one writer session end to end through WriterApi, blocking on each call with Await.call
 * and reading its data field. The steps depend on their order: login yields the user whose id keys
 * the local draft, and createBook yields the bookId used by the volume, the draft and both syncs.
 * createVolume yields the volId and volName stored on the draft before it is uploaded.
 */
package api.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import api.repository.DraftChapterDao;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.msg.mode.notice.GroupSummary;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import testsupport.Await;
import testsupport.TestServer;

/** The app's WriterApi, through its real client, against the platform stand-in (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class WriterApiServerTest {
  @BeforeClass
  public static void server() {
    // Runs once for the class, before any test, so the WriterApi calls below have a server to
    // reach.
    TestServer.start();
  }

  @Test
  public void logsInCreatesABookWithAVolumeSyncsADraftAndReadsMessages() {
    HashMap<String, Object> login = new HashMap<>();
    login.put("via", "dorrezo");
    login.put("userName", "writer");
    login.put("password", "writer123");
    User user = Await.call(WriterApi.getInstance().login(login)).data;
    assertEquals(1, user.getIsAuthor());

    HashMap<String, Object> book = new HashMap<>();
    book.put("bookName", "山海");
    book.put("bookDesc", "简介");
    book.put("site", 1);
    WriteBookInfoResponse created = Await.call(WriterApi.getInstance().createBook(book)).data;
    HashMap<String, Object> volume = new HashMap<>();
    volume.put("bookId", created.bookId);
    volume.put("inReview", 1);
    volume.put("volName", "第二卷");
    volume.put("volDesc", "");
    VolumeResponse vol = Await.call(WriterApi.getInstance().createVolume(volume)).data;
    assertEquals("第二卷", vol.volName);

    String userId = String.valueOf(user.getUserId());
    // Saves a chapter locally for this user, book and volume, so listUnsynced on the sync map
    // below returns it as the upload payload.
    DraftChapterDao.buildChapterResponse(userId, created.bookId, "第一章", "正文", "", 1, 0, 2, vol.volId, vol.volName);
    HashMap<String, Object> sync = new HashMap<>();
    sync.put("bookId", created.bookId);
    sync.put("inReview", 1);
    sync.put("timestamp", 0L);
    sync.put("chapters", DraftChapterDao.listUnsynced(userId, created.bookId));
    // The first sync carries the one unsynced chapter, and the answer must list it with a
    // non-empty chapterId given by the server.
    List<ChapterResponse> up = Await.call(WriterApi.getInstance().syncDrafts(sync)).data;
    assertEquals(1, up.size());
    assertFalse(up.get(0).chapterId.isEmpty());

    // The same map is reused with nothing to upload, and the chapter uploaded above must come back
    // first by name.
    sync.put("chapters", new ArrayList<>());
    List<ChapterResponse> down = Await.call(WriterApi.getInstance().syncDrafts(sync)).data;
    assertEquals("第一章", down.get(0).chapterName);

    List<GroupSummary> groups = Await.call(WriterApi.getInstance().messageList(new HashMap<String, String>())).data;
    // The first message group is expected to report two unread messages for this writer.
    assertEquals(2, groups.get(0).getUnread());
  }
}
