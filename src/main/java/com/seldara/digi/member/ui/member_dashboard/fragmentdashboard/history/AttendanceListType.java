/*
 * Guava TypeToken subclass that captures the generic type List of Attendance and stores the
 * FragmentTabsHistoryPresensi passed to its constructor.
 */
package com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history;

import com.google.common.reflect.TypeToken;
import com.seldara.digi.member.model.Attendance;

import java.util.List;

class AttendanceListType extends TypeToken<List<Attendance>> {
    final FragmentTabsHistoryPresensi outer;
    AttendanceListType(final FragmentTabsHistoryPresensi outer){
        this.outer=outer;
    }
}
