package com.seldara.digi.architecture.api;

/** TokenAuthenticationInterceptor for its own client. */
class TokenAuthenticationInterceptorApiClient extends TokenAuthenticationInterceptor {

    /**
     * Overrides nothing, so its requests get the parent's User-Agent and the TokenManager's bearer
     * token.
     */
    public TokenAuthenticationInterceptorApiClient(TokenManager tokenManager) {
        super(tokenManager);
    }
}
