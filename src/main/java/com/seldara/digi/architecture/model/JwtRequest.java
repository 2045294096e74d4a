/*
 * Write-only model of a client name, password and simcard id: it has setters only, and nothing in
 * the class reads the values back.
 */
package com.seldara.digi.architecture.model;

public class JwtRequest {
    private String clientName;
    private String password;
    private String simcardId;

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }
}
