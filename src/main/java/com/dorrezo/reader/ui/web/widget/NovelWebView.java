/*
 * Configures a WebView for in-app pages: JavaScript on, cross access from file URLs off, text zoom
 * fixed, a custom client installed and a bridge object exposed to page script as "Native". Bridge
 * calls are forwarded to a BasePage handler set through setJsHandler, and URL handling goes to a
 * WebCallback set through setSchemeHandler, which also passes it to the client. Scroll offsets are
 * reported to an optional ScrollChangedCallback, and a flag can make the view swallow cancel touch
 * events.
 */
package com.dorrezo.reader.ui.web.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.web.client.CustomWebViewClient;
import app.web.handler.BasePage;
import app.web.handler.WebCallback;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.UserSessionUtil;

import app.analytics.EventTracker;

public class NovelWebView extends WebView {
    private ScrollChangedCallback onScrollChangedCallback;
    /**
     * When true, ACTION_CANCEL events are consumed here and never reach the WebView's own touch
     * handling.
     */
    boolean consumeCancel;
    CustomWebViewClient client;
    WebCallback schemeHandler;
    JsBridge jsBridge;

    public NovelWebView(Context context) {
        this(context, null);
    }

    public NovelWebView(Context context, AttributeSet attrs) {
        // Resolves the platform's webViewStyle attribute by name, so this constructor gets the
        // same default style a plain WebView would.
        this(context, attrs, Resources.getSystem().getIdentifier("webViewStyle", "attr", "android"));
    }

    public NovelWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    private void initWebView() {
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);


        // Remote debugging is turned on only for debuggable builds on KitKat or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }

        // Created before any handler exists; setSchemeHandler later hands the callback to this
        // client.
        client = new CustomWebViewClient(this);
        setWebViewClient(client);

        jsBridge = new JsBridge();
        //关闭本地是不容许访问其它本地的方法
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getSettings().setAllowFileAccessFromFileURLs(false);
            getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        //添加js接口
        addJavascriptInterface(jsBridge, "Native");
        //设置字体为100
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Fixing zoom at 100 keeps page text size independent of the system font-size setting.
            getSettings().setTextZoom(100);
        }

        //移除js接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Runs after the bridge is added and removes only the three named interfaces, so
            // "Native" stays available.
            removeJsInterfaces();
        }
    }

    public void loadUrlWithFlag(boolean flag, String url) {
        if (flag) {
            loadUrl(url);
        } else {
            loadUrl(url);
        }
    }


    public ScrollChangedCallback getOnScrollChangedCallback() {
        return onScrollChangedCallback;
    }

    public WebCallback getSchemeHandler() {
        return schemeHandler;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Super runs first, then the callback gets only the new horizontal and vertical offsets.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScrollChanged(l, t);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean cancel = e.getAction() == MotionEvent.ACTION_CANCEL;
        if (cancel && consumeCancel) {
            return true;
        }

        return super.onTouchEvent(e);
    }

    private static class JsBridge {
        BasePage handler;

        public void setHandler(BasePage handler) {
            this.handler = handler;
        }

        @JavascriptInterface
        public void getDiffData(String data) {
            getDiffData2(data);
        }

        @JavascriptInterface
        public void getDiffData2(String data) {

        }

        @JavascriptInterface
        public void log(String device_info,String event, String appname, String remark) {
            // Records the action with device, user id, network type, client IP and app info,
            // marked with source "web", then forwards the same four values to the handler.
            EventTracker.getInstance().logUserAction(App.getZLAnswerDevice(),device_info,event, appname, remark, "web", UserSessionUtil.getUserIdString()
                    , NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()), AppUtil.getClientIp(),App.getZlAnswerAppInfo());
            if (handler != null) {
                handler.onLog(device_info,event, appname, remark);
            }
        }

        @JavascriptInterface
        public void trace(String device_info,String event, String remark) {
            // Records through logUserEvent with empty strings in two fields; unlike log, nothing
            // is forwarded to the handler.
            EventTracker.getInstance().logUserEvent(App.getZLAnswerDevice(),device_info,event, "", "",remark, "web", UserSessionUtil.getUserIdString()
                    , NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()), AppUtil.getClientIp(),App.getZlAnswerAppInfo());
        }

        @JavascriptInterface
        public String queryClientInfo() {
            // Gives the page the handler's title, or an empty string when no handler is set.
            if (handler != null) {
                return handler.getTitle();
            }
            return "";
        }

        @JavascriptInterface
        public void finish() {
            if (handler != null) {
                handler.onFinish();
            }
        }

        @JavascriptInterface
        public void showPlayer() {
            if (handler != null) {
                handler.onShowPlayer();
            }
        }

        @JavascriptInterface
        public void domready() {
            if (handler != null) {
                handler.onResume();
            }
        }

        @JavascriptInterface
        public void requestEvent(boolean requestFetish) {
            if (handler != null) {
                // The page's flag is passed through unchanged as the handler's loading state.
                handler.setLoading(requestFetish);
            }
        }

        @JavascriptInterface
        public void setBackRefresh() {
            if (handler != null) {
                handler.onBackRefresh();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void removeJsInterfaces() {
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    public void setOnScrollChangedCallback(final ScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    /**
     * Passing null detaches the page handler, after which bridge calls do nothing beyond the event
     * logging.
     */
    public void setJsHandler(BasePage handler) {
        if (jsBridge != null) {
            jsBridge.setHandler(handler);
        }
    }

    /**
     * Stored for getSchemeHandler, which the wrapper uses for titles and pull-to-refresh, and also
     * pushed to the client.
     */
    public void setSchemeHandler(WebCallback callback) {
        this.schemeHandler = callback;
        if (client != null) {
            client.setCallback(callback);
        }
    }

    public interface ScrollChangedCallback {
        void onScrollChanged(int x, int y);
    }

}
