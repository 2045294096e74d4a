package com.seldara.digi.architecture.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's User-Agent and, once a JWT is saved, "Authorization: Bearer <jwt>" to every
 * request of its client.
 */
class TokenAuthenticationInterceptorApiClient implements Interceptor {
    public static final String userAgent = "PNMDIGI/Android-" + "1.5.7".replace(".", "");

    private TokenManager tokenManager;

    public TokenAuthenticationInterceptorApiClient(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("User-Agent", userAgent);
        String token = tokenManager.getToken();
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
