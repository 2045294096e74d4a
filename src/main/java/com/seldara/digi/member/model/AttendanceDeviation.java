package com.seldara.digi.member.model;

/**
 * One reason for checking in away from the office, as the deviation list answers it. The check-in
 * screens show these in a spinner and send spinner.getSelectedItem().toString() as the chosen
 * reason, so toString() gives the description.
 */
public class AttendanceDeviation {
    private String description;

    @Override
    public String toString() {
        return description;
    }
}
