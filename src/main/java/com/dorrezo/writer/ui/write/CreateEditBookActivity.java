/*
 * Runs the create-or-edit form for a book: it collects name, intro, channel (`site`) and category
 * by launching sub-screens with `startActivityForResult`, and stores what they return in
 * `onActivityResult`. The confirm button then validates through `checkInput` and submits through
 * `createBook` or `updateBook`, whose RxJava subscription is held in `submitSubscription`; success
 * returns to the write tab of `MainActivity`. In edit mode it also fetches the book's signing
 * status into `commissionStatus`, which `showSignState` renders and `openSignPage` routes on, and
 * event-bus code 100 can patch that status. Cover changes go through a separate picker screen and
 * a Retrofit multipart upload, and `uploadingCover` blocks leaving the screen until the upload
 * ends. `onCreate` fills the fields from the saved `Bundle` or the launch `Intent` before
 * `initView` reads them.
 */
package com.dorrezo.writer.ui.write;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.event.EventBus;
import app.net.RestSubscriber;
import api.book.WriterApi;
import api.repository.BookDao;
import app.editor.TextHelper;

import com.makeramen.roundedimageview.RoundedImageView;
import com.dorrezo.m.thirdloginshare.OpenQQChat;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.GlideUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.widget.CustomSwipeToRefresh;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.BaseResponse;
import com.dorrezo.writer.api.response.BookCoverResponse;
import com.dorrezo.writer.api.response.CommisionStatusResponse;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.book.bookList.BookVolumeListActivity;
import com.dorrezo.writer.ui.book.contract.BookSignResultActivity;
import com.dorrezo.writer.ui.book.contract.BookSignTipsActivity;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoResultActivity;
import com.dorrezo.writer.ui.book.contract.info.ContractInfoTabActivity;
import com.dorrezo.writer.ui.main.MainActivity;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscription;
import rx.functions.Action1;

/**
 * One screen for both creating and editing a book. editFrom == 1 is edit mode; any other value,
 * including the default 0, is create mode, which hides the type and volume rows and submits
 * through createBook.
 */
public class CreateEditBookActivity extends ZWBaseActivity implements View.OnClickListener {
    public static int TAB_BBS = 1;
    /**
     * `TAB_MSG` has no initializer, so it is 0. `onCreate` uses it as the default for
     * `EDIT_BOOK_FROM`, which means a launch without that extra opens in create mode.
     */
    public static int TAB_MSG;
    public static int TAB_PROFILE = 4;
    public static int TAB_STATIC = 3;
    public static int TAB_WRITE = 2;

    /**
     * The request codes work out to 10, 12, 13 and 14; the cover picker uses the literal 2001.
     * Name and intro share one edit screen, and their result is told apart by its `EDIT_TYPE`
     * extra, not by the request code.
     */
    private int REQ_EDIT_NAME = 10, REQ_EDIT_INTRO = REQ_EDIT_NAME + 2, REQ_CHOOSE_SITE = REQ_EDIT_NAME + 3, REQ_CHOOSE_TYPE = REQ_EDIT_NAME + 4;

    /**
     * Channel choice: 0 is shown with the first label and any other value with the second. It is
     * sent to the server as `site` and passed to both chooser screens.
     */
    private int site;
    /**
     * `classId` is the category id and can be null in edit mode. The category chooser is given ""
     * in its place. `bookName` and `bookIntro` keep the launch values and are used only to detect
     * edits; the submitted text is read from the text views.
     */
    private String bookId, bookName,bookCover,bookIntro, classId, typeName;
    private int editFrom;
    private RoundedImageView logoView;
    private TextView nameText, typeText, introText, siteText, qqText;


    private TextView signStateView;

    /**
     * Stays null until `loadCommissionStatus` succeeds. The sign row gets its click listener only
     * inside `showSignState`, so `openSignPage` can only be reached after this field is set.
     */
    private CommisionStatusResponse commissionStatus;//签约状态
    private View typeNoticeView;
    private String zhenwenId;
    /**
     * `inReview` 1 blocks volume and cover editing. In edit mode, 0 blocks renaming and shows the
     * editor contact row. `coverState` chooses the image in `loadCover`: 0 shows `bookCover`, any
     * other value shows `inReviewCover`.
     */
    private int inReview,coverState;
    private String inReviewCover;

    private TextView coverTagView;//封面标签view
    /**
     * Set just before the upload is enqueued and cleared in its callbacks. Both back paths refuse
     * to finish while it is true.
     */
    private boolean uploadingCover;//是否正在传送封面
    /**
     * Kept so `onDestroy` can cancel an upload that is still running.
     */
    private retrofit2.Call<BaseResponse<BookCoverResponse>> coverUploadCall;

