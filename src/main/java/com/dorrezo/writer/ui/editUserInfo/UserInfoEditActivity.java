/*
 * A profile page showing the user's mobile and QQ number, each opening an editing screen for a
 * result. Once the mobile is verified, its row is disabled. An edit notice stays visible while the
 * mobile is unverified or the QQ is empty. When a child screen returns OK, a changed flag is set
 * and the page is redrawn from the current session user. Back then finishes with RESULT_OK if
 * either flag is set. fromType comes from the intent or saved state and only affects the reported
 * page event.
 */
package com.dorrezo.writer.ui.editUserInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.utils.ValidatorUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;

import java.util.HashMap;

public class UserInfoEditActivity extends ZWBaseActivity implements View.OnClickListener {
    public static final int FROM_TYPE_PROFILE = 0;
    public static final int FROM_TYPE_PUBLISH = 1;
    boolean mobileChanged;
    boolean qqChanged;
    /**
     * Distinct request codes let onActivityResult tell which child screen returned.
     */
    int mobileRequestCode = 200;
    int qqRequestCode = 201;
    protected int fromType = FROM_TYPE_PROFILE;
    private View mobileRow;
    private TextView mobileInfoView;
    private TextView qqInfoView;
    private TextView editNoticeView;

    /**
     * Reports RESULT_OK only when a child screen returned success; otherwise no result is set.
     */
    private void finishWithResult() {
        if (mobileChanged || qqChanged) {
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    private void showUserInfo() {
        User user = UserSessionUtil.getCurrentUser();
        boolean hasEdit = false;
        // A verified mobile (mobileCheck 1) is shown read-only: the row is disabled and its arrow
        // hidden.
        if (user.getMobileCheck() == 1) {
            String mobile = user.getMobileNum();
            // Numbers of six or more characters are masked, and shorter ones are shown as stored.
            if (mobile.length() >=6) {
                mobileInfoView.setText(ValidatorUtils.maskMobile(mobile));
            } else {
                mobileInfoView.setText(user.getMobileNum());
            }

            mobileRow.setEnabled(false);
            findViewById(R.id.iv_mobile_right).setVisibility(View.INVISIBLE);

        } else {
            hasEdit = true;
        }

        if (!TextUtils.isEmpty(user.getQq())) {
            qqInfoView.setText(user.getQq());
        } else {
            hasEdit = true;
        }

        // The notice shows if the mobile is unverified or the QQ is empty, and is hidden only when
        // both are filled.
        if (hasEdit) {
            editNoticeView.setVisibility(View.VISIBLE);
        } else {
            editNoticeView.setVisibility(View.INVISIBLE);
        }


    }

    protected void initToolBar() {
        topBar.setCenterTitle("个人资料");
        topBar.setOnClickListener(this);
        // Reports the page view with "from" set to publish or edit according to fromType.
        HashMap<String, String> map = new HashMap<String, String>();
        if (fromType == FROM_TYPE_PUBLISH) {
            map.put("from", "publish");
        } else {
            map.put("from", "edit");
        }
        AppUtil.reportEvent(pageName, "native", map);
    }

    protected void initView() {
        mobileRow = findViewById(R.id.rl_edit_mobile);
        mobileRow.setOnClickListener(this);
        findViewById(R.id.rl_edit_qq).setOnClickListener(this);
        mobileInfoView = findViewById(R.id.tv_mobile_info);
        qqInfoView = findViewById(R.id.tv_qq_info);
        editNoticeView = findViewById(R.id.tv_edit_notice);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results carrying a data Intent count. MobileEditActivity returns an empty Intent
        // so that it passes this check.
        if (Activity.RESULT_OK == resultCode && data != null) {
            if (requestCode == mobileRequestCode || requestCode == qqRequestCode) {
                if (requestCode == mobileRequestCode) {
                    mobileChanged = true;
                } else if (requestCode == qqRequestCode) {
                    qqChanged = true;
                }
                showUserInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) return;

        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {// 返回
            finishWithResult();
        } else if (id == R.id.rl_edit_mobile) {
            // Started without a "from" extra, so MobileEditActivity falls back to FROM_EDIT.
            startActivityForResult(new Intent(this, MobileEditActivity.class), mobileRequestCode);
        } else if (id == R.id.rl_edit_qq) {
            Intent intent = new Intent(this, SingleEdittextActivity.class);
            intent.putExtra("EDIT_TYPE", 5);
            intent.putExtra("EDIT_INFO", qqInfoView.getText().toString());
            startActivityForResult(intent, qqRequestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addContentLayout(R.layout.activity_edit_user_info);
        // On recreation the saved fromType takes priority over the intent; onSaveInstanceState
        // writes it under the same "FROM" key.
        if (savedInstanceState != null) {
            fromType = savedInstanceState.getInt("FROM");
        } else {
            fromType = getIntent().getIntExtra("FROM", FROM_TYPE_PROFILE);
        }

        // pageName must be set before initToolBar, which reports it. initView must run before
        // showUserInfo, which fills its views.
        pageName = "/user/edit";
        initView();
        initToolBar();
        showUserInfo();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("FROM", fromType);

        super.onSaveInstanceState(outState);
    }

}
