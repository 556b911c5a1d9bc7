// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in answers at once on the listener with
// a local stand-in identity.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("access_token", "stub-weibo-token");
        bundle.putString("uid", "stub-weibo-uid");
        bundle.putString("expires_in", "7776000");
        listener.onComplete(bundle);
    }

    /** The answer already went to the listener in authorize. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