    CustomSwipeToRefresh refreshLayout;
    /**
     * Each subscription is unsubscribed by `cancel` or `cancelStatus` before it is replaced, so at
     * most one submit and one status request deliver callbacks.
     */
    private Subscription submitSubscription, statusSubscription;

    /**
     * Set when the name, intro or category result differs from the launch value, and never reset.
     * In edit mode a `false` here makes confirm simply finish without sending a request.
     */
    private boolean contentChanged;

    /**
     * Listens on event code 100 for a status string parsed with `NumberUtils.toInt`. Only statuses
     * 0 and 6 are applied, and only once a status has been loaded. For example, "6" sets `status`
     * to 6 and redraws the row. The subscription goes into the base class's `subscriptionList`.
     */
    private void rxSubscription() {
        Subscription subscription = EventBus.getInstance().observe(100, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String status) {
                int sta= NumberUtils.toInt(status);
                if((sta==0||sta==6)&&commissionStatus!=null){
                    commissionStatus.status=sta;
                    showSignState();
                }
            }
        });
        subscriptionList.add(subscription);
    }

    /**
     * Stops the pending create or update request. It runs before each new submit and in
     * `onDestroy`.
     */
    @Override
    public void cancel() {
        if (submitSubscription != null && !submitSubscription.isUnsubscribed()) {
            submitSubscription.unsubscribe();
        }
    }

    /**
     * Stops the pending signing-status request. It runs before each reload and in `onDestroy`.
     */
    public void cancelStatus() {
        if (statusSubscription != null && !statusSubscription.isUnsubscribed()) {
            statusSubscription.unsubscribe();
        }
    }

    protected void initToolBar() {
        // The title depends on the mode. The top bar's clicks go to `onClick`, where the back
        // button id is handled.
        topBar.setCenterTitle(editFrom == 1 ? "作品设置" : "创建作品");
        topBar.setOnClickListener(this);
    }

    protected void initView() {
        // Reads the fields set in `onCreate`, so it must run after they are filled. Only edit mode
        // makes the cover area clickable and shows its status tag.
        logoView = findViewById(R.id.my_book_logo);
        coverTagView = findViewById(R.id.tv_image_tag);
        if (editFrom == 1) {
            findViewById(R.id.rl_book_cover).setOnClickListener(this);
            coverTagView.setVisibility(View.VISIBLE);
        } else
            coverTagView.setVisibility(View.GONE);
        //名称
        View nameHandler = findViewById(R.id.rl_worker_name);
        nameHandler.setOnClickListener(this);
        nameText = nameHandler.findViewById(R.id.tviv_writter_nameshow);
        nameText.setText(bookName);
        //分类
        View typeHandler = findViewById(R.id.rl_worker_type);
        typeHandler.setOnClickListener(this);
        typeText = typeHandler.findViewById(R.id.tviv_w_typeshow);
        // A category that is missing or empty shows a placeholder label instead of a blank.
        typeText.setText(TextUtils.isEmpty(typeName) ? "未设置分类" : typeName);
        //简介
        View introHandler = findViewById(R.id.rl_worker_intro);
        introHandler.setOnClickListener(this);
        introText = introHandler.findViewById(R.id.tviv_writter_introduceshow);
        introText.setText(bookIntro);
        //按钮
        Button btn_confirm = findViewById(R.id.btnsurecreate);
        btn_confirm.setOnClickListener(this);
        // Sets the label per mode. In create mode `onCreate` replaces this label again, depending
        // on the competition id.
        btn_confirm.setText(editFrom == 1? R.string.create_edit_confirm: R.string.create_writter_confirm);
        if (editFrom == 1) {
            typeNoticeView = typeHandler.findViewById(R.id.v_type_notice);
            RelativeLayout rl_worker_volmanager= findViewById(R.id.rl_worker_volmanager);
            rl_worker_volmanager.setVisibility(View.VISIBLE);
            rl_worker_volmanager.setOnClickListener(this);//分卷
            // The editor contact row is shown only when `inReview` is 0.
            if (inReview == 0) {
                RelativeLayout rl_worker_editqq= findViewById(R.id.rl_worker_editqq);
                rl_worker_editqq.setVisibility(View.VISIBLE);
                rl_worker_editqq.setOnClickListener(this);//qq联系编辑
                TextView tv_help_qq= findViewById(R.id.tv_help_qq);
                qqText = rl_worker_editqq.findViewById(R.id.tv_edit_qq);
                // Looks up the cached copy of this book by user id and `bookId`. If none is found,
                // the row stays visible with its layout defaults and `qqText` keeps its layout
                // text.
                WriteBookInfoResponse writeBookResponse = BookDao.findBook(UserSessionUtil.getUserIdString(), this.bookId);
                if (writeBookResponse != null) {
                // Commission grades A, B, C, Z and Y get the editor contact with the book's editor
                // number; any other grade gets the customer-service number. The editor text starts
                // with a three-character prefix that `onClick` strips again with `substring(3)`.
                if (writeBookResponse.commission.equals("A") || writeBookResponse.commission.equals("B") || writeBookResponse.commission.equals("C") || writeBookResponse.commission.equals("Z") || writeBookResponse.commission.equals("Y")) {
                    tv_help_qq.setText(R.string.contact_editor);
                    qqText.setText("QQ："+(writeBookResponse.editorQQ==null?"":writeBookResponse.editorQQ));
                } else {
                    tv_help_qq.setText(R.string.contact_customer_service);
                    qqText.setText(R.string.customer_service_qq);
                }
                }
            }
            // The channel cannot be changed in edit mode, so its row is hidden and `siteText`
            // stays null.
            findViewById(R.id.rl_worker_site).setVisibility(View.GONE);
            // Sets the first visibility of the category notice from the launch category.
            // `typeNoticeView` has just been assigned, so the check runs.
            updateNoticeVisibility(this.classId);
            findViewById(R.id.rl_comment_volmanager).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_comment_volmanager).setOnClickListener(this);
            refreshLayout = findViewById(R.id.refresh);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setEnabled(true);
            // In edit mode, pull-to-refresh reloads the signing status. With no network it stops
            // the spinner and shows a toast without sending a request.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (!NetworkUtil.isNetworkAvailable(App.getInstance())) {
                        stopRefreshing();
                        ToastUtil.getInstance().show("网络不给力");
                        return;
                    }
                    loadCommissionStatus();
                }
            });
        } else {//创建
            refreshLayout = findViewById(R.id.refresh);
            refreshLayout.setColorSchemeResources(R.color.colorPrimary);
            refreshLayout.setEnabled(true);
            // Create mode has nothing to reload, so a pull only stops the spinner.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (refreshLayout != null)
                        refreshLayout.setRefreshing(false);
                }
            });
            // New books get neither a category nor volumes here, and `createBook` sends no
            // `classId`.
            findViewById(R.id.rl_worker_type).setVisibility(View.GONE);
            findViewById(R.id.rl_worker_volmanager).setVisibility(View.GONE);
            findViewById(R.id.rl_worker_site).setOnClickListener(this);
            siteText = findViewById(R.id.tviv_w_siteshow);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is `Activity.RESULT_OK`. Cancelled results and results without data are ignored.
        if (-1 == resultCode && data != null) {
            // The cover picker returns a local file path, and the upload starts straight away.
            if (requestCode == 2001)
                uploadCover(data.getStringExtra("book_cover_path"));
            else if (requestCode == REQ_EDIT_NAME || requestCode == REQ_EDIT_INTRO) {
                String edit = data.getStringExtra("EDIT_INFO");
                int type = data.getIntExtra("EDIT_TYPE", 0);
                // `EDIT_TYPE` 0 is the name and anything else is the intro. Each is compared with
                // its launch value; a changed value marks the form dirty, and the text view always
                // shows what came back.
                if (type == 0) {
                    if(!edit.equals(bookName))
                        contentChanged=true;
                    nameText.setText(edit);
                } else {
                    if(!edit.equals(bookIntro))
                        contentChanged=true;
                    introText.setText(edit);
                }
            } else if (requestCode == REQ_CHOOSE_SITE) {
                // With no extra the channel falls back to 0. `siteText` is set only in create
                // mode, where this request can be made.
                site = data.getIntExtra("CHOOSE_SEX", 0);
                siteText.setText(site == 0 ? "男生" : "女生");
            } else if (requestCode == REQ_CHOOSE_TYPE) {
                String typeId=data.getStringExtra("TYPE_ID");
                typeName = data.getStringExtra("TYPE_NAME");
                typeText.setText(typeName);
                // Only edit mode tracks category changes. A null `classId` is treated as "", so a
                // chooser that returns "" for a book with no category does not count as a change.
                if(editFrom==1) {
                    if(classId==null)
                        classId="";
                    if(!typeId.equals(classId)) {
                        contentChanged=true;
                    }
                }
                // `classId` is stored in both modes, and the notice is re-checked against the new
                // category.
                classId=typeId;
                updateNoticeVisibility(classId);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an upload runs, back is swallowed with a toast, so the callbacks still find the
        // screen.
        if (uploadingCover) {
            showToast("正在上传封面，请稍后！");
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        // Taps that `ClickUtils` reports as a double click are dropped, so a fast second tap
        // cannot open a screen twice or submit twice.
        if (ClickUtils.isDoubleClick())
            return;
        int id = v.getId();
        switch (id) {
            case R.id.btn_top_bar_back: {
                AppUtil.hideKeyboardForActivity(this);
                if (uploadingCover) {
                    showToast("正在上传封面，请稍后！");
                    return;
                }
                finish();
            }
            break;
            case R.id.rl_comment_volmanager: {
                // Opens the book's comment page in the web-store screen, with `bookId` appended as
                // a query parameter.
                startActivity(BookStoreActivity.newIntent(context, "https://writer.novelsite.example/comment/index.html?book_id=" + bookId, "20"));
            }
            break;
            case R.id.rl_worker_name:
                // In edit mode, renaming is allowed only while `inReview` is not 0.
                if (editFrom == 1 && inReview == 0) {
                    showToast("书籍已审核通过不允许修改书籍名称！");
                    return;
                }
                Intent nameIntent = new Intent(this, SingleEdittextActivity.class);
                nameIntent.putExtra("EDIT_TYPE", 0);
                nameIntent.putExtra("EDIT_INFO", nameText.getText().toString());
                startActivityForResult(nameIntent, REQ_EDIT_NAME);
                break;
            case R.id.rl_worker_type: {
                Intent typeIntent = new Intent(this, ChooseTypeActivity.class);
                typeIntent.putExtra("CHOOSE_SEX", site);
                // The chooser gets the current channel, category id (null sent as "") and category
                // name so it can preselect them.
                typeIntent.putExtra("TYPE_ID", classId==null?"":classId);
                typeIntent.putExtra("TYPE_NAME", typeName);
                startActivityForResult(typeIntent, REQ_CHOOSE_TYPE);
                break;
            }
            case R.id.rl_worker_site: {
                Intent siteIntent = new Intent(this, ChooseSexSiteActivity.class);
                // `EDIT_SITE_FROM` 0 marks this launch as coming from the create form.
                siteIntent.putExtra("EDIT_SITE_FROM", 0);
                siteIntent.putExtra("CHOOSE_SEX", site);
                siteIntent.putExtra("TYPE_ID", classId);
                siteIntent.putExtra("TYPE_NAME", typeName);
                startActivityForResult(siteIntent, REQ_CHOOSE_SITE);
                break;
            }
            case R.id.rl_worker_intro: {
                Intent introIntent = new Intent(this, SingleEdittextActivity.class);
                introIntent.putExtra("EDIT_TYPE", 1);
                introIntent.putExtra("EDIT_INFO", introText.getText().toString());
                startActivityForResult(introIntent, REQ_EDIT_INTRO);
                break;
            }
            case R.id.rl_worker_volmanager:
                // Volumes cannot be managed while the book is under review (`inReview` 1).
                if (inReview == 1)
                    showToast("该书正在审核，不能修改分卷信息！");
                else {
                    Intent volIntent = new Intent(this, BookVolumeListActivity.class);
                    volIntent.putExtra("BOOK_INREVIEW", inReview);
                    volIntent.putExtra("BOOK_ID", bookId);
                    volIntent.putExtra("VOL_LIST_FROM", 0);
                    startActivity(volIntent);
                }
                break;
            case R.id.rl_worker_editqq: {
                //与编辑联系QQ
                String qq = qqText.getText().toString().substring(3);
                if (!TextUtils.isEmpty(qq)) {
                    OpenQQChat.openQQ(this, qq, "");
                }
            }
            break;
            case R.id.rl_book_cover:
                // A cover cannot be changed while the book is under review. Otherwise the picker
                // returns its result under code 2001.
                if (inReview == 1) {
                    showToast("书籍审核中不能修改封面");
                    return;
                }
                startActivityForResult(new Intent(this, EditBookCoverSplashActivity.class), 2001);
                break;
            case R.id.rl_book_sign: {
                // This id only receives clicks after `showSignState` has set the listener, so
                // `commissionStatus` is already loaded here.
                this.openSignPage();
            }
            break;
            case R.id.btnsurecreate:
                // Edit mode sends an update only if something changed, and otherwise just closes.
                // Create mode always validates and sends.
                if (editFrom == 1) {
                    if(contentChanged) {
                        updateBook();
                    } else {
                        finish();
                    }
                }
                else
                    createBook();
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_write_create_book);
        // A saved `Bundle` takes priority over the launch `Intent`. In the restore path
        // `zhenwenId` is read only in create mode.
        if (savedInstanceState != null) {
            editFrom = savedInstanceState.getInt("EDIT_BOOK_FROM");
            if (editFrom == 1) {
                site = savedInstanceState.getInt("CHOOSE_SEX");
                bookId = savedInstanceState.getString("BOOK_ID");
                bookName = savedInstanceState.getString("BOOK_NAME");
                classId = savedInstanceState.getString("TYPE_ID");
                typeName = savedInstanceState.getString("TYPE_NAME");
                bookCover = savedInstanceState.getString("BOOK_COVER");
                bookIntro = savedInstanceState.getString("BOOK_INTRO");
                inReview = savedInstanceState.getInt("BOOK_INREVIEW");
                coverState = savedInstanceState.getInt("BOOK_COVER_STATE");
                inReviewCover = savedInstanceState.getString("BOOK_INREVIEW_COVER");
            } else
                zhenwenId = savedInstanceState.getString("ZHENWEN_ID");
        } else {
            Intent intent = getIntent();
            // When the extra is absent this falls back to `TAB_MSG`, which is 0, so the screen
            // opens in create mode.
            editFrom = intent.getIntExtra("EDIT_BOOK_FROM", TAB_MSG);
            if (editFrom == 1) {
                site = intent.getIntExtra("CHOOSE_SEX", 0);
                bookId = intent.getStringExtra("BOOK_ID");
                bookName = intent.getStringExtra("BOOK_NAME");
                classId = intent.getStringExtra("TYPE_ID");
                typeName = intent.getStringExtra("TYPE_NAME");
                bookCover = intent.getStringExtra("BOOK_COVER");
                bookIntro = intent.getStringExtra("BOOK_INTRO");
                inReview = intent.getIntExtra("BOOK_INREVIEW", 0);
                coverState = intent.getIntExtra("BOOK_COVER_STATE", 0);
                inReviewCover = intent.getStringExtra("BOOK_INREVIEW_COVER");
                zhenwenId = getIntent().getStringExtra("ZHENWEN_ID");
            } else
                zhenwenId = getIntent().getStringExtra("ZHENWEN_ID");
        }
        // The order matters: the toolbar title and `initView` read `editFrom` and the other fields
        // just set, and `loadCover` needs `logoView`, which `initView` looks up.
        initToolBar();
        setTopBarColorRes(R.color.white);
        initView();
        loadCover(inReviewCover,bookCover,coverState);
        AppUtil.hideKeyboardForActivity(this);
        // Edit mode reports a page event with the book id and review flag. It then subscribes to
        // status pushes before the first status fetch, so the row is drawn from whichever arrives.
        if (editFrom == 1) {
            pageName = "/book/edit";
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("bookId", bookId);
            properties.put("inReview", String.valueOf(inReview));
            AppUtil.reportEvent(pageName, "native", properties);
            rxSubscription();
            loadCommissionStatus();
        } else {
            pageName = "/book/create";//创建作品
            AppUtil.reportEvent(pageName, "native", null);
            Button btn_confirm = findViewById(R.id.btnsurecreate);
            // A non-empty competition id switches the button to the create-and-enter label.
            // `createBook` also sends that id as `competitionId`.
            if (!TextUtils.isEmpty(zhenwenId))
                btn_confirm.setText(R.string.create_and_competition);
            else
                btn_confirm.setText(R.string.create_book);
        }
    }

    /**
     * Both in-flight requests are unsubscribed and any cover upload is cancelled so their
     * callbacks stop once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        cancel();
        cancelStatus();
        if (coverUploadCall != null)
            coverUploadCall.cancel();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every field, including nulls, under the same keys `onCreate` reads back. Text
        // typed into the views is not part of this `Bundle`.
        outState.putInt("CHOOSE_SEX", site);
        outState.putInt("EDIT_BOOK_FROM", editFrom);
        outState.putString("BOOK_ID", bookId);
        outState.putString("BOOK_NAME", bookName);
        outState.putString("TYPE_ID", classId);
        outState.putString("TYPE_NAME", typeName);
        outState.putString("BOOK_COVER", bookCover);
        outState.putString("BOOK_INTRO", bookIntro);
        outState.putInt("BOOK_INREVIEW", inReview);
        outState.putString("BOOK_INREVIEW_COVER", inReviewCover);
        outState.putInt("BOOK_COVER_STATE", coverState);
        outState.putString("ZHENWEN_ID", zhenwenId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private void loadCommissionStatus() {
        // Any earlier status request is cancelled first, so only the newest one updates the UI.
        cancelStatus();
        showLoading(true);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("bookId", bookId);
        statusSubscription = WriterApi.getInstance()
                .commisionStatus(properties).subscribe(new RestSubscriber<CommisionStatusResponse>() {

                    @Override
                    public void onNext(CommisionStatusResponse writeBookRes) {
                        super.onNext(writeBookRes);
                        showLoading(false);
                        stopRefreshing();
                        // Both outcomes hide the loading state and stop the refresh spinner. A
                        // null response keeps the previous status.
                        if (writeBookRes != null) {
                            commissionStatus=writeBookRes;
                            showSignState();
                        }
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                        showLoading(false);
                        stopRefreshing();
                    }
                });
    }
    private void stopRefreshing() {
        // Reads the field once and checks it for null. `setRefreshing(false)` is posted to the
        // view's queue rather than called directly.
        final SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if (refreshLayout == null)
            return;
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                CreateEditBookActivity.this.refreshLayout.setRefreshing(false);
            }
        });
    }

    private void showSignState() {
        if (editFrom==1) {
            // Status 9 leaves the sign row hidden and without a click listener. Any other status
            // shows the row with the server's `title` text.
            if(commissionStatus.status==9)
                return;
                View signHandler = findView(R.id.rl_book_sign);
                signHandler.setOnClickListener(CreateEditBookActivity.this);
                signHandler.setEnabled(true);
                signStateView = (TextView) findView(R.id.tv_sign_state);
                signHandler.setVisibility(View.VISIBLE);
                signStateView.setText(commissionStatus.title);
                Resources resource = getResources();
                // Colours by status: 3, 2 and 7 get `color_ff801a`; 4, 0 and 6 get `color_508cee`;
                // 5, 8 and 1 get `color_88cc44`. Any other status keeps the layout's colour.
                if (commissionStatus.status == 3) {
                    signStateView.setTextColor(resource.getColor(R.color.color_ff801a));
                } else if (commissionStatus.status == 4) {
                    signStateView.setTextColor(resource.getColor(R.color.color_508cee));
                } else if (commissionStatus.status == 0) {
                    signStateView.setTextColor(resource.getColor(R.color.color_508cee));
                } else if (commissionStatus.status == 2) {
                    signStateView.setTextColor(resource.getColor(R.color.color_ff801a));
                } else if (commissionStatus.status == 5) {
                    signStateView.setTextColor(resource.getColor(R.color.color_88cc44));
                } else if (commissionStatus.status == 6) {
                    signStateView.setTextColor(resource.getColor(R.color.color_508cee));
                } else if (commissionStatus.status == 7) {
                    signStateView.setTextColor(resource.getColor(R.color.color_ff801a));
                } else if (commissionStatus.status == 8) {
                    signStateView.setTextColor(resource.getColor(R.color.color_88cc44));
                } else if (commissionStatus.status == 1) {
                    signStateView.setTextColor(resource.getColor(R.color.color_88cc44));
                }
            // The scroll is posted so it runs after the row becomes visible and is laid out; that
            // way the scroll to the bottom reaches the new row.
            NestedScrollView scrollView = (NestedScrollView) findView(R.id.scroll_view);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(NestedScrollView.FOCUS_DOWN);
                    }
                });
        }
    }

    private void finishAfterSave() {
        // Only `editFrom` 0 gets the create-success toast; every other value, including 1, gets
        // the edit-success toast.
        if (editFrom == 0) {
            showToast("创建作品成功");
        } else {
            showToast("修改作品成功");
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_WRITE);
        // `CLEAR_TOP` together with `SINGLE_TOP` brings an existing `MainActivity` forward on the
        // write tab and closes the screens above it. This screen then finishes too.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openSignPage() {
        // Maps status to a screen. 3, 4 and 5 open the tips screen with the server's message. 0
        // opens the result screen with the status only, and 2 opens it with the book id and
        // message. 6, 8 and 1 open the contract-info result, and 7 opens the contract-info tabs.
        // Any other status does nothing.
        if (commissionStatus.status == 3) {
            Intent intent = new Intent(this, BookSignTipsActivity.class);
            intent.putExtra("sign_status", 3);
            intent.putExtra("intent_msg", commissionStatus.message);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
        } else if (commissionStatus.status == 4) {
            Intent intent = new Intent(this, BookSignTipsActivity.class);
            intent.putExtra("sign_status", 4);
            intent.putExtra("intent_msg", commissionStatus.message);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
        } else if (commissionStatus.status == 0) {
            Intent intent = new Intent(this, BookSignResultActivity.class);
            intent.putExtra("sign_status", 0);
            startActivity(intent);
        } else if (commissionStatus.status == 2) {
            Intent intent = new Intent(this, BookSignResultActivity.class);
            intent.putExtra("sign_status", 2);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("intent_msg", commissionStatus.message);
            startActivity(intent);
        } else if (commissionStatus.status == 5) {
            Intent intent = new Intent(this, BookSignTipsActivity.class);
            intent.putExtra("sign_status", 5);
            intent.putExtra("intent_msg", commissionStatus.message);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
        } else if (commissionStatus.status == 6) {
            Intent intent = new Intent(this, ContractInfoResultActivity.class);
            intent.putExtra("sign_status", 6);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
        } else if (commissionStatus.status == 7) {
            Intent intent = new Intent(this, ContractInfoTabActivity.class);
            intent.putExtra("BOOK_ID", bookId);
            intent.putExtra("sign_status", 7);
            startActivity(intent);
        } else if (commissionStatus.status == 8) {
            Intent intent = new Intent(this, ContractInfoResultActivity.class);
            intent.putExtra("sign_status", 8);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
        } else if (commissionStatus.status == 1) {
            Intent intent = new Intent(this, ContractInfoResultActivity.class);
            intent.putExtra("sign_status", 1);
            intent.putExtra("BOOK_ID", bookId);
            startActivity(intent);
        }
    }

    private void updateNoticeVisibility(String typeId) {
        // `typeNoticeView` is set only in edit mode, so in create mode this returns at once.
        if (typeNoticeView == null) {
            return;
        }
        WriteBookInfoResponse writeBookResponse = BookDao.findBook(UserSessionUtil.getUserIdString(), bookId);
        // Shows the notice when the cached book has more than 3000 characters and
        // `TextHelper.isPlaceholder` accepts the category id. For example, 3500 characters with
        // such an id shows it; exactly 3000 hides it.
        if (writeBookResponse != null && writeBookResponse.charSize>3000 && TextHelper.isPlaceholder(typeId)) {
            typeNoticeView.setVisibility(View.VISIBLE);
        }else
            typeNoticeView.setVisibility(View.GONE);
    }

    private void createBook() {
        AppUtil.hideKeyboardForActivity(this);
        // Validation failures stop here with a toast; the keyboard has already been hidden.
        if(!checkInput())
            return;
        showLoading(true);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("bookName", nameText.getText().toString());
        properties.put("bookDesc", introText.getText().toString());
        properties.put("site", site);
        // The competition id is sent only when present. There is no `classId` or `bookId`, because
        // the book does not exist yet.
        if (!TextUtils.isEmpty(zhenwenId))
            properties.put("competitionId", zhenwenId);
        // Cancels any earlier submit before starting this one, so two submits never both reach
        // `finishAfterSave`.
        cancel();
        submitSubscription=WriterApi.getInstance()
                .createBook(properties).subscribe(new RestSubscriber<WriteBookInfoResponse>() {
                    @Override
                    public void onNext(WriteBookInfoResponse writeBookRes) {
                        super.onNext(writeBookRes);
                        showLoading(false);
                        // Any successful response, whatever its content, ends the screen through
                        // `finishAfterSave`.
                        finishAfterSave();
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                        showLoading(false);
                        // On failure the screen stays open and the server's error message is
                        // shown.
                        showToast(error.getMessage());
                    }
                });
    }


    /**
     * Same flow as `createBook`, but it also sends `classId`, `bookId` and `inReview`, and it
     * calls `writeBookInfo` instead of `createBook`.
     */
    private void updateBook() {
        AppUtil.hideKeyboardForActivity(this);
        if(!checkInput())
            return;
        showLoading(true);
        HashMap<String, Object> properties = new HashMap<String, Object>();
        properties.put("bookName", nameText.getText().toString());
        properties.put("bookDesc", introText.getText().toString());
        properties.put("classId", classId);
        properties.put("site", site);
        properties.put("bookId", bookId);
        properties.put("inReview", inReview);
        cancel();
        submitSubscription=WriterApi.getInstance()
                .writeBookInfo(properties).subscribe(new RestSubscriber<WriteBookInfoResponse>() {
                    @Override
                    public void onNext(WriteBookInfoResponse writeBookRes) {
                        super.onNext(writeBookRes);
                        showLoading(false);
                        finishAfterSave();
                    }

                    @Override
                    public void handleRestError(RestError error) {
                        super.handleRestError(error);
                        showLoading(false);
                        showToast(error.getMessage());
                    }
                });
    }


    private void loadCover(String cover, String coverOld, int coverState) {
        String url = null;
        // `coverState` 0 uses the current cover (`coverOld`) and any other value uses the
        // under-review cover. An empty or null choice falls back to a default remote image. For
        // example, state 1 with an empty review cover shows the default.
        if(coverState==0)
            url = coverOld;
        else
            url = cover;
        boolean emptyUrl=(url == null || url.length() == 0);
        GlideUtils.loadImageWithPlaceholder(emptyUrl ? "https://img.novelsite.example/dft.jpg" : url, logoView, R.mipmap.ic_default_img, R.mipmap.ic_default_img);
        updateCoverTag(coverState);
    }

    private void showUploadedCover(BookCoverResponse bookCover) {
        // Shows the server's under-review cover URL and re-tags the cover from the status the
        // server returned, replacing the local preview.
        String url = bookCover.inReviewCoverUrl;
        GlideUtils.loadImageWithPlaceholder(url, logoView, R.mipmap.ic_default_img, R.mipmap.ic_default_img);
        updateCoverTag(bookCover.bookCoverStatus);
    }


    private void updateCoverTag(int coverState) {
        // Tags only in edit mode (in create mode `coverTagView` is hidden). 0, 1 and any other
        // value each get their own label, and the cover stays clickable in all three cases.
        if (editFrom == 1) {
            if (coverState == 0) {
                coverTagView.setText("更换封面");
                findViewById(R.id.rl_book_cover).setEnabled(true);
            } else if (coverState == 1) {
                coverTagView.setText("审核中");
                findViewById(R.id.rl_book_cover).setEnabled(true);
            } else {
                coverTagView.setText("审核失败");
                findViewById(R.id.rl_book_cover).setEnabled(true);
            }
        }
    }

    private boolean checkInput() {
        // Both fields are trimmed before checking. The name needs at least 2 characters and the
        // intro at least 20. For example, " ab " passes as "ab", and a 19-character intro fails.
        String name = nameText.getText().toString().trim();
        if (TextUtils.isEmpty(name)){
            showToast("作品名称不能为空！");
            return false;
        } else if (name.length()<2) {
            showToast("作品名称长度不够！");
            return false;
        }
        String intro = introText.getText().toString().trim();
        if (TextUtils.isEmpty(intro)){
            showToast("作品介绍不能为空！");
            return false;
        } else if (intro.length()<20) {
            showToast("作品介绍文字长度不足20个字！");
            return false;
        }
        return true;
    }

    /**
     * 上传图书封面
     *
     * @param path 本地封面图片路径
     */
    protected void uploadCover(String path) {
        // Runs only with a non-empty `bookId` and a logged-in user with a token. Otherwise nothing
        // is shown and the path is dropped.
        if (!TextUtils.isEmpty(bookId) && UserSessionUtil.getCurrentUser() != null && !TextUtils.isEmpty(UserSessionUtil
                .getCurrentUser().getToken())) {
            // The local file is shown at once as a preview while the upload runs.
            GlideUtils.loadImageWithPlaceholder(path, logoView, R.mipmap.ic_default_img, R.mipmap.ic_default_img);
            showLoading(true);
            uploadingCover = true;
            // The form has three parts: the image as "cover" with a timestamp file name, plus
            // `bookId` and the user token as plain parts.
            RequestBody requestFileBody = RequestBody.create(MediaType.parse("image/jpg"), new File(path));
            MultipartBody.Part multipartBody = MultipartBody.Part.createFormData("cover", System
                    .currentTimeMillis() + ".jpg", requestFileBody);
            RequestBody bookIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), bookId);
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"), UserSessionUtil
                    .getCurrentUser().getToken());
            retrofit2.Call<BaseResponse<BookCoverResponse>> publicPostDataCall = WriterApi.getInstance().uploadCoverCall(bookIdBody, body, multipartBody);
            // Kept in a field so `onDestroy` can cancel the request.
            coverUploadCall = publicPostDataCall;
            publicPostDataCall.enqueue(new retrofit2.Callback<BaseResponse<BookCoverResponse>>() {
                @Override
                public void onResponse(retrofit2.Call<BaseResponse<BookCoverResponse>> call, retrofit2.Response<BaseResponse<BookCoverResponse>> response) {
                    // Only when response.isSuccessful() and the body carries data are event 11 posted, the cached book's cover updated
                    // and the server's cover shown. uploadingCover and the loading state are
                    // cleared on both branches.
                    if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                        EventBus.getInstance().postWithCode(11,"");
                        BookCoverResponse bookCover = response.body().getData();
                        BookDao.updateCover(UserSessionUtil.getUserIdString(),bookCover.bookId,bookCover.inReviewCoverUrl,bookCover.bookCoverStatus);
                        showUploadedCover(bookCover);
                    }
                    // Cleared for any HTTP result, so back works again. A failed HTTP status or an
                    // empty body gives no toast.
                    uploadingCover = false;
                    showLoading(false);
                }

                @Override
                public void onFailure(retrofit2.Call<BaseResponse<BookCoverResponse>> call, Throwable t) {
                    // A call cancelled by `onDestroy` returns here without touching the screen.
                    if (call.isCanceled())
                        return;
                    uploadingCover = false;
                    showToast("上传封面失败:");
                    showLoading(false);
                }
            });
        }
    }
}
