package com.seldara.digi.ppob_modul.repositories;

import android.content.Context;

import com.seldara.digi.architecture.database.M2PayDatabase;
import com.seldara.digi.ppob_modul.model.OperatorWithVoucher;

/**
 * Operators and their top-up vouchers as kept in the app's database (M2PayDatabase, tables
 * Operator2 and topup_voucher).
 */
public class OperatorRepository {
    private OperatorDao operatorDao;

    public OperatorRepository(Context context) {
        M2PayDatabase db = M2PayDatabase.getInstance(context);
        operatorDao = db.operatorDao();
    }

    /**
     * The operator with this code (e.g. "IM3") and its vouchers; null when the database holds no
     * such operator.
     */
    public OperatorWithVoucher findOperatorWithVoucherByCode(String code) {
        return operatorDao.findOperatorWithVoucherByCode(code);
    }
}
