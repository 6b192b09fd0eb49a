package com.brivaza.qrcode.http;

import com.brivaza.qrcode.BuildConfig;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's Retrofit on BuildConfig.BASE_URL, with Gson and RxJava 2.
 * When the system property {@code qrcode.server} names a server (e.g. http://127.0.0.1:8080/),
 * every request to one of the app's own hosts (*.example) goes to that server instead,
 * keeping its path; without it the given URLs stay.
 */
public class RetrofitUtils {

    public static final String SERVER_PROPERTY = "qrcode.server";

    private static final RetrofitUtils INSTANCE = new RetrofitUtils();

    private Retrofit mRetrofit;

    public static RetrofitUtils getInstance() {
        return INSTANCE;
    }

    public synchronized Retrofit build() {
        if (mRetrofit == null) {
            mRetrofit = new Retrofit.Builder()
                    .baseUrl(BuildConfig.BASE_URL)
                    .client(client())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return mRetrofit;
    }

    private static OkHttpClient client() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        String server = System.getProperty(SERVER_PROPERTY);
        if (server != null && !server.isEmpty()) {
            HttpUrl target = HttpUrl.get(server);
            builder.addInterceptor(chain -> {
                Request request = chain.request();
                HttpUrl url = request.url();
                if (url.host().endsWith(".example")) {
                    url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
                return chain.proceed(request);
            });
        }
        return builder.build();
    }
}
