/*
 * Wraps a NovelWebView in a FrameLayout that layers a pull-to-refresh container, a top progress
 * bar and a centred loading indicator. initViews builds and configures these children in the
 * constructor, and the web view's scheme handler receives page titles and refresh requests.
 * showLoading fades the indicator in, while hideLoading and stopRefresh post their work to the
 * view's queue. Callers use the getters to reach the web view and progress bar, load pages and set
 * handlers.
 */
package com.dorrezo.reader.ui.web.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import app.web.client.ConsoleChromeClient;

import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.WebViewProgressBar;
import com.dorrezo.writer.R;

/**
 * Webview 搭配进度条
 */
public class ProgressBarWebView extends FrameLayout {
    NovelWebView webView;
    WebViewProgressBar progressBar;
    CustomSwipeToRefresh refreshLayout;
    ProgressBar loadingView;
    ValueAnimator animator;

    public ProgressBarWebView(Context context) {
        this(context, null);
    }


    public ProgressBarWebView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    @TargetApi(11)
    public ProgressBarWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    /**
     * The null checks mean each child is built once; attrs are passed to the web view, so XML
     * attributes given to this wrapper also apply to it.
     */
    private void initViews(Context context, AttributeSet attrs) {
        if (webView == null) {
            webView = new NovelWebView(context, attrs);
        }
        if (progressBar == null) {
            progressBar = new WebViewProgressBar(context);
        }
        if (loadingView == null) {
            // The indicator is 32 by 9 dp, centred, and uses an animated drawable instead of the
            // default spinner.
            LayoutParams params = new LayoutParams(ScreenUtils.dpToPx(context, 32.0f), ScreenUtils.dpToPx(context, 9.0f));
            params.gravity = Gravity.CENTER;
            loadingView = new ProgressBar(context);
            loadingView.setLayoutParams(params);
            loadingView.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.webpage_loading_animation));

        }
        // The chrome client is given the progress bar; only title handling is overridden here,
        // passing each received title to the scheme handler's onUrlLoad when one is set.
        webView.setWebChromeClient(new ConsoleChromeClient(progressBar) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (webView.getSchemeHandler() != null) {
                    webView.getSchemeHandler().onUrlLoad(title);
                }

            }
        });


        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        // Appends an app marker with version name and code to the default agent: name "1.2" and
        // code 30 give a suffix ending "/1.2.30".
        settings.setUserAgentString(settings.getUserAgentString() + " DorrezoWriter/" + AppUtil.getVersionName() + "." + AppUtil.getVersionCode());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, third-party cookies are accepted for this view and mixed
            // HTTP/HTTPS content loads in compatibility mode.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            settings.setAllowContentAccess(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Sets the same file-URL restrictions NovelWebView already applies.
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Returning true consumes every long press, so the WebView's default long-press behaviour
        // never starts.
        webView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        refreshLayout = new CustomSwipeToRefresh(context);
        refreshLayout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The pull gesture asks the scheme handler to reload; the refresh indicator stays until
        // stopRefresh is called.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (webView != null && webView.getSchemeHandler() != null) {
                    webView.getSchemeHandler().refresh();
                }
            }
        });

        // Children added later draw on top: refresh container first, then the progress bar at the
        // top edge, then the loading indicator.
        addView(refreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));


        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        progressBar.setLayoutParams(layoutParams);


        addView(progressBar);
        // The progress bar starts hidden.
        progressBar.setVisibility(View.GONE);
        addView(loadingView);
        // The indicator is laid out but transparent until showLoading fades it in.
        ViewHelper.setAlpha(loadingView, 0.0f);
    }

    /**
     * Hides the indicator and posts the end of the refresh animation, so it can be called off the
     * UI thread.
     */
    public void stopRefresh() {
        hideLoading();
        if (refreshLayout != null) {
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(false);
                }
            });
        }
    }

    public void showLoading() {
        if (loadingView == null) {
            return;
        }
        // A running fade is cancelled and alpha reset to 0, so repeated calls restart from fully
        // transparent.
        if (animator != null) {
            animator.cancel();
        }
        ViewHelper.setAlpha(loadingView, 0.0f);
        loadingView.setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Values run from 0 to 1 over 1000 ms, so the fraction is used directly as alpha.
                float opacity = animation.getAnimatedFraction();
                ViewHelper.setAlpha(loadingView, opacity);
            }
        });
        animator.start();
    }

    public void hideLoading() {
        this.post(new Runnable() {
            @Override
            public void run() {
                // Runs after work already queued on the UI thread; the animator is cancelled first
                // so a late update cannot change alpha once the view is hidden.
                if (loadingView != null && loadingView.getVisibility() == VISIBLE) {
                    if (animator != null) {
                        animator.cancel();
                    }
                    loadingView.setVisibility(GONE);
                }
            }
        });
    }


    public NovelWebView getNovelWebView() {
        return webView;
    }

    public WebViewProgressBar getWebViewProgressBar() {
        return progressBar;
    }

    /**
     * Turns the pull gesture on or off; the web view itself is unaffected.
     */
    public void setPullRefreshEnable(boolean enable) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enable);
        }
    }

}
