/*
 * Read-only event entry of EmsRiwayat.masterEvent. The start and the end are each split into a
 * date string and a time string, with the timezone as a separate string. All values stay text for
 * the caller to parse or show.
 */
package com.seldara.digi.member.model;

public class EmsEventList {
    private String nama;
    private String lokasi;
    private String tgl_mulai;
    private String jam_mulai;
    private String tgl_selesai;
    private String jam_selesai;
    private String timezone;

    public String getNama() {
        return nama;
    }

    public String getLokasi() {
        return lokasi;
    }

    public String getTgl_mulai() {
        return tgl_mulai;
    }

    public String getJam_mulai() {
        return jam_mulai;
    }

    public String getTgl_selesai() {
        return tgl_selesai;
    }

    public String getJam_selesai() {
        return jam_selesai;
    }

    public String getTimezone() {
        return timezone;
    }
}
