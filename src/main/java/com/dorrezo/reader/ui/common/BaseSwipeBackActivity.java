/*
 * Base activity for screens that need Rx cleanup, runtime permission checks and tagged dialogs.
 * onCreate creates the subscription list before calling the rxSubscription hook, and onDestroy
 * unsubscribes every entry in it. On API 23+, checkRequiredPermissions fills permissionsToRequest,
 * the request methods send it with code 101, and onRequestPermissionsResult calls either the
 * permissionIsGrant hook or the goMain hook. Confirm and loading dialogs are found by the fixed
 * tags "btns_dialog" and "dialog_loading", so these helpers show at most one of each. isResumed
 * blocks loading-dialog transactions while the activity is paused.
 */
package com.dorrezo.reader.ui.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.dialogFragment.ConfirmDialogFragment;
import com.dorrezo.reader.ui.dialogFragment.LoadingDialogFragment;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.StatusBarUtil;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.writer.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * The class implements both dialog listener interfaces because ConfirmDialogFragment and
 * LoadingDialogFragment throw in onAttach when their host does not implement them.
 */
public class BaseSwipeBackActivity extends AppCompatActivity implements LoadingDialogFragment.LoadingDialogListener, ConfirmDialogFragment.ConfirmDialogListener {
    /**
     * Context passed to ToastUtil by both showToast overloads; no method in this class assigns it.
     */
    public Context context;
    /**
     * True only between onResume and onPause; showLoadingDialog and pdDismisLoadingDialog return
     * early while it is false.
     */
    protected boolean isResumed;

    /**
     * 所有订阅的对象list 用于取消订阅
     */
    public List<Subscription> subscriptionList;

