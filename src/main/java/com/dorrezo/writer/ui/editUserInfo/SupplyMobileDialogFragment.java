/*
 * A dialog that cannot be cancelled and collects a mobile number and SMS code to verify the user's
 * phone. It follows the same request-code, countdown and submit flow as MobileEditActivity.
 * Messages and loading state do not go to its own views; they go to the host activity through
 * InteractionListener, which onAttach requires. A successful submit stores the returned number and
 * reports success, and any response to the submit closes the dialog. onDetach drops the host
 * references, so every host callback is guarded by a null check.
 */
package com.dorrezo.writer.ui.editUserInfo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;

import rx.Subscription;

public class SupplyMobileDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * The host activity, cast in onAttach and cleared in onDetach, which is why each callback
     * checks it for null.
     */
    InteractionListener listener;
    Subscription codeSubscription;
    private Subscription submitSubscription;
    CountDownTimer countDownTimer;

    private EditText mobileInput;
    private EditText codeInput;
    private Button sendCodeButton;
    /**
     * Held only to check isFinishing before dismissing; cleared in onDetach.
     */
    private Activity activity;

    private void requestCode() {
        String mobileNum = mobileInput.getText().toString();
        // Only an empty field is rejected here, and the text is not trimmed.
        if (mobileNum == null || mobileNum.length() == 0) {
            if (listener != null) {
                listener.supplyShowMsg("请填写手机号码");
            }
            return;
        }
        // Drops any earlier code request so its callbacks cannot report after the new one.
        cancelCodeRequest();

        // Disables the send button for one minute before the request goes out, regardless of its
        // result.
        startCountDown();
        if (listener != null) {
            listener.supplyShowLoading(true);

        }

        codeInput.requestFocus();

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobileNum", mobileInput.getText().toString());
        // The success message is reported only when the server answers true.
        codeSubscription = WriterApi.getInstance().sendSmsCode(params).subscribe(new RestSubscriber<Boolean>() {

            @Override
            public void onNext(Boolean eitUserInfoResponse) {
                super.onNext(eitUserInfoResponse);
                if (listener != null) {
                    listener.supplyShowLoading(false);
                    // Boolean.TRUE.equals treats both false and null as failure, so each answer
                    // produces one report.
                    if (Boolean.TRUE.equals(eitUserInfoResponse)) {
                        listener.supplyReult("获取验证码请求发送成功", false);
                    } else {
                        listener.supplyReult("获取验证码失败", false);
                    }
                }
            }

            @Override
            public void handleRestError(RestError errorResponse) {
                super.handleRestError(errorResponse);
                if (listener != null) {
                    listener.supplyShowLoading(false);
                    listener.supplyReult("获取验证码失败：" + errorResponse.getMessage(), false);
                }
            }
        });
    }

    /**
     * Creates the fragment with no arguments; all input comes from its views.
     */
    public static SupplyMobileDialogFragment newInstance() {
        SupplyMobileDialogFragment frag = new SupplyMobileDialogFragment();

        return frag;
    }




    /**
     * Setting the field to null makes repeated calls harmless when both dismissDialog and onDetach
     * run.
     */
    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void submit() {
        String mobileNum = mobileInput.getText().toString();
        String smsCode = codeInput.getText().toString();
        // Unlike MobileEditActivity, the raw untrimmed texts are checked and sent.
        if (!checkInput(mobileNum, smsCode)) {
            return;
        }

        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("mobileNum", mobileNum);
        params.put("smsCode", smsCode);

        if (listener != null) {
            listener.supplyShowLoading(true);
        }

        submitSubscription = WriterApi.getInstance().editUserInfo(params).subscribe(new RestSubscriber<EditUserInfoResponse>() {
            @Override
            public void onNext(EditUserInfoResponse response) {
                super.onNext(response);
                if (listener != null) {
                    listener.supplyShowLoading(false);
                }
                // Success is reported only for a non-null response, after the returned number has
                // been stored for the current user.
                if (response != null) {
                    UserDao.updateMobile(String.valueOf(UserSessionUtil.getCurrentUser().getUserId()), response.mobileNum);
                    if (listener != null) {
                        listener.supplyReult("手机号已验证通过！", true);
                    }

                }
                // Closes after any response, including null. Only handleRestError keeps the dialog
                // open so the user can retry.
                dismissDialog();


            }

            @Override
            public void handleRestError(RestError errorResponse) {
                super.handleRestError(errorResponse);
                if (listener != null) {
                    listener.supplyShowLoading(false);
                    listener.supplyReult(errorResponse.getMsg(), false);
                }
            }
        });
    }

    public void cancelCodeRequest() {
        if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
            codeSubscription.unsubscribe();
        }
    }

    /**
     * Stops the countdown and hides the keyboard. It then dismisses with state loss allowed, so
     * the call works after the host has saved its state. Nothing is dismissed when the activity is
     * null or finishing.
     */
    public void dismissDialog() {
        cancelCountDown();
        AppUtil.hideKeyboardForDialog(getDialog());
        if (activity != null && !activity.isFinishing()) {
            super.dismissAllowingStateLoss();
        }
    }

    protected void startCountDown() {
        cancelCountDown();
        sendCodeButton.setEnabled(false);
        sendCodeButton.setTextColor(getResources().getColor(R.color.color_cccccc));

        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(millisUntilFinished / 1000 + "秒后重新获取");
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity reference is kept only when the context is an Activity.
        if (context instanceof Activity){
            this.activity =(Activity) context;
        }
        // A host that does not implement InteractionListener fails at attach time with a
        // RuntimeException.
        if (context instanceof InteractionListener) {
            listener = (InteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement XmlViewDialogInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) return;

        int id = v.getId();
        if (id == R.id.iv_close) {
            dismissDialog();
        } else if (id == R.id.btn_ok) {
            submit();
        } else if (id == R.id.btn_new_mobile_code) {
            requestCode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Removes the dialog title; theme 0 keeps the default dialog theme. This has to run before
        // the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Back presses and outside taps cannot close the dialog. Only the close icon or a submit
        // response dismisses it.
        this.setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_supply_mobile, container,
                false);

        mobileInput = view.findViewById(R.id.et_new_mobile);
        codeInput = view.findViewById(R.id.et_new_mobile_code);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        sendCodeButton = view.findViewById(R.id.btn_new_mobile_code);
        sendCodeButton.setOnClickListener(this);
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDetach() {
        // Clears the host references and stops the timer and the submit request. Once listener is
        // null, the code request's callbacks do nothing beyond their super calls.
        super.onDetach();
        listener = null;
        activity =null;
        cancelCountDown();
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            submitSubscription.unsubscribe();
        }
    }



    @Override
    public void onStart() {
        // Sets the dialog window's background to the transparent colour before the dialog is
        // shown.
        getDialog().getWindow().setBackgroundDrawableResource(R.color.transparent);
        super.onStart();
    }

    /**
     * supplyReult's success flag is true only after a submitted number has been stored.
     * supplyShowMsg is used only for the empty-number prompt on a code request.
     */
    public interface InteractionListener {

        void supplyReult(String msg, boolean success);

        void supplyShowLoading(boolean isShow);

        void supplyShowMsg(String msg);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (null == manager) {
            return;
        }
        // Shows only when no dialog exists or it is not showing, so repeated calls do not stack.
        if (getDialog() == null || !getDialog().isShowing()) {
            try {
                // Any exception from super.show is caught and dropped, so a failed show leaves the
                // dialog off screen without crashing.
                super.show(manager, tag);
            } catch (Exception e) {
            }
        }
    }

    private boolean checkInput(String newMobile, String smsCode) {
        // Fails when either field is empty and reports one combined message as an unsuccessful
        // result.
        if (TextUtils.isEmpty(newMobile) || TextUtils.isEmpty(smsCode)) {
            if (listener != null) {
                listener.supplyReult("手机号或验证码不能为空！", false);
            }

            return false;
        }

        return true;
    }
}
