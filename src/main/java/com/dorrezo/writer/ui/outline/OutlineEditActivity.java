/*
 * Edits the content of one outline and writes it through OutlineDao. The outline, book and name
 * come from the intent or saved state, and the text shown is either the unsaved text kept across
 * recreation or the stored content. savedContent holds the last stored text, and isContentChanged
 * compares the editor against it; back, from the key or the top-bar button, finishes directly when
 * nothing changed, otherwise it asks through a confirm dialog tagged user_tag_outline_back whose
 * two answers save and finish or just finish.
 */
package com.dorrezo.writer.ui.outline;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import api.repository.OutlineDao;

import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.model.Outline;

public class OutlineEditActivity extends ZWBaseActivity implements View.OnClickListener {
    private String bookId, outlineId, outlineName;
    private TextView countView;
    private EditText contentEdit;
    private String savedContent;
    /**
     * Holds editor text saved in onSaveInstanceState; it is only set when the activity is
     * recreated.
     */
    private String editInfo;

    /**
     * A null savedContent counts as empty. Example: stored "abc" and editor "abcd" give true; no
     * stored outline and an empty editor give false.
     */
    private boolean isContentChanged() {
        if (savedContent == null)
            savedContent = "";

        return !savedContent.equals(contentEdit.getText().toString());
    }

    private void saveContent() {
        // Updating savedContent first makes a later back press see no change and finish without
        // asking.
        savedContent = contentEdit.getText().toString();
        OutlineDao.updateOutlineContent(contentEdit.getText().toString(), outlineId, bookId, UserSessionUtil.getUserIdString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_outline_edit);

        if (savedInstanceState != null) {
            outlineId = savedInstanceState.getString("outline_id");
            outlineName = savedInstanceState.getString("outline_name");
            editInfo = savedInstanceState.getString("EDIT_INFO");
            bookId = savedInstanceState.getString("BOOK_ID");
        } else {
            Intent intent = getIntent();
            outlineId = intent.getStringExtra("outline_id");
            outlineName = intent.getStringExtra("outline_name");
            bookId = intent.getStringExtra("BOOK_ID");
        }

        initToolBar();

        initView();
    }

    protected void initToolBar() {
        // 设置右侧保存文本
        topBar.setRightButtonText("保存");
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));

        // 设置标题
        topBar.setCenterTitle(outlineName);
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        countView = (TextView) findView(R.id.tv_count);
        contentEdit = (EditText) findView(R.id.et_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the current length over 5000, and also fires for the setText calls below,
                // so the count matches the loaded text.
                countView.setText(editable.length() + "/5000");
            }
        });

        // Restored text takes priority over the database; savedContent is always the stored text.
        Outline outline = OutlineDao.getOutline(UserSessionUtil.getUserIdString(), bookId, outlineId);
        if (outline != null)
            savedContent = outline.content;
        if (!TextUtils.isEmpty(editInfo)) {
            contentEdit.setText(editInfo);
        } else if (outline != null) {
            contentEdit.setText(outline.content);
        }
    }

    @Override
    public void onBackPressed() {
        if (isContentChanged()) {
            showConfirmDialog(0, "提示", "编辑内容未生效，是否保存？", "不保存", "保存", true, "user_tag_outline_back");
        } else {
            AppUtil.hideKeyboardForActivity(this);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_ID", bookId);
        outState.putString("outline_id", outlineId);
        outState.putString("outline_name", outlineName);
        // The current editor text goes under EDIT_INFO, which onCreate restores and initView shows
        // instead of the stored content.
        outState.putString("EDIT_INFO", contentEdit.getText().toString());

        super.onSaveInstanceState(outState);
    }

    @Override
    public void confirmDialogPositiveEvent(String msg) {
        // Positive answer to the back dialog: save, hide the keyboard, then close.
        super.confirmDialogPositiveEvent(msg);
        if (msg.equals("user_tag_outline_back")){
            //保存
            saveContent();
            AppUtil.hideKeyboardForActivity(this);
            finish();
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String msg) {
        // The negative answer to the back dialog closes without saving; a null tag is ignored.
        if(msg == null)
            return;

        if (msg.equals("user_tag_outline_back")){
            //返回
            AppUtil.hideKeyboardForActivity(this);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick())
            return;

        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            // Same check as onBackPressed.
            if (isContentChanged()) {
                showConfirmDialog(0, "提示", "编辑内容未生效，是否保存？", "不保存", "保存", true, "user_tag_outline_back");
            } else {
                AppUtil.hideKeyboardForActivity(this);
                finish();
            }
        } else if (id == R.id.tv_top_bar_right_title) {
            // The save button stores the text and stays on the screen.
            saveContent();
            showToast("保存成功！");
        }
    }
}
