/*
 * Read-only tracking settings: two int values with getters only, each reading 0 when not filled.
 */
package com.seldara.digi.member.model;

public class EmployeeTrackingConf {
    private int repeatingTime;
    private int deltaFinishingTimeInHour;

    public int getRepeatingTime() {
        return repeatingTime;
    }

    public int getDeltaFinishingTimeInHour() {
        return deltaFinishingTimeInHour;
    }
}
