package app.web.client;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import app.event.EventBus;
import app.download.DownloadManager;
import app.login.LoginLauncher;
import app.web.handler.WebCallback;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.ui.web.widget.NovelWebView;
import com.dorrezo.reader.ui.webstore.WebStoreUrlBuilder;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ClickUtils;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.reader.utils.PathConfig;
import com.dorrezo.reader.utils.ToastUtil;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.ui.bbs.BBSPostActivity;
import com.dorrezo.writer.ui.bbs.BBSPostPlateChooseActivity;
import com.dorrezo.writer.ui.bbs.ImagePagePreviewActivity;
import com.dorrezo.writer.ui.msg.zhengwen.ZhengWenActivity;
import com.dorrezo.writer.ui.write.CreateEditBookActivity;

import app.analytics.EventTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomWebViewClient extends WebViewClient {

    /**
     * Null until setCallback runs; every use checks for null, so pages still load but events and
     * delegation are dropped.
     */
    WebCallback callback;

    public CustomWebViewClient(NovelWebView novelWebView) {
    }

    public void setCallback(WebCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (callback != null) callback.onPageFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (callback != null) callback.onPageStarted(url);
    }

    /**
     * Only main-frame failures reach onLoadError, so a broken image or script inside an otherwise
     * loaded page does not trigger the page error path.
     */
    @Override
    @TargetApi(23)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request.isForMainFrame()) {
            if (callback != null) callback.onLoadError();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From API 23 the overload above reports errors, and its super call reaches the platform
        // default, which forwards main-frame errors here; returning early keeps one onLoadError
        // per failure.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) return;
        if (callback != null) callback.onLoadError();
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // WebViewClient's default handling cancels the load, so pages with certificate errors do
        // not load.
        super.onReceivedSslError(view, handler, error);
    }

    /**
     * Routes API 21+ requests through the String overload so both share one cache and callback
     * path; only the URL is used.
     */
    @RequiresApi(value = 21)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        Context context = webView.getContext();
        if (url.startsWith("zlwriter://")) {
            handleZlwriterUrl(context, url);
            return true;
        }
        if (WebCallback.isHttpUrl(url)) {
            if (tryOpenInNewPage(context, url) > 0) {
                return true;
            }
            if (url.contains("hideBack=1")) {
                if (callback != null) callback.hideBackButton();
            }
        }
        return super.shouldOverrideUrlLoading(webView, url);
    }

    /**
     * Returns 1 after starting an activity for the URL when the callback allows new pages, else 0,
     * also when no callback is set; the caller only tests for a positive value.
     */
    private int tryOpenInNewPage(Context context, String url) {
        if (callback != null) {
            if (callback.isNewPageOpenable()) {
                context.startActivity(WebStoreUrlBuilder.getInstance().createIntentWithTitle(context, url, false, "40"));
                return 1;
            }
        }
        return 0;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return interceptLocalFile(view, url);
    }

    /**
     * A cached copy is used only when offline caching is enabled, the URL is site CSS or JS, and a
     * file named by the lowercased hash of the URL exists in PathConfig.cacheDir; the name is
     * appended directly, so cacheDir must end with a separator. Apart from a served file or the
     * null returned on an MD5 mismatch, every path ends in callback.interceptRequest, or null
     * without a callback, letting the WebView fetch from the network.
     */
    private WebResourceResponse interceptLocalFile(WebView view, String url) {
        if (!AppUtil.isOfflineCacheDisabled()) {
            if (UrlUtils.isSiteStaticResource(url)) {
                String localFilePath = HashUtils.getInstance().hash(url).toLowerCase();
                File temp = new File(PathConfig.cacheDir + localFilePath);
                if (temp.exists()) {
                    try {
                        if (!AppUtil.isOfflineCacheFileMd5Disabled()) {
                            try {
                                // Example: a file whose MD5 starts 3f2c9b1e7d passes for a URL
                                // like .../app.3f2c9b1e7d.js; any URL lacking those ten characters
                                // counts as a mismatch.
                                String localFileMD5 = HashUtils.getFileMd5(temp.getAbsolutePath()).substring(0, 10);
                                if (!url.contains(localFileMD5)) { //md5事先约定10位存在url中，若在则认为完整
                                    JSONObject errorLog = new JSONObject();
                                    errorLog.put("url", url);
                                    errorLog.put("localFileMD5", localFileMD5);
                                    errorLog.put("localFileLength", temp.length());
                                    EventTracker.getInstance().logCustomEvent(App.getZLAnswerDevice(), "error", "app", "offline_pack", "native", "", "", UserSessionUtil.getUserIdString(), NetworkUtil.getNetworkType(App.getInstance().getApplicationContext()), AppUtil.getClientIp()
                                            , App.getZlAnswerAppInfo(), errorLog.toString());
                                    // 本地文件不完整：删除并重新下载
                                    temp.delete();
                                    DownloadManager.getInstance().download(url, PathConfig.downloadDir);
                                    // Returning null skips the callback, so the WebView loads this
                                    // resource from the network while the new copy downloads.
                                    return null;
                                }
                            } catch (IOException e) {
                                // A hashing or JSON failure only prints a trace; the file is then
                                // served without the check.
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        FileInputStream fis = new FileInputStream(temp);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // An empty MIME type and encoding are sent with the raw file stream;
                            // below Honeycomb the request falls through to the callback.
                            return new WebResourceResponse("", "", fis);
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No local copy yet: a download starts and this request goes on to the
                    // callback or network.
                    DownloadManager.getInstance().download(url, PathConfig.downloadDir);
                }
            }
        }
        WebResourceResponse response = null;
        if (callback != null) response = callback.interceptRequest(view, url);
        return response;
    }

    /**
     * Dispatches on URL prefix in branch order, so the first match wins and any suffix or query is
     * ignored for matching. params holds decoded query values, and HashMap.get returns null for
     * absent keys, which then pass on as null extras or arguments.
     */
    private void handleZlwriterUrl(Context context, String url) {
        if (url.startsWith("zlwriter://")) {
            HashMap<String, String> params = UrlUtils.parseQueryParams(url);
            if (url.startsWith("zlwriter://app/login")) { //登录
                UserSessionUtil.logout();
                // The session is cleared before login opens with request code 10; the cast
                // requires the WebView's context to be an Activity.
                LoginLauncher.launch((Activity) context, 10);
            } else if (url.startsWith("zlwriter://forum/post")) { //新建帖子
                // The forum and openview branches return early when ClickUtils.isRepeatTap()
                // reports a repeat; the login, toast, contribute and callback branches have no
                // such guard.
                if (ClickUtils.isRepeatTap()) return;
                context.startActivity(new Intent(context, BBSPostPlateChooseActivity.class));
            } else if (url.startsWith("zlwriter://forum/reply")) { //回复
                if (ClickUtils.isRepeatTap()) return;
                Intent reply_intent = new Intent(context, BBSPostActivity.class);
                // The three BBSPostActivity branches differ in bbs_type (2 reply, 3 post edit, 4
                // reply edit) and in which id extras they send.
                reply_intent.putExtra("bbs_type", 2);
                reply_intent.putExtra("bbs_post_id", params.get("post_id"));
                reply_intent.putExtra("bbs_ref_id", params.get("ref_id"));
                reply_intent.putExtra("bbs_refcontent", params.get("desc"));
                context.startActivity(reply_intent);
            } else if (url.startsWith("zlwriter://forum/edit/post")) { //修改帖子
                if (ClickUtils.isRepeatTap()) return;
                Intent editPostIntent = new Intent(context, BBSPostActivity.class);
                editPostIntent.putExtra("bbs_type", 3);
                editPostIntent.putExtra("bbs_post_id", params.get("post_id"));
                context.startActivity(editPostIntent);
            } else if (url.startsWith("zlwriter://forum/edit/reply")) { //修改回复
                if (ClickUtils.isRepeatTap()) return;
                Intent editReply_intent = new Intent(context, BBSPostActivity.class);
                editReply_intent.putExtra("bbs_type", 4);
                editReply_intent.putExtra("bbs_reply_id", params.get("reply_id"));
                context.startActivity(editReply_intent);
            } else if (url.startsWith("zlwriter://forum/browse")) { //查看图片
                if (ClickUtils.isRepeatTap()) return;
                String imgs = params.get("images");
                // images is one '|'-separated value, so a.jpg|b.jpg gives [a.jpg, b.jpg]; the
                // escape matters because a bare | as a regex would split between every character.
                String[] imgUrls = imgs.split("\\|");
                int selectPosition = NumberUtils.parseInt(params.get("index"));

                Intent intent = new Intent(context, ImagePagePreviewActivity.class);
                intent.putExtra("selected_image_position", selectPosition);
                intent.putExtra("bbs_img_urls", imgUrls);
                context.startActivity(intent);
                return;
            } else if (url.startsWith("zlwriter://app/openview")) { //打开页面
                if (ClickUtils.isRepeatTap()) return;
                String clickUrl = params.get("url");
                if (TextUtils.isEmpty(clickUrl)) return;
                boolean isPrivacy = false;
                if (!TextUtils.isEmpty(params.get("is_privacy"))) {
                    // Boolean.valueOf is true only for "true" in any letter case, so is_privacy=1
                    // counts as false.
                    isPrivacy = Boolean.valueOf(params.get("is_privacy"));
                }
                // refresh is true when the parameter parses to 0: refresh=0 gives true, refresh=1
                // gives false.
                boolean refresh = NumberUtils.parseInt(params.get("refresh")) == 0;
                // Privacy links use the untitled intent and ignore refresh; others use the titled
                // intent with refresh and "40".
                if (isPrivacy) {
                    context.startActivity(WebStoreUrlBuilder.getInstance().createIntentWithoutTitle(context, clickUrl, isPrivacy));
                } else {
                    context.startActivity(WebStoreUrlBuilder.getInstance().createIntentWithTitle(context, clickUrl, refresh, "40"));
                }
            } else if (url.startsWith("zlwriter://app/toast")) { //提示文字
                String msg = params.get("msg");
                ToastUtil.getInstance().show(context, msg, Toast.LENGTH_SHORT);
            } else if (url.startsWith("zlwriter://contribute/create")) { //投稿
                String competitionId = params.get("competition_id");

                Intent intent = new Intent(context, CreateEditBookActivity.class);
                intent.putExtra("EDIT_BOOK_FROM", 0);
                intent.putExtra("ZHENWEN_ID", competitionId);
                context.startActivity(intent);
            } else if (url.startsWith("zlwriter://contribute/success")) { //成功页面
                Intent intent = new Intent(context, ZhengWenActivity.class);
                // SINGLE_TOP with CLEAR_TOP brings an existing ZhengWenActivity forward and
                // finishes activities above it rather than stacking a copy; code 1000 is then
                // posted on the EventBus with an empty payload.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                EventBus.getInstance().postWithCode(1000, "");
            } else if (url.startsWith("zlwriter://contribute/fail")) { //失败页面
                if (context instanceof Activity) {
                    if (callback != null) callback.refresh();
                }
            } else if (callback != null) {
                if (url.startsWith("zlwriter://app/refresh")) { //刷新
                    callback.refresh();
                } else if (url.startsWith("zlwriter://app/back")) { //返回
                    callback.goBack(context);
                } else if (url.startsWith("zlwriter://post/report")) { //举报
                    // report, share, recommend and income get the whole decoded parameter map.
                    callback.onReport(params);
                } else if (url.startsWith("zlwriter://app/share")) { //分享
                    callback.onShare(params);
                } else if (url.startsWith("zlwriter://recommend")) { //编委推荐
                    callback.onRecommend(params);
                } else if (url.startsWith("zlwriter://account/income")) { //收益
                    callback.onIncome(params);
                }
            }
        }
    }

}
