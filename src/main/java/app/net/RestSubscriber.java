/*
 * An Rx subscriber for REST calls that turns every failure into a RestError and routes it through
 * handleRestError. That method handles code 100 specially and then passes the error to the
 * overridable onRestError, while data goes to onData. The requesting flag is cleared when data or
 * an error arrives. If it is still true when the subscriber is unsubscribed, a cancel error with
 * code 9901 is reported.
 */
package app.net;

import app.event.EventBus;
import app.event.ToggleEvent;
import app.net.base.BaseSubscriber;

import com.google.gson.JsonSyntaxException;
import com.dorrezo.reader.api.exception.RestError;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.NetworkUtil;
import com.dorrezo.reader.utils.UserSessionUtil;

import javax.net.ssl.SSLHandshakeException;

import retrofit2.adapter.rxjava.HttpException;

import rx.android.MainThreadSubscription;

public class RestSubscriber<T> extends BaseSubscriber<T> {

    long startTime;
    boolean requesting = false;

    public RestSubscriber() {
        // 取消订阅时若请求仍在进行，按取消请求处理
        add(new MainThreadSubscription() {
            @Override
            protected void onUnsubscribe() {

                if (requesting) {    //合理性判断
                    requesting = false;

                    RestError error = new RestError(9901, "取消请求");
                    handleRestError(error);
                }
            }
        });
    }

    public void handleRestError(RestError e) {
        switch (e.getCode()) {
            case 100:
                // 两秒内只处理一次
                if (System.currentTimeMillis() - startTime > 2000) {
                    startTime = System.currentTimeMillis();
                    EventBus.getInstance().post(new ToggleEvent(false));
                    App.pushUnBinding();
                }
                break;
        }
        onRestError(e);
    }

    /**
     * 每次请求出错时回调（在 handleRestError 处理之后）
     */
    public void onRestError(RestError e) {

    }


    @Override
    public void onError(Throwable e) {
        // Cleared first, so a later unsubscribe does not report a second, cancel error for the
        // same request.
        requesting = false;//返回数据之前置状态
        if (e instanceof RestError) {
            handleRestError((RestError) e);
        } else if (e instanceof JsonSyntaxException) {
            handleRestError(RestError.JsonParseError(e.getMessage()));
        } else if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            // The HTTP status leads the message, e.g. 500 gives "500 服务器异常".
            handleRestError(RestError.HttpError(code + " 服务器异常"));
        } else if (e instanceof SSLHandshakeException) {
            UserSessionUtil.getUserIdString();
            AppUtil.getLocalIpAddress();
            showMessage(e.toString());
            handleRestError(RestError.SSLNetworkError());
        } else if (NetworkUtil.isTimeout()) {
            handleRestError(RestError.NetwokrTimeOutError());
        } else {
            handleRestError(RestError.NetwokrError());
        }
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onNext(T t) {
        requesting = false;//返回数据之前置状态
        onData(t);
    }

    private void showMessage(String msg) {
    }

    /**
     * 每次收到数据时回调
     *
     * @param t
     */
    public void onData(T t) {

    }
}
