/*
 * Shows the invite balance and historical income loaded from inviteAccount, and keeps both across
 * recreation through the saved-state bundle. Withdrawal first makes sure the mobile number is
 * verified through MobileEditActivity. checkSignStatus then refreshes the stored user and routes
 * by account status to the info-completion page, the withdrawal page or a pending dialog. Exchange
 * opens InviteExtractExchangeActivity directly. The account reloads on any EventBus code-400 event
 * and when the account detail page returns.
 */
package com.dorrezo.writer.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.event.EventBus;
import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.UserDao;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AccountResponse;
import com.dorrezo.writer.api.response.InviteAccountResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.editUserInfo.MobileEditActivity;

import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

public class InviteIncomeActivity extends ZWBaseActivity implements View.OnClickListener {
    private TextView moneyText;
    private TextView historyIncomeText;
    private int balance;
    private int historyIncome;

    /**
     * Request codes that let onActivityResult tell the three launched screens apart.
     */
    int requestCodeMobile = 200;
    int requestCodeImproveInfo = 201;
    int requestCodeAccountDetail = 202;

    private void showSignPendingTips() {
        showConfirmDialog(0, null, "签约审核中，请稍后再提现！",
            "确定", null, false, "user_tag_invite_little_money_tips");
    }

    private void openExtractPage() {
        Intent newIntent = new Intent(InviteIncomeActivity.this, InviteExtractExchangeActivity.class);
        newIntent.putExtra("balance", balance);
        newIntent.putExtra("history", historyIncome);
        newIntent.putExtra("page", InviteExtractExchangeActivity.PAGE_TYPE_EXTRACT);
        startActivity(newIntent);
    }

    private void openExchangePage() {
        Intent newIntent = new Intent(InviteIncomeActivity.this, InviteExtractExchangeActivity.class);
        newIntent.putExtra("balance", balance);
        newIntent.putExtra("history", historyIncome);
        newIntent.putExtra("page", InviteExtractExchangeActivity.PAGE_TYPE_EXCHANGE);
        startActivity(newIntent);
    }

    /**
     * Reloads on any code-400 payload, so successful withdrawals, exchanges and the error-dialog
     * exit all refresh the balance. The subscription is added to subscriptionList rather than kept
     * alone.
     */
    private void rxSubscription() {
        Subscription subscription = EventBus.getInstance().observe(400, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String code) {
                loadAccount();
            }
        });
        subscriptionList.add(subscription);
    }

    protected void initToolBar() {
        topBar.setCenterTitle(getString(R.string.account));
        topBar.setOnClickListener(this);
        topBar.setRightButtonText(getString(R.string.account_detail));
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));

        setThemeColor(getResources().getColor(R.color.white));
    }

    protected void initView() {
        moneyText = (TextView) findView(R.id.tv_money);
        historyIncomeText = (TextView) findView(R.id.tv_his_income);

        findView(R.id.btn_extract).setOnClickListener(this);
        findView(R.id.btn_exchange_zl).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a data Intent are ignored entirely, whichever request code they carry.
        if(data != null) {
            if (requestCode == requestCodeMobile) {
                checkSignStatus();
            } else if (requestCode == requestCodeImproveInfo) {
                openExtractPage();
            } else if (requestCode == requestCodeAccountDetail) {
                loadAccount();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) return;
        switch (v.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.tv_top_bar_right_title:
                startActivityForResult(new Intent(this, InviteAccountDetailActivity.class), requestCodeAccountDetail);
                break;
            case R.id.btn_extract:
                // Any value other than 1 sends the user to verify the mobile number first. Its
                // result re-enters the flow through checkSignStatus.
                if (UserSessionUtil.getCurrentUser().getMobileCheck() != 1) {
                    startActivityForResult(MobileEditActivity.getEditIntent(this,
                        1), requestCodeMobile);
                } else {
                    checkSignStatus();
                }
                break;
            case R.id.btn_exchange_zl:
                openExchangePage();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_invite_income);
        initView();
        initToolBar();

        // A recreated activity redraws from the saved values without a network request; only a
        // fresh start calls loadAccount.
        if (savedInstanceState != null) {
            balance = savedInstanceState.getInt("balance");
            historyIncome = savedInstanceState.getInt("history");
            showIncome();
        } else {
            loadAccount();
        }
        rxSubscription();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("balance", balance);
        outState.putInt("history", historyIncome);
        super.onSaveInstanceState(outState);
    }

    private void loadAccount() {
        HashMap<String, Object> params = new HashMap<>();
        showLoading(true);
        subscription = WriterApi.getInstance().inviteAccount(params)
            .subscribe(new RestSubscriber<InviteAccountResponse>() {
                @Override
                public void onNext(InviteAccountResponse accountResponse) {
                    super.onNext(accountResponse);

                    showLoading(false);
                    // A null response leaves the previous values and text unchanged.
                    if (accountResponse != null) {
                        balance = accountResponse.balance;
                        historyIncome = accountResponse.history_income;
                        showIncome();
                    }
                }

                @Override
                public void handleRestError(RestError e) {
                    super.handleRestError(e);
                    showLoading(false);
                    showToast(e.getMsg());
                }
            });
    }

    private void showIncome() {
        moneyText.setText(getString(R.string.money_format, balance));
        historyIncomeText.setText(getString(R.string.his_money_format, historyIncome));
    }

    /**
     * Fetches the full account to decide whether a withdrawal may start. Status 0 or 40 opens the
     * info page for a result, 60 opens the withdrawal page, and 20 shows the pending dialog. Any
     * other status does nothing after loading is hidden.
     */
    private void checkSignStatus() {
        showLoading(true);
        subscription = WriterApi.getInstance().account()
            .subscribe(new RestSubscriber<AccountResponse>() {
                @Override
                public void onNext(AccountResponse accountResponse) {
                    super.onNext(accountResponse);
                    showLoading(false);

                    if (accountResponse != null) {
                        // The converted user is saved under id 1. The old session is cleared first
                        // so that insertUser replaces the stored user with this one.
                        UserDao mUserDao = UserDao.fromAccountResponse(accountResponse, 1L);
                        UserSessionUtil.logout();
                        UserDao.insertUser(mUserDao);

                        Intent intent;
                        if (mUserDao.getAccountStatus() == 0 ||
                            mUserDao.getAccountStatus() == 40) {
                            intent = new Intent(InviteIncomeActivity.this, InviteInproveInfoActivity.class);
                            startActivityForResult(intent, requestCodeImproveInfo);
                        } else if (mUserDao.getAccountStatus() == 60) {
                            openExtractPage();
                        } else if (mUserDao.getAccountStatus() == 20) {
                            showSignPendingTips();
                        }
                    }
                }

                @Override
                public void handleRestError(RestError e) {
                    super.handleRestError(e);
                    showLoading(false);
                    showToast(e.getMsg());
                }
            });
    }
}
