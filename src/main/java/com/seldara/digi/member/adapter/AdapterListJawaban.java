/*
 * Shows AttendanceDetail answers as single-choice rows using the prepaid product card layout. The
 * title shows the answer label, and the two price fields act only as colour markers for the
 * selection. The selection exists only in those colours and is not stored anywhere, so rebinding a
 * highlighted row paints it back to primary.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.member.model.AttendanceDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for AttendanceDetail rows; tapping a row highlights it in green, turns every other
 * bound row back to the primary colour and hands the row's answer to the registered listener.
 */
public class AdapterListJawaban extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;
    private Context ctx;

    private List<AttendanceDetail> jawaban = new ArrayList<>();
    /**
     * Grows on every bind, so a recycled holder can be listed more than once; the click handler
     * walks this list to reset colours, and a repeated entry simply gets the same colour twice.
     */
    private List<RecyclerView.ViewHolder> viewHolderList;

    public interface OnItemClickListener {
        void onItemClick(View view, AttendanceDetail obj, int id);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterListJawaban(Context ctx, List<AttendanceDetail> jawaban){
        this.jawaban = jawaban;
        this.ctx = ctx;
        viewHolderList = new ArrayList<>();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public View lyt_parent;
        public TextView  title, priceHead, priceTail;
        public ImageButton more;

        public OriginalViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.prepaid_product_title);
            priceHead = (TextView) v.findViewById(R.id.prepaid_product_price_head);
            priceTail = (TextView) v.findViewById(R.id.prepaid_product_price_tail);
            lyt_parent = v.findViewById(R.id.lyt_prepaid_product_parent);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_prepaid_product_card,parent,false);
        OriginalViewHolder holder = new OriginalViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return jawaban.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {

            OriginalViewHolder view = (OriginalViewHolder) holder;
            viewHolderList.add(holder);

            AttendanceDetail jawaban_ = jawaban.get(position);
            view.title.setText(jawaban_.getLabelJawaban());


            // Each bind resets the markers to primary, so a holder that was highlighted for an
            // earlier row does not carry the green into the row it now shows.
            view.priceHead.setText("");
            view.priceHead.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
            view.priceTail.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // reset every bound item, then highlight the selected one
                    for (RecyclerView.ViewHolder viewHolder : viewHolderList) {

                        // The cast holds because the bind step adds only holders that passed the
                        // instanceof check.
                        OriginalViewHolder oldView = (OriginalViewHolder) viewHolder;
                        oldView.priceHead.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                        oldView.priceTail.setTextColor(ctx.getResources().getColor(R.color.colorPrimary));
                    }

                    view.priceHead.setTextColor(ctx.getResources().getColor(R.color.hijau_pnm));
                    view.priceTail.setTextColor(ctx.getResources().getColor(R.color.hijau_pnm));

                    if (mOnItemClickListener != null) {
                        // The listener receives the answer object and position captured when the
                        // row was bound, not values looked up again at tap time.
                        mOnItemClickListener.onItemClick(v, jawaban_, position);
                    }
                }
            });

        }
    }

}
