/*
 * Lists EmsList events, one row each with a title, a start line, an end line and the location. A
 * row tap first notifies the optional listener and then always opens EmsEventActivity with the
 * tapped item's id under "id_event". The per-row strings are stored in adapter fields while
 * binding, so they hold only the values of the last row bound.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.member.model.EmsList;
import com.seldara.digi.member.ui.member_ems.EmsEventActivity;

import java.util.ArrayList;
import java.util.List;

public class EmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EmsList> items = new ArrayList<>();
    private Context ctx;
    /**
     * Set from each holder's view as holders are created, so it holds the context of the most
     * recently created holder; the click handler starts EmsEventActivity with it.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Scratch fields rewritten on every bind, so none keeps a particular row's data; this is why
     * the click handler reads the id again from the list.
     */
    String id, timezone, title, tgl_mulai, jam_mulai, jam_akhir, tgl_selesai, lokasi;

    public interface OnItemClickListener {
        void onItemClick(View view, EmsList obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * The list must not be null, and it is kept by reference, so additions or removals need notify
     * calls before rows and positions match.
     */
    public EmsListAdapter(Context context, List<EmsList> items) {
        this.items = items;
        ctx = context;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView title_event, jam_mulai_event, jam_akhir_event, lokasi_event;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            title_event = (TextView) v.findViewById(R.id.title_event);
            jam_mulai_event = (TextView) v.findViewById(R.id.jam_mulai_event);
            jam_akhir_event = (TextView) v.findViewById(R.id.jam_akhir_event);
            lokasi_event = (TextView) v.findViewById(R.id.lokasi_event);
            lyt_parent = v.findViewById(R.id.lyt_parent_ems_list);
            mContext = v.getContext();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ems_list, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;
            final EmsList d = items.get(position);

            title = d.getNama();
            view.title_event.setText(title);
            jam_mulai = d.getJam_mulai();
            tgl_mulai = d.getTanggal();
            timezone = d.getTimezone();
            // The start line joins date, time and zone with spaces. For example, tanggal D,
            // jam_mulai 09:00 and timezone Z show "D 09:00 Z". The end line below uses tgl_selesai
            // and jam_selesai with the same timezone field.
            view.jam_mulai_event.setText(tgl_mulai + " " + jam_mulai + " " + timezone);
            jam_akhir = d.getJam_selesai();
            tgl_selesai = d.getTgl_selesai();
            view.jam_akhir_event.setText(tgl_selesai + " " + jam_akhir + " " + timezone);
            lokasi = d.getLokasi();
            view.lokasi_event.setText(lokasi);
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the index captured when this row was bound, not read at tap
                    // time, so after items are inserted or removed the adapter must be notified
                    // and rows rebound for taps to map to the right item.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                    // The event screen opens after the listener returns, and whether or not a
                    // listener is set, so a listener cannot stop the launch.
                    EmsList clickedItem = items.get(position);
                    id = clickedItem.getId();
                    Intent intent = new Intent(mContext, EmsEventActivity.class);
                    intent.putExtra("id_event", id);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows and no click handlers are attached.
        return items.size();
    }


}
