/*
 * An about screen whose toolbar shows the about title and whose two text rows open the writer user
 * agreement and the privacy policy in a web page activity built by WebStoreUrlBuilder. Each row
 * picks the online page when the network is available and the copy bundled in the app's assets
 * otherwise.
 */
package com.dorrezo.writer.ui.about;

import android.os.Bundle;
import android.view.View;

import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

public class WriterAboutActivity extends ZWBaseActivity implements View.OnClickListener {

    protected void initToolBar() {
        topBar.setCenterTitle(getString(R.string.about_title));
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_private).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A tap that ClickUtils reports as a repeat is dropped, so a quick double tap cannot start
        // the same page twice.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.tv_agreement:{

                // online page when the network is available, bundled copy otherwise
                String url = NetworkUtil.isNetworkAvailable()?"https://about.novelsite.example/policies/agreement.writer.html":"file:///android_asset/html/agreement.writer.html";

                // Both rows build the intent the same way, with the activity's context and the
                // same "20" argument; only the URL differs.
                startActivity(WebStoreUrlBuilder.getInstance().createIntent(context,url,"20"));
            }
            break;

            case R.id.tv_private:
            {

                String url;
                if(NetworkUtil.isNetworkAvailable())
                    url = "https://about.novelsite.example/policies/privacy.writer.html";
                else{
                    url = "file:///android_asset/html/privacy.writer.html";
                }
                startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, url,"20"));
            }
            break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be added before initToolBar and initView, because their findViewById
        // calls need the inflated views and would get null otherwise.
        addContentLayout(R.layout.activity_about);

        initToolBar();

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
