/*
 * Base fragment that reports page start and end, plus a page-view event, to analytics on resume
 * and pause. It also holds Rx subscriptions that are unsubscribed when the fragment is destroyed.
 * The subscription list is created in onActivityCreated just before the initData hook, so
 * subscriptions cannot be added earlier.
 */
package com.dorrezo.reader.ui.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wifi.data.open.WKData;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscription;

/**
 * @description: fragment基类
 */
public abstract class BaseFragment extends Fragment  {
    //================================  RxBus  start ======================================
    public List<Subscription> subscriptions ;
        /**
         * Guarded because the list exists only after onActivityCreated.
         */
        public void unsubscribeAll(){
        if(subscriptions!=null) {
            for (Subscription subscription : subscriptions) {
                if(subscription!=null && !subscription.isUnsubscribed()){
                    subscription.unsubscribe();
                }
            }
        }
    }
    //================================  RxBus  end ======================================

    protected String pageName;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initData so subclasses can add subscriptions there.
        subscriptions = new ArrayList<>();
        initData();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 初始化数据
     */
    protected void initData() {

    }

    @Override
    public void onDestroy() {
        unsubscribeAll();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Fragments use the simple class name, while activities use the full name.
        WKData.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        WKData.onPageStart(this.getClass().getSimpleName());
        // Sends a page-view event with pageName and pageParams, both null unless a subclass sets
        // them.
        AppUtil.reportEvent(pageName, "native", pageParams);
    }

    public void showToast2(String msg) {
        // Null or empty messages are skipped.
        if (TextUtils.isEmpty(msg))
            return;
        ToastUtil.getInstance().show(msg);
    }

    protected HashMap pageParams = null;

    /**
     * Unlike the activity version, there is no fallback when pageName is null.
     */
    protected void trackClickEvent(String eid, HashMap eidParams) {
        AppUtil.reportEventFull(pageName, "native", "click", eid, eidParams);
    }

}
