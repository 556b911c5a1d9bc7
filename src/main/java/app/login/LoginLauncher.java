/*
 * Opens the login screen. It picks the Wi-Fi login activity when a given external package is
 * installed and the main login activity otherwise, and passes the type as the "login_result_type"
 * extra.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;

import com.dorrezo.m.thirdloginshare.PackageUtil;
import com.dorrezo.reader.app.App;
import com.dorrezo.writer.ui.login.MainLoginAcitvity;
import com.dorrezo.writer.ui.login.WiFiLoginActivity;

public class LoginLauncher {

    public static void launch(final Activity activity, int type) {
        Intent intent = isWifiLoginInstalled() ? WiFiLoginActivity.newIntent(activity) : MainLoginAcitvity.newIntent(activity);
        intent.putExtra("login_result_type", type);
        // Type 1 waits for a result with request code 300. Type 10 brings an existing login
        // activity to the top of a cleared stack and finishes the caller. Any other type simply
        // starts the activity.
        if (type == 1) {
            activity.startActivityForResult(intent, 300);
        } else if (type == 10) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 检查wifi登录项目是否存在
     *
     * @return
     */
    public static boolean isWifiLoginInstalled() {
        // Uses the application context, so the check works without an Activity.
        return PackageUtil.checkApkExist(App.getInstance().getApplicationContext(), "com.snda.wifilocating");
    }

}
