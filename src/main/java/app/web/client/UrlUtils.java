/*
 * Static URL helpers for the web client: one turns a URL's query string into a map of decoded
 * key/value pairs, the other decides whether a URL is a CSS or JS file on the site's domain and so
 * may come from the local cache.
 */
package app.web.client;

import android.text.TextUtils;

import com.dorrezo.reader.utils.AppUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;

public class UrlUtils {

    /**
     * 解析url中的参数
     *
     * @param url 需要解析的url
     * @return 参数集合
     */
    public static HashMap<String, String> parseQueryParams(String url) {
        HashMap<String, String> params = new HashMap<>();
        String[] tempArr = url.split("\\?");
        if ((tempArr == null) || (tempArr.length == 0)) {
            return params;
        } else {
            if (tempArr.length <= 1) {
                return params;
            }
        }
        String[] values = tempArr[1].split("&");
        for (int i = 0; i < values.length; i++) {
            // The limit of 2 keeps any further '=' in the value, so a=b=c maps a to b=c; a segment
            // without '=' maps its key to an empty string.
            String[] param = values[i].split("=", 2);
            if ((param == null) || (param.length == 0)) {
                continue;
            }
            String key = "";
            String val = "";
            if (param.length <= 2) {
                try {
                    // Both parts are decoded as UTF-8, so + becomes a space; a malformed % escape
                    // makes URLDecoder throw IllegalArgumentException to the caller.
                    key = URLDecoder.decode(param[0].toString(), "utf-8");
                    if (param.length == 2 && !TextUtils.isEmpty(param[1].toString())) {
                        val = URLDecoder.decode(param[1].toString(), "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    val = param[1].toString();
                }
            }
            // A repeated key keeps its last value.
            params.put(key, val);
        }
        return params;
    }

    /**
     * 是否是有效的站点静态资源地址
     *
     * @param fullUrl 链接
     * @return true/false
     */
    public static boolean isSiteStaticResource(String fullUrl) {
        // 1 必须是http地址
        if (!AppUtil.isHttpUrl(fullUrl)) {
            return false;
        }

        URL url = null;
        try {
            url = new URL(fullUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // A malformed URL leaves url null and yields false.
        if (url == null) {
            return false;
        }

        // 2 path 以css,js结尾
        String path = url.getPath();
        path = path.toLowerCase();

        // 3 host 以站点域名结尾
        String host = url.getHost();
        host = host.toLowerCase();

        return (host.endsWith("novelsite.example") && (path.endsWith("css") || path.endsWith("js")));
    }

}
