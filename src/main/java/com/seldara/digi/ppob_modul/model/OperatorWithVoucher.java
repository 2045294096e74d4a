package com.seldara.digi.ppob_modul.model;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

/**
 * An operator (table "Operator2") with its top-up vouchers (table "topup_voucher"): a voucher
 * belongs to the operator whose code is in its operator_code column. Read through
 * OperatorDao.findOperatorWithVoucherByCode.
 */
public class OperatorWithVoucher {
    @Embedded
    private Operator2 operator;

    @Relation(parentColumn = "code", entityColumn = "operator_code", entity = TopUpVoucher.class)
    private List<TopUpVoucher> voucherList;

    public Operator2 getOperator() {
        return operator;
    }

    public void setOperator(Operator2 operator) {
        this.operator = operator;
    }

    public List<TopUpVoucher> getVoucherList() {
        return voucherList;
    }

    public void setVoucherList(List<TopUpVoucher> voucherList) {
        this.voucherList = voucherList;
    }
}
