/*
 * Opens a QQ conversation with a given account, either through the Tencent SDK's WPA conversation
 * call or by launching an mqqwpa crm URI. Both entry points are static. The singleton instance
 * holds no state of its own, and the static Tencent field is overwritten on every openQQ call.
 */
package com.dorrezo.m.thirdloginshare;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.tauth.Tencent;

public class OpenQQChat {

    static Tencent mTencent;
    private static OpenQQChat ourInstance = new OpenQQChat();

    private OpenQQChat() {
    }

    public static OpenQQChat getInstance() {
        return ourInstance;
    }

    /**
     * 调起QQ会话
     * @param activity
     * @param uin
     * @param sig
     * @return
     */
    public  static int openQQ(Activity activity, String uin, String sig){
        //检测qq客户端是否存在
        if(!PackageUtil.checkApkExist(activity, "com.tencent.mobileqq")){
            Toast.makeText(activity, "亲，你还没有安装QQ客户端哦~",Toast.LENGTH_SHORT).show();
            // Otherwise the SDK return value from startWPAConversation is passed through
            // unchanged, so callers must tell -1 apart from SDK codes.
            return -1;  //返回-1表示没有安装QQ客户端
        }
        else
        {
            // Uses the activity itself as the context, where the share and login code pass the
            // application context.
            mTencent= Tencent.createInstance(Constants.QQ.APP_ID,activity);
            return mTencent.startWPAConversation(activity, uin, sig);
        }
    }


    /**
     *
     * @param activity
     * @param uin
     * @param sig
     *
     * 通过crm会话链接调起QQ
     */
    public static void openCrmQQ(Activity activity, String uin, String sig){
        // uin is appended without URL-encoding. A value containing & or = would change the query.
        String url = "mqqwpa://im/chat?chat_type=crm&uin=" + uin ;
        // Unlike openQQ, no QQ install check is made. If no app handles the mqqwpa scheme,
        // startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
