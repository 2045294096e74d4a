/*
 * Shows a list of balance amounts as selectable chips for TarikSaldoActivity and keeps one of them
 * highlighted. A tap notifies the optional listener, records the tapped position in selectedItem,
 * writes the raw amount string into the static besar_tariksaldo view of TarikSaldoActivity, and
 * rebinds every row so the highlight moves. Binding shows each amount through
 * Formatter.currencyFormat and picks the blue or grey style by comparing the row's position with
 * selectedItem.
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
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoActivity;

import java.util.ArrayList;
import java.util.List;

public class PilihanSaldoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<String> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds each bound holder once; the contains check keeps a recycled holder from being added
     * twice.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;
    /**
     * -1 means nothing is selected, so every chip starts grey.
     */
    private int selectedItem = -1;

    public interface OnItemClickListener {
        void onItemClick(View view, String obj, int position);
    }

    public void setOnItemClickListener(final PilihanSaldoAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public PilihanSaldoAdapter(Context context, ArrayList<String> items) {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_dialog_pilihansaldo_item, parent, false);
        PilihanSaldoAdapter.OriginalViewHolder vh = new PilihanSaldoAdapter.OriginalViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PilihanSaldoAdapter.OriginalViewHolder) {
            final PilihanSaldoAdapter.OriginalViewHolder view = (PilihanSaldoAdapter.OriginalViewHolder) holder;
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }
            final String p = items.get(position);
            view.txtSaldo.setText(Formatter.currencyFormat(p));

            view.parent_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }

                    selectedItem = position;
                    String getValueHarga1 = items.get(position);
                    // Writes the unformatted item, not the formatted text shown on the chip, so
                    // the activity field gets the raw string; that static field must already be
                    // set before any tap.
                    TarikSaldoActivity.besar_tariksaldo.setText(p);
                    // Rebinding every row is what clears the old highlight; notifying only the
                    // tapped row would leave two chips blue.
                    notifyDataSetChanged();
                }
            });

            // Both branches set the background and the text color because holders are recycled and
            // may still carry the other style.
            if (selectedItem == position) {
                view.txtSaldo.setBackground(ctx.getResources().getDrawable(R.drawable.zb_button_shape_rounded_blue));
                view.txtSaldo.setTextColor(ctx.getResources().getColor(R.color.white));
            } else {
                view.txtSaldo.setBackground(ctx.getResources().getDrawable(R.drawable.zb_button_shape_rounded_grey));
                view.txtSaldo.setTextColor(ctx.getResources().getColor(R.color.abuabutext));
            }

        }

    }

    @Override
    public int getItemCount() { return this.items.size(); }

}
