/*
 * Guava TypeToken subclass that captures the generic type List of PPOB-module TransactionHistory
 * and stores the FragmentTabsHistoryPPOB passed to its constructor.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import com.google.common.reflect.TypeToken;
import com.seldara.digi.ppob_modul.model.TransactionHistory;

import java.util.List;

class PPOBTransactionHistoryType extends TypeToken<List<TransactionHistory>> {

    final FragmentTabsHistoryPPOB outer;
    PPOBTransactionHistoryType(final FragmentTabsHistoryPPOB outer){
        this.outer=outer;
    }
}
