package com.seldara.digi.architecture.api;

import com.seldara.digi.BuildConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's User-Agent and, once a JWT is saved, "Authorization: Bearer <jwt>" to every
 * request of its client. The other TokenAuthenticationInterceptor* classes are this one under the
 * names their clients use.
 */
class TokenAuthenticationInterceptor implements Interceptor {
    public static final String userAgent = "PNMDIGI/Android-" + BuildConfig.VERSION_NAME.replace(".", "");

    private TokenManager tokenManager;

    public TokenAuthenticationInterceptor(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }

    /** The bearer token sent; none while it is null. */
    String token() {
        return tokenManager.getToken();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder().header("User-Agent", userAgent);
        String token = token();
        if (token != null) {
            builder.header("Authorization", "Bearer " + token);
        }
        return chain.proceed(builder.build());
    }
}
