/*
 * absensiid is set by the caller. attendancehistory and masterEvent are read back as lists of
 * EmsRiwayatList and EmsEventList, each null when not filled.
 */
package com.seldara.digi.member.model;

import java.util.List;

public class EmsRiwayat {
    private String absensiid;
    private List<EmsRiwayatList> attendancehistory;
    private List<EmsEventList> masterEvent;

    public void setAbsensiid(String absensiid) {
        this.absensiid = absensiid;
    }

    public List<EmsRiwayatList> getAttendancehistory() {
        return attendancehistory;
    }

    public List<EmsEventList> getMasterEvent() {
        return masterEvent;
    }
}
