/*
 * Read-only holder of six fields with getters only and no setters or constructor, so id and status
 * stay 0 and the strings stay null unless filled by reflection.
 */
package com.seldara.digi.ppob_modul.model;

public class PrepaidTransactionResponse {
    private int id;
    private int status;
    private String msisdn;
    private String sn;
    private String statusBiller;
    private String keterangan;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getSn() {
        return sn;
    }

    public String getStatusBiller() {
        return statusBiller;
    }

    public String getKeterangan() {
        return keterangan;
    }
}
