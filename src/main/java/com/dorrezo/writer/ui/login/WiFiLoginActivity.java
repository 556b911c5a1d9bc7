/*
 * Entry login screen without a top bar. It has a main login button, a checkbox that shows or hides
 * a row of alternative login icons, and the agreement and privacy links. onClick filters double
 * taps, then passes the view id to the inherited handleLoginClick. Except for the two links, a
 * click goes through only once the agreement box is ticked.
 */
package com.dorrezo.writer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;

/**
 * 登录页面
 */

public class WiFiLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    private View bottomLoginLayout;
    private AppCompatCheckBox agreementCheckBox;

    public static Intent newIntent(Context context) {
        return new Intent(context, WiFiLoginActivity.class);
    }


    protected void initToolBar() {
        topBar.setVisibility(View.GONE);
        // The cast requires root_layout's parent to be a RelativeLayout. Zeroing topMargin lets
        // the content start at the top now that topBar is GONE.
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) findViewById(R.id.root_layout).getLayoutParams(); //取root_layout当前的布局参数
        linearParams.topMargin = 0;
        findViewById(R.id.root_layout).setLayoutParams(linearParams); //应用修改后的布局参数

    }

    protected void initView() {
        ((CheckBox) findViewById(R.id.cb_login_more)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // INVISIBLE rather than GONE keeps the row's space while it is hidden.
                if (isChecked) {
                    bottomLoginLayout.setVisibility(View.VISIBLE);
                } else {
                    bottomLoginLayout.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Assigned after the checkbox listener above is registered. The listener reads it only on
        // later check changes, by which time it is set.
        bottomLoginLayout = findViewById(R.id.ll_bottom_login);
        agreementCheckBox = (AppCompatCheckBox) findView(R.id.service_selected);
        findViewById(R.id.btn_login_wifi).setOnClickListener(this);
        findViewById(R.id.iv_login_dorrezo).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_wechat).setOnClickListener(this);
        findViewById(R.id.iv_login_weibo).setOnClickListener(this);
        findViewById(R.id.iv_login_mobile).setOnClickListener(this);
        findViewById(R.id.tv_private).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Double taps inside the ClickUtils window are dropped before the agreement check.
        if (ClickUtils.isDoubleClick()) {
            return;
        }

        // Every click handled here is blocked until the agreement box is checked, except
        // tv_private and tv_agreement.
        if (!agreementCheckBox.isChecked() && v.getId() != R.id.tv_private && v.getId() != R.id.tv_agreement) {
            ToastUtil.getInstance().show("请先同意《示例投稿协议》和《隐私政策》");
            return;
        }
        // The two links also reach handleLoginClick, which receives only the view id.
        handleLoginClick(v.getId());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before initToolBar and initView look up views in it.
        addContentLayout(R.layout.activity_wifi_login);

        pageName = "/login/wifi";
        initToolBar();
        initView();
    }

}
