/*
 * A WebView that lays a thin loading bar along its top edge and tightens its settings. The
 * constructor adds a WebViewProgressBar as a child and installs ProgressChromeClient. It also pins
 * the text zoom, tags the user agent with the app version, removes the named JavaScript bridges
 * and blocks file-URL cross access, each behind an SDK check. While a page loads,
 * onProgressChanged (or updateProgress, called from outside) hides the bar at 90 or more; below
 * that it shows the bar and passes the value on. Console errors go to EventTracker, and scroll
 * changes reach an optional ObservableScrollListener as deltas.
 */
package com.dorrezo.reader.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.UserSessionUtil;

import app.analytics.EventTracker;

public class ProgressWebView extends WebView {

    private WebViewProgressBar progressBar;
    private ObservableScrollListener scrollListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new WebViewProgressBar(context, attrs);

        // MATCH_PARENT width with TOP gravity stretches the bar across the top edge, and the bar's
        // own onMeasure turns the WRAP_CONTENT height into a 2dp strip.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;
        progressBar.setLayoutParams(params);
        addView(progressBar);

        setWebChromeClient(new ProgressChromeClient());

        // Fixing text zoom at 100 percent keeps page text at the page's own size instead of
        // scaling it with a font setting; setTextZoom exists only from API 14, hence the check.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getSettings().setTextZoom(100);
        }

        // modify the original user agent
        WebSettings settings = getSettings();
        // Appends the app version, so version name "3.2" with code 45 gives "...
        // DorrezoReader/3.2.45".
        settings.setUserAgentString(settings.getUserAgentString() + " DorrezoReader/" + AppUtil.getVersionName() + "." + AppUtil.getVersionCode());

        // remove the built-in JavaScript interfaces
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJsInterfaces();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Pages loaded from file URLs may neither read other file URLs nor reach any other
            // origin.
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Deltas are passed vertical first, the reverse of super's order: t going from 100 to
            // 140 with no horizontal move calls onScrollChanged(40, 0).
            scrollListener.onScrollChanged(t - oldt, l - oldl);
        }
    }

    public void setObservableScrollListener(ObservableScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeJsInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * Same rule as ProgressChromeClient.onProgressChanged, for callers that drive the bar
     * themselves: 90 or more hides it, and a lower value shows it and forwards the value.
     */
    public void updateProgress(WebView view, int progress) {
        if (progress >= 90) {
            progressBar.setVisibility(GONE);
        } else {
            if (progressBar.getVisibility() == GONE) {
                progressBar.setVisibility(VISIBLE);
            }
            progressBar.setProgress(progress);
        }
    }

    public interface ObservableScrollListener {
        void onScrollChanged(int dy, int dx);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public boolean onConsoleMessage(ConsoleMessage cmsg) {
            if (cmsg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                // Only ERROR-level messages are reported. The whole ConsoleMessage is serialized
                // by Gson and sent with the device, user id, network type, client IP and app info.
                EventTracker.getInstance().logError(App.getZLAnswerDevice(),
                        new Gson().toJson(cmsg),
                        UserSessionUtil.getUserIdString(),
                        NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()),
                        AppUtil.getClientIp(),
                        App.getZlAnswerAppInfo());
            }
            // Returning true marks every message as handled by this client, whatever its level.
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress >= 90) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == GONE) {
                    progressBar.setVisibility(VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }
}
