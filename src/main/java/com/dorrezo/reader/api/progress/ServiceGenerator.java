/*
 * Builds Retrofit services from one shared static builder that holds the base URL, the RxJava call
 * adapter and SpecialGsonConverterFactory, with a Gson that writes null fields. Each
 * createResponseService call first installs an OkHttp client carrying the given progress listener
 * on that builder and then builds, so the returned service reports through that listener.
 */
package com.dorrezo.reader.api.progress;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;
import com.dorrezo.reader.api.progress.listener.ProgressResponseListener;
import com.dorrezo.reader.utils.NetworkUtil;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ServiceGenerator {

    private static Gson gson = new GsonBuilder()
            .serializeNulls()
            .create();
    private static Retrofit.Builder builder;

    static {
        builder = new Retrofit.Builder();
        builder.baseUrl(NetworkUtil.getBaseUrl());
        builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
        builder.addConverterFactory(SpecialGsonConverterFactory.create(gson));
    }

    public static <T> T createResponseService(Class<T> serviceClass, ProgressResponseListener listener) {
        builder.client(HttpClientHelper.addProgressResponseListener(listener));
        return builder.build().create(serviceClass);
    }
}
