package com.seldara.digi.member.model;

/**
 * One daily-limit option of the virtual card; the spinner stores its nominal.
 */
public class ListLimitHarian {
    private String nominal;

    public String getNominal() {
        return nominal;
    }
}
