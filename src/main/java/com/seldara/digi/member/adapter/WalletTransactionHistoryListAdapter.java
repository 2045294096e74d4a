/*
 * Shows a list of wallet transactions as RecyclerView rows, and opens a full-screen bottom sheet
 * with the details of a row when it is tapped. When onCreateViewHolder builds a row, the holder
 * stores the row's context in mContext, and getAlertStatus later builds the sheet with it.
 * onBindViewHolder chooses the icon, sign and colour from the debit/credit flag, then sets a click
 * listener. That listener first notifies the optional OnItemClickListener, then copies the item's
 * fields into shared adapter fields and passes them to getAlertStatus.
 */
package com.seldara.digi.member.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.TransactionHistory;

import java.util.ArrayList;
import java.util.List;

public class WalletTransactionHistoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty default with the caller's own list, so the adapter and
     * the caller share one list object.
     */
    private List<TransactionHistory> items = new ArrayList<>();
    private Context ctx;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Scratch fields that each row click overwrites before calling getAlertStatus, so they only
     * ever hold the last tapped item's values.
     */
    String transtype,amountnya,saldo,date;

    String descr,debitcredit,trans;
    String head1,tanggal;
    /**
     * Views of the detail sheet; getAlertStatus reassigns them on every call, and the copy button
     * reads transid through this field, so it sees the most recently built sheet.
     */
    @Nullable private TextView saldo1;
    @Nullable private TextView stat;
    @Nullable private TextView stat1;
    @Nullable private TextView rd;
    @Nullable private TextView head;
    @Nullable private TextView transid;
    @Nullable private TextView tanggal_trans;
    @Nullable
    private ImageButton btn_copy_nova;


    /**
     * The clipboard service is fetched each time a sheet is built, and the clip is rebuilt on each
     * copy tap.
     */
    private ClipboardManager myClipboard;
    private ClipData myClip;

    /**
     * Optional callback; rows still open the detail sheet when no listener is set.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, TransactionHistory obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public WalletTransactionHistoryListAdapter(Context context, List<TransactionHistory> items) {
        this.items = items;
        ctx = context;
    }


    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView subtitle;
        public TextView description;
        public TextView description_status;
        public View lyt_parent;
        public ImageView image_transaksi;

        public OriginalViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image_histori_trx);
            image_transaksi = v.findViewById(R.id.image_histori_trx_transaksi);
            title = v.findViewById(R.id.text_title_histori_trx);
            subtitle = v.findViewById(R.id.text_subtitle_histori_trx);
            description = v.findViewById(R.id.text_description_histori_trx);
            description_status = v.findViewById(R.id.text_subtitle_histori_trx_status);
            lyt_parent = v.findViewById(R.id.lyt_parent_history_trx);
            // Shares the row's context with the whole adapter; getAlertStatus inflates its layout
            // and creates its dialog with mContext, which is already set by the time any row can
            // be clicked.
            mContext = v.getContext();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_histroy_trx, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder v = (OriginalViewHolder) holder;
            TransactionHistory data = items.get(position);
            String amountDesc = "";
            String title = "";
            String description = "";
            // Rows are recycled, so the secondary image is hidden again on every bind.
            v.image_transaksi.setVisibility(View.GONE);
            // "D" gets a red "-" sign and "C" a green "+". In both cases "Transfer" and "Top Up"
            // each get their own icon and any other type gets a third icon.
            if ("D".equals(data.getDebitOrCredit())) {
                if(data.getTransactionType().equals("Transfer"))
                    v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_transfer));
                else if(data.getTransactionType().equals("Top Up"))
                    v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_topup));
                else
                    v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_beli));
                v.description_status.setTextColor(Color.RED);
                amountDesc = "-";
            } else if ("C".equals(data.getDebitOrCredit())) {
                if(data.getTransactionType().equals("Transfer"))
                    v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_transfer));
                else if(data.getTransactionType().equals("Top Up"))
                    v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_topup));
                else
                    v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_beli));
                v.description_status.setTextColor(Color.GREEN);
                amountDesc = "+";
            } else {
                // Neither D nor C gives no sign and sets no colour, so the status text keeps the
                // colour it had when the view was last bound.
                v.image.setBackgroundDrawable(ContextCompat.getDrawable(ctx, R.drawable.y_mutasi_beli));
            }

            description = data.getDescription();
            title = "";
            // The row title is the raw date-time string, or empty when it is null.
            if (data.getDateTime() != null) {
                title = data.getDateTime();
            }
            v.title.setText(title);
            // For a debit with amount "50000" the text becomes "-Rp. " followed by
            // Formatter.currencyFormat("50000"); a null or empty amount leaves only the sign, or
            // an empty string when there is no flag.
            amountDesc += (data.getAmount() != null && !"".equals(data.getAmount()) ? "Rp. " + Formatter.currencyFormat(data.getAmount()):"");
            v.subtitle.setText(data.getTransactionType());
            // The balance is always formatted and prefixed with "Saldo Rp.", unlike the amount,
            // which is checked first.
            v.description.setText("Saldo Rp."+Formatter.currencyFormat(data.getBalance()));
            v.description_status.setText(amountDesc);

            // The inner click listener needs an effectively final copy of the signed amount text.
            final String amountText = amountDesc;
            v.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The external listener runs before the sheet opens, with the position
                    // captured at bind time.
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }
                    TransactionHistory data = items.get(position);
                    transtype = data.getTransactionType();
                    amountnya = amountText;
                    saldo = Formatter.currencyFormat(data.getBalance());
                    if (data.getDateTime() != null) {
                        // Only the first 19 characters go to the formatter, so the date-time must
                        // be at least that long; a null date shows the literal placeholder
                        // unchanged.
                        tanggal = data.getDateTime().substring(0, 19);
                        date = Formatter.convertToDateTimeMutasi(tanggal);
                    } else {
                        tanggal = "dd-mm-yyyy";
                        date = tanggal;
                    }

                    head1 = "Detail Mutasi";
                    debitcredit = data.getDebitOrCredit();
                    descr = data.getDescription();
                    // A missing transaction id shows as "-" in the sheet and is what the copy
                    // button copies.
                    if(data.getTransId() != null){
                        trans = data.getTransId();
                    }else{
                        trans = "-";
                    }
                    // head1 is always "Detail Mutasi", and the sign in amountnya matches the
                    // colour chosen from debitcredit in the sheet.
                    getAlertStatus(head1,transtype,amountnya,saldo,date,descr,debitcredit,trans);

                }
            });
        }
    }

    private BottomSheetDialog mBottomSheetDialog;
    private Context mContext;


    /**
     * Inflates the detail layout, fills each field from the arguments and shows it in a new bottom
     * sheet. Each call creates a new dialog and replaces mBottomSheetDialog.
     */
    private void getAlertStatus(String head2,String transtype,String amountnya,String saldo,String date,String descr,String debit,String trans) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_event3, null);
        head = view.findViewById(R.id.header_produk);
        head.setText(head2);
        tanggal_trans = view.findViewById(R.id.tanggal_trans);
        tanggal_trans.setText(date);

        stat = view.findViewById(R.id.stat);
        stat.setText(transtype);
        stat1 = view.findViewById(R.id.stat2);
        stat1.setText(amountnya);
        // As in the row, only "D" and "C" recolour the amount; any other flag keeps the layout's
        // default colour.
        if ("D".equals(debit)) {
            stat1.setTextColor(Color.RED);

        } else if ("C".equals(debit)) {
            stat1.setTextColor(Color.GREEN);

        }

        saldo1 = view.findViewById(R.id.saldo);
        // saldo arrives already formatted, so only the "Rp " prefix is added here.
        saldo1.setText("Rp "+saldo);
        rd = view.findViewById(R.id.rd);
        rd.setText(descr);
        transid = view.findViewById(R.id.transid);
        transid.setText(trans);

        btn_copy_nova = view.findViewById(R.id.btn_copy_nova);
        myClipboard =  (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        btn_copy_nova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies whatever text transid shows at the moment of the tap.
                String text = transid.getText().toString();
                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);
                Toast.makeText(mContext,"Berhasil di Copy !", Toast.LENGTH_SHORT).show();
            }
        });

        // Setting the window to MATCH_PARENT in both dimensions makes the sheet fill the screen.
        mBottomSheetDialog = new BottomSheetDialog(mContext,R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mBottomSheetDialog.show();
        // The translucent status flag is added after show, on the window the dialog already has.
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mBottomSheetDialog.dismiss();
            }
        });
    }


    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return items.size();
    }

}
