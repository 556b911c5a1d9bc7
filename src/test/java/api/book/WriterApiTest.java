/*
 * Checks how WriterApi answers turn into RestSubscriber callbacks, using a MockWebServer on
 * loopback whose address reaches the app through the writer.server system property. Each test
 * enqueues one canned response and subscribes a Result that records onNext data or onRestError. It
 * then pumps the Robolectric main looper until one of them arrives, and takes the recorded request
 * to check its path, headers, query and body. setUp stores token tok-1 in AuthHelper before each
 * test, and the login test replaces it.
 */
package api.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.event.EventBus;
import app.event.ToggleEvent;
import app.net.RestSubscriber;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.AuthHelper;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.writer.api.response.DownloadFileResponse;
import com.dorrezo.writer.api.response.VolumeResponse;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import rx.Observable;

/** WriterApi through RetrofitFactory, HttpClientProvider, the converter and RestSubscriber, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class WriterApiTest {
  /**
   * Shared by all tests, and its responses are served in queue order, so each test enqueues one
   * response and takes its one request to keep the queue aligned.
   */
  static MockWebServer server = new MockWebServer();

  @BeforeClass
  public static void startServer() throws Exception {
    // Port 0 lets the system choose a free port, so the server must be bound before the property
    // is built from getPort.
    server.start(InetAddress.getByName("127.0.0.1"), 0);
    System.setProperty("writer.server", "http://127.0.0.1:" + server.getPort());
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.shutdown();
  }

  @Before
  public void setUp() {
    AuthHelper.setToken("tok-1");
  }

  /**
   * Calls super before recording, so RestSubscriber's own handling still runs alongside the
   * capture.
   */
  static class Result<T> extends RestSubscriber<T> {
    T data;
    RestError error;
    @Override public void onNext(T t) { super.onNext(t); data = t; }
    @Override public void onRestError(RestError e) { super.onRestError(e); error = e; }
  }

  /**
   * Waits up to 500 rounds of 10 ms, about 5 seconds, for data or an error, idling the main looper
   * each round so work posted to the main thread runs. On timeout both fields stay null, and the
   * assertions that read them fail.
   */
  private <T> Result<T> run(Observable<T> call, String contentType, String body) throws Exception {
    server.enqueue(new MockResponse().setHeader("Content-Type", contentType).setBody(body));
    Result<T> result = new Result<>();
    call.subscribe(result);
    for (int i = 0; i < 500 && result.data == null && result.error == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result;
  }

  private HashMap<String, String> book() {
    HashMap<String, String> params = new HashMap<>();
    params.put("bookId", "b1");
    return params;
  }

  @Test
  public void codeZeroDeliversDataAndSendsTokenAndCommonParams() throws Exception {
    Result<List<VolumeResponse>> r = run(WriterApi.getInstance().volumeListByString(book()), "application/json",
        "{\"code\":0,\"msg\":\"\",\"data\":[{\"volId\":\"v1\",\"volName\":\"卷一\"}]}");
    assertEquals("卷一", r.data.get(0).volName);
    // takeRequest waits up to 5 seconds and removes the request, so later tests see only their
    // own.
    RecordedRequest req = server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals("/book/volumes", req.getRequestUrl().encodedPath());
    assertEquals("tok-1", req.getHeader("Authorization"));
    assertEquals("writer", req.getRequestUrl().queryParameter("app"));
    assertEquals("{\"bookId\":\"b1\"}", req.getBody().readUtf8());
  }

  @Test
  public void loginIsSentWithoutTokenAndStoresTheNewOne() throws Exception {
    // An empty params map is enough, because the canned answer holds the user and the new token
    // tok-2 whatever was sent.
    Result<User> r = run(WriterApi.getInstance().login(new HashMap<String, Object>()), "application/json",
        "{\"code\":0,\"data\":{\"userId\":5,\"token\":\"tok-2\",\"charsSize\":12}}");
    assertEquals(5, r.data.getUserId());
    assertEquals(12, r.data.getCharsSize());
    // Login must go out without Authorization even though setUp stored tok-1, and afterwards the
    // token from the answer replaces the stored one.
    assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization"));
    assertEquals("tok-2", AuthHelper.getToken());
  }

  @Test
  public void nonZeroCodeReachesOnRestErrorWithServerMessage() throws Exception {
    // A non-zero code yields no data; the code and msg of the body are carried into the RestError.
    Result<List<VolumeResponse>> r = run(WriterApi.getInstance().volumeListByString(book()), "application/json",
        "{\"code\":1203,\"msg\":\"卷名重复\"}");
    server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals(1203, r.error.getCode());
    assertEquals("卷名重复", r.error.getMessage());
  }

  @Test
  public void codeHundredPostsSessionExpired() throws Exception {
    final List<ToggleEvent> events = new ArrayList<>();
    // Subscribes before the call so an event posted while code 100 is handled is collected;
    // exactly one such event is expected.
    EventBus.getInstance().observe(1, ToggleEvent.class).subscribe(events::add);
    Result<List<VolumeResponse>> r = run(WriterApi.getInstance().volumeListByString(book()), "application/json",
        "{\"code\":100,\"msg\":\"登录失效\"}");
    server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals(100, r.error.getCode());
    assertEquals(1, events.size());
  }

  @Test
  public void downloadContentIsWrittenToAFile() throws Exception {
    // The download writes into the app's directories, so they must exist first.
    FileUtils.createAppDirectories();
    String url = server.url("/files/a.7z").toString();
    // The body is raw bytes rather than the code/msg/data envelope, yet the result still reports
    // code 0 and points to a file holding those bytes.
    Result<DownloadFileResponse> r = run(WriterApi.getInstance().downloadFile(url), "application/octet-stream", "abc");
    server.takeRequest(5, TimeUnit.SECONDS);
    assertEquals(0, r.data.getCode());
    assertEquals("abc", new String(Files.readAllBytes(r.data.getFile().toPath()), "UTF-8"));
    // Deleting the file keeps runs from piling up, and a true result also shows that the file
    // existed.
    assertTrue(r.data.getFile().delete());
  }

  @Test
  public void aDownloadFromAnotherHostGoesWithoutTheToken() throws Exception {
    FileUtils.createAppDirectories();
    // A second server on its own port gives the download a different origin from the one set in
    // writer.server.
    MockWebServer other = new MockWebServer();
    other.start(InetAddress.getByName("127.0.0.1"), 0);
    try {
      other.enqueue(new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody("abc"));
      // The result is not awaited, because only the request headers matter here; takeRequest
      // blocks until the request arrives or 5 seconds pass.
      WriterApi.getInstance().downloadFile(other.url("/files/b.7z").toString()).subscribe(new Result<DownloadFileResponse>());
      assertNull(other.takeRequest(5, TimeUnit.SECONDS).getHeader("Authorization"));
    } finally {
      // Shutting down in finally frees the port even when the assertion fails.
      other.shutdown();
    }
  }
}
