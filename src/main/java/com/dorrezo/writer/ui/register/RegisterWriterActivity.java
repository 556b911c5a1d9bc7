/*
 * Collects a pen name, checks it and submits it as a writer application. Input filters cap the
 * typing, and the register button stays disabled below two characters. A click hides the keyboard,
 * validates the text against a stricter pattern and sends it through WriterApi. On success the
 * locally stored user is rewritten with the new pen name and the progress screen replaces this
 * one. On a REST error the server message is shown as a toast, and the request subscription is
 * released in onDestroy.
 */
package com.dorrezo.writer.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.editor.TextHelper;
import app.login.LoginLauncher;
import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.UserDao;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.filter.ChapterNameFilter;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册笔名页面
 */
public class RegisterWriterActivity extends ZWBaseActivity implements View.OnClickListener {

    protected View registerButton;
    protected EditText penNameInput;

    /**
     * 验证笔名是否符合要求
     */
    private boolean validatePenName() {
        // Empty input is caught here with its own message, before the pattern check.
        String penName = penNameInput.getText().toString();
        if (penName == null || penName.length() == 0) {
            showToast("笔名不能为空");
            return false;
        }
        // Accepts only 2 to 8 characters, each either a Latin letter or a CJK ideograph in the
        // given range. Digits, spaces and punctuation fail, so "ab" passes and "a1b" is rejected.
        Pattern pattern = Pattern.compile("^[\\x{4e00}-\\x{9fa5}a-zA-Z]{2,8}$");
        Matcher matcher = pattern.matcher(penName);
        if (!matcher.matches()) {
            showToast("输入笔名不合法!");
            return false;
        }
        return true;
    }

    /**
     * 注册点击事件
     */
    protected void registerPenName() {
        AppUtil.hideKeyboardForActivity(this);
        if (validatePenName()) {
            // The base class's cancel() is called before subscription is overwritten by the new
            // request.
            cancel();
            HashMap<String, Object> map = new HashMap<>();
            map.put("penName", penNameInput.getText().toString());
            subscription = WriterApi.getInstance().applyWriter(map).subscribe(new RestSubscriber<Boolean>() {
                @Override
                public void onNext(Boolean response) {
                    super.onNext(response);
                    User user = UserSessionUtil.getCurrentUser();
                    // The current user's mobile, chars size and mobile check are kept; the pen
                    // name is stored as typed.
                    UserDao.updateUser(UserDao.fromUserWithOverrides(user,
                            user.getMobileNum(),
                            penNameInput.getText().toString().toString(),
                            "", 1, 1, 1L, user.getCharsSize(), user.getMobileCheck()));
                    // Navigation follows the local update, so the stored user already holds the
                    // new pen name when this screen finishes.
                    navigateToProgress();
                }

                @Override
                public void handleRestError(RestError error) {
                    super.handleRestError(error);
                    showToast(error.getMessage());
                }
            });
        }

    }

    protected void navigateToProgress() {
        Intent intent = new Intent(this, RegisterProgressActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a progress screen already in the task instead of
        // stacking another one. finish() takes this form off the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 初始化toolBar
     */
    protected void initToolBar() {
        setTopBarColorRes(R.color.color_f5f5f9);
        topBar.setOnClickListener(this);
    }

    /**
     * 初始化布局
     */
    protected void initView() {
        registerButton = findViewById(R.id.btn_register);
        registerButton.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_agreement)).setOnClickListener(this);
        findViewById(R.id.tv_private).setOnClickListener(this);

        EditText registerCodeInput = findViewById(R.id.et_rcode);
        // The rcode row is hidden, so only the pen name is submitted.
        findViewById(R.id.ll_code).setVisibility(View.GONE);

        penNameInput = findViewById(R.id.et_nickname);
        // The LengthFilter stops input past 8 characters, which matches the upper bound of the
        // pattern in validatePenName. ChapterNameFilter is applied after it.
        InputFilter[] filters = new InputFilter[2];
        filters[0] = new InputFilter.LengthFilter(8);
        filters[1] = new ChapterNameFilter();

        penNameInput.setFilters(filters);

        penNameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enabling at two or more characters mirrors the pattern's lower bound. Which
                // characters are allowed is still checked only on click.
                if (TextUtils.isEmpty(editable.toString()) || editable.toString().length() < 2) {
                    registerButton.setEnabled(false);
                } else {
                    registerButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped before any tracking or request starts.
        if (ClickUtils.isDoubleClick()) {//连续点击滤除
            return;
        }
        switch (v.getId()) {
            case R.id.btn_register:
                HashMap<String, String> map = new HashMap<>();
                // The click event always reports invited as 0, unlike the page event sent in
                // onCreate.
                map.put("invited", String.valueOf(0));
                trackClickEvent(pageName, "apply", map);
                registerPenName();
                break;
            case R.id.btn_top_bar_back:
                // Back returns to login with the code 10 and closes this screen.
                LoginLauncher.launch(this, 10);
                finish();
                break;
            case R.id.tv_agreement://创作者协议
                // Both policy links are opened through WebStoreUrlBuilder intents with the same
                // "20" argument.
                startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, "https://about.writer-app.example/policies/readme.author.html", "20"));
                break;
            case R.id.tv_private:
                startActivity(WebStoreUrlBuilder.getInstance().createIntent(context, "https://about.writer-app.example/policies/privacy.writer.html", "20"));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_register_writer);
        pageName = "/apply";
        initToolBar();
        initView();
        rxSubscription();
        HashMap<String, String> eventMap = new HashMap<>();
        // invited is 1 when TextHelper returns a non-empty clipboard token, else 0.
        eventMap.put("invited", String.valueOf(TextUtils.isEmpty(TextHelper.readClipboardToken()) ? 0 : 1));
        AppUtil.reportEvent(pageName, "native", eventMap);
    }

    public void rxSubscription() {
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing keeps onNext from updating the user and navigating after the activity is
        // destroyed.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }
}
