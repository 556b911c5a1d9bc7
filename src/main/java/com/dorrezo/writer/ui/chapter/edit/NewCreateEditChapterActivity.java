/*
 * Runs the chapter editor for a new chapter, a draft, a chapter already on the server, or a trash
 * item, chosen by editFrom and chapterType from the intent or the saved state. onCreate loads
 * those values, then builds the title bar, views, undo/redo handling and keyboard listeners in
 * that order, and applyTheme, applyTextSize and applyBackground paint them from the shared
 * EditorStyleManager style. Content edits pass through an UndoRedoHelper subclass that also drives
 * word counting and local draft autosave through DraftChapterDao. Publishing hands the text to
 * PublishChapterActivity, while update, delete and recover calls go through ApiClient on one
 * tracked Subscription, and each successful server call ends the screen with a result Intent.
 */
package com.dorrezo.writer.ui.chapter.edit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.config.EditorStyleManager;
import com.dorrezo.reader.subscriber.ApiSubscriber;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtil;
import com.dorrezo.reader.utils.KeyboardVisibility;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.PreferenceStore;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.ApiClient;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.DelDraftChapterResponse;
import com.dorrezo.writer.db.DraftChapterDao;
import com.dorrezo.writer.ui.ThemeRes;
import com.dorrezo.writer.ui.filter.ChapterNameFilter;
import com.dorrezo.writer.ui.model.EditorStyle;
import com.dorrezo.writer.ui.outline.OutlineActivity;
import com.dorrezo.writer.ui.widget.FixScrollView;
import com.dorrezo.writer.ui.write.ChapterVolSetActivity;
import com.dorrezo.writer.ui.write.PublishChapterActivity;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;
import com.dorrezo.writer.util.UndoRedoHelper;
import com.dorrezo.writer.util.WordCounter;

import java.util.HashMap;

import rx.Subscription;

/**
 * The mode is set by chapterType: 0 edits autosave locally and publish, 1 saves to the server
 * through updateChapter, and 2 offers only recover and delete through the trash calls. The
 * activity is also its own click listener and style dialog listener.
 */
