/*
 * Contract a screen implements to receive page events, load errors and native link actions from
 * the web client, plus a static check for http(s) URLs.
 */
package app.web.handler;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.HashMap;

public abstract class WebCallback {
    public abstract boolean isNewPageOpenable();
    public abstract void onPageStarted(String url);
    public abstract void onPageFinished(String url);
    public abstract void onLoadError();
    public abstract void onUrlLoad(String url);
    public abstract void refresh();
    public abstract void goBack(Context context);
    public abstract void onReport(HashMap params);
    public abstract void onShare(HashMap params);
    public abstract void onRecommend(HashMap params);
    public abstract void onIncome(HashMap params);
    public abstract void hideBackButton();
    public abstract WebResourceResponse interceptRequest(WebView view, String url);
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
