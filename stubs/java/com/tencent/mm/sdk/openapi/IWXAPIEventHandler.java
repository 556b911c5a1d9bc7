// Stand-in for the old WeChat SDK (com.tencent.mm.sdk): receives the sign-in answer in the app's
// wxapi.WXEntryActivity.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

public interface IWXAPIEventHandler {
    void onResp(SendAuth.Resp resp);
}
