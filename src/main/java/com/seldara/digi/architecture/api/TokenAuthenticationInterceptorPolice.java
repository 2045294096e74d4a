package com.seldara.digi.architecture.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the app's User-Agent and "Authorization: Bearer <police access token>" (the token its
 * client was built with) to every request of its client.
 */
class TokenAuthenticationInterceptorPolice implements Interceptor {
    public static final String userAgent = "PNMDIGI/Android-" + "1.5.7".replace(".", "");

    private TokenManager tokenManager;
    private String tokenAccess;

    public TokenAuthenticationInterceptorPolice(TokenManager tokenManager, String tokenAccess) {
        this.tokenManager = tokenManager;
        this.tokenAccess = tokenAccess;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Authorization", "Bearer " + tokenAccess)
                .build();
        return chain.proceed(request);
    }
}
