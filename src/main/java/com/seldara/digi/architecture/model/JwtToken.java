/*
 * Read-only holder of one token string; nothing in the class sets it.
 */
package com.seldara.digi.architecture.model;

public class JwtToken {
    private String token;

    public String getToken() {
        return token;
    }
}
