/*
 * Hosts a store web page in a ProgressBarWebView and routes the page's callbacks to native
 * screens. onCreate reads the URL and flags from the intent and closes at once when the URL is
 * empty. Otherwise it attaches a WebHostClient and a WebStorePage before the first load, so error,
 * share, report, income and title callbacks reach the anonymous handlers here. The retry button,
 * the page's refresh callback, onResume after needReload and an OK result for request 300 all go
 * through reloadWebData, which hides the error view and calls loadWebData to append common
 * parameters and load the URL. onDestroy tears down the web view and nulls the field, which
 * onPageFinished checks.
 */
package com.dorrezo.reader.ui.webstore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.event.EventBus;
import app.webstore.WebHostClient;
import app.webstore.WebStorePage;

import com.dorrezo.m.thirdloginshare.AuthListener;
import com.dorrezo.m.thirdloginshare.OneKeyLogin;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.c.BridgeCallback;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.share.ShareItemBean;
import com.dorrezo.writer.ui.invite.InviteIncomeActivity;

import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

public class BookStoreActivity extends BaseActivity implements BridgeCallback, View.OnClickListener {
    public static final String URL_EXTRA = "URL";
    /**
     * Set by the page's onBackRefresh; onResume clears it and reloads once, so the page refreshes
     * when the user returns to it.
     */
    boolean needReload = false;
    ProgressBarWebView webView;
    ZLTopBar topBar;
    View errorView;
    String staticId;
    boolean zhengwenShareReady;
    ShareItemBean zhengwenShare;
    /**
     * Read from the "brower" extra; when true, setupSchemeHandler starts the client's loaded flag
     * false whatever privacy holds.
     */
    boolean openInBrowser;
    /**
     * Read from the REFUSH extra and applied to the web view's pull refresh in initView.
     */
    boolean pullRefreshEnabled;
    public static final String REFUSH = "REFUSH";
    WebStorePage jsHandler;
    /**
     * Read from IS_PRIVACY; becomes the client's initial loaded flag unless openInBrowser is set.
     */
    boolean privacy;
    public static final String IS_PRIVACY = "is_privacy";
    // Fields of the checked-in BookStoreActivity_ViewBinding; nothing binds it, initView looks the views up.
    Button btnRetry, btnGo2BookShelf;
    LinearLayout llError, ll_catalogue_tab, ll_sub_catalogue, ll_sort, ll_sift;
    TextView tv_sub_catalogue, tv_sort, tv_sift;
    ProgressBarWebView webview;
    ZLTopBar zlTopBar;

