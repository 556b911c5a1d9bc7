package testsupport;

import stubserver.StubServer;

/** Starts the platform stand-in (stubs/server) once per test JVM and points the app's server setting at it. */
public final class TestServer {
  private static String url;

  private TestServer() {}

  public static synchronized String start() {
    if (url == null) {
      url = StubServer.start();
      System.setProperty("writer.server", url.replaceAll("/$", ""));
    }
    return url;
  }

  public static StubServer server() {
    start();
    return StubServer.current();
  }
}
