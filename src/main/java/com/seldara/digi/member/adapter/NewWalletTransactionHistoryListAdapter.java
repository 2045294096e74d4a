/*
 * Fills a RecyclerView with wallet transaction rows and, when a row is tapped, opens a full-screen
 * bottom sheet with that transaction's details. onBindViewHolder formats each row from its
 * TransactionHistory: a date header shown only where the day changes, an in/out icon and label
 * from the debit-credit code, and the signed amount and balance. A row tap first notifies the
 * optional listener, then copies the item's values into instance fields and passes them to
 * getAlertStatus, which builds the sheet. The sheet is inflated with mContext, which is set only
 * when a view holder is constructed, so it relies on onCreateViewHolder having run first.
 */
package com.seldara.digi.member.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.TransactionHistory;

import java.util.ArrayList;
import java.util.List;

public class NewWalletTransactionHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's list, which is kept by reference and not copied, so a caller
     * that changes that list must notify the adapter itself.
     */
    private List<TransactionHistory> items = new ArrayList<>();

    /**
     * Context given to the constructor; it is used only to get the clipboard service in
     * getAlertStatus.
     */
    private Context ctx;
    /**
     * Overwritten with the item view's context by each new view holder; getAlertStatus uses it to
     * inflate the sheet, build the dialog and show the toast.
     */
    private Context mContext;

    /**
     * Optional; when it is null, row taps still open the detail sheet.
     */
    private NewWalletTransactionHistoryListAdapter.OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, TransactionHistory obj, int position);
    }

    public void setOnItemClickListener(final NewWalletTransactionHistoryListAdapter.OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public NewWalletTransactionHistoryListAdapter(Context context, List<TransactionHistory> items) {
        this.items = items;
        ctx = context;

    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public ImageView image_icon;
        public TextView tgl_trx, kondisi_trx, nama_trx, nomer_trx, nominal_trx, status_trx;
        public LinearLayout id_tab;
        public View lyt_parent;

        public OriginalViewHolder(View v) {
            super(v);
            image_icon = (ImageView) v.findViewById(R.id.image_icon);
            kondisi_trx = (TextView) v.findViewById(R.id.data_masuk);
            nama_trx = (TextView) v.findViewById(R.id.informasi_data);
            nomer_trx = (TextView) v.findViewById(R.id.nomor_data);
            nominal_trx = (TextView) v.findViewById(R.id.jumlah_data);
            status_trx = (TextView) v.findViewById(R.id.informasi_proses);
            tgl_trx = (TextView) v.findViewById(R.id.section_header);
            id_tab = (LinearLayout) v.findViewById(R.id.id_tab);
            lyt_parent = v.findViewById(R.id.data_klik);
            // Stores this view's context on the adapter, where getAlertStatus reads it; every
            // holder writes it, so the last one created wins.
            mContext = v.getContext();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zn_row_item_saldo, parent, false);
        NewWalletTransactionHistoryListAdapter.OriginalViewHolder vh = new NewWalletTransactionHistoryListAdapter.OriginalViewHolder(v);
        return vh;
    }

    /**
     * Sheet widgets and dialog from the most recent getAlertStatus call; each call replaces them,
     * and the copy button's handler reads transid through this field when tapped.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private ImageButton btn_copy_nova;
    private TextView tanggal_trans, head, stat, stat1, saldo1, rd, transid;
    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Detail values written by a row tap just before getAlertStatus is called; they hold whatever
     * the last tapped row set.
     */
    String transtype, amountnya, saldo, date, descr, debitcredit, head1, trans, tanggal;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof NewWalletTransactionHistoryListAdapter.OriginalViewHolder) {

            NewWalletTransactionHistoryListAdapter.OriginalViewHolder view = (NewWalletTransactionHistoryListAdapter.OriginalViewHolder) holder;

            final TransactionHistory p = items.get(position);

            String sections = "";
            // Reset to visible first because a recycled holder may still have the header hidden
            // from an earlier row.
            view.tgl_trx.setVisibility(View.VISIBLE);
            // A null or empty timestamp gives the header the text "-"; a non-empty one of 11
            // characters or fewer leaves the header empty but still visible.
            if (p.getDateTime() == null || "".equals(p.getDateTime())) {
                sections = "-";
            } else {
                if (p.getDateTime().length() > 11) {

                    // Show the date header only for the first item of each day
                    if (position < 1) {
                        view.tgl_trx.setVisibility(View.VISIBLE);
                    } else {
                        // Compares the day only with the previous item, so the list must already
                        // be grouped by day; for example, three rows on the same day show the
                        // header on the first and hide it on the other two.
                        if (Formatter.convertToDateOnly1(p.getDateTime()).equals(
                                Formatter.convertToDateOnly1(items.get(position - 1).getDateTime()))) {
                            view.tgl_trx.setVisibility(View.GONE);
                        } else {
                            view.tgl_trx.setVisibility(View.VISIBLE);
                        }
                    }

                    sections = Formatter.convertToDateOnly1(p.getDateTime());

                }
            }

            view.tgl_trx.setText(sections);

            // Any code other than "D" or "C" leaves the label empty and leaves the icon as this
            // holder last had it.
            String kondisi = "";
            if("D".equals(p.getDebitOrCredit())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_wallet_out);
                kondisi = "Pengeluaran";
            } else if ("C".equals(p.getDebitOrCredit())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_wallet_in);
                kondisi = "Pemasukan";
            }

            view.kondisi_trx.setText(kondisi);

            if(p.getBalance() == null || "".equals(p.getBalance())) {
                view.nomer_trx.setText("-");
            } else {
                view.nomer_trx.setText("Rp. " + Formatter.currencyFormat(String.valueOf(p.getBalance())));
            }

            // The amount area is hidden entirely when there is no amount; otherwise its sign comes
            // from the same debit-credit code, with debit shown as "-Rp. " and credit as "+Rp. ".
            if(p.getAmount() == null || "".equals(p.getAmount())){
                view.id_tab.setVisibility(View.GONE);
                view.nominal_trx.setText("-");
            }

            else {
                view.id_tab.setVisibility(View.VISIBLE);
                if("D".equals(p.getDebitOrCredit())) {
                    view.nominal_trx.setText("-Rp. " + Formatter.currencyFormat(String.valueOf(p.getAmount())));
                } else if ("C".equals(p.getDebitOrCredit())) {
                    view.nominal_trx.setText("+Rp. " + Formatter.currencyFormat(String.valueOf(p.getAmount())));
                } else {
                    view.nominal_trx.setText("-");
                }
            }

            // The listener uses the position captured at bind time, and each bind replaces the
            // previous listener with a new one.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's callback runs before the detail values are read and the sheet
                    // is built.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                    TransactionHistory pp = items.get(position);

                    transtype = (pp.getTransactionType());
                    amountnya = (pp.getAmount());
                    // The balance is formatted here, so getAlertStatus only adds the "Rp " prefix.
                    saldo = (Formatter.currencyFormat(pp.getBalance()));
                    if(pp.getDateTime()!=null && pp.getDateTime().length() >= 19){
                        // Keeps only the first 19 characters before formatting.
                        tanggal = (pp.getDateTime().substring(0,19));
                        date = (Formatter.convertToDateTimeMutasi(tanggal));
                    } else {
                        // Without a full date, the sheet shows this literal pattern as the date text.
                        tanggal = ("dd-mm-yyyy");
                        date = (tanggal);
                    }
                    head1 = ("Detail Mutasi");
                    debitcredit = (pp.getDebitOrCredit());
                    descr = (pp.getDescription());

                    // A null transaction id becomes "-", which is also what the copy button then
                    // puts on the clipboard.
                    if(pp.getTransId() !=null){
                        trans = (pp.getTransId());
                    }else{
                        trans = ("-");
                    }

                    getAlertStatus(head1, transtype, amountnya, saldo, date, descr, debitcredit, trans);

                }
            });

        }
    }


    /**
     * The parameters shadow the fields of the same names, so the sheet is built from the
     * arguments, while the views it finds are stored into the sheet fields.
     */
    private void getAlertStatus(String head1, String transtype, String amountnya, String saldo, String date, String descr, String debitcredit, String trans) {

        View sheetView = LayoutInflater.from(mContext).inflate(R.layout.dialog_event3, null);
        head = sheetView.findViewById(R.id.header_produk);
        head.setText(head1);

        tanggal_trans = sheetView.findViewById(R.id.tanggal_trans);

        tanggal_trans.setText(date);

        stat = sheetView.findViewById(R.id.stat);

        stat.setText(transtype);

        stat1 = sheetView.findViewById(R.id.stat2);

        TextView data_masuk = sheetView.findViewById(R.id.data_masuk1);

        ImageView image_icon = sheetView.findViewById(R.id.image_icon1);

        ImageView imgsts = sheetView.findViewById(R.id.imgsts);

        // Only a null amount counts as missing here, whereas the row also treats an empty string
        // as missing; the failed-status image is shown for a missing amount or for an unknown
        // debit-credit code.
        if(amountnya == null){
            stat1.setText("-");
            data_masuk.setText("-");
            imgsts.setImageResource(R.drawable.zq_riwayat_status_gagal);
        } else {
            if("D".equals(debitcredit)) {
                stat1.setText("-Rp. " + Formatter.currencyFormat(String.valueOf(amountnya)));
                image_icon.setImageResource(R.drawable.zp_icon_aktivitas_wallet_out);
                data_masuk.setText("Pengeluaran");
            } else if ("C".equals(debitcredit)) {
                stat1.setText("+Rp. " + Formatter.currencyFormat(String.valueOf(amountnya)));
                image_icon.setImageResource(R.drawable.zp_icon_aktivitas_wallet_in);
                data_masuk.setText("Pemasukan");
            } else {
                stat1.setText("-");
                data_masuk.setText("-");
                imgsts.setImageResource(R.drawable.zq_riwayat_status_gagal);
            }
        }

        saldo1 = sheetView.findViewById(R.id.saldo);

        saldo1.setText("Rp " + saldo);

        rd = sheetView.findViewById(R.id.rd);
        rd.setText(descr);

        transid = sheetView.findViewById(R.id.transid);
        transid.setText(trans);

        btn_copy_nova = sheetView.findViewById(R.id.btn_copy_nova);
        // The clipboard comes from the constructor context, while the dialog and toast use
        // mContext.
        myClipboard = (ClipboardManager)ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        btn_copy_nova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever the transaction id view shows at tap time, "-" included.
                String text = transid.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(mContext, "Berhasil di Copy !", Toast.LENGTH_SHORT).show();
            }
        });

        mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(sheetView);
        // The full-screen size is set before show, and the translucent status flag is added to the
        // dialog's window after show.
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.show();
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the count reflects changes to that list at once.
        return this.items.size();
    }


}
