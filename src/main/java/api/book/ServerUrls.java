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
    public static String scheme = "https:";
    public static String host = "api.novelsite.example";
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
