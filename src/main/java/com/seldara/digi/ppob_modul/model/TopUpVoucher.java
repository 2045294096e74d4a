package com.seldara.digi.ppob_modul.model;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of table "topup_voucher" in M2PayDatabase: a voucher code and description, tied to an
 * operator by its code (column operator_code).
 */
@Entity(tableName = "topup_voucher")
public class TopUpVoucher {
    @PrimaryKey(autoGenerate = true)
    private long id;
    private String code;
    private String description;
    @ColumnInfo(name = "operator_code")
    private String operatorCode;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getOperatorCode() {
        return operatorCode;
    }

    public void setOperatorCode(String operatorCode) {
        this.operatorCode = operatorCode;
    }
}
