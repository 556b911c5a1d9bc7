package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.Test;

/** The stand-in server (stubs/server) answers a writer's day: login, book, volume, drafts, messages. */
public class StubServerTest {
    private final OkHttpClient client = new OkHttpClient();
    private final String base = StubServer.start();
    private String token = "";

    private JsonObject post(String path, String json) throws Exception {
        Request req = new Request.Builder().url(base + path).header("Authorization", token)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (okhttp3.Response res = client.newCall(req).execute()) {
            return JsonParser.parseString(res.body().string()).getAsJsonObject();
        }
    }

    @Test
    public void writerLogsInWritesAndReadsMessages() throws Exception {
        assertEquals(100, post("book/list", "{}").get("code").getAsInt());
        JsonObject login = post("user/login", "{\"via\":\"dorrezo\",\"userName\":\"writer\",\"password\":\"writer123\"}");
        token = login.getAsJsonObject("data").get("token").getAsString();

        JsonObject book = post("book/create", "{\"bookName\":\"山海\",\"bookDesc\":\"d\",\"site\":1}").getAsJsonObject("data");
        String bookId = book.get("bookId").getAsString();
        assertEquals(1, book.get("inReview").getAsInt());
        JsonObject vol = post("book/createVolume", "{\"bookId\":\"" + bookId + "\",\"inReview\":1,\"volName\":\"第二卷\",\"volDesc\":\"\"}")
                .getAsJsonObject("data");
        String volId = vol.get("volId").getAsString();
        assertEquals(2, post("book/volumes", "{\"bookId\":\"" + bookId + "\"}").getAsJsonArray("data").size());

        String up = "{\"bookId\":\"" + bookId + "\",\"inReview\":1,\"timestamp\":0,\"chapters\":[{\"localId\":\"L1\",\"bookId\":\""
                + bookId + "\",\"chapterId\":\"\",\"volId\":\"" + volId + "\",\"chapterName\":\"第一章\",\"content\":\"正文\","
                + "\"chapterIntro\":\"\",\"isVip\":0,\"effectedAt\":0,\"updatedAt\":0,\"syncFlag\":\"A\"}]}";
        JsonObject added = post("draft/sync", up).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("N", added.get("syncFlag").getAsString());
        assertEquals("L1", added.get("localId").getAsString());
        assertFalse(added.get("chapterId").getAsString().isEmpty());

        JsonArray down = post("draft/sync", "{\"bookId\":\"" + bookId + "\",\"timestamp\":0,\"chapters\":[]}").getAsJsonArray("data");
        assertEquals(1, down.size());
        assertEquals("第一章", down.get(0).getAsJsonObject().get("chapterName").getAsString());
        long seen = down.get(0).getAsJsonObject().get("updatedAt").getAsLong();
        assertEquals(0, post("draft/sync", "{\"bookId\":\"" + bookId + "\",\"timestamp\":" + seen + ",\"chapters\":[]}")
                .getAsJsonArray("data").size());

        JsonArray groups = post("message", "{}").getAsJsonArray("data");
        assertEquals(2, groups.get(0).getAsJsonObject().get("unread").getAsInt());
        post("message/groupRead", "{\"groupId\":\"announcement\",\"messageId\":\"m1\"}");
        assertEquals(1, post("message", "{}").getAsJsonArray("data").get(0).getAsJsonObject().get("unread").getAsInt());
    }
}
