/*
 * Guava TypeToken subclass that captures the generic type List of member-model TransactionHistory
 * and stores the FragmentTabsHistorySaldo passed to its constructor.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import com.google.common.reflect.TypeToken;
import com.seldara.digi.member.model.TransactionHistory;

import java.util.List;

class SaldoTransactionHistoryListType extends TypeToken<List<TransactionHistory>> {
    final FragmentTabsHistorySaldo outer;
    SaldoTransactionHistoryListType(final FragmentTabsHistorySaldo outer){
        this.outer=outer;
    }
}
