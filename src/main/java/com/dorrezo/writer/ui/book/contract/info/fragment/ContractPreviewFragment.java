/*
 * Contract preview step that shows the contract page from the inherited listener's preview path in
 * a ProgressBarWebView, with buttons to step back or forward. The pre_enable argument is set by
 * newInstance and read in onCreate, before onCreateView builds the views. When true, it hides
 * btn_preview. A WebHostClient installed on the web view hides the loading indicator when a page
 * finishes and swaps in a blank white page on a load error. It also maps its refresh callback to
 * reloadPreview.
 */
package com.dorrezo.writer.ui.book.contract.info.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.webstore.WebHostClient;

import com.dorrezo.reader.ui.web.widget.ProgressBarWebView;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;

public class ContractPreviewFragment extends BaseContractFragment implements View.OnClickListener {

    boolean preEnable;
    ProgressBarWebView webView;

    /**
     * mParam1 becomes the pre_enable argument.
     */
    public static ContractPreviewFragment newInstance(boolean mParam1) {

        Bundle args = new Bundle();
        args.putBoolean("pre_enable", mParam1);

        ContractPreviewFragment fragment = new ContractPreviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The download label is always hidden and pull-to-refresh is off. setupWebHandler runs last
     * because it needs webView assigned.
     */
    private void initViews(View view) {
        if (preEnable) {
            view.findViewById(R.id.btn_preview).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.btn_preview).setVisibility(View.VISIBLE);
            view.findViewById(R.id.btn_preview).setOnClickListener(this);
        }
        view.findViewById(R.id.btn_next).setOnClickListener(this);
        view.findViewById(R.id.tv_download).setVisibility(View.GONE);
        webView = view.findViewById(R.id.progress_web_view);
        webView.setPullRefreshEnable(false);

        setupWebHandler();
    }

    /**
     * Skips loading when detached or when the path is empty, leaving the web view as it was.
     */
    @Override
    public void loadData() {
        if (listener != null && !TextUtils.isEmpty(listener.getPreviewPath())) {
            String webUrl = WebStoreUrlBuilder.getInstance().appendCommonParams(listener.getPreviewPath());
            webView.getNovelWebView().loadUrlWithFlag(true, webUrl);
        }

    }

    /**
     * Unlike loadData, this shows the loading indicator first and does not check the path for
     * emptiness. The indicator is hidden again in onPageFinished.
     */
    public void reloadPreview() {
        if (listener == null) {
            return;
        }

        webView.showLoading();
        String webUrl = WebStoreUrlBuilder.getInstance().appendCommonParams(listener.getPreviewPath());
        webView.getNovelWebView().loadUrlWithFlag(true, webUrl);
    }


    protected void setupWebHandler() {
        WebHostClient webHostClient = new WebHostClient(getContext()) {
            @Override
            public void onPageFinished(String url) {
                super.onPageFinished(url);
                if (webView != null) {
                    webView.hideLoading();
                }

            }

            // Replaces the failed page with an inline all-white HTML page.
            @Override
            public void onLoadError() {
                super.onLoadError();
                loadBlankPage();
            }

            @Override
            public void onUrlLoad(String url) {

            }

            // Routes the client's refresh request through reloadPreview, which is a no-op while
            // detached.
            @Override
            public void refresh() {
                reloadPreview();

            }

            public void loadBlankPage() {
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
        // The client starts with loaded cleared before it is installed on the web view.
        webHostClient.loaded = false;
        webView.getNovelWebView().setSchemeHandler(webHostClient);


    }

    /**
     * Ignores double taps and taps while detached. btn_preview calls previous() and btn_next calls
     * next() on the listener.
     */
    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }

        if (listener == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.btn_preview) {
            listener.previous();

        } else if (id == R.id.btn_next) {
            listener.next();
        }
    }

    /**
     * Missing arguments leave preEnable false, so btn_preview is shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            preEnable = getArguments().getBoolean("pre_enable",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contract_preview, container, false);
        initViews(view);

        return view;
    }

}
