/*
 * Builds the first login screen. It hides the top bar and pulls the content up to the top edge,
 * then wires each login button and the two policy links to one click handler. It also sets the
 * page name used for reporting. Clicks must pass a double-tap filter and the agreement check
 * before being dispatched.
 */
package com.dorrezo.writer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;

/**
 * Entry login screen with the agreement checkbox. Every click goes through the base dispatcher
 * handleLoginClick.
 */
public class MainLoginAcitvity extends BaseLoginActivity implements View.OnClickListener {
    private AppCompatCheckBox serviceCheckBox;

    /**
     * Gives callers a plain Intent for this screen, with no extras.
     */
    public static Intent newIntent(Context context) {
        return new Intent(context, MainLoginAcitvity.class);
    }

    protected void initToolBar() {
        topBar.setVisibility(View.GONE);
        // Zeroes the top margin that was left for the now hidden bar. The cast requires
        // `root_layout`'s parent to be a `RelativeLayout`.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.root_layout).getLayoutParams();
        layoutParams.topMargin = 0;
        findViewById(R.id.root_layout).setLayoutParams(layoutParams);
    }

    protected void initView() {
        findViewById(R.id.btn_login_dorrezo).setOnClickListener(this);
        findViewById(R.id.btn_login_wifi).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_wechat).setOnClickListener(this);
        findViewById(R.id.iv_login_weibo).setOnClickListener(this);
        findViewById(R.id.iv_login_mobile).setOnClickListener(this);
        // Kept as a field because `onClick` reads its state on every click.
        serviceCheckBox = (AppCompatCheckBox) findView(R.id.service_selected);
        findViewById(R.id.tv_private).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick())
            return;

        // Until the box is ticked, every button is blocked but the agreement and privacy links.
        if(!serviceCheckBox.isChecked() && v.getId() != R.id.tv_private && v.getId() != R.id.tv_agreement){
            ToastUtil.getInstance().show("请先同意《枫叶投稿协议》和《隐私政策》");
            return;
        }
        // Reaching here means the box is ticked or a policy link was tapped. The base class
        // decides what each id does.
        handleLoginClick(v.getId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_login_main);
        // reportLoginType uses this name when reporting the login type.
        pageName = "/login/main";
        // Both run after `addContentLayout` because they look up views in that layout.
        initToolBar();
        initView();
    }
}
