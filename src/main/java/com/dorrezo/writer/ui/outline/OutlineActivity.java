/*
 * Lists the outlines of one book and lets the user open, create, rename and delete them. The book
 * id and name come from the intent or, after recreation, from the saved state; OutlineLoaderImpl
 * loads the outlines and hands them back through loadDataSuccess to an OutlineAdapter. Row taps
 * come back through OnItemActionListener: outside selection mode a row opens OutlineEditActivity,
 * otherwise it toggles selection, and the bottom bar offers delete and rename. Creating and
 * renaming go through RenameDialogFragment, whose result arrives in dialogResultName; every write
 * through OutlineDao is followed by leaving selection mode and reloading the list.
 */
package com.dorrezo.writer.ui.outline;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import api.repository.OutlineDao;

import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.model.Outline;

import java.util.List;
import java.util.UUID;

public class OutlineActivity extends ZWBaseActivity implements OutlineLoadCallback, View.OnClickListener, RenameDialogFragment.RenameResultListener {
    OutlineLoader outlineLoader;
    RecyclerView list;
    OutlineAdapter adapter;

    private String bookId, bookName;
    private View bottomBar;
    private View deleteButton;
    private View renameButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_outline);

        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("BOOK_ID");
            bookName = savedInstanceState.getString("BOOK_NAME");
        } else {
            Intent intent = getIntent();
            bookId = intent.getStringExtra("BOOK_ID");
            bookName = intent.getStringExtra("BOOK_NAME");
        }

        outlineLoader = new OutlineLoaderImpl(this);

        initToolBar();

        initView();

        // Runs after initView so the adapter exists when the loaded outlines come back.
        outlineLoader.loadOutline(bookId, bookName);
    }

    protected void initToolBar() {
        // 设置右侧示例文本
        topBar.setRightButtonText("示例");
        topBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
        // 设置右侧新建文本
        topBar.setRightButtonText2("新建");
        topBar.setRightText2Color(getResources().getColor(R.color.color_508cee));

        // 设置标题
        topBar.setCenterTitle("故事大纲");
        // onClick tells the back, store and new buttons apart by view id.
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        bottomBar = findView(R.id.ll_bottom);
        deleteButton = findView(R.id.tv_del);
        deleteButton.setOnClickListener(this);
        renameButton = findView(R.id.tv_rename);
        renameButton.setOnClickListener(this);

        list = findViewById(R.id.rv_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        list.setLayoutManager(layoutManager);

        adapter = new OutlineAdapter(new OutlineAdapter.OnItemActionListener() {
            @Override
            public void onOutlineOpened(Outline outline) {
                openEditor(outline);
            }

            // The first toggle enters selection mode with that row selected; later ones flip a
            // row, and deselecting the last row leaves selection mode, which is why the mode is
            // read again before scrolling.
            @Override
            public void onItemToggled(int position) {
                if (adapter != null) {
                    if (!adapter.selectionMode) {
                        adapter.setSelectionMode(true, position);
                    } else {
                        adapter.toggleSelection(position);
                    }
                    updateSelectionBar();
                    if (adapter.selectionMode)
                        scrollToOutline(position);
                }
            }
        });
        list.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick())
            return;

        int id = v.getId();
        if (id == R.id.btn_top_bar_back) {
            finish();
        } else if (id == R.id.tv_top_bar_right_title) {
            openOutlineStore();
        } else if (id == R.id.tv_top_bar_right_title2) {
            // New outline: showNewOutlineDialog opens the name dialog without an id.
            showNewOutlineDialog();
        } else if (id == R.id.tv_del) {
            confirmDelete();
        } else if (id == R.id.tv_rename) {
            renameSelectedOutline();
        }
    }

    private void showNewOutlineDialog() {
        showRenameDialog(null, null);
    }

    /**
     * Rename applies only in selection mode and to a single selection; getSelectedOutline returns
     * null when more than one row is selected.
     */
    private void renameSelectedOutline() {
        if (adapter == null || !adapter.selectionMode)
            return;

        Outline outline = adapter.getSelectedOutline();
        if (outline != null) {
            showRenameDialog(outline.id, outline.name);
        }
    }

    /**
     * Syncs the bottom bar and top-bar buttons with the adapter's selection. Example: two rows
     * selected gives delete enabled and rename disabled, because rename works on exactly one
     * outline; leaving selection mode hides the bar and restores both top-bar labels.
     */
    private void updateSelectionBar() {
        if (adapter.selectionMode) {
            bottomBar.setVisibility(View.VISIBLE);
            int selectedCount = adapter.getSelectedCount();
            if (selectedCount == 1) {
                renameButton.setEnabled(true);
            } else {
                renameButton.setEnabled(false);
            }
            if (selectedCount > 0) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
            // Clears both top-bar labels while selecting; the else branch puts them back.
            topBar.setRightButtonText(null);
            topBar.setRightButtonText2(null);
        } else {
            bottomBar.setVisibility(View.GONE);
            topBar.setRightButtonText("示例");
            topBar.setRightButtonText2("新建");
        }
    }

    private void openOutlineStore() {
        startActivity(BookStoreActivity.newIntent(context, "https://writer.example/static/outline.html", "20"));
    }

    /**
     * Passes the outline id and name plus the book id, which OutlineEditActivity reads in onCreate
     * to load the outline's content.
     */
    private void openEditor(Outline outline) {
        if (ClickUtils.isDoubleClick())
            return;

        Intent intent = new Intent(this, OutlineEditActivity.class);
        intent.putExtra("outline_id", outline.id);
        intent.putExtra("outline_name", outline.name);
        intent.putExtra("BOOK_ID", bookId);
        startActivity(intent);
    }

    @Override
    public void loadDataSuccess(List<Outline> outlines) {
        if (outlines == null)
            return;

        if (adapter != null) {
            adapter.setOutlines(outlines);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys match those read in onCreate, so the book survives recreation.
        outState.putString("BOOK_ID", bookId);
        outState.putString("BOOK_NAME", bookName);
        super.onSaveInstanceState(outState);
    }

    private void confirmDelete() {
        // The tag user_tag_del comes back in confirmDialogPositiveEvent to identify this dialog.
        showConfirmDialog(0, "提示", "确认要永久删除吗", "取消", "删除", true, "user_tag_del");
    }

    @Override
    public void confirmDialogPositiveEvent(String msg) {
        super.confirmDialogPositiveEvent(msg);
        if (msg.equals("user_tag_del")) {
            //delete
            if (adapter == null)
                return;

            // Ids are read before the selection is cleared below, which would otherwise leave
            // nothing to delete.
            List<String> ids = adapter.getSelectedIds();
            OutlineDao.deleteOutlines(ids, bookId, UserSessionUtil.getUserIdString());

            if (adapter != null) {
                adapter.setSelectionMode(false, -1);
                adapter.clearSelection();
            }
            bottomBar.setVisibility(View.GONE);
            // Reloading sends the post-delete list to loadDataSuccess.
            if (outlineLoader != null) {
                outlineLoader.loadOutline(bookId, bookName);
            }

            // updateSelectionBar is not called here, so the top-bar buttons are restored
            // directly.
            topBar.setRightButtonText("示例");
            topBar.setRightButtonText2("新建");
        }
    }

    @Override
    public void onBackPressed() {
        // In selection mode, back leaves the mode and restores the bars instead of closing the
        // screen; clearSelection also resets selectionMode, so updateSelectionBar takes its hiding
        // branch.
        if (adapter != null && adapter.selectionMode) {
            if (adapter != null) {
                adapter.clearSelection();
            }
            updateSelectionBar();
        } else {
            finish();
        }
    }

    @Override
    public void dialogResultName(String outlineId, String outlineName) {
        if (TextUtils.isEmpty(outlineName))
            return;

        if (TextUtils.isEmpty(outlineId)) {
            //add
            String id = HashUtils.getInstance().md5(bookId + TimeFormatUtils.currentTimeSeconds() + UUID.randomUUID().toString());
            // A new outline starts with empty content.
            Outline outline = new Outline(id, bookId, UserSessionUtil.getUserIdString(), bookName, outlineName, "");
            OutlineDao.saveOutline(outline);
        } else {
            //rename
            OutlineDao.updateOutlineName(outlineName, outlineId, bookId, UserSessionUtil.getUserIdString());
        }

        if (adapter != null) {
            adapter.setSelectionMode(false, -1);
            adapter.clearSelection();
        }
        bottomBar.setVisibility(View.GONE);
        if (outlineLoader != null) {
            outlineLoader.loadOutline(bookId, bookName);
        }

        topBar.setRightButtonText("示例");
        topBar.setRightButtonText2("新建");
    }

    private void showRenameDialog(final String outlineId, String outlineName) {
        // Skips when not resumed, since showing a fragment after the state has been saved throws
        // IllegalStateException.
        if (!resumed) return;

        RenameDialogFragment dialog = (RenameDialogFragment)getSupportFragmentManager().findFragmentByTag("outlineName");

        // An existing dialog under the same tag is dismissed first, so only one is shown.
        if (null != dialog)
            dialog.dismissDialog();

        RenameDialogFragment.newInstance(outlineId, outlineName).show(getSupportFragmentManager(), "outlineName");
    }

    private void scrollToOutline(int index) {
        list.scrollToPosition(index);
    }
}
