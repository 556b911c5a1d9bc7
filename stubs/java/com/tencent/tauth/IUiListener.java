// Stand-in for the QQ Connect SDK (com.tencent.tauth): the listener the app passes to login and shares.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
