/*
 * A WebCallback whose callbacks almost all do nothing. The exceptions are isNewPageOpenable, which
 * reports the public loaded flag, and goBack, which finishes the context when it is an Activity.
 * The constructor ignores its context.
 */
package app.webstore;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import app.web.handler.WebCallback;

import java.util.HashMap;

public class WebHostClient extends WebCallback {

    /**
     * Starts false, so isNewPageOpenable reports false until a caller sets it to true.
     */
    public boolean loaded = false;

    public WebHostClient(Context context) {

    }

    @Override
    public boolean isNewPageOpenable() {
        return loaded;
    }

    @Override
    public void hideBackButton() {

    }

    @Override
    public android.webkit.WebResourceResponse interceptRequest(WebView view, String url) {
        return null;
    }

    @Override
    public void onPageStarted(String url) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onLoadError() {
    }

    @Override
    public void onIncome(HashMap data) {

    }

    @Override
    public void onReport(HashMap data) {
    }

    @Override
    public void onRecommend(HashMap data) {

    }

    @Override
    public void onShare(HashMap data) {

    }

    @Override
    public void goBack(Context context) {
        // A context that is not an Activity is left untouched.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public void onUrlLoad(String url) {
    }

    @Override
    public void refresh() {
    }
}
