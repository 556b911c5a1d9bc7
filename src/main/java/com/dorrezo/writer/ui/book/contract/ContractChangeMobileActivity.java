/*
 * Collects a mobile number and SMS code, requests the code and submits both through editUserInfo.
 * On success it stores the returned number locally and continues to contract info with the book
 * id. "mobile_change_type" 1 shows the masked current number under a change title. Any other value
 * hides that row and shows a check title with a quit button. Text watchers on both fields keep the
 * clear, code and confirm buttons in step with the input. pendingRequest holds whichever request
 * ran last; requestSmsCode cancels it before sending, and onDestroy cancels it along with the
 * countdown.
 */
package com.dorrezo.writer.ui.book.contract;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.book.WriterApi;
import api.repository.UserDao;
import app.net.RestSubscriber;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.utils.ValidatorUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.EditUserInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoTabActivity;
import com.dorrezo.writer.ui.widget.CountDownTimeBtn;

import java.util.HashMap;

import rx.Subscription;

/**
 * 修改手机号页面
 */

public class ContractChangeMobileActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * View references are assigned in initView, which onCreate calls before any click or text
     * event can reach them.
     */
    private View clearMobileButton;
    private EditText mobileInput, codeInput;
    private CountDownTimeBtn countDownButton;
    private View confirmButton;
    /**
     * 1 selects the change-number layout; the default 0, or any other value, selects the check
     * layout.
     */
    int changeType;
    String bookId;

    /**
     * Passes bookId on to contract info and finishes, so back from there does not return to this
     * form.
     */
    private void next() {
        Intent intent = new Intent(this, ContractInfoTabActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        startActivity(intent);
        finish();
    }

    /**
     * pendingRequest may hold either the SMS request or the verify request, so this cancels
     * whichever is still live.
     */
    public void cancelCode() {
        if (pendingRequest != null && !pendingRequest.isUnsubscribed()) {
            pendingRequest.unsubscribe();
        }
    }

    protected void initToolBar() {
        topBar.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        setContentBgColor(getResources().getColor(R.color.white));
        // Type 1 keeps the normal back button; any other type shows a quit button as well.
        if (changeType == 1) {//修改手机号
            topBar.setCenterTitle(getString(R.string.change_mobile_number));
        } else {
            topBar.setCenterTitle(getString(R.string.check_mobile));
            topBar.setRightButtonText(getString(R.string.quit));
            topBar.setTopBarBackBackgroundRes(-1);
        }
    }

    protected void initView() {
        if (changeType == 1) {//修改手机号
            String mobile = UserSessionUtil.getCurrentUser().getMobileNum();
            final TextView mobileView = (TextView) findView(R.id.tv_mobile);
            // The current number is read from the session user and shown only through maskMobile.
            mobileView.setText(ValidatorUtils.maskMobile(mobile));
        } else {
            // Without a current number to show, the previous-number row is removed from the
            // layout.
            findViewById(R.id.ll_last_mobile).setVisibility(View.GONE);
        }

        clearMobileButton = findViewById(R.id.ib_clear_mobile);
        clearMobileButton.setOnClickListener(this);

        mobileInput = findViewById(R.id.et_mobile);
        codeInput = findViewById(R.id.et_mobile_code);

        countDownButton = (CountDownTimeBtn) findView(R.id.btn_mobile_code);
        countDownButton.setOnClickListener(this);

        confirmButton = findViewById(R.id.btn_ok);
        confirmButton.setOnClickListener(this);

        // On each edit, the clear button shows only while text is present and the code button is
        // enabled only for a valid mobile number. The confirm button follows isInputValid.
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the field has text; clearing it through
                // this button re-runs this watcher, which hides it again.
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobileButton.setVisibility(View.GONE);
                } else {
                    clearMobileButton.setVisibility(View.VISIBLE);
                }
                // The code button depends only on the mobile field, so it is re-enabled as soon as
                // a valid number is typed, even while a code request is in flight.
                if (ValidatorUtils.isValidMobile(s.toString())) {
                    countDownButton.setEnabled(true);
                } else {
                    countDownButton.setEnabled(false);
                }
                if (isInputValid()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });

        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing the code only changes the confirm button, since the code button depends
                // solely on the mobile field.
                if (isInputValid()) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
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
        } else if (id == R.id.btn_ok) {//确定
            verifyMobile();
        } else if (id == R.id.btn_mobile_code) {//获取验证码
            requestSmsCode();
        } else if (id == R.id.ib_clear_mobile) {
            // setText(null) empties the field and fires the watcher above, which updates all three
            // buttons.
            mobileInput.setText(null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_contract_change_mobile);
        // bookId is only carried forward to contract info in next(); nothing on this screen reads
        // it.
        changeType = getIntent().getIntExtra("mobile_change_type", 0);
        bookId = getIntent().getStringExtra("BOOK_ID");
        initToolBar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // The countdown is cancelled separately from the network request, because it runs on its
        // own once started.
        super.onDestroy();
        if (countDownButton != null) {
            countDownButton.cancelCountDown();
        }
        cancelCode();
    }

    /**
     * The code only has to be non-empty, while the mobile must pass isValidMobile; for example, a
     * code "1" with a valid number enables confirm, and a six-digit code with an empty number does
     * not.
     */
    private boolean isInputValid() {
        return !TextUtils.isEmpty(codeInput.getText().toString()) && ValidatorUtils.isValidMobile(mobileInput.getText().toString());
    }

    private void requestSmsCode() {
        String mobile = mobileInput.getText().toString();
        // Only an empty field is rejected here; invalid numbers are already kept out by the
        // watcher disabling the code button.
        if (mobile == null || mobile.length() == 0) {
            showToast("请填写手机号码");
            return;
        }
        if (countDownButton != null) {
            // The countdown starts before the request is sent, and neither callback stops it, so
            // it runs the same whether the send succeeds or fails.
            countDownButton.startCountDown();
        }
        // A previous SMS or verify request is cancelled first, so only this request's callbacks
        // can hide the loading view.
        cancelCode();
        showLoading(true);
        // Focus moves to the code field straight away, ready for the code the user is about to
        // receive.
        codeInput.requestFocus();
        HashMap<String, Object> params = new HashMap<>();
        params.put("mobileNum", mobileInput.getText().toString());
        pendingRequest = WriterApi.getInstance().sendSmsCode(params).subscribe(
                new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean success) {
                        super.onNext(success);
                        showLoading(false);
                        // On false only the loading view is hidden, with no toast.
                        if (success) {
                            showToast("获取验证码请求发送成功");
                        }
                    }

                    @Override
                    public void handleRestError(RestError e) {
                        super.handleRestError(e);
                        showLoading(false);
                        showToast("获取验证码失败：" + e.getMessage());
                    }
                }
        );
    }

    /**
     * Submits mobileNum and smsCode. Inputs are re-checked with isInputValid, so nothing is
     * sent when either one is invalid.
     */
    private void verifyMobile() {
        String mobile = mobileInput.getText().toString();
        String smsCode = codeInput.getText().toString();
        if (isInputValid()) {
            showLoading(true);
            HashMap<String, Object> params = new HashMap<>();
            params.put("mobileNum", mobile);
            params.put("smsCode", smsCode);
            // The new subscription replaces pendingRequest without cancelling the previous one.
            pendingRequest = WriterApi.getInstance().editUserInfo(params)
                    .subscribe(new RestSubscriber<EditUserInfoResponse>() {
                        @Override
                        public void onNext(EditUserInfoResponse response) {
                            super.onNext(response);
                            if (response != null) {
                                // Stores the number the server returned, not the typed one, under
                                // the current user's id as a string, before moving on to contract
                                // info.
                                UserDao.updateMobile(String.valueOf(UserSessionUtil.getCurrentUser().getUserId()), response.mobileNum);
                                showToast("手机号已验证通过！");
                                showLoading(false);
                                next();
                            } else {
                                showLoading(false);
                                showToast("手机号已验证失败");
                            }
                        }

                        @Override
                        public void handleRestError(RestError e) {
                            super.handleRestError(e);
                            showToast("手机号已验证失败：" + e.getMsg());
                            showLoading(false);
                        }
                    });
        }
    }

    /**
     * The latest SMS or verify subscription, cancelled by cancelCode.
     */
    Subscription pendingRequest;
}