    /**
     * On API 23+ the method reads both grant states and keeps only the missing permissions in
     * permissionsToRequest, returning false if any are missing. Example: phone granted and storage
     * denied gives {WRITE_EXTERNAL_STORAGE} and false; both granted gives null and true. Below API
     * 23 it returns true and leaves isPhone and isStorage at their defaults.
     */
    protected boolean checkRequiredPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            isPhone = checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            isStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            if (!isPhone && !isStorage) {
                permissionsToRequest = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            } else if (!isPhone) {
                permissionsToRequest = new String[]{Manifest.permission.READ_PHONE_STATE};
            } else if (!isStorage) {
                permissionsToRequest = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            } else {
                permissionsToRequest = null;
            }
            if (permissionsToRequest != null && permissionsToRequest.length != 0) {
                return false;
            }
            return true;
        }
        return true;
    }
    /**
     * Both flags stay false until checkRequiredPermissions runs on API 23+; isPhone is also
     * updated from the permission result, and showPermissionAlertDialog reads it.
     */
    public boolean isPhone = false;
    public boolean isStorage = false;
    public boolean checkSdcard() {
        return AppUtil.isExternalStorageMounted();
    }

    /**
     * Filled only by checkRequiredPermissions, so that method must run before either request
     * method sends this array.
     */
    String[] permissionsToRequest;

    /**
     * Hook that onRequestPermissionsResult calls once READ_PHONE_STATE is granted.
     */
    public void permissionIsGrant() {
    }

    @Override
    public void confirmDialogNegativeEvent(String userTag) {
        // A null tag is ignored. The checks use contains, so any tag that includes one of the two
        // markers triggers its action.
        if (userTag == null){
            return;
        }
        if (userTag.contains("user_tag_exitsdcard")){
            // The sdcard alert's only button is the negative one, so tapping it ends the whole
            // process.
            android.os.Process.killProcess(android.os.Process.myPid());
        }else if (userTag.contains("user_tag_permission_setting")){
            // ACTION_APPLICATION_DETAILS_SETTINGS needs a package: URI to open this app's own
            // settings page.
            Uri packageURI = Uri.parse("package:" + AppUtil.getPackageName());
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            startActivity(intent);
        }
    }

    @Override
    public void confirmDialogPositiveEvent(String userTag) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must exist before rxSubscription runs, because subclasses add their
        // subscriptions to it there and unSubscribe iterates it in onDestroy.
        subscriptionList = new ArrayList<>();
        rxSubscription();
    }

    public void rxSubscription() {

    }


    @Override
    protected void onDestroy() {
        unSubscribe();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        this.isResumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 101 is the request code both request methods use. Only the READ_PHONE_STATE entry
        // updates isPhone, so the storage result does not affect which hook runs.
        if (requestCode == 101 && permissions != null) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE)) {
                    // grantResults is indexed in parallel with permissions.
                    isPhone = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                }
            }

            if(isPhone) {
                permissionIsGrant();
            } else {
                // When phone permission is denied, including when it is absent from this result
                // and isPhone is still false, the goMain hook runs.
                goMain();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        // When App.isSuspend is set, it is cleared and App.launchTime is reset to the current time
        // in whole seconds (milliseconds / 1000).
        if (App.isSuspend) {
            App.isSuspend = false;
            App.launchTime = System.currentTimeMillis() / 1000;
        }
        super.onResume();
        this.isResumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void pdDismisLoadingDialog() {
        // Skipped while paused, so a loading dialog that is open at pause time stays open.
        if (!this.isResumed) {
            return;
        }
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.dismiss();
        }
    }

    public void cancelEvent(String userTag) {

    }

    public void dialogFragmentCancelEvent(String userTag) {

    }

    public void dialogFragmentDismissEvent(String userTag) {

    }

    public void goMain(){

    }

    /**
     * Sends whatever permissionsToRequest currently holds, so checkRequiredPermissions must run
     * first; the result arrives in onRequestPermissionsResult under code 101.
     */
    public void requestPhonePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 请求权限
            requestPermissions(permissionsToRequest, 101);
        }
    }

    //android 6.0以上完成动态授权
    public void requestStoreAndPhonePermissions() {
        // Same request as requestPhonePermissions; the permissions sent depend only on what
        // checkRequiredPermissions left in the array.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // 请求权限
            requestPermissions(permissionsToRequest, 101);
        }
    }

    public void setConfirmIsCanable(boolean canable) {
        // Affects only a confirm dialog that is currently attached under the shared tag; otherwise
        // it does nothing.
        ConfirmDialogFragment confirmDialog = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        if (confirmDialog != null) {
            confirmDialog.setCancelable(canable);
        }
    }

    /**
     * 修改状态栏颜色
     */

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after each layout is set, so every subclass that calls setContentView gets the
        // colorPrimary status bar.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary));
    }

    public void showConfirmDialog(int icon, String title, String message, String neggative, String positive, boolean cansel, String userTag) {
        ConfirmDialogFragment confirmDialog = (ConfirmDialogFragment) getSupportFragmentManager().findFragmentByTag("btns_dialog");
        // If a dialog with this tag already exists, the new request is dropped rather than queued
        // or replacing it.
        if (confirmDialog == null) {
            confirmDialog = ConfirmDialogFragment.newInstance(icon, title, message, neggative, positive, cansel, userTag);
            confirmDialog.show(getSupportFragmentManager(), "btns_dialog");
        }
    }

    public void showConfirmDialog(String title, String message, String neggative, String positive, String userTag) {
        // Shorter overload with no icon (0 hides it) and a cancelable dialog.
        showConfirmDialog(0, title, message, neggative, positive, true, userTag);
    }

    public void showLoadingDialog(String info, String useTag) {
        if (!this.isResumed) {
            return;
        }
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        // With no existing dialog, a new one is built with info. With an existing one, that dialog
        // is dismissed and shown again only if isAdded reports false.
        if (loadingDialogFragment == null) {
            loadingDialogFragment = LoadingDialogFragment.newInstance(info, useTag);
        } else {
            loadingDialogFragment.dismiss();
        }
        if (!loadingDialogFragment.isAdded()) {
            loadingDialogFragment.show(getSupportFragmentManager(), "dialog_loading");
        }

    }

    public void showPermissionAlertDialog() {
        String notify = "";

        // Only a missing phone permission produces a notice; when isPhone is true, notify stays
        // empty and no dialog appears.
        if (!isPhone) {
            notify = "\"电话权限\"是软件提供优质服务所需的基础权限,不会涉及访问个人隐私,请允许访问.";
        }

        if (!TextUtils.isEmpty(notify)) {
            // The positive label is null, so the dialog shows only the negative button. Its tag
            // sends the tap to the app settings branch of confirmDialogNegativeEvent, and passing
            // false blocks back and outside dismissal.
            showConfirmDialog(0, "声明", notify, "马上设置", null, false, "user_tag_permission_setting");
        }
    }



    public void showSdcardAlertDialog() {
        // The only button is the negative one, and its tag makes confirmDialogNegativeEvent kill
        // the process; the dialog is not cancelable.
        showConfirmDialog( 0,"提示", "存储卡不存在，请保证存储卡可用", "确定", null, false, "user_tag_exitsdcard");
    }

    public void showToast(String msg) {
        ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
    }

    public void showToast(int msgResId) {
        ToastUtil.getInstance().show(context, msgResId, Toast.LENGTH_SHORT);
    }

    /**
     * 取消所有订阅
     */
    public void unSubscribe() {
        // Null entries and subscriptions that are already unsubscribed are skipped.
        for (Subscription subscription : subscriptionList) {
            if (subscription != null && !subscription.isUnsubscribed()) {
                subscription.unsubscribe();
            }
        }
    }

    public void updateLoadingDialogText(String info) {
        // Unlike show and dismiss, this has no isResumed guard; it does nothing when no loading
        // dialog is attached.
        LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment) getSupportFragmentManager().findFragmentByTag("dialog_loading");
        if (loadingDialogFragment != null) {
            loadingDialogFragment.setInfo(info);
        }
    }
}
