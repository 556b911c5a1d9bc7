/*
 * Shows the outcome of a signing application, chosen by the "sign_status" extra. Status 0 shows a
 * submitted state with a clock icon. Status 2 shows a failure with the editor's opinion from
 * "intent_msg" and reveals a retry button. Retry sends applyCommision for the book id. On a true
 * result it posts event code 100 and replaces this screen with a fresh instance showing status 0.
 * applySubscription is the one in-flight request; it is cancelled before each new attempt and in
 * onDestroy.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.event.EventBus;
import api.book.WriterApi;
import app.net.RestSubscriber;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.util.HashMap;

import rx.Subscription;

/**
 * 作者申请签约条件结果介绍页面
 */

public class BookSignResultActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * Read from "sign_status" with a default of 0, so a missing extra shows the submitted state;
     * only 0 and 2 change the view, and any other value leaves the layout's defaults.
     */
    int signStatus;
    String bookId;
    TextView tipsView;
    String reviewOpinion;

    /**
     * Posts event code 100 with the payload "0", then starts a new instance of this activity with
     * sign_status 0 and finishes the current one, so the failure screen does not stay under the
     * submitted screen.
     */
    private void openSignSubmitted() {
        EventBus.getInstance().postWithCode(100, String.valueOf(0));
        Intent intent = new Intent(this, BookSignResultActivity.class);
        intent.putExtra("sign_status", 0);
        startActivity(intent);
        finish();
    }

    /**
     * Unsubscribes only a subscription that is still live; when no request was made or it has
     * already ended, this does nothing.
     */
    public void cancelApply() {
        if (applySubscription != null && !applySubscription.isUnsubscribed()) {
            applySubscription.unsubscribe();
        }
    }

    protected void initToolBar() {
        topBar.setOnClickListener(this);
        topBar.setCenterTitle(getString(R.string.book_sign));
    }

    protected void initView() {
        ImageView statusView = (ImageView) findView(R.id.iv_icon);
        TextView titleView = (TextView) findView(R.id.tv_result);
        tipsView = (TextView) findView(R.id.tv_tips);
        if (signStatus == 0) {
            titleView.setText(R.string.book_sign_submit_success);
            tipsView.setText(R.string.book_sign_submit_success_tips);
            statusView.setImageResource(R.drawable.ic_blue_clock);
        } else if (signStatus == 2) {
            titleView.setText(R.string.book_sign_submit_failure_tips);
            // reviewOpinion is only set in onCreate when status is 2, which is the only branch
            // that reads it.
            tipsView.setText("责编意见：" + reviewOpinion);
            statusView.setImageResource(R.drawable.ic_yellow_face);
            findView(R.id.ll_btns).setVisibility(View.VISIBLE);
            // The retry listener is attached only in the failure state, so status 0 has no path to
            // applySign.
            findView(R.id.btn_retry).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.btn_retry) {
            //点击重新申请
            applySign();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_book_sign_result);
        // Extras must be read before initToolBar and initView, because initView branches on
        // signStatus and reviewOpinion.
        signStatus = getIntent().getIntExtra("sign_status", 0);
        bookId = getIntent().getStringExtra("BOOK_ID");
        initToolBar();
        if (signStatus == 2) {
            reviewOpinion = getIntent().getStringExtra("intent_msg");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        cancelApply();
        super.onDestroy();
    }

    private void applySign() {
        // Dropping any earlier subscription means only the latest request's callbacks can hide the
        // loading view or navigate.
        cancelApply();
        showLoading(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("bookId", bookId);
        applySubscription = WriterApi.getInstance().applyCommision(params).subscribe(
                new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        showLoading(false);
                        // On false the loading view is hidden and the user stays on this screen
                        // with the retry button still available.
                        if (success) {
                            openSignSubmitted();
                        }
                    }

                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        showLoading(false);
                        showToast("申请签约失败：" + e.getMessage());
                    }
                }
        );
    }

    /**
     * The single outstanding apply request, shared by applySign, cancelApply and onDestroy.
     */
    private Subscription applySubscription;
}
