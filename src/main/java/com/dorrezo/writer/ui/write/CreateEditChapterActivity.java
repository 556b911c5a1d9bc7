/*
 * Screen for writing a new chapter or editing an existing draft, published chapter or trashed
 * chapter of a book. onCreate takes the chapter state from the launching Intent, or from the
 * Bundle written by onSaveInstanceState, and normalizes it before building the views. The content
 * editor is driven by an UndoTextWatcher subclass that adds paragraph indentation, keeps the word
 * count in the title bar and saves drafts to DraftDao after every 50 characters of change.
 * Keyboard and focus listeners resize the scroll view, and top-bar and dialog actions lead to the
 * publish screen, the volume and intro editors or ChapterApi calls. Those calls end in
 * finishWithResult or finishWithDeleteResult, which report "change", "type" and "GO_TAB_INDEX" to
 * the caller.
 */
package com.dorrezo.writer.ui.write;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.device.ScreenInfo;
import com.dorrezo.reader.subscriber.ApiSubscriber;
import com.dorrezo.reader.utils.ClickGuard;
import com.dorrezo.reader.utils.NetworkUtils;
import com.dorrezo.reader.utils.PrefUtils;
import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.reader.utils.ToastUtils;
import com.dorrezo.reader.utils.TrackUtils;
import com.dorrezo.reader.utils.UserManager;
import com.dorrezo.reader.widget.KeyboardLayout;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.ChapterApi;
import com.dorrezo.writer.storage.DraftDao;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.text.ChapterNameFilter;
import com.dorrezo.writer.ui.text.ClassIdChecker;
import com.dorrezo.writer.ui.text.UndoTextWatcher;

import java.util.HashMap;

import rx.Subscription;

/**
 * Every clickable view on this screen, including the title bar, is routed to the single onClick
 * handler below.
 */
public class CreateEditChapterActivity extends ZWBaseActivity implements View.OnClickListener {

    private EditText chapterNameInput;
    private EditText chapterContentInput;
    private TextView volumeText;
    private View introButton;
    private View volumeLayout;
    /**
     * VIP flag read at start; 1 shows "VIP" and any other value shows the free label. New chapters
     * inherit the book's flag.
     */
    private int chapterVip;
    /**
     * Request codes that let onActivityResult tell the intro editor's reply from the volume
     * picker's.
     */
    private int requestCodeIntro = 10;
    private int requestCodeVolume = 11;
    /**
     * Chapter kind when editing: 0 draft, 1 published, 2 trash, matching the tracking paths chosen
     * in onCreate. It is only assigned in edit mode, so a new chapter keeps 0 and is handled as a
     * draft by autosave, onBackPressed and onPause.
     */
    private int chapterTypeIndex;
    /**
     * Raw character length of the editor at the last autosave checkpoint. A further autosave only
     * happens once the length has moved 50 or more away from this value.
     */
    private int lastSavedLength;
    private UndoTextWatcher undoWatcher;
    View buttonsGroup;
    View inputGroup;
    private View undoButton;
    private View redoButton;
    ScrollView scrollView;
    KeyboardLayout keyboardLayout;
    /**
     * Height available to the scroll view with the keyboard closed, computed once in
     * adjustContentHeight. Every later resize subtracts from this base.
     */
    int contentHeight = 0;
    /**
     * Last keyboard height reported by KeyboardLayout. It stays 0 until the first keyboard event,
     * and the focus listener does nothing while it is 0.
     */
    int keyboardHeight;
    boolean firstKeyboardOpen = true;
    View deleteButton;
    View recoverButton;
    /**
     * Pixel height of the punctuation input bar, subtracted while the keyboard is open.
     */
    int inputGroupHeight;
    /**
     * Stays 0 unless the delete or recover button was visible when adjustContentHeight ran. That
     * makes the keyboard-closed subtraction a no-op for other chapter kinds.
     */
    int tipsHeight;

