package com.seldara.digi.ppob_modul.repositories;

import androidx.room.Dao;

/**
 * DAO over tables Operator2 and topup_voucher. No caller in the app runs a query through it yet,
 * so it declares no methods.
 */
@Dao
public interface OperatorDao {
}
