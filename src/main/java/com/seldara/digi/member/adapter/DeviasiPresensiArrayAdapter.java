package com.seldara.digi.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seldara.digi.member.model.AttendanceDeviation;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of the attendance deviation reasons (GET api-members/info/attendancedeviation)
 * on the check-in screens (QR, OTS and face recognition). Each row, closed and dropped down,
 * shows the reason's description. The screens send spinner.getSelectedItem().toString() as the
 * chosen reason, and getItem returns the AttendanceDeviation itself, whose toString() is that
 * description.
 *
 * The row layout is the one the caller passes (item_deviasi_presensi). Its text goes to the
 * layout's TextView: the root itself when it is one, else the view with id android.R.id.text1,
 * else the first TextView inside it; a layout without any TextView gets one added.
 */
public class DeviasiPresensiArrayAdapter extends ArrayAdapter<AttendanceDeviation> {

    private final LayoutInflater inflater;
    private final int resource;

    public DeviasiPresensiArrayAdapter(Context context, int resource, List<AttendanceDeviation> deviations) {
        // A null list (an answer without content) shows an empty spinner, which the screens
        // answer with "Deviasi tidak ditemukan".
        super(context, resource, deviations != null ? deviations : new ArrayList<AttendanceDeviation>());
        this.inflater = LayoutInflater.from(context);
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return bindRow(position, convertView, parent);
    }

    private View bindRow(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        TextView text = findTextView(row);
        AttendanceDeviation deviation = getItem(position);
        String description = deviation != null ? deviation.toString() : null;
        text.setText(description != null ? description : "");
        return row;
    }

    private TextView findTextView(View row) {
        if (row instanceof TextView) {
            return (TextView) row;
        }
        View byId = row.findViewById(android.R.id.text1);
        if (byId instanceof TextView) {
            return (TextView) byId;
        }
        if (row instanceof ViewGroup) {
            TextView first = firstTextView((ViewGroup) row);
            if (first != null) {
                return first;
            }
            TextView added = new TextView(getContext());
            added.setId(android.R.id.text1);
            int padding = Math.round(12 * getContext().getResources().getDisplayMetrics().density);
            added.setPadding(padding, padding, padding, padding);
            ((ViewGroup) row).addView(added, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return added;
        }
        throw new IllegalStateException("The deviation row layout has no place for a TextView");
    }

    private static TextView firstTextView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView inner = firstTextView((ViewGroup) child);
                if (inner != null) {
                    return inner;
                }
            }
        }
        return null;
    }
}
