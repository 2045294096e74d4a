/*
 * Shows WilayahPDAM regions by name in a bottom sheet, one row per region. Tapping a row writes
 * the region's name into PDAMActivity.wilayah, stores its code in PDAMActivity.kode_wilayah and
 * dismisses PDAMActivity.mBottomSheetDialog. The selection is handed back only through these
 * statics, so PDAMActivity must have them set while the sheet is open.
 */
package com.seldara.digi.ppob_modul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.model.WilayahPDAM;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;

import java.util.ArrayList;
import java.util.List;

public class WilayahPDAMAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;
    private List<WilayahPDAM> items = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Collects each bound holder once. The contains check stops recycled holders from being added
     * again.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;

    public interface OnItemClickListener {
        void onItemClick(View view, Product p, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    // Provide a suitable constructor (depends on the kind of dataset)
    public WilayahPDAMAdapter(Context context, List<WilayahPDAM> data) {
        // The region list is kept by reference. A null list makes getItemCount throw.
        this.items = data;
        ctx = context;
        viewHolderList = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.zb_dialog_wilayahpdam_item, parent, false);
        RecyclerView.ViewHolder vh = new OriginalViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // OriginalViewHolder is the only holder type this adapter creates, so this branch always
        // runs.
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }

            // The name and code are read once per bind and captured by the listener. The click
            // therefore sends the pair for the row as it was last bound.
            final String name = items.get(position).getName() ;

            // kode is never shown on screen. It only travels to PDAMActivity when the row is
            // tapped.
            final String kode = items.get(position).getKode() ;

            view.title.setText(name);
            view.parent_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View heding) {
                    PDAMActivity.wilayah.setText(name );
                    // The displayed name and the stored code always come from the same WilayahPDAM
                    // item, so they stay paired.
                    PDAMActivity.kode_wilayah = kode;
                    PDAMActivity.mBottomSheetDialog.dismiss();
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return items.size();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public LinearLayout parent_view;

        public OriginalViewHolder(View v) {
            super(v);
            // The zb_dialog_wilayahpdam_item layout must define a TextView with the tgl_bayar id.
            // Otherwise title stays null and setText throws when the row is bound.
            title = (TextView) v.findViewById(R.id.tgl_bayar);
            parent_view = (LinearLayout) v.findViewById(R.id.parent_view);
        }
    }
}
