/*
 * Lets the user change a chapter's volume and its VIP or free status, then returns both to the
 * caller. State comes from the saved bundle after recreation and otherwise from the launching
 * intent. Changing the volume goes through a confirm dialog and then BookVolumeListActivity, whose
 * result replaces the shown volume. The VIP row opens a context menu. Saving returns VOLUME_ID,
 * VOLUME_NAME and BOOK_VIP_ENABLE with RESULT_OK.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.bookList.BookVolumeListActivity;

/**
 * 章节的卷设置
 */
public class ChapterVolSetActivity extends ZWBaseActivity implements View.OnClickListener {

    private int bookInReview;
    private String bookId;
    /**
     * Identifies the volume list call when its result comes back in onActivityResult.
     */
    private int requestCode = 11;
    private String volumeId;
    private String volumeName;
    private int volListFrom;
    /**
     * 1 shows VIP; any other value shows free.
     */
    private int vipEnable;
    /**
     * Read only from the launching intent, so it reflects the status the screen opened with, not
     * the current choice.
     */
    private boolean vipSwitchable;
    private TextView vipNameView;
    private TextView volNameView;

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        // Only the dialog tagged by the volume row's click acts here.
        if (tag.equals("user_tag_edit_vol")) {
            Intent intent = new Intent(this, BookVolumeListActivity.class);
            intent.putExtra("BOOK_INREVIEW", bookInReview);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("VOL_LIST_FROM", 1);
            intent.putExtra("VOLUME_ID", volumeId);
            startActivityForResult(intent, requestCode);
        }
    }

    protected void initToolBar() {
        topBar.setCenterTitle("类型选择");
        // The top bar's clicks arrive in onClick, where the back button and the right-hand save
        // text are told apart by id.
        topBar.setOnClickListener(this);
        topBar.setRightButtonText("保存");
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
    }

    protected void initView() {
        findViewById(R.id.rl_vol_group).setOnClickListener(this);
        volNameView = findViewById(R.id.tv_vol_name);
        volNameView.setText(volumeName);
        vipNameView = findViewById(R.id.tv_vip_name);
        vipNameView.setText(vipEnable == 1 ? "VIP" : "免费");
        View vipGroup = findViewById(R.id.rl_vip_group);
        // When the screen opened with vipEnable 0, no menu is attached, and tapping the row only shows a toast.
        if (vipSwitchable) {
            vipGroup.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    contextMenu.add(0, 1, 0, "VIP");
                    contextMenu.add(0, 0, 0, "免费");
                }
            });
        }
        vipGroup.setOnClickListener(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK; results for other request codes, or with no intent, leave the volume
        // unchanged.
        if (-1 == resultCode && null != intent && requestCode == this.requestCode) {
            volumeId = intent.getStringExtra("VOLUME_ID");
            volumeName = intent.getStringExtra("VOLUME_NAME");
            volNameView.setText(volumeName);
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        int resId = view.getId();
        if (resId == R.id.btn_top_bar_back) {
            finish();
        } else if (resId == R.id.tv_top_bar_right_title) {
            //保存
            Intent intent = new Intent();
            // Saving returns the current values whether or not they changed.
            intent.putExtra("VOLUME_ID", volumeId);
            intent.putExtra("VOLUME_NAME", volumeName);
            intent.putExtra("BOOK_VIP_ENABLE", vipEnable);
            setResult(RESULT_OK, intent);
            finish();
        } else if (resId == R.id.rl_vip_group) {
            if (!vipSwitchable) {
                showToast("该书籍无法切换收费状态");
                return;
            }
            // This works only because initView attached a menu listener when the screen opened with
            // vipEnable not 0.
            view.showContextMenu();
        } else if (resId == R.id.rl_vol_group) {
            // Confirming this dialog reaches confirmDialogPositiveEvent with this tag, which opens
            // the volume list.
            showConfirmDialog(0, "提示", "卷的修改可能会引起章节顺序改变，影响读者阅读与章节订阅，请与编辑沟通后慎重修改",
                    "取消", "继续", true, "user_tag_edit_vol");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item ids are 1 for VIP and 0 for free, so the id is stored directly as the
        // flag.
        vipEnable = item.getItemId();
        vipNameView.setText(vipEnable == 1 ? "VIP" : "免费");
        // Returning false lets normal menu handling go on.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_chapter_set);
        // The fields must be filled before initView, which writes the volume name and VIP label
        // into the views.
        if (savedInstanceState != null) {
            bookInReview = savedInstanceState.getInt("BOOK_INREVIEW");
            bookId = savedInstanceState.getString("BOOK_ID");
            volumeId = savedInstanceState.getString("VOLUME_ID");
            volumeName = savedInstanceState.getString("VOLUME_NAME");
            volListFrom = savedInstanceState.getInt("VOL_LIST_FROM");
            vipEnable = savedInstanceState.getInt("BOOK_VIP_ENABLE");
        } else {
            Intent intent = getIntent();
            bookId = intent.getStringExtra("BOOK_ID");
            volumeId = intent.getStringExtra("VOLUME_ID");
            volumeName = intent.getStringExtra("VOLUME_NAME");
            bookInReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            volListFrom = intent.getIntExtra("VOL_LIST_FROM", 0);
            vipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
        }
        // Taken from getIntent even after recreation; e.g. if the screen opened with 1 and the
        // user switched to free and rotated, vipEnable is restored as 0 but the menu is still
        // offered.
        vipSwitchable = getIntent().getIntExtra("BOOK_VIP_ENABLE", 0) != 0;
        initToolBar();
        setTopBarColorRes(R.color.color_f5f5f9);
        initView();
        pageName = "chapter/volset";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // vipSwitchable is not saved because onCreate derives it again from the intent.
        outState.putString("BOOK_ID", bookId);
        outState.putInt("BOOK_INREVIEW", bookInReview);
        outState.putInt("VOL_LIST_FROM", volListFrom);
        outState.putString("VOLUME_ID", volumeId);
        outState.putString("VOLUME_NAME", volumeName);
        outState.putInt("BOOK_VIP_ENABLE", vipEnable);
        super.onSaveInstanceState(outState);
    }
}
