/*
 * Runs a five-tab main screen: a bottom RadioGroup picks which of five fragments fills one
 * container, and the top bar's title and right-hand buttons change with the tab. A tab change goes
 * from selectTab or a user tap through the group's checked-change listener into onTabClicked, then
 * into showFragment, which hides every other fragment and records currentIndex. At creation and on
 * new intents, push and deep-link schemes are routed to other screens. Event bus subscriptions, a
 * local broadcast receiver and a presenter feed counts, refreshes and update prompts into the
 * fragments. Each fragment field is null-checked before use, since fragments may be created here
 * or restored by the fragment manager.
 */
package com.dorrezo.writer.ui.main;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import badge.BadgeHelper;

import app.settings.SettingsCache;
import app.event.AccountInfo;
import app.event.EventBus;
import app.event.Marker;
import app.event.MessageKey;
import app.event.ShareData;
import app.login.LoginLauncher;
import app.web.client.UrlUtils;
import api.book.ServerUrls;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.webstore.BookStoreActivity;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AppUpdateResponse;
import com.dorrezo.writer.ui.ZWBaseActivity;
import com.dorrezo.writer.ui.about.PrivacyCenterActivity;
import com.dorrezo.writer.ui.bbs.BBSFragment;
import com.dorrezo.writer.ui.bbs.MinePostTabActivity;
import com.dorrezo.writer.ui.book.bookList.NewBookFragment;
import com.dorrezo.writer.ui.editUserInfo.UserInfoEditActivity;
import com.dorrezo.writer.ui.msg.MainMsgFragment;
import com.dorrezo.writer.ui.msg.MsgService;
import com.dorrezo.writer.ui.msg.push.PushActivity;
import com.dorrezo.writer.ui.msg.push.PushBean;
import com.dorrezo.writer.ui.msg.push.PushUtils;
import com.dorrezo.writer.ui.msg.zhengwen.ZhengWenActivity;
import com.dorrezo.writer.ui.profile.ProfileFragment;
import com.dorrezo.writer.ui.statistics.StaticFragment;

import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;

/***
 * 主界面
 *
 */
public class MainActivity extends ZWBaseActivity implements View.OnClickListener, MainView, MainNavigator {

    /**
     * Each tab index is also that tab's position in fragments and in fragmentTags, so all three
     * must keep the same order.
     */
    public static int TAB_MSG = 0;
    public static int TAB_BBS = 1;
    public static int TAB_WRITE = 2;
    public static int TAB_STATIC = 3;
    public static int TAB_PROFILE = 4;
    /**
     * Request code for the user-info editor; onActivityResult compares against it to refresh the
     * profile alert.
     */
    int requestCode = 100;
    private MainMsgFragment mainMsgFragment;
    private BBSFragment bbsFragment;
    private NewBookFragment bookFragment;
    private StaticFragment staticFragment;
    private ProfileFragment profileFragment;
    MainPresenter mainPresenter;
    private Fragment[] fragments;
    RadioGroup tabGroup;
    private RadioButton msgTabButton;
    private RadioButton bbsTabButton;
    private RadioButton bookTabButton;
    private RadioButton staticTabButton;
    private RadioButton profileTabButton;
    private TextView msgAlertView;
    /**
     * Starts at 0, which is TAB_MSG, matching the message fragment that initView adds up front;
     * selectTab skips the click when the wanted index already equals it.
     */
    public int currentIndex;
    /**
     * Decides which icon the first right-hand top bar button gets on the write tab; kept across
     * recreation through the saved-state bundle.
     */
    private boolean isCompetition;

