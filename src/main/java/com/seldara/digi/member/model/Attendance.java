/*
 * Check-in record used in both directions. Setters fill the identity, credential, date, location,
 * coordinate, deviation and area fields. Getters expose the times, the id, the nested detail list
 * and the location. Only attendanceDate, checkInLocation and attendanceDeviation have both a
 * getter and a setter.
 */
package com.seldara.digi.member.model;

import java.util.List;

public class Attendance {
    private String employeeId;
    private String userName;
    private String password;
    private String simcardId;
    private String absensiId;
    private String faceId;
    private String attendanceDate;
    private String checkInEntity;
    private String checkInLocation;
    /**
     * The coordinates are primitive doubles, so an unset value reads as 0.0, not null, and cannot
     * be told apart from a real zero.
     */
    private double checkInLat;
    private double checkInLong;
    /**
     * checkInTime and checkInTimeStr are separate string fields with getters only; checkOutTime
     * and checkOutTimeStr form the same kind of pair.
     */
    private String checkInTime;
    private String checkInTimeStr;
    private String checkOutTimeStr;
    private String attendanceDeviation;
    /**
     * Has a getter only and is null when nothing filled it, so readers should check it before
     * iterating.
     */
    private List<AttendanceDetail> attendanceList;
    /**
     * A boxed Long, so it stays null until filled, unlike the primitive coordinates.
     */
    private Long id;
    private String checkOutTime;
    private String checkInArea;
    private String checkInFeature;
    private String checkInLocality;

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public void setAbsensiId(String absensiId) {
        this.absensiId = absensiId;
    }

    public void setFaceId(String faceId) {
        this.faceId = faceId;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public void setCheckInEntity(String checkInEntity) {
        this.checkInEntity = checkInEntity;
    }

    public String getCheckInLocation() {
        return checkInLocation;
    }

    public void setCheckInLocation(String checkInLocation) {
        this.checkInLocation = checkInLocation;
    }

    public void setCheckInLat(double checkInLat) {
        this.checkInLat = checkInLat;
    }

    public void setCheckInLong(double checkInLong) {
        this.checkInLong = checkInLong;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckInTimeStr() {
        return checkInTimeStr;
    }

    public String getCheckOutTimeStr() {
        return checkOutTimeStr;
    }

    public String getAttendanceDeviation() {
        return attendanceDeviation;
    }

    public void setAttendanceDeviation(String attendanceDeviation) {
        this.attendanceDeviation = attendanceDeviation;
    }

    public List<AttendanceDetail> getAttendanceList() {
        return attendanceList;
    }

    public Long getId() {
        return id;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public void setCheckInArea(String checkInArea) {
        this.checkInArea = checkInArea;
    }

    public void setCheckInFeature(String checkInFeature) {
        this.checkInFeature = checkInFeature;
    }

    public void setCheckInLocality(String checkInLocality) {
        this.checkInLocality = checkInLocality;
    }
}
