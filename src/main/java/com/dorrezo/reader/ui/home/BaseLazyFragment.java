/*
 * Defers a fragment's data load until two conditions hold together: the fragment is marked visible
 * to the user, and its activity has been created. Both onActivityCreated and setUserVisibleHint
 * call the same check, because these callbacks can come in either order. isLoaded keeps loadData
 * to one run unless a caller forces a reload.
 */
package com.dorrezo.reader.ui.home;

import android.os.Bundle;

import com.dorrezo.reader.ui.common.BaseFragment;

/**
 * 懒加载
 */

public abstract class BaseLazyFragment extends BaseFragment {
    protected boolean isCreated;

    /**
     * Set after the first successful load; it is never reset here, so later visibility changes do
     * not reload.
     */
    protected boolean isLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //当Fragment被加载的时候执行onActivityCreated()方法
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        isCreated = true;
        checkLazyLoad();
    }
    //监听fragment是否被看见，setUserVisibleHint(boolean)方法在onCreate(android.os.Bundle)方法之前会被调用
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkLazyLoad();
    }

    public boolean checkLazyLoad(){
        return lazyLoad(false);
    }

    public boolean lazyLoad(boolean force) {

        // For example, with the fragment visible, created and already loaded, lazyLoad(false)
        // returns false, while lazyLoad(true) runs loadData again.
        if (getUserVisibleHint() && isCreated && (!isLoaded || force)){
            loadData();
            isLoaded = true;
            return true;
        }

        return false;
    }

    public abstract void loadData();

}
