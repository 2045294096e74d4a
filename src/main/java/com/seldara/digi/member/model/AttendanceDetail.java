/*
 * Holds a flat record of identity, date and time, office, location and question/answer fields as
 * private members with accessors and no logic. Gson maps a class like this by field rather than by
 * accessor, so JSON keys come from the field names or from the @SerializedName values.
 */
package com.seldara.digi.member.model;

import com.google.gson.annotations.SerializedName;

public class AttendanceDetail {
    @SerializedName("nik")
    private String nik;

    @SerializedName("phone")
    private String phone;

    @SerializedName("username")
    private String username;

    @SerializedName("email")
    private String email;
    @SerializedName("nama")
    private String nama;

    private String employeeId;
    private String attendanceDate;
    private String attendanceTime;
    private String attendanceTimeStr;
    private String officeName;
    private String absensiId;
    private String location;
    /**
     * idquestion and idanswer have no getters or setters, so callers cannot reach them; only Gson
     * or other reflection can fill or read them.
     */
    @SerializedName("idquestion")
    private String idquestion;
    @SerializedName("idanswer")
    private String idanswer;
    private Integer id;
    private String label;
    private Integer idJawaban;
    private String labeldesc;
    private String labeltype;
    private String attendanceDeviation;

    public String getAttendanceTimeStr() {
        return attendanceTimeStr;
    }

    public void setAttendanceTimeStr(String attendanceTimeStr) {
        this.attendanceTimeStr = attendanceTimeStr;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer idquestion) {
        this.id = idquestion;
    }

    public Integer getIdJawaban() {
        return idJawaban;
    }

    public void setIdJawaban(Integer idquestion) {
        this.idJawaban = idquestion;
    }

    /**
     * The accessor names say labelJawaban but they use the label field, so Gson reads and writes
     * the JSON key "label" while getter-based tools see a property named labelJawaban.
     */
    public String getLabelJawaban() {
        return label;
    }

    public void setLabelJawaban(String label) {
        this.label = label;
    }

    public String getLabeldesc() {
        return labeldesc;
    }

    public void setLabeldesc(String labeldesc) {
        this.labeldesc = labeldesc;
    }

    public String getLabeltype() {
        return labeltype;
    }

    public void setLabeltype(String labeltype) {
        this.labeltype = labeltype;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getAttendanceDate() {
        return attendanceDate;
    }

    public void setAttendanceDate(String attendanceDate) {
        this.attendanceDate = attendanceDate;
    }

    public String getAttendanceTime() {
        return attendanceTime;
    }

    public void setAttendanceTime(String attendanceTime) {
        this.attendanceTime = attendanceTime;
    }

    /**
     * Lowercase getofficeName/setofficeName still give bean tools a property named officeName, the
     * same as the field.
     */
    public String getofficeName() {
        return officeName;
    }

    public void setofficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getAbsensiId() {
        return absensiId;
    }

    public void setAbsensiId(String absensiId) {
        this.absensiId = absensiId;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }


    public String getAttendanceDeviation() {
        return attendanceDeviation;
    }

    public void setAttendanceDeviation(String attendanceDeviation) {
        this.attendanceDeviation = attendanceDeviation;
    }
}
