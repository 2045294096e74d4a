package com.seldara.digi.architecture.api;

/** TokenAuthenticationInterceptor for its own client. */
class TokenAuthenticationInterceptorNew extends TokenAuthenticationInterceptor {

    /**
     * Overrides nothing: User-Agent and the TokenManager's bearer token are set as in the parent.
     */
    public TokenAuthenticationInterceptorNew(TokenManager tokenManager) {
        super(tokenManager);
    }
}
