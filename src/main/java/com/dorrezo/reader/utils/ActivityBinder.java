/*
 * Watches global layout passes of the activity's content view to detect the soft keyboard. Each
 * pass compares the window's visible bottom with the root view height and notifies the listener
 * only when the up/down state flips, passing the covered height or 0. bind adapts a
 * KeyboardListener onto the same mechanism; unbind removes the observer.
 */
package com.dorrezo.reader.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听界面布局变化（软键盘弹出/收起）
 */
public class ActivityBinder implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface LayoutChangeListener {
        void onLayoutChanged(boolean keyboardUp, int keyboardHeight);
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean keyboardVisible, int keyboardHeight);
    }

    private final View root;
    private final LayoutChangeListener listener;
    /**
     * Starts false, so a first layout with the keyboard already down sends no callback.
     */
    private boolean keyboardUp;

    private ActivityBinder(View root, LayoutChangeListener listener) {
        this.root = root;
        this.listener = listener;
    }

    public static ActivityBinder observeLayout(Activity activity, LayoutChangeListener listener) {
        View root = activity.findViewById(android.R.id.content);
        ActivityBinder binder = new ActivityBinder(root, listener);
        root.getViewTreeObserver().addOnGlobalLayoutListener(binder);
        return binder;
    }

    public static ActivityBinder bind(Activity activity, final KeyboardListener listener) {
        // A null KeyboardListener becomes a null LayoutChangeListener, which onGlobalLayout checks
        // before calling.
        return observeLayout(activity, listener == null ? null : new LayoutChangeListener() {
            @Override
            public void onLayoutChanged(boolean keyboardUp, int keyboardHeight) {
                listener.onKeyboardVisibilityChanged(keyboardUp, keyboardHeight);
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // Example: root height 1920 and visible bottom 1100 give 820, above 1920/4 = 480, so the
        // keyboard counts as up and 820 is reported.
        int height = root.getRootView().getHeight() - frame.bottom;
        // 可见区域少于整屏的 3/4 视为软键盘弹出
        boolean up = height > root.getRootView().getHeight() / 4;
        if (up != keyboardUp) {
            keyboardUp = up;
            if (listener != null) {
                listener.onLayoutChanged(up, up ? height : 0);
            }
        }
    }

    public void unbind(Activity activity) {
        root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