    // Data
    private int editFrom;
    private String bookId;
    private String bookName;
    private String volumeId;
    /**
     * Volume picked in ChapterVolSetActivity, null or empty when unchanged. Wherever a volume is
     * sent or saved, this value wins over volumeId when it is non-empty, and the same holds for
     * newVolumeName.
     */
    private String newVolumeId;
    private String volumeName;
    private String newVolumeName;
    private String chapterId;
    private String chapterName;
    private String chapterContent;
    private String chapterIntro;
    /**
     * Intro returned by the intro editor. When non-empty it replaces chapterIntro in saves,
     * publishes and saved state.
     */
    private String editedIntro;
    /**
     * Id of the local DraftDao row. It is empty until the first local save inserts the draft;
     * after that, saves update the same row.
     */
    private String locId;
    private boolean chapterEditable;
    private boolean chapterDelable;
    private String chapterTips;
    private long publishTime;
    private int bookVipEnable;
    private int bookInReview;
    /**
     * VIP flag actually sent to the server and to the publish screen. It starts equal to
     * chapterVip and is replaced by the volume picker's result.
     */
    private int vipState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_write_new_edit_chapter);
        // Only published chapters attach extra properties to the page-tracking call; every other
        // path tracks with null.
        HashMap<String, String> pathProp = null;
        // Restoring after process death: the keys are the ones written in onSaveInstanceState.
        // There, volume, intro and VIP already hold the effective values, so after a restore they
        // become the new baseline.
        if (savedInstanceState != null) {
            editFrom = savedInstanceState.getInt("EDIT_BOOK_FROM");
            bookInReview = savedInstanceState.getInt("BOOK_INREVIEW");
            bookId = savedInstanceState.getString("BOOK_ID");
            bookName = savedInstanceState.getString("BOOK_NAME");
            volumeId = savedInstanceState.getString("VOLUME_ID");
            volumeName = savedInstanceState.getString("VOLUME_NAME");
            bookVipEnable = savedInstanceState.getInt("BOOK_VIP_ENABLE");
            chapterVip = savedInstanceState.getInt("CHAPTER_VIP");
            chapterIntro = savedInstanceState.getString("CHAPTER_INTRO");
            locId = savedInstanceState.getString("CHAPTER_LOCID");
            chapterName = savedInstanceState.getString("CHAPTER_NAME");
            chapterContent = savedInstanceState.getString("CHAPTER_CONTENT");
            // Chapter-specific keys are only written in edit mode, so they are only read back in
            // edit mode.
            if (editFrom == 1) {
                chapterId = savedInstanceState.getString("CHAPTER_ID");
                chapterEditable = savedInstanceState.getBoolean("CHAPTER_EDITABLE");
                chapterDelable = savedInstanceState.getBoolean("CHAPTER_DELABLE");
                chapterTypeIndex = savedInstanceState.getInt("CHAPTER_TYPE_INDEX");
                publishTime = savedInstanceState.getLong("CHAPTER_PUBLISH_TIME");
            }
        } else {

            Intent intent = getIntent();
            editFrom = intent.getIntExtra("EDIT_BOOK_FROM", 0);
            bookId = intent.getStringExtra("BOOK_ID");
            bookName = intent.getStringExtra("BOOK_NAME");
            bookInReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            bookVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
            // A new chapter starts with the book's VIP setting; in edit mode this is overwritten
            // below by the chapter's own flag.
            chapterVip = bookVipEnable;
            volumeId = intent.getStringExtra("VOLUME_ID");
            volumeName = intent.getStringExtra("VOLUME_NAME");
            locId = intent.getStringExtra("CHAPTER_LOCID");

            if (editFrom == 1) {
                chapterId = intent.getStringExtra("CHAPTER_ID");
                chapterName = intent.getStringExtra("CHAPTER_NAME");
                // saveDraftLocal stores an empty title as this placeholder, so it is mapped back
                // to empty here. The user then sees a blank title field instead of the
                // placeholder.
                if(chapterName.equals("无标题章节")){
                    chapterName = "";
                }
                chapterContent = intent.getStringExtra("CHAPTER_CONTENT");
                chapterIntro = intent.getStringExtra("CHAPTER_INTRO");
                chapterEditable = intent.getBooleanExtra("CHAPTER_EDITABLE", true);
                chapterDelable = intent.getBooleanExtra("CHAPTER_DELABLE", false);
                chapterTypeIndex = intent.getIntExtra("CHAPTER_TYPE_INDEX", 0);
                publishTime = intent.getLongExtra("CHAPTER_PUBLISH_TIME", 0);
                chapterVip = intent.getIntExtra("CHAPTER_VIP", 0);
                chapterTips = intent.getStringExtra("CHAPTER_TIPS");
                // The tracking path chosen here is what ties the index to draft (0), published (1)
                // and trash (2).
                if (chapterTypeIndex == 0) {
                    editPath = "/draft/edit";
                } else if (chapterTypeIndex == 1) {
                    editPath = "/chapter/edit";
                    pathProp = new HashMap<>();
                    pathProp.put("bookId", bookId);
                    pathProp.put("inReview", String.valueOf(bookInReview));
                    pathProp.put("chapterId", chapterId);
                } else if (chapterTypeIndex == 2) {
                    editPath = "/trash/edit";
                }

            } else {
                editPath = "/compose";
            }
        }
        TrackUtils.trackPage(editPath, "native", pathProp);
        vipState = chapterVip;
        // The leading two full-width spaces are stripped so that comparisons in isChapterChanged
        // match the stripped editor text. initContentViews puts the indent back when it fills the
        // editor.
        if (chapterContent != null && chapterContent.startsWith("\u3000\u3000")) {
            chapterContent = chapterContent.substring("\u3000\u3000".length());
        }
        // Null fields become empty strings because isChapterChanged calls trim() on chapterName
        // and chapterContent without null checks.
        if (chapterName == null) {
            chapterName = "";
        }
        if (chapterContent == null) {
            chapterContent = "";
        }

        if (chapterIntro == null) {
            chapterIntro = "";
        }
        if (chapterId == null) {
            chapterId = "";
        }
        // Order matters here. initViews creates the undo watcher that initContentViews fills, and
        // initContentViews binds the delete and recover buttons whose visibility
        // adjustContentHeight reads.
        initTopBar();
        initViews();
        initContentViews();
        adjustContentHeight();
        addLayoutListener();
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch only refreshes the volume label. The label uses the book-level VIP flag, and
        // newVolumeId and vipState are left untouched.
        volumeId = intent.getStringExtra("VOLUME_ID");
        volumeName = intent.getStringExtra("VOLUME_NAME");
        bookVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
        volumeText.setText(volumeName + " | " + (bookVipEnable == 1?"VIP":"免费"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Called on every focus gain, but the preference check inside makes the tip appear only
        // once.
        if(hasFocus){
            showDraftTips();
        }

    }

    protected void showDraftTips() {
        // The flag is cleared before the dialog is shown, so the auto-save tip appears at most
        // once while the preference keeps its value.
        if(PrefUtils.getInstance().getBoolean("editChapter", true)){
            PrefUtils.getInstance().putBoolean("editChapter", false);
            showConfirmDialog(0,"内容自动保存小贴士","点击返回，内容自动保存至草稿箱，再也不用担心丢稿！","知道了",null,false,"user_tag_draft_tips");
        }

    }

    @Override
    protected void initViews() {
        volumeText = findViewById(R.id.tv_chapter_vol);
        chapterNameInput = findViewById(R.id.et_chapter_name);
        // Every character typed or pasted into the title passes through ChapterNameFilter.
        InputFilter filters[] = {new ChapterNameFilter()};
        chapterNameInput.setFilters(filters);
        chapterContentInput = findViewById(R.id.et_chapter_content);

        // All content edits pass through this watcher; replaceText is used instead of setText so
        // the rewrite stays inside the watcher's own handling.
        undoWatcher = new UndoTextWatcher(chapterContentInput) {
            // Never assigned, so it stays 0 and only an empty text skips the indentation logic.
            // Deleting everything therefore does not bring the indent back.
            int threshold;

            @Override
            protected void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                if (s.length() <= threshold) {
                    return;
                }
                if (start == 0) { // 开头缺少段首缩进时自动补上两个全角空格
                    if (!s.toString().startsWith("\u3000\u3000")) {
                        String newContent = "\u3000\u3000" + s;
                        undoWatcher.replaceText(newContent);
                        // The caret goes to the end of the whole text. Typing "A" into an empty
                        // field yields two full-width spaces followed by "A", with the caret after
                        // "A".
                        chapterContentInput.setSelection(chapterContentInput.getText().toString().length());
                    }
                } else {
                    // 粘贴时自动加空格
                    String pasteContent = s.toString().substring(start, start + count);
                    // The inserted segment is re-indented only if it has a line break and none of
                    // its breaks is already followed by the indent. Pressing Enter (segment "\n")
                    // therefore also starts an indented paragraph. Pasting "a\nb" at offset 5
                    // becomes "a\n" plus two full-width spaces plus "b", a length of 5, so the
                    // caret lands at 5 + 5 = 10.
                    if (pasteContent.indexOf("\n\u3000\u3000") < 0 && pasteContent.indexOf("\n") >= 0) {
                        String prefixStr = s.toString().substring(0, start);
                        String postStr = s.toString().substring(start + count);
                        pasteContent = pasteContent.replaceAll("\n", "\n\u3000\u3000");
                        String newContent = prefixStr + pasteContent + postStr;
                        undoWatcher.replaceText(newContent);
                        chapterContentInput.setSelection(prefixStr.length() + pasteContent.length());
                    }
                }
            }

            @Override
            protected void afterTextChanged(Editable editable) {
                // The displayed count is a word count from getChapterContentLength. The
                // 50-character autosave threshold uses the raw editable length, indent included.
                titleBar.setCenterTitle(getChapterContentLength() + "字");
                int contentLength = editable.length();
                // Example: with lastSavedLength 0, the checkpoint fires when the length reaches 50
                // and then again at 100 or when it drops back to 0. Only drafts (index 0) are
                // written to DraftDao, but the "saved" label appears for every kind.
                if (Math.abs(contentLength - lastSavedLength) >= 50) {
                    if (chapterTypeIndex == 0) {
                        autoSaveDraft();
                    }
                    titleBar.setCenterTitle(getChapterContentLength() + "字（已保存）");
                    lastSavedLength = contentLength;
                }
            }

            @Override
            protected void onTextChangedByUser(boolean textChanged) {
                // Undo and redo buttons are re-enabled from the watcher's history after each user
                // edit, before the count and autosave rules are applied.
                updateUndoRedoButtons();
                if (textChanged) {
                    // 改变TitleBar的字数显示
                    titleBar.setCenterTitle(getChapterContentLength() + "字");
                    // 处理自动保存
                    int contentLength = chapterContentInput.length();
                    // Same 50-character checkpoint rule as in afterTextChanged, applied to the
                    // edits this callback reports as changed.
                    if (Math.abs(contentLength - lastSavedLength) >= 50) {
                        if (chapterTypeIndex == 0) {
                            autoSaveDraft();
                        }
                        titleBar.setCenterTitle(getChapterContentLength() + "字（已保存）");
                        lastSavedLength = contentLength;
                    }
                }
            }

        };


        scrollView = findViewById(R.id.sv_content);
        introButton = findViewById(R.id.btn_intro);
        introButton.setOnClickListener(this);
        volumeLayout = findViewById(R.id.ll_vol);
        volumeLayout.setOnClickListener(this);
        buttonsGroup = findViewById(R.id.ll_btns_group);
        inputGroup = findViewById(R.id.ll_input_group);
        keyboardLayout = findViewById(R.id.kl_groups);

        undoButton = findViewById(R.id.iv_write_undo);
        undoButton.setOnClickListener(this);
        redoButton = findViewById(R.id.iv_write_redo);
        redoButton.setOnClickListener(this);
        updateUndoRedoButtons();

        findViewById(R.id.tv_mark_douhao).setOnClickListener(this);
        findViewById(R.id.tv_mark_juhao).setOnClickListener(this);
        findViewById(R.id.tv_mark_maohao).setOnClickListener(this);
        findViewById(R.id.tv_mark_yinhao).setOnClickListener(this);
        findViewById(R.id.iv_close_keyboard).setOnClickListener(this);
    }

    /**
     * The null guard keeps this usable even when no watcher has been created yet.
     */
    private void updateUndoRedoButtons() {
        if (undoWatcher != null) {
            redoButton.setEnabled(undoWatcher.canRedo());
            undoButton.setEnabled(undoWatcher.canUndo());
        }
    }

    /**
     * Example: with a 1920 px screen, a 72 px status bar and 132 px for the dp_44 bar,
     * contentHeight is 1716. It drops by the dp_24 tips height when delete or recover is showing.
     * This needs deleteButton and recoverButton, which initContentViews binds.
     */
    private void adjustContentHeight() {
        int height = ScreenInfo.getInstance().getDisplayMetrics().heightPixels;
        int statusBarHeight = ScreenUtils.getStatusBarHeight((Context) this);
        int buttonsHeight = App.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.dp_44);
        inputGroupHeight = App.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.dp_50);
        contentHeight = height - statusBarHeight - buttonsHeight;
        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
        params.height = contentHeight;
        if(deleteButton.getVisibility() == View.VISIBLE 
                || recoverButton.getVisibility() == View.VISIBLE){
            tipsHeight = App.getInstance().getResources()
                    .getDimensionPixelSize(R.dimen.dp_24);
            params.height -= tipsHeight;
        }
        scrollView.setLayoutParams(params);
    }

    public void addLayoutListener() {
        // Focus resize only happens once a keyboard height has been measured. With the keyboard
        // open, the height is contentHeight minus keyboard minus the input bar, e.g. 1716 - 800 -
        // 150 = 766. With it closed, the tips height is taken off and the bottom bar comes back.
        chapterContentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (keyboardHeight > 0) {
                        ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                        params.height = contentHeight - keyboardLayout.getKeyboardHeight();
                        if (keyboardLayout.getKeyboardHeight() == 0) {
                            setBottomBarVisible(true);
                            inputGroup.setVisibility(View.GONE);
                            params.height -= tipsHeight;
                        } else {
                            inputGroup.setVisibility(View.VISIBLE);
                            params.height -= inputGroupHeight;
                        }
                        scrollView.setLayoutParams(params);
                    }
                } else {
                    // Leaving the content field, for example to the title, hides the punctuation
                    // bar, since it only inserts into the content.
                    inputGroup.setVisibility(View.GONE);
                }
            }
        });

        // The height is always re-read from keyboardLayout rather than taken from the callback
        // parameter. While the title has focus the punctuation bar stays hidden and the scroll
        // view keeps its size.
        keyboardLayout.setKeyboardListener(new KeyboardLayout.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean showing, int keyboardHeight) {
                CreateEditChapterActivity.this.keyboardHeight = keyboardLayout.getKeyboardHeight();
                if(chapterNameInput.hasFocus()){
                    inputGroup.setVisibility(View.GONE);
                } else if (chapterContentInput.hasFocus()) {
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    if (keyboardLayout.getKeyboardHeight() != 0) {
                        firstKeyboardOpen = false;
                    }
                    CreateEditChapterActivity.this.keyboardHeight = keyboardLayout.getKeyboardHeight();
                    params.height = contentHeight - keyboardLayout.getKeyboardHeight();
                    if (keyboardLayout.getKeyboardHeight() == 0) {
                        setBottomBarVisible(true);
                        inputGroup.setVisibility(View.GONE);
                        params.height -= tipsHeight;
                    } else {
                        inputGroup.setVisibility(View.VISIBLE);
                        params.height -= inputGroupHeight;
                    }
                    scrollView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * Showing the bar reveals delete and recover for trashed chapters, and delete for chapters
     * marked deletable. Hiding only affects the group container.
     */
    private void setBottomBarVisible(boolean show) {
        if (show) {
            buttonsGroup.setVisibility(View.VISIBLE);
            if (chapterTypeIndex == 2) {
                deleteButton.setVisibility(View.VISIBLE);
                recoverButton.setVisibility(View.VISIBLE);
            }
            if (chapterDelable) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        } else {
            buttonsGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Read-only chapters get all inputs disabled and the intro button hidden, and a
     * server-supplied tip, if present, is shown as a toast.
     */
    private void initContentViews() {
        if (editFrom == 1) {
            if (!chapterEditable) {
                chapterNameInput.setEnabled(false);
                chapterContentInput.setEnabled(false);
                volumeLayout.setEnabled(false);
                introButton.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(chapterTips)) {
                    showToast(chapterTips);
                }
            }
        }

        // An empty or missing volume name falls back to a placeholder label. The VIP part uses
        // chapterVip, the state at launch.
        volumeText.setText((volumeName == null || volumeName.length() == 0 ? "未知卷" : volumeName) + " | " + (chapterVip == 1
                ? "VIP"
                : "免费"));
        if (editFrom == 1) {
            chapterNameInput.setText(chapterName);
            // Content was stripped of its indent in onCreate, so normally the indent is added back
            // here. setInitialText is used instead of setText so the text goes in through the undo
            // watcher. New chapters start empty.
            if (chapterContent.startsWith("\u3000\u3000")) {
                undoWatcher.setInitialText(chapterContent);
            } else {
                undoWatcher.setInitialText("\u3000\u3000" + chapterContent);
            }
        }

        titleBar.setCenterTitle(getChapterContentLength() + "字");

        // The delete and recover buttons are looked up here, not in initViews. That is why
        // adjustContentHeight must run after this method.
        buttonsGroup = findViewById(R.id.ll_btns_group);
        deleteButton = buttonsGroup.findViewById(R.id.ib_del);
        recoverButton = buttonsGroup.findViewById(R.id.ib_recover);
        deleteButton.setOnClickListener(this);
        recoverButton.setOnClickListener(this);
        setBottomBarVisible(true);
    }

    /**
     * String.trim only strips characters up to U+0020, so the full-width indent survives and the
     * count is taken from the remaining text by ClassIdChecker.countWords.
     */
    public int getChapterContentLength() {
        String content = chapterContentInput.getText().toString().trim();
        return ClassIdChecker.countWords(content);
    }

    /**
     * Right buttons by case: a published chapter gets "save", plus "publish" as a second button
     * when it has a publish time. A draft and a new chapter get "publish", and read-only chapters
     * have the right text cleared.
     */
    @Override
    protected void initTopBar() {
        titleBar.setOnClickListener(this);

        if (editFrom == 1) {
            if (chapterTypeIndex == 1) {
                titleBar.setRightButtonText("保存");
                if(publishTime > 0){
                    titleBar.setRightButtonText2("发布");
                    titleBar.setRightText2Color(getResources().getColor(R.color.color_508cee));
                }
            } else if (chapterTypeIndex == 0) {
                titleBar.setRightButtonText("发布");
            }
            if (!chapterEditable) {
                titleBar.setRightButtonText(null);
            }
        } else {
            titleBar.setRightButtonText("发布");
        }
        titleBar.setRightTextColor(getResources().getColor(R.color.color_508cee));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; cancelled or empty replies leave the current intro and volume
        // untouched.
        if (-1 == resultCode && data != null) {
            if (requestCode == requestCodeIntro) {
                editedIntro = data.getStringExtra("EDIT_INFO");
            } else if (requestCode == requestCodeVolume) {
                newVolumeId = data.getStringExtra("VOLUME_ID");
                newVolumeName = data.getStringExtra("VOLUME_NAME");
                // If the picker omits the VIP flag, the book's flag is used. The label immediately
                // shows the new volume and flag, while the original volumeId is kept for change
                // detection.
                vipState = data.getIntExtra("BOOK_VIP_ENABLE", bookVipEnable);
                volumeText.setText(newVolumeName + " | " + (vipState == 1
                        ? "VIP"
                        : "免费"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (ClickGuard.isFastClick()) {
            return;
        }
        int i = v.getId();
        if (i == R.id.btn_top_bar_back) {
            TrackUtils.hideKeyboard(this);
            // Published and trashed chapters close without prompting or saving. Drafts and new
            // chapters go through handleBack, which may warn about empty content.
            if (editFrom == 1) {
                if (chapterTypeIndex == 1) {
                    finish();
                } else if (chapterTypeIndex == 2) {
                    finish();
                } else {
                    handleBack();
                }
            } else {
                handleBack();
            }

        } else if (i == R.id.ib_del) {
            // The confirmation text differs for trash (permanent removal) and drafts (the chapter
            // can be found again in the recycle bin). The positive answer arrives in
            // confirmDialogPositiveEvent under the tag "user_tag_del".
            showConfirmDialog(0, "提示", "您确认要删除该章"
                    + (chapterTypeIndex == 2
                            ? "内容吗？\n回收站删除后无法恢复!"
                            : "节吗？\n草稿箱删除的章节可以在回收站找回。"), "取消", "删除", true, "user_tag_del");

        } else if (i == R.id.ib_recover) {
            showConfirmDialog(0, "提示", "恢复后的章节会自动添加到草稿箱", "取消", "恢复", true, "user_tag_recover");
        } else if (i == R.id.tv_top_bar_right_title2) {
            publishChapter();
        } else if (i == R.id.tv_top_bar_right_title) {
            // In edit mode a trashed chapter's right button does nothing here; only published
            // chapters save to the server and drafts publish.
            if (editFrom == 1) {
                if (chapterTypeIndex == 1) {
                    saveChapter(false);
                } else if (chapterTypeIndex == 0) {
                    publishChapter();
                }
            }else{
                publishChapter();
            }
        } else if (i == R.id.ll_vol) {
            TrackUtils.hideKeyboard(this);
            // The picker is seeded with the effective volume and VIP state, so choosing again
            // starts from the last choice rather than the original.
            Intent volumeIntent = new Intent(this, ChapterVolSetActivity.class);
            volumeIntent.putExtra("BOOK_INREVIEW", bookInReview);
            volumeIntent.putExtra("BOOK_ID", bookId);
            volumeIntent.putExtra("VOL_LIST_FROM", 1);
            volumeIntent.putExtra("VOLUME_ID",
                    TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
            volumeIntent.putExtra("VOLUME_NAME",
                    TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
            volumeIntent.putExtra("BOOK_VIP_ENABLE", vipState);
            startActivityForResult(volumeIntent, requestCodeVolume);
        } else if (i == R.id.btn_intro) {
            Intent introIntent = new Intent(this, SingleEdittextActivity.class);
            introIntent.putExtra("EDIT_TYPE", 2);
            introIntent.putExtra("EDIT_INFO", TextUtils.isEmpty(editedIntro)
                    ? chapterIntro
                    : editedIntro);
            startActivityForResult(introIntent, requestCodeIntro);
        } else if (i == R.id.iv_close_keyboard) {
            TrackUtils.hideKeyboard(this);
            setBottomBarVisible(true);
            inputGroup.setVisibility(View.GONE);
        } else if (i == R.id.iv_write_redo) {
            undoWatcher.redo();
        } else if (i == R.id.iv_write_undo) {
            undoWatcher.undo();
        } else {
            // Remaining ids are the punctuation keys. Each mark is inserted at the selection end,
            // so a selected range is not replaced.
            String insertString = "";
            int selectionStart = chapterContentInput.getSelectionStart();
            int selectionEnd = chapterContentInput.getSelectionEnd();
            findViewById(R.id.tv_mark_douhao).setOnClickListener(this);
            findViewById(R.id.tv_mark_juhao).setOnClickListener(this);
            findViewById(R.id.tv_mark_maohao).setOnClickListener(this);
            findViewById(R.id.tv_mark_yinhao).setOnClickListener(this);
            if (i == R.id.tv_mark_douhao) {
                insertString = "，";
            } else if (i == R.id.tv_mark_juhao) {
                insertString = "。";
            } else if (i == R.id.tv_mark_maohao) {
                insertString = "：";
            } else if (i == R.id.tv_mark_yinhao) {
                // With a selection, the text is wrapped in curly quotes and the selection shifts
                // by one to cover the same text. Example: "abc" with 1..2 selected becomes
                // "a“b”c", and 2..3 still selects "b".
                if (selectionStart < selectionEnd) {
                    String content = chapterContentInput.getText().toString();
                    String newContent = content.substring(0, selectionStart) + "“" + content.substring(selectionStart,
                            selectionEnd) + "”" + content.substring(selectionEnd);
                    chapterContentInput.setText(newContent);
                    chapterContentInput.setSelection(selectionStart + 1, selectionEnd + 1);
                    return;
                } else {
                    insertString = "“”";
                }
            }
            String content = chapterContentInput.getText().toString();
            String newContent = content.substring(0, selectionEnd) + insertString + content.substring(selectionEnd);
            chapterContentInput.setText(newContent);
            // The caret moves one past the insertion point. For a single mark that is just after
            // it, and for the empty quote pair it lands between the two quotes.
            chapterContentInput.setSelection(selectionEnd + 1);
        }
    }

    /**
     * if the content is empty, ask whether to discard it, else report any
     * changes as the result and finish the activity.
     */
    private void handleBack() {
        if (getChapterContentLength() == 0) {
            showConfirmDialog(0, "提示", "当前输入内容为空，是否放弃编辑", "否", "是", true, "write_draft_back");
        } else {
            // The caller is told about a change only when hasUnsavedChanges holds. The draft
            // itself is written by autoSaveDraft in onPause, which runs as the activity finishes.
            if (hasUnsavedChanges()) {
                Intent intent = new Intent();
                intent.putExtra("change", true);
                intent.putExtra("type", chapterTypeIndex);
                intent.putExtra("GO_TAB_INDEX", 0);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Only drafts and new chapters (index 0) get the empty-content prompt on the system back
        // key; other kinds close directly.
        if (chapterTypeIndex == 0) {
            handleBack();
        } else {
            finish();
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        // Recover and delete both need the network and stop with a toast when it is unavailable.
        // Discarding an empty draft only closes the screen.
        if (tag.equals("user_tag_recover")) {
            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                ToastUtils.getInstance().show("当前网络不给力！");
                return;
            }
            recoverChapter();
        } else if("write_draft_back".contains(tag)) {
            finish();
        } else {

            if (!NetworkUtils.isNetworkAvailable(App.getInstance())) {
                ToastUtils.getInstance().show("当前网络不给力！");
                return;
            }
            // Any tag not handled above ends here. Trashed chapters are removed through the trash
            // endpoint; drafts go through deleteChapter, which may delete locally only.
            if (chapterTypeIndex == 2) {
                deleteDraftChapter();
            } else {
                deleteChapter();
            }
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
    }

    /**
     * Writes the editor contents to the local draft store, using the effective intro and volume
     * and the current word count. A blank title is stored as the untitled placeholder that
     * onCreate maps back to empty.
     */
    private void saveDraftLocal() {
        String title = chapterNameInput.getText().toString();
        if (title.trim().length() == 0) {
            title = "无标题章节";
        }
        // The first save inserts a row and keeps the returned id, so later saves update that row.
        // An empty returned id means the insert failed and is reported as a "draftSaveError"
        // analytics event with saveType "create".
        if (TextUtils.isEmpty(locId)) {
            locId = DraftDao.insertDraft(UserManager.getCurrentUserId(), bookId,
                    title, chapterContentInput.getText().toString(),
                    TextUtils.isEmpty(editedIntro) ? chapterIntro : editedIntro, bookInReview, bookVipEnable,
                    getChapterContentLength(),
                    TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId,
                    TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
            if (TextUtils.isEmpty(locId)) {
                HashMap params = new HashMap<>();
                params.put("userId", UserManager.getCurrentUser().getUserId());
                params.put("bookId", bookId);
                params.put("inReview", bookInReview);
                params.put("saveType", "create");
                MobclickAgent.onEvent(App.getInstance(), "draftSaveError", params);
            }
        } else {
            // A false return from updateDraft is reported the same way, with saveType "update"
            // plus the local and server ids.
            if (!DraftDao.updateDraft(UserManager.getCurrentUserId(), locId, bookId, chapterId,
                    title, chapterContentInput.getText().toString(),
                    TextUtils.isEmpty(editedIntro) ? chapterIntro : editedIntro,
                    getChapterContentLength(),
                    TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId,
                    TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName)) {
                HashMap params = new HashMap<>();
                params.put("userId", UserManager.getCurrentUser().getUserId());
                params.put("bookId", bookId);
                params.put("inReview", bookInReview);
                params.put("locId", locId);
                params.put("chapterId", chapterId);
                params.put("saveType", "update");
                MobclickAgent.onEvent(App.getInstance(), "draftSaveError", params);
            }
        }
    }

    /**
     * Validation uses trimmed text; the local variables shadow the fields of the same names. If no
     * local row exists yet, autoSaveDraft tries to create one so a locId can be passed on. It only
     * saves when hasUnsavedChanges holds, so locId can still be empty.
     */
    private void publishChapter(){
        TrackUtils.hideKeyboard(this);
        String chapterName = chapterNameInput.getText().toString().trim();
        String chapterContent = chapterContentInput.getText().toString().trim();
        if (chapterName.length() == 0) {
            showToast("章节标题不能为空");
            return;
        } else if (chapterContent.length() == 0) {
            showToast("章节内容不允许为空");
            return;
        }
        if (TextUtils.isEmpty(locId)) {
            autoSaveDraft();
        }

        Intent publishIntent = new Intent(this, PublishChapterActivity.class);
        publishIntent.putExtra("BOOK_ID", bookId);
        publishIntent.putExtra("BOOK_NAME", bookName);
        publishIntent.putExtra("CHAPTER_LOCID", locId);
        publishIntent.putExtra("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        publishIntent.putExtra("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        publishIntent.putExtra("BOOK_INREVIEW", bookInReview);
        publishIntent.putExtra("CHAPTER_ID", chapterId);
        publishIntent.putExtra("CHAPTER_NAME", chapterName);
        // The trimmed content is sent; the full-width indent is not removed by trim and stays at
        // the start.
        publishIntent.putExtra("CHAPTER_CONTENT", chapterContent);
        publishIntent.putExtra("CHAPTER_INTRO", TextUtils.isEmpty(editedIntro) ? chapterIntro : editedIntro);
        publishIntent.putExtra("BOOK_VIP_ENABLE", vipState);
        publishIntent.putExtra("CHAPTER_PUBLISH_TIME", publishTime);
        startActivity(publishIntent);
    }
    /**
     * Shared ending for successful server actions. GO_TAB_INDEX is 2 after trash delete or
     * recover, 0 after a local-only draft delete and 1 after saving a published chapter.
     */
    private void finishWithResult(String msg,int type,int goTabIndex){
        showToast(msg);
        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", type);
        intent.putExtra("GO_TAB_INDEX", goTabIndex);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void deleteDraftChapter() {
        // Any earlier request still in flight is unsubscribed first, so only one delete or recover
        // callback can finish the screen.
        cancelLastDel();
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("bookId", bookId);
        parmas.put("inReview", bookInReview);
        parmas.put("chapterId", chapterId);
        requestSubscription = ChapterApi.getInstance().deleteTrashChapter(parmas)
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onNext(Object response) {
                        super.onNext(response);
                        finishWithResult("删除成功",chapterTypeIndex,2);
                    }

                    @Override
                    public void onError(RestError err) {
                        super.onError(err);
                        showToast(err.getMessage());
                    }
                });
    }
    private void recoverChapter() {
        // Recovering moves the trashed chapter back to drafts on the server; success reports tab 2
        // like a trash delete.
        cancelLastDel();
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("bookId", bookId);
        parmas.put("inReview", bookInReview);
        parmas.put("chapterId", chapterId);
        requestSubscription = ChapterApi.getInstance().recoverChapter(parmas)
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onNext(Object response) {
                        super.onNext(response);
                        finishWithResult("恢复成功",chapterTypeIndex,2);
                    }

                    @Override
                    public void onError(RestError err) {
                        super.onError(err);
                        showToast(err.getMessage());
                    }
                });
    }
    /**
     * Like finishWithResult, but it also flags "delDraft" and always targets tab 0; only a draft
     * deleted on the server uses it.
     */
    private void finishWithDeleteResult(String msg){
        showToast(msg);
        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", chapterTypeIndex);
        intent.putExtra("delDraft", true);
        intent.putExtra("GO_TAB_INDEX", 0);
        setResult(RESULT_OK, intent);
        finish();
    }
    private void deleteChapter() {
        // A draft with no server id exists only locally, so it is removed from DraftDao by its
        // local id without a request. The network check in confirmDialogPositiveEvent still
        // applies before this point.
        if (TextUtils.isEmpty(chapterId)) {
            DraftDao.deleteDraftByLocId(UserManager.getCurrentUserId(), bookId, locId);
            finishWithResult("删除成功",chapterTypeIndex,0);
        } else {
            cancelLastDel();
            HashMap<String, Object> parmas = new HashMap<>();
            parmas.put("bookId", bookId);
            parmas.put("inReview", bookInReview);
            parmas.put("chapterId", chapterId);
            requestSubscription = ChapterApi.getInstance().deleteDraftChapter(parmas)
                    .subscribe(new ApiSubscriber() {

                        @Override
                        public void onNext(Object response) {
                            super.onNext(response);

                            // After the server confirms, the local copy is removed by chapter id
                            // so it does not reappear in the draft list.
                            DraftDao.deleteDraftByChapterId(UserManager.getCurrentUserId(), bookId, chapterId);
                            finishWithDeleteResult("删除成功");
                        }

                        @Override
                        public void onError(RestError err) {
                            super.onError(err);
                            showToast(err.getMessage());
                        }
                    });
        }
    }

    /**
     * Compares trimmed editor text with the values captured at launch. An empty title or content
     * in the editor never counts as a change on its own. Example: original title "A" and an empty
     * title field is not a change, but "B" is.
     */
    private boolean isChapterChanged(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            if (TextUtils.isEmpty(chapterName.trim())) {
                return true;
            } else if (!title.equals(chapterName.trim())) {
                return true;
            }
        }

        if (!TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(chapterContent.trim())) {
                return true;
            } else if (!content.equals(chapterContent.trim())) {
                return true;
            }
        }
        // Without text changes, a chapter still counts as changed when a different volume was
        // picked or the intro was edited to a new value.
        return (newVolumeId != null && !newVolumeId.equals(volumeId))
                || (editedIntro != null && !editedIntro.equals(chapterIntro));
    }

    /**
     * True only when a volume was picked and it differs from the original; picking the same volume
     * again is not a change.
     */
    private boolean isVolumeChanged() {
        if (TextUtils.isEmpty(newVolumeId)) {
            return false;
        } else if (!newVolumeId.equals(volumeId)) {
            return true;
        }
        return false;
    }

    private boolean hasUnsavedChanges() {
        String chapterName = chapterNameInput.getText().toString().trim();
        String chapterContent = chapterContentInput.getText().toString().trim();
        // trim leaves the full-width indent, so it is stripped here to match the stripped
        // chapterContent field before comparing.
        if (chapterContent != null && chapterContent.startsWith("\u3000\u3000")) {
            chapterContent = chapterContent.substring("\u3000\u3000".length());
        }
        // Content with zero words is never treated as a change, so an empty draft is not saved and
        // handleBack reports nothing.
        if (getChapterContentLength() == 0) {
            return false;
        } else if (isVolumeChanged()) {
            // A volume change counts even if the text is unchanged, except for a new chapter whose
            // title and content are both empty.
            if (editFrom == 0
                    && (chapterName.length() == 0 && chapterContent.length() == 0)) {
                return false;
            }
            return true;
        } else {
            if (isChapterChanged(chapterName, chapterContent)) {
                if (chapterName.length() == 0 && chapterContent.length() == 0) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Saves locally only when something differs from the state at launch. For an unchanged draft,
     * opening and leaving writes nothing.
     */
    private void autoSaveDraft() {
        if (!hasUnsavedChanges()) {
            return;
        }
        saveDraftLocal();
    }

    /**
     * Sends the published chapter's current fields to the server with the effective volume, VIP
     * flag and intro, keeping its publish time as "effectedAt". The finish flag only adds an extra
     * finish; onClick passes false.
     */
    private void saveChapter(boolean finish) {
        TrackUtils.hideKeyboard(this);
        final String chapterName = chapterNameInput.getText().toString().trim();
        final String chapterContent = chapterContentInput.getText().toString().trim();
        if (chapterName.length() == 0 || chapterContent.length() == 0) {
            showToast("章节标题和内容不能为空");
            return;
        }
        // cancel() and showLoadingDialog() come before building the request; both callbacks
        // dismiss the dialog.
        cancel();
        showLoadingDialog();
        HashMap<String, Object> parmas = new HashMap<>();
        parmas.put("chapterId", chapterId == null ? "" : chapterId);
        parmas.put("bookId", bookId);
        parmas.put("volId", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        parmas.put("inReview", bookInReview);
        parmas.put("isVip", vipState);
        parmas.put("chapterName", TextUtils.isEmpty(chapterName) ? "" : chapterName);
        parmas.put("content", chapterContent == null ? "" : chapterContent);
        parmas.put("chapterIntro", TextUtils.isEmpty(editedIntro) ? chapterIntro : editedIntro);
        parmas.put("effectedAt", publishTime);
        requestSubscription = ChapterApi.getInstance().updateChapter(parmas)
                .subscribe(new ApiSubscriber() {

                    @Override
                    public void onNext(Object response) {
                        super.onNext(response);
                        finishWithResult("修改成功",chapterTypeIndex,1);
                        pdDismisLoadingDialog();
                        if (finish) {
                            finish();
                        }
                    }

                    @Override
                    public void onError(RestError err) {
                        super.onError(err);
                        pdDismisLoadingDialog();
                        showToast(err.getMessage());
                        if (finish) {
                            finish();
                        }
                    }
                });
    }

    /**
     * The effective volume, intro and VIP flag are stored under the base keys. After a restore
     * they are the new originals and newVolumeId and editedIntro start empty. Content and title
     * are stored as shown in the editor, indent included.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_ID", bookId);
        outState.putString("BOOK_NAME", bookName);
        outState.putInt("BOOK_INREVIEW", bookInReview);
        outState.putInt("EDIT_BOOK_FROM", editFrom);
        outState.putInt("BOOK_VIP_ENABLE", bookVipEnable);
        outState.putInt("CHAPTER_VIP", vipState);
        outState.putString("VOLUME_ID",
                TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        outState.putString("VOLUME_NAME",
                TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        outState.putString("CHAPTER_INTRO", TextUtils.isEmpty(editedIntro) ? chapterIntro : editedIntro);
        outState.putString("CHAPTER_LOCID", locId);
        outState.putString("CHAPTER_CONTENT", chapterContentInput.getText().toString());
        outState.putString("CHAPTER_NAME", chapterNameInput.getText().toString());
        // These keys are only meaningful for existing chapters and are read back only when
        // EDIT_BOOK_FROM is 1.
        if (editFrom == 1) {
            outState.putString("CHAPTER_ID", chapterId);
            outState.putBoolean("CHAPTER_EDITABLE", chapterEditable);
            outState.putBoolean("CHAPTER_DELABLE", chapterDelable);
            outState.putInt("CHAPTER_TYPE_INDEX", chapterTypeIndex);
            outState.putLong("CHAPTER_PUBLISH_TIME", publishTime);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onPause() {
        // Drafts and new chapters are saved locally whenever the screen pauses, which also covers
        // leaving through handleBack or the back button.
        if (chapterTypeIndex == 0) {
            TrackUtils.hideKeyboard(this);
            autoSaveDraft();
        }
        super.onPause();
    }

    protected Subscription subscription;

    /**
     * cancel last request
     */
    public void cancelLastDel() {
        // Unsubscribing stops the ApiSubscriber callbacks from running, so a late reply cannot
        // finish or toast on this screen.
        if (requestSubscription != null && !requestSubscription.isUnsubscribed()) {
            requestSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        // Any pending delete, recover or save request is dropped before the activity is torn down.
        cancelLastDel();
        super.onDestroy();
    }

}
