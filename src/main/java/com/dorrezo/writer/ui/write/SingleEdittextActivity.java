/*
 * Runs a one-field text editor whose title, hint, filters, height and length limits come from the
 * EDIT_TYPE extra, with types 0 to 5. The confirm button checks the text against minLength, and
 * for type 4 against a pen-name pattern. Type 5 saves the value as the user's QQ through
 * WriterApi.editUserInfo and UserDao. Every other type returns the text to the caller with
 * EDIT_TYPE and EDIT_INFO.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.book.WriterApi;
import api.repository.UserDao;
import app.net.RestSubscriber;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.EditUserInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.filter.ChapterNameFilter;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Subscription;

public class SingleEdittextActivity extends ZWBaseActivity implements View.OnClickListener {
    /**
     * Holds the pending QQ request so it can be cancelled before a new one starts and when the
     * screen is destroyed.
     */
    Subscription editSubscription;
    private int editType;
    private String editInfo;
    /**
     * Set per edit type in initView. maxLength only feeds the counter text; minLength is checked
     * when the confirm button is pressed.
     */
    private int maxLength;
    private int minLength;
    private EditText inputView;
    private TextView wordNumView;

    /**
     * A previous request is cancelled first. On success the QQ value returned by the server is
     * stored, not the typed string, and the screen closes with RESULT_OK. A null response only
     * hides the loading state.
     */
    public void editUserQQ(String qq) {
        cancelSubscription();
        HashMap<String, Object> apiParams = new HashMap<>();
        apiParams.put("qq", qq);
        showLoading(true);
        editSubscription = WriterApi.getInstance().editUserInfo(apiParams).subscribe(new RestSubscriber<EditUserInfoResponse>() {
            @Override
            public void onNext(EditUserInfoResponse editUserInfoResponse) {
                super.onNext(editUserInfoResponse);
                showLoading(false);
                if (editUserInfoResponse != null) {
                    UserDao.updateQq(String.valueOf(UserSessionUtil.getCurrentUser().getUserId()), editUserInfoResponse.qq);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            public void handleRestError(RestError e) {
                super.handleRestError(e);
                showLoading(false);
                // On failure the screen stays open with the typed text, so the user can retry.
                showToast(e.getMsg());
            }
        });
    }

    /**
     * Runs after initView because case 0 hides wordNumView, which initView binds. Type values
     * outside 0–5 get no title.
     */
    protected void initToolBar() {

        switch (editType) {
            case 0:
                topBar.setCenterTitle("作品名称");
                wordNumView.setVisibility(View.GONE);
                break;
            case 1:
                topBar.setCenterTitle("作品介绍");
                break;
            case 2:
                topBar.setCenterTitle("作者的话");
                break;
            case 3:
                topBar.setCenterTitle("咨询反馈");
                break;
            case 4:
                topBar.setCenterTitle("修改笔名");
                break;
            case 5:
                topBar.setCenterTitle("常用QQ");
                break;
        }
        topBar.setOnClickListener(this);
    }

    /**
     * Each case sets hint, limits and height. Only types 0 and 1 install a LengthFilter; type 0
     * also adds ChapterNameFilter and single-line input.
     */
    protected void initView() {
        wordNumView = findViewById(R.id.tv_word_num);
        inputView = findViewById(R.id.et_input);
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows typed length over the type's maximum; for example 5 characters in a pen
                // name reads "5/8".
                wordNumView.setText(editable.length() + "/" + maxLength);
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(this);
        switch (editType) {
            case 0:
                InputFilter[] filters = new InputFilter[2];
                filters[0] = new InputFilter.LengthFilter(15);
                filters[1] = new ChapterNameFilter();
                inputView.setFilters(filters);
                inputView.setHint(R.string.create_writter_name_hint);
                inputView.setSingleLine();
                minLength = 2;
                maxLength = 15;
                inputView.setHeight(App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_88));
                break;
            case 1:
                InputFilter[] filters1 = new InputFilter[1];
                filters1[0] = new InputFilter.LengthFilter(300);
                inputView.setFilters(filters1);
                inputView.setHint(R.string.create_writter_introduce_hint);
                minLength = 20;
                maxLength = 300;
                inputView.setHeight(App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_155));
                break;
            // No input filter is set here, so typing past 300 is not blocked; only the counter
            // reflects the limit.
            case 2:
                inputView.setHint(R.string.intent_writter_introduce_hint);
                minLength = 0;
                maxLength = 300;
                inputView.setHeight(App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_155));
                break;
            case 3:
                inputView.setHint(R.string.feedback_hint);
                minLength = 0;
                maxLength = 1000;
                inputView.setHeight(App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_155));
                break;
            case 4:
                inputView.setHint(R.string.penNmae_hit);
                minLength = 2;
                maxLength = 8;
                inputView.setHeight(App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_88));
                break;
            // Digits-only keyboard for the QQ number, between 2 and 11 characters.
            case 5:
                inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
                inputView.setHint(R.string.qq_hint);
                minLength = 2;
                maxLength = 11;
                inputView.setHeight(App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_88));
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) return;
        switch (view.getId()) {
            case R.id.btn_top_bar_back:
                AppUtil.hideKeyboardForActivity(this);
                finish();
                break;
            case R.id.btn_ok:
                String content = inputView.getText().toString();
                // The pattern allows 2 to 8 characters, each a CJK ideograph in U+4E00–U+9FA5 or
                // an ASCII letter. "ab1" fails on the digit before the length check runs.
                if (editType == 4) {
                    Pattern p = Pattern.compile("^[\\x{4e00}-\\x{9fa5}a-zA-Z]{2,8}$");
                    Matcher m = p.matcher(content);
                    if (!m.matches()) {
                        showToast("输入笔名不合法!");
                        return;
                    }
                }
                // Example: an introduction (type 1) of 15 characters is below minLength 20 and is
                // rejected with a toast.
                if (content.length() < minLength) {
                    showToast("输入内容 不足" + minLength + "字");
                    return;
                }
                AppUtil.hideKeyboardForActivity(this);
                // Only the QQ type goes to the server; the caller receives the result later
                // through editUserQQ's success path.
                if (editType == 5) {
                    editUserQQ(content);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("EDIT_TYPE", editType);
                    intent.putExtra("EDIT_INFO", inputView.getText().toString());
                    setResult(RESULT_OK, intent);
                    finish();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_single_edittext);

        // Saved state takes precedence over the Intent; a missing type defaults to 0.
        if (savedInstanceState != null) {
            editInfo = savedInstanceState.getString("EDIT_INFO");
            editType = savedInstanceState.getInt("EDIT_TYPE", 0);
        } else {
            editInfo = getIntent().getStringExtra("EDIT_INFO");
            editType = getIntent().getIntExtra("EDIT_TYPE", 0);
        }
        setTopBarColorRes(R.color.white);
        // initView must run before initToolBar, and setText runs last so the TextWatcher already
        // fills the counter for the initial text.
        initView();
        initToolBar();
        inputView.setText(editInfo);
    }

    @Override
    protected void onDestroy() {
        // Cancels the QQ request so its callbacks do not run after the screen is gone.
        cancelSubscription();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("EDIT_TYPE", editType);
        // Saves the initial editInfo, not the text currently in the field.
        outState.putString("EDIT_INFO", editInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Unsubscribes only a request that is still active; calling it with no request or a finished
     * one does nothing.
     */
    private void cancelSubscription() {
        if (editSubscription != null && !editSubscription.isUnsubscribed()) {
            editSubscription.unsubscribe();
        }
    }
}
