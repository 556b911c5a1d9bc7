/*
 * Provides the screen for writing or editing one chapter's title and body. onCreate loads the
 * chapter fields from the launching intent or from a saved bundle, builds and wires the views, and
 * then applies colours, font size and brightness from the shared reader settings. Every edit
 * passes through an UndoManager subclass that keeps each paragraph indented with two ideographic
 * spaces. Each time the length moves by 50 characters, that subclass refreshes the character count
 * and saves drafts locally. The toolbar, bottom bar and confirm dialogs branch on chapterType
 * (draft, published or trash, per the page names set in onCreate) and on editBookFrom to publish,
 * save to the server, delete, recover or leave. Keyboard and focus changes decide which of the
 * bottom bar, the input shadow bar and the undo/redo icons are visible.
 */
package com.dorrezo.writer.ui.chapter.edit;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.net.RestSubscriber;
import app.settings.SettingsCache;
import api.book.WriterApi;
import api.repository.DraftChapterDao;
import app.editor.TextHelper;
import app.editor.UndoManager;

import com.google.gson.Gson;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ActivityBinder;
import com.dorrezo.reader.utils.BrightnessUtils;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ScreenUtils;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterCheckResult;
import com.dorrezo.writer.api.response.ChapterKeys;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.DelDraftChapterResponse;
import com.dorrezo.writer.ui.StyleResources;
import com.dorrezo.writer.ui.model.ChapterIndexComparator;
import com.dorrezo.writer.ui.model.UserSetting;
import com.dorrezo.writer.ui.filter.ChapterNameFilter;
import com.dorrezo.writer.ui.outline.OutlineActivity;
import com.dorrezo.writer.ui.widget.FixScrollView;
import com.dorrezo.writer.ui.write.ChapterVolSetActivity;
import com.dorrezo.writer.ui.write.PublishChapterActivity;
import com.dorrezo.writer.ui.write.SingleEdittextActivity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click and focus listener for the views wired in initView. It is also the
 * StyleDialogFragment listener, so dialog choices come back through dialogViewClick and
 * dialogDismissAndSettingChange.
 */
