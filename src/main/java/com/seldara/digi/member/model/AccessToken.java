/*
 * Carries six String values with plain get/set pairs and no checks, so every field starts as null
 * and any value, including an empty or null one, is stored as given.
 */
package com.seldara.digi.member.model;

public class AccessToken {
    /**
     * Fields have package access, so other classes in com.seldara.digi.member.model can read or
     * write them directly without going through the setters.
     */
    String police_access_token;
    String noHp;
    String simcardId;
    String url;
    String nik_user;
    String userName;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getNik_user() {
        return nik_user;
    }

    public void setNik_user(String nik_user) {
        this.nik_user = nik_user;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPolice_access_token() {
        return police_access_token;
    }

    public void setPolice_access_token(String police_access_token) {
        this.police_access_token = police_access_token;
    }

    public String getNoHp() {
        return noHp;
    }

    public void setNoHp(String noHp) {
        this.noHp = noHp;
    }

    public String getSimcardId() {
        return simcardId;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }
}
