/*
 * Builds the OkHttpClient the Retrofit service runs on, with fixed timeouts, two request
 * interceptors and a cookie jar persisted to SharedPreferences. The first interceptor appends
 * device and build query parameters to site-domain requests. The second runs after it and adds the
 * stored token as the Authorization header when shouldAddAuth allows. Each createClient call
 * returns a new client; only the provider itself is a singleton.
 */
package api.book;

import android.text.TextUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;
import com.wifi.data.open.WKData;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.AppUtil;
import com.dorrezo.reader.utils.AuthHelper;
import com.dorrezo.reader.utils.NetworkUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientProvider {

	/**
	 * This is volatile so that the double-checked lock in getInstance publishes a fully built
	 * provider to other threads.
	 */
	private static volatile HttpClientProvider instance = null;

	private HttpClientProvider() {}

	public static HttpClientProvider getInstance() {
		if (instance == null) {
			synchronized (HttpClientProvider.class) {
				// The second check inside the lock stops two threads that both saw null from each
				// creating a provider.
				if (instance == null) {
					instance = new HttpClientProvider();
				}
			}
		}
		return instance;
	}

	public OkHttpClient createClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		// The client allows 15 seconds to connect and 60 seconds to read a response. The write
		// timeout keeps OkHttp's default.
		builder.connectTimeout(15000, TimeUnit.MILLISECONDS)
				.readTimeout(60000, TimeUnit.MILLISECONDS);

		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request request = chain.request();
				// This matches by substring on the whole URL, so siteDomain appearing anywhere in
				// the host or path qualifies. URLs ending in .apk are passed on unchanged.
				if (request.url().toString().contains(ServerUrls.siteDomain)
						&& !request.url().toString().endsWith(".apk")) {
					// addQueryParameter appends, so a request that already has one of these names
					// ends up carrying it twice.
					HttpUrl httpUrl = request.url().newBuilder()
							.addQueryParameter("platform", AppUtil.getPlatform())
							.addQueryParameter("build", AppUtil.getVersionCode())
							.addQueryParameter("version", AppUtil.getVersionName())
							.addQueryParameter("channel", AppUtil.getChannel())
							.addQueryParameter("deviceId", AppUtil.getDeviceId())
							.addQueryParameter("imei", AppUtil.getEmptyImei())
							.addQueryParameter("mac", AppUtil.getWifiMacAddress())
							.addQueryParameter("deviceSDK", AppUtil.getSdkVersion())
							.addQueryParameter("wifiID", WKData.getSDKDeviceId(App.getInstance()))
							.addQueryParameter("aid", AppUtil.getAndroidId())
							.addQueryParameter("app", "writer")
							.build();
					request = request.newBuilder().url(httpUrl).build();
				}

				return chain.proceed(request);
			}
		});

		//检测是否设置Authorization
		builder.addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				Request originalRequest = chain.request();
				Request.Builder requestBuilder = originalRequest
						.newBuilder()
						.method(originalRequest.method(), originalRequest.body());
				// The header value is the raw token with no scheme prefix. header() replaces any
				// Authorization header the request already had.
				if (!TextUtils.isEmpty(AuthHelper.getToken())) {
					if (shouldAddAuth(originalRequest)) {
						requestBuilder.header("Authorization", AuthHelper.getToken());
					}
				}
				Request request = requestBuilder.build();
				return chain.proceed(request);
			}
		});

		// for cookie
		CookieJar cookienJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(App.getInstance().getApplicationContext()));
		// Cookies set by responses are kept across app restarts and sent back on matching
		// requests.
		builder.cookieJar(cookienJar);

		return builder.build();
	}

	/**
	 * Strips the base URL and returns false when the rest starts with "/user/login". A URL
	 * outside the base URL does not get the header.
	 */
	public boolean shouldAddAuth(Request originalRequest) {
		String url = originalRequest.url().toString();
		String baseUrl = NetworkUtil.getBaseUrl();
		String relativeUrl = url.replace(baseUrl, "");
		if (relativeUrl.startsWith("/user/login") || !url.startsWith(baseUrl + "/")) {
			return false;
		} else {
			return true;
		}
	}
}
