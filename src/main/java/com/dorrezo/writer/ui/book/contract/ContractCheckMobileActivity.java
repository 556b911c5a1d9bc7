/*
 * Shows the current user's stored mobile, masked, and lets the user confirm it, change it or quit.
 * Confirm opens contract info with the book id and finishes this screen. Change opens the
 * change-mobile screen with type 1 without finishing, so returning lands here again. Back and quit
 * both just finish.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.utils.ValidatorUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoTabActivity;

/**
 * 确认手机号
 */

public class ContractCheckMobileActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * Taken from "BOOK_ID" in onCreate and passed on to both next screens.
     */
    String bookId;

    protected void initToolBar() {
        topBar.setOnClickListener(this);
        topBar.setRightButtonText(getString(R.string.quit));
        findViewById(R.id.btn_ok).setOnClickListener(this);
        topBar.setCenterTitle("确认手机号");
        topBar.setTopBarBackBackgroundRes(-1);
        setContentBgColor(getResources().getColor(R.color.white));
    }

    protected void initView() {
        // The number is read once during onCreate, so after returning from the change screen this
        // view still shows the number read when this screen was created.
        String mobile = UserSessionUtil.getCurrentUser().getMobileNum();
        final TextView mobileView = (TextView) findView(R.id.tv_mobile);
        // The stored number is shown through ValidatorUtils.maskMobile, not in its raw form.
        mobileView.setText(ValidatorUtils.maskMobile(mobile));
        findViewById(R.id.tv_change_mobile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.tv_top_bar_right_title) {//退出签约
            finish();
        } else if (id == R.id.tv_change_mobile) {
            Intent it = new Intent(this, ContractChangeMobileActivity.class);
            it.putExtra("BOOK_ID", bookId);
            it.putExtra("mobile_change_type", 1);
            // This screen is not finished here. When the change screen succeeds it goes on to
            // contract info itself, so this screen remains beneath it in the back stack.
            startActivity(it);
        } else if (id == R.id.btn_ok) {//确定
            Intent intent = new Intent(this, ContractInfoTabActivity.class);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
            // Finishing after starting contract info keeps back from there from returning to this
            // confirmation step.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_contract_check_mobile);
        bookId = getIntent().getStringExtra("BOOK_ID");
        initToolBar();
        initView();
    }
}
