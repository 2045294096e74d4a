/*
 * Wrapper whose data list holds the transaction entries; the list is null when nothing filled it.
 */
package com.seldara.digi.member.model;

import java.util.List;

public class MonitHistory {
    private List<MonitHistoryList> data;

    public List<MonitHistoryList> getData() {
        return data;
    }
}
