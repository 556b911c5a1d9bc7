// Stand-in for the QQ Connect SDK (com.tencent.tauth): login answers at once with a local
// stand-in identity; shares answer success when they carry a link or an image, else an error;
// a WPA conversation opens QQ's chat with the number (as the app's own OpenQQChat.openCrmQQ does).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final String TOKEN = "stub-qq-token";
    private static final String OPENID = "stub-qq-openid";

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Answers on the listener with {"access_token", "expires_in", "openid"}. */
    public void login(Activity activity, String scope, IUiListener listener) {
        try {
            listener.onComplete(new JSONObject().put("access_token", TOKEN)
                    .put("expires_in", "7776000").put("openid", OPENID));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage()));
        }
    }

    /** The answer already went to the listener in login. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    private static void share(Bundle params, IUiListener listener) {
        if (TextUtils.isEmpty(params.getString("targetUrl")) && TextUtils.isEmpty(params.getString("imageLocalUrl"))) {
            listener.onError(new UiError(-6, "nothing to share"));
        } else {
            listener.onComplete(new JSONObject());
        }
    }

    public int startWPAConversation(Activity activity, String uin, String sig) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + uin)));
        return 0;
    }
}
