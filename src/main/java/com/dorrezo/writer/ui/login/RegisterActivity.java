/*
 * Registration screen with two modes, chosen by the "loginType" extra: REGISTER_TYPE_MOBILE
 * registers with a phone number and SMS code, and REGISTER_TYPE_DORREZO also shows and requires a
 * password typed twice. The code button always runs the inherited checkMobile with the mode number
 * first, and a password submit does so when the number has changed. checkMobileRegistered then
 * either stops on an already registered number or goes on to requestSmsCode or
 * loginByMobilePassword. mobileNumber remembers the number a code was requested for. Four text
 * watchers share isInputValid to enable submit, and a 60-second countdown locks the code button
 * after each request.
 */
package com.dorrezo.writer.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.ValidatorUtils;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.writer.R;

import java.util.HashMap;

import api.book.WriterApi;
import app.net.RestSubscriber;
import rx.Subscription;

/**
 * 短信验证码/设置密码页面
 */

public class RegisterActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Fields shared by both registration types. The password fields are used only for
     * REGISTER_TYPE_DORREZO.
     */
    private TextView mobileCodeButton;
    private EditText mobileEditText;
    private EditText mobileCodeEditText;
    private EditText passwordEditText;
    private EditText repeatPasswordEditText;
    private View submitButton;
    private View clearMobileButton;
    /**
     * Holds the latest SMS code request. cancelCode drops it before each new request and again in
     * onDestroy.
     */
    Subscription codeSubscription;
    /*
     验证码注册
     */
    public static final int REGISTER_TYPE_MOBILE = 0;
    /*
     设置密码注册
     */
    public static final int REGISTER_TYPE_DORREZO = 1;


    /**
     * 取消定时器
     */
    private void cancelTimer() {
        // This only cancels. countDownTimer keeps its reference until startCountDown replaces it
        // or onFinish clears it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Set once in onCreate from the intent. initView and isInputValid read it, so it must be set
     * before initView runs.
     */
    int registerType;
    private AppCompatCheckBox agreementCheckBox;

    /**
     * 注册
     * @param type 注册类型
     */
    public static Intent newIntent(Context context, int type) {
        // The type is stored under the "loginType" key that onCreate reads back. Any value other
        // than REGISTER_TYPE_MOBILE takes the password branch in onClick and isInputValid.
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("loginType", type);
        return intent;
    }

    /**
     * 取消短信验证码请求
     */
    public void cancelCode() {
        // Does nothing when there is no request or it has already finished.
        if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
            codeSubscription.unsubscribe();
        }
    }

    /**
     * The number the last code request was made for. It stays null until then, so a password-type
     * submit with no code requested always goes through checkMobile first.
     */
    String mobileNumber;

    @Override
    public void checkMobileFailure(boolean isSuccess, RestError restError, int type) {
        /** 检查手机号码失败时提示 */
        showToast(restError.getMsg());
    }

    /**
     * 检查手机号码是否已经注册
     *
     * @param result 是否已注册
     * @param from   0验证码注册，1设置密码注册
     */
    @Override
    public void checkMobileRegistered(boolean result, int from) {
        // A registered number stops both flows here with a toast.
        if (result) {
            showToast("该手机号已注册");
        } else {
            if (from == REGISTER_TYPE_MOBILE) {
                // The number is remembered before the request, so a later password submit with the
                // same number can skip checkMobile.
                mobileNumber = mobileEditText.getText().toString();
                requestSmsCode();
            } else if (from == REGISTER_TYPE_DORREZO) {
                // All three fields are read now, when the callback runs, not when submit was
                // tapped.
                loginByMobilePassword(mobileEditText.getText().toString(), mobileCodeEditText.getText().toString(), passwordEditText.getText().toString());
            }
        }
    }

    protected void initToolBar() {
        topBar.setCenterTitle("");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        //注册按钮先隐藏
        findViewById(R.id.btn_fast_reg).setVisibility(View.INVISIBLE);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_private).setOnClickListener(this);
        agreementCheckBox = findViewById(R.id.service_selected);

        TextView tvHead = findViewById(R.id.tv_head);
        tvHead.setText("示例账号注册");

        //如果是设置密码注册，那么显示密码相关输入控件
        if (registerType == REGISTER_TYPE_DORREZO) {
            findViewById(R.id.ll_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_rpwd).setVisibility(View.VISIBLE);
        }
        TextView tvAgreement = findViewById(R.id.tv_agreement);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing is set
        // again next.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.getPaint().setAntiAlias(true);
        submitButton = findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(this);
        clearMobileButton = findViewById(R.id.ib_clear_mobile);
        clearMobileButton.setOnClickListener(this);

        findViewById(R.id.btn_fast_reg).setOnClickListener(this);
        mobileCodeButton = findViewById(R.id.btn_mobile_code);
        mobileCodeButton.setOnClickListener(this);
        mobileEditText = findViewById(R.id.et_mobile);
        mobileCodeEditText = findViewById(R.id.et_mobile_code);
        passwordEditText = findViewById(R.id.et_pwd);
        repeatPasswordEditText = findViewById(R.id.et_rpwd);

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button shows only while the number field has text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobileButton.setVisibility(View.GONE);
                } else {
                    clearMobileButton.setVisibility(View.VISIBLE);
                }

                // Typing can enable the code button only while no countdown runs, because onFinish
                // is what clears countDownTimer.
                if (countDownTimer == null && ValidatorUtils.isValidMobile(s.toString())) {
                    mobileCodeButton.setEnabled(true);
                } else {
                    mobileCodeButton.setEnabled(false);
                }
                // isInputValid applies the per-type field rules. All four watchers share
                // it, so submit state follows whichever field changed last.
                if (isInputValid()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        mobileCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code, password and repeat watchers all just re-evaluate isInputValid.
                if (isInputValid()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInputValid()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

        repeatPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (isInputValid()) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Taps inside the ClickUtils double-click window are ignored.
        if(ClickUtils.isDoubleClick()){
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.btn_ok) {
            AppUtil.hideKeyboardForActivity(this);

            // This runs for both types. With both password fields empty the strings match and the
            // check passes. A mismatch is reported before the agreement check.
            if (!passwordEditText.getText().toString().equals(repeatPasswordEditText.getText().toString())) {
                showToast("二次密码输入不一致！");
                return;
            }

            if (!agreementCheckBox.isChecked()) {
                ToastUtil.getInstance().show("请先同意《示例投稿协议》和《隐私政策》");
                return;
            }

            // The code-only type submits with loginByAccount. The password type registers directly
            // only if the number still matches mobileNumber; otherwise it re-checks with
            // checkMobile.
            if (registerType == REGISTER_TYPE_MOBILE) {
                loginByAccount(mobileEditText.getText().toString(), mobileCodeEditText.getText().toString());
            } else {
                // Example: a code is requested for number A, then the field is changed to B.
                // mobileNumber is still A, so submit calls checkMobile(B, 1), and registration
                // goes on only from checkMobileRegistered.
                if (mobileEditText.getText().toString().equals(mobileNumber)) {
                    loginByMobilePassword(mobileEditText.getText().toString(), mobileCodeEditText.getText().toString(), passwordEditText.getText().toString());
                } else {
                    checkMobile(mobileEditText.getText().toString(), 1);
                }
            }
        } else if (id == R.id.btn_mobile_code) {
            /** 获取短信验证码 */
            AppUtil.hideKeyboardForActivity(this);
            // The 0 equals REGISTER_TYPE_MOBILE, so the SMS request is sent only once
            // checkMobileRegistered reports the number free.
            checkMobile(mobileEditText.getText().toString(), 0);
        } else if (id == R.id.tv_agreement) {
            startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, "https://about.example/policies/agreement.writer.html", "20"));
        } else if (id == R.id.tv_private) {
            startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, "https://about.example/policies/privacy.writer.html", "20"));
        } else if (id == R.id.ib_clear_mobile) {
            // Clearing fires the number watcher, which hides this button and re-evaluates both
            // action buttons.
            mobileEditText.setText("");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_register);
        // A missing extra falls back to code-only registration.
        registerType = getIntent().getIntExtra("loginType", REGISTER_TYPE_MOBILE);

        pageName = "/login/mian";
        initToolBar();
        // initView reads registerType, so it runs after the extra is read.
        initView();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown and the pending request, so neither touches views after the screen
        // is destroyed.
        cancelTimer();
        cancelCode();
        super.onDestroy();
    }

    private boolean isInputValid() {
        // Password equality is not checked here; onClick does that at submit time. For example, a
        // code, a valid number and passwords "a" and "b" enable submit, and onClick then rejects
        // the mismatch.
        if (registerType == REGISTER_TYPE_MOBILE) {
            return !(TextUtils.isEmpty(mobileCodeEditText.getText().toString()) || !ValidatorUtils.isValidMobile(mobileEditText.getText().toString()));
        } else {
            return !(TextUtils.isEmpty(passwordEditText.getText().toString()) || TextUtils.isEmpty(repeatPasswordEditText.getText().toString()) || TextUtils.isEmpty(mobileCodeEditText.getText().toString()) || !ValidatorUtils.isValidMobile(mobileEditText.getText().toString()));
        }
    }

    /**
     * Non-null while a countdown runs. onFinish resets it to null, and the number watcher checks
     * that.
     */
    CountDownTimer countDownTimer;

    /**
     * 重新发送验证码
     */
    private void requestSmsCode() {
        String address = mobileEditText.getText().toString();
        // An empty number only shows a toast. No countdown or request starts.
        if (address == null || address.length() == 0) {
            showToast("请填写手机号码");
        } else {
            // Drop any earlier request so codeSubscription holds only the latest one.
            cancelCode();
            // The countdown starts before sending, so the button stays locked for the full minute
            // even if the request fails.
            startCountDown();
            showLoading(true);
            mobileCodeEditText.requestFocus();

            HashMap<String,Object> map = new HashMap<>();
            map.put("mobileNum",mobileEditText.getText().toString());
            // A true answer shows a success toast, and a false one just hides the loading view. An
            // error hides the view and shows the message.
            codeSubscription = WriterApi.getInstance().sendSmsCode(map).subscribe(new RestSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean aBoolean) {
                    super.onNext(aBoolean);

                    showLoading(false);
                    if (aBoolean) {
                        showToast("获取验证码请求发送成功");
                    }
                }

                @Override
                public void handleRestError(RestError error) {
                    super.handleRestError(error);
                    showLoading(false);
                    showToast("获取验证码失败：" + error.getMessage());
                }
            });

        }
    }

    /**
     * 修改button，设置倒计时
     */
    protected void startCountDown() {
        cancelTimer();
        mobileCodeButton.setEnabled(false);
        mobileCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        // The countdown runs 60 000 ms in total, in 1 000 ms steps.
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onFinish() {
                countDownTimer = null;
                mobileCodeButton.setEnabled(true);
                mobileCodeButton.setTextColor(getResources().getColor(R.color.color_508cee));
                mobileCodeButton.setText(R.string.login_get_sms_code);//修改显示
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: with 42 700 ms left, the button shows
                // "42秒后重发".
                mobileCodeButton.setText(millisUntilFinished / 1000 + "秒后重发");//修改显示
            }
        };

        countDownTimer.start();//开始计时

    }
}
