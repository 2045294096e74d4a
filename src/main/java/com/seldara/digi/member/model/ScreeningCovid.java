/*
 * Two strings, nik and absensiid, written only through setters and never read here.
 */
package com.seldara.digi.member.model;

public class ScreeningCovid {
    private String nik;
    private String absensiid;

    public void setNik(String nik) {
        this.nik = nik;
    }

    public void setAbsensiid(String absensiid) {
        this.absensiid = absensiid;
    }
}
