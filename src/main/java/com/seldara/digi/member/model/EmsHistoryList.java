/*
 * Read-only entry of EmsRiwayatList.history that holds only its creation time, as text.
 */
package com.seldara.digi.member.model;

public class EmsHistoryList {
    private String created_at;

    public String getCreated_at() {
        return created_at;
    }
}
