/*
 * Check-in data in which setters fill the ids, location, coordinates, radius and deviation, while
 * getters read back the location, deviation, date and time. Here the coordinates and radius are
 * strings, unlike the doubles in Attendance.
 */
package com.seldara.digi.member.model;

public class AttendanceBPR {
    private String absensiId;
    private String user_id;
    private String entity_id;
    private String checkInLocation;
    private String latitude;
    private String longitude;
    private String radius;
    private String deviasi;
    /**
     * tanggal and waktu have getters only and stay null until something other than the setters
     * fills them.
     */
    private String tanggal;
    private String waktu;

    public void setAbsensiId(String absensiId) {
        this.absensiId = absensiId;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setEntity_id(String entity_id) {
        this.entity_id = entity_id;
    }

    public String getCheckInLocation() {
        return checkInLocation;
    }

    public void setCheckInLocation(String checkInLocation) {
        this.checkInLocation = checkInLocation;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getDeviasi() {
        return deviasi;
    }

    public void setDeviasi(String deviasi) {
        this.deviasi = deviasi;
    }

    public String getTanggal() {
        return tanggal;
    }

    public String getWaktu() {
        return waktu;
    }
}
