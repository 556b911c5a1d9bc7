/*
 * Robolectric test that two separate OkHttp clients share cookies through the persistent jar. The
 * first request gets a Set-Cookie from a local mock server, and the second request, from a new
 * client with an empty in-memory cache, must send that cookie back. The value can only reach the
 * second client through the shared preferences store.
 */
package api.book;

import static org.junit.Assert.assertEquals;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieJarTest {
  /** A client with the cookie jar set up as HttpClientProvider.createClient does it. */
  private static OkHttpClient newClient() {
    return new OkHttpClient.Builder().cookieJar(new PersistentCookieJar(new SetCookieCache(),
        new SharedPrefsCookiePersistor(RuntimeEnvironment.getApplication().getApplicationContext()))).build();
  }

  @Test
  public void aCookieSetForOneClientIsSentByTheNext() throws Exception {
    MockWebServer server = new MockWebServer();
    // Max-Age gives the cookie an expiry, so the jar stores it as a persistent cookie.
    server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=abc; Max-Age=3600; Path=/"));
    server.enqueue(new MockResponse());
    server.start();
    try {
      newClient().newCall(new Request.Builder().url(server.url("/user/login")).build()).execute().close();
      newClient().newCall(new Request.Builder().url(server.url("/user/account")).build()).execute().close();
      // Takes and discards the first recorded request, which was sent before any cookie existed.
      server.takeRequest();
      // Only the name and value go back in the Cookie header; the attributes are not sent.
      assertEquals("sid=abc", server.takeRequest().getHeader("Cookie"));
    } finally {
      server.shutdown();
    }
  }
}
