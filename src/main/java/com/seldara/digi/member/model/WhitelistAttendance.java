package com.seldara.digi.member.model;

/**
 * Content of the attendance-whitelist answer. Callers only look at the envelope's status, so
 * no field is read.
 */
public class WhitelistAttendance {
}
