package com.seldara.digi.architecture.api;

/**
 * Adds the app's User-Agent and "Authorization: Bearer <police access token>" (the token its
 * client was built with) to every request of its client.
 */
class TokenAuthenticationInterceptorPolice extends TokenAuthenticationInterceptor {

    private String tokenAccess;

    public TokenAuthenticationInterceptorPolice(TokenManager tokenManager, String tokenAccess) {
        super(tokenManager);
        this.tokenAccess = tokenAccess;
    }

    @Override
    String token() {
        return tokenAccess;
    }
}
