package com.seldara.digi.member.model;

/**
 * Content of the mood-survey question answer (AttendanceAPI). No existing caller reads a field.
 */
public class MoodSurveyPresensi {
}
