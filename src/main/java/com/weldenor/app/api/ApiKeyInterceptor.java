package com.weldenor.app.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Interceptor to add API Key header to all requests
 */
public final class ApiKeyInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // The header logic lives in RetrofitClient.addApiHeaders, so it is defined once.
        return RetrofitClient.addApiHeaders(chain);
    }
}
