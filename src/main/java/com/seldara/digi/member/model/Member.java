/*
 * A mutable bean for the member row: every field has both a getter and a setter, through which
 * Room reads and writes the private fields. The same object is stored and exchanged, so a field
 * added here becomes both a column and a JSON key. Renaming a field changes the JSON key, and it
 * also changes the column unless a ColumnInfo name pins it.
 */
package com.seldara.digi.member.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The signed-in member, stored as the single row of table "Member" and exchanged with the server
 * as JSON. Columns are the ones M2PayDatabase_Impl and MemberDao_Impl read and write; user_name and
 * full_name are the column names of userName and name. Gson uses the field names as JSON keys.
 */
@Entity
public class Member {
    /**
     * With autoGenerate, Room assigns the id on insert when it is 0, the default of an unset long;
     * an id that is already set addresses that row instead.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String nik;
    /**
     * The column is user_name while the field and JSON key stay userName, so renaming the field
     * changes the key but not the column.
     */
    @ColumnInfo(name = "user_name")
    private String userName;
    private String email;
    private String password;
    /**
     * The same split applies here: the column is full_name, while the field and JSON key are name.
     */
    @ColumnInfo(name = "full_name")
    private String name;
    private String dob;
    private String entityName;
    private String groupName;
    private String memberId;
    private String walletId;
    private String absensiId;
    /**
     * oldpassword is a separate field from password, so one object can carry both values at once.
     */
    private String oldpassword;
    private String simcardId;
    private String noHp;
    /**
     * A primitive boolean, so it reads false until set and cannot be null.
     */
    private boolean login;
    private String timeZone;
    private String appVersion;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNik() {
        return nik;
    }

    public void setNik(String nik) {
        this.nik = nik;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getWalletId() {
        return walletId;
    }

    public void setWalletId(String walletId) {
        this.walletId = walletId;
    }

    public String getAbsensiId() {
        return absensiId;
    }

    public void setAbsensiId(String absensiId) {
        this.absensiId = absensiId;
    }

    public String getOldpassword() {
        return oldpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public String getSimcardId() {
        return simcardId;
    }

    public void setSimcardId(String simcardId) {
        this.simcardId = simcardId;
    }

    public String getNoHp() {
        return noHp;
    }

    public void setNoHp(String noHp) {
        this.noHp = noHp;
    }

    /**
     * The getter uses the is prefix, which Room and bean-style readers accept for a boolean field
     * named login.
     */
    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
