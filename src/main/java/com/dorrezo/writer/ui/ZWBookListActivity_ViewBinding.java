/*
 * Fills the single view field of ZWBookListActivity by looking up zl_top_bar in a source view at
 * construction, and clears it again on unbind.
 */
package com.dorrezo.writer.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrezo.reader.widget.ZLTopBar;
import com.dorrezo.writer.R;

public class ZWBookListActivity_ViewBinding implements Unbinder {
    private ZWBookListActivity target;

    @UiThread
    public ZWBookListActivity_ViewBinding (ZWBookListActivity target, View source) {
        this.target = target;

        // Throws if zl_top_bar is missing or is not a ZLTopBar, naming the field in the message.
        target.zlTopBar = Utils.findRequiredViewAsType(source, R.id.zl_top_bar, "field 'zlTopBar'", ZLTopBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ZWBookListActivity target = this.target;
        // A second unbind finds target already null and throws, so each binding can be cleared
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.zlTopBar = null;
    }
}
