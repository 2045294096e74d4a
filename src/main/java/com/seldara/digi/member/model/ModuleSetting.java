/*
 * Read-only status code and message; status is an int and reads 0 when absent.
 */
package com.seldara.digi.member.model;

public class ModuleSetting {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
