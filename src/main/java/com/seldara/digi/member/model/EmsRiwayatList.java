/*
 * Read-only history entry that pairs an event's names, place and dates with a certificate url and
 * a nested history list. nama and namaevent are separate fields, each with its own getter.
 */
package com.seldara.digi.member.model;

import java.util.List;

public class EmsRiwayatList {
    private String nama;
    private String namaevent;
    private String lokasi;
    private String tgl_mulai;
    private String attendancedate;
    private String url_sertifikat;
    /**
     * Each entry holds only a creation time; the list is null if nothing filled it.
     */
    private List<EmsHistoryList> history;

    public String getNama() {
        return nama;
    }

    public String getNamaevent() {
        return namaevent;
    }

    public String getLokasi() {
        return lokasi;
    }

    public String getTgl_mulai() {
        return tgl_mulai;
    }

    public String getAttendancedate() {
        return attendancedate;
    }

    public String getUrl_sertifikat() {
        return url_sertifikat;
    }

    public List<EmsHistoryList> getHistory() {
        return history;
    }
}
