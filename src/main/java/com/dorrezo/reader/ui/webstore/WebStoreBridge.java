/*
 * Declares a web-store bridge type built from a bridge callback.
 */
package com.dorrezo.reader.ui.webstore;

import com.dorrezo.reader.ui.webstore.c.BridgeCallback;

public class WebStoreBridge {
    public WebStoreBridge(BridgeCallback bridgeCallBack) {
    }

}
