/*
 * Plain Room entity whose getters and setters Room uses for each column.
 */
package com.seldara.digi.ppob_modul.model;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Row of table "Operator2" in M2PayDatabase: an operator's code and name.
 */
@Entity
public class Operator2 {
    /**
     * An id of 0 on insert lets Room assign a new one.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    /**
     * OperatorWithVoucher matches this column to topup_voucher.operator_code.
     */
    private String code;
    private String name;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
