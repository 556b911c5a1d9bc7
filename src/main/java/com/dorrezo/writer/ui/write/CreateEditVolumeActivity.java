/*
 * Shows a form for one book volume that either creates a new volume or edits or deletes an
 * existing one, depending on the editFrom mode that onCreate reads from saved state or from the
 * launching Intent. initToolBar and initView then use that mode, the review flag and the edit and
 * delete permissions to set the title, show or hide the save action and the bottom button, and
 * enable or lock the fields. onClick sends the toolbar save action and the bottom button to
 * createVolume, updateVolume or deleteVolume. Each of these calls cancel(), sends a map of fields
 * through WriterApi and, on success, returns RESULT_OK to the caller and finishes.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.VolumeDao;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.VolumeResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.filter.ChapterNameFilter;

import java.util.HashMap;

import rx.Subscriber;

/**
 * 创建编辑分卷
 */
public class CreateEditVolumeActivity extends ZWBaseActivity implements View.OnClickListener {

    private String            bookId;
    private int               editFrom;//0是创建，1是编辑
    private String            volumeId;
    private String            volumeName;
    private String            volumeIntro;
    /**
     * Defaults to true when the Intent omits it; together with inReview it decides whether the
     * save action appears and whether the fields stay enabled.
     */
    private boolean           volumeEditable;
    /**
     * Defaults to false when absent; in edit mode true turns the bottom button into a delete
     * button and false hides it.
     */
    private boolean           volumeDeletable;
    /**
     * A value of 1 marks the book as under review, which in edit mode hides the buttons and locks
     * both fields; it is read with default 0 and sent with every request.
     */
    private int               inReview;

    private Button            addButton;//新建和删除
    private EditText          nameEdit;//分卷名
    private EditText          introEdit;//分卷介绍

    /**
     * Hides the keyboard and calls cancel() before anything else; an empty name stops here with a
     * toast and no request is sent.
     */
    private void createVolume() {
        AppUtil.hideKeyboardForActivity(this);
        cancel();
        String name = nameEdit.getText().toString();
        if (!checkVolumeName(name)) {
            return;
        }
        HashMap<String, Object> postJSONObject = new HashMap<>();
        postJSONObject.put("bookId", bookId);
        postJSONObject.put("inReview", inReview);
        postJSONObject.put("volName", nameEdit.getText().toString());
        postJSONObject.put("volDesc", introEdit.getText().toString());
        // The new subscription is stored in the shared field that cancel() is called before each
        // request.
        subscription = WriterApi.getInstance()
                                .createVolume(postJSONObject)
                                .subscribe(new RestSubscriber<VolumeResponse>() {

                                    @Override
                                    public void onNext(VolumeResponse data) {
                                        super.onNext(data);
                                        // On success the screen closes at once with RESULT_OK;
                                        // unlike updateVolume and deleteVolume, nothing is written
                                        // to VolumeDao here.
                                        finishWithResult("创建分卷成功");
                                    }

                                    @Override
                                    public void handleRestError(RestError error) {
                                        // The server's error message is shown as a toast and the
                                        // screen stays open so the user can try again.
                                        super.handleRestError(error);
                                        showToast(error.getMessage());
                                    }
                                });
    }

