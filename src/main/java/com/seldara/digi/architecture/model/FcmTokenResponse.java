/*
 * Read-only model: nothing in the class assigns its fields, which only getters expose.
 */
package com.seldara.digi.architecture.model;

public class FcmTokenResponse {
    private String id;
    private String username;
    private String token;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
