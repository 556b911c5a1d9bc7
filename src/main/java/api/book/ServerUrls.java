package api.book;

import android.text.TextUtils;

import java.io.File;

public class ServerUrls {

    // Runs before the field initializers below, which then set the final values
    static {
        initHost();
    }

    /**
     * Field initializers run in textual order. scheme and host must stay above baseUrl, and
     * baseUrl above the buildUrl constants.
     */
    /**
     * Setting read once at class load, before WriterApi is first built: -Dwriter.server=http://127.0.0.1:PORT
     * points the base URL, the page URLs and the common-parameter host test at that server.
     */
    private static final String server = System.getProperty("writer.server");
    public static String scheme = server == null ? "https:" : server.substring(0, server.indexOf("//"));
    public static String host = server == null ? "api.novelsite.example" : server.substring(server.indexOf("//") + 2);
    /**
     * Requests whose URL contains this get the common query parameters.
     */
    public static final String siteDomain = server == null ? "novelsite.example" : host;
    private static String baseUrl = scheme + "//" + host;
    private static String pathSuffix = "";

    /**
     * These constants are fixed from baseUrl at class load. A later setHost does not change them.
     */
    public static final String incomingUrl = buildUrl("/Incoming/index.html");
    public static final String incomingListUrl = buildUrl("/Incoming/incoming.html");
    public static final String subscribeUrl = buildUrl("/Incoming/subscribe.html");

    public static final String postUrl = buildUrl("/static/newpost/index.html");
    public static final String releasedUrl = buildUrl("/static/newpost/released.html");
    public static final String postReplyUrl = buildUrl("/static/newpost/reply.html");
    public static final String collectionUrl = buildUrl("/static/newpost/collection.html");

	public static final String authorWelfareUrl = buildUrl("/static/user/AuthorWelfare.html");

    public static final void setHost(String newHost) {
        host = newHost;
        baseUrl = scheme + "//" + host;
        baseUrl = TextUtils.isEmpty(pathSuffix) ? baseUrl : baseUrl + File.separator + pathSuffix;
    }

    private static final void initHost() {
        setHost(host);
    }

    private static String buildUrl(String path) {
        return baseUrl + path;
    }

    public static final String getBaseUrl() {
        return baseUrl;
    }
}
