/*
 * Lists balance withdrawal records, each row showing its date, its amount prefixed with "Rp. " and
 * a status coloured by its value. Tapping a row opens a full-screen bottom sheet with the record's
 * details. The click handler reads the record, formats its three amounts and masks the account
 * holder name. It then passes eleven strings to getRiwayatDetail, which inflates a fresh detail
 * layout, fills each field and shows a new dialog. Null values in the detail get placeholder text,
 * but the list row needs a non-null status.
 */
package com.seldara.digi.member.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.member.model.Banner;
import com.seldara.digi.member.model.TarikSaldo;

import java.util.ArrayList;
import java.util.List;

public class AdapterRiwayatTarikSaldo extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context ctx;

    private OnItemClickListener mOnItemClickListener;

    private List<TarikSaldo> items = new ArrayList<>();
    private List<RecyclerView.ViewHolder> viewHolderList;

    public interface OnItemClickListener {
        void onItemClick(View view, Banner obj, int id);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public AdapterRiwayatTarikSaldo(Context ctx, List<TarikSaldo> items){
        this.items = items;
        this.ctx = ctx;
        viewHolderList = new ArrayList<>();
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        public View lyt_parent;
        public TextView  tgl_waktu;
        public TextView status;
        public TextView saldo;
        /**
         * Stores the status text colour from the inflated layout before any bind changes it, so a
         * status other than the two known ones can return a recycled row to that original colour.
         */
        public ColorStateList statusColors;

        public OriginalViewHolder(View v) {
            super(v);

            lyt_parent = v.findViewById(R.id.lyt_prepaid_parent);
            tgl_waktu = (TextView) v.findViewById(R.id.tgl_waktu);
            saldo = (TextView) v.findViewById(R.id.saldo);
            status = (TextView) v.findViewById(R.id.status);
            statusColors = status.getTextColors();
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zb_tariksaldo_item,parent,false);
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


            TarikSaldo tarikSaldo = items.get(position);
            view.tgl_waktu.setText(tarikSaldo.getTanggal());

            String saldo = "Rp. "+ Formatter.currencyFormat(tarikSaldo.getJumlah_penarikan());
            view.saldo.setText(saldo);

            // status must be non-null, since equals is called on it. "disetujui" shows blue and
            // "ditolak" red; any other value uses the layout's original text colour.
            String tts = tarikSaldo.getStatus();

            if (tts.equals("disetujui")) {
                view.status.setTextColor(Color.BLUE);
                view.status.setText(tts);

            } else if(tts.equals("ditolak")) {
                view.status.setTextColor(Color.RED);
                view.status.setText(tts);
            }else {
                view.status.setTextColor(view.statusColors);
                view.status.setText(tts);
            }

            // The contains check stops a rebound holder from being added to the list a second
            // time.
            if (!viewHolderList.contains(holder)) {
                viewHolderList.add(holder);
            }

            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The record is looked up at tap time using the position captured at bind, and
                    // all detail values come from that record.
                    TarikSaldo tarikSaldoList = items.get(position);
                    String cekdata = tarikSaldoList.getTanggal();
                    String status = tarikSaldoList.getStatus();
                    String bank_reference = tarikSaldoList.getBank_reff();
                    String cust_reference = tarikSaldoList.getCust_reff();
                    String bucket_id = tarikSaldoList.getBucket_id();
                    // The three amounts are formatted and given the "Rp. " prefix here, so the
                    // detail method receives display strings, not raw numbers.
                    String jumlah_penarikan = "Rp. "+Formatter.currencyFormat(tarikSaldoList.getJumlah_penarikan());
                    String biaya_admin = "Rp. "+Formatter.currencyFormat(tarikSaldoList.getBiaya_admin());
                    String bank = tarikSaldoList.getNama_bank();
                    String no_rk = tarikSaldoList.getNorek();
                    // The account holder name is masked with Formatter.maskMobile before it
                    // reaches the dialog.
                    String atas_nama = Formatter.maskMobile(tarikSaldoList.getNama_rek());
                    String jumlah_terima = "Rp. "+Formatter.currencyFormat(tarikSaldoList.getJumlah_diterima());

                    getRiwayatDetail(cekdata,status,bank_reference,cust_reference,bucket_id,jumlah_penarikan,biaya_admin,bank,no_rk,atas_nama,jumlah_terima);

                }
            });

        }
    }
    /**
     * These views and the dialog are assigned again on every tap, so they always point to the most
     * recently opened detail sheet.
     */
    private TextView tgl_,sts_,b_rf_,c_rf,b_id,j_pn,b_a,bnk,n_rk,a_n,jy_ad;
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Shows each argument as given, replacing a null with a placeholder, and colours the status
     * text at the end.
     */
    private void getRiwayatDetail(String cek_data,String status,String Bank_reference,String cust,String bucket, String jumlah_penarikan
            , String biaya_admin ,String bank, String no_rk, String atas_nama, String jumlah_terima) {

        View view = LayoutInflater.from(ctx).inflate(R.layout.zb_dialog_riwayat_tariksaldo_detail, null);
        tgl_ = view.findViewById(R.id.txtTanggal);
        if(cek_data == null){
            tgl_.setText("-");
        }else {
            tgl_.setText(cek_data);
        }

        sts_ = view.findViewById(R.id.txtStatus);
        if(status == null){
            sts_.setText("-");
        }else {
            sts_.setText(status);
        }

        b_rf_ = view.findViewById(R.id.txtBankR);
        if(Bank_reference == null){
            b_rf_.setText("-");
        }else {
            b_rf_.setText(Bank_reference);
        }

        c_rf = view.findViewById(R.id.txtCustR);
        if(cust == null){
            c_rf.setText("-");
        }else {
            c_rf.setText(cust);
        }

        b_id = view.findViewById(R.id.txtBucketID);
        if(bucket == null){
            b_id.setText("-");
        }else {
            b_id.setText(bucket);
        }

        j_pn = view.findViewById(R.id.txtJumlahPenarikan);
        if(jumlah_penarikan == null){
            j_pn.setText("-");
        }else {
            j_pn.setText(jumlah_penarikan);
        }

        b_a = view.findViewById(R.id.txtBiayaAdmin);
        if(biaya_admin == null){
            b_a.setText("-");
        }else {
            b_a.setText(biaya_admin);
        }

        bnk = view.findViewById(R.id.txtBank);
        if(bank == null){
            bnk.setText("-");
        }else {
            bnk.setText(bank);
        }

        n_rk = view.findViewById(R.id.txtNoRek);
        if(no_rk  == null){
            n_rk.setText("-");
        }else {
            n_rk.setText(no_rk);
        }

        a_n = view.findViewById(R.id.txtNama);
        if(atas_nama  == null){
            a_n.setText("=");
        }else {
            a_n.setText(atas_nama);
        }

        jy_ad = view.findViewById(R.id.txtJumlahTerima);
        if(jumlah_terima  == null){
            jy_ad.setText("-");
        } else {
            jy_ad.setText(jumlah_terima);
        }

        // The status colour follows the list row: blue for "disetujui", red for "ditolak", and
        // otherwise the colour left as inflated.
        if (status.equals("disetujui")) {
            sts_.setTextColor(Color.BLUE);
            sts_.setText(status);

        } else if(status.equals("ditolak")) {
            sts_.setTextColor(Color.RED);
            sts_.setText(status);
        }else {
            sts_.setText(status);
        }

        // Every tap builds a new dialog with the BottomSheetDialog style, and that dialog replaces
        // the previous reference.
        mBottomSheetDialog = new BottomSheetDialog(ctx,R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        // The dialog window is stretched to fill the screen in both width and height.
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
}
