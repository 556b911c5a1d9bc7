/*
 * Shows whether the camera and storage permissions are granted and routes the user to the system
 * app-settings page to change them. onResume refreshes the two state labels, so they update after
 * returning from settings. Tapping a granted permission opens a confirm dialog whose tag is
 * checked in confirmDialogPositiveEvent, and confirming opens settings. Tapping a permission that
 * is not granted goes straight to settings. The isChangePrivacy flag decides whether leaving
 * returns to MainActivity or just finishes.
 */
package com.dorrezo.writer.ui.about

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.ids.ViewIds
import com.dorrezo.reader.utils.ClickUtils
import com.dorrezo.writer.R
import com.dorrezo.writer.ui.ZWBaseActivity
import com.dorrezo.writer.ui.main.MainActivity

class PrivacyCenterActivity:ZWBaseActivity(),View.OnClickListener{
    /**
     * True only when onCreate received saved state, meaning the activity was recreated rather than
     * freshly opened.
     */
    var isChangePrivacy : Boolean=false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isChangePrivacy = savedInstanceState != null
        addContentLayout(R.layout.activity_privacy)
        initToolBar()
        initView()
    }

    protected fun initToolBar() {
        topBar.setCenterTitle(getString(R.string.privacy_center))
        topBar.setOnClickListener(this)
    }

    protected fun initView() {
        findViewById<RelativeLayout>(ViewIds.ll_camera).setOnClickListener(this)
        findViewById<RelativeLayout>(ViewIds.ll_storage).setOnClickListener(this)
    }

    override fun onBackPressed() {
        if (isChangePrivacy) {
            navigateToMain()
        } else {
            finish()
        }
    }

    override fun onClick(v: View?) {
        if (ClickUtils.isDoubleClick()) {
            return
        }
        // Throws if the click arrives with a null view.
        val id = v!!.id
         if (id == R.id.btn_top_bar_back) {
            if (isChangePrivacy) {
                navigateToMain()
            } else {
                finish()
            }
        } else if (id == R.id.ll_camera) {
            // Granted: warn about what turning the camera off disables. The tag passed last is the
            // one confirmDialogPositiveEvent later matches.
            if (hasCameraPermission()) {
                showConfirmDialog(0, "", "关闭摄像头权限后，您将无法使用自助签约、上传图片、修改书籍封面功能", "取消",
                        "确认", false, "user_tag_privacy_camera")
            } else {
                // Not granted: there is no in-app dialog, so the user goes directly to the system
                // settings page.
                startActivity(buildAppSettingsIntent())
            }
        } else if (id == R.id.ll_storage) {
            if (hasStoragePermission()) {

                showConfirmDialog(0, "", "关闭存储卡权限后，部分机型可能收不到审核类消息，无法使用上传图片、修改书籍封面功能", "取消",
                        "确认", false, "user_tag_privacy_storage")
            } else {
                startActivity(buildAppSettingsIntent())
            }

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so labels reflect changes the user made in settings before coming
        // back.
        refreshPermissionState()
    }

    private fun refreshPermissionState() {
        if (hasStoragePermission()) {
            findViewById<TextView>(ViewIds.tv_storage_state).text = "已开启"
        } else {
            findViewById<TextView>(ViewIds.tv_storage_state).text="去设置"
        }
        if (hasCameraPermission()) {
            findViewById<TextView>(ViewIds.tv_camera_state).text="已开启"
        } else {
            findViewById<TextView>(ViewIds.tv_camera_state).text="去设置"
        }
    }

    // Builds an intent that opens this app's page in the system settings
    private fun buildAppSettingsIntent(): Intent {
        // NEW_TASK makes the settings screen open in its own task.
        val localIntent =  Intent()
        localIntent.addFlags (Intent.FLAG_ACTIVITY_NEW_TASK)
        when {
            // API 9 and above: the standard app-details action, pointed at this package through a
            // package: URI.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD -> {
                localIntent.action =  Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                localIntent.data =  Uri.fromParts("package", getPackageName(), null)
            }
            // API 8 and below: an explicit settings component plus a package-name extra. Together
            // with the branch above, this covers every API level.
            Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO -> {
                localIntent.action = Intent.ACTION_VIEW
                localIntent.setClassName("com.android.settings",
                        "com.android.settings.InstalledAppDetails")
                localIntent.putExtra("com.android.settings.ApplicationPkgName",
                        getPackageName())
            }
        }
        return localIntent
    }
    /**
     * CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and drops this screen and
     * anything above it. The finish call then closes this activity.
     */
    private fun navigateToMain() {
        val statrt = Intent(this, MainActivity::class.java)
        statrt.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        statrt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(statrt)
        finish()
    }
    private fun hasStoragePermission(): Boolean {
            return hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")
    }

    private fun hasCameraPermission(): Boolean {
        return hasPermission("android.permission.CAMERA")
    }

    override fun confirmDialogPositiveEvent(info: String?) {
        if (info == null) {
            return
        }
        // Both dialog tags lead to the same action. Matching uses contains, so any info string
        // that includes a tag triggers it.
        if (info.contains("user_tag_privacy_camera") || info.contains("user_tag_privacy_storage")) {
            startActivity(buildAppSettingsIntent())
        }
    }

    /**
     * Cancelling either dialog does nothing here.
     */
    override fun confirmDialogNegativeEvent(info: String?) {

    }

}
