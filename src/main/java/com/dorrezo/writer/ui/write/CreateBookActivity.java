/*
 * Collects a new book's name and description, validates them and submits them through
 * ApiClient.createBook. Success returns to MainActivity on tab index 1. The description is capped
 * at maxDescLength by an input filter, and a TextWatcher keeps a live "count/max" counter. Field
 * text survives recreation through onSaveInstanceState and onCreate. One subscription field holds
 * the request; cancel() ends it before a new submit and in onDestroy.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.rx.ApiSubscriber;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.ApiClient;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.main.MainActivity;

import java.util.HashMap;

/**
 * 创建作品
 */

public class CreateBookActivity extends ZWBaseActivity implements View.OnClickListener {

    private TextView wordCountView;
    private EditText bookNameEdit, bookDescEdit;

    /**
     * Drives both the input filter and the counter text; the initial "0/300" in onCreate is
     * written literally and only matches while this stays 300.
     */
    int maxDescLength = 300;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_create_book);
        pageName = "/book/create";
        initTopBar();
        initViews();
        // Restoring text through setText fires the watcher, so the counter is rebuilt from the
        // restored description rather than set directly.
        if (savedInstanceState != null) {
            String bookName = savedInstanceState.getString("BOOK_NAME");
            String bookDesc = savedInstanceState.getString("BOOK_INTRO");
            bookNameEdit.setText(bookName);
            bookDescEdit.setText(bookDesc);
        } else {
            wordCountView.setText("0/300");
        }
    }

    @Override
    protected void initTopBar() {
        topBar.setCenterTitle("创建作品");
        topBar.setOnClickListener(this);
        setStatusBarColor(R.color.white);
    }

    @Override
    protected void initViews() {
        wordCountView = (TextView) findView(R.id.tv_word_num);
        bookNameEdit = (EditText) findView(R.id.tv_bookname);
        bookDescEdit = (EditText) findView(R.id.tv_bookdes);
        // The length filter truncates typed or pasted input, so the description can never exceed
        // maxDescLength characters and the counter never shows more than 300/300.
        InputFilter[] filters = { new InputFilter.LengthFilter(maxDescLength) };
        bookDescEdit.setFilters(filters);

        findViewById(R.id.btn_create).setOnClickListener(this);
        bookDescEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                wordCountView.setText(s.length() + "/" + maxDescLength);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (ClickUtil.isFastClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.btn_top_bar_back) { // 后退
            finish();
        } else if (id == R.id.btn_create) { // 提交创建
            submitCreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_NAME", bookNameEdit.getText().toString());
        outState.putString("BOOK_INTRO", bookDescEdit.getText().toString());
        super.onSaveInstanceState(outState);
    }

    /**
     * Both fields are checked after trimming. The name needs at least 2 characters and the
     * description at least 20, so "  ab  " passes as a name while 19 real characters plus spaces
     * fail. The empty checks come first to give a distinct message.
     */
    private boolean validateInput() {
        String bookName = bookNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(bookName)) {
            showToast("作品名称不能为空！");
            return false;
        }
        if (bookName.length() < 2) {
            showToast("作品名称长度不够！");
            return false;
        }

        String bookDesc = bookDescEdit.getText().toString().trim();

        if (TextUtils.isEmpty(bookDesc)) {
            showToast("作品介绍不能为空！");
            return false;
        }

        if (bookDesc.length() < 20) {
            showToast("作品介绍文字长度不足20个字！");
            return false;
        }

        return true;
    }

    private void submitCreate() {
        AppUtil.hideSoftInput(this);
        if (!validateInput()) {
            return;
        }
        showLoading(true);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The untrimmed text is sent, so surrounding spaces that validation ignored reach the
        // server.
        params.put("bookName", bookNameEdit.getText().toString());
        params.put("bookDesc", bookDescEdit.getText().toString());
        // Ending any earlier subscription first keeps only one create request tracked in the
        // subscription field.
        cancel();
        subscription = ApiClient.getInstance().createBook(params).subscribe(new ApiSubscriber() {
            @Override
            public void onNext(Object bookInfo) {
                // The response is cast to WriteBookInfoResponse before handling; on success the
                // loading indicator is hidden, a toast is shown, and the screen navigates away.
                onCreated((WriteBookInfoResponse) bookInfo);
            }

            public void onCreated(WriteBookInfoResponse bookInfo) {
                super.onNext(bookInfo);
                CreateBookActivity.this.showLoading(false);
                CreateBookActivity.this.showToast("创建作品成功！");
                navigateToMain();
            }

            @Override
            public void onRestError(RestError error) {
                // On a REST error the loading indicator is cleared and the server's message is
                // shown, leaving the form filled so the user can retry.
                super.onRestError(error);
                CreateBookActivity.this.showLoading(false);
                CreateBookActivity.this.showToast(error.getMessage());
            }
        });
    }

    private void navigateToMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MAIN_TAB_INDEX", 1);
        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity, closing screens above it,
        // and hands it MAIN_TAB_INDEX 1; finish() then removes this screen too.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void cancel() {
        // Unsubscribing an active request stops its callbacks, so after onDestroy no toast or
        // navigation runs on the finished activity.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        cancel();
        super.onDestroy();
    }
}