public class CreateEditChapterActivity2 extends BaseEditChapterActivity2
    implements View.OnFocusChangeListener, View.OnClickListener, StyleDialogFragment.EditDialogListener {
  private EditText mEtName, mEtContent;
  protected View ivClose;
  private View btnOption, btnSetting, btnEdit, btnDel, btnIntro;
  /**
   * Request codes that let onActivityResult tell which child screen answered: 10 is the intro
   * editor and 11 is the volume picker.
   */
  private int editInfoRequestCode = 10, volRequestCode = 11;
  /**
   * chapterType is 0 for a draft, 1 for a published chapter and 2 for a trash item, matching the
   * page names chosen in onCreate. It is only read from the intent when editBookFrom is 1;
   * otherwise it keeps its default of 0.
   */
  private int chapterType;
  private UndoManager undoRedoHelper;
  private View llVol;
  protected View llContentBg;
  private TextView tvChapterVol;
  private ImageView ivVolLeft, ivVolRight;
  protected TextView tvChapterSize, tvChapterSave, tvSave, tvRight;
  private View divider;
  private long publishTime;
  protected ImageView ivUndo, ivRedo;
  private boolean chapterEditable;
  private boolean chapterDelable;
  /**
   * chapterLocId is the id of the local draft row. When it is empty, no local copy exists yet; the
   * first saveChapterLocally fills it so later saves update the same row.
   */
  private String chapterLocId;
  /**
   * The origin* fields hold the values the screen opened with. The selected* and edited* fields
   * hold results from the volume picker and the intro editor. Every consumer uses the selected or
   * edited value when it is non-empty and falls back to the origin value otherwise.
   */
  private String bookId, bookName, originVolumeId, selectedVolumeId, originVolumeName, selectedVolumeName, chapterId,
      originChapterName, chapterContent, originChapterIntro, editedChapterIntro, chapterTips;
  /**
   * bookVipEnable starts as chapterVip in onCreate and is replaced by the volume picker's answer.
   * It is the value sent as isVip and saved under CHAPTER_VIP.
   */
  private int editBookFrom, inReview, originVipEnable, chapterVip, bookVipEnable;
  /**
   * Raw text length at the last auto-save checkpoint. onAfterEdit and onHistoryChanged compare the
   * current length against it to decide when the next 50-character step is reached.
   */
  private int lastEditLength;
  FixScrollView scrollView;
  /**
   * Set by the layout listener. While it is true, scroll-edge events leave the bars alone.
   */
  boolean keyboardShown;

  /**
   * Must run before any other setup step, because every view field and undoRedoHelper stay null
   * until it has run. Trash mode shows only the recover and delete buttons and hides the right
   * toolbar button. Other modes show the option, setting, edit and delete buttons.
   */
  private void initView() {
    if (chapterType == 2) {
      findViewById(R.id.ll_bottom_option).setVisibility(View.GONE);
      findViewById(R.id.ll_bottom_setting).setVisibility(View.GONE);
      findViewById(R.id.ll_bottom_edit).setVisibility(View.GONE);
      findViewById(R.id.ll_bottom_recover).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_bottom_del).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_bottom_del).setOnClickListener(this);
      findViewById(R.id.ll_bottom_recover).setOnClickListener(this);
      findViewById(R.id.tv_right).setVisibility(View.GONE);
    } else {
      btnOption = findView(R.id.btn_option);
      findViewById(R.id.ll_bottom_option).setOnClickListener(this);
      btnSetting = findView(R.id.btn_setting);
      findViewById(R.id.ll_bottom_setting).setOnClickListener(this);
      btnEdit = findView(R.id.btn_edit);
      findViewById(R.id.ll_bottom_edit).setOnClickListener(this);
      btnDel = findView(R.id.btn_del);
      findViewById(R.id.ll_bottom_del).setOnClickListener(this);
      // A fresh composition (type 0 opened with editBookFrom 0) has nothing to delete, so the
      // delete button is hidden.
      if (chapterType == 0 && editBookFrom == 0) {
        findViewById(R.id.ll_bottom_del).setVisibility(View.GONE);
      }
      if (chapterType == 1) {
        if (!chapterDelable) {
          findViewById(R.id.ll_bottom_del).setVisibility(View.GONE);
        }
      }
    }

    tvChapterVol = findViewById(R.id.tv_chapter_vol);
    btnIntro = findViewById(R.id.btn_intro);
    btnIntro.setOnClickListener(this);
    llVol = findViewById(R.id.ll_vol);
    llVol.setOnClickListener(this);
    ivVolLeft = findView(R.id.iv_vol_l);
    ivVolRight = findView(R.id.iv_vol_r);
    divider = findViewById(R.id.line);
    tvChapterSize = findView(R.id.tv_chapter_size);
    tvChapterSave = findView(R.id.tv_chapter_save);
    tvRight = findView(R.id.tv_right);
    tvSave = findView(R.id.tv_save);
    ivClose = findViewById(R.id.iv_close);

    // These three views belong to the base class, whose show and hide helpers animate them.
    bottomView = findViewById(R.id.ll_btns_group);
    shadowView = findViewById(R.id.ll_input_group);
    topView = findViewById(R.id.top_bar);

    ivUndo = topView.findViewById(R.id.iv_write_undo);
    ivRedo = topView.findViewById(R.id.iv_write_redo);
    ivUndo.setOnClickListener(this);
    ivRedo.setOnClickListener(this);

    mEtName = findViewById(R.id.et_chapter_name);
    mEtName.setOnFocusChangeListener(this);
    // The title takes focus first, so onFocusChange starts with the bottom bar shown and undo/redo
    // hidden.
    mEtName.requestFocus();
    InputFilter[] inputFilters = new InputFilter[]{new ChapterNameFilter()};
    mEtName.setFilters(inputFilters);
    mEtContent = findViewById(R.id.et_chapter_content);
    mEtContent.setOnFocusChangeListener(this);
    // When a finger lifts in the upper half of the scroll view, the content is scrolled to a dp_48
    // offset after 300 ms. The listener returns false so the EditText still handles the touch and
    // places the caret.
    mEtContent.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
          // A visible shadow bar means the keyboard is up, so the touch is left to the keyboard
          // logic.
          if (shadowView.getVisibility() == View.VISIBLE) {
            return false;
          }
          if (event.getRawY() < scrollView.getHeight() / 2) {
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                scrollView.smoothScrollTo(0, App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_48));
              }
            }, 300);
          }
        }
        return false;
      }
    });
    // This subclass keeps paragraph indents: text that does not start with two U+3000 spaces gets
    // them prefixed, and every newline typed or pasted gets the indent appended after it. Both
    // cases rewrite the whole text through replaceTextSilently and then reposition the caret.
    undoRedoHelper = new UndoManager(mEtContent) {
      // With a threshold of 0, only an empty text skips the indent logic.
      int threshold = 0;
      @Override
      protected void onTextChanged2(CharSequence s, int start, int before, int count) {
        super.onTextChanged2(s, start, before, count);
        if(s.length()<= threshold){
          return;
        }
        if (start == 0) {
          if (!s.toString().startsWith("\u3000\u3000")) {
            undoRedoHelper.replaceTextSilently("\u3000\u3000" + s);
            mEtContent.setSelection(mEtContent.getText().toString().length());
          }
        } else {
          String tempStart = s.toString();
          int tempEnd = start + count;
          // tempStr is the inserted span, from start to start + count.
          String tempStr = tempStart.substring(start, tempEnd);
          // A span that already contains a newline followed by the indent is left alone. This
          // covers pasted indented text, and it stops the rewrite below from indenting its own
          // result a second time.
          if (tempStr.indexOf("\n" + "\u3000\u3000") >= 0) {
            return;
          }
          if (tempStr.indexOf("\n") >= 0) {
            String firstString = s.toString().substring(0, start);//start是修改文字的开始的位置从0开始
            String twoString = s.toString().substring(tempEnd);
            String newString = tempStr.replaceAll("\n", "\n" + "\u3000\u3000");//开始start到结束start+count的字符 将字符\n替换为\n+2个空格
            undoRedoHelper.replaceTextSilently(firstString + newString + twoString);
            mEtContent.setSelection(firstString.length() + newString.length());//设置光标位置
          }
        }
      }

      @Override
      protected void onAfterEdit(Editable text) {
        // Every edit refreshes the count with the saved label hidden.
        updateContentCount(getChapterContentLength(), false);
        int length = text.length();
        // A checkpoint fires when the raw length has moved by at least 50 in either direction.
        // Example: with lastEditLength at 0, reaching 50 characters saves a draft and shows the
        // saved label. The next checkpoint is then at 100 or back at 0.
        if (Math.abs(length - lastEditLength) >= 50) {
          if (chapterType == 0) {
            autoSaveDraft();
          }
          updateContentCount(getChapterContentLength(), true);
          lastEditLength = length;
        }
      }

      @Override
      protected void onHistoryChanged(boolean historyChanged) {
        // Called when the history moves, so the undo and redo icons are re-enabled or disabled to
        // match.
        updateUndoRedoState();
        if (historyChanged) {
          updateContentCount(getChapterContentLength(), false);
          int length = mEtContent.length();
          // The same 50-character step as onAfterEdit, but for undo and redo. As there, only
          // drafts (chapterType 0) are saved.
          if (Math.abs(length - lastEditLength) >= 50) {
            if (chapterType == 0) {
              autoSaveDraft();
            }
            updateContentCount(getChapterContentLength(), true);
            lastEditLength = length;
          }
        }
      }
    };
    scrollView = findViewById(R.id.sv_content);
    // Reaching the top edge shows the bars and any other edge hides them. Both cases hide the
    // shadow bar, but only while the keyboard is down.
    scrollView.setOnScrollListener(new FixScrollView.ScrollListener() {
      @Override
      public void onScrolled(int l, int t, int oldl, int oldt) {
      }

      @Override
      public void onScrollEdge(boolean top, boolean bottom) {
        if (keyboardShown) {
          return;
        }
        shadowView.setVisibility(View.GONE);
        if (top) {
          showBars();
        } else {
          hideBars();
        }
      }
    });
    // Punctuation shortcut buttons in the shadow bar; onClick inserts the marks.
    findViewById(R.id.tv_mark_comma).setOnClickListener(this);
    findViewById(R.id.tv_mark_full_stop).setOnClickListener(this);
    findViewById(R.id.tv_mark_colon).setOnClickListener(this);
    findViewById(R.id.tv_quotation_marks).setOnClickListener(this);
    findViewById(R.id.iv_close_keyboard).setOnClickListener(this);
    llContentBg = findViewById(R.id.ll_content_bg);
    findViewById(R.id.rl_content_bg);
  }

  /**
   * A draft with no server id is removed from the local store by chapterLocId and closes with tab
   * 0. With a server id, deleteDraft runs first; on success the local row is removed by chapterId
   * and deleteDraftAndFinish adds the delDraft flag. On failure, the server message is shown and
   * the screen stays open.
   */
  private void deleteDraftChapter() {
    if (TextUtils.isEmpty(chapterId)) {
      DraftChapterDao.deleteChapterById(UserSessionUtil.getUserIdString(), bookId, chapterLocId);
      finishWithResult("删除成功",chapterType,0);
    } else {
      cancelLastObs();
      HashMap<String, Object> param = new HashMap<>();
      param.put("bookId", bookId);
      param.put("inReview", inReview);
      param.put("chapterId", chapterId);
      WriterApi.getInstance().deleteDraft(param).subscribe(new RestSubscriber<DelDraftChapterResponse>() {
        @Override
        public void onNext(DelDraftChapterResponse response) {
          super.onNext(response);
          DraftChapterDao.deleteChapter(UserSessionUtil.getUserIdString(), bookId, chapterId);
          deleteDraftAndFinish("删除成功");
        }

        @Override
        public void handleRestError(RestError error) {
          super.handleRestError(error);
          showToast(error.getMessage());
        }
      });
    }
  }


  /**
   * An empty body asks before leaving; the positive answer, tag write_draft_back, calls finish.
   * Otherwise a RESULT_OK with the change flag is set only when there are unsaved changes, so the
   * caller refreshes only then. Drafts are still saved by onPause as the activity closes.
   */
  private void exitEdit() {
    if (getChapterContentLength() == 0) {
      showConfirmDialog(0, "提示", "当前输入内容为空，是否放弃编辑", "否", "是", true, "write_draft_back");
    } else {
      if (hasUnsavedChanges()) {
        Intent intent = new Intent();
        intent.putExtra("change", true);
        intent.putExtra("type", chapterType);
        intent.putExtra("GO_TAB_INDEX", 0);
        setResult(RESULT_OK, intent);
      }
      finish();
    }
  }

  /**
   * Returns the trimmed title, which is an empty string when the field is blank.
   */
  private String getChapterName() {
    String chapterName = mEtName.getText().toString().trim();
    if (TextUtils.isEmpty(chapterName)) {
      chapterName = "";
    }
    return chapterName;
  }

  /**
   * Keyboard geometry used by the layout listener. A baseTop of 0 means the geometry has not been
   * measured yet.
   */
  int baseTop = 0, boardHeight = 0;
  int scrollOffset = 0, screenHeight = 0;

  /**
   * Called on every window focus change, but only measures while baseTop is 0. It records the
   * shadow bar's on-screen y with the keyboard down, the full screen height (real metrics from API
   * 17), the cached keyboard height and a dp_50 scroll step.
   */
  private void initKeyboardMetrics() {
    if (baseTop == 0) {
      int[] location = new int[2];//获取原有位置
      shadowView.getLocationOnScreen(location);
      int[] location1 = new int[2];//获取原有位置
      findViewById(R.id.ll_chapter_under_bar).getLocationOnScreen(location1);
      baseTop = location[1];
      DisplayMetrics dm = new DisplayMetrics();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
      } else {
        dm = ScreenUtils.getDisplayMetrics(App.getInstance());
      }
      screenHeight = dm.heightPixels;
      // The keyboard height cached by the layout listener the first time it measured one; 0 until
      // then.
      boardHeight = CacheUtils.getInstance().getInt("boardHeight", 0);
      scrollOffset = App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_50);
    }
  }

  private void applyFontSize() {
    UserSetting userSetting = SettingsCache.getInstance().getReaderSettings();
    // fontIndex indexes StyleResources.fontSizes, so it must stay within that array's range.
    mEtContent.setTextSize(StyleResources.fontSizes[userSetting.fontIndex]);
  }

  private void applyPageStyle() {
    BrightnessUtils.setWindowBrightness(this, SettingsCache.getInstance().getReaderSettings().lightIndex);
  }

  Resources resources;

  /**
   * Trash mode always uses style 0; the other modes use the user's styleIndex to pick icons and
   * colours. This method needs initView to have run, because it sets the bottom buttons and text
   * views.
   */
  private void applyColorTheme() {
    UserSetting userSetting = SettingsCache.getInstance().getReaderSettings();
    int contentColor, adjuestColor, dividerColor, textColor, bgColor, bottomColor, left, right;
    if (chapterType == 2) {
      // In trash mode initView did not look up btnDel, so it is found here.
      btnDel = findView(R.id.btn_del);
      View btnRecover = findView(R.id.btn_recover);
      btnDel.setBackgroundResource(R.drawable.ic_write_delete);
      btnRecover.setBackgroundResource(R.drawable.ic_write_recover);
      textColor = StyleResources.paintColors[0];
      adjuestColor = StyleResources.subPaintColors[0];
      dividerColor = StyleResources.chapterTopPaintColors[0];
      bgColor = StyleResources.backgroundColors[0];
      bottomColor = StyleResources.bottomBackgroundColors[0];
      left = StyleResources.chapterEditVolLeftIcons[0];
      right = StyleResources.chapterEditVolRightIcons[0];
    } else {
      btnOption.setBackgroundResource(StyleResources.bottomMenuIcons[0][userSetting.styleIndex]);
      btnSetting.setBackgroundResource(StyleResources.bottomMenuIcons[1][userSetting.styleIndex]);
      btnEdit.setBackgroundResource(StyleResources.bottomMenuIcons[2][userSetting.styleIndex]);
      btnDel.setBackgroundResource(StyleResources.bottomMenuIcons[3][userSetting.styleIndex]);
      ivUndo.setImageResource(StyleResources.undoIcons[userSetting.styleIndex]);
      ivRedo.setImageResource(StyleResources.redoIcons[userSetting.styleIndex]);

      textColor = StyleResources.paintColors[userSetting.styleIndex];
      adjuestColor = StyleResources.subPaintColors[userSetting.styleIndex];
      dividerColor = StyleResources.chapterTopPaintColors[userSetting.styleIndex];
      bgColor = StyleResources.backgroundColors[userSetting.styleIndex];
      bottomColor = StyleResources.bottomBackgroundColors[userSetting.styleIndex];
      left = StyleResources.chapterEditVolLeftIcons[userSetting.styleIndex];
      right = StyleResources.chapterEditVolRightIcons[userSetting.styleIndex];
    }
    // Resources are fetched once and reused on later theme changes.
    if (resources == null) resources = getResources();
    setThemeBackground(resources.getColor(bgColor));
    findViewById(R.id.ll_chapter_under_bar).setBackgroundColor(resources.getColor(bottomColor));
    mEtName.setTextColor(resources.getColor(textColor));
    mEtContent.setTextColor(resources.getColor(textColor));
    tvChapterVol.setTextColor(resources.getColor(adjuestColor));
    divider.setBackgroundColor(resources.getColor(dividerColor));
    tvChapterSize.setTextColor(resources.getColor(adjuestColor));
    tvChapterSave.setTextColor(resources.getColor(adjuestColor));

    ivVolLeft.setImageResource(left);
    ivVolRight.setImageResource(right);
  }

  /**
   * Only the volume is compared: the result is true when the picker returned a non-empty id that
   * differs from the original one.
   */
  private boolean isVolumeOrIntroChanged() {
    if (TextUtils.isEmpty(selectedVolumeId)) {
      return false;
    } else {
      return !selectedVolumeId.equals(originVolumeId);
    }
  }

  /**
   * Checks the title and body, saves a first-time draft locally so it gets a chapterLocId, and
   * then opens the publish screen with every current field. This screen stays open.
   */
  private void publishChapter() {
    AppUtil.hideKeyboardForActivity(this);
    String chapterName = mEtName.getText().toString().trim();
    String content = mEtContent.getText().toString().trim();
    //标题不能为空
    if (chapterName.length() == 0) {
      showToast("章节标题不能为空");
      return;
    }
    //内容不能为空
    if (content.length() == 0 || content.equals("\u3000\u3000")) {
      showToast("章节内容不允许为空");
      return;
    }
    // autoSaveDraft saves only when hasUnsavedChanges is true, so chapterLocId can still be empty
    // when the publish screen opens.
    if (TextUtils.isEmpty(chapterLocId)) {
      autoSaveDraft();
    }
    //跳转到发布页面
    Intent intent = new Intent(this, PublishChapterActivity.class);
    intent.putExtra("BOOK_ID", bookId);
    intent.putExtra("BOOK_NAME", bookName);
    intent.putExtra("CHAPTER_LOCID", chapterLocId);
    intent.putExtra("VOLUME_ID", TextUtils.isEmpty(selectedVolumeId) ? originVolumeId : selectedVolumeId);
    intent.putExtra("VOLUME_NAME", TextUtils.isEmpty(selectedVolumeName) ? originVolumeName : selectedVolumeName);
    intent.putExtra("BOOK_INREVIEW", inReview);
    intent.putExtra("CHAPTER_ID", chapterId);
    intent.putExtra("CHAPTER_NAME", chapterName);
    intent.putExtra("CHAPTER_CONTENT", content);
    intent.putExtra("CHAPTER_INTRO", TextUtils.isEmpty(editedChapterIntro) ? originChapterIntro : editedChapterIntro);
    intent.putExtra("BOOK_VIP_ENABLE", bookVipEnable);
    intent.putExtra("CHAPTER_PUBLISH_TIME", publishTime);
    startActivity(intent);
  }

  /**
   * Asks the server to move the trash chapter back to drafts and closes with tab 2 on success. On
   * failure, the error message is shown.
   */
  private void restoreChapter() {
    cancelLastObs();
    HashMap<String, Object> param = new HashMap<>();
    param.put("bookId", bookId);
    param.put("inReview", inReview);
    param.put("chapterId", chapterId);
    WriterApi.getInstance().recoverDraft(param).subscribe(new RestSubscriber<DelDraftChapterResponse>() {
      @Override
      public void onNext(DelDraftChapterResponse response) {
        super.onNext(response);
        finishWithResult("恢复成功", chapterType, 2);
      }

      @Override
      public void handleRestError(RestError error) {
        super.handleRestError(error);
        showToast(error.getMessage());
      }
    });
  }

  /**
   * Permanently removes a trash chapter on the server and closes with tab 2 on success.
   */
  private void deleteChapterPermanently() {
    cancelLastObs();
    HashMap<String, Object> param = new HashMap<>();
    param.put("bookId", bookId);
    param.put("inReview", inReview);
    param.put("chapterId", chapterId);
    WriterApi.getInstance().removeDraft(param).subscribe(new RestSubscriber<DelDraftChapterResponse>() {
      @Override
      public void onNext(DelDraftChapterResponse response) {
        super.onNext(response);
        finishWithResult("删除成功", chapterType, 2);
      }

      @Override
      public void handleRestError(RestError error) {
        super.handleRestError(error);
        showToast(error.getMessage());
      }
    });
  }

  /**
   * Inserts a new local draft when chapterLocId is empty and updates the existing row otherwise. A
   * blank title is stored as "无标题章节", which onCreate turns back into an empty title when the draft
   * is reopened.
   */
  private void saveChapterLocally() {
    if (TextUtils.isEmpty(chapterLocId)) {
      chapterLocId = DraftChapterDao.buildChapterResponse(UserSessionUtil.getUserIdString(), bookId,
          TextUtils.isEmpty(mEtName.getText().toString()) ? "无标题章节" : mEtName.getText().toString(), mEtContent.getText().toString(),
          TextUtils.isEmpty(editedChapterIntro) ? originChapterIntro : editedChapterIntro, inReview, originVipEnable,
          0, TextUtils.isEmpty(selectedVolumeId) ? originVolumeId : selectedVolumeId,
          TextUtils.isEmpty(selectedVolumeName) ? originVolumeName : selectedVolumeName);
    } else {
      DraftChapterDao.updateChapter(UserSessionUtil.getUserIdString(), chapterLocId, bookId, chapterId,
          TextUtils.isEmpty(mEtName.getText().toString()) ? "无标题章节" : mEtName.getText().toString(), mEtContent.getText().toString(),
          TextUtils.isEmpty(editedChapterIntro) ? originChapterIntro : editedChapterIntro, getChapterContentLength(),
          TextUtils.isEmpty(selectedVolumeId) ? originVolumeId : selectedVolumeId,
          TextUtils.isEmpty(selectedVolumeName) ? originVolumeName : selectedVolumeName);
    }
  }

  /**
   * Saves nothing unless there are unsaved changes. Because hasUnsavedChanges returns false when
   * the character count is 0, an empty body is never saved.
   */
  private void autoSaveDraft() {
    if (!hasUnsavedChanges()) {
      return;
    }
    if (originChapterName.length() == 0) {
      originChapterName = "";
    }
    saveChapterLocally();
  }

  /**
   * Existing chapters that cannot be edited become read-only and show chapterTips. The volume
   * label falls back to "未知卷". Existing text gets its indent back, since onCreate stripped it, and
   * is loaded through the undo helper.
   */
  private void loadChapterData() {
    //不能编辑的章节
    if (editBookFrom == 1 && !chapterEditable) {
      mEtName.setEnabled(false);
      mEtContent.setEnabled(false);
      llVol.setEnabled(false);
      if (!TextUtils.isEmpty(chapterTips)) {
        showToast(chapterTips);
      }
    }

    //设置卷名和VIP信息
    tvChapterVol.setText((originVolumeName == null || originVolumeName.length() == 0 ? "未知卷" : originVolumeName) + " | " + (chapterVip == 1 ? "VIP" : "免费"));

    //显示原有标题内容
    if (editBookFrom == 1) {
      mEtName.setText(originChapterName);
      String content = chapterContent;
      if (!content.startsWith("\u3000\u3000")) {
        content = "\u3000\u3000" + content;
      }
      undoRedoHelper.setText(content);
    }

    if (mEtName.getText().length() >= 2) {
      // Puts the content caret at index 2, just after the two-character indent.
      mEtContent.setSelection(2);
    }
    updateContentCount(getChapterContentLength(), false);
  }

  /**
   * ActivityBinder reports keyboard show and hide events; the returned handle is kept in the base
   * class's listener field.
   */
  public void addLayoutChangeListener() {
    listener = ActivityBinder.observeLayout(this, new ActivityBinder.LayoutChangeListener() {
      @Override
      public void onLayoutChanged(boolean keyboardUp, int keyboardHeight) {
        keyboardShown = keyboardUp;
        if (keyboardUp) {
          // With title focus, the bottom bar is shown and undo/redo stays hidden.
          if (mEtName.hasFocus()) {
            setUndoRedoVisible(false);
            bottomView.clearAnimation();
            showBottomView();
          } else if (mEtContent.hasFocus()) {
            int[] location = new int[2];//获取原有位置
            bottomView.clearAnimation();
            showShadowView();
            topView.clearAnimation();
            topView.setVisibility(View.VISIBLE);
            shadowView.getLocationOnScreen(location);
            mEtContent.setSelection(mEtContent.getSelectionStart(), mEtContent.getSelectionEnd());
            // The first time the keyboard opens with content focus, the keyboard height is taken
            // as how far the shadow bar moved from baseTop, and it is cached. Example: a baseTop
            // of 2000 with the bar now at 1200 gives 800.
            if (boardHeight == 0) {
              if (location[1] != baseTop && boardHeight == 0) {
                boardHeight = Math.abs(baseTop - location[1]);
              }
              CacheUtils.getInstance().putInt("boardHeight", boardHeight);
            }
            // When the last touch lies within scrollOffset above the keyboard top, the content
            // scrolls up by scrollOffset after 300 ms. Example: with a screen height of 2400, a
            // keyboard of 800 and an offset of 150, touches at y of 1450 or more trigger it.
            if (scrollView.touchY >= screenHeight - boardHeight - scrollOffset) {
              scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                  scrollView.scrollBy(0, scrollOffset);
                  mEtContent.setSelection(mEtContent.getSelectionStart(), mEtContent.getSelectionEnd());
                }
              }, 300);
            }
          }
        } else {
          bottomView.clearAnimation();
          shadowView.clearAnimation();
          hideBottomViews();
        }
      }
    });
  }


  /**
   * In the risk-check dialog the negative button reads "仍然发布", so it resubmits to the server with
   * the forced flag.
   */
  @Override
  public void confirmDialogNegativeEvent(String tag) {
    if (tag == null) {
      return;
    }
    if (tag.contains("user_tag_push_chapter_check")) {
      saveChapterToServer(false, true);
    }
  }

  /**
   * Recover and delete need the network. The delete target depends on chapterType: trash items are
   * removed permanently and other chapters go through draft deletion.
   */
  @Override
  public void confirmDialogPositiveEvent(final String tag) {
    super.confirmDialogPositiveEvent(tag);
    if (tag.equals("user_tag_recover")) {
      //判断网络是否可以链接
      if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
        ToastUtil.getInstance().show("当前网络不给力！");
        return;
      }
      restoreChapter();
    } else if (tag.contains("write_draft_back")) {
      finish();
    } else if (tag.contains("user_tag_del")) {
      if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
        ToastUtil.getInstance().show("当前网络不给力！");
        return;
      }
      if (chapterType == 2) {
        deleteChapterPermanently();
      } else {
        deleteDraftChapter();
      }
    } else {
      tag.contains("user_tag_push_chapter_check");
    }
  }


  @Override
  public void dialogDismissAndSettingChange() {
    SettingsCache.getInstance().saveSettings();
  }

  /**
   * Non-negative positions come from the style bars: 0 is font size, 1 is brightness and 2 is
   * colour theme. Each is applied only when it differs from the current value, and all are
   * persisted on dismiss by dialogDismissAndSettingChange. Negative positions are actions: 3 opens
   * the outline and 4 copies the body.
   */
  @Override
  public void dialogViewClick(int barType, int position) {
    if (position >= 0) {
      UserSetting userSetting = SettingsCache.getInstance().getReaderSettings();
      switch (barType) {
        case 0:
          if (position != userSetting.fontIndex) {
            userSetting.fontIndex = position;
            SettingsCache.getInstance().setReaderSettings(userSetting);
            applyFontSize();
          }
          break;
        case 1:
          if (position != userSetting.lightIndex) {
            userSetting.lightIndex = position;
            SettingsCache.getInstance().setReaderSettings(userSetting);
            applyPageStyle();
          }
          break;
        case 2:
          if (position != userSetting.styleIndex) {
            userSetting.styleIndex = position;
            SettingsCache.getInstance().setReaderSettings(userSetting);
            applyColorTheme();
          }
          break;
      }
    } else {
      switch (barType) {
        case 3:
          Intent intent = new Intent(this, OutlineActivity.class);
          intent.putExtra("BOOK_ID", bookId);
          intent.putExtra("BOOK_NAME", bookName);
          startActivity(intent);
          break;
        case 4:
          // context is a base-class field. The body is copied trimmed, so the leading indent is
          // kept.
          ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
          String cacheStr = mEtContent.getText().toString().trim();
          ClipData clipData = ClipData.newPlainText("ZLWriter", cacheStr);
          cm.setPrimaryClip(clipData);
          showToast("复制正文成功！");
          break;
      }
    }
  }

  /**
   * Counts the trimmed body with TextHelper. Several methods treat a result of 0 as an empty
   * chapter.
   */
  public int getChapterContentLength() {
    return TextHelper.countChars(mEtContent.getText().toString().trim());
  }

  /**
   * Chapters opened from a book get a label that depends on type. Scheduled published chapters,
   * where publishTime > 0, also get a separate save button. New compositions always show "发布".
   * Chapters that cannot be edited lose the right button entirely.
   */
  protected void initToolBar() {
    tvRight.setOnClickListener(this);
    ivClose.setOnClickListener(this);
    if (editBookFrom == 1) {
      //新建草稿发布按钮
      if (chapterType == 0) {
        setRightButtonText("发布");
        //已发布修改已发布章节
      } else if (chapterType == 1) {
        //定时发布的章节显示保存按钮
        if (publishTime > 0) {
          tvSave.setVisibility(View.VISIBLE);
          tvSave.setOnClickListener(this);
          setRightButtonText("发布");
        } else {
          setRightButtonText("保存");
        }
      }
      //不能编辑的章节隐藏右上按钮
      if (!chapterEditable) {
        setRightButtonText(null);
      }
    } else {
      setRightButtonText("发布");
    }
  }

  /**
   * The intro editor returns EDIT_INFO. The volume picker returns the id, the name and a VIP flag,
   * which defaults to originVipEnable; the volume label is then rebuilt from them.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (Activity.RESULT_OK == resultCode && data != null) {
      if (requestCode == editInfoRequestCode) {
        editedChapterIntro = data.getStringExtra("EDIT_INFO");
      } else if (requestCode == volRequestCode) {
        selectedVolumeId = data.getStringExtra("VOLUME_ID");
        selectedVolumeName = data.getStringExtra("VOLUME_NAME");
        bookVipEnable = data.getIntExtra("BOOK_VIP_ENABLE", originVipEnable);
        tvChapterVol.setText(selectedVolumeName + " | " + (bookVipEnable == 1 ? "VIP" : "免费"));
      }
    }
  }

  @Override
  public void onBackPressed() {
    // Only drafts, including new compositions, go through the empty and unsaved checks; other
    // types close directly.
    if (chapterType == 0) {
      exitEdit();
    } else {
      finish();
    }
  }

  @Override
  public void onClick(View v) {
    // ClickUtils.isDoubleClick drops rapid repeat taps on every button.
    if (ClickUtils.isDoubleClick()) {
      return;
    }
    int id = v.getId();
    if (id == ivClose.getId()) {
      AppUtil.hideKeyboardForActivity(this);
      // Closing waits 100 ms after hiding the keyboard. Published and trash chapters opened from a
      // book finish directly; everything else goes through exitEdit.
      mEtContent.postDelayed(new Runnable() {
        @Override
        public void run() {
          if (editBookFrom == 1) {
            if (chapterType == 1) {
              finish();
            } else {
              if (chapterType == 2) {
                finish();
              } else {
                exitEdit();
              }
            }
          } else {
            exitEdit();
          }
        }
      }, 100);
    } else if (id == R.id.ll_bottom_option) {
      showOptionDialog();
    } else if (id == R.id.ll_bottom_setting) {
      showStyleDialog();
    } else if (id == R.id.ll_bottom_edit) {
      // The edit button focuses the body, moves the caret to the end and scrolls to the bottom. It
      // then scrolls an extra dp_50 after 300 ms, or 500 ms below API 17.
      AppUtil.toggleKeyboard(mEtContent);
      mEtContent.setFocusable(true);
      mEtContent.requestFocus();
      // Records the content height as the touch position, which the keyboard listener compares
      // against the keyboard top.
      scrollView.setTouchY(mEtContent.getHeight());
      topView.clearAnimation();
      topView.setVisibility(View.VISIBLE);
      bottomView.setVisibility(View.GONE);
      mEtContent.setSelection(mEtContent.getText().toString().length());
      scrollView.fullScroll(View.FOCUS_DOWN);
      int offsetTime = Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 ? 500 : 300;
      v.postDelayed(new Runnable() {
        @Override
        public void run() {
          scrollView.scrollBy(0, App.getInstance().getResources().getDimensionPixelSize(R.dimen.dp_50));
        }
      }, offsetTime);
    } else if (id == R.id.ll_bottom_del) {
      //删除按钮
      showConfirmDialog(0, "提示", chapterType == 2 ? "您确认要删除该章内容吗？\n回收站删除后无法恢复!" : "您确认要删除该章节吗？\n草稿箱删除的章节可以在回收站找回。", "取消",
          "删除", true, "user_tag_del");
    } else if (id == R.id.ll_bottom_recover) {
      //恢复按钮
      showConfirmDialog(0, "提示", "恢复后的章节会自动添加到草稿箱", "取消", "恢复", true, "user_tag_recover");
    } else if (id == R.id.tv_save) {
      // The save button is only made visible for scheduled published chapters in initToolBar.
      if (chapterType == 1) {
        //修改已发布章节
        saveChapterToServer(false, false);
      }
    } else if (id == R.id.tv_right) {
      if (editBookFrom == 1) {
        if (chapterType == 1) {
          //修改已发布章节
          saveChapterToServer(false, false);
        } else if (chapterType == 0) {
          //草稿发布
          publishChapter();
        }
      } else {
        //新建发布
        publishChapter();
      }
    } else if (id == R.id.ll_vol) {
      AppUtil.hideKeyboardForActivity(this);
      Intent intent = new Intent(this, ChapterVolSetActivity.class);
      intent.putExtra("BOOK_INREVIEW", inReview);
      intent.putExtra("BOOK_ID", bookId);
      intent.putExtra("VOL_LIST_FROM", 1);
      intent.putExtra("VOLUME_ID", TextUtils.isEmpty(selectedVolumeId) ? originVolumeId : selectedVolumeId);
      intent.putExtra("VOLUME_NAME", TextUtils.isEmpty(selectedVolumeName) ? originVolumeName : selectedVolumeName);
      intent.putExtra("BOOK_VIP_ENABLE", bookVipEnable);
      startActivityForResult(intent, volRequestCode);
    } else if (id == R.id.btn_intro) {
      Intent intent = new Intent(this, SingleEdittextActivity.class);
      intent.putExtra("EDIT_TYPE", 2);
      intent.putExtra("EDIT_INFO", TextUtils.isEmpty(editedChapterIntro) ? originChapterIntro : editedChapterIntro);
      startActivityForResult(intent, editInfoRequestCode);
    } else if (id == R.id.iv_close_keyboard) {
      AppUtil.hideKeyboardForActivity(this);
      setUndoRedoVisible(false);
      bottomView.clearAnimation();
      hideBottomViews();
    } else if (id == R.id.iv_write_redo) {
      undoRedoHelper.redo();
    } else if (id == R.id.iv_write_undo) {
      undoRedoHelper.undo();
    } else if (id == R.id.tv_mark_comma || id == R.id.tv_mark_full_stop || id == R.id.tv_mark_colon || id == R.id.tv_quotation_marks) {
      String tip = "";
      int selectionStart = mEtContent.getSelectionStart(), selectionEnd = mEtContent.getSelectionEnd();
      if (id == R.id.tv_mark_comma) {
        tip = "，";
      } else if (id == R.id.tv_mark_full_stop) {
        tip = "。";
      } else if (id == R.id.tv_mark_colon) {
        tip = "：";
      } else if (id == R.id.tv_quotation_marks) {
        tip = "“”";
        if (selectionStart < selectionEnd) {
          String sel = "“" + mEtContent.getText().toString().substring(selectionStart, selectionEnd) + "”";
          mEtContent.getText().replace(selectionStart, selectionEnd, sel);
          return;
        }
      }
      // The mark goes in at the selection end and the caret moves to end + 1, which is after a
      // single mark or between the two quotes of "“”".
      mEtContent.getText().insert(selectionEnd, tip);
      mEtContent.setSelection(selectionEnd + 1);
    }
  }

  /**
   * On recreation, the bundle's name and content are the live editor text saved in
   * onSaveInstanceState. They become the new originals, so change detection restarts from them.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_edit_chapter2);
    HashMap<String, String> trackParam = null;
    if(null!=savedInstanceState){
      editBookFrom = savedInstanceState.getInt("EDIT_BOOK_FROM");
      inReview = savedInstanceState.getInt("BOOK_INREVIEW");
      bookId = savedInstanceState.getString("BOOK_ID");
      bookName = savedInstanceState.getString("BOOK_NAME");
      originVolumeId = savedInstanceState.getString("VOLUME_ID");
      originVolumeName = savedInstanceState.getString("VOLUME_NAME");
      originVipEnable = savedInstanceState.getInt("BOOK_VIP_ENABLE");
      chapterVip = savedInstanceState.getInt("CHAPTER_VIP");
      originChapterIntro = savedInstanceState.getString("CHAPTER_INTRO");
      chapterLocId = savedInstanceState.getString("CHAPTER_LOCID");
      originChapterName = savedInstanceState.getString("CHAPTER_NAME");
      chapterContent = savedInstanceState.getString("CHAPTER_CONTENT");
      // Type, permissions, publish time and thirdInfo are only saved when editBookFrom is 1, so
      // they are only restored in that case too.
      if (editBookFrom == 1) {
        chapterId = savedInstanceState.getString("CHAPTER_ID");
        //章节是否可以编辑
        chapterEditable = savedInstanceState.getBoolean("CHAPTER_EDITABLE");
        chapterDelable = savedInstanceState.getBoolean("CHAPTER_DELABLE");
        chapterType = savedInstanceState.getInt("CHAPTER_TYPE_INDEX");
        publishTime = savedInstanceState.getLong("CHAPTER_PUBLISH_TIME");
        thirdInfo = savedInstanceState.getString("thirdInfo");
      }
    }else {
      Intent intent = getIntent();
      editBookFrom = intent.getIntExtra("EDIT_BOOK_FROM", 0);
      bookId = intent.getStringExtra("BOOK_ID");
      bookName = intent.getStringExtra("BOOK_NAME");
      inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
      originVipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
      // The chapter VIP flag starts as the book's flag; for existing chapters it is then
      // overwritten by CHAPTER_VIP.
      chapterVip = originVipEnable;
      originVolumeId = intent.getStringExtra("VOLUME_ID");
      originVolumeName = intent.getStringExtra("VOLUME_NAME");
      chapterLocId = intent.getStringExtra("CHAPTER_LOCID");
      if (editBookFrom == 1) {
        chapterId = intent.getStringExtra("CHAPTER_ID");
        originChapterName = intent.getStringExtra("CHAPTER_NAME");
        // Maps the placeholder title written by saveChapterLocally back to an empty title.
        if (originChapterName.equals("无标题章节")) {
          originChapterName = "";
        }
        chapterContent = intent.getStringExtra("CHAPTER_CONTENT");
        originChapterIntro = intent.getStringExtra("CHAPTER_INTRO");
        //章节是否可以编辑
        chapterEditable = intent.getBooleanExtra("CHAPTER_EDITABLE", true);
        chapterDelable = intent.getBooleanExtra("CHAPTER_DELABLE", false);
        chapterType = intent.getIntExtra("CHAPTER_TYPE_INDEX", 0);
        publishTime = intent.getLongExtra("CHAPTER_PUBLISH_TIME", 0);
        chapterVip = intent.getIntExtra("CHAPTER_VIP", 0);
        //错误提示语
        chapterTips = intent.getStringExtra("CHAPTER_TIPS");
        // The page name identifies the mode for reportEvent; only published chapters also send the
        // book and chapter ids.
        if (chapterType == 0) {
          pageName = "/draft/edit";
        } else if (chapterType == 1) {
          pageName = "/chapter/edit";
          trackParam = new HashMap<>();
          trackParam.put("bookId", bookId);
          trackParam.put("inReview", String.valueOf(inReview));
          trackParam.put("chapterId", chapterId);
        } else if (chapterType == 2) {
          pageName = "/trash/edit";
        }
      } else {
        pageName = "/compose";
      }
    }

    AppUtil.reportEvent(pageName, "native", trackParam);
    bookVipEnable = chapterVip;

    // The leading indent is stripped so isChapterChanged can compare the body against
    // hasUnsavedChanges' text, which is stripped the same way. loadChapterData adds the indent
    // back for display.
    if (chapterContent != null && chapterContent.startsWith("\u3000\u3000")) {
      chapterContent = chapterContent.substring(2);
    }

    // Null defaults let later trim and length calls run without null checks.
    if (originChapterName == null) {
      originChapterName = "";
    }

    if (chapterContent == null) {
      chapterContent = "";
    }
    if (originChapterIntro == null) {
      originChapterIntro = "";
    }
    if (chapterId == null) {
      chapterId = "";
    }

    // The order matters. initView creates the views and the undo helper, initToolBar needs tvRight
    // and ivClose, loadChapterData needs the helper, and the apply steps need the buttons.
    initView();
    initToolBar();
    addLayoutChangeListener();
    loadChapterData();
    applyColorTheme();
    applyFontSize();
    applyPageStyle();
  }

  /**
   * Title focus shows the bottom bar without undo/redo. Content focus shows the shadow bar, the
   * top bar and undo/redo. Any other focus change hides undo/redo.
   */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    if (v.getId() == mEtName.getId()) {
      if (hasFocus) {
        setUndoRedoVisible(false);
        bottomView.clearAnimation();
        showBottomView();
      }
    } else if (v.getId() == mEtContent.getId() && hasFocus) {
      setUndoRedoVisible(true);
      bottomView.clearAnimation();
      showShadowView();
      topView.clearAnimation();
      topView.setVisibility(View.VISIBLE);
    } else {
      setUndoRedoVisible(false);
      bottomView.clearAnimation();
    }
  }

  @Override
  public void onPause() {
    AppUtil.hideKeyboardForActivity(this);
    // Drafts are saved locally whenever the activity leaves the foreground, including while it
    // finishes. Other chapter types reach the server only through explicit save actions.
    if (chapterType == 0) {
      autoSaveDraft();
    }
    super.onPause();
  }

  /**
   * The current values are stored, preferring the selected or edited ones, together with the live
   * title and body text, so onCreate can restore them as originals. bookVipEnable goes under
   * CHAPTER_VIP.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putString("BOOK_ID", bookId);
    outState.putString("BOOK_NAME", bookName);
    outState.putInt("BOOK_INREVIEW", inReview);
    outState.putInt("EDIT_BOOK_FROM", editBookFrom);
    outState.putInt("BOOK_VIP_ENABLE", originVipEnable);
    outState.putInt("CHAPTER_VIP", bookVipEnable);
    outState.putString("VOLUME_ID", TextUtils.isEmpty(selectedVolumeId) ? originVolumeId : selectedVolumeId);
    outState.putString("VOLUME_NAME", TextUtils.isEmpty(selectedVolumeName) ? originVolumeName : selectedVolumeName);
    outState.putString("CHAPTER_INTRO", TextUtils.isEmpty(editedChapterIntro) ? originChapterIntro : editedChapterIntro);
    outState.putString("CHAPTER_LOCID", chapterLocId);
    String content = mEtContent.getText().toString();
    outState.putString("CHAPTER_CONTENT", content);
    outState.putString("CHAPTER_NAME", mEtName.getText().toString());
    if(editBookFrom==1){
      outState.putString("CHAPTER_ID", chapterId);
      outState.putBoolean("CHAPTER_EDITABLE",chapterEditable);
      outState.putBoolean("CHAPTER_DELABLE",chapterDelable);
      outState.putInt("CHAPTER_TYPE_INDEX", chapterType);
      outState.putLong("CHAPTER_PUBLISH_TIME", publishTime);
      outState.putString("thirdInfo",thirdInfo);
    }
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    if (hasFocus) {
      // The tip is shown on focus gain, and the keyboard metrics are taken after that because the
      // views have been laid out by then.
      showAutoSaveTip();
    }
    initKeyboardMetrics();
  }

  /**
   * Works like finishWithResult with tab 0, and adds the delDraft flag so the caller knows the
   * draft row is gone.
   */
  private void deleteDraftAndFinish(String tips) {
    showToast(tips);
    Intent intent = new Intent();
    intent.putExtra("change", true);
    intent.putExtra("type", chapterType);
    intent.putExtra("delDraft", true);
    intent.putExtra("GO_TAB_INDEX", 0);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Raw risk-check JSON carried in a -999 error message. It is kept across recreation and sent
   * back, parsed, when publishing is forced.
   */
  private String thirdInfo;

  /**
   * Builds an HTML message that lists each flagged item: index 0 is labelled as the title and
   * other indices as paragraph numbers. Example line: "<br /> 段落3：text  <font
   * ...><b>match</b></font><br />". If parsing fails, only the header is shown.
   */
  private void showRiskCheckDialog(String thirdInfo) {
    this.thirdInfo = thirdInfo;
    String message = "检测到违规内容，继续发布需要等待人工审核， <font color=\"#ee4433\"><b>可能会被驳回。</b></font><br /><br />扫描结果<br /><br />";
    try {
      ChapterCheckResult checkResult = new Gson().fromJson(thirdInfo, ChapterCheckResult.class);
      // Taken before sorting, which is safe because sorting does not change the size. The loop
      // then walks the sorted list from last to first.
      int index = checkResult.riskDetail.size() - 1;
      Collections.sort(checkResult.riskDetail, new ChapterIndexComparator());
      while (index >= 0) {
        ChapterKeys detail = checkResult.riskDetail.get(index);
        if (detail.index == 0) {
          message += "<br /> 标题";
        } else {
          message += "<br /> 段落" + detail.index;
        }
        message += "：" + detail.content + "  <font color=\"#ee4433\"><b>" + detail.matchedItem
            + "</b></font><br />";
        index--;
      }
    } catch (Exception e) {
    }
    showConfirmDialog(0, "章节名称：" + getChapterName(), message, "仍然发布", "返回修改", false, "user_tag_push_chapter_check");
  }

  private void updateUndoRedoState() {
    // The field is assigned only after the UndoManager constructor returns, so any history
    // callback before then finds it null.
    if (undoRedoHelper != null) {
      ivRedo.setEnabled(undoRedoHelper.canRedo());
      ivUndo.setEnabled(undoRedoHelper.canUndo());
    }
  }

  /**
   * An empty body always counts as unchanged. When the volume changed, existing chapters count as
   * changed, while new compositions also need a non-empty title or body. Otherwise the result
   * comes from isChapterChanged.
   */
  private boolean hasUnsavedChanges() {
    boolean hasChanged = false;
    String chapterName = mEtName.getText().toString().trim();
    String contentStr = mEtContent.getText().toString().trim();
    // Strips the indent so the body matches chapterContent, which onCreate stored without it.
    if (contentStr != null && contentStr.startsWith("\u3000\u3000")) {
      contentStr = contentStr.substring(2);
    }
    if (getChapterContentLength() == 0) {
      return false;
    }
    // 判断修改项  卷、简介、标题、正文
    if (isVolumeOrIntroChanged()) {
      if (editBookFrom == 0) {
        if (chapterName.length() != 0 || contentStr.length() != 0) {
          return true;
        }
      } else {
        return true;
      }
    } else if (isChapterChanged(chapterName, contentStr)) {
      if (chapterName.length() != 0 || contentStr.length() != 0) {
        return true;
      }
    }
    return hasChanged;
  }


  protected void showAutoSaveTip() {
    // The flag under editChapter makes the tip appear only the first time it is read as true.
    if (CacheUtils.getInstance().getBoolean("editChapter", true)) {
      CacheUtils.getInstance().putBoolean("editChapter", false);
      showConfirmDialog(0, "内容自动保存小贴士", "点击返回，内容自动保存至草稿箱，再也不用担心丢稿！", "知道了", null, false, "user_tag_draft_tips");
    }
  }

  protected void setRightButtonText(String title) {
    if (tvRight == null) {
      return;
    }
    // Passing null hides the button instead of clearing its text.
    if (title != null) {
      tvRight.setText(title);
    } else {
      tvRight.setVisibility(View.GONE);
    }
  }

  protected void setThemeBackground(int resColor) {
    topView.setBackgroundColor(resColor);
    llContentBg.setBackgroundColor(resColor);
    // The status bar colour can only be set from API 21.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      getWindow().setStatusBarColor(resColor);
    }
  }

  /**
   * A title or body is only compared when it is non-empty, so clearing the title alone does not
   * count as a change. Example: original "A" and current "" is treated as unchanged. The intro
   * counts as changed only when the intro editor returned a different string.
   */
  private boolean isChapterChanged(String chapterName, String contentStr) {
    //判断标题是否修改
    if (!TextUtils.isEmpty(chapterName)) {
      if (TextUtils.isEmpty(originChapterName.trim())) {
        return true;
      } else {
        if (!chapterName.equals(originChapterName.trim())) {
          return true;
        }
      }
    }
    //判断内容是否修改
    if (!TextUtils.isEmpty(contentStr)) {
      if (TextUtils.isEmpty(chapterContent.trim())) {
        return true;
      } else {
        if (!contentStr.equals(chapterContent.trim())) {
          return true;
        }
      }
    }
    //判断卷是否修改
    if (isVolumeOrIntroChanged()) {
      return true;
    }
    //判断简介是否修改
    if (editedChapterIntro == null || editedChapterIntro.equals(originChapterIntro)) {
      return false;
    } else {
      return true;
    }
  }

  protected void updateContentCount(int length, boolean showSave) {
    tvChapterSize.setText(length + "字");
    // showSave toggles the saved label that checkpoints display.
    tvChapterSave.setVisibility(showSave ? View.VISIBLE : View.GONE);
  }

  protected void setUndoRedoVisible(boolean visible) {
    if (visible) {
      ivUndo.setVisibility(View.VISIBLE);
      ivRedo.setVisibility(View.VISIBLE);
    } else {
      ivUndo.setVisibility(View.GONE);
      ivRedo.setVisibility(View.GONE);
    }
  }

  /**
   * tabIndex tells the caller which tab to show: draft deletes use 0, saved published chapters use
   * 1, and recover or permanent delete use 2.
   */
  private void finishWithResult(String tips, int chapterType, int tabIndex) {
    showToast(tips);
    Intent intent = new Intent();
    intent.putExtra("change", true);
    intent.putExtra("type", chapterType);
    intent.putExtra("GO_TAB_INDEX", tabIndex);
    setResult(RESULT_OK, intent);
    finish();
  }

  /**
   * Checks that the trimmed title and body are non-empty, then sends every field. When riskCheck
   * is true, isForced is set to 1 and the parsed thirdInfo is attached. On success the screen
   * closes with tab 1. Error code -999 opens the risk dialog using the message as its JSON; other
   * errors show a toast.
   */
  private void saveChapterToServer(final boolean exit, boolean riskCheck) {
    AppUtil.hideKeyboardForActivity(this);
    String chapterName = mEtName.getText().toString().trim();
    final String contentStr = mEtContent.getText().toString().trim();
    //标题和内容不能为空
    if (chapterName.length() == 0 || contentStr.length() == 0) {
      showToast("章节标题和内容不能为空");
      return;
    }
    cancelLastObs();
    showLoadingDialog();
    HashMap<String, Object> paramsMap = new HashMap<>();
    paramsMap.put("chapterId", chapterId == null ? "" : chapterId);
    paramsMap.put("bookId", bookId);
    paramsMap.put("volId", TextUtils.isEmpty(selectedVolumeId) ? originVolumeId : selectedVolumeId);
    paramsMap.put("inReview", inReview);
    paramsMap.put("isVip", bookVipEnable);
    paramsMap.put("chapterName", getChapterName());
    paramsMap.put("content", contentStr == null ? "" : contentStr);
    paramsMap.put("chapterIntro", TextUtils.isEmpty(editedChapterIntro) ? originChapterIntro : editedChapterIntro);
    // publishTime is 0 unless the chapter was opened with a scheduled time.
    paramsMap.put("effectedAt", publishTime);
    if (riskCheck) {
      paramsMap.put("isForced", 1);
      if (null != thirdInfo) {
        try {
          ChapterCheckResult params = new Gson().fromJson(thirdInfo, ChapterCheckResult.class);
          paramsMap.put("thirdInfo", params);
        } catch (Exception e) {
        }
      }
    }
    WriterApi.getInstance().saveChapter(paramsMap)
        .subscribe(new RestSubscriber<ChapterResponse>() {
          @Override
          public void onNext(ChapterResponse item) {
            super.onNext(item);
            finishWithResult("修改成功", chapterType, 1);
            pdDismisLoadingDialog();
            if (exit) {
              finish();
            }
          }

          @Override
          public void handleRestError(RestError error) {
            super.handleRestError(error);
            pdDismisLoadingDialog();
            if (error.getCode() == -999) {
              showRiskCheckDialog(error.getMessage());
            } else {
              showToast(error.getMessage());
            }
            if (exit) {
              finish();
            }
          }
        });
  }
}
