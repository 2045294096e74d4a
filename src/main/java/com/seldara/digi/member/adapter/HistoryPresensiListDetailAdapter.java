/*
 * Shows one row per attendance entry from three parallel string lists, where index i of each list
 * holds the time, location and remark of the same entry. The row count comes from the time list,
 * so the location and remark lists must be at least as long or binding throws
 * IndexOutOfBoundsException. The constructor stores the lists as given, not copied, so the
 * caller's later changes appear on the next bind.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.ppob_modul.model.Product;

import java.util.ArrayList;
import java.util.List;

public class HistoryPresensiListDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private ArrayList<String> items_terakhir = new ArrayList<>();
    private ArrayList<String> items_lokasi = new ArrayList<>();
    /**
     * Has no initializer, so it is null until the constructor assigns it.
     */
    private ArrayList<String> items_keterangan;

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Gains each distinct holder once, on its first bind.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;


    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public HistoryPresensiListDetailAdapter(Context context, ArrayList<String> items, ArrayList<String> items2, ArrayList<String> items3) {
        this.items_terakhir = items;
        this.items_lokasi = items2;
        this.items_keterangan = items3;
        ctx = context;
        viewHolderList = new ArrayList<>();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView absen_terakhir;
        public TextView absen_lokasi;
        public TextView absen_keterangan;
        public LinearLayout parent_view;

        public OriginalViewHolder(View v) {
            super(v);

            absen_terakhir = (TextView) v.findViewById(R.id.absen_terakhir);
            absen_lokasi = (TextView) v.findViewById(R.id.absen_lokasi);
            absen_keterangan = (TextView) v.findViewById(R.id.absen_keterangan);
            parent_view = (LinearLayout) v.findViewById(R.id.parent_view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder vh = null;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.za_item_histori_presensi_detail, parent, false);
        vh = new OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder originalViewHolder = (OriginalViewHolder) holder;
           // contains is a linear scan, so each bind costs time in proportion to the number of
           // holders recorded so far.
           if (!viewHolderList.contains(holder)) {
               viewHolderList.add(holder);
           }
          String bb= items_terakhir.get(position);

            // Only a null entry becomes "-"; an empty string is shown as an empty field.
            if (bb != null ) {
                originalViewHolder.absen_terakhir.setText(bb);
            } else {
                originalViewHolder.absen_terakhir.setText("-");
            }

            String cc= items_lokasi.get(position);

            if (cc != null ) {
                originalViewHolder.absen_lokasi.setText(cc);
            } else {
                originalViewHolder.absen_lokasi.setText("-");
            }

            String dd= items_keterangan.get(position);

            if (dd != null ) {
                originalViewHolder.absen_keterangan.setText(dd);
            } else {
                originalViewHolder.absen_keterangan.setText("-");
            }

            originalViewHolder.parent_view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    }
            });

        }


    }

    @Override
    public int getItemCount() {
        // Sized by the time list alone, as noted for the parallel lists.
        return items_terakhir.size();
    }

}
