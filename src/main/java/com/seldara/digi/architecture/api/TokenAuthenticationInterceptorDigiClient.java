package com.seldara.digi.architecture.api;

/** TokenAuthenticationInterceptor for its own client. */
class TokenAuthenticationInterceptorDigiClient extends TokenAuthenticationInterceptor {

    /**
     * Adds no behaviour: headers come from TokenAuthenticationInterceptor, with the token read
     * from the TokenManager.
     */
    public TokenAuthenticationInterceptorDigiClient(TokenManager tokenManager) {
        super(tokenManager);
    }
}
