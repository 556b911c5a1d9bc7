/*
 * Shows one URL in a web view created in code and placed inside rl_content. Loading always goes
 * through loadPage, which hides the error view and appends common parameters first; the web
 * client's callbacks show that error view on failure, stop the refresh spinner when a page
 * finishes, copy the page title into the top bar and reload on request.
 */
package com.dorrezo.reader.ui.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.webstore.WebHostClient;

import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.writer.R;

import butterknife.ButterKnife;

/**
 * Plain web page: the URL extra is shown in a NovelWebView inside rl_content; pull-to-refresh and
 * the error view's retry button load it again.
 */
public class BrowserWebPageActivity extends BaseActivity implements View.OnClickListener {
    public static final String URL_EXTRA = "URL";

    CustomSwipeToRefresh refresh;
    Button btnRetry;
    Button btnGo2BookShelf;
    LinearLayout llError;
    RelativeLayout rl_content;
    ZLTopBar zlTopBar;
    NovelWebView webView;
    String url;

    public static Intent newIntent(Context ctx, String url) {
        Intent it = new Intent(ctx, BrowserWebPageActivity.class);
        it.putExtra(URL_EXTRA, url);
        return it;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser_web_page);
        ButterKnife.bind(this);
        url = getIntent().getStringExtra(URL_EXTRA);
        webView = new NovelWebView(this);
        // MATCH_PARENT on both axes makes the web view fill rl_content.
        rl_content.addView(webView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The handler and refresh listener are set before the first loadPage, so callbacks from
        // that first load already reach them.
        webView.setSchemeHandler(new WebHostClient(this) {
            @Override
            public void onLoadError() {
                llError.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(String url) {
                refresh.setRefreshing(false);
            }

            @Override
            public void onUrlLoad(String title) {
                zlTopBar.setCenterTitle(title);
            }

            @Override
            public void refresh() {
                loadPage();
            }
        });
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPage();
            }
        });
        zlTopBar.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        loadPage();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Detaching from the parent before destroy keeps the view hierarchy from holding a
            // destroyed web view.
            if (webView.getParent() instanceof ViewGroup) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.destroy();
            // Nulling the field lets the null check above skip a second destroy.
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Hiding the error first means a retry that succeeds leaves it hidden, while a failing one
     * shows it again through onLoadError.
     */
    void loadPage() {
        llError.setVisibility(View.GONE);
        webView.loadUrl(WebStoreUrlBuilder.getInstance().appendCommonParams(url));
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id are ignored.
        if (v.getId() == R.id.btn_top_bar_back) {
            finish();
        } else if (v.getId() == R.id.btnRetry) {
            loadPage();
        }
    }
}
