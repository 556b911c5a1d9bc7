/*
 * An Android screen for writing a new chapter of a book, or for editing an existing draft, a
 * published chapter or a chapter in the recycle bin. onCreate reads its state from the launching
 * intent or from a saved bundle. It then builds the toolbar, views, content and keyboard listeners
 * in a fixed order and applies the reader's font size, brightness and colour style. A custom
 * UndoManager keeps each paragraph indented with two ideographic spaces, refreshes the word count
 * and saves drafts to DraftChapterDao as the text grows or shrinks and on pause. Volume and intro
 * screens return into the new* fields, which override the loaded values whenever data is saved,
 * published or passed on. Server calls go through WriterApi with RestSubscriber and are tracked in
 * pendingSubscription so that onDestroy can cancel them.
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
import android.widget.TextView;

import app.net.RestSubscriber;
import app.settings.SettingsCache;
import api.book.WriterApi;
import api.repository.DraftChapterDao;
import app.editor.TextHelper;
import app.editor.UndoManager;

import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.BrightnessUtils;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.ActivityBinder;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.DelDraftChapterResponse;
import com.dorrezo.writer.ui.StyleResources;
import com.dorrezo.writer.ui.model.UserSetting;
import com.dorrezo.writer.ui.filter.ChapterNameFilter;
import com.dorrezo.writer.ui.outline.OutlineActivity;
import com.dorrezo.writer.ui.widget.FixScrollView;
import com.dorrezo.writer.ui.write.ChapterVolSetActivity;
import com.dorrezo.writer.ui.write.PublishChapterActivity;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;

import java.util.HashMap;

import rx.Subscription;

/**
 * Hosts the chapter editor and listens to its own clicks and to the style/option dialog.
 * chapterTypeIndex and editFrom together pick the toolbar labels, the bottom buttons and what
 * back, save and delete do.
 */
public class CreateEditChapterActivity extends BaseEditChapterActivity implements View.OnClickListener, StyleDialogFragment.StyleDialogListener {

    private String bookId, chapterId;

    /**
     * Values as loaded from the intent or bundle. hasChanges and isChanged compare the edited text
     * against these, so they are replaced with "" in onCreate when missing.
     */
    private String chapterName, chapterContent, volumeId, volumeName, chapterIntro, bookName;

    private long publishTime;

    private int chapterVip;

    /**
     * Values returned by the volume and intro screens. An empty value means "not changed", and
     * every save, publish and outgoing intent prefers these over volumeId, volumeName and
     * chapterIntro.
     */
    private String newVolumeId, newVolumeName, newIntro;

    private String tips;

    /**
     * VIP flag sent with saves and publishes. It starts as chapterVip and is replaced by the
     * volume screen's result.
     */
    private int vipEnable;

    /**
     * Mode of the chapter: 0 is a draft, 1 is a published chapter and 2 is a recycle-bin chapter,
     * matching the page names set in onCreate. It stays 0 for a new chapter.
     */
    private int chapterTypeIndex;

    /**
     * False only for an existing chapter that may not be edited; initData then disables the
     * inputs.
     */
    private boolean editable;
    
	private boolean deletable;

    /**
     * 1 when an existing chapter is opened; any other value is treated as a new chapter.
     */
    private int editFrom;

    private int inReview;

    private int bookVipEnable;

    private EditText chapterNameEdit;

    private EditText contentEdit;

    private TextView volumeText;

    private View lineView;

    private View volLayout, btnOption, btnSetting, btnEdit, btnDel;

    private ImageView ivVolLeft, ivVolRight;

    /**
     * Request codes for the intro and volume screens; onActivityResult tells their results apart
     * by these.
     */
    private int requestIntro = 10, requestVolume = 11;

    /**
     * Local draft id in DraftChapterDao. When it is empty, saveDraft inserts a new row and stores
     * the returned id here, so later saves update that row.
     */
    private String chapterLocId;

    /**
     * Text length at the last auto-save. Edits save again only after the length moves 50 or more
     * characters away from it.
     */
    private int lastLength;

    Resources resources;

    protected Subscription pendingSubscription;// 异步请求

    private UndoManager undoManager;

    View btnsGroup;

    View inputGroup;

    FixScrollView scrollView;

    /**
     * Keyboard visibility binding made in addLayoutListener and released in onDestroy.
     */
    ActivityBinder keyboardBinder;

    /**
     * Set by the bottom edit button so that the next keyboard-shown callback moves the caret to
     * the end instead of nudging the scroll.
     */
    boolean pendingScroll;

    /**
     * Colours the editor from the reader's style index. It is called at startup and again when the
     * style changes in the dialog.
     */
    private void applyTheme() {
        UserSetting setting = SettingsCache.getInstance().getReaderSettings();

        int bgColor_r, btnsBgColor_r;

        int textColor_r, hintColor_r, topLineColor_r, volLeft_r, volRight_r;

        // Recycle-bin mode always uses style 0 and looks up its own delete and recover buttons.
        // initView never assigns btnOption, btnSetting or btnEdit in this mode, so the other
        // branch must not run here.
        if (chapterTypeIndex == 2) {
            // 回收站
            btnDel = findView(R.id.btn_del);
            View btnRecover = findView(R.id.btn_recover);
            btnDel.setBackgroundResource(R.drawable.ic_write_delete);
            btnRecover.setBackgroundResource(R.drawable.ic_write_recover);
            textColor_r = StyleResources.paintColors[0];
            hintColor_r = StyleResources.subPaintColors[0];
            topLineColor_r = StyleResources.chapterTopPaintColors[0];
            bgColor_r = StyleResources.backgroundColors[0];
            btnsBgColor_r = StyleResources.bottomBackgroundColors[0];
            volLeft_r = StyleResources.chapterEditVolLeftIcons[0];
            volRight_r = StyleResources.chapterEditVolRightIcons[0];
        } else {
            btnOption.setBackgroundResource(StyleResources.bottomMenuIcons[0][setting.styleIndex]);
            btnSetting.setBackgroundResource(StyleResources.bottomMenuIcons[1][setting.styleIndex]);
            btnEdit.setBackgroundResource(StyleResources.bottomMenuIcons[2][setting.styleIndex]);
            btnDel.setBackgroundResource(StyleResources.bottomMenuIcons[3][setting.styleIndex]);
            undoButton.setImageResource(StyleResources.undoIcons[setting.styleIndex]);
            redoButton.setImageResource(StyleResources.redoIcons[setting.styleIndex]);
            textColor_r = StyleResources.paintColors[setting.styleIndex];
            hintColor_r = StyleResources.subPaintColors[setting.styleIndex];
            topLineColor_r = StyleResources.chapterTopPaintColors[setting.styleIndex];
            bgColor_r = StyleResources.backgroundColors[setting.styleIndex];
            btnsBgColor_r = StyleResources.bottomBackgroundColors[setting.styleIndex];
            volLeft_r = StyleResources.chapterEditVolLeftIcons[setting.styleIndex];
            volRight_r = StyleResources.chapterEditVolRightIcons[setting.styleIndex];
        }
        // Resources are fetched once and reused on later theme changes.
        if (null == resources)
            resources = getResources();
        setThemeColor(resources.getColor(bgColor_r));
        btnsGroup.setBackgroundColor((resources.getColor(btnsBgColor_r)));
        chapterNameEdit.setTextColor(resources.getColor(textColor_r));
        contentEdit.setTextColor(resources.getColor(textColor_r));
        volumeText.setTextColor(resources.getColor(hintColor_r));
        lineView.setBackgroundColor(resources.getColor(topLineColor_r));
        titleText.setTextColor(resources.getColor(hintColor_r));
        wordCountText.setTextColor(resources.getColor(hintColor_r));
        ivVolLeft.setImageResource(volLeft_r);
        ivVolRight.setImageResource(volRight_r);
    }

