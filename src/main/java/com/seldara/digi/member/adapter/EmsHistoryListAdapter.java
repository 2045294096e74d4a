/*
 * Shows EmsHistoryList items as rows holding a time and a date, both derived from each item's
 * created_at string through the Formatter helpers. The list is kept by reference and indexed
 * directly while binding, so it must stay in step with the notify calls made on this adapter.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.EmsHistoryList;
import com.seldara.digi.member.model.EmsRiwayatList;

import java.util.ArrayList;
import java.util.List;

public class EmsHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    private String TAG = "EmsRiwayat";
    private List<EmsHistoryList> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    private RecyclerView recyclerView;

    private String jam, url_sertifikat;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(View view, EmsRiwayatList obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The list must not be null, since getItemCount calls size on it directly.
     */
    public EmsHistoryListAdapter(Context context, List<EmsHistoryList> items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView ems_jam, ems_tanggal;

        public OriginalViewHolder(View v) {
            super(v);
            ems_jam = (TextView) v.findViewById(R.id.ems_jam);
            ems_tanggal = (TextView) v.findViewById(R.id.ems_tanggal);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ems_history_list, parent, false);
        return new EmsHistoryListAdapter.OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only holders created by this adapter are bound; any other holder type is left unchanged.
        if (holder instanceof EmsHistoryListAdapter.OriginalViewHolder) {
            EmsHistoryListAdapter.OriginalViewHolder view = (EmsHistoryListAdapter.OriginalViewHolder) holder;
            EmsHistoryList d = items.get(position);
            // A single created_at string feeds both conversions, so the time and date cells of a
            // row always come from the same value; what they show for null or unexpected input is
            // decided by Formatter.
            String datetimeStr = d.getCreated_at();
            String onlyTime = Formatter.convertToTimeOnly(datetimeStr);
            String onlyDate = Formatter.convertToDateOnly(datetimeStr);
            // View Binder
            view.ems_jam.setText(onlyTime);
            view.ems_tanggal.setText(onlyDate);

        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return items.size();
    }


}
