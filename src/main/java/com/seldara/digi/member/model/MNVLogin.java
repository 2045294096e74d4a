/*
 * Read-only pair of a url and a token, both strings with getters only.
 */
package com.seldara.digi.member.model;

public class MNVLogin {
    private String url;
    private String token;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
