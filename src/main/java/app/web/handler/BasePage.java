/*
 * Abstract web container page: subclasses must supply the title, loading display, lifecycle steps,
 * back handling and JS bridge results, while the log, finish, player and back-refresh callbacks
 * default to doing nothing.
 */
package app.web.handler;

/**
 * 网页容器页面；JS 桥的回调默认不处理
 */
public abstract class BasePage {

    public abstract String getTitle();

    public abstract void onResume();

    public abstract void onLoadResult(String event, String id, String method, String msg);

    public abstract void setLoading(boolean loading);

    public abstract void onPause();

    public abstract void onDestroy();

    public abstract void onBack();

    public void onLog(String deviceInfo, String event, String appName, String remark) {
    }

    public void onFinish() {
    }

    public void onShowPlayer() {
    }

    public void onBackRefresh() {
    }
}
