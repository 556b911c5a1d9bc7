/*
 * Lets the user set a new mobile number by requesting an SMS code and then submitting the number
 * together with that code. The send-code button starts a code request and a 60-second countdown
 * that keeps the button disabled. The OK button validates both fields and calls editUserInfo. On
 * success it stores the number returned by the server locally, returns RESULT_OK and finishes. The
 * two subscriptions and the timer are kept in fields so that a repeated action, and onDestroy, can
 * cancel them.
 */
package com.dorrezo.writer.ui.editUserInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.UserDao;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.EditUserInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;

import java.util.HashMap;

import rx.Subscription;

public class MobileEditActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * Values of the "from" extra. FROM_EXTRAT only switches the toolbar title, and any other value
     * gets the change-number title.
     */
    public static final int FROM_EDIT = 0;
    public static final int FROM_EXTRAT = 1;
    Subscription editSubscription;
    Subscription codeSubscription;
    int fromType;
    CountDownTimer countDownTimer;
    private EditText mobileInput;
    private EditText codeInput;
    private Button sendCodeButton;

    /**
     * Stops the running countdown so that onTick and onFinish stop touching the send-code button.
     * The field keeps the stopped timer.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {

            countDownTimer.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_edit_user_mobile);
        // Defaults to FROM_EDIT when the intent has no "from" extra, as happens when
        // UserInfoEditActivity starts this screen directly.
        fromType = getIntent().getIntExtra("from", FROM_EDIT);
        initToolBar();
        initView();
    }

    private void cancelEditRequest() {
        if (editSubscription != null && !editSubscription.isUnsubscribed()) {
            editSubscription.unsubscribe();
        }
    }

    protected void initToolBar() {
        if (fromType == FROM_EXTRAT) {
            topBar.setCenterTitle("验证手机号");
        } else {
            topBar.setCenterTitle("更换手机号");
        }
        topBar.setOnClickListener(this);
    }

    /**
     * Builds the launch intent with the "from" extra that onCreate reads back.
     */
    public static Intent getEditIntent(Context context, int fromType) {
        Intent intent = new Intent(context, MobileEditActivity.class);
        intent.putExtra("from", fromType);
        return intent;
    }

    protected void initView() {
        findViewById(R.id.rl_new_mobile);
        mobileInput = findViewById(R.id.et_new_mobile);
        codeInput = findViewById(R.id.et_new_mobile_code);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        sendCodeButton = findViewById(R.id.btn_new_mobile_code);
        sendCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so that one gesture cannot start two requests.
        if (ClickUtils.isDoubleClick()) return;

        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {// 返回
            AppUtil.hideKeyboardForActivity(this);
            finish();
        } else if (id == R.id.btn_ok) {
            editUserMobile();
        } else if (id == R.id.btn_new_mobile_code) {
            requestSmsCode();
        }
    }

    public void editUserMobile() {
        String mobileNum = mobileInput.getText().toString().trim();
        String smsCode = codeInput.getText().toString().trim();
        // On failure checkInput has already shown the toast for the first empty field, and nothing
        // is sent.
        if (!checkInput(mobileNum, smsCode)) {
            return;
        }

        // Unsubscribes any earlier edit request so that only the latest submission can close the
        // screen.
        cancelEditRequest();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobileNum", mobileNum);
        params.put("smsCode", smsCode);
        showLoading(true);
        editSubscription = WriterApi.getInstance().editUserInfo(params).subscribe(new RestSubscriber<EditUserInfoResponse>() {
            @Override
            public void onNext(EditUserInfoResponse response) {
                super.onNext(response);
                showLoading(false);
                // A null response hides the spinner but leaves the screen open.
                if (response != null) {
                    // Saves the number the server returned, not the typed one, keyed by the
                    // current user's id as a string.
                    UserDao.updateMobile(String.valueOf(UserSessionUtil.getCurrentUser().getUserId()), response.mobileNum);
                    // An empty Intent is still passed because UserInfoEditActivity ignores results
                    // whose data is null.
                    Intent result = new Intent();
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
            }

            @Override
            public void handleRestError(RestError errorResponse) {
                super.handleRestError(errorResponse);
                showLoading(false);
                showToast(errorResponse.getMsg());
            }
        });
    }

    public void cancelCode() {
        if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
            codeSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and both requests before teardown, so no callback updates views or calls
        // finish on a destroyed activity.
        cancelCountDown();
        cancelCode();
        cancelEditRequest();
        super.onDestroy();
    }

    private void requestSmsCode() {
        String mobileNum = mobileInput.getText().toString();
        // Only an empty field is rejected. The text is not trimmed, so a field of spaces passes
        // and is sent as typed.
        if (mobileNum == null || mobileNum.length() == 0) {
            showToast("请填写手机号码");
            return;
        }
        cancelCode();

        // The countdown starts before the request is sent and runs its full minute whatever the
        // outcome. The button stays disabled even after a failure.
        startCountDown();
        showLoading(true);


        codeInput.requestFocus();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobileNum", mobileInput.getText().toString());
        codeSubscription = WriterApi.getInstance().sendSmsCode(params).subscribe(new RestSubscriber<Boolean>() {

            @Override
            public void onNext(Boolean eitUserInfoResponse) {
                super.onNext(eitUserInfoResponse);
                showLoading(false);
                // The success toast appears only for a true answer. A false answer just hides the
                // spinner.
                if (eitUserInfoResponse) {
                    showToast("获取验证码请求发送成功");
                }
            }

            @Override
            public void handleRestError(RestError errorResponse) {
                super.handleRestError(errorResponse);
                showLoading(false);
                showToast("获取验证码失败：" + errorResponse.getMessage());
            }
        });
    }

    protected void startCountDown() {
        cancelCountDown();
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        // Counts down 60 000 ms, with a tick every 1 000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Integer division shows whole seconds left; for example, 45 300 ms remaining
                // displays 45.
                sendCodeButton.setText(millisUntilFinished / 1000 + "秒后获取验证码" );

            }

            @Override
            public void onFinish() {
                sendCodeButton.setEnabled(true);
                sendCodeButton.setTextColor(getResources().getColor(R.color.color_508cee));
                sendCodeButton.setText(R.string.login_get_sms_code);

            }
        };
        countDownTimer.start();

    }


    /**
     * The parameters are not read. Validation uses the trimmed field texts, which match what
     * editUserMobile passes.
     */
    private boolean checkInput(String newMobile, String smsCode) {
        String mobile = mobileInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("输入新手机号不能为空!");
            return false;
        } else if (TextUtils.isEmpty(code)) {
            showToast("输入新手机号验证码不能为空!");
            return false;
        }

        return true;
    }

}
