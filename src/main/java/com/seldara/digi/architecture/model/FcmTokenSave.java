/*
 * Write-only model: its fields have setters but no getters.
 */
package com.seldara.digi.architecture.model;

public class FcmTokenSave {
    private String username;
    private String token;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