    /**
     * Wires the keyboard, focus and touch handlers that switch the bottom button bar and the
     * punctuation input bar and resize the scroll view. It must run after initView and
     * captureLayout has filled the size fields before resizing takes effect.
     */
    public void addLayoutListener() {
        keyboardBinder = ActivityBinder.bind(this, new ActivityBinder.KeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean visible, int height) {
                // location holds the on-screen position of the input bar. Its Y distance from
                // screenY, the button bar's position captured before any keyboard, gives
                // keyboardOffset.
                if (visible) {
                    int[] location = new int[2];
                    inputGroup.getLocationOnScreen(location);
                    // While the title is focused, all bars are hidden and the scroll view takes
                    // the taller "down" height.
                    if (chapterNameEdit.hasFocus()) {
                        btnsGroup.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        inputGroup.setVisibility(View.GONE);
                        setUndoRedoVisible(false);
                        spacerView.setVisibility(View.GONE);
                        // keyboardOffset is measured only once, the first time the bar has moved.
                        // After that adjustScrollUp and adjustScrollDown reuse the cached value.
                        if (keyboardOffset == 0 && location[1] != screenY) {
                            keyboardOffset = Math.abs(screenY - location[1]);
                        }
                        adjustScrollDown();

                    } else if (contentEdit.hasFocus()) {
                        // While the body is focused, the punctuation bar and undo/redo are shown
                        // and the scroll view shrinks by one more dp_48 to make room for them.
                        spacerView.setVisibility(View.VISIBLE);
                        btnsGroup.setVisibility(View.GONE);
                        inputGroup.setVisibility(View.VISIBLE);
                        bottomBar.setVisibility(View.GONE);
                        setUndoRedoVisible(true);
                        if (keyboardOffset == 0 && location[1] != screenY) {
                            keyboardOffset = Math.abs(screenY - location[1]);
                        }
                        adjustScrollUp();
                        // Runs after 200 ms, once the resize has been laid out, so that scrolling
                        // uses the final geometry.
                        scrollView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                // A pending request from the edit button wins: the caret goes to
                                // the end and the view scrolls to the bottom, and the flag is
                                // cleared so this happens once.
                                if (pendingScroll) {
                                    contentEdit.setSelection(contentEdit.getText().toString().length());
                                    scrollView.fullScroll(View.FOCUS_DOWN);
                                    pendingScroll = false;
                                } else {
                                    // Scrolls only when the last touch is within dp_48 of the
                                    // input bar's top. For example, with dp_48 = 144, bar top =
                                    // 900 and touchY = 800, 944 > 900, so the view scrolls by 144;
                                    // on API 21 and 22 it scrolls by 288 - 100 = 188.
                                    if (scrollView.touchY + resolvedDp48 > location[1]) {
                                        if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22) {
                                            scrollEditorBy(resolvedDp48 * 2 - (location[1] - scrollView.touchY));
                                        } else {
                                            scrollEditorBy((resolvedDp48));
                                        }
                                    }
                                }
                            }
                        }, 200L);
                    }
                } else {
                    // When the keyboard is hidden, the default bars come back and the scroll view
                    // returns to its captured full height, plus the top bar height if the top bar
                    // is hidden.
                    spacerView.setVisibility(View.VISIBLE);
                    btnsGroup.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.VISIBLE);
                    inputGroup.setVisibility(View.GONE);
                    setUndoRedoVisible(false);
                    ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                    int newHeight = fullHeight;
                    if (topBar.getVisibility() == View.GONE) {
                        newHeight += topBarHeight;
                    }
                    params.height = newHeight;
                    scrollView.setLayoutParams(params);
                }
            }
        });

        // Focus on the title alone also collapses the input bar, so the layout is right even
        // before a keyboard callback arrives.
        chapterNameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spacerView.setVisibility(View.GONE);
                    inputGroup.setVisibility(View.GONE);
                    setUndoRedoVisible(false);
                    adjustScrollDown();
                }
            }
        });

        // Mirrors the keyboard-visible handling for the body so the input bar follows focus;
        // losing focus hides the bar and undo/redo again.
        contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    spacerView.setVisibility(View.VISIBLE);
                    btnsGroup.setVisibility(View.GONE);
                    inputGroup.setVisibility(View.VISIBLE);
                    bottomBar.setVisibility(View.GONE);
                    setUndoRedoVisible(true);
                    adjustScrollUp();
                } else {
                    inputGroup.setVisibility(View.GONE);
                    setUndoRedoVisible(false);
                }
            }
        });
        // 正文可滚动时，不让外层滚动视图拦截触摸事件
        contentEdit.setOnTouchListener(new View.OnTouchListener() {
            // Returning false leaves the EditText's own touch handling in place.
            public boolean onTouch(View v, MotionEvent event) {
                SystemClock.sleep(100);
                switch (v.getId()) {
                    case R.id.et_chapter_content:
                        // While the body can scroll internally, the parent is asked not to
                        // intercept the gesture, and the request is released on ACTION_UP.
                        if (isEditTextScrollable(contentEdit)
                                && contentEdit.getLayout() != null) {
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Unsubscribes the previous request if it is still running. Delete, restore and onDestroy call
     * this so that a stale response cannot act on the screen.
     */
    public void cancelLastObs() {
        if (null != pendingSubscription && !pendingSubscription.isUnsubscribed()) {
            pendingSubscription.unsubscribe();
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        super.confirmDialogNegativeEvent(tag);
    }

    /**
     * Acts on the confirm dialogs by tag: "user_tag_recover" restores, the empty-content back
     * prompt closes the screen, and any other tag goes on to deletion.
     */
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        super.confirmDialogPositiveEvent(tag);
        if (tag.equals("user_tag_recover")) {
            if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                ToastUtil.getInstance().show("当前网络不给力！");
                return;
            } else {
                restoreChapter();
            }
        } else if ("write_draft_back".contains(tag)) {
            finish();
        } else {
            if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                ToastUtil.getInstance().show("当前网络不给力！");
                return;
            } else {
                if (chapterTypeIndex == 2) {
                    deleteChapterPermanently();
                } else {
                    deleteDraft();
                }
            }
        }
    }

    /**
     * 字体大小,灯光亮度,颜色风格变化之后后调用
     */
    @Override
    public void dialogDismissAndSettingChange() {
        // dialogViewClick changes the settings only in memory, so they are persisted here when the
        // dialog closes.
        SettingsCache.getInstance().saveSettings();
    }

    /**
     * index 0:fontIndex 1:lightIndex 2:styleIndex
     */
    @Override
    public void dialogViewClick(int index, int which) {
        // which >= 0 means a value was picked for setting index 0–2. Each setting is stored and
        // applied only when it differs from the current one. A negative which means an action row:
        // index 3 opens the outline and index 4 copies the trimmed body.
        if (which >= 0) {
            UserSetting setting = SettingsCache.getInstance().getReaderSettings();
            if (index == 0) {
                // 字体大小
                if (which != setting.fontIndex) {
                    setting.fontIndex = which;
                    SettingsCache.getInstance().setReaderSettings(setting);
                    applyTextSize();
                }
            } else if (index == 1) {
                // 灯光
                if (which != setting.lightIndex) {
                    setting.lightIndex = which;
                    SettingsCache.getInstance().setReaderSettings(setting);
                    applyBrightness();
                }
            } else if (index == 2) {
                // 颜色风格
                if (which != setting.styleIndex) {
                    setting.styleIndex = which;
                    SettingsCache.getInstance().setReaderSettings(setting);
                    applyTheme();
                }
            }
        } else {
            if (index == 3) {
                Intent outlineIntent = new Intent(this, OutlineActivity.class);
                outlineIntent.putExtra("BOOK_ID", bookId);
                outlineIntent.putExtra("BOOK_NAME", bookName);
                startActivity(outlineIntent);
            } else if (index == 4) {
                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("DraftPad", contentEdit.getText().toString().trim());
                cm.setPrimaryClip(clipData);
                showToast("复制正文成功！");
            }
        }
    }

    /**
     * 获取当前章节的字数
     */
    public int getChapterContentLength() {
        // The trimmed body is counted by TextHelper.countChars. handleBack and hasChanges treat a
        // result of 0 as an empty chapter.
        int length = TextHelper.countChars(contentEdit.getText().toString().trim());
        return length;
    }

    /**
     * Picks the label passed to startDownloadService by mode. A published chapter with publishTime
     * > 0 also shows saveText. A non-editable existing chapter finally gets null, which overrides
     * any earlier label.
     */
    protected void initToolBar() {
        rightText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        if (editFrom == 1) {
            if (chapterTypeIndex == 1) {
                if (publishTime > 0) {
                    // 表示该章节为定时章节
                    saveText.setVisibility(View.VISIBLE);
                    saveText.setOnClickListener(this);
                    startDownloadService("发布");
                } else {
                    startDownloadService("保存");
                }
            } else if (chapterTypeIndex == 0) {
                startDownloadService("发布");
            }
            if (!editable) {
                startDownloadService(null);
            }
        } else {
            startDownloadService("发布");
        }
    }


    /**
     * Recycle-bin mode shows only the recover and delete buttons. Other modes wire option,
     * setting, edit and delete, hiding delete for a brand-new chapter and for a published chapter
     * whose deletable flag is false.
     */
    protected void initView() {
        if (chapterTypeIndex == 2) {
            findViewById(R.id.ll_bottom_option).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_setting).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_edit).setVisibility(View.GONE);
            findViewById(R.id.ll_bottom_recover).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_del).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_bottom_del).setOnClickListener(this);
            findViewById(R.id.ll_bottom_recover).setOnClickListener(this);
            startDownloadService(null);
        } else {
            btnOption = findView(R.id.btn_option);
            findViewById(R.id.ll_bottom_option).setOnClickListener(this);
            btnSetting = findView(R.id.btn_setting);
            findViewById(R.id.ll_bottom_setting).setOnClickListener(this);
            btnEdit = findView(R.id.btn_edit);
            findViewById(R.id.ll_bottom_edit).setOnClickListener(this);
            btnDel = findView(R.id.btn_del);
            findViewById(R.id.ll_bottom_del).setOnClickListener(this);
            if (chapterTypeIndex == 0 && editFrom == 0) {
                findViewById(R.id.ll_bottom_del).setVisibility(View.GONE);
            }
            if (chapterTypeIndex == 1 && !deletable) {
                findViewById(R.id.ll_bottom_del).setVisibility(View.GONE);
            }
        }
        ivVolLeft = (ImageView) findView(R.id.iv_vol_l);
        ivVolRight = (ImageView) findView(R.id.iv_vol_r);

        spacerView = findViewById(R.id.rl_bottom);
        lineView = findViewById(R.id.line);
        volumeText = findViewById(R.id.tv_chapter_vol);
        chapterNameEdit = findViewById(R.id.et_chapter_name);
        chapterNameEdit.setFilters(new InputFilter[] { new ChapterNameFilter() });

        contentEdit = findViewById(R.id.et_chapter_content);
        // Wraps the body editor so that typing, undo and redo all pass through these hooks. It
        // must exist before initData, which loads text through it.
        undoManager = new UndoManager(contentEdit) {
            // threshold is not assigned, so it stays 0 and only an empty buffer skips the indent
            // handling.
            int threshold;

            @Override
            protected void onTextChanged2(CharSequence buffer, int start, int before, int count) {
                super.onTextChanged2(buffer, start, before, count);
                if (buffer.length() <= threshold) {
                    return;
                }

                if (start == 0) {
                    if (!buffer.toString().startsWith("　　")) {
                        undoManager.replaceTextSilently("　　" + buffer);
                        contentEdit.setSelection(contentEdit.getText().toString().length());
                    }
                } else {
                    // changed is the inserted text. If it already holds a newline followed by the
                    // indent, the method returns, which also stops it reprocessing its own
                    // replacement.
                    String changed = buffer.toString().substring(start, start + count);
                    if (changed.indexOf('\n' + "　　") >= 0) {
                        return;
                    }

                    if (changed.indexOf('\n') >= 0) {
                        String buff = buffer.toString();

                        String before1 = buff.substring(0, start);
                        String after = buff.substring(start + count);
                        String changeAfter = changed.replaceAll("\n", '\n' + "　　");

                        undoManager.replaceTextSilently(before1 + changeAfter + after);
                        contentEdit.setSelection(before1.length() + changeAfter.length());
                    }
                }
            }

            // The word count refreshes on every edit. When the length has moved by 50 or more
            // since lastLength (for example from 100 to 150), a draft is auto-saved,
            // updateChapterSize is called with true, and lastLength becomes the new length.
            @Override
            protected void onAfterEdit(Editable text) {
                updateChapterSize(getChapterContentLength(), false);

                int length = text.length();
                if (Math.abs(length - lastLength) >= 50) {
                    if (chapterTypeIndex == 0) {
                        saveDraftIfValid();
                    }
                    updateChapterSize(getChapterContentLength(), true);
                    lastLength = length;
                }
            }

            @Override
            protected void onHistoryChanged(boolean canUndo) {
                // Undo and redo get the same count refresh and 50-character auto-save check, but
                // only while there is still something to undo.
                updateUndoRedoState();
                if (canUndo) {
                    updateChapterSize(getChapterContentLength(), false);

                    int length = contentEdit.length();
                    if (Math.abs(length - lastLength) >= 50) {
                        if (chapterTypeIndex == 0) {
                            saveDraftIfValid();
                        }
                        updateChapterSize(getChapterContentLength(), true);
                        lastLength = length;
                    }
                }
            }
        };
        
        scrollView = findViewById(R.id.sv_content);
        // While the punctuation bar is visible, scroll events are ignored. Otherwise reaching the
        // top, or scrolling to 0 while the top bar is hidden, calls showPermissionDialog, and
        // reaching the bottom calls clearBadgeNumber.
        scrollView.setOnScrollListener(new FixScrollView.ScrollListener() {

            @Override
            public void onScrolled(int afl, int at, int ofl, int of) {
                if (inputGroup.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (topBar.getVisibility() == View.GONE && scrollView.getScrollY() == 0) {
                    showPermissionDialog();
                }
            }

            @Override
            public void onScrollEdge(boolean top, boolean bottom) {
                if (inputGroup.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (top) {
                    showPermissionDialog();
                } else {
                    clearBadgeNumber();
                }
            }
        });

        bottomBar = findViewById(R.id.btn_intro);
        bottomBar.setOnClickListener(this);

        volLayout = findViewById(R.id.ll_vol);
        volLayout.setOnClickListener(this);

        btnsGroup = findViewById(R.id.ll_btns_group);
        inputGroup = findViewById(R.id.ll_input_group);

        // Undo and redo start disabled or enabled according to the new undo manager's history.
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        updateUndoRedoState();

        btnsGroup.setVisibility(View.VISIBLE);

        findViewById(R.id.tv_mark_comma).setOnClickListener(this);
        findViewById(R.id.tv_mark_full_stop).setOnClickListener(this);
        findViewById(R.id.tv_mark_colon).setOnClickListener(this);
        findViewById(R.id.tv_quotation_marks).setOnClickListener(this);
        findViewById(R.id.iv_close_keyboard).setOnClickListener(this);

        if (Build.VERSION.SDK_INT != 21) {
        }
    }

    /**
     * Stores the intro or volume result in the new* fields and leaves the loaded originals
     * untouched. vipEnable falls back to bookVipEnable when the volume screen sends no flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == requestIntro) {
                newIntro = data.getStringExtra("EDIT_INFO");
            } else if (requestCode == requestVolume) {
                newVolumeId = data.getStringExtra("VOLUME_ID");
                newVolumeName = data.getStringExtra("VOLUME_NAME");
                vipEnable = data.getIntExtra("BOOK_VIP_ENABLE", bookVipEnable);
                volumeText.setText(newVolumeName + " | " + (vipEnable == 1 ? "VIP" : "免费"));
            }
        }
    }

    /**
     * Drafts and new chapters go through handleBack, which may prompt or set a result; the other
     * modes just close.
     */
    @Override
    public void onBackPressed() {
        if (chapterTypeIndex == 0) {
            handleBack();
        } else {
            finish();
        }
    }

    /**
     * Double taps are dropped by ClickUtils.isDoubleClick before any action runs.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isDoubleClick()) {
            return;
        }
        
        int id = v.getId();

        if (id == closeButton.getId()) {
            AppUtil.hideKeyboardForActivity(this);
            // Closing waits 100 ms after hiding the keyboard. Published and recycle-bin chapters
            // opened for editing then just close; drafts and new chapters go through handleBack.
            contentEdit.postDelayed(new Runnable() {
                public void run() {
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
                }
            }, 100L);
        } else if (id == R.id.ll_bottom_option) {
            showOptionDialog();
        } else if (id == R.id.ll_bottom_setting) {
            showSettingDialog();
        } else if (id == R.id.ll_bottom_edit) {
            // pendingScroll tells the keyboard callback to scroll again once the keyboard is up,
            // because the scroll done here happens before the resize.
            contentEdit.requestFocus();
            pendingScroll = true;
            AppUtil.toggleKeyboard(contentEdit);
            contentEdit.setSelection(contentEdit.getText().toString().length());
            scrollView.fullScroll(View.FOCUS_DOWN);

        } else if (id == R.id.ll_bottom_del) {
            // One tag covers both delete prompts. confirmDialogPositiveEvent checks
            // chapterTypeIndex to choose between permanent removal and draft deletion.
            showConfirmDialog(0, "提示", chapterTypeIndex == 2 ? "您确认要删除该章内容吗？\n回收站删除后无法恢复!" : "您确认要删除该章节吗？\n草稿箱删除的章节可以在回收站找回。", "取消",
                    "删除", true, "user_tag_del");
        } else if (id == R.id.ll_bottom_recover) {
            showConfirmDialog(0, "提示", "恢复后的章节会自动添加到草稿箱", "取消", "恢复", true, "user_tag_recover");
        } else if (id == R.id.tv_save) {
            // saveText is made visible only for scheduled published chapters, so only mode 1 saves
            // from it.
            if (chapterTypeIndex == 1) {
                saveChapter(false);
            }
        } else if (id == R.id.tv_right) {
            // An existing published chapter is saved directly, and a draft or new chapter goes to
            // the publish screen. In recycle-bin mode the right text does nothing.
            if (editFrom == 1) {
                if (chapterTypeIndex == 1) {
                    saveChapter(false);
                } else if (chapterTypeIndex == 0) {
                    openPublish();
                }
            } else {
                openPublish();
            }
        } else if (id == R.id.ll_vol) {
            AppUtil.hideKeyboardForActivity(this);
            // 打开章节分卷
            Intent intent = new Intent(this, ChapterVolSetActivity.class);
            intent.putExtra("BOOK_INREVIEW", inReview);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("VOL_LIST_FROM", 1);
            // The volume screen receives the latest choice when there is one, so opening it twice
            // starts from the previous pick.
            intent.putExtra("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
            intent.putExtra("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
            intent.putExtra("BOOK_VIP_ENABLE", vipEnable);
            startActivityForResult(intent, requestVolume);
        } else if (id == R.id.btn_intro) {
            Intent intent = new Intent(this, SingleEdittextActivity.class);
            intent.putExtra("EDIT_TYPE", 2);
            intent.putExtra("EDIT_INFO", TextUtils.isEmpty(newIntro) ? chapterIntro : newIntro);
            startActivityForResult(intent, requestIntro);
        } else if (id == R.id.iv_close_keyboard) {
            AppUtil.hideKeyboardForActivity(this);
            btnsGroup.setVisibility(View.VISIBLE);
            inputGroup.setVisibility(View.GONE);
        } else if (id == R.id.iv_write_redo) {
            undoManager.redo();
        } else if (id == R.id.iv_write_undo) {
            undoManager.undo();
        } else {
            // Punctuation is inserted at the selection end and the caret moves to end + 1. For
            // example, with the caret at 5, "，" is inserted at 5 and the caret goes to 6. For "“”"
            // this leaves the caret between the quotes.
            String content = "", before, after;

            int start = contentEdit.getSelectionStart();
            int end = contentEdit.getSelectionEnd();

            if (id == R.id.tv_mark_comma) {
                content = "，";
            } else if (id == R.id.tv_mark_full_stop) {
                content = "。";
            } else if (id == R.id.tv_mark_colon) {
                content = "：";
            } else if (id == R.id.tv_quotation_marks) {
                // With a selection, the quotes wrap it in place and the method returns without
                // moving the caret. For example, selecting "hi" gives "“hi”".
                if (start < end) {
                    before = contentEdit.getText().toString().substring(start, end);
                    after = "“" + before + "”";
                    contentEdit.getText().replace(start, end, after);
                    return;
                } else {
                    content = "“”";
                }
            }
            contentEdit.getText().insert(end, content);
            contentEdit.setSelection(end + 1);
        }

    }

    /**
     * Reads state, normalises null fields and then initialises in a set order. initView creates
     * the views and undo manager that initData, addLayoutListener and applyTheme all use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> map = null;
        addContentLayout(R.layout.activity_write_new_edit_chapter);
        // On restore the bundle holds the edited text and the effective volume and intro, so they
        // come back as the loaded values. Mode fields are read only for existing chapters.
        if (null != savedInstanceState) {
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
                editable = savedInstanceState.getBoolean("CHAPTER_EDITABLE");
                deletable = savedInstanceState.getBoolean("CHAPTER_DELABLE");
                chapterTypeIndex = savedInstanceState.getInt("CHAPTER_TYPE_INDEX");
                publishTime = savedInstanceState.getLong("CHAPTER_PUBLISH_TIME");
            }
        } else {
            Intent intent = getIntent();
            editFrom = intent.getIntExtra("EDIT_BOOK_FROM", 0);
            bookId = intent.getStringExtra("BOOK_ID");
            bookName = intent.getStringExtra("BOOK_NAME");
            inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            bookVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
            chapterVip = bookVipEnable;
            volumeId = intent.getStringExtra("VOLUME_ID");
            volumeName = intent.getStringExtra("VOLUME_NAME");
            chapterLocId = intent.getStringExtra("CHAPTER_LOCID");
            if (editFrom == 1) {
                chapterId = intent.getStringExtra("CHAPTER_ID");
                chapterName = intent.getStringExtra("CHAPTER_NAME");
                // The placeholder title that saveDraft writes for an untitled draft is shown as an
                // empty title field.
                if(chapterName.equals("无标题章节")){
                	chapterName = "";
                }
                chapterContent = intent.getStringExtra("CHAPTER_CONTENT");
                chapterIntro = intent.getStringExtra("CHAPTER_INTRO");
                editable = intent.getBooleanExtra("CHAPTER_EDITABLE", true);
                deletable = intent.getBooleanExtra("CHAPTER_DELABLE", false);
                chapterTypeIndex = intent.getIntExtra("CHAPTER_TYPE_INDEX", 0);
                publishTime = intent.getLongExtra("CHAPTER_PUBLISH_TIME", 0);
                chapterVip = intent.getIntExtra("CHAPTER_VIP", 0);
                tips = intent.getStringExtra("CHAPTER_TIPS");
                // The reported page name follows the mode. Only published chapters send extra
                // parameters; otherwise map stays null.
                if (chapterTypeIndex == 0) {
                    pageName = "/draft/edit";
                } else if (chapterTypeIndex == 1) {
                    pageName = "/chapter/edit";
                    map = new HashMap<>();
                    map.put("bookId", this.bookId);
                    map.put("inReview", String.valueOf(inReview));
                    map.put("chapterId", chapterId);
                } else if (chapterTypeIndex == 2) {
                    pageName = "/trash/edit";
                }
            } else {
                pageName = "/compose";
            }
        }
        AppUtil.reportEvent(pageName, "native", map);
        vipEnable = chapterVip;
        // One leading indent is stripped here because initData adds one back when the text lacks
        // it.
        if (null != chapterContent && chapterContent.startsWith("　　")) {
            chapterContent = chapterContent.substring(2);
        }
        // Missing values become "" so that later trim, equals and length calls in isChanged,
        // initData and saveDraftIfValid have a string to work on.
        if (null == chapterName)
            chapterName = "";

        if (null == chapterContent)
            chapterContent = "";

        if (null == chapterIntro)
            chapterIntro = "";

        if (null == chapterId)
            chapterId = "";

        initToolBar();
        initView();
        initData();
        addLayoutListener();
        applyTheme();
        applyTextSize();
        applyBrightness();
    }

    /**
     * Cancels the pending request before teardown so its callbacks cannot finish or toast on a
     * destroyed screen, then releases the keyboard binding.
     */
    @Override
    protected void onDestroy() {
        cancelLastObs();// 取消异步请求
        if (null != keyboardBinder) {
            keyboardBinder.unbind(this);
            keyboardBinder = null;
        }
        super.onDestroy();
    }

    /**
     * A re-delivered intent only updates the volume fields and label; the label uses the book's
     * VIP flag.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        volumeId = intent.getStringExtra("VOLUME_ID");
        volumeName = intent.getStringExtra("VOLUME_NAME");
        bookVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
        volumeText.setText(volumeName + " | " + (bookVipEnable == 1 ? "VIP" : "免费"));
    }

    @Override
    public void onPause() {
        AppUtil.hideKeyboardForActivity(this);

        // Drafts are saved on every pause, which also covers leaving through finish().
        // saveDraftIfValid skips the save when nothing changed.
        if (chapterTypeIndex == 0) {
            // 草稿,退出时保存
            saveDraftIfValid();
        }

        super.onPause();
    }

    @Override
    public void onPointerCaptureChanged(boolean b) {
        
    }

    /**
     * Saves the live title and body text and the effective volume and intro, so after a restore
     * these read as the loaded values. vipEnable is stored under CHAPTER_VIP, which onCreate reads
     * back into chapterVip and then vipEnable.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_ID", bookId);
        outState.putString("BOOK_NAME", bookName);
        outState.putInt("BOOK_INREVIEW", inReview);
        outState.putInt("EDIT_BOOK_FROM", editFrom);
        outState.putInt("BOOK_VIP_ENABLE", bookVipEnable);
        outState.putInt("CHAPTER_VIP", vipEnable);
        outState.putString("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        outState.putString("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        outState.putString("CHAPTER_INTRO", TextUtils.isEmpty(newIntro) ? chapterIntro : newIntro);
        outState.putString("CHAPTER_LOCID", chapterLocId);
        outState.putString("CHAPTER_CONTENT", contentEdit.getText().toString());
        outState.putString("CHAPTER_NAME", chapterNameEdit.getText().toString());
        if (editFrom == 1) {
            outState.putString("CHAPTER_ID", chapterId);
            outState.putBoolean("CHAPTER_EDITABLE", editable);
            outState.putBoolean("CHAPTER_DELABLE", deletable);
            outState.putInt("CHAPTER_TYPE_INDEX", chapterTypeIndex);
            outState.putLong("CHAPTER_PUBLISH_TIME", publishTime);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Each time the window gains focus, the one-time autosave tip may show. captureLayout runs on
     * every change but measures only while fullHeight is still 0.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            adjustStatusBarPadding();
        }
        captureLayout();
    }

    /**
     * Layout sizes in pixels: fullHeight is the scroll view's starting height, keyboardHeightA and
     * keyboardHeightB are the cached shrunk heights, resolvedDp48 is dp_48, screenY is the button
     * bar's screen Y and keyboardOffset is the keyboard's measured shift.
     */
    int fullHeight = 0, keyboardHeightA = 0, keyboardHeightB = 0, topBarHeight = 0, resolvedDp48, screenY = 0,
        keyboardOffset = 0;
    
    /**
     * Used after a server-side draft delete. It adds delDraft to the usual result and sends the
     * caller to tab 0.
     */
    private void finishWithDeleteResult(String msg) {
        showToast(msg);
        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", chapterTypeIndex);
        intent.putExtra("delDraft", true);
        intent.putExtra("GO_TAB_INDEX", 0);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * Does nothing before the undo manager exists, because initView calls this and history
     * callbacks can fire early.
     */
    private void updateUndoRedoState() {
        if (undoManager != null) {
            redoButton.setEnabled(undoManager.canRedo());
            undoButton.setEnabled(undoManager.canUndo());
        }
    }
    
    /**
     * Returns true only when a non-empty new volume differs from the loaded one; the text is not
     * compared here.
     */
    private boolean isContentChanged() {
        if (TextUtils.isEmpty(newVolumeId))
            return false;
        return !newVolumeId.equals(volumeId);
    }
    
    /**
     * An empty body (word count 0) never counts as a change. With a new volume, a new chapter
     * still needs a title or body while an existing one always counts. Without one, isChanged
     * decides, and then a title or body is required.
     */
    private boolean hasChanges() {
        // 获取数据
        String newName = chapterNameEdit.getText().toString().trim();
        String newContent = contentEdit.getText().toString().trim();
        // One leading indent is stripped so the text compares like chapterContent, which onCreate
        // stored without it.
        if (newContent != null && newContent.startsWith("　　")) {
            newContent = newContent.substring(2);
        }
        if (this.getChapterContentLength() == 0) {
            return false;
        }
        boolean isChanged = false;
        if (isContentChanged()) {
            if (editFrom == 0) {// 如果是新建的章节,那么有内容、或标题就走这里
                if (newName.length() != 0 || newContent.length() != 0) {
                    isChanged = true;
                }
            } else {
                isChanged = true;
            }
        } else {
            if (isChanged(newName, newContent)) {
                if (newName.length() != 0 || newContent.length() != 0) {
                    isChanged = true;
                }
            }
        }
        return isChanged;
    }
    
    /**
     * A draft with no server id is deleted only locally by chapterLocId. Otherwise the server
     * deletes it first, and on success the local copy is removed by chapterId and the screen
     * closes.
     */
    private void deleteDraft() {
        if (TextUtils.isEmpty(chapterId)) {
            DraftChapterDao.deleteChapterById(UserSessionUtil.getUserIdString(), bookId, chapterLocId);
            finishWithResult("删除成功", chapterTypeIndex, 0);
        } else {
            cancelLastObs();
            HashMap<String, Object> parms = new HashMap<>();
            parms.put("bookId", bookId);
            parms.put("inReview", inReview);
            parms.put("chapterId", chapterId);
            subscription = pendingSubscription = WriterApi.getInstance().deleteDraft(parms)
            .subscribe(new RestSubscriber<DelDraftChapterResponse>() {
                @Override
                public void onNext(DelDraftChapterResponse t) {
                    super.onNext(t);
                    DraftChapterDao.deleteChapter(UserSessionUtil.getUserIdString(), bookId, chapterId);
                    finishWithDeleteResult("删除成功");
                }
                
                @Override
                public void handleRestError(RestError restError) {
                    super.handleRestError(restError);
                    showToast(restError.getMessage());
                }
            });
        }
    }

    /**
     * An empty body asks before abandoning. Otherwise a change flag is returned to the caller when
     * hasChanges holds, and the draft itself is saved by onPause as the screen finishes.
     */
    private void handleBack() {
        if (this.getChapterContentLength() == 0) {
            showConfirmDialog(0, "提示", "当前输入内容为空，是否放弃编辑", "否", "是", true, "write_draft_back");
        } else {
            if (hasChanges()) {
                Intent intent = new Intent();
                intent.putExtra("change", true);
                intent.putExtra("type", chapterTypeIndex);
                intent.putExtra("GO_TAB_INDEX", 0);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Locks every input for non-editable chapters and fills the volume label, defaulting to "未知卷"
     * when no name is given. It loads the body through the undo manager so that the body always
     * starts with the indent.
     */
    private void initData() {
        if (editFrom == 1 && !editable) {
            chapterNameEdit.setEnabled(false);
            contentEdit.setEnabled(false);
            volLayout.setEnabled(false);
            if (!TextUtils.isEmpty(tips)) {
                showToast(tips);
            }
        }
        this.volumeText.setText(((volumeName == null || volumeName.length() == 0) ? "未知卷" : volumeName) + " | "
                + (chapterVip == 1 ? "VIP" : "免费"));
        
        if (editFrom == 1) {
            chapterNameEdit.setText(chapterName);
            undoManager.setText(chapterContent.startsWith("　　") ? chapterContent : ("　　" + chapterContent));
        } else {// 新建
            undoManager.setText("　　");
        }
        
        // Position 2 is just after the indent. The indent added above guarantees the body is at
        // least 2 characters long.
        contentEdit.setSelection(2);
        this.updateChapterSize(getChapterContentLength(), false);
        btnsGroup = findViewById(R.id.ll_btns_group);
    }

    /**
     * Shrinks the scroll view for body editing to fullHeight - keyboardOffset - dp_48, cached in
     * keyboardHeightA. For example, 1600 - 700 - 144 = 756, or 924 with a hidden 168-pixel top
     * bar. Nothing happens until keyboardOffset is known.
     */
    private void adjustScrollUp() {
        if (keyboardOffset != 0) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            if (keyboardHeightA == 0) {
                keyboardHeightA = fullHeight - keyboardOffset - resolvedDp48;
            }
            int newHeight = keyboardHeightA;
            if (topBar.getVisibility() == View.GONE) {
                newHeight += topBarHeight;
            }
            if (params.height != newHeight) {
                params.height = newHeight;
                scrollView.setLayoutParams(params);
                scrollView.requestLayout();
            }
        }
    }

    /**
     * Same as adjustScrollUp without the dp_48 for the input bar. For example, 1600 - 700 = 900 is
     * cached in keyboardHeightB for title editing.
     */
    private void adjustScrollDown() {
        if (keyboardOffset != 0) {
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            if (keyboardHeightB == 0) {
                keyboardHeightB = fullHeight - keyboardOffset;
            }
            int newHeight = keyboardHeightB;
            if (topBar.getVisibility() == View.GONE) {
                newHeight += topBarHeight;
            }
            if (params.height != newHeight) {
                params.height = newHeight;
                scrollView.setLayoutParams(params);
                scrollView.requestLayout();
            }
        }
    }

    /**
     * Measures the layout once, at the first window focus, before any keyboard shows. The cached
     * sizes become the base for every later resize.
     */
    private void captureLayout() {
        if (fullHeight == 0) {
            fullHeight = scrollView.getHeight();
            topBarHeight = topBar.getHeight();
            findViewById(R.id.rl_edit_content).getHeight();
            resolvedDp48 = App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_48);
            int[] location = new int[2];
            View view = btnsGroup;
            view.getLocationOnScreen(location);
            screenY = location[1];
        }
    }

    /**
     * Sets the body text size from the font index in the reader settings.
     */
    private void applyTextSize() {
        UserSetting readerSettings = SettingsCache.getInstance().getReaderSettings();
        float size = StyleResources.fontSizes[readerSettings.fontIndex];
        contentEdit.setTextSize(size);
    }

    /**
     * Sets the window brightness from the light index in the reader settings.
     */
    private void applyBrightness() {
        UserSetting readerSettings = SettingsCache.getInstance().getReaderSettings();
        BrightnessUtils.setWindowBrightness(this, readerSettings.lightIndex);
    }
    
    /**
     * Shows the autosave tip once. The "editChapter" flag in CacheUtils defaults to true and is
     * cleared before the dialog opens.
     */
    protected void adjustStatusBarPadding() {
        boolean editChapter = CacheUtils.getInstance().getBoolean("editChapter", true);
        if (editChapter) {
            CacheUtils.getInstance().putBoolean("editChapter", false);
            showConfirmDialog(0, "内容自动保存小贴士", "点击返回，内容自动保存至草稿箱，再也不用担心丢稿！", "知道了", null, false, "user_tag_draft_tips");
        }
    }

    /**
     * Saves a published chapter to the server. Both title and body must be non-empty after
     * trimming. The latest volume and intro are sent along with publishTime as effectedAt. finish
     * closes the screen also on error.
     */
    private void saveChapter(final boolean finish) {
        AppUtil.hideKeyboardForActivity(this);
        final String title = chapterNameEdit.getText().toString().trim(), content = contentEdit.getText().toString().trim();
        if (title.length() == 0 || content.length() == 0) {
            showToast("章节标题和内容不能为空");
            return;
        }
        this.cancel();
        showLoadingDialog();
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("chapterId", chapterId == null ? "" : chapterId);
        parms.put("bookId", bookId);
        parms.put("volId", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        parms.put("inReview", inReview);
        parms.put("isVip", vipEnable);
        parms.put("chapterName", TextUtils.isEmpty(title) ? "" : title);
        parms.put("content", content == null ? "" : content);
        parms.put("chapterIntro", TextUtils.isEmpty(newIntro) ? chapterIntro : newIntro);
        parms.put("effectedAt", publishTime);
        subscription = pendingSubscription = WriterApi.getInstance().saveChapter(parms)
                .subscribe(new RestSubscriber<ChapterResponse>() {
                    @Override
                    public void onNext(ChapterResponse t) {
                        super.onNext(t);
                        // finishWithResult itself calls finish, so a successful save closes the
                        // screen even when finish is false.
                        finishWithResult("修改成功", chapterTypeIndex, 1);
                        pdDismisLoadingDialog();
                        if (finish) {
                            finish();
                        }
                    }

                    @Override
                    public void handleRestError(RestError restError) {
                        super.handleRestError(restError);
                        pdDismisLoadingDialog();
                        showToast(restError.getMessage());
                        if (finish) {
                            finish();
                        }
                    }
                });
    }

    /**
     * Both dialogs share the "optionDialog" tag, so any open one is dismissed before a new one
     * shows. newInstance(1) is the option dialog and newInstance(0) is the setting dialog.
     */
    private void showOptionDialog() {
        if (!optionsEnabled) {
            return;
        }
        StyleDialogFragment fragment = (StyleDialogFragment) getSupportFragmentManager().findFragmentByTag("optionDialog");
        if (null != fragment) {
            fragment.dismissDialog();
        }
        StyleDialogFragment.newInstance(1).show(getSupportFragmentManager(), "optionDialog");
    }

    private void showSettingDialog() {
        if (!optionsEnabled) {
            return;
        }
        StyleDialogFragment fragment = (StyleDialogFragment) getSupportFragmentManager().findFragmentByTag("optionDialog");
        if (null != fragment) {
            fragment.dismissDialog();
        }
        StyleDialogFragment.newInstance(0).show(getSupportFragmentManager(), "optionDialog");
    }

    /**
     * Scrolls by the given pixel amount, then re-applies the current selection range.
     */
    private void scrollEditorBy(int newScrollY) {
        scrollView.scrollBy(0, newScrollY);
        int start = contentEdit.getSelectionStart();
        int end = contentEdit.getSelectionEnd();
        contentEdit.setSelection(start, end);
    }

    /**
     * scrollRange is the laid-out text height minus the inner height. For example, 2000 - (800 -
     * 20 - 20) = 1240. When the text is shorter than the box, the range is negative and both
     * checks fail at scrollY 0.
     */
    private boolean isEditTextScrollable(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0)
            return false;
        return scrollY > 0 || scrollY < scrollRange - 1;
    }
    

    /**
     * The tab index tells the caller where to go: 0 after a local delete, 1 after saving a chapter
     * and 2 after a recycle-bin restore or removal.
     */
    private void finishWithResult(String msg, int type, int gotabIndex) {
        showToast(msg);
        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", type);
        intent.putExtra("GO_TAB_INDEX", gotabIndex);
        setResult(RESULT_OK, intent);
        finish();
    }
    
    /**
     * A blank new title or body never counts as a change. For example, new "A" against loaded "A "
     * is unchanged because both are trimmed. A different non-empty new volume or intro does count.
     */
    private boolean isChanged(String newName, String newContent) {
        if (!TextUtils.isEmpty(newName)) {
            if (TextUtils.isEmpty(chapterName.trim())) {
                return true;
            }
            if (!newName.equals(chapterName.trim())) {
                return true;
            }
        }
        if (!TextUtils.isEmpty(newContent)) {
            if (TextUtils.isEmpty(chapterContent.trim())) {
                return true;
            }
            if (!newContent.equals(chapterContent.trim())) {
                return true;
            }
        }
        if (newVolumeId != null && !newVolumeId.equals(volumeId)) {
            return true;
        }
        if (newIntro != null && !newIntro.equals(chapterIntro)) {
            return true;
        }
        return false;
    }
    
    /**
     * Restores a recycle-bin chapter on the server, cancelling any earlier request first. Errors
     * only toast.
     */
    private void restoreChapter() {
        cancelLastObs();
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("bookId", bookId);
        parms.put("inReview", inReview);
        parms.put("chapterId", chapterId);
        subscription = pendingSubscription = WriterApi.getInstance().recoverDraft(parms).subscribe(new RestSubscriber<DelDraftChapterResponse>() {
            @Override
            public void onNext(DelDraftChapterResponse t) {
                super.onNext(t);
                finishWithResult("恢复成功", chapterTypeIndex, 2);
            }
            
            @Override
            public void handleRestError(RestError restError) {
                super.handleRestError(restError);
                showToast(restError.getMessage());
            }
        });
    }
    
    /**
     * Removes a recycle-bin chapter on the server for good, with the same parameters and error
     * handling as restoreChapter.
     */
    private void deleteChapterPermanently() {
        cancelLastObs();
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("bookId", bookId);
        parms.put("inReview", inReview);
        parms.put("chapterId", chapterId);
        subscription = pendingSubscription = WriterApi.getInstance().removeDraft(parms).subscribe(new RestSubscriber<DelDraftChapterResponse>() {
            @Override
            public void onNext(DelDraftChapterResponse t) {
                super.onNext(t);
                finishWithResult("删除成功", chapterTypeIndex, 2);
            }
            
            @Override
            public void handleRestError(RestError restError) {
                super.handleRestError(restError);
                showToast(restError.getMessage());
            }
        });
    }
    
    /**
     * Checks the trimmed title and body, tries to save a local draft when none exists yet, and
     * opens the publish screen with the latest volume, intro and VIP values.
     */
    private void openPublish() {
        AppUtil.hideKeyboardForActivity(this);
        final String title = chapterNameEdit.getText().toString().trim(), content = contentEdit.getText().toString().trim();
        if (title.length() == 0) {
            showToast("章节标题不能为空");
            return;
        }
        if (content.length() == 0 || content.equals("　　")) {
            showToast("章节内容不允许为空");
            return;
        }
        if (TextUtils.isEmpty(chapterLocId)) {
            saveDraftIfValid();
        }
        Intent intent = new Intent(CreateEditChapterActivity.this, PublishChapterActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("BOOK_NAME", bookName);
        intent.putExtra("CHAPTER_LOCID", chapterLocId);
        intent.putExtra("VOLUME_ID", TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId);
        intent.putExtra("VOLUME_NAME", TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        intent.putExtra("BOOK_INREVIEW", inReview);
        intent.putExtra("CHAPTER_ID", chapterId);
        intent.putExtra("CHAPTER_NAME", title);
        intent.putExtra("CHAPTER_CONTENT", content);
        intent.putExtra("CHAPTER_INTRO", TextUtils.isEmpty(newIntro) ? chapterIntro : newIntro);
        intent.putExtra("BOOK_VIP_ENABLE", vipEnable);
        intent.putExtra("CHAPTER_PUBLISH_TIME", publishTime);
        startActivity(intent);
    }

    private void saveDraft() {
        // The first save inserts a row and keeps the returned local id, and later saves update
        // that row. An empty title is stored as the placeholder that onCreate maps back to "".
        if (TextUtils.isEmpty(chapterLocId)) {
            chapterLocId = DraftChapterDao.buildChapterResponse(UserSessionUtil.getUserIdString(), bookId, !TextUtils.isEmpty(chapterNameEdit.getText().toString()) ? chapterNameEdit.getText().toString() : "无标题章节", contentEdit.getText().toString(),
                    TextUtils.isEmpty(newIntro) ? chapterIntro : newIntro, inReview, bookVipEnable, getChapterContentLength(), TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId,
                    TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        } else {
            DraftChapterDao.updateChapter(UserSessionUtil.getUserIdString(), chapterLocId, bookId, chapterId, !TextUtils.isEmpty(chapterNameEdit.getText().toString()) ? chapterNameEdit.getText().toString() : "无标题章节", contentEdit.getText().toString(),
                    TextUtils.isEmpty(newIntro) ? chapterIntro : newIntro, getChapterContentLength(), TextUtils.isEmpty(newVolumeId) ? volumeId : newVolumeId,
                    TextUtils.isEmpty(newVolumeName) ? volumeName : newVolumeName);
        }
    }
    
    /**
     * hasChanges guards every auto-save, so an unchanged or empty body is never written to the
     * local store.
     */
    private void saveDraftIfValid() {
        if (!hasChanges()) {
            return;
        }
        if (chapterName.length() == 0) {
            chapterName = "";
        }
        saveDraft();
    }
}