    // message 1 closes the page
    final Handler finishHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                finish();
            }
        }
    };

    public boolean isDeviceOnly() {
        return false;
    }

    String url;

    public static Intent newIntent(Context ctx, String url, boolean isPrivacy) {
        Intent it = new Intent(ctx, BookStoreActivity.class);
        it.putExtra(URL_EXTRA, url);
        it.putExtra(IS_PRIVACY, isPrivacy);
        return it;
    }

    /**
     * isBrower is stored under REFUSH, which onCreate reads into pullRefreshEnabled; this method
     * does not set the "brower" extra.
     */
    public static Intent newIntent(Context ctx, String url, boolean isBrower, String staticId) {
        Intent it = new Intent(ctx, BookStoreActivity.class);
        it.putExtra(REFUSH, isBrower);
        it.putExtra(URL_EXTRA, url);
        it.putExtra("staticId", staticId);
        return it;
    }

    public static Intent newIntent(Context ctx, String url, String staticId) {
        Intent it = new Intent(ctx, BookStoreActivity.class);
        it.putExtra(URL_EXTRA, url);
        it.putExtra("staticId", staticId);
        return it;
    }

    /**
     * Adds the zhengwen flag and staticId "50", which replaces the "1000" default that onCreate
     * would otherwise use.
     */
    public static Intent newZhengwenIntent(Context ctx, String url) {
        Intent it = new Intent(ctx, BookStoreActivity.class);
        it.putExtra(URL_EXTRA, url);
        it.putExtra("zhengwen", true);
        it.putExtra("staticId", "50");
        return it;
    }


    /**
     * Ends the activity; the subscription to bus event 1000 calls it.
     */
    public void close() {
        finish();
    }

    /**
     * Installs an anonymous WebHostClient whose overrides send page events to this activity, then
     * makes sure the JS handler exists.
     */
    private void setupSchemeHandler() {
        WebHostClient webHostClient = new WebHostClient(context) {
            @Override
            public void onLoadError() {
                super.onLoadError();
                // On a failed load, the error view is shown and a white blank document replaces
                // the failed content.
                showErrorView();
                loadBlankPage();
            }

            @Override
            public void refresh() {
                reloadWebData();
            }

            @Override
            public void onShare(HashMap param) {
                super.onShare(param);
                showShareDialog(param);
            }

            @Override
            public void onRecommend(HashMap param) {
                super.onRecommend(param);
                // Only this callback gives right button 2 an icon; initView starts it at -1, and
                // onClick ignores it until zhengwenShareReady is set here.
                topBar.setTopBarRightImageButton2BackgroundRes(R.drawable.ic_top_bar_more);
                zhengwenShareReady = true;
                buildZhengwenShare(param);
            }

            @Override
            public void onIncome(HashMap param) {
                super.onShare(param);
                openInviteIncome(param);
            }

            @Override
            public WebResourceResponse interceptRequest(WebView webView, String url) {
                return null;
            }

            @Override
            public void onReport(HashMap param) {
                showRepostInput(param);
            }

            @Override
            public void onUrlLoad(String title) {
                // Skips null titles and any starting with the data HTML prefix, which can come
                // from a document loaded with loadData, such as the blank page from loadBlankPage.
                if (topBar != null && title != null && !title.startsWith("data:text/html")) {
                    topBar.setCenterTitle(title);
                }
            }

            @Override
            public void hideBackButton() {
                if (topBar != null) {
                    // Passes the same -1 that initView uses for right button 2 before onRecommend
                    // gives that button an icon.
                    topBar.setTopBarBackBackgroundRes(-1);
                }
            }

            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                // webView is null after onDestroy, so late callbacks must check it; stopRefresh
                // ends the pull-refresh state once the page is done.
                if (webView != null) {
                    webView.stopRefresh();
                }
            }

            public void loadBlankPage() {
                // A full-size white div on a white body, loaded as UTF-8 HTML, blanks the web view
                // behind the error view.
                String data = "<html>\n" +
                        "<head>\n" +
                        "    <title></title>\n" +
                        "    <style>\n" +
                        "#div1{\n" +
                        "    background:#FFFFFF;\n" +
                        "    width:100%;\n" +
                        "    height:100%;\n" +
                        "}\n" +
                        "\n" +
                        "\n" +
                        "    </style>\n" +
                        "</head>\n" +
                        "<body bgcolor=\"#FFFFFF\">\n" +
                        "<div id=\"div1\" >\n" +
                        "</div>\n" +
                        "</body>\n" +
                        "</html>";
                webView.getNovelWebView().loadData(data, "text/html", "UTF-8");
            }
        };
        // For example, privacy true without browser mode gives loaded true, while browser mode
        // always gives false.
        if (openInBrowser) {
            webHostClient.loaded = false;
        } else {
            webHostClient.loaded = privacy;
        }
        webView.getNovelWebView().setSchemeHandler(webHostClient);
        //添加SONIC处理类
        initJsHandler();
    }

    /**
     * Needs url, title, content and thumb in param; a missing key makes get return null and
     * toString throw a NullPointerException. The type 10 bean is kept in zhengwenShare until right
     * button 2 is clicked.
     */
    private void buildZhengwenShare(HashMap param) {
        ShareItemBean shareItem = new ShareItemBean();
        shareItem.shareUrl = param.get("url").toString();
        shareItem.title = param.get("title").toString();
        shareItem.content = param.get("content").toString();
        shareItem.iconUrl = param.get("thumb").toString();
        shareItem.type = 10;
        zhengwenShare = shareItem;
    }

    /**
     * Same key rule as buildZhengwenShare plus rcode; builds a type 0 bean and shows it
     * immediately instead of storing it.
     */
    private void showShareDialog(HashMap param) {
        ShareItemBean shareItem = new ShareItemBean();
        shareItem.shareUrl = param.get("url").toString();
        shareItem.rCode = param.get("rcode").toString();
        shareItem.title = param.get("title").toString();
        shareItem.content = param.get("content").toString();
        shareItem.iconUrl = param.get("thumb").toString();
        shareItem.type = 0;
        showShare(shareItem);

    }

    /**
     * Does nothing until onRecommend has built zhengwenShare.
     */
    private void shareZhengwen() {
        if (zhengwenShare == null) {
            return;
        }
        showZhengwenShare(zhengwenShare);
    }

    private void openInviteIncome(HashMap param) {
        Intent intent = new Intent(this, InviteIncomeActivity.class);
        startActivity(intent);
    }


    /**
     * Must run after setContentView so findViewById can resolve the layout's views.
     */
    private void initView() {
        webView = findViewById(R.id.progress_web_view);
        topBar = findViewById(R.id.zl_top_bar);
        errorView = findViewById(R.id.llError);
        topBar.setOnClickListener(this);
        topBar.setTopBarRightImageButton2BackgroundRes(-1);
        findViewById(R.id.btnRetry).setOnClickListener(this);
        webView.setPullRefreshEnable(pullRefreshEnabled);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setupSchemeHandler, whose WebHostClient is built from context.
        context = this;
        setContentView(R.layout.activity_store_layout);
        getIntent().getBooleanExtra("zhengwen", false);
        openInBrowser = getIntent().getBooleanExtra("brower", false);
        pullRefreshEnabled = getIntent().getBooleanExtra(REFUSH, false);
        privacy = getIntent().getBooleanExtra(IS_PRIVACY, false);

        url = getIntent().getStringExtra(URL_EXTRA);
        staticId=getIntent().getStringExtra("staticId");
        // An absent or empty staticId falls back to "1000".
        if (TextUtils.isEmpty(staticId)) {
            staticId = "1000";
        }
        getIntent().getBooleanExtra("isPromotionBook",false);
        // With no URL the activity closes before initView, so webView stays null, which the guard
        // in onDestroy allows for.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        initView();
        webView.getNovelWebView().setOnScrollChangedCallback(new NovelWebView.ScrollChangedCallback() {
            @Override
            public void onScrollChanged(int l, int t) {
                // The vertical scroll offset t drives the top bar shadow.
                topBar.setShadowByScroll(t);
            }

        });
        new WebStoreBridge(this);
        // The client and JS handler must be attached before reloadWebData starts the first load,
        // or that load's callbacks would not reach this activity.
        setupSchemeHandler();
        reloadWebData();
        rxSubscription();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (needReload) {
            needReload = false;
            reloadWebData();
        }
    }


    /**
     * Reloads the current page as it is, without appending common parameters again; bus event 302
     * uses it.
     */
    private void reloadWebView() {
        webView.getNovelWebView().reload();
    }

    public void shareDialogDismiss() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * The id is pasted unquoted into the script, so an id of "42" runs window.getMyViewContent(42)
     * with a number argument; bus events 301 and 303 call this.
     */
    public void reloadUrlWithId(String id) {

        webView.getNovelWebView().loadUrl("javascript:window.getMyViewContent(" + id + ")");
    }

    Dialog shareDialog;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Weibo and QQ login flows before the reload check; the QQ
        // listener only defers to its base methods.
        OneKeyLogin.weiboAuthorizeCallBack(requestCode, resultCode, data);
        OneKeyLogin.qqAuthorizeCallBack(requestCode, resultCode, data, new AuthListener() {
            @Override
            public void onError(Exception e) {
                super.onError(e);
            }
            @Override
            public void onSuccess(Object o) {
                super.onSuccess(o);
            }
        });
        // Only an OK result for request code 300 reloads the page.
        if (resultCode == RESULT_OK && requestCode == 300) {
            reloadWebData();
        }
    }


    private void reloadWebData() {
        // Hides the error view first so a successful retry is not left covered, then loads.
        hideErrorView();
        loadWebData();
    }


    public void loadWebData() {
        // The loading overlay shown here is hidden by the WebStorePage's onResume.
        webView.showLoading();
        initJsHandler();
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(URL_EXTRA);
        }
        // A URL containing hideBack=1, for example one ending in ?hideBack=1, hides the back
        // button here and makes onBackPressed ignore the back key.
        if (url.contains("hideBack=1")) {
            topBar.setTopBarBackBackgroundRes(-1);
        }
        // Only the loaded copy gets the common parameters; url keeps its original form, so each
        // reload appends them afresh.
        String cacheUrl = WebStoreUrlBuilder.getInstance().appendCommonParams(url);
        webView.getNovelWebView().loadUrl(cacheUrl);

    }

    public boolean isShowed() {
        // True when either the "isSignAlert" or the "isRechargeAlert" preference is set; both
        // default to false.
        if (Preferences.getBoolean(App.getInstance().getApplicationContext(), "isSignAlert", false)) {
            return true;
        }
        if (Preferences.getBoolean(App.getInstance().getApplicationContext(), "isRechargeAlert", false)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!TextUtils.isEmpty(url) && url.contains("hideBack=1")) {
            return;
        }
        // Otherwise the activity ends with RESULT_OK, as the top bar back button does.
        setResult(RESULT_OK);
        finish();
    }

    public void initJsHandler() {

        // initJsHandler runs from setupSchemeHandler and from every loadWebData. This guard keeps a
        // single WebStorePage instance registered.
        if (jsHandler == null) {

            jsHandler = new WebStorePage() {
                @Override
                public void onResume() {
                    super.onResume();
                    // The page reporting resume ends the loading overlay that loadWebData shows.
                    webView.hideLoading();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // finishHandler is created with the activity on the main thread, so posting
                    // message 1 makes finish run there, whichever thread calls onFinish.
                    finishHandler.sendEmptyMessage(1);
                }

                @Override
                public void onBackRefresh() {
                    super.onBackRefresh();
                    // Defers the reload to the next onResume.
                    needReload=true;
                }
            };
            webView.getNovelWebView().setJsHandler(jsHandler);
        }

    }


    @Override
    public void onDestroy() {
        // Guarded because onCreate may finish before initView assigns webView.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            if (webView.getNovelWebView() != null) {
                webView.getNovelWebView().stopLoading();
                // Stops loading and turns off JavaScript before history is cleared and the view
                // destroyed.
                webView.getNovelWebView().getSettings().setJavaScriptEnabled(false);
                webView.getNovelWebView().clearHistory();
                webView.getNovelWebView().clearView();
                webView.getNovelWebView().removeAllViews();

                webView.getNovelWebView().destroy();
            }
            // Nulling the field lets onPageFinished skip work for callbacks that arrive after
            // destroy.
            webView = null;
        }
        super.onDestroy();
    }


    protected void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    protected void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // btnRetry belongs to the error view; right button 2 only shares once zhengwenShareReady
        // is set.
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                AppUtil.hideKeyboardForActivity(this);
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_top_bar_right2:
                if (zhengwenShareReady) {
                    shareZhengwen();
                }
                break;
            case R.id.btnRetry:
                reloadWebData();
                break;
            default:

        }
    }

    public void rxSubscription() {
        // Events 301 and 303 both run getMyViewContent with the posted id, 302 reloads the current
        // page and 1000 closes the activity; each subscription goes into subscriptionList.
        Subscription sub = EventBus.getInstance().observe(301, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                reloadUrlWithId(id);
            }
        });
        subscriptionList.add(sub);

        Subscription sub1 = EventBus.getInstance().observe(302, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                reloadWebView();
            }
        });
        subscriptionList.add(sub1);

        Subscription sub2 = EventBus.getInstance().observe(303, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                reloadUrlWithId(id);
            }
        });
        subscriptionList.add(sub2);
        Subscription sub3 = EventBus.getInstance().observe(1000, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String id) {
                close();
            }
        });

        subscriptionList.add(sub3);
    }

    @Override
    public void confirmDialogPositiveEvent(String event) {
        super.confirmDialogPositiveEvent(event);
        // After the base handling, a null event or one that splits into fewer than three comma
        // parts, such as "a,b", returns here.
        if (event == null) {
            return;
        }
        if (event.split(",").length < 3) {
            return;
        }

    }

    public void showRepostInput(HashMap param) {
        // Returns unless resumed is set, since a fragment dialog shown after state is saved fails.
        if (!resumed) {
            return;
        }
        // A dialog still under the "dialog_xmlview" tag is dismissed first, so at most one report
        // dialog is shown.
        XmlViewDialogFragment lastFragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
        if (lastFragment != null) {
            lastFragment.dismiss();
        }
        // The tag joins id and type with <>, so id 7 and type 2 give user_tag_post_report<>7<>2; a
        // missing key appears as null.
        XmlViewDialogFragment xmlViewDialogFragment = XmlViewDialogFragment.newInstance(R.layout.fragment_post_report_dialog, new int[]{R.id.et_report}, "user_tag_post_report" + "<>" + param.get("id") + "<>" + param.get("type"), true, 0);
        xmlViewDialogFragment.show(getSupportFragmentManager(), "dialog_xmlview");
    }


}
