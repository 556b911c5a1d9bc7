package com.dorrezo.writer.ui.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.event.EventBus;
import app.event.ValueHolder;

/**
 * Receives the WiFi Master login answer (WkLogin.login) and posts its openid on EventBus code 1,
 * where BaseLoginActivity waits for a ValueHolder. An empty value means the login failed.
 */
public class WkLoginReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ValueHolder holder = new ValueHolder();
        holder.value = intent.getStringExtra("openid");
        EventBus.getInstance().postWithCode(1, holder);
    }
}
