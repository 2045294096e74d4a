/*
 * Shows balance amounts as selectable cards and keeps one card highlighted; each card is labelled
 * "Rp ", then the formatted value, then ",-". A tap notifies the optional listener with the raw
 * string, stores the position in selectedItem and rebinds every row so that only that card is
 * styled blue. Unlike PilihanSaldoAdapter, it writes nothing to any activity, so the listener is
 * the only way a caller learns the choice.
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
import com.seldara.digi.common.utils.Formatter;

import java.util.ArrayList;
import java.util.List;

public class PilihanSaldoMonitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> items = new ArrayList<>();
    private Context ctx;
    private PilihanSaldoMonitAdapter.OnItemClickListener mOnItemClickListener;
    private List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * -1 means no card is selected, and it stays so until the first tap; the stored position is
     * not adjusted if the items change.
     */
    private int selectedItem = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, String obj, int position);
    }

    public void setOnItemClickListener(final PilihanSaldoMonitAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public PilihanSaldoMonitAdapter(Context context, ArrayList<String> items) {
        this.items = items;
        ctx = context;
        viewHolderList = new ArrayList<>();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public TextView txtSaldo;
        public LinearLayout parent_view;

        public OriginalViewHolder(View view) {
            super(view);
            txtSaldo = (TextView) view.findViewById(R.id.txtSaldo);
            parent_view = (LinearLayout) view.findViewById(R.id.parent_view);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zh_dialog_pilihansaldo_monit_item, parent, false);
        PilihanSaldoMonitAdapter.OriginalViewHolder vh = new PilihanSaldoMonitAdapter.OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PilihanSaldoMonitAdapter.OriginalViewHolder) {
            final PilihanSaldoMonitAdapter.OriginalViewHolder view = (PilihanSaldoMonitAdapter.OriginalViewHolder) holder;
            // Records each holder once, even when the same holder is rebound to other positions.
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }
            final String p = items.get(position);
            view.txtSaldo.setText("Rp " + Formatter.currencyFormat(p) + ",-");

            // The position captured at bind time decides both the item passed to the listener and
            // the new selection.
            view.parent_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }

                    selectedItem = position;
                    String getValueHarga1 = items.get(position);
                    // A full rebind restyles both the previously selected card and the new one.
                    notifyDataSetChanged();
                }
            });

            // Each bind sets both the background and the text color, so a recycled card never
            // keeps the style from its old position.
            if (selectedItem == position) {
                view.txtSaldo.setBackground(ctx.getResources().getDrawable(R.drawable.zh_card_shape_rounded_blue_dua));
                view.txtSaldo.setTextColor(ctx.getResources().getColor(R.color.blue_header_pnmdigi));
            } else {
                view.txtSaldo.setBackground(ctx.getResources().getDrawable(R.drawable.zh_card_shape_rounded_grey_dua));
                view.txtSaldo.setTextColor(ctx.getResources().getColor(R.color.abuabutext));
            }

        }

    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

}
