/*
 * Runs the username/password login screen on top of BaseLoginActivity. onCreate adds the layout,
 * sets pageName, then wires the toolbar and views. Focus listeners and text watchers keep the
 * clear button, the password-toggle button and the login button's enabled state in step with the
 * two fields. onClick drops rapid repeat taps, then handles back, clear, show/hide password,
 * registration and login; login needs the service checkbox checked before it reports the login
 * type and calls the inherited loginByUserName. showBanner and hideBanner slide the group
 * container's top margin between -50dp and 0, and both go through one shared animator.
 */
package com.dorrezo.writer.ui.login;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.ValueAnimator;

import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;

public class DorrezoLoginActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Its layout params are cast to LinearLayout.LayoutParams by both banner animations, so this
     * view must sit inside a LinearLayout.
     */
    View groupsContainer;

    EditText userNameEdit;
    EditText passwordEdit;
    View clearUserNameButton;
    ImageButton passwordToggleButton;
    View loginButton;

    /**
     * False means the password is masked; only the toggle branch of onClick flips it, in step with
     * the transformation method and icon.
     */
    boolean passwordVisible = false;

    private AppCompatCheckBox serviceCheckBox;

    /**
     * The margin is driven by getAnimatedFraction, the interpolated 0 to 1 progress, not by the
     * animated value. So the ofFloat range does not set the direction; the formula does. Example:
     * at fraction 0.5 the margin is -50dp * 0.5, i.e. -25dp in pixels, truncated to an int.
     */
    public void showBanner() {
        // Cancel any running banner animation first, so two animators never write the same margin
        // at once.
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }

        bannerAnimator = ValueAnimator.ofFloat(0f, 1f);
        bannerAnimator.setDuration(200L);
        bannerAnimator.setInterpolator(new DecelerateInterpolator());
        bannerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float pos = animator.getAnimatedFraction();

                // Moves the group from -50dp back to its original top margin
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupsContainer.getLayoutParams();
                lp.topMargin = (int) (ScreenUtils.dpToPx(getApplicationContext(), -50f) * (1 - pos));
                groupsContainer.setLayoutParams(lp);
            }
        });

        bannerAnimator.start();
    }


    /**
     * Shared by showBanner and hideBanner; each call replaces it with a fresh animator after
     * cancelling the old one.
     */
    ValueAnimator bannerAnimator;

    /**
     * Mirror of showBanner: the margin starts at 0 (fraction 0) and ends at -50dp (fraction 1),
     * pulling the group up.
     */
    public void hideBanner() {
        if (bannerAnimator != null) {
            bannerAnimator.cancel();
        }

        bannerAnimator = ValueAnimator.ofFloat(1f, 0f);
        bannerAnimator.setDuration(200L);
        bannerAnimator.setInterpolator(new DecelerateInterpolator());
        bannerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float pos = animator.getAnimatedFraction();

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) groupsContainer.getLayoutParams();
                lp.topMargin = (int) (ScreenUtils.dpToPx(getApplicationContext(), -50f) * pos);
                groupsContainer.setLayoutParams(lp);
            }
        });

        bannerAnimator.start();
    }

    /**
     * Clears the centre title and makes this activity the top bar's click listener; onClick
     * handles that through the btn_top_bar_back id.
     */
    protected void initToolBar() {
        topBar.setCenterTitle("");
        topBar.setOnClickListener(this);
    }

    /**
     * Must run after addContentLayout in onCreate; otherwise findViewById cannot find these views.
     */
    protected void initView() {
        groupsContainer = findViewById(R.id.groups);

        userNameEdit = findViewById(R.id.et_dorrezo_user_name);
        clearUserNameButton = findViewById(R.id.ib_clear_dorrezo_user_name);
        passwordEdit = findViewById(R.id.et_password);
        passwordToggleButton = findViewById(R.id.ib_password_style_change);
        findViewById(R.id.btn_fast_reg).setOnClickListener(this);
        loginButton = findViewById(R.id.btn_dorrezo_login);
        loginButton.setOnClickListener(this);
        clearUserNameButton.setOnClickListener(this);
        passwordToggleButton.setOnClickListener(this);

        serviceCheckBox = findViewById(R.id.service_selected);

        // The clear button shows only while the username field has focus and holds text.
        userNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(userNameEdit.getText().toString())) {
                    clearUserNameButton.setVisibility(View.VISIBLE);
                } else {
                    clearUserNameButton.setVisibility(View.GONE);
                }
            }
        });
        // The toggle's visibility here depends only on whether the password has text, not on
        // focus.
        passwordEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    passwordToggleButton.setVisibility(View.VISIBLE);
                } else {
                    passwordToggleButton.setVisibility(View.GONE);
                }
            }
        });
        userNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    clearUserNameButton.setVisibility(View.GONE);
                }else{
                    clearUserNameButton.setVisibility(View.VISIBLE);
                }
                if (TextUtils.isEmpty(s.toString())||TextUtils.isEmpty(passwordEdit.getText().toString())) {
                    loginButton.setEnabled(false);
                }else{
                    loginButton.setEnabled(true);
                }
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())||TextUtils.isEmpty(userNameEdit.getText().toString())) {
                    loginButton.setEnabled(false);
                }else{
                    loginButton.setEnabled(true);
                }
                if (TextUtils.isEmpty(s.toString())) {
                    passwordToggleButton.setVisibility(View.GONE);
                } else {
                    passwordToggleButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils counts as a double click are ignored for every button.
        if (ClickUtils.isDoubleClick()) {
            return;
        }

        final int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            AppUtil.hideKeyboardForActivity(this);
            finish();
        } else if (id == R.id.ib_clear_dorrezo_user_name) {
            // Setting empty text fires the username watcher, which hides the clear button and
            // disables login.
            userNameEdit.setText("");
        } else if (id == R.id.ib_password_style_change) {
            // Toggling an empty password does nothing, so the flag and the icon stay as they are.
            if(TextUtils.isEmpty(passwordEdit.getText().toString())){
                return;
            }
            // Currently shown, so mask it again; otherwise show plain text. The icon is swapped in
            // each branch to match the new state.
            if (passwordVisible) {
                passwordEdit.setTransformationMethod(PasswordTransformationMethod
                        .getInstance());
                passwordToggleButton.setImageResource(R.drawable
                        .ic_login_password_visible);


            } else {
                passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                        .getInstance());
                passwordToggleButton.setImageResource(R.drawable
                        .ic_login_password_invisible);
            }
            passwordVisible = !passwordVisible;

            // Swapping the transformation method can move the cursor, so it is put back after the
            // last character while the field is focused.
            if (passwordEdit.hasFocus()) {
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        } else if (id == R.id.btn_fast_reg) {
            AppUtil.hideKeyboardForActivity(this);
            startActivity(RegisterActivity.newIntent(this, 1));
        } else if (id == R.id.btn_dorrezo_login) {
            // Without the agreement box checked, a toast is shown and no request is sent.
            if(!serviceCheckBox.isChecked()){
                ToastUtil.getInstance().show("请先同意《示例投稿协议》和《隐私政策》");
                return;
            }
            AppUtil.hideKeyboardForActivity(this);
            // The login type is reported before the request starts, so it is recorded even if the
            // login later fails.
            reportLoginType("dorrezo");
            loginByUserName(userNameEdit.getText().toString(), passwordEdit.getText().toString());
        }

    }

    /**
     * Order matters: the layout must be added before initView looks up views, and pageName is set
     * before the toolbar and views are wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_dorrezo_login);
        pageName = "/login/dorrezo";

        initToolBar();
        initView();
    }
}
