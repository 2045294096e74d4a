/*
 * Nine fields are filled only through setters and go out with the object. url is the only field
 * with a getter and no setter, so its value must come from outside the class and stays null on an
 * object built here.
 */
package com.seldara.digi.member.model;

public class TokenUrlWebview {
    private String userName;
    private String password;
    /**
     * fixDate, latitude and longitude are plain strings, so no date or coordinate format is
     * checked here.
     */
    private String fixDate;
    private String latitude;
    private String longitude;
    private String type;
    private String sys_key;
    private String simcardId;
    private String version;
    private String url;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFixDate(String fixDate) {
        this.fixDate = fixDate;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSys_key(String sys_key) {
        this.sys_key = sys_key;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }
}
