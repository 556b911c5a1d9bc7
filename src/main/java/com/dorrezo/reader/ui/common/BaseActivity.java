/*
 * Base activity for the app's screens. It ties lifecycle callbacks to page analytics and keeps Rx
 * subscriptions in a list that onDestroy unsubscribes. It shows confirm, loading and XML-view
 * dialogs only while resumed. Dialogs report back through tagged event strings such as
 * "user_tag_update" or "user_tag_logout", and the callbacks dispatch on substrings of those tags.
 * The app-update path passes one comma-separated string ("user_tag_update,url,md5") from
 * showAppUpdateDialog through installUpdate, the install-permission request and the settings
 * screen, keeping it in downloadInfo and the saved state. It also prepares share links and sizes a
 * placeholder status bar view after setContentView.
 */
package com.dorrezo.reader.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import badge.BadgeHelper;

import app.event.EventBus;
import app.event.ToggleEvent;
import app.login.LoginLauncher;
import app.net.RestSubscriber;

import api.book.WriterApi;
import api.repository.WriterDbHelper;

import com.wifi.data.open.WKData;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.service.DownloadService;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.XmlViewDialogFragment;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.CacheUtils;
import com.dorrezo.reader.utils.FileUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.R;
import com.dorrezo.writer.api.response.AppUpdateResponse;
import com.dorrezo.writer.ui.StaticPathProvider;
import com.dorrezo.writer.ui.chapter.edit.CreateEditChapterActivity2;
import com.dorrezo.writer.ui.editUserInfo.UserInfoEditActivity;
import com.dorrezo.writer.ui.msg.push.PushNoticeUtil;
import com.dorrezo.writer.ui.register.RegisterWriterActivity;
import com.dorrezo.writer.ui.share.ShareContract;
import com.dorrezo.writer.ui.share.ShareItemBean;
import com.dorrezo.writer.ui.share.SharePresenter;
import com.dorrezo.writer.ui.share.ShareView;
import com.dorrezo.writer.ui.write.CreateEditBookActivity;
import com.dorrezo.writer.ui.write.PublishChapterActivity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/**
 * @description: activity基类
 */
public abstract class BaseActivity extends AppCompatActivity implements LoadingDialogFragment.LoadingDialogListener, ConfirmDialogFragment.ConfirmDialogListener, StaticPathProvider, XmlViewDialogFragment.XmlViewDialogInteractionListener, ShareView {

    /**
     * Subscriptions made by this activity or its subclasses. The list is created at the start of
     * onCreate and unsubscribed in onDestroy, so it is null before onCreate.
     */
    public List<Subscription> subscriptionList;
    /**
     * Set to this in onCreate and null before that; the loading-dialog methods check for that
     * null.
     */
    public Context context;

    /**
     * 更新信息
     */
    private String downloadInfo;

    /**
     * Share data last passed to showShare or showZhengwenShare, with its URL rewritten in place;
     * read when the share dialog reports a choice.
     */
    ShareItemBean shareInfo;
    /**
     * Assigned through setPresenter and used to run the chosen share.
     */
    ShareContract presenter;

    /**
     * When true, setContentView and adjustStatusBarPadding leave the status bar alone.
     * adjustStatusBarPadding runs inside onCreate, so for it the flag only counts if set before
     * super.onCreate.
     */
    public boolean isFeedbackPage;

    /**
     * 清除桌面应用消息数目
     */
    private void clearBadgeNumber() {
        // Resets the launcher badge and the stored count together so the two stay in step.
        BadgeHelper.getInstance(this).setBadgeCount(0);
        Preferences.put("badgeNumber", 0);
    }

    /**
     * Analytics page name: the fallback in trackClickEvent and the value returned by
     * getStaticPath.
     */
    protected String pageName;

    /**
     * 白天夜晚模式切换
     */
    public boolean isNighting = false;
    public LinearLayout mNightView;

    /**
     * Dialog methods return early when this is false, because a DialogFragment shown after
     * onSaveInstanceState throws IllegalStateException.
     */
    protected boolean resumed; // true onResume ~ onPause

