package com.seldara.digi.architecture.api;

/** TokenAuthenticationInterceptorPolice for its own client. */
class TokenAuthenticationInterceptorPoliceNew extends TokenAuthenticationInterceptorPolice {

    /**
     * Overrides nothing, so the bearer token stays the access token passed in here, not the
     * TokenManager's.
     */
    public TokenAuthenticationInterceptorPoliceNew(TokenManager tokenManager, String tokenAccess) {
        super(tokenManager, tokenAccess);
    }
}