public class NewCreateEditChapterActivity extends BaseEditChapterActivity implements View.OnClickListener, StyleDialogFragment.StyleDialogListener {
    private View volumeLayout, introButton, bottomBarView;
    private TextView volumeTextView;
    private EditText chapterNameEdit, chapterContentEdit;
    /**
     * Request codes matched in onActivityResult: 10 for the intro editor and 11 for the volume
     * picker.
     */
    private int requestEditIntro = 10;
    private int requestChooseVolume = 11;
    private ImageView volumeLeftIcon, volumeRightIcon;
    /**
     * The new* fields hold choices returned by the volume picker and intro editor. Every save,
     * publish and update prefers them when they are non-empty and otherwise falls back to the
     * values the screen opened with.
     */
    private String volumeId, volumeName, chapterId, chapterName, chapterContent, bookId, chapterLocId, chapterTips, bookName, chapterIntro, newVolumeId, newVolumeName, newChapterIntro;
    private boolean chapterEditable, chapterDeletable;
    /**
     * currentVip starts as chapterVip and is replaced by the picker's BOOK_VIP_ENABLE, so it is
     * the flag sent with updates, publishing and the saved state.
     */
    private int chapterVip, chapterType, inReview, currentVip, bookVipEnable, editFrom;
    private long publishTime;
    private View deleteButton, settingButton, optionButton, editButton;
    /**
     * Raw text length at the last autosave checkpoint; the helper callbacks compare against it to
     * detect a swing of 50 characters.
     */
    private int lastContentLength;
    private View dividerLine;
    protected Subscription requestSubscription;  //删除章节
    View buttonGroupView, inputGroupView;
    private UndoRedoHelper undoRedoHelper;
    FixScrollView contentScrollView;
    /**
     * Pixel measurements: scrollViewHeight and editContentHeight are cached once by
     * cacheLayoutSizes, shrunkHeight and shrunkHeightWithBar are the first computed keyboard-open
     * heights, and buttonGroupY is the button group's screen Y used as the baseline for measuring
     * the keyboard.
     */
    int editContentHeight = 0, scrollViewHeight = 0, shrunkHeightWithBar = 0, shrunkHeight = 0, unusedOffset = 0, buttonGroupY = 0;
    /**
     * scrollToEndPending is set by the edit button and cleared by the delayed runnable that runs
     * after the keyboard opens.
     */
    boolean scrollEnabled = true, scrollToEndPending;
    /**
     * keyboardHeight stays 0 until the first keyboard-open event measures it, and both resize
     * helpers return early while it is 0.
     */
    int keyboardHeight = 0, dp48Height, scrollDelayMillis = 0;
    Resources resources;
    KeyboardVisibility keyboardListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_write_new_edit_chapter);

        // Stays null unless a chapter of type 1 is opened from the intent, so trackPage gets extra
        // parameters only for that page.
        HashMap<String, String> params = null;
        // A saved state takes precedence over the intent. The restored name and content are the
        // live editor text written by onSaveInstanceState, and chapterType, chapterId and the
        // flags are read only for editFrom 1, so chapterType stays 0 otherwise.
        if (savedInstanceState != null) {
            editFrom = savedInstanceState.getInt("EDIT_BOOK_FROM");
            inReview = savedInstanceState.getInt("BOOK_INREVIEW");
            bookId = savedInstanceState.getString("BOOK_ID");
            bookName = savedInstanceState.getString("BOOK_NAME");
            volumeId = savedInstanceState.getString("VOLUME_ID");
            volumeName = savedInstanceState.getString("VOLUME_NAME");
            bookVipEnable = savedInstanceState.getInt("BOOK_VIP_ENABLE");
            chapterVip = savedInstanceState.getInt("CHAPTER_VIP");
            chapterIntro = savedInstanceState.getString("CHAPTER_INTRO");
            chapterLocId = savedInstanceState.getString("CHAPTER_LOCID");
            chapterName = savedInstanceState.getString("CHAPTER_NAME");
            chapterContent = savedInstanceState.getString("CHAPTER_CONTENT");

            if (editFrom == 1) {
                chapterId = savedInstanceState.getString("CHAPTER_ID");
                chapterEditable = savedInstanceState.getBoolean("CHAPTER_EDITABLE");
                chapterDeletable = savedInstanceState.getBoolean("CHAPTER_DELABLE");
                chapterType = savedInstanceState.getInt("CHAPTER_TYPE_INDEX");
                publishTime = savedInstanceState.getLong("CHAPTER_PUBLISH_TIME");
            }

        } else {
            Intent intent = getIntent();
            editFrom = intent.getIntExtra("EDIT_BOOK_FROM", 0);
            bookId = intent.getStringExtra("BOOK_ID");
            bookName = intent.getStringExtra("BOOK_NAME");
            inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            bookVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
            // A new chapter inherits the book's VIP flag; an existing chapter replaces it below
            // with its own CHAPTER_VIP extra.
            chapterVip = bookVipEnable;
            volumeId = intent.getStringExtra("VOLUME_ID");
            volumeName = intent.getStringExtra("VOLUME_NAME");
            chapterLocId = intent.getStringExtra("CHAPTER_LOCID");

            if (editFrom == 1) {
                chapterId = intent.getStringExtra("CHAPTER_ID");
                chapterName = intent.getStringExtra("CHAPTER_NAME");
                // saveChapterLocal stores this title when the name field is empty, so it is turned
                // back into an empty name for editing.
                if (chapterName.equals("无标题章节"))
                    chapterName = "";
                chapterContent = intent.getStringExtra("CHAPTER_CONTENT");

                chapterIntro = intent.getStringExtra("CHAPTER_INTRO");
                // Missing extras default to an editable chapter that cannot be deleted.
                chapterEditable = intent.getBooleanExtra("CHAPTER_EDITABLE", true);
                chapterDeletable = intent.getBooleanExtra("CHAPTER_DELABLE", false);
                chapterType = intent.getIntExtra("CHAPTER_TYPE_INDEX", 0);
                publishTime = intent.getLongExtra("CHAPTER_PUBLISH_TIME", 0);
                chapterVip = intent.getIntExtra("CHAPTER_VIP", 0);
                chapterTips = intent.getStringExtra("CHAPTER_TIPS");

                // The page path reported to trackPage depends on chapterType; a value outside 0 to
                // 2 leaves pagePath as inherited.
                if (chapterType == 0) {
                    pagePath = "/draft/edit";
                } else if (chapterType == 1) {
                    pagePath = "/chapter/edit";
                    params = new HashMap<>();
                    params.put("bookId", bookId);
                    params.put("inReview", String.valueOf(inReview));
                    params.put("chapterId", chapterId);
                } else if (chapterType == 2) {
                    pagePath = "/trash/edit";
                }
            } else {
                pagePath = "/compose";
            }
        }
        AppUtil.trackPage(pagePath, "native", params);
        currentVip = chapterVip;

        // One stored leading indent is removed here and refreshChapterViews adds exactly one back,
        // so content arriving with or without it shows a single indent in the editor.
        if (chapterContent != null && chapterContent.startsWith("　　"))
            chapterContent = chapterContent.substring("　　".length());
        // Null text fields become empty strings because hasChanges, refreshChapterViews and
        // autoSaveDraft call methods on them directly.
        if (chapterName == null)
            chapterName = "";
        if (chapterContent == null)
            chapterContent = "";
        if (chapterIntro == null)
            chapterIntro = "";
        if (chapterId == null)
            chapterId = "";
        // Order matters: setupViews creates the views and undoRedoHelper that refreshChapterViews,
        // addLayoutListener and applyTheme use.
        setupTitleBar();
        setupViews();
        refreshChapterViews();
        addLayoutListener();
        applyTheme();
        applyTextSize();
        applyBackground();
    }

    /**
     * Colors the editor from the stored themeIndex. In trash mode the bottom bar shows fixed
     * delete and recover icons and every color uses theme index 0; otherwise option, setting, edit
     * and delete take rows 0 to 3 of ThemeRes.bottomButtonIcons and undo/redo their own arrays,
     * all indexed by the theme.
     */
    private void applyTheme() {
        EditorStyle style = EditorStyleManager.getInstance().getStyle();

        int textColor, diviColor, bgColor;
        int labelTextColor, volIconL, volIconR, typeInex;
        if (chapterType == 2) {
            // Looked up here because setupViews does not assign deleteButton in trash mode.
            deleteButton = findView(R.id.btn_del);
            View recoverButton = findView(R.id.btn_recover);
            deleteButton.setBackgroundResource(R.drawable.ic_write_delete);
            recoverButton.setBackgroundResource(R.drawable.ic_write_recover);
            typeInex = 0;
        } else {
            optionButton.setBackgroundResource(ThemeRes.bottomButtonIcons[0][style.themeIndex]);
            settingButton.setBackgroundResource(ThemeRes.bottomButtonIcons[1][style.themeIndex]);
            editButton.setBackgroundResource(ThemeRes.bottomButtonIcons[2][style.themeIndex]);
            deleteButton.setBackgroundResource(ThemeRes.bottomButtonIcons[3][style.themeIndex]);
            undoButton.setImageResource(ThemeRes.undoIcons[style.themeIndex]);
            redoButton.setImageResource(ThemeRes.redoIcons[style.themeIndex]);
            typeInex = style.themeIndex;
        }

        textColor = ThemeRes.textColors[typeInex];
        labelTextColor = ThemeRes.labelColors[typeInex];
        diviColor = ThemeRes.dividerColors[typeInex];
        bgColor = ThemeRes.backgroundColors[typeInex];
        volIconL = ThemeRes.volumeLeftIcons[typeInex];
        volIconR = ThemeRes.volumeRightIcons[typeInex];

        // Resources is fetched on first use and reused when dialogViewClick reapplies the theme.
        if (resources == null)
            resources = getResources();
        setPageBackgroundColor(resources.getColor(bgColor));
        buttonGroupView.setBackgroundColor(resources.getColor(ThemeRes.toolbarColors[typeInex]));
        chapterNameEdit.setTextColor(resources.getColor(textColor));
        chapterContentEdit.setTextColor(resources.getColor(textColor));
        volumeTextView.setTextColor(resources.getColor(labelTextColor));
        dividerLine.setBackgroundColor(resources.getColor(diviColor));
        titleTextView.setTextColor(resources.getColor(labelTextColor));
        tipTextView.setTextColor(resources.getColor(labelTextColor));
        volumeLeftIcon.setImageResource(volIconL);
        volumeRightIcon.setImageResource(volIconR);
    }

    /**
     * Maps the stored fontSizeIndex through ThemeRes.fontSizes; only the content field is resized,
     * the title keeps its size.
     */
    private void applyTextSize() {
        EditorStyle style = EditorStyleManager.getInstance().getStyle();
        chapterContentEdit.setTextSize(ThemeRes.fontSizes[style.fontSizeIndex]);
    }

    /**
     * Passes the stored backgroundIndex to StatusBarUtil; dialogViewClick calls this again
     * whenever the background choice changes.
     */
    private void applyBackground() {
        EditorStyle style = EditorStyleManager.getInstance().getStyle();
        StatusBarUtil.setBackgroundStyle(this, style.backgroundIndex);
    }

    /**
     * A repeat launch only replaces the starting volume and the label's VIP text, which uses the
     * new intent's BOOK_VIP_ENABLE with 0 as default. Saves still prefer newVolumeId when the
     * picker has set it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        volumeId = intent.getStringExtra("VOLUME_ID");
        volumeName = intent.getStringExtra("VOLUME_NAME");
        bookVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
        volumeTextView.setText(volumeName + " | " + (bookVipEnable == 1 ? "VIP" : "免费"));
    }

    /**
     * Runs on every focus change; cacheLayoutSizes measures only while scrollViewHeight is still
     * 0, since views have no size during onCreate.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            showDraftTipIfNeeded();
        cacheLayoutSizes();
    }

    /**
     * The preference flag defaults to true and is cleared before the dialog is shown, so the
     * autosave tip appears only while the stored flag is still true.
     */
    protected void showDraftTipIfNeeded() {
        if (PreferenceStore.getInstance().getBoolean("editChapter", true)) {
            PreferenceStore.getInstance().putBoolean("editChapter", false);
            showConfirmDialog(0, "内容自动保存小贴士", "点击返回，内容自动保存至草稿箱，再也不用担心丢稿！", "知道了",
                    null, false, "user_tag_draft_tips");
        }
    }

    /**
     * Builds the bottom bar for the mode. Trash mode shows only recover and delete and clears the
     * right title button; other modes wire option, setting, edit and delete, hiding delete for a
     * new chapter and for a type 1 chapter that is not deletable.
     */
    @Override
    protected void setupViews() {
        if (chapterType == 2) {
            findViewById(R.id.ll_bottom_option).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_edit).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_recover).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_del).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_del).setOnClickListener(this);
            findViewById(R.id.ll_bottom_recover).setOnClickListener(this);
            setRightButtonText(null);
        } else {
            optionButton = findView(R.id.btn_option);
            findViewById(R.id.ll_bottom_option).setOnClickListener(this);
            settingButton = findView(R.id.btn_setting);
            findViewById(R.id.ll_bottom_setting).setOnClickListener(this);
            editButton = findView(R.id.btn_edit);
            findViewById(R.id.ll_bottom_edit).setOnClickListener(this);
            deleteButton = findView(R.id.btn_del);
            findViewById(R.id.ll_bottom_del).setOnClickListener(this);

            if (chapterType == 0 && editFrom == 0) {
                findViewById(R.id.ll_bottom_del).setVisibility(View.GONE);
            }
            if (chapterType == 1 && !chapterDeletable) {
                findViewById(R.id.ll_bottom_del).setVisibility(View.GONE);
            }
        }

        volumeLeftIcon = (ImageView) findView(R.id.iv_vol_l);
        volumeRightIcon = (ImageView) findView(R.id.iv_vol_r);
        bottomBarView = findViewById(R.id.rl_bottom);
        dividerLine = findViewById(R.id.line);
        volumeTextView = findViewById(R.id.tv_chapter_vol);
        chapterNameEdit = findViewById(R.id.et_chapter_name);
        // ChapterNameFilter is applied to every edit of the title field.
        InputFilter[] filters = {new ChapterNameFilter()};
        chapterNameEdit.setFilters(filters);
        chapterContentEdit = findViewById(R.id.et_chapter_content);

        // The subclass hooks every content change: insertions are indented, the word count follows
        // each change, and draft autosave runs at 50-character steps.
        undoRedoHelper = new UndoRedoHelper(chapterContentEdit) {
            // Left at its default 0, so the check below only skips empty text; a fully cleared
            // editor stays empty without an indent.
            int minLength;

            // keeps a full-width indent at the start of the text and after every line break
            @Override
            protected void handleTextChanged(CharSequence s, int start, int before, int after) {
                super.handleTextChanged(s, start, before, after);
                if (s.length() <= minLength)
                    return;

                // An edit at position 0 restores the leading indent when it is missing, for
                // example after the first characters are deleted; the caret then moves to the end
                // of the text.
                if (start == 0) {
                    if (!s.toString().startsWith("　　")) {
                        String newStr = "　　" + s;
                        undoRedoHelper.replaceText(newStr);
                        chapterContentEdit.setSelection(chapterContentEdit.getText().toString().length());
                    }
                } else {
                    // Only the inserted characters, from start to start + after, are examined.
                    String str = s.toString().substring(start, start + after);
                    // A chunk that already holds a line break followed by the indent, such as
                    // pasted indented text, is left as is.
                    if (str.indexOf("\n　　") >= 0) {
                        return;
                    }

                    int index = str.indexOf("\n");
                    if (index < 0) {
                        return;
                    }
                    String laststr = s.toString().substring(0, start);
                    String nextstr = s.toString().substring(start + after);
                    // Every line break in the chunk gains the indent. Typing Enter at offset 10
                    // turns the one-character chunk into three, the whole text is replaced through
                    // the helper, and the caret lands at 10 + 3 = 13, after the new indent.
                    String addStr = str.replaceAll("\n", "\n　　");

                    undoRedoHelper.replaceText(laststr + addStr + nextstr);
                    chapterContentEdit.setSelection(laststr.length() + addStr.length());
                }
            }

            @Override
            protected void handleAfterTextChanged(Editable s) {
                // The count is refreshed on every change with false; autosave and the call with
                // true happen only when the raw length has moved at least 50 from
                // lastContentLength, for example from 120 to 170 or to 70, and that length becomes
                // the new checkpoint.
                updateWordCount(getChapterContentLength(), false);
                int newLength = s.length();
                if (Math.abs(newLength - lastContentLength) >= 50) {
                    if (chapterType == 0)
                        autoSaveDraft();
                    updateWordCount(getChapterContentLength(), true);
                    lastContentLength = newLength;
                }
            }

            // Undo and redo change the text through the helper, so button states are refreshed
            // here; when the stack is reported empty, the same 50-character checkpoint runs
            // against the editor's length.
            @Override
            protected void handleHistoryChanged(boolean isStackEmpty) {
                updateButtonsEnabled();
                if (isStackEmpty) {
                    updateWordCount(getChapterContentLength(), false);
                    int newLength = chapterContentEdit.length();
                    if (Math.abs(newLength - lastContentLength) >= 50) {
                        if (chapterType == 0)
                            autoSaveDraft();
                        updateWordCount(getChapterContentLength(), true);
                        lastContentLength = newLength;
                    }
                }
            }
        };

        contentScrollView = findViewById(R.id.sv_content);
        introButton = findViewById(R.id.btn_intro);
        introButton.setOnClickListener(this);
        volumeLayout = findViewById(R.id.ll_vol);
        volumeLayout.setOnClickListener(this);
        buttonGroupView = findViewById(R.id.ll_btns_group);
        inputGroupView = findViewById(R.id.ll_input_group);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        updateButtonsEnabled();

        buttonGroupView.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_mark_douhao).setOnClickListener(this);
        findViewById(R.id.tv_mark_juhao).setOnClickListener(this);
        findViewById(R.id.tv_mark_maohao).setOnClickListener(this);
        findViewById(R.id.tv_mark_yinhao).setOnClickListener(this);
        findViewById(R.id.iv_close_keyboard).setOnClickListener(this);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            scrollDelayMillis = 200;
        } else {
            scrollDelayMillis = 500;
        }
    }

    /**
     * Returns without change until undoRedoHelper has been assigned in setupViews.
     */
    private void updateButtonsEnabled() {
        if (undoRedoHelper != null) {
            redoButton.setEnabled(undoRedoHelper.canRedo());
            undoButton.setEnabled(undoRedoHelper.canUndo());
        }
    }

    /**
     * Caches full-size measurements once, while scrollViewHeight is 0. The resize helpers subtract
     * the keyboard from these cached heights, and buttonGroupY is the baseline for measuring the
     * keyboard.
     */
    private void cacheLayoutSizes() {
        if (scrollViewHeight == 0) {
            scrollViewHeight = contentScrollView.getHeight();
            editContentHeight = findViewById(R.id.rl_edit_content).getHeight();
            dp48Height = App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_48);

            int[] pos = new int[2];
            buttonGroupView.getLocationOnScreen(pos);
            buttonGroupY = pos[1];
        }
    }

    /**
     * Used by the content touch listener to decide whether the field can scroll its own text.
     * maxOffset is the text layout height minus the field height plus the vertical compound
     * padding; 0 returns false.
     */
    private boolean canScrollText(EditText edit) {
        int currentOffset = edit.getScrollY();
        int maxOffset = edit.getLayout().getHeight() - edit.getHeight() + edit.getCompoundPaddingTop()
                + edit.getCompoundPaddingBottom();
        if (maxOffset == 0)
            return false;

        if ((currentOffset > 0) || (currentOffset < maxOffset - 1))
            return true;
        else
            return false;
    }

    /**
     * Title focus with the keyboard open hides every bar, content focus shows the bottom bar and
     * punctuation row, and a closed keyboard brings back the buttons and the cached scroll height.
     * The keyboard listener is unregistered in onDestroy.
     */
    public void addLayoutListener() {
        keyboardListener = KeyboardVisibility.register(this, new KeyboardVisibility.Listener() {
            @Override
            public void onVisibilityChanged(boolean open, int keyboardHeightInPx) {
                if (open) {
                    // pos holds the input group's screen Y read after the keyboard opened; the
                    // delayed runnable below also uses it.
                    int[] pos = new int[2];
                    inputGroupView.getLocationOnScreen(pos);
                    if (chapterNameEdit.hasFocus()) {
                        buttonGroupView.setVisibility(View.GONE);
                        introButton.setVisibility(View.GONE);
                        inputGroupView.setVisibility(View.GONE);
                        setEditingMode(false);
                        bottomBarView.setVisibility(View.GONE);
                        // Measured only once: the keyboard height is the distance between the
                        // cached button group Y and the input group's Y now, so 1800 and 1000 give
                        // 800 px.
                        if (keyboardHeight == 0 && pos[1] != buttonGroupY) {
                            if (keyboardHeight == 0)
                                keyboardHeight = Math.abs(buttonGroupY - pos[1]);
                        }
                        adjustScrollForKeyboard();
                    } else if (chapterContentEdit.hasFocus()) {
                        bottomBarView.setVisibility(View.VISIBLE);
                        buttonGroupView.setVisibility(View.GONE);
                        inputGroupView.setVisibility(View.VISIBLE);
                        introButton.setVisibility(View.GONE);
                        setEditingMode(true);
                        if (keyboardHeight == 0 && pos[1] != buttonGroupY) {
                            if (keyboardHeight == 0)
                                keyboardHeight = Math.abs(buttonGroupY - pos[1]);
                        }
                        adjustScrollForInput();
                        // After 200 ms, either finishes the edit button's jump to the end or
                        // nudges the content when touchY plus 48dp reaches the input group's top.
                        // On Lollipop the nudge is twice 48dp minus the gap: with 48dp = 144 px,
                        // pos 1000 and touchY 950, the offset is 288 - 50 = 238; other versions
                        // scroll by 144.
                        contentScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (scrollToEndPending) {
                                    chapterContentEdit.setSelection(chapterContentEdit.getText().toString().length());
                                    contentScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                    scrollToEndPending = false;
                                } else {
                                    if (contentScrollView.touchY + dp48Height > pos[1]) {
                                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                                            int offset =  dp48Height * 2 - (pos[1] - contentScrollView.touchY);
                                            scrollContentBy(offset);
                                        } else {
                                            int offset = dp48Height;
                                            scrollContentBy(offset);
                                        }
                                    }
                                }
                            }
                        }, 200L);
                    }
                } else {
                    // Keyboard closed: the scroll view returns to the height cached before any
                    // shrink.
                    bottomBarView.setVisibility(View.VISIBLE);
                    buttonGroupView.setVisibility(View.VISIBLE);
                    introButton.setVisibility(View.VISIBLE);
                    inputGroupView.setVisibility(View.GONE);
                    setEditingMode(false);
                    ViewGroup.LayoutParams scrollParams = contentScrollView.getLayoutParams();
                    scrollParams.height = scrollViewHeight;
                    contentScrollView.setLayoutParams(scrollParams);
                }
            }
        });

        // Title focus applies the same title layout as the keyboard listener, reusing the keyboard
        // height measured earlier.
        chapterNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bottomBarView.setVisibility(View.GONE);
                    inputGroupView.setVisibility(View.GONE);
                    setEditingMode(false);
                    adjustScrollForKeyboard();
                }
            }
        });

        // Losing focus hides only the punctuation row; the button group comes back through the
        // keyboard-closed callback or the close-keyboard button.
        chapterContentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bottomBarView.setVisibility(View.VISIBLE);
                    buttonGroupView.setVisibility(View.GONE);
                    inputGroupView.setVisibility(View.VISIBLE);
                    introButton.setVisibility(View.GONE);
                    setEditingMode(true);
                    adjustScrollForInput();
                } else {
                    inputGroupView.setVisibility(View.GONE);
                    setEditingMode(false);
                }
            }
        });

        // While the field can scroll its own text, the parent is asked not to intercept the
        // gesture, and the request is lifted on ACTION_UP; returning false lets the EditText
        // handle the event as usual.
        chapterContentEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                SystemClock.sleep(100);
                if ((v.getId() == R.id.et_chapter_content) && canScrollText(chapterContentEdit)) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Shrinks the scroll view by the keyboard height for title editing: with scrollViewHeight 1500
     * and keyboardHeight 800 it becomes 700. shrunkHeight is computed once, and layout params are
     * reset only when the height differs.
     */
    private void adjustScrollForKeyboard() {
        if (keyboardHeight == 0)
            return;
        ViewGroup.LayoutParams scrollParams = contentScrollView.getLayoutParams();
        if (shrunkHeight == 0)
            shrunkHeight = scrollViewHeight - keyboardHeight;
        if (scrollParams.height != shrunkHeight) {
            scrollParams.height = scrollViewHeight - keyboardHeight;
            contentScrollView.setLayoutParams(scrollParams);
            contentScrollView.requestLayout();
        }
    }

    /**
     * Like adjustScrollForKeyboard but also leaves room for the 48dp input row: 1500 - 800 - 144 =
     * 556 px with the same numbers.
     */
    private void adjustScrollForInput() {
        if (keyboardHeight == 0)
            return;
        ViewGroup.LayoutParams scrollParams = contentScrollView.getLayoutParams();
        if (shrunkHeightWithBar == 0)
            shrunkHeightWithBar = scrollViewHeight - keyboardHeight - dp48Height;
        if (scrollParams.height != shrunkHeightWithBar) {
            scrollParams.height = scrollViewHeight - keyboardHeight - dp48Height;
            contentScrollView.setLayoutParams(scrollParams);
            contentScrollView.requestLayout();
        }
    }

    private void scrollContentBy(int offset) {
        contentScrollView.scrollBy(0, offset);
        chapterContentEdit.setSelection(chapterContentEdit.getSelectionStart(), chapterContentEdit.getSelectionEnd());
    }

    /**
     * A non-editable existing chapter disables the title, content and volume row and shows its
     * tips as a toast. The content gets exactly one leading indent, a new chapter starts with only
     * the indent, and the caret is placed at 2, right after it.
     */
    private void refreshChapterViews() {
        if (editFrom == 1 && !chapterEditable) {
            chapterNameEdit.setEnabled(false);
            chapterContentEdit.setEnabled(false);
            volumeLayout.setEnabled(false);
            if (!TextUtils.isEmpty(chapterTips)) {
                showToast(chapterTips);
            }
        }

        // An empty or missing volume name shows a fixed placeholder; the suffix reflects
        // chapterVip.
        volumeTextView.setText((volumeName == null || volumeName.length() == 0 ? "未知卷" : volumeName) + " | "
                + (chapterVip == 1 ? "VIP" : "免费"));
        if (editFrom == 1) {
            chapterNameEdit.setText(chapterName);
            String content = chapterContent.startsWith("　　") ? chapterContent : ("　　" + chapterContent);
            undoRedoHelper.setInitialText(content);
        } else {
            undoRedoHelper.setInitialText("　　");
        }
        chapterContentEdit.setSelection(2);
        updateWordCount(getChapterContentLength(), false);

        buttonGroupView = findViewById(R.id.ll_btns_group);
    }

    /**
     * WordCounter runs on trimmed text; trim() strips only characters up to U+0020, so the
     * full-width indent stays in its input.
     */
    public int getChapterContentLength() {
        return WordCounter.count(chapterContentEdit.getText().toString().trim());
    }

    /**
     * Right title button: publish for new chapters and drafts, save for a type 1 chapter without a
     * publish time, and publish with the timed-publish view shown when publishTime is positive. A
     * non-editable chapter gets null text.
     */
    @Override
    protected void setupTitleBar() {
        titleLeftView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (editFrom == 1) {
            if (chapterType == 1) {
                if (publishTime > 0) {
                    timedPublishView.setVisibility(View.VISIBLE);
                    timedPublishView.setOnClickListener(this);
                    setRightButtonText("发布");
                } else
                    setRightButtonText("保存");
            } else if (chapterType == 0) {
                setRightButtonText("发布");
            }
            if (!chapterEditable)
                setRightButtonText(null);
        } else {
            setRightButtonText("发布");
        }
    }

    /**
     * Results count only with RESULT_OK and data. Picks go into the new* fields, not the
     * originals, so hasChanges and volumeChanged can compare them; the volume label uses the
     * returned VIP flag, with bookVipEnable as default.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && null != data) {
            if (requestCode == requestEditIntro) {
                newChapterIntro = data.getStringExtra("EDIT_INFO");
            } else if (requestCode == requestChooseVolume) {
                newVolumeId = data.getStringExtra("VOLUME_ID");
                newVolumeName = data.getStringExtra("VOLUME_NAME");
                currentVip = data.getIntExtra("BOOK_VIP_ENABLE", bookVipEnable);
                volumeTextView.setText((newVolumeName + " | " + (currentVip == 1 ? "VIP" : "免费")));
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Taps inside ClickUtil's double-click window are dropped for every button, punctuation
        // included.
        if (ClickUtil.isFastDoubleClick())
            return;
        int id = view.getId();
        // Back hides the keyboard and decides after 100 ms: type 1 and trash chapters close
        // directly, while drafts and new chapters go through exitOrConfirm.
        if (id == backButton.getId()) {
            AppUtil.hideKeyboard(this);
            chapterContentEdit.postDelayed(new Runnable() {
                public void run() {
                    if (editFrom == 1) {
                        if (chapterType == 1) {
                            finish();
                        } else if (chapterType == 2) {
                            finish();
                        } else {
                            exitOrConfirm();
                        }
                    } else {
                        exitOrConfirm();
                    }
                }
            }, 100);
        } else if (id == R.id.ll_bottom_option) {
            showOptionDialog();

        } else if (id == R.id.ll_bottom_setting) {
            showSettingDialog();

        } else if (id == R.id.ll_bottom_edit) {
            // Focuses the content, opens the keyboard and jumps to the end; scrollToEndPending
            // repeats the jump in the delayed runnable once the view has shrunk.
            chapterContentEdit.requestFocus();
            scrollToEndPending = true;
            AppUtil.showKeyboard(chapterContentEdit);
            chapterContentEdit.setSelection(chapterContentEdit.getText().toString().length());
            contentScrollView.fullScroll(ScrollView.FOCUS_DOWN);
        } else if (id == R.id.ll_bottom_del) {
            // Delete and recover only ask for confirmation here; confirmDialogPositiveEvent does
            // the work by tag.
            showConfirmDialog(0, "提示", chapterType == 2 ? "您确认要删除该章内容吗？\n回收站删除后无法恢复!" : "您确认要删除该章节吗？\n草稿箱删除的章节可以在回收站找回。",
                    "取消", "删除", true, "user_tag_del");
        } else if (id == R.id.ll_bottom_recover) {
            showConfirmDialog(0, "提示", "恢复后的章节会自动添加到草稿箱", "取消",
                    "恢复", true, "user_tag_recover");
        } else if (id == R.id.tv_save) {
            // The save view acts only for type 1 chapters.
            if (chapterType == 1) {
                updateChapter(false);
            }
        } else if (id == R.id.tv_right) {
            // Updates a type 1 chapter on the server and sends new chapters and drafts to
            // publishChapter.
            if (editFrom == 1) {
                if (chapterType == 1) {
                    updateChapter(false);
                } else if (chapterType == 0) {
                    publishChapter();
                }
            } else {
                publishChapter();
            }

        } else if (id == R.id.ll_vol) {
            // The picker gets the current effective volume and VIP flag and returns its choice to
            // onActivityResult under requestChooseVolume.
            AppUtil.hideKeyboard(this);
            Intent intent = new Intent(this, ChapterVolSetActivity.class);
            intent.putExtra("BOOK_INREVIEW", inReview);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("VOL_LIST_FROM", 1);
            intent.putExtra("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
            intent.putExtra("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
            intent.putExtra("BOOK_VIP_ENABLE", currentVip);
            startActivityForResult(intent, requestChooseVolume);
        } else if (id == R.id.btn_intro) {
            // Opens the intro editor with the latest intro; the result arrives under
            // requestEditIntro.
            Intent intent = new Intent(this, SingleEdittextActivity.class);
            intent.putExtra("EDIT_TYPE", 2);
            intent.putExtra("EDIT_INFO", TextUtils.isEmpty(newChapterIntro) ? chapterIntro : newChapterIntro);
            startActivityForResult(intent, requestEditIntro);
        } else if (id == R.id.iv_close_keyboard) {
            // Shows the button group at once instead of waiting for the keyboard-closed callback.
            AppUtil.hideKeyboard(this);
            buttonGroupView.setVisibility(View.VISIBLE);
            inputGroupView.setVisibility(View.GONE);
        } else if (id == R.id.iv_write_redo) {
            undoRedoHelper.redo();
        } else if (id == R.id.iv_write_undo) {
            undoRedoHelper.undo();
        } else {
            String insertStr = "";
            int selStart = chapterContentEdit.getSelectionStart();
            int selEnd = chapterContentEdit.getSelectionEnd();

            if (id == com.dorrezo.writer.R.id.tv_mark_douhao) {
                insertStr = "，";
            } else if (id == com.dorrezo.writer.R.id.tv_mark_juhao) {
                insertStr = "。";
            } else if (id == com.dorrezo.writer.R.id.tv_mark_maohao) {
                insertStr = "：";
            } else if (id == com.dorrezo.writer.R.id.tv_mark_yinhao) {
                // With a selection, the quotes wrap it in place: selecting a 3-character run at 5
                // to 8 puts the opening quote at 5 and the closing one at 9, and the return skips
                // the insert below.
                if (selStart < selEnd) {
                    String markstr = "“" + chapterContentEdit.getText().toString().substring(selStart, selEnd) + "”";
                    chapterContentEdit.getText().replace(selStart, selEnd, markstr);
                    return;
                } else {
                    insertStr = "“”";
                }
            }

            // Inserts at the selection end. selEnd + 1 lands after a single mark, or between the
            // quote pair; for example, a caret at 10 with "“”" ends at 11.
            chapterContentEdit.getText().insert(selEnd, insertStr);
            chapterContentEdit.setSelection(selEnd + 1);
        }
    }

    /**
     * Both dialog methods use the same tag, so opening either first dismisses a style dialog still
     * registered under it. Choices come back through dialogViewClick.
     */
    private void showOptionDialog() {
        if (!canShowDialog) {
            return;
        }
        StyleDialogFragment pdFragment = (StyleDialogFragment) getSupportFragmentManager().findFragmentByTag("optionDialog");
        if (pdFragment != null) {
            pdFragment.dismissDialog();
        }
        StyleDialogFragment fragment = StyleDialogFragment.newInstance(1);
        fragment.show(getSupportFragmentManager(), "optionDialog");
    }

    /**
     * Same as showOptionDialog but builds the fragment with argument 0.
     */
    private void showSettingDialog() {
        if (!canShowDialog) {
            return;
        }
        StyleDialogFragment pdFragment = (StyleDialogFragment) getSupportFragmentManager().findFragmentByTag("optionDialog");
        if (pdFragment != null) {
            pdFragment.dismissDialog();
        }
        StyleDialogFragment fragment = StyleDialogFragment.newInstance(0);
        fragment.show(getSupportFragmentManager(), "optionDialog");
    }

    /**
     * An empty word count asks whether to discard. Otherwise the screen finishes, with an OK
     * result only when hasContentToSave reports changes; the draft itself is written by
     * autoSaveDraft in onPause as the activity finishes. After a discard, onPause writes nothing
     * because a zero count fails hasContentToSave.
     */
    private void exitOrConfirm() {
        if (getChapterContentLength() == 0) {
            showConfirmDialog(0, "提示", "当前输入内容为空，是否放弃编辑", "否", "是",
                    true, "write_draft_back");
        } else {
            if (hasContentToSave()) {
                Intent intent = new Intent();
                intent.putExtra("change", true);
                intent.putExtra("type", chapterType);
                intent.putExtra("GO_TAB_INDEX", 0);
                setResult(RESULT_OK, intent);
            }

            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * System back makes the same choice as the title back button without its 100 ms delay;
     * chapters of other types finish without saving.
     */
    @Override
    public void onBackPressed() {
        if (chapterType == 0) {
            exitOrConfirm();
        } else {
            finish();
        }
    }

    /**
     * Routes positive answers by tag. Recover and delete need a network connection and show a
     * toast without one; the discard dialog just finishes. Trash items go to deleteDraft and other
     * chapters to deleteChapter.
     */
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        if (tag.equals("user_tag_recover")) {
            if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                ToastUtil.getInstance().show("当前网络不给力！");
                return;
            }
            recoverDraft();
        } else if ("write_draft_back".contains(tag)) {
            finish();
        } else {
            if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                ToastUtil.getInstance().show("当前网络不给力！");
                return;
            }

            if (chapterType == 2)
                deleteDraft();
            else
                deleteChapter();
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
    }

    /**
     * The first save inserts a row and keeps the returned local id in chapterLocId, so later saves
     * update that row. An empty title is stored as the placeholder that onCreate clears, volume
     * and intro use the new* picks when present, and the stored content keeps its indents.
     */
    private void saveChapterLocal() {
        if (TextUtils.isEmpty(chapterLocId)) {
            chapterLocId = DraftChapterDao.insertDraft(UserUtil.getUserId(), bookId, TextUtils.isEmpty(chapterNameEdit.getText().toString()) ? "无标题章节" : chapterNameEdit.getText().toString(),
                    chapterContentEdit.getText().toString(), TextUtils.isEmpty(newChapterIntro) ? chapterIntro : newChapterIntro, inReview, bookVipEnable,
                    getChapterContentLength(), TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId, TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        } else {
            DraftChapterDao.updateDraft(UserUtil.getUserId(), chapterLocId, bookId, chapterId, TextUtils.isEmpty(chapterNameEdit.getText().toString()) ? "无标题章节" : chapterNameEdit.getText().toString(),
                    chapterContentEdit.getText().toString(), TextUtils.isEmpty(newChapterIntro) ? chapterIntro : newChapterIntro, getChapterContentLength(),
                    TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId, TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        }
    }

    /**
     * Validates, then hands the trimmed title and content to PublishChapterActivity without
     * finishing this screen. The content check also rejects text that is only the indent, since
     * trim() keeps full-width spaces. A chapter with no local id is autosaved first so the publish
     * screen can get one.
     */
    private void publishChapter() {
        AppUtil.hideKeyboard(this);
        String chapterName = chapterNameEdit.getText().toString().trim();
        String chapterContent = chapterContentEdit.getText().toString().trim();
        if (chapterName.length() == 0) {
            showToast("章节标题不能为空");
        } else if (chapterContent.length() == 0 || chapterContent.equals("　　")) {
            showToast("章节内容不允许为空");
        } else {
            if (TextUtils.isEmpty(chapterLocId))
                autoSaveDraft();

            Intent intent = new Intent(this, PublishChapterActivity.class);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("BOOK_NAME", bookName);
            intent.putExtra("CHAPTER_LOCID", chapterLocId);
            intent.putExtra("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
            intent.putExtra("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
            intent.putExtra("BOOK_INREVIEW", inReview);
            intent.putExtra("CHAPTER_ID", chapterId);
            intent.putExtra("CHAPTER_NAME", chapterName);
            intent.putExtra("CHAPTER_CONTENT", chapterContent);
            intent.putExtra("CHAPTER_INTRO", TextUtils.isEmpty(newChapterIntro) ? chapterIntro : newChapterIntro);
            intent.putExtra("BOOK_VIP_ENABLE", currentVip);
            intent.putExtra("CHAPTER_PUBLISH_TIME", publishTime);

            startActivity(intent);
        }
    }

    /**
     * Shows the message, sets an OK result carrying the given type and GO_TAB_INDEX, and finishes;
     * callers pass 2 after trash calls, 1 after an update and 0 after a local delete.
     */
    private void finishWithResult(String msg, int type, int index) {
        showToast(msg);

        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", type);
        intent.putExtra("GO_TAB_INDEX", index);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Deletes a trash chapter through deleteTrashChapter; any earlier request is cancelled first,
     * and an error only shows the server message, leaving the screen open.
     */
    private void deleteDraft() {
        cancelLastDel();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("inReview", inReview);
        params.put("chapterId", chapterId);
        requestSubscription = ApiClient.getInstance().deleteTrashChapter(params).subscribe(new ApiSubscriber() {
            public void onNext(Object o) {
                super.onNext((DelDraftChapterResponse) o);
                finishWithResult("删除成功", chapterType, 2);
            }

            @Override
            public void onRestError(RestError error) {
                super.onRestError(error);
                showToast(error.getMessage());
            }
        });
    }

    /**
     * Recovers a trash chapter through recoverChapter, with the same cancel-first and error
     * handling as deleteDraft; success finishes with tab index 2.
     */
    private void recoverDraft() {
        cancelLastDel();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bookId", bookId);
        params.put("inReview", inReview);
        params.put("chapterId", chapterId);
        requestSubscription = ApiClient.getInstance().recoverChapter(params).subscribe(new ApiSubscriber() {
            public void onNext(Object o) {
                super.onNext((DelDraftChapterResponse) o);
                finishWithResult("恢复成功", chapterType, 2);
            }

            @Override
            public void onRestError(RestError error) {
                super.onRestError(error);
                showToast(error.getMessage());
            }
        });

    }

    /**
     * Like finishWithResult with index 0, plus a delDraft flag; used only after a server-side
     * delete.
     */
    private void finishWithDelete(String msg) {
        showToast(msg);

        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", chapterType);
        intent.putExtra("delDraft", true);
        intent.putExtra("GO_TAB_INDEX", 0);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * A chapter with no server id exists only in the local table and is removed there with no
     * request; otherwise the server delete runs first, and the local row is removed by chapterId
     * only after it succeeds.
     */
    private void deleteChapter() {
        if (TextUtils.isEmpty(chapterId)) {
            DraftChapterDao.deleteByLocId(UserUtil.getUserId(), bookId, chapterLocId);
            finishWithResult("删除成功", chapterType, 0);
        } else {
            cancelLastDel();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("bookId", bookId);
            params.put("inReview", inReview);
            params.put("chapterId", chapterId);
            requestSubscription = ApiClient.getInstance().deleteDraftChapter(params).subscribe(new ApiSubscriber() {
                public void onNext(Object o) {
                    super.onNext((DelDraftChapterResponse) o);
                    DraftChapterDao.deleteByChapterId(UserUtil.getUserId(), bookId, chapterId);

                    finishWithDelete("删除成功");
                }

                @Override
                public void onRestError(RestError error) {
                    super.onRestError(error);
                    showToast(error.getMessage());
                }
            });

        }
    }

    /**
     * Compares trimmed editor values with the opening values. An empty new name or content never
     * counts as a change for that field; a non-empty one counts when the original is blank or
     * different. A picked volume different from volumeId, or an intro edit different from
     * chapterIntro, also counts.
     */
    private boolean hasChanges(String newName, String newContent) {
        if (!TextUtils.isEmpty(newName)) {
            if (TextUtils.isEmpty(chapterName.trim()))
                return true;

            if (!newName.equals(chapterName.trim()))
                return true;
        }
        if (!TextUtils.isEmpty(newContent)) {
            if (TextUtils.isEmpty(chapterContent.trim()))
                return true;
            if (!newContent.equals(chapterContent.trim())) {
                return true;
            }
        }

        if (newVolumeId != null) {
            if (!newVolumeId.equals(volumeId))
                return true;
        }

        if (newChapterIntro != null && !newChapterIntro.equals(chapterIntro))
            return true;

        return false;
    }

    /**
     * True only when the picker returned a non-empty id that differs from the starting volume.
     */
    private boolean volumeChanged() {
        if (TextUtils.isEmpty(newVolumeId))
            return false;
        return !newVolumeId.equals(volumeId);
    }

    /**
     * Gate for autosave and the exit result. A zero word count never saves. A volume change saves
     * unless this is a new chapter with empty title and content; otherwise hasChanges must hold
     * and the title or the content must be non-empty.
     */
    private boolean hasContentToSave() {
        String newChapterName = chapterNameEdit.getText().toString().trim();
        String newChapterContent = chapterContentEdit.getText().toString().trim();

        // trim() keeps the full-width indent, so it is removed here to match chapterContent, which
        // onCreate stripped the same way.
        if (newChapterContent != null && newChapterContent.startsWith("　　")) {
            newChapterContent = newChapterContent.substring("　　".length());
        }
        int contentLen = getChapterContentLength();
        if (contentLen == 0)
            return false;

        boolean save;
        if (volumeChanged()) {
            save = !(editFrom == 0 && newChapterName.length() == 0
                    && newChapterContent.length() == 0);
        } else {
            save = hasChanges(newChapterName, newChapterContent);
            if (save) {
                if (!(newChapterName.length() != 0 || newChapterContent.length() != 0))
                    save = false;
            }
        }
        return save;
    }

    /**
     * Runs on pause, at each 50-character step and before publishing a chapter with no local id;
     * it writes only when hasContentToSave allows.
     */
    private void autoSaveDraft() {
        if (!hasContentToSave())
            return;
        if (chapterName.length() == 0)
            chapterName = "";
        saveChapterLocal();
    }

    /**
     * Sends the whole chapter with the effective volume, VIP flag, intro and publishTime as
     * effectedAt. Any earlier request is cancelled and a loading dialog stays up until success or
     * error. On success finishWithResult closes with tab index 1; exit asks for an extra finish,
     * and both calls here pass false.
     */
    private void updateChapter(boolean exit) {
        AppUtil.hideKeyboard(this);
        String chapterName = chapterNameEdit.getText().toString().trim();
        String chapterContent = chapterContentEdit.getText().toString().trim();
        if (chapterName.length() == 0 || chapterContent.length() == 0) {
            showToast("章节标题和内容不能为空");
        } else {
            cancel();
            cancelLastDel();
            showLoadingDialog();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("chapterId", chapterId == null ? "" : chapterId);
            params.put("bookId", bookId);
            params.put("volId", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
            params.put("inReview", inReview);
            params.put("isVip", currentVip);
            params.put("chapterName", TextUtils.isEmpty(chapterName) ? "" : chapterName);
            params.put("content", chapterContent == null ? "" : chapterContent);
            params.put("chapterIntro", TextUtils.isEmpty(newChapterIntro) ? chapterIntro : newChapterIntro);
            params.put("effectedAt", publishTime);

            requestSubscription = ApiClient.getInstance().updateChapter(params).subscribe(new ApiSubscriber() {

                public void onNext(Object o) {
                    super.onNext((ChapterResponse) o);

                    finishWithResult("修改成功", chapterType, 1);
                    pdDismisLoadingDialog();
                    if (exit)
                        finish();
                }

                @Override
                public void onRestError(RestError error) {
                    super.onRestError(error);
                    pdDismisLoadingDialog();
                    showToast(error.getMessage());
                    if (exit)
                        finish();
                }
            });
        }
    }

    /**
     * Saves effective values, so after recreation the picked volume, intro and VIP flag become the
     * starting ones and the new* fields start empty. The live editor text is saved with its
     * indent, and onCreate strips one leading indent on restore.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_ID", bookId);
        outState.putString("BOOK_NAME", bookName);
        outState.putInt("BOOK_INREVIEW", inReview);
        outState.putInt("EDIT_BOOK_FROM", editFrom);

        outState.putInt("BOOK_VIP_ENABLE", bookVipEnable);
        outState.putInt("CHAPTER_VIP", currentVip);
        outState.putString("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        outState.putString("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        outState.putString("CHAPTER_INTRO", TextUtils.isEmpty(newChapterIntro) ? chapterIntro : newChapterIntro);
        outState.putString("CHAPTER_LOCID", chapterLocId);

        outState.putString("CHAPTER_CONTENT", chapterContentEdit.getText().toString());
        outState.putString("CHAPTER_NAME", chapterNameEdit.getText().toString());

        if (editFrom == 1) {
            outState.putString("CHAPTER_ID", chapterId);
            outState.putBoolean("CHAPTER_EDITABLE", chapterEditable);
            outState.putBoolean("CHAPTER_DELABLE", chapterDeletable);
            outState.putInt("CHAPTER_TYPE_INDEX", chapterType);
            outState.putLong("CHAPTER_PUBLISH_TIME", publishTime);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Every pause writes the draft for chapterType 0, which includes new chapters, as far as
     * hasContentToSave allows.
     */
    @Override
    public void onPause() {
        AppUtil.hideKeyboard(this);
        if (chapterType == 0) {
            autoSaveDraft();
        }
        super.onPause();
    }

    /**
     * Keeps at most one tracked request; unsubscribing stops the previous request's callbacks from
     * running.
     */
    public void cancelLastDel() {
        if (requestSubscription != null && !requestSubscription.isUnsubscribed())
            requestSubscription.unsubscribe();
    }

    /**
     * Cancelling here keeps a late response from finishing the screen or showing a toast after
     * destroy, and the keyboard listener is released.
     */
    @Override
    protected void onDestroy() {
        cancelLastDel();
        if (keyboardListener != null) {
            keyboardListener.unregister(this);
            keyboardListener = null;
        }
        super.onDestroy();
    }

    /**
     * Handles StyleDialogFragment choices. A non-negative position with flag 0, 1 or 2 sets font
     * size, background or theme, saving and reapplying only when the value changes. A negative
     * position with flag 3 opens the outline for this book, and flag 4 copies the trimmed content,
     * indent included, to the clipboard.
     */
    @Override
    public void dialogViewClick(int flag, int position) {
        if (position >= 0) {
            EditorStyle style = EditorStyleManager.getInstance().getStyle();
            if (flag == 0) {
                if (position != style.fontSizeIndex) {
                    style.fontSizeIndex = position;
                    EditorStyleManager.getInstance().saveStyle(style);
                    applyTextSize();
                }
            } else if (flag == 1) {
                if (position != style.backgroundIndex) {
                    style.backgroundIndex = position;
                    EditorStyleManager.getInstance().saveStyle(style);
                    applyBackground();
                }
            } else if (flag == 2) {
                if (position != style.themeIndex) {
                    style.themeIndex = position;
                    EditorStyleManager.getInstance().saveStyle(style);
                    applyTheme();
                }
            }
        } else {
            if (flag == 3) {
                Intent intent = new Intent(this, OutlineActivity.class);
                intent.putExtra("BOOK_ID", bookId);
                intent.putExtra("BOOK_NAME", bookName);
                startActivity(intent);
            } else if (flag == 4) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
                        Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("ZLWriter",
                        chapterContentEdit.getText().toString().trim());
                clipboard.setPrimaryClip(clip);

                showToast("复制正文成功！");
            }
        }
    }

    /**
     * Calls commit on EditorStyleManager once the dialog closes after a setting change.
     */
    @Override
    public void dialogDismissAndSettingChange() {
        EditorStyleManager.getInstance().commit();
    }
}
