/*
 * Shows a screen built from the zw_base_activity layout, where a click handled by this activity
 * either closes the screen or opens the feedback message list, depending on the clicked view's id.
 */
package com.dorrezo.writer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorrezo.reader.ui.common.BaseActivity;
import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.msg.feedback.FeedBackMsgListActivity;

public class ZWBookListActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.zl_top_bar)
    ZLTopBar zlTopBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zw_base_activity);
        // Binding must follow setContentView because the generated binding looks up zl_top_bar in
        // the inflated content. Until then zlTopBar is null.
        ButterKnife.bind(this);
        zlTopBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.btn_top_bar_right1:
                startActivity(new Intent(this, FeedBackMsgListActivity.class));
                break;
        }
    }
}
