/*
 * Builds a JSON description of the app and the current user in toString. The fixed fields are app
 * name, version, platform and bridge type; the network type is read live, and the user id and
 * nickname come from UserSessionUtil.
 */
package com.dorrezo.reader.ui.webstore.c;

import android.content.Context;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.UserSessionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInfoJson {
    @Override
    public String toString() {
        Context context = App.getInstance().getApplicationContext();
        String network = NetworkUtil.getNetworkType(context);
        String userid = "0";
        String username = "";
        // With no logged-in user the id is "0" and the name is empty. Otherwise getCurrentUser
        // runs twice more, and each run queries UserDao again.
        if (UserSessionUtil.getCurrentUser() == null) {
            userid = "0";
            username = "";
        } else {
            userid = String.valueOf(UserSessionUtil.getCurrentUser().getUserId());
            username = UserSessionUtil.getCurrentUser().getNickName();
        }

        JSONObject object = new JSONObject();
        try {
            object.put("appname", "zlwriter");
            object.put("version", "1");
            object.put("network", network);
            object.put("userid", userid);
            object.put("username", username);
            object.put("platform", "Android");
            object.put("bridgetype", "url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
