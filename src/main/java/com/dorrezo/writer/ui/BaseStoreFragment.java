/*
 * Fragment arguments carry an int, which onCreateView inflates as the layout resource, and the
 * page URL. The lazy loadData step hides the error view, attaches the WebHostClient and
 * WebStorePage handlers to the web view, then loads the URL with common parameters added. A load
 * error shows the error view over a blank white page. The retry button reloads only when the
 * network is up. loadData, refresh and the retry button all use webView and errorView, so they
 * need onCreateView to have run first.
 */
package com.dorrezo.writer.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.webstore.WebHostClient;
import app.webstore.WebStorePage;
import com.dorrezo.reader.ui.common.BaseLazyFragment;
import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;

/**
 * Shows a store web page in a ProgressBarWebView. The page loads lazily through loadData.
 */
public class BaseStoreFragment extends BaseLazyFragment {

    /**
     * Keys for the argument bundle that newInstance writes and onCreate reads.
     */
    private static final String ARG_STORE_ID = "store_id";
    private static final String ARG_STORE_WEB_URL = "web_url";

    private int storeId;
    private String webUrl;
    ProgressBarWebView webView;
    View errorView;

    public BaseStoreFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment BaseStoreFragment.
     */
    public static BaseStoreFragment newInstance(int param1, String webUrl, String storePathKey) {
        // param1 is stored as store_id and later passed to inflate, so it must be a layout
        // resource id.
        BaseStoreFragment fragment = new BaseStoreFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_STORE_ID, param1);
        args.putString(ARG_STORE_WEB_URL, webUrl);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The address comes from WebStoreUrlBuilder, which adds common params to webUrl. With isTime
     * set, "&_time=" plus the current millis is added after that, so each call gives a different
     * address.
     */
    private void loadStoreUrl(boolean isTime) {
        webView.showLoading();
        String storeUrl = getWebUrl();
        String url = WebStoreUrlBuilder.getInstance().appendCommonParams(storeUrl);
        String timeParam = "&_time=";
        if (isTime) {
            url = url + timeParam + System.currentTimeMillis();
        }
        webView.getNovelWebView().loadUrlWithFlag(true, url);
    }

    private int getStoreId() {
        return storeId;
    }

    private String getWebUrl() {
        return webUrl;
    }

    public void pushContentToWeb(String content) {
        // The content is placed into the script unquoted, so it must already be a valid JavaScript
        // expression, such as a JSON object or a quoted string.
        webView.getNovelWebView().loadUrl("javascript:window.web.onGetMyViewContent(" + content + ")");
    }

    public void refreshWebContent(boolean isTime) {
        hideErrorView();
        loadStoreUrl(isTime);
    }

    protected void hideErrorView() {
        errorView.setVisibility(View.GONE);
    }

    /**
     * A call made before onCreateView has set webView does nothing.
     */
    public void refresh() {
        if (webView != null) {
            refreshWebContent(true);
        }
    }

    protected void setupWebView() {
        WebHostClient handler = new WebHostClient(getContext()) {
            @Override
            public void onLoadError() {
                super.onLoadError();
                showErrorView();
                // A plain white page replaces the failed content behind the error view.
                loadEmptyPage();
            }

            @Override
            public void onUrlLoad(String path) {

            }

            public void loadEmptyPage() {
                String data = "" +
                        "<html>\n" +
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


            @Override
            public void onPageFinished(String url) {
                // Ends any pull-refresh indicator once a page finishes.
                super.onPageFinished(url);
                if (null != webView) {
                    webView.stopRefresh();
                }
            }

            @Override
            public void refresh() {
                // A refresh requested through the client reloads with a timestamp.
                refreshWebContent(true);
            }

        };
        handler.loaded = false;
        // webview - js Handler
        this.webView.getNovelWebView().setSchemeHandler(handler);
        this.webView.getNovelWebView().setJsHandler(new WebStorePage() {
            @Override
            public void setLoading(boolean disallowIntercept) {
                // Passes the page's flag straight to requestDisallowInterceptTouchEvent; while it
                // is true, parent views do not take the touch stream.
                webView.requestDisallowInterceptTouchEvent(disallowIntercept);
            }

            @Override
            public void onResume() {
                super.onResume();
                // The loading indicator is hidden when the page reports onResume, not in
                // onPageFinished.
                webView.hideLoading();
            }
        });
    }

    protected void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, storeId stays 0 and webUrl stays null, and onCreateView cannot
        // inflate a layout id of 0; use newInstance.
        if (getArguments() != null) {
            storeId = getArguments().getInt(ARG_STORE_ID);
            webUrl = getArguments().getString(ARG_STORE_WEB_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getStoreId(), container, false);
        webView = view.findViewById(R.id.progress_web_view);
        // Pull-to-refresh is off; reloads come from refresh, the retry button or the page's
        // client.
        webView.setPullRefreshEnable(false);
        errorView = view.findViewById(R.id.llError);
        view.findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.isNetworkAvailable()) {
                    // A retry reloads without a timestamp; with no network it only shows a toast.
                    refreshWebContent(false);
                } else {
                    ToastUtil.getInstance().show("网络不给力");
                }
            }
        });
        return view;
    }

    @Override
    public void loadData() {
        hideErrorView();
        setupWebView();
        refreshWebContent(false);
    }
}
