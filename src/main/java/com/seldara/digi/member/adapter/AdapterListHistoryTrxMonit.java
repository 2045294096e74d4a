/*
 * Binds monitoring history entries into rows showing a timestamp, a card name, a description, a
 * status icon and a signed amount. Each text field shows "-" when its source is null or empty.
 * Every bind sets each view again, so a recycled row keeps nothing from its previous entry, except
 * the amount colour when the new entry has no amount.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.member.model.MonitHistoryList;
import com.seldara.digi.ppob_modul.model.Product;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AdapterListHistoryTrxMonit extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Holds the caller's list object itself, so changes the caller makes to that list appear here
     * after the adapter is notified.
     */
    private List<MonitHistoryList> items = new ArrayList<>();
    private List<RecyclerView.ViewHolder> viewHolderList;

    public interface OnItemClickListener {
        void onItemClick(View view, Product obj, int id);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterListHistoryTrxMonit(Context ctx, List<MonitHistoryList> items){
        this.items = items;
        this.ctx = ctx;
        viewHolderList = new ArrayList<>();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView imv_status;
        public View lyt_parent;
        public TextView txt_tanggal, txt_nama, txt_transfer_via, txt_status, txt_nominal;
        public ImageButton more;

        public OriginalViewHolder(View v) {
            super(v);

            imv_status = (ImageView) v.findViewById(R.id.imv_status);
            txt_tanggal = (TextView) v.findViewById(R.id.txt_tanggal);
            txt_nama = (TextView) v.findViewById(R.id.txt_nama);
            txt_transfer_via = (TextView) v.findViewById(R.id.txt_transfer_via);
            txt_status = (TextView) v.findViewById(R.id.txt_status);
            txt_nominal = (TextView) v.findViewById(R.id.txt_nominal);

            lyt_parent = v.findViewById(R.id.lyt_prepaid_product_parent);

        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zh_item_list_history_monit,parent,false);
        OriginalViewHolder holder = new OriginalViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {

            OriginalViewHolder view = (OriginalViewHolder) holder;
            viewHolderList.add(holder);

            MonitHistoryList monitHistoryList = items.get(position);

            if (monitHistoryList.getUpdated_at() != null && !"".equals(monitHistoryList.getUpdated_at())) {
                String updateAt = monitHistoryList.getUpdated_at();
                // A timestamp shaped like "<date>T<time>.<fraction>" splits into exactly two
                // tokens, and only two are accepted. A value with no "T" or with more than one "T"
                // shows "-". So does a value ending in "T", because split drops the empty trailing
                // token.
                String[] token = updateAt.split("T");

                if (token.length > 1 && token.length < 3) {
                    String date = token[0];
                    // Only the part before the first dot is kept, which drops fractional seconds
                    // and anything after them; with no dot, the whole time token is kept, giving
                    // "<date> <time>".
                    String [] time = token[1].split("\\.");
                    String timenew = time[0];
                    String all = date + " " + timenew;

                    view.txt_tanggal.setText(all);

                } else {
                    view.txt_tanggal.setText("-");
                }
            } else {
                view.txt_tanggal.setText("-");
            }

            // A missing card object and a card with no name both show "-".
            if (monitHistoryList.getCard() != null) {

                if (monitHistoryList.getCard().getCard_name() != null && !"".equals(monitHistoryList.getCard().getCard_name())) {
                    view.txt_nama.setText(monitHistoryList.getCard().getCard_name());
                } else {
                    view.txt_nama.setText("-");
                }

            } else {
                view.txt_nama.setText("-");
            }

            if (monitHistoryList.getDescription() != null && !"".equals(monitHistoryList.getDescription())) {
                view.txt_transfer_via.setText(monitHistoryList.getDescription());
            } else {
                view.txt_transfer_via.setText("-");
            }

            // Any status other than the three known values gets the default icon. A null or empty
            // status clears the icon.
            if (monitHistoryList.getStatus() != null && !"".equals(monitHistoryList.getStatus())) {

                view.txt_status.setText(monitHistoryList.getStatus());

                if ("SUCCESS".equals(monitHistoryList.getStatus())) {
                    Tools.displayImageRound(ctx, view.imv_status, R.drawable.zh_virtualdebitcard_transferhijau);
                } else if ("FAILED".equals(monitHistoryList.getStatus())) {
                    Tools.displayImageRound(ctx, view.imv_status, R.drawable.zh_virtualdebitcard_historygagal);
                } else if ("REVERSAL".equals(monitHistoryList.getStatus())) {
                    Tools.displayImageRound(ctx, view.imv_status, R.drawable.zh_virtualdebitcard_refund);
                } else {
                    Tools.displayImageRound(ctx, view.imv_status, R.drawable.zh_virtualdebitcard_transferbiru);
                }

            } else {
                view.txt_status.setText("-");
                // Clearing the drawable stops a recycled row from showing the previous entry's
                // icon.
                view.imv_status.setImageDrawable(null);
            }

            if (monitHistoryList.getAmount() != null && !"".equals(monitHistoryList.getAmount())) {

                // Removes a fraction of only zeros, so "1500.0" becomes "1500". What remains must
                // parse as a decimal number, or NumberFormatException is thrown.
                String amount = monitHistoryList.getAmount().replaceAll("\\.0+$", "");

                // Any minus sign marks a debit. Every "-" is removed before parsing, and the row
                // turns red whatever the value. Example: "-1500.00" becomes "-1500" once the zero
                // fraction is stripped, then "1500", which is positive, so the text is "-Rp. "
                // followed by currencyFormat("1500").
                if (amount.contains("-")) {

                    amount = amount.replaceAll("-", "");

                    if (new BigDecimal(amount).signum() > 0) {
                        view.txt_nominal.setText("-Rp. " + Formatter.currencyFormat(amount));
                    } else {
                        // A zero amount such as "-0.0" reduces to "0" and shows plain "Rp. 0" with
                        // no minus sign, but the text is still red.
                        view.txt_nominal.setText("Rp. 0");
                    }

                    view.txt_nominal.setTextColor(Color.RED);

                } else {

                    // Amounts without a minus sign are shown in green, and zero again shows "Rp.
                    // 0".
                    if (new BigDecimal(amount).signum() > 0) {
                        view.txt_nominal.setText("Rp. " + Formatter.currencyFormat(amount));
                    } else {
                        view.txt_nominal.setText("Rp. 0");
                    }

                    view.txt_nominal.setTextColor(Color.GREEN);
                }

            } else {
                // The text colour is not reset here, so a recycled row keeps the colour that its
                // previous amount set.
                view.txt_nominal.setText("-");
            }

        }

    }



}
