/*
 * Runs the screen where an author confirms and sends one chapter (book, volume, name, text, intro,
 * optional timed release) to the server. onCreate fills the fields from the launching Intent or
 * from saved state, then builds the views and fills them. publishChapter checks the user and sync
 * state, then calls WriterApi.publishDraft. On success it clears local drafts, adds the chapter
 * size to the stored book and user character totals, and returns to ChapterMainActivity. A -999
 * error holds a content-scan result: it is kept in thirdInfo and shown in a confirm dialog, whose
 * negative event resends with forced set.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.editor.FlagStore;
import app.editor.TextHelper;
import app.event.EventBus;
import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.BookDao;
import api.repository.DraftChapterDao;
import api.repository.UserDao;

import com.google.gson.Gson;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.ChapterCheckResult;
import com.dorrezo.writer.api.response.ChapterKeys;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.model.ChapterIndexComparator;
import com.dorrezo.writer.ui.chapter.ChapterMainActivity;
import com.dorrezo.writer.ui.editUserInfo.SupplyMobileDialogFragment;
import com.dorrezo.writer.ui.widget.PublishTimePicker;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class PublishChapterActivity extends ZWBaseActivity implements View.OnClickListener, SupplyMobileDialogFragment.InteractionListener {
    /**
     * onActivityResult compares incoming results against this code (100) before it posts anything.
     */
    int requestCode = 100;
    private String bookName;
    private String bookId;
    private String volumeId;
    private String volumeName;
    private String locId;
    private String chapterId;
    private String chapterName;
    private String chapterContent;
    private String chapterIntro;
    /**
     * JSON of the content-scan result from the last -999 error. A forced publish sends it back
     * parsed, and it survives recreation through saved state.
     */
    private String thirdInfo;
    private int inReview;
    private int vipEnable;
    /**
     * Release time in seconds since the epoch; 0 means no timed release was set.
     */
    private long publishTime;
    private boolean timerEnabled;
    /**
     * Set while a publishDraft request is in flight and cleared in both onNext and
     * handleRestError; publishChapter uses it to block a second request.
     */
    private boolean submitting;
    private TextView chapterNameView, bookNameView, storeCodeView, chapterSizeView, timingReleaseView;
    private View publishTimeLayout;
    PublishTimePicker timePicker;

    /**
     * Returns early unless the base class's resumed flag is set. Any dialog already under the
     * "supplyMobile" tag is dismissed first, so a fresh one replaces it rather than stacking.
     */
    private void showSupplyMobileDialog() {
        if (!resumed)
            return;
        SupplyMobileDialogFragment dlg = (SupplyMobileDialogFragment) getSupportFragmentManager().findFragmentByTag("supplyMobile");
        if (dlg != null) {
            dlg.dismissDialog();
        }
        dlg = SupplyMobileDialogFragment.newInstance();
        dlg.show(getSupportFragmentManager(), "supplyMobile");
    }

    /**
     * The picker is created once and reused. Each later call only resets it to the current
     * publishTime, so reopening starts from the last chosen time.
     */
    private void showTimePicker() {
        if (timePicker == null) {
            timePicker = new PublishTimePicker(this, new PublishTimePicker.TimeSelectListener() {
                @Override
                public void onTimeSelected(String date, boolean timeSelect) {
                    timingReleaseView.setText(date);
                    // stringToLong gives milliseconds, divided here to seconds. A string that
                    // fails to parse gives 0, which sets publishTime back to "no time".
                    publishTime = stringToLong(date, "yyyy-MM-dd HH:mm") / 1000;
                }
            }, publishTime);
            timePicker.setTitle("发布时间");
        }
        timePicker.setTime(publishTime);
    }

    /**
     * proAlert 1 becomes the boolean PUBLISH_PROALERT extra; any other value sends false.
     */
    private void navigateToChapterMain(int proAlert) {
        showToast("发布成功");

        Intent intent = new Intent(this, ChapterMainActivity.class);
        intent.putExtra("BOOK_ID", bookId);
        intent.putExtra("BOOK_NAME", bookName);
        intent.putExtra("BOOK_INREVIEW", inReview);
        intent.putExtra("BOOK_VIP_ENABLE", vipEnable);
        intent.putExtra("PUBLISH_PROALERT", proAlert == 1);
        // A timed release opens tab 0 of the chapter screen and an immediate publish opens tab 1.
        intent.putExtra("GO_TAB_INDEX", timerEnabled ? 0 : 1);
        // With CLEAR_TOP plus SINGLE_TOP, an existing ChapterMainActivity in the back stack is
        // reused and the activities above it, including this one, are removed.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Returns epoch milliseconds, or 0 when the string is empty or parsing fails. Dates are parsed
     * with Locale.CHINA and the device's default time zone.
     */
    public static long stringToLong(String strTime, String formatType) {
        long time = 0;
        try {
            if (!TextUtils.isEmpty(strTime)) {
                SimpleDateFormat sdf = new SimpleDateFormat(formatType, Locale.CHINA);
                Date date = sdf.parse(strTime);
                if (date != null)
                    time = date.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public void supplyShowLoading(boolean show) {
        showLoading(show);
    }

    @Override
    public void supplyShowMsg(String msg) {
        if (!TextUtils.isEmpty(msg))
            showToast(msg);
    }

    @Override
    public void supplyReult(String msg, boolean succ) {
        if (!succ) {
            showToast(msg);
        }
    }

    /**
     * All three conditions must hold: RESULT_OK, non-null data, and a matching request code. Only
     * then is event code 12 posted on the shared EventBus.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && data != null) {
            if (requestCode == this.requestCode) {
                EventBus.getInstance().postWithCode(12, "");
            }
        }
    }

    /**
     * An empty or null name is sent and displayed as a fixed placeholder title.
     */
    private String getChapterTitle() {
        return TextUtils.isEmpty(chapterName) ? "无标题章节" : chapterName;
    }

    private void showErrorDialog(String msg) {
        showConfirmDialog(0, "", msg, null, "确认", false, "user_tag_push_error");
    }

    /**
     * Only the content-scan dialog's tag is handled here: it resends with forced = true so the
     * scan result goes along with the request.
     */
    @Override
    public void confirmDialogNegativeEvent(String tag) {
        if (tag == null)
            return;
        if (tag.contains("user_tag_push_chapter_check")) {
            publishChapter(true);
        }
    }

    /**
     * For the content-scan dialog this event closes the screen; the error dialog's tag falls into
     * an empty branch.
     */
    @Override
    public void confirmDialogPositiveEvent(String tag) {
        if (tag == null)
            return;
        if (tag.contains("user_tag_push_chapter_check")) {
            PublishChapterActivity.this.finish();
        } else if (tag.contains("user_tag_push_error")) {
        }
    }

    protected void initToolBar() {
        topBar.setOnClickListener(this);
        topBar.setCenterTitle("发布章节");
    }

    protected void initView() {
        chapterNameView = findViewById(R.id.tv_chaptername);
        bookNameView = findViewById(R.id.tv_bookname);
        storeCodeView = findViewById(R.id.my_store_code);
        chapterSizeView = findViewById(R.id.tv_chaptersize);
        publishTimeLayout = findViewById(R.id.publish_time_rl);
        publishTimeLayout.setOnClickListener(this);
        timingReleaseView = publishTimeLayout.findViewById(R.id.tvtiming_release);
        findViewById(R.id.btn_confirmpublish).setOnClickListener(this);
        CheckBox timerSwitch = findViewById(R.id.timer_switch);
        // A release time passed in turns the timer on at start; populateViews then makes the time
        // row visible for the same case.
        if (publishTime > 0) {
            timerEnabled = true;
            timerSwitch.setChecked(true);
        }
        // Both listeners write timerEnabled. Only the click listener also shows or hides the time
        // row, so a change that is not a click leaves visibility as it was.
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                timerEnabled = b;
            }
        });
        timerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timerSwitch.isChecked()) {
                    timerEnabled = true;
                    publishTimeLayout.setVisibility(View.VISIBLE);
                } else {
                    timerEnabled = false;
                    publishTimeLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (ClickUtils.isDoubleClick()) return;
        switch (view.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.btn_confirmpublish:
                publishChapter(false);
                break;
            case R.id.publish_time_rl:
                showTimePicker();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_publish_chapter);
        pageName = "/book/publish";
        // Saved state takes precedence over the Intent. thirdInfo is read only from saved state,
        // because the Intent never carries it.
        if (savedInstanceState != null) {
            inReview = savedInstanceState.getInt("BOOK_INREVIEW");
            bookId = savedInstanceState.getString("BOOK_ID");
            bookName = savedInstanceState.getString("BOOK_NAME");
            volumeId = savedInstanceState.getString("VOLUME_ID");
            volumeName = savedInstanceState.getString("VOLUME_NAME");
            vipEnable = savedInstanceState.getInt("BOOK_VIP_ENABLE");
            chapterIntro = savedInstanceState.getString("CHAPTER_INTRO");
            chapterId = savedInstanceState.getString("CHAPTER_ID");
            chapterName = savedInstanceState.getString("CHAPTER_NAME");
            chapterContent = savedInstanceState.getString("CHAPTER_CONTENT");
            locId = savedInstanceState.getString("CHAPTER_LOCID");
            publishTime = savedInstanceState.getLong("CHAPTER_PUBLISH_TIME");
            thirdInfo = savedInstanceState.getString("thirdInfo");
        } else {
            Intent intent = getIntent();
            vipEnable = intent.getIntExtra("BOOK_VIP_ENABLE", 0);
            locId = intent.getStringExtra("CHAPTER_LOCID");// 本地Id
            bookName = intent.getStringExtra("BOOK_NAME");
            bookId = intent.getStringExtra("BOOK_ID");
            inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
            volumeId = intent.getStringExtra("VOLUME_ID");
            volumeName = intent.getStringExtra("VOLUME_NAME");
            chapterId = intent.getStringExtra("CHAPTER_ID");
            chapterName = intent.getStringExtra("CHAPTER_NAME");
            chapterContent = intent.getStringExtra("CHAPTER_CONTENT");
            chapterIntro = intent.getStringExtra("CHAPTER_INTRO");
            publishTime = intent.getLongExtra("CHAPTER_PUBLISH_TIME", 0);
        }
        // The open-page event is reported with whatever ids were loaded; null ids are put into the
        // map as null.
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        map.put("inReview", String.valueOf(inReview));
        map.put("chapterId", chapterId);
        map.put("locId", locId);
        AppUtil.reportEvent(pageName, "native", map);
        initToolBar();
        initView();
        populateViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("BOOK_ID", bookId);
        outState.putString("CHAPTER_LOCID", locId);
        outState.putString("BOOK_NAME", bookName);
        outState.putInt("BOOK_INREVIEW", inReview);
        outState.putInt("BOOK_VIP_ENABLE", vipEnable);
        outState.putString("VOLUME_ID", volumeId);
        outState.putString("VOLUME_NAME", volumeName);
        outState.putString("CHAPTER_INTRO", chapterIntro);
        outState.putString("CHAPTER_ID", chapterId);
        outState.putString("CHAPTER_NAME", chapterName);
        outState.putString("CHAPTER_CONTENT", chapterContent);
        outState.putLong("CHAPTER_PUBLISH_TIME", publishTime);
        outState.putString("thirdInfo", thirdInfo);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after initView so every view field is already bound. The size label counts the trimmed
     * content via TextHelper.countChars.
     */
    protected void populateViews() {
        chapterNameView.setText(chapterName);
        bookNameView.setText(bookName);
        storeCodeView.setText(volumeName + " | " + (vipEnable == 1 ? "VIP" : "免费"));
        chapterSizeView.setText(TextHelper.countChars(chapterContent.trim()) + "字");

        if (publishTime > 0) {
            publishTimeLayout.setVisibility(View.VISIBLE);
        }
        // With no release time set, the label shows the current time (seconds), so the row has a
        // sensible default when the timer is switched on.
        timingReleaseView.setText(TimeFormatUtils.formatTimestamp(publishTime == 0 ? System.currentTimeMillis() / 1000 : publishTime));
    }

    /**
     * chapterId is added only when non-empty; publishChapter passes null for the mobile notice, so
     * that event has no chapterId.
     */
    private void reportNoticeEvent(String bookId, String chapterId, String display) {
        HashMap<String, String> map = new HashMap<>();
        map.put("bookId", bookId);
        if (!TextUtils.isEmpty(chapterId))
            map.put("chapterId", chapterId);
        AppUtil.reportEventFull(pageName, "native", "notice", display, map);
    }

    /**
     * Builds HTML for the confirm dialog: a fixed warning, then one line per risk item. Index 0 is
     * labelled as the title and any other index as that paragraph number, followed by the content
     * and the matched item in red.
     */
    private void showRiskDialog(String risk) {
        thirdInfo = risk;
        String msg = "检测到违规内容，继续发布需要等待人工审核，"
                + " <font color=\"#ee4433\"><b>可能会被驳回。</b></font>"
                + "<br /><br />扫描结果<br /><br />";
        try {
            Gson gson = new Gson();
            ChapterCheckResult chapterCheckResult = gson.fromJson(risk, ChapterCheckResult.class);
            // The list is re-sorted with ChapterIndexComparator on each pass and read from the
            // last position down. The fixed-header message is still shown if parsing throws
            // midway, keeping the lines built so far.
            for (int i = chapterCheckResult.riskDetail.size() - 1; i >= 0; i--) {
                Collections.sort(chapterCheckResult.riskDetail, new ChapterIndexComparator());
                ChapterKeys chapterKeys = chapterCheckResult.riskDetail.get(i);
                if (chapterKeys.index == 0)
                    msg += "<br />" + " 标题";
                else
                    msg += "<br />" + " 段落" + chapterKeys.index;
                msg += "：" + chapterKeys.content + "  <font color=\"#ee4433\"><b>" + chapterKeys.matchedItem + "</b></font><br />";
            }
        } catch (Exception ex) {

        }
        // This tag is what the two confirm-dialog callbacks match on to resend or close.
        showConfirmDialog(0, "章节名称：" + getChapterTitle(), msg, "仍然发布", "返回修改", false, "user_tag_push_chapter_check");
    }

    /**
     * The publish button is disabled when the request is sent and re-enabled on a REST error. The checks run
     * in this order. A user over 8000 characters without a checked mobile number gets the mobile
     * dialog. While the FlagStore flag is on, publishing is refused. If a request is already in
     * flight, the loading dialog is only shown again.
     */
    private void publishChapter(boolean forced) {
        User user = UserSessionUtil.getCurrentUser();
        if (user.getCharsSize() > 8000 && user.getMobileCheck() != 1) {
            reportNoticeEvent(bookId, null, "userMobile");
            showSupplyMobileDialog();
        } else if (FlagStore.getInstance().isEnabled()) {
            showToast("网络情况不佳，服务器正在同步章节，请稍后发布！");
        } else if (submitting) {
            showLoadingDialog("正在发布章节，请稍后！");
        } else {
            submitting = true;
            findView(R.id.btn_confirmpublish).setEnabled(false);
            cancel();
            showLoadingDialog("正在发布章节，请稍后！");
            HashMap<String, Object> map = new HashMap<>();
            // Null bookId, locId, chapterId, content and intro are sent as empty strings; volId is
            // sent as-is.
            map.put("bookId", bookId == null ? "" : bookId);
            map.put("volId", volumeId);
            map.put("inReview", inReview);
            map.put("isVip", vipEnable);
            map.put("localId", TextUtils.isEmpty(locId) ? "" : locId);
            map.put("chapterId", TextUtils.isEmpty(chapterId) ? "" : chapterId);
            // effectedAt (seconds) is included only when the timer switch is on, even if
            // publishTime is non-zero.
            if (timerEnabled)
                map.put("effectedAt", publishTime);
            map.put("chapterName", getChapterTitle());
            map.put("content", chapterContent == null ? "" : chapterContent);
            map.put("chapterIntro", chapterIntro == null ? "" : chapterIntro);
            // A thirdInfo that fails to parse is skipped, and the forced request goes out with
            // only isForced set.
            if (forced) {
                map.put("isForced", 1);
                if (thirdInfo != null) {
                    try {
                        Gson gson = new Gson();
                        map.put("thirdInfo", gson.fromJson(thirdInfo, ChapterCheckResult.class));
                    } catch (Exception ex) {

                    }
                }
            }
            subscription = WriterApi.getInstance().publishDraft(map).subscribe(
                    new RestSubscriber<ChapterResponse>() {

                        @Override
                        public void onNext(ChapterResponse t) {
                            super.onNext(t);
                            submitting = false;
                            // The draft is removed by the server-returned local id when there is
                            // one, then always by chapter id. This covers drafts saved under
                            // either key.
                            if (!TextUtils.isEmpty(t.localId))
                                DraftChapterDao.deleteChapterById(UserSessionUtil.getUserIdString(), bookId, t.localId);
                            DraftChapterDao.deleteChapter(UserSessionUtil.getUserIdString(), bookId, t.chapterId);
                            User user = UserSessionUtil.getCurrentUser();
                            WriteBookInfoResponse book = BookDao.findBook(String.valueOf(user.getUserId()), bookId);
                            if (book != null) {
                                // Example: a book at 2,900 characters plus a chapter of 200 gives
                                // 3,100. If its classId is a placeholder, that passes 3000, so the
                                // bookInfo notice is reported and event 11 posted.
                                long charSize = book.charSize + t.chapterSize;
                                BookDao.updateCharSize(String.valueOf(user.getUserId()), bookId, charSize);
                                if (TextHelper.isPlaceholder(book.classId) && charSize > 3000) {
                                    reportNoticeEvent(book.bookId, t.chapterId, "bookInfo");
                                    EventBus.getInstance().postWithCode(11, "");
                                }
                            }
                            user.setCharsSize(user.getCharsSize() + t.chapterSize);
                            UserDao.updateCharsSize(String.valueOf(user.getUserId()), user.getCharsSize());
                            pdDismisLoadingDialog();
                            // Example: 7,900 characters plus 200 gives 8,100. If the mobile number
                            // or QQ is empty, the chapter screen gets PUBLISH_PROALERT true;
                            // otherwise false.
                            if (user.getCharsSize() > 8000) {
                                if (TextUtils.isEmpty(user.getMobileNum()) || TextUtils.isEmpty(user.getQq()))
                                    navigateToChapterMain(1);
                                else
                                    navigateToChapterMain(0);
                            } else {
                                navigateToChapterMain(0);
                            }

                        }

                        @Override
                        public void handleRestError(RestError e) {
                            super.handleRestError(e);
                            findView(R.id.btn_confirmpublish).setEnabled(true);
                            pdDismisLoadingDialog();
                            submitting = false;
                            // Code -999 means the message carries the scan-result JSON rather than
                            // text; every other error shows its message in a plain dialog.
                            if (e.getCode() == -999) {
                                showRiskDialog(e.getMessage());
                            } else
                                showErrorDialog(e.getMessage());
                        }
                    });
        }

    }
}