    @Override
    protected void onPause() {
        // Cleared before super.onPause so no dialog is started while the activity leaves the
        // foreground.
        resumed = false;
        // Ends the analytics page named by the concrete class's full name, paired with onPageStart
        // in onResume.
        WKData.onPageEnd(this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        // When the app was marked suspended, the first activity to resume clears the flag and
        // records a new launch time in whole seconds, e.g. 12345678 ms becomes 12345.
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
        }
        super.onResume();
        resumed = true;
        WKData.onPageStart(this.getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        AppUtil.onActivityStopped();
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before super.onCreate and before rxLogoutSubscription, which adds to it.
        subscriptionList = new ArrayList<>();
        super.onCreate(savedInstanceState);
        // 判断apk签名
        if (AppUtil.isSignatureInvalid()) {
            showToast("应用签名不合法");
            System.exit(0);
        }
        context = this;
        // Each activity listens for the logout event for its whole life; the subscription ends in
        // onDestroy.
        rxLogoutSubscription();
        // 设置透明状态栏
        adjustStatusBarPadding();
        // Restores the pending update string so the install-permission round trip survives a
        // recreate while the user is in settings.
        if (savedInstanceState != null) {
            downloadInfo = savedInstanceState.getString("DOWN_LOAD_INFO");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved even when null; getString then returns null and installUpdate ignores it.
        outState.putString("DOWN_LOAD_INFO", downloadInfo);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Ends every tracked subscription, including the logout listener, before teardown.
        unsubscribe();
        ToastUtil.getInstance().cancel();
        super.onDestroy();
    }

    /**
     * 取消订阅
     */
    public void unsubscribe() {
        // Null and finished entries are skipped. The list is not cleared, so a second call only
        // re-checks the same entries.
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    /**
     * 跳转登录
     */
    public void goLogin() {
        // Uses request code 10, the same one the logout branch uses.
        LoginLauncher.launch(this, 10);
    }

    //===========================================  XmlViewDialog   start ============================================
    @Override
    public void XmlViewDialogEditEventString(String eventString, String[] values) {
        // Report tags carry the id and type inside the string; values[0] holds the text the user
        // entered.
        if (eventString.contains("user_tag_post_report")) { // 举报弹窗提交
            submitReport(eventString, values);
        }
    }

    @Override
    public void XmlViewDialogEventString(String eventString) {
        // The tag here is the whole "user_tag_update,url,md5" string built by showAppUpdateDialog,
        // passed unchanged to installUpdate.
        if (eventString.contains("user_tag_update")) {  // 版本更新弹户， 立即更新事件
            installUpdate(eventString);
        } else if (eventString.contains("user_tag_invite_share") || eventString.contains("user_tag_zhengwen_share")) {
            // There is nothing to share unless showShare or showZhengwenShare stored data first.
            if (shareInfo == null) {
                return;
            }
            if (!NetworkUtil.isNetworkAvailable()) {
                showToast(getString(R.string.share_error_no_network));
                return;
            }
            // The share type is the last comma-separated field, e.g. "user_tag_invite_share,2"
            // gives 2. A non-numeric last field throws NumberFormatException.
            String[] parms = eventString.split(",");
            int type = Integer.parseInt(parms[parms.length - 1]);
            HashMap<String, Object> params = new HashMap<>();
            params.put("type", type);
            // Logs the share click under the "/recommend" page, with the type as a parameter.
            trackClickEvent("/recommend", "recommend", params);
            if (presenter == null) {
                new SharePresenter(this);
            }
            presenter.share(this, shareInfo, type);
        }
    }
    //===========================================  XmlViewDialog   end ============================================

    /**
     * 提交举报，eventString 以 "<>" 分隔 id 与 type
     */
    private void submitReport(String eventString, String[] values) {
        // Splits on "<>": "user_tag_post_report<>42<>book" gives id "42" and type "book". Fewer
        // than three parts throws ArrayIndexOutOfBoundsException.
        String[] parts = eventString.split("<>");
        String id = parts[1];
        String type = parts[2];
        String message = values[0];
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        params.put("message", message);
        // A server error shows its message, a true result shows a success toast, and false shows
        // nothing.
        Subscription sub = WriterApi.getInstance().postReport(params).subscribe(new RestSubscriber<Boolean>() {
            @Override
            public void onRestError(RestError error) {
                super.onRestError(error);
                showToast(error.getMessage());
            }

            @Override
            public void onNext(Boolean success) {
                if (success) {
                    showToast("举报成功");
                }
            }
        });
        // Tracked so onDestroy cancels the request if the activity closes first.
        subscriptionList.add(sub);
    }

    /**
     * Generic wrapper, so callers get the view type they assign to without a cast.
     */
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Code 101 records the phone-state and storage results; 1011 is the install-packages
        // request raised from the install dialog.
        if (requestCode == 101) {
            // Results are recorded only when both returned arrays are exactly as long as the
            // permissions field.
            if (permissions.length == this.permissions.length && grantResults.length == this.permissions.length) {
                // 记录各权限授予结果
                for (int i = 0; i < permissions.length; i++) {
                    if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                        phoneStateGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        storageGranted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                // Either calls permissionIsGrant when both permissions are granted, or shows a
                // dialog naming the missing ones.
                showPermissionDialog();
            }
        } else if (requestCode == 1011) {
            // If granted, starts the download with the stored update string. Otherwise it opens
            // this app's unknown-sources settings, and onActivityResult checks again on return.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadService(downloadInfo);
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10012);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from settings, installUpdate checks canRequestPackageInstalls again and either
        // downloads or asks once more.
        if (requestCode == 10012) {
            installUpdate(downloadInfo);
        }
    }

    /**
     * The permission set that the code-101 result is compared against.
     */
    String[] permissions;
    /**
     * Filled from the code-101 result; both start false.
     */
    boolean phoneStateGranted = false, storageGranted = false;

    /**
     * 是否已有权限
     */
    public boolean hasPermission(String permission) {
        // Before Android 6.0 permissions are granted at install time, so the runtime check is
        // skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Hook called when both phone-state and storage are granted; empty here.
     */
    public void permissionIsGrant() {
    }

    private void showPermissionDialog() {
        if (phoneStateGranted && storageGranted) {
            permissionIsGrant();
            return;
        }
        String permissionStr = "";
        // The message names whatever is missing: both permissions, only phone, or only storage.
        if (!phoneStateGranted && !storageGranted) {
            permissionStr = "\"存储权限\"与\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        } else if (!phoneStateGranted) {
            permissionStr = "\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        } else if (!storageGranted) {
            permissionStr = "\"存储权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        }
        // Non-cancelable dialog tagged "user_tag_permission_setting"; the confirm callbacks in
        // this class take no action for that tag.
        showConfirmDialog(0, "声明", permissionStr, "马上设置", null, false, "user_tag_permission_setting");
    }

    //===========================================  ConfirmDialog   start ============================================

    @Override
    public void confirmDialogPositiveEvent(String eventString) {
        // The positive choice on the notice alert switches the alert off in the cache.
        if (eventString.contains("notice_alert")) {// 关闭通知提醒
            CacheUtils.getInstance().putBoolean("noticeAlert", false);
        }
    }

    @Override
    public void confirmDialogNegativeEvent(String eventString) {
        // Null tags are ignored. The checks use contains, so the first matching substring in this
        // order wins.
        if (eventString == null) {
            return;
        }
        if (eventString.contains("user_tag_exitsdcard")) {
            // With no usable storage, the process is killed outright.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else if (eventString.contains("user_tag_permission_install")) {
            // Asks for REQUEST_INSTALL_PACKAGES under code 1011; the answer arrives in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, 1011);
        } else if (eventString.contains("user_tag_logout")) {
            // 清理推送
            App.pushUnBinding();
            // 清除用户信息
            UserSessionUtil.logout();
            // 清理数目徽章
            clearBadgeNumber();
            // 跳转
            LoginLauncher.launch(this, 10);
        } else if (eventString.contains("user_tag_draft_tips")) {

        } else if (eventString.contains("user_tag_clean")) {
            // 清理数据
            WriterDbHelper.getInstance(this).resetDraftTable(WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase());
            // Deletes the whole data directory and recreates it empty. If the path is missing or
            // is not a directory, nothing is deleted, but the toast still shows.
            File file = new File(PathConfig.dataDir);
            if (file.exists() && file.isDirectory()) {
                FileUtils.deleteDirectory(file);
                FileUtils.makeDirectoryIfAbsent(new File(PathConfig.dataDir));
            }
            showToast("数据清理完毕！");

        } else if (eventString.contains("notice_alert")) {
            // The negative choice on the notice alert is handed to PushNoticeUtil.
            PushNoticeUtil.handleNoticeAlert(this);
        }
    }

    /**
     * Empty dialog hooks that subclasses can override.
     */
    public void cancelEvent(String eventString) {

    }

    public void dialogFragmentDismissEvent(String eventString) {

    }

    public void dialogFragmentCancelEvent(String eventString) {

    }

    public void setConfirmIsCanable(boolean isCanable) {
        // Finds the one confirm dialog shown under the shared "btns_dialog" tag; does nothing if
        // none is showing.
        ConfirmDialogFragment dialogFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (dialogFragment != null) {
            dialogFragment.setCancelable(isCanable);
        }
    }

    public void showConfirmDialog(final int icon, final String title, final String content, final String yesStr, final String noStr, final boolean cancelable, final String userTag) {

        // While not resumed the request is dropped, not queued.
        if (!resumed) {
            return;
        }

        // Only one confirm dialog shows at a time. A request made while one is showing is ignored,
        // and the existing dialog keeps its text.
        DialogFragment dialogFragment = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (dialogFragment == null) {
            ConfirmDialogFragment.newInstance(icon, title, content, yesStr, noStr, cancelable, userTag)
                    .show(getSupportFragmentManager(), "btns_dialog");
        }
    }

    public void showConfirmDialog(String title, String content, final String yesStr, final String noStr, final String userTag) {
        // Shortcut with no icon and a cancelable dialog.
        showConfirmDialog(0, title, content, yesStr, noStr, true, userTag);
    }
    //===========================================  ConfirmDialog   NoticeDialog end  ============================================

    //===========================================  LoadingDialog   start ============================================
    public void showLoadingDialog() {
        if (context == null) {
            return;
        }
    }

    public void showLoadingDialog(final String labelText) {
        // Cancelable by default.
        showLoadingDialog(labelText, true);
    }

    public void showLoadingDialog(final String labelText, final boolean canCancel) {
        showLoadingDialog(labelText, null, canCancel);
    }

    public void showLoadingDialog(final String labelText, final String usertag, final boolean canCancel) {
        if (!resumed) {
            return;
        }
        // An existing loading dialog is reconfigured in place rather than a second one being
        // stacked.
        DialogFragment dialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (dialogFragment == null) {
            LoadingDialogFragment.newInstanceWithCancel(labelText, usertag, canCancel).show(getSupportFragmentManager(), "dialog_loading");
        } else {
            ((LoadingDialogFragment) dialogFragment).setConfig(labelText, usertag, canCancel);
        }
    }

    public void dismissLoadingDialog() {
        // Null until onCreate assigns it.
        if (context == null) {
            return;
        }
        pdDismisLoadingDialog();
    }

    public void pdDismisLoadingDialog() {
        // While not resumed the dialog is left in place.
        if (!resumed) {
            return;
        }

        DialogFragment loadingDialog = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    //===========================================  LoadingDialog   end ============================================

    //===========================================  ToastUtil    start ============================================
    public void showToast(int resId) {
        // Short toasts through the shared helper, using the context set in onCreate.
        ToastUtil.getInstance().show(context, resId, Toast.LENGTH_SHORT);
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }
    //===========================================  ToastUtil    end ============================================

    //===========================================  RxBus    start ============================================

    /**
     * 退出登录事件的监听
     */
    public void rxLogoutSubscription() {
        // The handler acts only while resumed, so only the foreground activity opens login and
        // paused ones ignore the event.
        Subscription sub = EventBus.getInstance().observe(1, ToggleEvent.class)
                .subscribe(new Action1<ToggleEvent>() {
                    @Override
                    public void call(ToggleEvent event) {
                        if (!resumed) {
                            return;
                        }
                        goLogin();
                    }
                });
        subscriptionList.add(sub);
    }
    //===========================================  RxBus    end ============================================

    // 安装更新，8.0以上需检查未知来源安装权限
    protected void installUpdate(String info) {
        // Null or empty input does nothing, which covers a downloadInfo that was never set or
        // restored.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        // From Android 8.0 an APK install needs the per-app unknown-sources permission. Without
        // it, the string is stored and the dialog starts the request chain.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                startDownloadService(info);
            } else {
                downloadInfo = info;
                showInstallPermissionDialog();
            }
        } else {
            startDownloadService(info);
        }
    }

    protected void showInstallPermissionDialog() {
        showConfirmDialog(0, "安装说明", "安装应用需要打开未知来源权限，请去设置中开启权限？", "马上设置", null, false, "user_tag_permission_install");
    }

    private void startDownloadService(String info) {
        // Splits on commas: "user_tag_update,U,M" gives url U and md5 M. With exactly two parts
        // md5 is empty, and fields after the third are ignored.
        String[] params = info.split(",");
        String url = params[1];
        String md5 = (params.length == 2) ? "" : params[2];
        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("apkUrl", url);
        intent.putExtra("updateApp", true);
        intent.putExtra("md5", md5);
        // A failed startService is reported to AppUtil instead of propagating.
        try {
            startService(intent);
        } catch (Exception e) {
            AppUtil.onStartServiceFailed();
        }
    }

    public void showAppUpdateDialog(AppUpdateResponse appUpdateResponse) {
        if (!resumed) {
            return;
        }
        // Any XML-view dialog already showing, such as a share sheet, is dismissed so the update
        // dialog replaces it under the same tag.
        DialogFragment dialogFragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        // The title and update log fill tv_title and tv_content. The tag carries the download URL
        // and MD5 back through XmlViewDialogEventString.
        XmlViewDialogFragment.newInstance(R.layout.fragment_dialog_update_alert,
                new int[]{R.id.tv_title, R.id.tv_content},
                new String[]{appUpdateResponse.getTitle(),
                        appUpdateResponse.getUpdateLog()},
                "user_tag_update" + "," + appUpdateResponse.getDownloadUrl()
                        + "," + appUpdateResponse.getMd5(),
                true, 0).show(getSupportFragmentManager(), "dialog_xmlview");
    }

    public void showShare(ShareItemBean info) {
        this.shareInfo = info;
        // A shareUrl S with rCode AB becomes S?rcode=AB before the common parameters are added;
        // rcode is appended even when rCode is empty.
        shareInfo.shareUrl = WebStoreUrlBuilder.getInstance().appendCommonParams(shareInfo.shareUrl + "?rcode=" + shareInfo.rCode);
        // Type 10 skips the pen name. Other types get the logged-in user's URL-encoded pen name
        // appended, e.g. "a b" becomes "a+b".
        if (shareInfo.type != 10) {
            User user = UserSessionUtil.getCurrentUser();
            if (user != null) {
                String penName = null;
                try {
                    penName = URLEncoder.encode(user.getPenName(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(penName)) {
                    shareInfo.shareUrl = shareInfo.shareUrl + "&penName=" + penName;
                }
            }
        }
        // The share is marked as carrying an image only when an icon URL is present.
        shareInfo.isWithImage = !TextUtils.isEmpty(info.iconUrl);

        // The share data is stored before this check, so it is kept even when the dialog is not
        // shown.
        if (!resumed) {
            return;
        }
        // Replaces any XML-view dialog under the shared tag.
        DialogFragment dialogFragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        XmlViewDialogFragment.newInstance(R.layout.dialog_share_layout,
                null,
                null,
                null,
                null,
                "user_tag_invite_share",
                true, R.style.shareDialog).show(getSupportFragmentManager(), "dialog_xmlview");
    }

    public void showZhengwenShare(ShareItemBean info) {
        if (info == null) {
            return;
        }
        this.shareInfo = info;
        // Unlike showShare, rcode and the common parameters are added only when rCode is
        // non-empty; otherwise the URL is left as given.
        if (!TextUtils.isEmpty(info.rCode))
            shareInfo.shareUrl = WebStoreUrlBuilder.getInstance().appendCommonParams(shareInfo.shareUrl + "?rcode=" + shareInfo.rCode);
        else
            shareInfo.shareUrl = info.shareUrl;
        if (shareInfo.type != 10) {
            User user = UserSessionUtil.getCurrentUser();
            if (user != null) {
                String penName = null;
                try {
                    penName = URLEncoder.encode(user.getPenName(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(penName)) {
                    shareInfo.shareUrl = shareInfo.shareUrl + "&penName=" + penName;
                }
            }
        }
        shareInfo.isWithImage = !TextUtils.isEmpty(info.iconUrl);

        if (!resumed) {
            return;
        }
        DialogFragment dialogFragment = (XmlViewDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_xmlview");
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
        // This tag routes the user's choice to the same share branch in XmlViewDialogEventString.
        XmlViewDialogFragment.newInstance(R.layout.dialog_share_layout,
                null,
                null,
                null,
                null,
                "user_tag_zhengwen_share",
                true, R.style.shareDialog).show(getSupportFragmentManager(), "dialog_xmlview");
    }

    @Override
    public void setPresenter(ShareContract presenter) {
        // The only place in this class where presenter is assigned.
        this.presenter = presenter;
    }

    @Override
    public void shareSuccess(int type, boolean success) {

    }

    public void failure(int errorCode, boolean exit) {

    }

    /**
     * 5.0以上占位状态栏设为状态栏高度，之前的版本隐藏占位状态栏
     *
     * @param layoutResID
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The code below runs after the layout is inflated, because it looks up fake_status_bar in
        // that layout.
        super.setContentView(layoutResID);
        if (isFeedbackPage) {
            return;
        }
        View fakeStatusBar = findViewById(R.id.fake_status_bar);
        // Android 6.0 and up gets a light status bar; older versions use the compatibility setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setStatusBar(this, null);
            StatusBarUtil.setLightStatusBar(this);
        } else {
            StatusBarUtil.applyCompat(this);
        }

        if (fakeStatusBar != null) {
            // Above KitKat the placeholder takes the real status bar height; otherwise it
            // collapses to 0.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
                layoutParams.height = StatusBarUtil.getStatusBarHeight(this);
                fakeStatusBar.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = fakeStatusBar.getLayoutParams();
                layoutParams.height = 0;
                fakeStatusBar.setLayoutParams(layoutParams);
            }
        }
    }

    private void adjustStatusBarPadding() {
        if (isFeedbackPage) {
            return;
        }
        // Before Lollipop, the content view is padded by the system status_bar_height dimension
        // and the window is laid out full-screen, so content starts below the status bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup mContentView = findViewById(Window.ID_ANDROID_CONTENT);
            int statusBarHeight = getResources().getIdentifier("status_bar_height", "dimen", "android");
            mContentView.setPadding(0, this.getResources().getDimensionPixelSize(statusBarHeight), 0, 0);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public String getStaticPath() {
        // The five editor screens report an empty static path; every other screen returns
        // pageName, which may be null.
        if (this instanceof CreateEditBookActivity || this instanceof CreateEditChapterActivity2 ||
                this instanceof PublishChapterActivity || this instanceof UserInfoEditActivity || this instanceof RegisterWriterActivity) {
            return "";
        }
        return pageName;
    }

    public boolean checkSdcard() {
        // Returns false after showing a non-cancelable dialog whose negative choice kills the
        // process.
        if (!AppUtil.isExternalStorageMounted()) {
            showConfirmDialog(0, "提示", "存储卡不存在，请保证存储卡可用", "确定", null, false, "user_tag_exitsdcard");
            return false;
        }
        return true;
    }

    /**
     * @param pageName 页面名称
     * @param eid      请求事件
     */
    protected void trackClickEvent(String pageName, String eid, HashMap eidParams) {
        // A null page falls back to this activity's pageName.
        if (pageName == null) {
            pageName = this.pageName;
        }
        AppUtil.reportEventFull(pageName, "native", "click", eid, eidParams);
    }

    /**
     * Defaults for subclasses: no extra JSON, and audio notifications are not suppressed.
     */
    public String getExJson() {
        return "";
    }

    public boolean isAbortAudioNotification() {
        return false;
    }
}
