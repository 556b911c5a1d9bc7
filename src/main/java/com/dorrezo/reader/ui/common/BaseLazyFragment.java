package com.dorrezo.reader.ui.common;

import android.os.Bundle;

/**
 * @description: Fragment基类, 加载数据有付出,并且不一定立马使用的可以使用这个基类
 */

public abstract class BaseLazyFragment extends BaseFragment {

    /**
     * 是否已经加载了
     */
    protected boolean lazyLoaded;

    /**
     * 界面是否已经创建
     */
    protected boolean viewCreated;

    public abstract void loadData();

    /**
     * 如果需要懒加载 则在需要调用的地方，调用此方法
     *
     * @return 加载成功返回true
     */
    public boolean loadOnVisible() {
        // Loads at most once unless loadIfNeeded(true) is used.
        return loadIfNeeded(false);
    }

    /**
     * 如果需要懒加载 则在需要调用的地方，调用此方法
     *
     * @param force 是否强制加载
     * @return 加载成功返回true
     */
    public boolean loadIfNeeded(boolean force) {
        /*确保界面可见 ，界面已经创建 ，并且（没有数据或者强制加载）*/
        if (getUserVisibleHint() && viewCreated && (!lazyLoaded || force)) {
            // lazyLoaded is set after loadData returns, whether or not its data arrives.
            loadData();
            //本例只加载一次
            lazyLoaded = true;
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setUserVisibleHint can fire before the view exists; this flag makes the check here the
        // first one that can load.
        viewCreated = true;
        /*界面创建后判断一次是否可以懒加载*/
        loadOnVisible();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Runs on every visibility change, but after the first load only a forced call reloads.
        super.setUserVisibleHint(isVisibleToUser);
        /*界面可见状态发生改变，判断是否可以懒加载*/
        loadOnVisible();
    }
}
