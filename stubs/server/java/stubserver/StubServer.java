// Stand-in for the writer platform's server: a small working replacement of its HTTP API (the
// paths of api.book.ApiService) on the JDK's HTTP server, keeping all state in memory.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Start with {@link #start()} (seed stubs/server/seed.json) or {@link #start(Path)}; both return the
 * base URL "http://127.0.0.1:PORT/". Answers use the envelope {"code","msg","data"}: code 0 is
 * success, 100 an invalid token, -999 the content-risk rejection, 1 any other refusal.
 * Multipart bodies are read by {@link Multipart}; the endpoints live in {@link Platform}. A GET
 * answers a stored file, or one of the platform's HTML pages built by {@link Platform#page}.
 */
public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static volatile StubServer current;

    private final HttpServer http;
    public final String baseUrl;
    final Platform platform;

    private StubServer(JsonObject seed) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        platform = new Platform(seed, baseUrl);
        http.createContext("/", this::handle);
        http.start();
    }

    public static String start() {
        return start(Paths.get("stubs/server/seed.json"));
    }

    public static synchronized String start(Path seedFile) {
        try {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
            current = new StubServer(seed);
            return current.baseUrl;
        } catch (IOException e) {
            throw new IllegalStateException("stub server: " + e, e);
        }
    }

    /** The server the last start() began. */
    public static StubServer current() {
        return current;
    }

    /** The SMS code last issued to this mobile number (null when none is pending). */
    public String smsCode(String mobileNum) {
        synchronized (platform) {
            return platform.smsCodes.get(mobileNum);
        }
    }

    /** Moves the server clock forward, so staff reviews and scheduled chapters fall due. */
    public void advance(long seconds) {
        synchronized (platform) {
            platform.offset += seconds;
        }
    }

    /** What the server holds: "posts", "replies", "reports", "feedback" (copies), or "files" (stored file names). */
    public JsonElement held(String what) {
        synchronized (platform) {
            return what.equals("files") ? GSON.toJsonTree(platform.files.keySet())
                    : GSON.toJsonTree(what.equals("reports") ? platform.reports : (what.equals("posts") ? platform.posts
                    : what.equals("feedback") ? platform.threads : platform.replies).values()).deepCopy();
        }
    }

    public void stop() {
        http.stop(0);
    }

    /** Standalone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StubServer */
    public static void main(String[] args) throws InterruptedException {
        System.out.println("stub server at " + (args.length > 0 ? start(Paths.get(args[0])) : start()));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod())) {
                Object[] file;
                String page;
                synchronized (platform) {
                    file = platform.files.get(path);
                    page = file == null ? platform.page(path, query(ex.getRequestURI().getRawQuery())) : null;
                }
                if (page != null) {
                    send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                } else if (file == null) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, (String) file[0], (byte[]) file[1]);
                }
                return;
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            JsonObject in;
            if (type != null && type.startsWith("multipart/")) {
                in = Multipart.parse(body, type);
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonElement el = text.isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
                in = el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
            }
            JsonObject out = new JsonObject();
            try {
                JsonElement data;
                synchronized (platform) {
                    data = platform.call(path, ex.getRequestHeaders().getFirst("Authorization"), in);
                }
                out.addProperty("code", 0);
                out.addProperty("msg", "ok");
                out.add("data", data == null ? JsonNull.INSTANCE : data);
            } catch (Platform.Fail f) {
                if (f.code == 404) {
                    send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                out.addProperty("code", f.code);
                out.addProperty("msg", f.getMessage());
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static java.util.Map<String, String> query(String raw) {
        java.util.Map<String, String> q = new java.util.HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(java.net.URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** multipart/form-data: text parts become string members, file parts {"_file":true,...}. */
    static final class Multipart {
        static JsonObject parse(byte[] body, String contentType) {
            JsonObject o = new JsonObject();
            String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
            String delim = "--" + contentType.replaceAll("(?i).*boundary=\"?([^\";]+)\"?.*", "$1");
            for (String part : all.split(java.util.regex.Pattern.quote(delim))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.endsWith("\r\n")) {
                    continue;
                }
                String h = part.substring(0, head);
                byte[] content = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                java.util.regex.Matcher name = java.util.regex.Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(h);
                java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
                java.util.regex.Matcher type = java.util.regex.Pattern.compile("(?i)content-type:\\s*(\\S+)").matcher(h);
                if (!name.find()) {
                    continue;
                }
                if (!file.find()) {
                    o.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                    continue;
                }
                JsonObject f = new JsonObject();
                f.addProperty("_file", true);
                f.addProperty("fileName", new String(file.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                f.addProperty("contentType", type.find() ? type.group(1) : "application/octet-stream");
                f.addProperty("bytes", java.util.Base64.getEncoder().encodeToString(content));
                o.add(name.group(1), f);
            }
            return o;
        }
    }
}
