/*
 * Gives a PreferenceActivity swipe-to-go-back support through a SwipeBackPreferenceHelper, using
 * the same pattern as the AppCompat base. The helper is created and started in onCreate and
 * finished in onPostCreate. findViewById falls back to the helper when the activity's own lookup
 * misses. Enabling the gesture and closing the activity in code both go through the helper's
 * SwipeBackLayout.
 */
package com.dorrezo.m.swipebacklib.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;

import com.dorrezo.m.swipebacklib.SwipeBackLayout;

/**
 * Activity's base class providing the activity sliding back ability.
 *
 */
@SuppressWarnings("deprecation")
public class SwipeBackPreferenceActivity extends PreferenceActivity {
	
	/**
	 * Null until onCreate runs, so getSwipeBackLayout and the methods that use it need onCreate
	 * first.
	 */
	private SwipeBackPreferenceHelper helper;
    
	public SwipeBackPreferenceActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = new SwipeBackPreferenceHelper(this);
        helper.onActivityCreate();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        helper.onPostActivityCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // The helper can still be null here if a lookup happens inside super.onCreate.
        if (v == null && helper != null)
            return helper.findViewById(id);
        return v;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return helper.getSwipeBackLayout();
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    /**
     * 滑动返回
     * */
    public void scrollToFinishActivity() {
        getSwipeBackLayout().scrollToFinish();
    }
}