    /**
     * Tags used to look up fragments already held by the fragment manager, indexed like fragments.
     */
    String[] fragmentTags = new String[]{"msgFragment", "bbsFragment", "bookFragment", "staticFragment", "profileFragment"};
    MsgListReceiver msgListReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addContentLayout(R.layout.activity_main);
        // The intent's tab index defaults to 0, the message tab; a saved bundle below overrides
        // it, so recreation returns to the last tab.
        int index = getIntent().getIntExtra("MAIN_TAB_INDEX", 0);
        // initView must run before selectTab, which clicks the tab buttons and relies on the
        // listener and the fragments set up there.
        initView();
        initToolBar();
        rxSubscription();
        mainPresenter = new MainPresenterImpl(this);
        // Posted on the alert view with a one-second delay, so the service start and update check
        // run about a second after onCreate, not during it.
        msgAlertView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startMsgServiceAndCheckUpdate();
            }
        }, 1000);
        showProAlert();
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("MAIN_TAB_INDEX");
            isCompetition = savedInstanceState.getBoolean("isCompetition");
        }
        selectTab(index);
        msgListReceiver = new MsgListReceiver();
        // Unregistered in onDestroy; the filter's action is the same one MsgListReceiver checks.
        LocalBroadcastManager.getInstance(MainActivity.this).registerReceiver(msgListReceiver, new IntentFilter("update_msg_list"));

        Intent intent = getIntent();
        // Push routing: with neither an intent scheme nor a saved string, only notification 1000
        // is cancelled and an attached PushBean, if any, is opened; otherwise the intent's scheme
        // wins and the saved string is the fallback.
        if (TextUtils.isEmpty(intent.getStringExtra("push_extra_scheme"))
                && TextUtils.isEmpty(SettingsCache.getInstance().getSavedString())) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(1000);
            if (intent.getSerializableExtra("push_extra_bundle") != null) {
                PushBean pushBean = (PushBean) intent.getSerializableExtra("push_extra_bundle");
                PushActivity.Companion.openPush(this, pushBean, false);
            }
        } else {
            String scheme = intent.getStringExtra("push_extra_scheme");
            if (TextUtils.isEmpty(scheme)) {
                scheme = SettingsCache.getInstance().getSavedString();
            }
            // Only the "url" parameter is read, and only for the contribute/open scheme.
            HashMap<String, String> params = UrlUtils.parseQueryParams(scheme);
            if (scheme.contains("zlwriter://contribute/open")) {
                String url = params.get("url");
                startActivity(BookStoreActivity.newZhengwenIntent(context, url));
            } else if (scheme.contains("zlwriter://contribute/conList")) {
                Intent intent1 = new Intent(context, ZhengWenActivity.class);
                // SINGLE_TOP plus CLEAR_TOP reuses a ZhengWenActivity already on the back stack
                // and drops the activities above it, instead of stacking a second one.
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
            } else {
                PushActivity.Companion.openScheme(this, scheme, false);
            }
            // Cleared after routing, so the same saved scheme is not replayed on a later launch.
            SettingsCache.getInstance().setSavedString(null);
        }
    }

    /**
     * fragment显示
     *
     * @param index
     */
    private synchronized void showFragment(int index) {
        // Once state is saved, the switch is skipped entirely, leaving the shown fragment and
        // currentIndex unchanged.
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One transaction hides every added non-target fragment and shows the target; for example,
        // index 2 hides whichever of fragments 0, 1, 3 and 4 are added and shows the book
        // fragment.
        for (int i = 0; i < fragments.length; i++) {
            if (i != index) {
                if (fragments[i].isAdded()) {
                    transaction.hide(fragments[i]);
                }
                continue;
            }
            // The tag lookup keeps a fragment already held by the manager under that tag from
            // being added a second time.
            if (!fragments[i].isAdded() && getSupportFragmentManager().findFragmentByTag(fragmentTags[i]) == null) {
                transaction.add(R.id.fragment_container, fragments[i], fragmentTags[i]);
            }
            transaction.show(fragments[i]);
        }
        transaction.commitAllowingStateLoss();
        // Applies the transaction at once, so the new fragment is showing before currentIndex and
        // the tracked tab are updated.
        getSupportFragmentManager().executePendingTransactions();
        currentIndex = index;
        trackTab(index);
    }

    private void updateBadgeNumber(int num) {
        // The count is set on the launcher badge and also stored under "badgeNumber", including
        // when it is 0.
        BadgeHelper.getInstance(MainActivity.this).setBadgeCount(num);
        // 保存消息未读数
        Preferences.putInt("badgeNumber", num);
    }

    private void selectTab(int index) {
        // Records whether the book fragment existed on entry; loadData below runs only when it
        // did.
        boolean firstCreateBookFragment = false;
        if (bookFragment == null) {
            firstCreateBookFragment = true;
        }

        // performClick on a radio button checks it, which fires the group's listener and so
        // onTabClicked and showFragment; for example, index 3 while on the message tab clicks the
        // statistics button and ends in showFragment(3). An index outside 0 to 4 clicks nothing.
        if (this.currentIndex != index) {
            if (index == TAB_MSG) {
                msgTabButton.performClick();
            } else if (index == TAB_BBS) {
                bbsTabButton.performClick();
            } else if (index == TAB_WRITE) {
                bookTabButton.performClick();
            } else if (index == TAB_STATIC) {
                staticTabButton.performClick();
            } else if (index == TAB_PROFILE) {
                profileTabButton.performClick();
            }
        }

        // Also runs when the write tab was already current, so selecting it again still reloads
        // the book list.
        if (index == TAB_WRITE && !firstCreateBookFragment) {
            bookFragment.loadData();
        }
    }

    /***
     * 底部页签切换，更新标题栏并显示对应页面
     */
    public void onTabClicked(int view) {
        // An unknown view id leaves index at currentIndex, so no switch happens.
        int index = currentIndex;
        switch (view) {
            case R.id.rb_tab_msg:
                index = TAB_MSG;
                topBar.setCenterTitle(getString(R.string.tab_msg));
                topBar.setTopBarRightImageButton1BackgroundRes(-1);
                topBar.setTopBarRightImageButton2BackgroundRes(-1);
                if (null != mainMsgFragment) mainMsgFragment.refreshData();
                showTopBar();

                // The flag defaults to true and is cleared once notifications are found enabled,
                // after which this check no longer runs; while it stays true and notifications are
                // off, the dialog tagged "notice_alert" is shown on each visit to this tab.
                if (CacheUtils.getInstance().getBoolean("noticeAlert", true)) {
                    if (PushUtils.isNotificationEnabled(this)) {
                        CacheUtils.getInstance().putBoolean("noticeAlert", false);
                    } else {
                        showConfirmDialog(0, "提示", "您的设备未打开通知提醒，无法收到我们最新的消息。是否打开程序设置？", "打开设置", "不再提示", false, "notice_alert");
                    }
                }
                break;
            case R.id.rb_tab_bbs:
                index = TAB_BBS;
                topBar.setCenterTitle(getString(R.string.tab_bbs));
                topBar.setTopBarRightImageButton1BackgroundRes(-1);
                topBar.setTopBarRightImageButton2BackgroundRes(-1);
                hideTopBar();
                break;
            case R.id.rb_tab_book:
                // The write tab is the only case that sets drawables on both right-hand buttons;
                // every other tab passes -1 for both.
                index = TAB_WRITE;
                topBar.setCenterTitle(getString(R.string.tab_book));
                topBar.setTopBarRightImageButton2BackgroundRes(R.drawable.ic_top_bar_add);
                if (isCompetition) {
                    topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_zhengwen_new);
                } else {
                    topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_zhengwen_default);
                }
                showTopBar();
                break;
            case R.id.rb_tab_static:
                index = TAB_STATIC;
                topBar.setCenterTitle(getString(R.string.tab_static));
                topBar.setTopBarRightImageButton1BackgroundRes(-1);
                topBar.setTopBarRightImageButton2BackgroundRes(-1);
                hideTopBar();
                break;
            case R.id.rb_tab_profile:
                index = TAB_PROFILE;
                topBar.setCenterTitle(getString(R.string.tab_profile));
                topBar.setTopBarRightImageButton1BackgroundRes(-1);
                topBar.setTopBarRightImageButton2BackgroundRes(-1);
                showTopBar();
                break;
        }
        // showFragment runs only for a real change, so re-checking the current tab leaves the
        // fragments alone.
        if (index != currentIndex) {
            showFragment(index);
        }
    }

    protected void initView() {
        tabGroup = findViewById(R.id.rg_tabs);
        // Every tab change, from a tap or from performClick in selectTab, enters through this
        // listener.
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                onTabClicked(checkedId);
            }
        });

        msgTabButton = tabGroup.findViewById(R.id.rb_tab_msg);
        bbsTabButton = tabGroup.findViewById(R.id.rb_tab_bbs);

        // The forum badge gets a 10dp left margin.
        ViewGroup.LayoutParams bbsLayoutParams = this.findViewById(R.id.iv_bbs_alert).getLayoutParams();
        // Params that lack margins are wrapped in MarginLayoutParams so the left margin can be
        // set; at density 2.0, dp2px(10) returns 20.5 and the cast gives 20 pixels.
        if (bbsLayoutParams != null) {
            ViewGroup.MarginLayoutParams mlp;
            if (bbsLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                mlp = (ViewGroup.MarginLayoutParams) bbsLayoutParams;
            } else {
                mlp = new ViewGroup.MarginLayoutParams(bbsLayoutParams);
            }
            mlp.leftMargin = (int) dp2px(10);
            this.findViewById(R.id.iv_bbs_alert).setLayoutParams(mlp);
        }

        bookTabButton = tabGroup.findViewById(R.id.rb_tab_book);
        staticTabButton = tabGroup.findViewById(R.id.rb_tab_static);
        profileTabButton = tabGroup.findViewById(R.id.rb_tab_profile);

        msgAlertView = findViewById(R.id.iv_msg_alert);
        findViewById(R.id.iv_bbs_alert);
        findViewById(R.id.iv_writer_alert);
        findViewById(R.id.iv_static_alert);
        findViewById(R.id.iv_pro_alert);

        // Fragments already restored through onAttachFragment are kept; only missing ones are
        // created, then all five are placed in tab order.
        if (null == mainMsgFragment) mainMsgFragment = MainMsgFragment.newMainInstance();
        if (null == bbsFragment) bbsFragment = new BBSFragment();
        if (null == bookFragment) bookFragment = new NewBookFragment();
        if (null == staticFragment) staticFragment = new StaticFragment();
        if (null == profileFragment) profileFragment = new ProfileFragment();
        fragments = new Fragment[]{mainMsgFragment, bbsFragment, bookFragment, staticFragment, profileFragment};

        // The message fragment is added straight away under its tag, so the first screen has
        // content before any tab is selected.
        if (!mainMsgFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mainMsgFragment, fragmentTags[0]).show(mainMsgFragment).commit();
        }
    }

    protected void initToolBar() {
        topBar.setCenterTitle(getString(R.string.tab_msg));
        topBar.setTopBarBackBackgroundRes(-1);
        // One listener serves the whole top bar; onClick tells the buttons apart by view id.
        topBar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // A repeated tap that ClickUtils flags as a double click is dropped before any action
        // runs.
        if (ClickUtils.isDoubleClick()) {
            return;
        }

        switch (view.getId()) {
            case R.id.btn_top_bar_back:
                finish();
                break;
            case R.id.btn_top_bar_right2:
                // The add button, which only the write tab gives an icon, asks the book fragment
                // to create a book.
                if (null != bookFragment) bookFragment.createBook();
                break;
            case R.id.btn_top_bar_right1:
                startActivity(new Intent(this, ZhengWenActivity.class));
                break;
        }
    }

    public float dp2px(float dp) {
        // The added 0.5 makes the caller's int cast round to the nearest pixel: 10 dp at density
        // 1.75 is 17.5, plus 0.5 gives 18.0, cast to 18.
        final float dpi = getResources().getDisplayMetrics().density;
        return (dp * dpi + 0.5f);
    }


    /***
     * 写文tab上，切换右上角按钮图标
     */
    public void showCompetition(boolean show) {
        // The flag is stored first so onTabClicked picks the right icon whenever the write tab is
        // later selected; the icon changes right away only if the write tab is current.
        this.isCompetition = show;
        if (this.currentIndex != TAB_WRITE) return;
        if (show) {
            topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_zhengwen_new);
        } else {
            topBar.setTopBarRightImageButton1BackgroundRes(R.drawable.ic_zhengwen_default);
        }
    }

    @Override
    public void onAttachFragment(Fragment frag) {
        // This can run before initView has built the array, when the fragment manager reattaches
        // restored fragments, so a five-slot array is made for the slot writes below.
        if (null == fragments) {
            fragments = new Fragment[5];
        }
        // Each field is filled only while still null, so the first attached instance of each type
        // is kept, and its slot matches its TAB_ index.
        if (null == mainMsgFragment && frag instanceof MainMsgFragment) {
            mainMsgFragment = (MainMsgFragment) frag;
            fragments[0] = mainMsgFragment;
        }
        if (null == bbsFragment && frag instanceof BBSFragment) {
            bbsFragment = (BBSFragment) frag;
            fragments[1] = bbsFragment;
        }
        if (null == bookFragment && frag instanceof NewBookFragment) {
            bookFragment = (NewBookFragment) frag;
            fragments[2] = bookFragment;
        }
        if (null == staticFragment && frag instanceof StaticFragment) {
            staticFragment = (StaticFragment) frag;
            fragments[3] = staticFragment;
        }
        if (null == profileFragment && frag instanceof ProfileFragment) {
            profileFragment = (ProfileFragment) frag;
            fragments[4] = profileFragment;
        }
    }


    private void startMsgServiceAndCheckUpdate() {
        // 启动消息服务并检查更新
        AppUtil.startServiceSafely(App.getInstance().getApplicationContext(), new Intent(this, MsgService.class));
        checkAppUpdate(true);
    }

    private void trackTab(int tag) {
        // Maps the tab index to the tracked action; for example, 3 gives "static", while
        // TAB_PROFILE and any unknown index give "mine". All are tracked under the "/mine" path.
        String act = "mine";
        if (tag == TAB_MSG) {
            act = "msg";
        } else if (tag == TAB_BBS) {
            act = "post";
        } else if (tag == TAB_WRITE) {
            act = "write";
        } else if (tag == TAB_STATIC) {
            act = "static";
        } else {
            act = "mine";
        }
        trackClickEvent("/mine", act, null);
    }

    @Override
    public void showMsgAlert(int num) {
        // INVISIBLE keeps the alert's space in the layout; the badge update below runs for every
        // count, so 0 also reaches the badge and preferences.
        if (num > 0) {
            msgAlertView.setVisibility(View.VISIBLE);
            msgAlertView.setText(String.valueOf(num));
        } else {
            msgAlertView.setVisibility(View.INVISIBLE);
        }
        updateBadgeNumber(num);
    }

    @Override
    public void showProAlert() {
        // Reads the current user on each call, so the alert reflects the session as it is after
        // registration or editing.
        User user = UserSessionUtil.getCurrentUser();
        if (null != profileFragment) {
            profileFragment.updateProAlert(user);
        }
    }

    @Override
    public void launchLogin() {
        // Marks the activity as not resumed, so the AccountInfo handler in rxSubscription ignores
        // events while login is launched.
        this.resumed = false;
        LoginLauncher.launch(MainActivity.this, 10);
    }

    @Override
    public void editPenNameSuccess(String penName) {
        if (null != profileFragment) {
            profileFragment.showPenNameUnderReview(penName);
        }
        // Clears the loading view once the profile has been given the pen name.
        showViewLoading(false);
    }

    @Override
    public void startInvite() {
        startActivity(WebStoreUrlBuilder.getInstance().createIntent(MainActivity.this, ServerUrls.authorWelfareUrl, "20"));
    }

    @Override
    public void startCollectActivity() {
        Intent intent = WebStoreUrlBuilder.getInstance().createIntentWithTitle(this, ServerUrls.collectionUrl,
                false, "20");
        startActivity(intent);
    }

    @Override
    public void startPrivacyCenter() {
        Intent intent = new Intent(MainActivity.this, PrivacyCenterActivity.class);
        startActivity(intent);
    }

    @Override
    public void myPost() {
        Intent intent = new Intent(MainActivity.this, MinePostTabActivity.class);
        startActivity(intent);
    }

    @Override
    public void confirmClearCache() {
        showConfirmDialog(0, "清理缓存", "所有缓存文件都将被清除，未同步或冲突章节请提前备份。确定要清除吗？", "确定清除", "暂不清除", false, "user_tag_clean");
    }

    @Override
    public void confirmLogout() {
        showConfirmDialog(0, "退出登录", "是否退出登录？", "确定退出", "取消", false, "user_tag_logout");
    }

    @Override
    public void editUserInfo() {
        Intent intent = new Intent(this, UserInfoEditActivity.class);
        intent.putExtra("FROM", 0);
        // Started for a result with requestCode 100, so onActivityResult refreshes the profile
        // alert when the editor returns RESULT_OK with data.
        startActivityForResult(intent, requestCode);
    }

    public void editPenName() {
        showToast("该功能暂未开放，敬请期待！");
    }

    public void rxSubscription() {
        // Event 1 with an AccountInfo payload is handled only while resumed; its id, name, url and
        // token are copied into an AppUpdateResponse's title, update log, download URL and md5,
        // and shown as the update dialog.
        Subscription toLogin = EventBus.getInstance().observe(1, AccountInfo.class).subscribe(new Action1<AccountInfo>() {
            @Override
            public void call(AccountInfo accountInfo) {
                if (!resumed) return;
                AppUpdateResponse response = new AppUpdateResponse();
                response.setTitle(accountInfo.getId());
                response.setUpdateLog(accountInfo.getName());
                response.setDownloadUrl(accountInfo.getUrl());
                response.setMd5(accountInfo.getToken());
                showAppUpdateDialog(response);
            }
        });
        // Each subscription made here is added to subscriptionList, which the base activity holds.
        subscriptionList.add(toLogin);
        ///刷新书架数据
        Subscription addNewBook = EventBus.getInstance().observe(11, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                if (null != bookFragment) bookFragment.loadData();
            }
        });
        subscriptionList.add(addNewBook);
        ///刷新个人信息
        Subscription finishRegist = EventBus.getInstance().observe(12, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                showProAlert();
            }
        });
        subscriptionList.add(finishRegist);

        // Same id 1 as above but a different payload class, so it is a separate stream, which
        // reloads the profile data.
        Subscription activityMarker = EventBus.getInstance().observe(1, Marker.class).subscribe(new Action1<Marker>() {
            @Override
            public void call(Marker marker) {
                reloadProfile();
            }
        });
        subscriptionList.add(activityMarker);
        /**
         * 更新bbs消息提醒数字
         */
        Subscription bbsMessageNumber = EventBus.getInstance().observe(300, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String number) {
                // The string is parsed with NumberUtils and handed to the forum fragment as its
                // count.
                showBbsTab(NumberUtils.parseInt(number));
            }
        });
        subscriptionList.add(bbsMessageNumber);
        /**
         * 更新bbs当前页面
         */
        Subscription bbsDownload = EventBus.getInstance().observe(301, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String downloadUrl) {
                pushContentToBbsPage(downloadUrl);
            }
        });
        subscriptionList.add(bbsDownload);
        /**
         * 刷新
         */
        Subscription bbsRefresh = EventBus.getInstance().observe(302, String.class).subscribe(new Action1<String>() {
            // Both 302 and 303 end in refreshBbsPage, which reloads the forum page with -1.
            @Override
            public void call(String downloadUrl) {
                refreshBbsPage();
            }
        });
        subscriptionList.add(bbsRefresh);
        /**
         * 清零
         */
        Subscription bbsReload = EventBus.getInstance().observe(303, String.class).subscribe(new Action1<String>() {
            @Override
            public void call(String downloadUrl) {
                refreshBbsPage();
            }
        });
        subscriptionList.add(bbsReload);
        //更新消息分组
        Subscription share = EventBus.getInstance().observe(20, ShareData.class)
                .subscribe(new Action1<ShareData>() {
                    @Override
                    public void call(ShareData shareData) {
                        // handleMsgEvent ignores a null payload and a missing message fragment.
                        handleMsgEvent(shareData);
                    }
                });
        subscriptionList.add(share);
        //订阅消息
        Subscription subscribe = EventBus.getInstance().observe(21, MessageKey.class)
                .subscribe(new Action1<MessageKey>() {
                    @Override
                    public void call(MessageKey messageKey) {
                        // Read marking reaches the presenter only for a group other than "0" with
                        // a non-empty message id.
                        handleSubscribeEvent(messageKey);
                    }
                });
        subscriptionList.add(subscribe);
    }

    /**
     * 检查更新
     */
    @Override
    public void checkAppUpdate(boolean noMsg) {
        // After onDestroy, mainPresenter is null and the check is skipped.
        if (null != mainPresenter) mainPresenter.checkAppUpdate(noMsg);
    }

    /**
     * 更新版本
     */
    @Override
    public void showAppUpdate(AppUpdateResponse response) {
        showAppUpdateDialog(response);
    }

    /**
     * 重新加载消息接口
     */
    @Override
    public void reloadMsg() {
        // Refreshes the message list, skipped when the message fragment does not exist.
        if (null != mainMsgFragment) mainMsgFragment.refreshData();
    }

    class MsgListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in onCreate is acted on.
            if (intent.getAction().equals("update_msg_list")) {
                if (null != mainMsgFragment) mainMsgFragment.refreshData();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // The receiver is unregistered before super.onDestroy. mainPresenter is cancelled and nulled,
        // so later callbacks that check it for null do nothing.
        if (msgListReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(msgListReceiver);
        }
        if (null != mainPresenter) {
            mainPresenter.cancel();
            mainPresenter = null;
        }
        super.onDestroy();
    }

    /**
     * 清除bbs中消息数
     */
    private void refreshBbsPage() {
        if (null == bbsFragment) {
            return;
        }
        // runOnUiThread runs the call at once when already on the main thread and posts it there
        // otherwise, so the fragment is always touched on the UI thread; the null check happens
        // before posting.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // -1 is the value used for both refresh events, unlike the parsed count that
                // showBbsTab passes.
                bbsFragment.reloadPage(-1);
            }
        });
    }

    /**
     * 刷新个人页数据
     */
    private void reloadProfile() {
        if (null != profileFragment) {
            // Reached from the Marker event subscription.
            profileFragment.loadData();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys match the ones read back in onCreate.
        outState.putInt("MAIN_TAB_INDEX", currentIndex);
        outState.putBoolean("isCompetition", isCompetition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the write tab from another screen reloads the book list.
        if (currentIndex == TAB_WRITE) {
            if (null != bookFragment) bookFragment.loadData();
        }
    }


    /**
     * 更新bbs消息提醒数字
     */
    private void showBbsTab(final int count) {
        if (null == bbsFragment) {
            return;
        }
        // Same main-thread hand-off as refreshBbsPage, carrying the parsed count.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bbsFragment.reloadPage(count);
            }
        });
    }

    /**
     * 更新bbs当前页面
     *
     * @param text
     */
    private void pushContentToBbsPage(final String text) {
        if (null == bbsFragment) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Passes the event's string to the forum fragment's current page.
                bbsFragment.updateCurrentPage(text);
            }
        });
    }

    @Override
    public void showViewLoading(boolean big) {
        showLoading(big);
    }

    @Override
    public void showToast(String msg, boolean big) {
        // A toast from the presenter also ends any loading view.
        showToast(msg);
        showViewLoading(false);
    }

    /**
     * 页面中回调显示加载
     *
     * @param big
     */
    public void fragmentShowLoading(boolean big) {
        showLoading(big);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Any scheme extra, even an empty one, goes to the push routing after 100 ms, where an
        // empty scheme falls back to the saved string or only cancels the notification; without
        // one, the extra picks a tab, default 0.
        if (intent.getStringExtra("push_extra_scheme") != null) {
            msgAlertView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handlePushIntent(intent);
                }
            }, 100);
        } else {
            int index2 = intent.getIntExtra("MAIN_TAB_INDEX", 0);
            selectTab(index2);
            // selectTab does not click when the message tab is already current, so this refresh
            // covers that case too.
            if (index2 == TAB_MSG && null != mainMsgFragment) {
                mainMsgFragment.refreshData();
            }
        }
    }

    private void handlePushIntent(Intent intent) {
        // Same routing as in onCreate, for intents that arrive while this activity already exists.
        if (TextUtils.isEmpty(intent.getStringExtra("push_extra_scheme"))
                && TextUtils.isEmpty(SettingsCache.getInstance().getSavedString())) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(1000);
            if (intent.getSerializableExtra("push_extra_bundle") != null) {
                PushBean pushBean = (PushBean) intent.getSerializableExtra("push_extra_bundle");
                PushActivity.Companion.openPush(this, pushBean, false);
            }
        } else {
            String scheme = intent.getStringExtra("push_extra_scheme");
            if (TextUtils.isEmpty(scheme)) {
                scheme = SettingsCache.getInstance().getSavedString();
            }
            HashMap<String, String> params = UrlUtils.parseQueryParams(scheme);
            if (scheme.contains("zlwriter://contribute/open")) {
                String url = params.get("url");
                startActivity(BookStoreActivity.newZhengwenIntent(context, url));
            } else if (scheme.contains("zlwriter://contribute/conList")) {
                Intent intent1 = new Intent(context, ZhengWenActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
            } else {
                PushActivity.Companion.openScheme(this, scheme, false);
            }
            SettingsCache.getInstance().setSavedString(null);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; results without data are ignored.
        if (-1 == resultCode && data != null) {
            if (requestCode == ProfileFragment.editPennameRequestCode) {
                final String value = data.getStringExtra("EDIT_INFO");

                // The new pen name from the "EDIT_INFO" extra is sent to the presenter if it still
                // exists.
                if (null != mainPresenter) mainPresenter.editPenName(value);
            } else if (requestCode == this.requestCode) {
                showProAlert();
            }
        }
    }

    /**
     * 订阅消息
     * 处理状态标记
     */
    private void handleSubscribeEvent(MessageKey messageKey) {
        // Group "0" or an empty message id means there is nothing to mark as read.
        if (messageKey.getGroupId().equals("0") || TextUtils.isEmpty(messageKey.getMsgId())) {
            return;
        }
        if (null != mainPresenter) mainPresenter.readMessage(messageKey.getGroupId(), messageKey.getMsgId());
    }


    private void handleMsgEvent(ShareData shareData) {
        if (shareData == null) {
            return;
        }
        if (mainMsgFragment != null) {
            // Hands the share data's url, name, id and token to the message fragment's group
            // update.
            mainMsgFragment.updateGroupMessage(shareData.url, shareData.name, shareData.id, shareData.token);
        }
    }

}
