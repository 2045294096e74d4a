/*
 * Write-only data for an event call: all eight fields have setters and none has a getter. The
 * coordinates are strings here, so the caller turns its location into text before setting them.
 */
package com.seldara.digi.member.model;

public class EmsSimpanEvent {
    private String longitude;
    private String latitude;
    private String employeeid;
    private String idEvent;
    private String absensiid;
    private String username;
    private String nama;
    private String nohandphone;

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setEmployeeid(String employeeid) {
        this.employeeid = employeeid;
    }

    public void setIdEvent(String idEvent) {
        this.idEvent = idEvent;
    }

    public void setAbsensiid(String absensiid) {
        this.absensiid = absensiid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNama(String nama) {
        this.nama = nama;
    }

    public void setNohandphone(String nohandphone) {
        this.nohandphone = nohandphone;
    }
}
