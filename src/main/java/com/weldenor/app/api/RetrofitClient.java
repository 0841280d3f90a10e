/*
 * Builds one lazily created Retrofit instance that all callers share, and hands out ApiService
 * implementations from it. Each request passes first through ApiKeyInterceptor, which calls back
 * into addApiHeaders, and then through a body-level logger that redacts both credential headers.
 * The server root comes from the weldenor.server system property when it is set.
 */
package com.weldenor.app.api;

import android.util.Log;

import com.weldenor.app.ApiConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Read once when the class loads; the trailing slash lets Retrofit resolve relative paths such
     * as get_data.php beneath /api/.
     */
    public static final String BASE_URL = System.getProperty("weldenor.server", "https://media-api.example") + "/api/";
    private static Retrofit retrofit = null;

    public static ApiService getApiService() {
        // A new service proxy is created on every call, but each one is backed by the cached
        // Retrofit instance.
        return getClient().create(ApiService.class);
    }

    public static Retrofit getClient() {
        // Built on first use and reused afterwards; if building throws, null is returned and the
        // field stays null, so the next call tries again.
        if (retrofit == null) {
            try {
                HttpLoggingInterceptor logging = new HttpLoggingInterceptor((String message) -> {
                    Log.d(TAG, "OkHttp: " + message);
                });
                logging.setLevel(HttpLoggingInterceptor.Level.BODY);
                // Keep the API key out of the log output
                logging.redactHeader("X-API-Key");
                logging.redactHeader("Authorization");

                ApiKeyInterceptor apiKeyInterceptor = new ApiKeyInterceptor();

                // Interceptors run in the order they are added, so the logger sees each request
                // after the key headers are set and redacts them.
                OkHttpClient okHttpClient = new OkHttpClient.Builder()
                        .addInterceptor(apiKeyInterceptor)  // API Key interceptor أولاً
                        .addInterceptor(logging)  // Logging interceptor ثانياً
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .writeTimeout(15, TimeUnit.SECONDS)
                        .build();

                retrofit = new Retrofit.Builder()
                        .baseUrl(BASE_URL)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();

                Log.d(TAG, "Retrofit initialized with BASE_URL: " + BASE_URL);
            } catch (Exception e) {
                Log.e(TAG, "Error creating Retrofit client", e);
                kotlinx.coroutines.flow.a_2.m(e);
                return null;
            }
        }
        return retrofit;
    }

    /**
     * Adds the API key headers to the outgoing request.
     */
    public static Response addApiHeaders(Interceptor.Chain chain) throws IOException {
        // header() replaces any value with the same name instead of appending, so each outgoing
        // request carries exactly one copy of each key header.
        Request request = chain.request();
        return chain.proceed(request.newBuilder()
                .header("X-API-Key", ApiConfig.getApiKey())
                .header("Authorization", "Bearer " + ApiConfig.getApiKey())
                .method(request.method(), request.body())
                .build());
    }

    private static final String TAG = "RetrofitClient";
}
