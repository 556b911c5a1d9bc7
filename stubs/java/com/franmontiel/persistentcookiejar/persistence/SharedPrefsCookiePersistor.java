// Stand-in for PersistentCookieJar (com.franmontiel.persistentcookiejar): keeps cookies in the
// SharedPreferences file "CookiePersistence", one entry per cookie: "<domain> <Set-Cookie text>".
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
            String value = String.valueOf(e.getValue());
            int space = value.indexOf(' ');
            HttpUrl url = space > 0 ? HttpUrl.parse("https://" + value.substring(0, space) + "/") : null;
            Cookie cookie = url == null ? null : Cookie.parse(url, value.substring(space + 1));
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the domain and Set-Cookie text as plain text, where the library stores an encoded
        // serialized cookie.
        for (Cookie c : cookies) editor.putString(key(c), c.domain() + " " + c);
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) editor.remove(key(c));
        editor.apply();
    }

    private static String key(Cookie c) {
        return (c.secure() ? "https" : "http") + "://" + c.domain() + c.path() + "|" + c.hostOnly() + "|" + c.name();
    }
}
