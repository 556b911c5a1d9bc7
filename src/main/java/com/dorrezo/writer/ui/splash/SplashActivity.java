/*
 * Runs the launch sequence and routes the user to main, login or writer registration. After the
 * window attaches, a first-run privacy dialog and a one-time permission request may come first.
 * Each path then reaches initAppAndNavigate, which initializes the app and either picks login at
 * once or refreshes the account under a timeout. The chosen target goes to handler as message 0
 * (main), 1 (login) or 2 (register), which holds the splash for a minimum time before running the
 * matching runnable. The three runnables share canNavigate, which lets only one navigation happen
 * and is cleared in onDestroy.
 */
package com.dorrezo.writer.ui.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import app.login.LoginLauncher;
import app.net.RestSubscriber;
import app.settings.SettingsCache;
import api.book.WriterApi;
import api.repository.UserDao;

import com.wifi.data.open.WKData;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.common.BaseSwipeBackActivity;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.PrivacyDialogFragment;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AccountResponse;
import com.dorrezo.writer.ui.main.MainActivity;
import com.dorrezo.writer.ui.register.RegisterWriterActivity;

import rx.Subscription;

/**
 * 引导页
 */
public class SplashActivity extends BaseSwipeBackActivity implements PrivacyDialogFragment.PrivacyListener, ConfirmDialogFragment.ConfirmDialogListener {

    /**
     * TIME_OUT shares the message-code space with the target codes 0 to 2. SPLASH_GO_TO_MAIN is
     * also passed to LoginLauncher as its code.
     */
    public static final int TIME_OUT = 3;
    public static final int SPLASH_GO_TO_MAIN = 0x0a;

    Subscription accountSubscription;
    Subscription codeSubscription;
    Context context;
    boolean shortDelay = false;
    boolean adLoaded = false;

    /**
     * Minimum splash time in ms. AD_TIME replaces it when adLoaded is set.
     */
    int defaultDelay = 2000;
    public int AD_TIME = 3000;
    private View tipsView;

