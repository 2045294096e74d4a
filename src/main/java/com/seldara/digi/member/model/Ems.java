/*
 * The id is set by the caller, and masterevent is read back as a list of EmsList entries, which is
 * null when absent.
 */
package com.seldara.digi.member.model;

import java.util.List;

public class Ems {
    private String id;
    private List<EmsList> masterevent;

    public void setId(String id) {
        this.id = id;
    }

    public List<EmsList> getMasterevent() {
        return masterevent;
    }
}
