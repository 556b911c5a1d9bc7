// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a share through the web answers on the
// listener with "code" "0" when the message carries text or an image, else "code" "1"; the
// answer also carries the token it was given ("access_token", "expires_in"). A share through
// the client is accepted and answers nothing.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                                       String token, WeiboAuthListener listener) {
                WeiboMultiMessage m = request.multiMessage;
                Bundle bundle = new Bundle();
                bundle.putString("code", m != null && (m.textObject != null || m.imageObject != null) ? "0" : "1");
                bundle.putString("access_token", token);
                bundle.putString("expires_in", "7776000");
                listener.onComplete(bundle);
                return true;
            }
        };
    }
}
