/*
 * Builds the Retrofit instance for ApiService from a client the caller supplies. It points that
 * instance at ServerUrls' base URL and adds RxJava call adaptation and the Gson-based converter.
 */
package api.book;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;

import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitFactory {

	private static volatile RetrofitFactory instance = null;

	private RetrofitFactory() {}

	public static RetrofitFactory getInstance() {
		if (instance == null) {
			synchronized (RetrofitFactory.class) {
				if (instance == null) {
					instance = new RetrofitFactory();
				}
			}
		}
		return instance;
	}

	public Retrofit createRetrofit(OkHttpClient client) {

		// serializeNulls makes null fields in request bodies go out as explicit JSON nulls instead
		// of being dropped.
		Gson gson = new GsonBuilder().serializeNulls().create();

		Retrofit.Builder builder = new Retrofit.Builder();
		// The base URL is read each time a Retrofit is built, so a later ServerUrls.setHost
		// affects only instances created afterwards.
		builder.baseUrl(ServerUrls.getBaseUrl());
		builder.client(client);
		builder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
		builder.addConverterFactory(SpecialGsonConverterFactory.create(gson));
		// Callbacks of enqueued calls run on the main thread, as Retrofit's Android platform runs them.
		builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

		Retrofit retrofit = builder.build();
		return retrofit;
	}
}
