/*
 * Binds Product items to prepaid product cards inflated from item_prepaid_product_card_data,
 * showing each product's name and sale price. Tapping a card first notifies the optional
 * OnItemClickListener, then repaints the price texts of every holder recorded in viewHolderList in
 * colorPrimary, and finally paints the tapped card's prices hijau_pnm. No selected index is
 * stored; the highlight exists only as view colour.
 */
package com.seldara.digi.ppob_modul.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.ppob_modul.model.Product;

import java.util.ArrayList;
import java.util.List;

public class AdapterGridPrepaidProductCardData extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Collects each bound holder once and never drops any, so the reset loop on a tap also reaches
     * holders that are off screen.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;

    private List<Product> items = new ArrayList<>();

    private Context ctx;
    private OnItemClickListener mOnItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int position);
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public ImageButton more;

        public TextView priceHead;
        public TextView priceTail;

        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.prepaid_product_title);
            priceHead = (TextView) v.findViewById(R.id.prepaid_product_price_head);
            priceTail = (TextView) v.findViewById(R.id.prepaid_product_price_tail);
            lyt_parent = v.findViewById(R.id.lyt_prepaid_product_parent);
        }
    }

    public AdapterGridPrepaidProductCardData(Context context, List<Product> items) {
        this.items = items;
        ctx = context;
        viewHolderList = new ArrayList<>();
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain the four ids the holder looks up, or those fields end up null
        // and binding fails on them.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepaid_product_card_data, parent, false);
        return new OriginalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            final OriginalViewHolder view = (OriginalViewHolder) holder;
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }
            final RecyclerView.ViewHolder selectedViewHolder = holder;
            // Each bind sets both price colours back to colorPrimary, so a recycled holder loses
            // any highlight it had.
            Product p = items.get(position);
            view.title.setText(p.getName());
            String nominalnya = String.valueOf(p.getNominal());

            // The price is shown entirely in the tail as "Rp " plus the formatted hargaJual, and
            // the head is left blank.
            view.priceHead.setText("");
            view.priceTail.setText("Rp " + Formatter.currencyFormat(String.valueOf(p.getHargaJual())));
            view.priceHead.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            view.priceTail.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skipped when no listener has been set; the recolouring below still runs.
                    if (mOnItemClickListener != null) {
                        // Reports the item at the position captured when this holder was bound.
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                    for (RecyclerView.ViewHolder viewHolder : viewHolderList) {
                        // Every entry in the list is an OriginalViewHolder, because only holders
                        // that pass the instanceof check above are added.
                        OriginalViewHolder viewHolderOriginal = (OriginalViewHolder) viewHolder;
                        viewHolderOriginal.priceHead.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                        viewHolderOriginal.priceTail.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                    }
                    ((OriginalViewHolder) selectedViewHolder).priceHead.setTextColor(ctx.getResources().getColor(R.color.hijau_pnm));
                    ((OriginalViewHolder) selectedViewHolder).priceTail.setTextColor(ctx.getResources().getColor(R.color.hijau_pnm));
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