    /**
     * Success path shared by create, update and delete: shows the message, puts the boolean extra
     * "result" as true with RESULT_OK, and closes the screen.
     */
    private void finishWithResult(String msg) {
        showToast(msg);
        Intent intent = new Intent();
        intent.putExtra("result", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns false and shows a toast only for a null or zero-length name; the text is not
     * trimmed, so a name of a single space passes.
     */
    private boolean checkVolumeName(String volName) {
        if (volName == null || volName.length() < 1) {
            showToast("卷名长度在1-20字以内");
            return false;
        }
        return true;
    }

    /**
     * Follows the same steps as createVolume but adds the existing volId to the map and calls
     * editVolume instead.
     */
    private void updateVolume() {
        AppUtil.hideKeyboardForActivity(this);
        cancel();
        String name = nameEdit.getText().toString();
        if (!checkVolumeName(name)) {
            return;
        }
        HashMap<String, Object> postJSONObject = new HashMap<>();
        postJSONObject.put("bookId", bookId);
        postJSONObject.put("inReview", inReview);
        postJSONObject.put("volName", nameEdit.getText().toString());
        postJSONObject.put("volDesc", introEdit.getText().toString());
        postJSONObject.put("volId", volumeId);
        subscription = WriterApi.getInstance()
                                .editVolume(postJSONObject)
                                .subscribe(new RestSubscriber<VolumeResponse>() {

                                    @Override
                                    public void onNext(VolumeResponse data) {
                                        super.onNext(data);
                                        finishWithResult("修改分卷成功");
                                        // finish() only asks the activity to close, so this local
                                        // update still runs in the same callback; it is keyed by
                                        // book id, the current user id and the volume id.
                                        VolumeDao.updateVolume(data,bookId,UserSessionUtil.getUserIdString(),volumeId);
                                    }

                                    @Override
                                    public void handleRestError(RestError error) {
                                        super.handleRestError(error);
                                        showToast(error.getMessage());
                                    }
                                });
    }

    /**
     * Must run after onCreate has loaded editFrom, volumeEditable and inReview, since all three
     * decide the title and the save action; in create mode no right-hand text is set, so saving
     * goes through the bottom button.
     */
    protected void initToolBar() {
        topBar.setCenterTitle(editFrom == 1 ? "卷编辑" : "创建卷");
        topBar.setOnClickListener(this);
        //如果是编辑，而且有权限，并且没有提交审核，则显示保存按钮
        if (editFrom == 1 && volumeEditable && inReview != 1) {
            topBar.setRightButtonText("保存数据");
            topBar.setRightTextColor(R.color.global_color_blue);
        }
    }

    /**
     * Fills both fields from volumeName and volumeIntro, which are only loaded in edit mode, then
     * sets up the bottom button for each case described by the branches below.
     */
    protected void initView() {
        nameEdit = findViewById(R.id.et_vol_name);
        // The filter is set before setText, so the initial name from the Intent also passes
        // through ChapterNameFilter.
        InputFilter[] filters = {new ChapterNameFilter()};
        nameEdit.setFilters(filters);
        nameEdit.setText(volumeName);
        introEdit = findViewById(R.id.et_vol_intro);
        introEdit.setText(volumeIntro);
        addButton = findViewById(R.id.btn_volume_add);
        addButton.setOnClickListener(this);
        if (editFrom == 1) {
            // A book under review overrides the permission flags: the button is hidden and the
            // fields are locked, and the early return skips the checks below.
            if (inReview == 1) {
                addButton.setVisibility(View.GONE);
                nameEdit.setEnabled(false);
                introEdit.setEnabled(false);
                showToast("书籍正在审核中，暂不允许修改内容");
                return;
            }
            if (volumeDeletable) {
                addButton.setText("删除分卷");
            } else {
                addButton.setVisibility(View.GONE);
            }
            if (!volumeEditable) {
                nameEdit.setEnabled(false);
                introEdit.setEnabled(false);
                showToast("该分卷不允许修改");
            }
        } else {
            addButton.setText("新建卷");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils reports as a double click are dropped, so one tap cannot start two
        // requests.
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.btn_top_bar_back) {
            AppUtil.hideKeyboardForActivity(this);
            finish();
        } else if (viewId == R.id.tv_top_bar_right_title) {
            if (editFrom == 1) {
                updateVolume();
            } else {
                createVolume();
            }
        } else if (viewId == R.id.btn_volume_add) {
            if (editFrom == 1) {
                deleteVolume();
            } else {
                createVolume();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_edit_volume);
        // Saved state takes priority over the Intent, so a recreated activity keeps the values
        // written in onSaveInstanceState; in both branches the volume fields are read only in edit
        // mode.
        if (savedInstanceState != null) {
            editFrom = savedInstanceState.getInt("EDIT_BOOK_FROM");
            inReview = savedInstanceState.getInt("BOOK_INREVIEW");
            bookId = savedInstanceState.getString("BOOK_ID");
            if (editFrom == 1) {
                volumeId = savedInstanceState.getString("VOLUME_ID");
                volumeName = savedInstanceState.getString("VOLUME_NAME");
                volumeIntro = savedInstanceState.getString("VOLUME_INTRO");
                volumeEditable = savedInstanceState.getBoolean("VOLUME_EDITABLE");
                volumeDeletable = savedInstanceState.getBoolean("VOLUME_DELABLE");
            }
        } else {
            Intent intent = getIntent();
            editFrom = intent.getIntExtra("EDIT_BOOK_FROM", 0);
            bookId = intent.getStringExtra("BOOK_ID");
            inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            if (editFrom == 1) {
                volumeId = intent.getStringExtra("VOLUME_ID");
                volumeName = intent.getStringExtra("VOLUME_NAME");
                volumeIntro = intent.getStringExtra("VOLUME_INTRO");
                // A missing flag means the volume is editable and not deletable.
                volumeEditable = intent.getBooleanExtra("VOLUME_EDITABLE", true);
                volumeDeletable = intent.getBooleanExtra("VOLUME_DELABLE", false);
            }
        }
        // All mode-dependent fields are loaded above, so initToolBar and initView below can rely
        // on them.
        pageName = editFrom == 1?"/vol/edit":"/vol/create";
        initToolBar();
        initView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes the same keys that onCreate reads back on recreation; the volume fields are
        // written only in edit mode, matching the read side.
        outState.putString("BOOK_ID", bookId);
        outState.putInt("BOOK_INREVIEW", inReview);
        outState.putInt("EDIT_BOOK_FROM", editFrom);
        if (editFrom == 1) {
            outState.putString("VOLUME_ID", volumeId);
            outState.putString("VOLUME_NAME", volumeName);
            outState.putString("VOLUME_INTRO", volumeIntro);
            outState.putBoolean("VOLUME_EDITABLE", volumeEditable);
            outState.putBoolean("VOLUME_DELABLE", volumeDeletable);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sends only bookId, inReview and volId, with no name check. On success it closes with
     * RESULT_OK, then removes the volume from the local VolumeDao store for this book and the
     * current user.
     */
    private void deleteVolume() {
        AppUtil.hideKeyboardForActivity(this);
        cancel();
        HashMap<String, Object> postJSONObject = new HashMap<>();
        postJSONObject.put("bookId", bookId);
        postJSONObject.put("inReview", inReview);
        postJSONObject.put("volId", volumeId);
        subscription = WriterApi.getInstance()
                                .deleteVolume(postJSONObject)
                                .subscribe(new RestSubscriber<Boolean>() {
                                    @Override
                                    public void onNext(Boolean httpResult) {
                                        super.onNext(httpResult);
                                        finishWithResult("删除分卷成功");
                                        VolumeDao.deleteVolume(bookId, volumeId, UserSessionUtil.getUserIdString());
                                    }

                                    @Override
                                    public void handleRestError(RestError error) {
                                        super.handleRestError(error);
                                        showToast(error.getMessage());
                                    }
                                });
    }
}
