/*
 * Mobile quick-login screen: a phone number plus an SMS code logs the user in, reusing the
 * registration layout with the register shortcut hidden. onCreate adds the layout and wires the
 * views, and two text watchers keep the code button and the OK button enabled only for usable
 * input. Tapping the code button starts a 60-second resend countdown and sends the SMS request,
 * whose Subscription is kept so it can be cancelled. OK requires the agreement box, then reports
 * the login type and calls the inherited loginByPhone. onDestroy stops both the timer and any
 * pending request.
 */
package com.dorrezo.writer.ui.login;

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

public class MobileLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Shows either the request-code label or the remaining seconds, and stays disabled while
     * countDownTimer runs.
     */
    private TextView mobileCodeButton;
    private EditText mobileEditText;
    private EditText mobileCodeEditText;
    private View okButton;
    private View clearMobileButton;
    /**
     * Holds the latest SMS code request. Each requestSmsCode call replaces it, and onDestroy
     * cancels it.
     */
    Subscription codeSubscription;

    private AppCompatCheckBox serviceCheckBox;


    /**
     * 取消验证码请求
     */
    public void cancelCode() {
        // The guard makes this a no-op when there is no request or it has already finished, so
        // repeated calls do nothing extra.
        if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
            codeSubscription.unsubscribe();
        }
    }


    protected void initToolBar() {
        topBar.setCenterTitle("");
        topBar.setOnClickListener(this);
    }

    protected void initView() {

        findViewById(R.id.tv_private).setOnClickListener(this);
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        serviceCheckBox = findViewById(R.id.service_selected);
        TextView tvAgreement = findViewById(R.id.tv_agreement);
        // setFlags replaces every paint flag with the underline flag, so anti-aliasing has to be
        // turned on again on the next line.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.getPaint().setAntiAlias(true);

        TextView tvHead = findViewById(R.id.tv_head);
        tvHead.setText("手机号快速登录或注册");
        okButton = findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        serviceCheckBox = (AppCompatCheckBox) findView(R.id.service_selected);
        // INVISIBLE rather than GONE keeps the button's space in the shared layout.
        findViewById(R.id.btn_fast_reg).setVisibility(View.INVISIBLE);
        mobileCodeButton = findViewById(R.id.btn_mobile_code);
        mobileCodeButton.setOnClickListener(this);
        mobileEditText = findViewById(R.id.et_mobile);

        mobileCodeEditText = findViewById(R.id.et_mobile_code);
        clearMobileButton = findViewById(R.id.ib_clear_mobile);
        clearMobileButton.setOnClickListener(this);

        mobileEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The clear button appears only while the number field has text.
                if (TextUtils.isEmpty(s.toString())) {
                    clearMobileButton.setVisibility(View.GONE);
                } else {
                    clearMobileButton.setVisibility(View.VISIBLE);
                }

                // The code button is enabled only for a number that passes isValidMobile, and not
                // while the resend countdown runs.
                if (countDownTimer == null && ValidatorUtils.isValidMobile(s.toString())) {
                    mobileCodeButton.setEnabled(true);
                } else {
                    mobileCodeButton.setEnabled(false);
                }

                // OK needs a non-empty code and a valid number. This watcher and the code field's
                // watcher apply the same rule, so editing either field updates the button.
                if (TextUtils.isEmpty(mobileCodeEditText.getText().toString()) || !ValidatorUtils.isValidMobile(mobileEditText.getText().toString())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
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
                if (TextUtils.isEmpty(s.toString()) || !ValidatorUtils.isValidMobile(mobileEditText.getText().toString())) {
                    okButton.setEnabled(false);
                } else {
                    okButton.setEnabled(true);
                }
            }
        });

    }

    @Override
    public void onClick(View v) {

        // Repeated taps inside the ClickUtils double-click window are dropped before any branch
        // runs.
        if(ClickUtils.isDoubleClick()){
            return;
        }

        int id = v.getId();
        // initToolBar handed this listener to topBar. A click with this id hides the keyboard
        // before the page closes.
        if (id == R.id.btn_top_bar_back) {
            AppUtil.hideKeyboardForActivity(this);
            finish();
        } else if (id == R.id.btn_ok) {
            // The agreement check comes first, so nothing is reported or sent until the box is
            // ticked.
            if (!serviceCheckBox.isChecked()) {
                ToastUtil.getInstance().show("请先同意《示例投稿协议》和《隐私政策》");
                return;
            }
            AppUtil.hideKeyboardForActivity(this);
            reportLoginType("mobile");
            loginByPhone(mobileEditText.getText().toString(), mobileCodeEditText.getText().toString());
        } else if (id == R.id.btn_mobile_code) {
            AppUtil.hideKeyboardForActivity(this);
            requestSmsCode();
        } else if (id == R.id.btn_fast_reg) {
            /*注册*/
            AppUtil.hideKeyboardForActivity(this);
            startActivity(RegisterActivity.newIntent(this, RegisterActivity.REGISTER_TYPE_MOBILE));
        } else if (id == R.id.ib_clear_mobile) {
            // Emptying the field fires the number watcher, which hides this clear button and
            // re-runs both button checks.
            mobileEditText.setText("");
        } else if (id == R.id.tv_agreement) {
            startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, "https://about.example/policies/agreement.writer.html", "20"));
        } else if (id == R.id.tv_private) {
            startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, "https://about.example/policies/privacy.writer.html", "20"));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be added before initToolBar and initView, because they look up views
        // in it.
        addContentLayout(R.layout.activity_register);

        pageName = "/login/mobile";
        initToolBar();
        initView();
    }


    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching views after the screen is
        // gone. Cancelling the request stops its callbacks.
        cancelCountDown();
        cancelCode();
        super.onDestroy();
    }

    private void requestSmsCode() {
        String address = mobileEditText.getText().toString();
        // An empty number only shows a toast. No countdown or request starts.
        if (address == null || address.length() == 0) {
            showToast("请填写手机号码");
        } else {
            // Drop any earlier request so codeSubscription always holds the latest one.
            cancelCode();
            // The countdown starts before the request is sent, so the button stays locked for the
            // full minute even if sending fails.
            startCountDown();
            showLoading(true);
            mobileCodeEditText.requestFocus();

            HashMap<String, Object> args = new HashMap<>();
            args.put("mobileNum", mobileEditText.getText().toString());
            // onNext hides the loading view and shows a toast only when the answer is true; a
            // false answer just hides the view. handleRestError hides it and shows the error
            // message.
            codeSubscription = WriterApi.getInstance().sendSmsCode(args).subscribe(new RestSubscriber<Boolean>() {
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
     * Non-null while a countdown runs. onFinish sets it back to null, and the number watcher reads
     * it before it may re-enable the code button.
     */
    CountDownTimer countDownTimer;

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    protected void startCountDown() {
        // Any running timer is stopped first, so two countdowns never write to the button at once.
        cancelCountDown();
        mobileCodeButton.setEnabled(false);
        mobileCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));
        // The countdown runs 60 000 ms in total and ticks every 1 000 ms.
        countDownTimer = new CountDownTimer(60 * 1000, 1 * 1000) {
            @Override
            public void onFinish() {
                // The field is cleared before the button is re-enabled, so later edits in the
                // number field can again enable the code button.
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
