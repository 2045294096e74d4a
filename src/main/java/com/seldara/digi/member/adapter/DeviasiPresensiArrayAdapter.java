package com.seldara.digi.member.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.seldara.digi.member.model.AttendanceDeviation;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of the attendance deviation reasons (GET api-members/info/attendancedeviation)
 * on the check-in screens (QR, OTS and face recognition). Each row, closed and dropped down, is
 * the caller's row layout (item_deviasi_presensi, a TextView) showing the reason's toString(), its
 * description. The screens send spinner.getSelectedItem().toString() as the chosen reason.
 */
public class DeviasiPresensiArrayAdapter extends ArrayAdapter<AttendanceDeviation> {

    public DeviasiPresensiArrayAdapter(Context context, int resource, List<AttendanceDeviation> deviations) {
        // A null list (an answer without content) shows an empty spinner, which the screens
        // answer with "Deviasi tidak ditemukan".
        super(context, resource, deviations != null ? deviations : new ArrayList<AttendanceDeviation>());
    }
}
