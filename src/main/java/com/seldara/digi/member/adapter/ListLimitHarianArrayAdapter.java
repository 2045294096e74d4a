package com.seldara.digi.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.ListLimitHarian;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter of the virtual card's daily-limit options (GET digi-card/daily_limit). Both the
 * closed spinner and its drop-down rows use the row layout the caller passes, showing the
 * option's nominal as rupiah, e.g. "5000000" as "Rp. 5.000.000". The callers read the chosen
 * option back with getItem(position).getNominal().
 */
public class ListLimitHarianArrayAdapter extends ArrayAdapter<ListLimitHarian> {

    private final int resource;
    private final LayoutInflater inflater;

    /**
     * A null list (a response without content) gives a spinner without options.
     */
    public ListLimitHarianArrayAdapter(Context context, int resource, List<ListLimitHarian> items) {
        super(context, resource, items != null ? items : new ArrayList<ListLimitHarian>());
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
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
        TextView text = (TextView) row.findViewById(R.id.txt_limit_harian);
        text.setText(label(getItem(position)));
        return row;
    }

    /** The nominal as "Rp. 1.000.000"; a missing or unreadable nominal is shown as is, or "-". */
    private static String label(ListLimitHarian item) {
        String nominal = item != null ? item.getNominal() : null;
        if (nominal == null || "".equals(nominal.trim())) {
            return "-";
        }
        try {
            return "Rp. " + Formatter.currencyFormat(nominal.trim());
        } catch (NumberFormatException e) {
            return nominal;
        }
    }
}
