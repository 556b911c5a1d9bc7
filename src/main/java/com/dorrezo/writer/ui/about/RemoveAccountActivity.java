/*
 * Collects a reason and optional contact details for an account removal request and sends them
 * through the feedback endpoint with a fixed type code. Typing in the reason field updates a
 * counter and enables the submit button once the length reaches 5. Both fields show a toast while
 * their trimmed text is at or above its maximum. On submit, onClick checks again that the trimmed
 * reason has at least 5 characters. A true response shows a toast and closes the screen, and a
 * REST error shows the server's message.
 */
package com.dorrezo.writer.ui.about;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.ZLTextView;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;

import api.book.WriterApi;
import app.net.RestSubscriber;

import java.util.HashMap;

public class RemoveAccountActivity extends ZWBaseActivity implements View.OnClickListener {
    private EditText reasonInput;
    private EditText contactInput;
    private TextView wordCount;

    /**
     * These limits only decide when the warning toasts appear and fill in their messages; nothing
     * here truncates the input.
     */
    public static final int REMOVE_MAX_LENGTH = 200;
    public static final int CONTACT_MAX_LENGTH = 50;

    private ZLTextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_remove_account);
        initToolBar();
        initView();
    }

    protected void initToolBar() {
        topBar.setCenterTitle(getString(R.string.remove_account_title));
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        reasonInput = findViewById(R.id.et_remove_info);
        contactInput = findViewById(R.id.et_contact_info);
        wordCount = findViewById(R.id.tv_input_num);
        submitButton = findViewById(R.id.tv_remove);
        submitButton.setOnClickListener(this);

        reasonInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The warning repeats on every edit while the trimmed length is 200 or more.
                if (s.toString().trim().length() >= REMOVE_MAX_LENGTH) {
                    ToastUtil.getInstance().show(String.format(getString(R.string.remove_account_reason_max),
                            REMOVE_MAX_LENGTH));
                }
                // The counter uses the untrimmed length, so "   ab" counts as 5 and enables the
                // button even though onClick trims it to 2 and rejects it.
                updateWordCount(s.toString().length());

            }
        });
        contactInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same behaviour as the reason field, but at 50 characters.
                if (s.toString().trim().length() >= CONTACT_MAX_LENGTH) {
                    ToastUtil.getInstance().show(String.format(getString(R.string.contact_info_input_max),
                            CONTACT_MAX_LENGTH));
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.tv_remove) {
            // The minimum is checked after trimming, so "  abcd " becomes 4 characters and is
            // rejected with a toast.
            if (reasonInput.getText().toString().trim().length() < 5) {
                ToastUtil.getInstance().show(String.format(getString(R.string.remove_account_reason_min), 5));
                return;
            }
            submitRemoveRequest(reasonInput.getText().toString().trim(),
                    contactInput.getText().toString().trim());
        }
    }

    private void submitRemoveRequest(String removeReason, String contactInfo) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("content", removeReason);
        map.put("contact", contactInfo);
        // Removal requests go through the general feedback API, and this type code is what
        // separates them from other feedback.
        map.put("feedback_type", "99");
        subscription = WriterApi.getInstance().submitFeedback(map)
                .subscribe(new RestSubscriber<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        super.onNext(aBoolean);
                        // Only a true response closes the screen; false leaves it open without any
                        // message.
                        if (aBoolean) {
                            ToastUtil.getInstance().show(getString(R.string.remove_account_finish));
                            finish();
                        }
                    }
                    @Override
                    public void onRestError(RestError e) {
                        super.onRestError(e);
                        ToastUtil.getInstance().show(e.getMsg());
                    }
                });

    }

    /**
     * Shows the count against 200 and enables submit at 5 or more, so 4 leaves it disabled and 5
     * enables it.
     */
    private void updateWordCount(int size) {
        wordCount.setText(String.format("%d/200", size));
        if (size >= 5){
            submitButton.setEnabled(true);
        }else{
            submitButton.setEnabled(false);
        }
    }
}
