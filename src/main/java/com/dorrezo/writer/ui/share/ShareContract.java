/*
 * Single entry point for sharing an item to a chosen platform.
 */
package com.dorrezo.writer.ui.share;

import android.app.Activity;

public interface ShareContract {
    void share(Activity context, ShareItemBean shareItem, int shareType);
}
