/*
 * Confirms moving the whole invite balance either to a withdrawal or to an exchange, chosen by the
 * "page" extra; the balance comes from the "balance" extra. A balance below 100 makes a dialog
 * appear 500 ms after creation, and so does any press of the confirm button; confirming that
 * dialog closes the page. Otherwise the button opens a confirm dialog, and its tag routes
 * confirmDialogNegativeEvent to requestExtract or requestExchange. Each request disables the
 * button while it runs. On success the page posts EventBus code 400 and finishes.
 * InviteIncomeActivity observes that code and reloads the account.
 */
package com.dorrezo.writer.ui.invite;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.event.EventBus;
import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.UserDao;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.util.HashMap;

public class InviteExtractExchangeActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * PAGE_TYPE_EXTRACT or PAGE_TYPE_EXCHANGE, read from the "page" extra and defaulting to
     * extract. It picks every label and which request runs.
     */
    int pageType;
    private TextView stage1View;
    private TextView stage2View;
    private TextView stage3View;
    private TextView stage2TipsView;
    private Button extractButton;
    public static final int PAGE_TYPE_EXTRACT = 0;
    public static final int PAGE_TYPE_EXCHANGE = 1;
    /**
     * Whole units read from the "balance" extra, defaulting to 0. It gates both the automatic tip
     * and the confirm button at 100.
     */
    private int balance;

    private void showLittleMoneyTips() {
        if (balance < 100) {
            showConfirmDialog(0, null, (pageType == PAGE_TYPE_EXTRACT ? "提现金额" : "兑换金额") + "不足100元不能提现",
                "确定", null, false, "user_tag_invite_little_money_tips");
        }
    }

    private void onExchangeSucceeded() {
        showLoading(false);
        if (stage1View == null) return;

        // stage1View serves as the handler host for the delay. Loading is hidden at once, but the
        // toast, the code-400 event with payload "2" and finish() wait 1000 ms.
        stage1View.postDelayed(new Runnable() {
            @Override
            public void run() {
                String msg = "兑换成功";
                showToast(msg);
                EventBus.getInstance().postWithCode(400, "2");
                InviteExtractExchangeActivity.this.finish();
            }
        }, 1000);
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        // The dialog tag chosen in onClick or showExtractErrorDialog decides the action. An
        // unknown or null tag does nothing.
        if (tag == null) return;

        if (tag.contains("user_tag_invite_extract")) {
            requestExtract();
        } else if (tag.contains("user_tag_invite_exchange")) {
            requestExchange();
        } else if (tag.contains("invite_extract_error")) {
            // This path follows the account-status error dialog; it notifies code-400 observers
            // with payload "4" before closing.
            EventBus.getInstance().postWithCode(400, "4");
            finish();
        } else if (tag.contains("user_tag_invite_little_money_tips")) {
            finish();
        }
    }

    protected void initToolBar() {
        setThemeColor(getResources().getColor(R.color.white));
        topBar.setCenterTitle(pageType == PAGE_TYPE_EXTRACT ? "确认提现" : "确认兑换");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        stage1View = (TextView) findView(R.id.tv_stage1);
        stage2View = (TextView) findView(R.id.tv_stage2);
        stage3View = (TextView) findView(R.id.tv_stage3);
        stage2TipsView = (TextView) findView(R.id.tv_stage2_tips);
        TextView extractText = (TextView) findView(R.id.tv_extract);
        // The exchange text uses balance times 100 and the withdrawal text the balance itself, so
        // a balance of 150 shows 150 for withdrawal and 15000 for exchange.
        extractText.setText(pageType == PAGE_TYPE_EXTRACT ?
                getString(R.string.extract_money_format, balance) :
                getString(R.string.exchange_zl_money_format, balance * 100));
        extractButton = (Button) findView(R.id.btn_extract);
        extractButton.setOnClickListener(this);

        stage1View.setText(pageType == PAGE_TYPE_EXTRACT ? "发起提现申请" : "发起兑换申请");
        stage2View.setText(pageType == PAGE_TYPE_EXTRACT ? "扣款成功，与稿费同时发放" : "星河币注入星河小说账户中");
        stage2TipsView.setText(pageType == PAGE_TYPE_EXTRACT ? "每月提现金额汇总成劳务费单独扣税" : "2个工作日到账");
        stage3View.setText(pageType == PAGE_TYPE_EXTRACT ? "提现到账（稿费发放日）" : "兑换到账");
        extractButton.setText(pageType == PAGE_TYPE_EXTRACT ? "确认提现" : "确认兑换");
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.btn_extract:
                // Checked again on every tap, so a low balance can never reach either confirm
                // dialog.
                if (balance < 100) {
                    showConfirmDialog(0, null, (pageType == PAGE_TYPE_EXTRACT ? "提现金额" : "兑换金额") + "不足100元不能提现",
                        "确定", null, false, "user_tag_invite_little_money_tips");
                } else {
                    if (pageType == PAGE_TYPE_EXTRACT) {
                        showConfirmDialog(0, "提现确定", "确认提现全部金额？",
                            "立即提现", "暂不提现", false, "user_tag_invite_extract");
                    } else {
                        showConfirmDialog(0, "兑换确定", "确认兑换全部金额？",
                            "立即兑换", "暂不兑换", false, "user_tag_invite_exchange");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_invite_extract);
        pageType = getIntent().getIntExtra("page", 0);
        balance = getIntent().getIntExtra("balance", 0);
        getIntent().getIntExtra("history", 0);
        initToolBar();
        initView();

        // Delayed by 500 ms through the button's handler, so the tip dialog opens after the layout
        // has been set up.
        if (balance < 100) {
            extractButton.postDelayed(new Runnable() {
                @Override public void run() {
                    showLittleMoneyTips();
                }
            }, 500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void showExtractErrorDialog(String message) {
        showConfirmDialog(0, null, message,
            "确定", null, false, "invite_extract_error");
    }

    private void requestExtract() {

        showLoading(true);
        // Disabled while the request runs to block repeat submits. The plain-error branch and a
        // false result turn it back on.
        extractButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<>();
        subscription = WriterApi.getInstance().inviteExtract(params)
            .subscribe(new RestSubscriber<Boolean>() {
                @Override
                public void handleRestError(RestError e) {
                    super.handleRestError(e);
                    // For these three codes the code is written as the current user's account
                    // status and a dialog is shown. The button stays disabled because that
                    // dialog's handler finishes the page.
                    if (e.getCode() == 1220 || e.getCode() == 1240 || e.getCode() == 1200) {
                        UserDao.updateAccountStatus(String.valueOf(UserSessionUtil.getCurrentUser().getUserId()), e.getCode());
                        showLoading(false);
                        showExtractErrorDialog(e.getMsg());
                    } else {
                        showLoading(false);
                        showToast(e.getMsg());
                        if (extractButton != null) {
                            extractButton.setEnabled(true);
                        }
                    }
                }

                @Override
                public void onNext(Boolean success) {
                    showLoading(false);

                    // On success the code-400 event carries payload "1".
                    if (success) {
                        showToast("提现成功");
                        EventBus.getInstance().postWithCode(400, "1");
                        InviteExtractExchangeActivity.this.finish();
                    } else {
                        showToast("提现失败");
                        if (extractButton != null) {
                            extractButton.setEnabled(true);
                        }
                    }
                }
            });
    }

    private void requestExchange() {
        showLoading(true);
        extractButton.setEnabled(false);
        HashMap<String, Object> params = new HashMap<>();
        // The exchange request sends a fixed type of 0; the withdrawal request above sends an
        // empty map.
        params.put("type", 0);

        subscription = WriterApi.getInstance().inviteExchange(params)
            .subscribe(new RestSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    // Boolean.TRUE.equals treats a null result as a failure rather than unboxing
                    // it.
                    if (Boolean.TRUE.equals(aBoolean)) {
                        onExchangeSucceeded();
                    } else {
                        showLoading(false);
                        showToast("兑换失败");
                        if (extractButton != null) {
                            extractButton.setEnabled(true);
                        }
                    }
                }

                @Override
                public void handleRestError(RestError e) {
                    // Every exchange error, whatever its code, re-enables the button for a retry.
                    super.handleRestError(e);
                    showToast(e.getMessage());
                    showLoading(false);
                    if (extractButton != null) {
                        extractButton.setEnabled(true);
                    }
                }
            });
    }
}
