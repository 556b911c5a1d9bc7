package api.book;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dorrezo.reader.api.converter.SpecialGsonConverterFactory;

import d.m;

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

	public m createRetrofit(OkHttpClient client) {

		// serializeNulls makes Gson write null fields as JSON null instead of omitting them.
		Gson gson = new GsonBuilder().serializeNulls().create();

		m.b_2 builder = new m.b_2();
		// The base URL is read at call time, so a later setHost affects only instances created
		// after it.
		builder.a(ServerUrls.getBaseUrl());
		builder.a(client);
		builder.a(RxJavaCallAdapterFactory.a());
		builder.a(SpecialGsonConverterFactory.create(gson));

		m retrofit = builder.a();
		return retrofit;
	}
}
