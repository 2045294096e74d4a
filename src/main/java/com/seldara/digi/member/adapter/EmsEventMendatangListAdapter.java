/*
 * Shows a list of EmsEventList items, one row each with the event name, its location and two lines
 * for start and end. Tapping a row passes that item and its current adapter position to the
 * listener set through setOnItemClickListener. The list is kept by reference, so changes to it
 * need RecyclerView notify calls before rows reflect them.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.member.model.EmsEventList;

import java.util.ArrayList;
import java.util.List;

public class EmsEventMendatangListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private String TAG = "EmsEventMendatang";
    private List<EmsEventList> items = new ArrayList<>();
    private Context ctx;
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    private String jam;

    public interface OnItemClickListener {
        void onItemClick(View view, EmsEventList obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The list must not be null, since getItemCount and onBindViewHolder use it directly.
     */
    public EmsEventMendatangListAdapter(Context context, List<EmsEventList> items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView nama_event, tanggal_event, waktu_event, lokasi_event,waktu_event_selesai;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            nama_event = (TextView) v.findViewById(R.id.nama_event);
            tanggal_event = (TextView) v.findViewById(R.id.tanggal_event);
            waktu_event = (TextView) v.findViewById(R.id.waktu_event);
            lokasi_event = (TextView) v.findViewById(R.id.lokasi_event);
            lyt_parent = v.findViewById(R.id.lyt_parent_ems_list);
            waktu_event_selesai = (TextView) v.findViewById(R.id.waktu_event_selesai);
            mContext = v.getContext();

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ems_event_mendatang_list, parent, false);
        return new OriginalViewHolder(v);
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only holders from this adapter's onCreateViewHolder are bound; any other holder type is
        // left untouched.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            final EmsEventList d = items.get(position);
            view.nama_event.setText(d.getNama());
            view.lokasi_event.setText(d.getLokasi());
            // Each line is time, timezone, then the first 10 characters of the date string. For
            // example, start time 09:00, timezone Z and date value ABCDEFGHIJKL render "09:00 Z,
            // ABCDEFGHIJ". A date shorter than 10 characters throws
            // StringIndexOutOfBoundsException, and a null date throws NullPointerException.
            view.waktu_event.setText(d.getJam_mulai()+" "+d.getTimezone()+", "+ d.getTgl_mulai().substring(0,10));
            view.waktu_event_selesai.setText(d.getJam_selesai()+" "+d.getTimezone()+", "+ d.getTgl_selesai().substring(0,10));
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener set, a tap does nothing.
                    if (mOnItemClickListener != null) {
                        // Passes the row's current position in the adapter.
                        int pos = view.getAdapterPosition();
                        // NO_POSITION is reported for a row that was removed or is pending layout
                        // after a data change, so the tap is dropped instead of reading a stale
                        // index.
                        if (pos == RecyclerView.NO_POSITION) return;
                        mOnItemClickListener.onItemClick(v, items.get(pos), pos);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
