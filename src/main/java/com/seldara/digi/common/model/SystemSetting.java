/*
 * Getters only: sys_val and message stay null and status 0 unless the fields are filled
 * reflectively.
 */
package com.seldara.digi.common.model;

public class SystemSetting {
    private String sys_val;
    private int status;
    private String message;

    public String getSys_val() {
        return sys_val;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