    private long startTime;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // The account request did not answer within defaultDelay, so the cached user
                // decides the target.
                case TIME_OUT:
                    navigateByAuthor();
                    break;
                case SPLASH_GO_TO_MAIN:
                    // Drops a pending timeout and posts main directly, skipping the minimum-delay
                    // check.
                    handler.removeMessages(TIME_OUT);
                    handler.post(mainRunnable);
                    break;
                case 0:
                case 1:
                case 2:
                    // Keeps the splash up for at least delayTime, counted from onCreate. With the
                    // 2000 ms default and 800 ms elapsed, the runnable is posted 1200 ms later; at
                    // 2500 ms elapsed it is posted at once. adLoaded takes precedence over
                    // shortDelay.
                    long elapsedTime = System.currentTimeMillis() - startTime;
                    long delayTime = defaultDelay;
                    if (adLoaded) {
                        delayTime = AD_TIME;
                    } else if (shortDelay) {
                        delayTime = 1500;
                    }
                    if (elapsedTime >= delayTime) {
                        handler.post(runnableFor(msg.what));
                    } else {
                        handler.postDelayed(runnableFor(msg.what), delayTime - elapsedTime);
                    }
                    break;
            }
        }
    };

    Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            // Each runnable checks and clears canNavigate, so a late timeout or a second message
            // cannot start another screen. Nothing starts once onDestroy has cleared the flag.
            if (!canNavigate) {
                return;
            }
            canNavigate = false;
            final Intent intent = new Intent(context, MainActivity.class);
            // A push bean or a zlwriter: link opens main on the message tab. A link containing
            // "contribute" also sets the contribute extra.
            if(getIntent().getSerializableExtra("push_extra_bundle") != null) {
                intent.putExtra("push_extra_bundle", getIntent().getSerializableExtra("push_extra_bundle"));
                intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_MSG);
            }
            if(getIntent().getData() !=null ){
                Uri uri = getIntent().getData();
                if(uri.toString().startsWith("zlwriter:")) {
                    if(uri.toString().contains("contribute")) {
                        intent.putExtra("contribute", true);
                    }
                    intent.putExtra("push_extra_scheme", uri.toString());
                    intent.putExtra("MAIN_TAB_INDEX", MainActivity.TAB_MSG);
                }
            }
            // setFlags replaces any earlier flags on this new intent. CLEAR_TOP with SINGLE_TOP
            // lets an existing MainActivity receive the extras instead of creating a second
            // instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };

    Runnable fallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (!canNavigate) {
                return;
            }
            canNavigate = false;
            LoginLauncher.launch(SplashActivity.this, SPLASH_GO_TO_MAIN);
            finish();
        }
    };

    Runnable registerRunnable = new Runnable() {
        @Override
        public void run() {
            if (!canNavigate) return;
            canNavigate = false;
            if(getIntent().getData() !=null){
                Uri uri = getIntent().getData();
                if(uri.toString().startsWith("zlwriter:")) {
                    // A zlwriter link is stored in SettingsCache, since the registration intent is
                    // not given the link.
                    SettingsCache.getInstance().setSavedString(uri.toString());
                }
            }
            final User user = UserSessionUtil.getCurrentUser();
            Intent intent = new Intent(SplashActivity.this, RegisterWriterActivity.class);
            // With no signed-in user, the mobile extra is an empty string rather than null.
            intent.putExtra("mobile", user == null ? "" : user.getMobileNum());
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();
        }
    };

    boolean canNavigate = true;

    private void cancelAccountSubscription() {
        if (accountSubscription != null && !accountSubscription.isUnsubscribed()) {
            accountSubscription.unsubscribe();
        }
    }

    private void checkPermissions(){
        StatusBarUtil.setStatusBar(this, 0);
        // The "permission" flag is cleared the first time permissions are found missing, so the
        // tips view and the request appear at most once. Later launches go straight to
        // initAppAndNavigate even without the permissions. Grant results come back through
        // permissionIsGrant.
        if(CacheUtils.getInstance().getBoolean("permission", true)) {
            if(!checkRequiredPermissions()) {
                if (tipsView == null) {
                    ViewStub viewStub = findViewById(R.id.vs_tips);
                    viewStub.inflate();
                    tipsView = findViewById(R.id.rl_tips);
                }
                tipsView.setVisibility(View.VISIBLE);
                CacheUtils.getInstance().putBoolean("permission" , false);
                requestStoreAndPhonePermissions();
                return;
            }
        }
        initAppAndNavigate();
    }

    private void initAppAndNavigate(){
        App.initFolder();
        App.initAnswers();
        App.initLocalWebPageMap();
        App.initAppConfig();
        App.initWifi();
        App.initWifiPush();

        boolean isFirst = CacheUtils.getInstance().getBoolean("first_open", true);
        handler.obtainMessage();
        if (isFirst) {
            CacheUtils.getInstance().putBoolean("first_open", false);
        }
        // With no stored user, login is chosen at once. Otherwise the timeout is armed before the
        // account request, so a slow server still moves on after 2000 ms.
        if (UserSessionUtil.getCurrentUser() == null) {
            sendNavigateMessage(1);
        } else {
            handler.sendEmptyMessageDelayed(TIME_OUT, defaultDelay);
            userAccount();
        }
    }

    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
    }

    protected void navigateByAuthor() {
        cancelAccountSubscription();
        User user = UserSessionUtil.getCurrentUser();
        // isAuthor 0 leads to registration (2); any other value leads to login (1), not main.
        int type = user.getIsAuthor() == 0 ? 2 : 1;
        handler.removeMessages(TIME_OUT);
        sendNavigateMessage(type);
    }

    protected void showPrivacyDialog(){
        boolean isFirst = CacheUtils.getInstance().getBoolean("first_tips", true);
        // Looking up the tag first prevents a second copy of the dialog if this runs again while
        // it is showing.
        if (isFirst) {
            PrivacyDialogFragment prev = (PrivacyDialogFragment) getSupportFragmentManager().findFragmentByTag("user_tag_privacy");
            if (prev == null) {
                PrivacyDialogFragment newFragment = PrivacyDialogFragment.newInstance();
                newFragment.show(getSupportFragmentManager(), "user_tag_privacy");
            }
        }else {
            checkPermissions();
        }
    }

    public void cancelCode() {
        if (codeSubscription != null && !codeSubscription.isUnsubscribed()) {
            codeSubscription.unsubscribe();
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String tag) {
        if (tag == null) return;
        // The negative button of the think-again tips reopens the privacy dialog.
        if (tag.contains("user_tag_privacy_think_tips")) {
            showPrivacyDialog();
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String tag) {
    }

    @Override
    public void goMain() {
        super.goMain();
        initAppAndNavigate();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        showPrivacyDialog();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // startTime is taken before super.onCreate so the minimum splash time counts from the
        // earliest point of creation.
        context = this;
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        if (AppUtil.isTestMode()) {
            showToast("应用签名不合法");
            finish();
            return;
        }
        // A launch that only brings an existing task to the front closes at once unless it carries
        // a zlwriter link. Because && binds tighter than ||, the link test and the flag test are
        // alternatives.
        if (getIntent().getData() != null && getIntent().getData().toString().startsWith("zlwriter:")
                || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0) {

            final Intent intent = getIntent();
            final App app = (App) getApplicationContext();

            setContentView(R.layout.activity_new_splash);

            handleIntent();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        canNavigate = false;
        cancelCode();
        cancelAccountSubscription();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Page timing is recorded only after the privacy dialog has been accepted. For the first
        // acceptance, privacyAction starts the timing itself.
        if(!CacheUtils.getInstance().getBoolean("first_tips", true)) {
            WKData.onPageEnd("启动页");
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!CacheUtils.getInstance().getBoolean("first_tips", true)) {
            WKData.onPageStart("启动页");
        }
    }

    @Override
    public void permissionIsGrant() {
        super.permissionIsGrant();
        initAppAndNavigate();
    }

    @Override
    public void privacyAction(int action) {
        // Action 0 ends the process. Any other action records acceptance so the dialog is not
        // shown again, then moves on to permissions.
        if (action == 0) {
            System.exit(0);
        } else {
            WKData.onPageStart("启动页");
            CacheUtils.getInstance().putBoolean("first_tips", false);
            checkPermissions();
        }
    }

    public void userAccount() {
        cancelAccountSubscription();
        accountSubscription = WriterApi.getInstance().account().subscribe(new RestSubscriber<AccountResponse>() {
            @Override
            public void onNext(AccountResponse accountResponse) {
                super.onNext(accountResponse);
                // A null response sends no message, leaving the armed TIME_OUT to navigate from
                // the cached user.
                if (accountResponse != null) {
                    UserDao user = UserDao.fromAccountResponse(accountResponse, 1L);
                    // The session is logged out before the user built from the response is
                    // inserted.
                    UserSessionUtil.logout();
                    UserDao.insertUser(user);
                    // On success, authors go to main (0) and non-authors to registration (2).
                    int type = accountResponse.isAuthor == 0 ? 2 : 0;
                    sendNavigateMessage(type);
                }
            }

            @Override
            public void handleRestError(RestError error) {
                super.handleRestError(error);
                User user = UserSessionUtil.getCurrentUser();
                // On failure the cached user decides, as on timeout, so authors go to login rather
                // than main.
                int type = user.getIsAuthor() == 0 ? 2 : 1;
                sendNavigateMessage(type);
            }
        });
    }
    protected void sendNavigateMessage(int type) {
        Message message = handler.obtainMessage();
        // Removing TIME_OUT here stops the timeout from re-routing after a target has been chosen.
        handler.removeMessages(TIME_OUT);
        message.what = type;
        handler.sendMessage(message);
    }

    private Runnable runnableFor(int navigate){
        // Any code other than 0 or 1 falls through to registration.
        if(navigate == 1) {
            return fallbackRunnable;
        }else if (navigate == 0) {
            return mainRunnable;
        }
        return registerRunnable;
    }
}
