package com.dorrezo.writer.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dorrezo.m.thirdloginshare.Constants;

import app.event.EventBus;

/**
 * Opened by WeChat with the answer to a sign-in request. The answer goes on EventBus code 1, where
 * BaseLoginActivity waits for a SendAuth.Resp.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Constants.Weichat.APP_ID, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onResp(SendAuth.Resp resp) {
        EventBus.getInstance().postWithCode(1, resp);
    }
}
