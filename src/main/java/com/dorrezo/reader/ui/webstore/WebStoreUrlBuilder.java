/*
 * Builds web-store URLs by merging device and session parameters into a page URL's own query.
 * appendCommonParams drives the flow: buildCommonParams collects the values, but only when
 * AuthHelper accepts the URL; parseQueryParams and stripQuery split the URL at '?'; the URL's own
 * values win for keys they share; QueryBuilder then rebuilds the query. The class is a single
 * eagerly created instance with no other fields. Its intent helpers hand the URL straight to
 * BookStoreActivity.
 */
package com.dorrezo.reader.ui.webstore;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.AuthHelper;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.QueryBuilder;
import com.dorrezo.reader.utils.UserSessionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Helper to build and parse data defined in {@link #buildCommonParams(String)}.
 */
public class WebStoreUrlBuilder {

    /**
     * Created when the class loads, so getInstance never returns null and never allocates.
     */
    private static WebStoreUrlBuilder sInstance = new WebStoreUrlBuilder();

    private WebStoreUrlBuilder() {
    }

    public static WebStoreUrlBuilder getInstance() {
        return sInstance;
    }

    /**
     * Returns a new map on each call. The map is empty when AuthHelper rejects the URL, and
     * appendCommonParams then only rebuilds the URL's own query without userId and token.
     */
    public HashMap<String, String> buildCommonParams(String url) {
        HashMap<String, String> commonMap = new HashMap<>();

        if (AuthHelper.needsCommonParams(url)) {
            commonMap.put("cver", AppUtil.getVersionName());
            commonMap.put("channel", AppUtil.getChannel());
            commonMap.put("userId", UserSessionUtil.getUserIdString());
            commonMap.put("platform", "android");
            commonMap.put("build", AppUtil.getVersionCode());
            commonMap.put("deviceId", AppUtil.getDeviceId());
            commonMap.put("imei", AppUtil.getEmptyImei());
            commonMap.put("aid", AppUtil.getAndroidId());
            commonMap.put("app", "writer");
            // Removes every "Bearer " occurrence, so a stored "Bearer abc" is sent as "abc".
            commonMap.put("token", AuthHelper.getToken().replace("Bearer ", ""));
            commonMap.put("htmlVersion", Preferences.getString("htmlVersion", "0.0.0"));
            String mac=AppUtil.getWifiMacAddress();
            try {
                mac=URLEncoder.encode(mac,"utf-8");
            }catch (UnsupportedEncodingException e){
            }
            commonMap.put("mac", mac);
            commonMap.put("deviceSDK",AppUtil.getSdkVersion());
        }

        return commonMap;
    }

    /**
     * Only the text between the first and second '?' is parsed, so in "p?x=1?y=2" the y is lost. A
     * key with no '=' maps to "", and "k=a=b" to "a=b". Values are kept as the url encodes them. A
     * later duplicate key replaces an earlier one.
     */
    public HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> urlParamMap = new HashMap<>();
        // split drops trailing empty pieces, so "p?" gives a single piece and no parameters.
        String[] params = url.split("\\?");
        // A URL made only of '?' characters, such as "?", splits to an empty array and gives an
        // empty map.
        if (params == null || params.length == 0) {
            return urlParamMap;
        }

        if (params.length > 1) {
            String[] paramTmp = params[1].split("&");
            for (int i = 0; i < paramTmp.length; i++) {
                String[] entry = paramTmp[i].split("=", 2);
                if (entry != null && entry.length != 0) {
                    String value = "";
                    if (entry.length == 2) {
                        value = entry[1].toString();
                    }
                    urlParamMap.put(entry[0], value);
                }
            }
        }

        return urlParamMap;
    }

    /**
     * Returns the text before the first '?', or the whole URL when there is none; "?x=1" gives "",
     * and so does "?".
     */
    public String stripQuery(String url) {
        String[] params = url.split("\\?");
        if (params == null || params.length == 0) {
            return "";
        }
        return params[0];
    }

    /**
     * Always asks for the cover animation and passes htmlVersion through.
     */
    public Intent createIntent(final Context context, final String url, final String htmlVersion) {
        return BookStoreActivity.newIntent(context, url, true, htmlVersion);
    }

    public Intent createIntentWithTitle(final Context context, final String url, final boolean isCoverAnimation, final String htmlVersion) {
        return BookStoreActivity.newIntent(context, url, isCoverAnimation, htmlVersion);
    }

    /**
     * Differs from createIntentWithTitle only by using the newIntent overload without htmlVersion.
     */
    public Intent createIntentWithoutTitle(final Context context, final String url, final boolean isCoverAnimation) {
        return BookStoreActivity.newIntent(context, url, isCoverAnimation);
    }


    public String appendCommonParams(final String url) {
        final HashMap<String, String> commonParams = WebStoreUrlBuilder.getInstance().buildCommonParams(url);
        final HashMap<String, String> urlParamMap = WebStoreUrlBuilder.getInstance().parseQueryParams(url);
        String newUrl = WebStoreUrlBuilder.getInstance().stripQuery(url);
        // For each of these keys the URL already carries, the collected value is dropped so the
        // URL's value survives the putAll below; a URL holding cver=9 keeps 9.
        if (urlParamMap.containsKey("cver")) { //替换
            commonParams.remove("cver");
        }
        if (urlParamMap.containsKey("channel")) {
            commonParams.remove("channel");
        }

        // userId and token go the other way: the URL's copies are dropped, so the collected values
        // replace them, and when nothing was collected they vanish from the result.
        urlParamMap.remove("userId"); //从url中移除
        urlParamMap.remove("token");

        if (urlParamMap.containsKey("platform")) { //替换
            commonParams.remove("platform");
        }
        if (urlParamMap.containsKey("build")) { //替换
            commonParams.remove("build");
        }
        if (urlParamMap.containsKey("deviceId")) {
            commonParams.remove("deviceId");
        }
        if (urlParamMap.containsKey("imei")) {
            commonParams.remove("imei");
        }
        if (urlParamMap.containsKey("mac")) {
            commonParams.remove("mac");
        }
        if (urlParamMap.containsKey("gpid")) {
            commonParams.remove("gpid");
        }

        if (urlParamMap.containsKey("app")) {
            commonParams.remove("app");
        }

        if (urlParamMap.containsKey("token")) {
            commonParams.remove("token");
        }

        if (urlParamMap.containsKey("htmlVersion")) {
            commonParams.remove("htmlVersion");
        }

        // putAll gives URL values precedence for every shared key, including aid and deviceSDK,
        // which have no check above.
        commonParams.putAll(urlParamMap);
        // Parameter order follows HashMap iteration, not the order in the original URL.
        String params = QueryBuilder.buildQuery(commonParams);

        if (!TextUtils.isEmpty(params)) {
            newUrl += (newUrl.contains("?") ? (newUrl.endsWith("?") ? "" : "&") : "?") + params;
        }
        return newUrl;
    }
}
