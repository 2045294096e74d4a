/*
 * Binds Product items to prepaid product cards that show the name and sale price, and marks the
 * tapped card by colouring its price texts hijau_pnm while every other bound card goes back to
 * colorPrimary. The selection is held only in view colours: the adapter records each holder it
 * binds in viewHolderList and walks that list on every tap. The optional OnItemClickListener is
 * notified before the colours change.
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

public class AdapterGridPrepaidProductCard extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Every holder bound so far, without duplicates, including holders now off screen; a tap
     * resets colours across all of them.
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

    public AdapterGridPrepaidProductCard(Context context, List<Product> items) {
        this.items = items;
        ctx = context;
        viewHolderList = new ArrayList<>();
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepaid_product_card, parent, false);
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
            // Binding always resets both price colours, so a highlighted holder that gets recycled
            // comes back in colorPrimary.
            Product p = items.get(position);
            view.title.setText(p.getName());
            String nominalnya = String.valueOf(p.getNominal());

            // The head text is cleared and the whole price goes in the tail, as "Rp " followed by
            // the formatted hargaJual.
            view.priceHead.setText("");
            view.priceTail.setText("Rp " + Formatter.currencyFormat(String.valueOf(p.getHargaJual())));
            view.priceHead.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            view.priceTail.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional, and the colour change happens whether or not one
                    // is set.
                    if (mOnItemClickListener != null) {
                        // items.get(position) uses the bind-time position captured by the final
                        // parameter.
                        mOnItemClickListener.onItemClick(view, items.get(position), position);
                    }
                    for (RecyclerView.ViewHolder viewHolder : viewHolderList) {
                        // The cast holds because only OriginalViewHolder instances ever get into
                        // the list.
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
