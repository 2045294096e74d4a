/*
 * Holds a sign with a user name and SIM card id, one camel-case field each; only setters exist, so
 * unset fields stay null.
 */
package com.seldara.digi.ppob_modul.model;

public class PrepaidTransParams {
    private String sign;
    private String userName;
    private String simcardId;

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }
}
