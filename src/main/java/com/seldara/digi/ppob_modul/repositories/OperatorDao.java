package com.seldara.digi.ppob_modul.repositories;

import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Transaction;

import com.seldara.digi.ppob_modul.model.OperatorWithVoucher;

/**
 * DAO over tables Operator2 and topup_voucher; OperatorDao_Impl is its generated implementation.
 */
@Dao
public interface OperatorDao {

    /**
     * The operator with this code and its vouchers (topup_voucher rows whose operator_code is that
     * code), read in one transaction; null when no operator has the code. An operator without
     * vouchers comes with an empty list.
     */
    @Transaction
    @Query("SELECT * FROM Operator2 WHERE code = :code")
    OperatorWithVoucher findOperatorWithVoucherByCode(String code);
}
