/*
 * Shows a list of payment and purchase transactions and, when a row is tapped, opens a full-screen
 * bottom sheet with that transaction's details. onBindViewHolder fills each row with an icon, a
 * label, the product, the customer number, the price and the status, and hides the date header
 * when a row falls on the same day as the row above. A tap copies the row's values into shared
 * fields and calls getAlertProdukReady. That method builds the detail sheet, starts geturlStruk's
 * asynchronous lookup of the receipt base URL, and wires the copy, buy-again, receipt and close
 * buttons. The receipt button runs checkAS, whose loading dialog getStruk closes once it has put
 * the receipt page into a second sheet.
 */
package com.seldara.digi.ppob_modul.adapter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.ApiDigiClientNew;
import com.seldara.digi.common.api.CommonAPI;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SystemSetting;
import com.seldara.digi.common.utils.Formatter;
import com.seldara.digi.common.utils.Tools;
import com.seldara.digi.ppob_modul.model.TransactionHistory;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * There is only one view type, OriginalViewHolder. All state for a tapped row lives in instance
 * fields, so only the most recently opened detail sheet has current data.
 */
public class NewHistroryTrxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this list with the caller's own reference, not a copy. Any change
     * the caller makes to that list is read directly by getItemCount and onBindViewHolder.
     */
    private List<TransactionHistory> items = new ArrayList<>();

    /**
     * Comes from the constructor. It is used for the clipboard service and for
     * Tools.displayImageRound.
     */
    private Context ctx;
    /**
     * Each holder's constructor sets this from its row view. A row has to exist before it can be
     * tapped, so this is set before getAlertProdukReady uses it for inflating, dialogs, intents
     * and the API client.
     */
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Holds the detail sheet built on the latest tap and is replaced on every tap. The buy-again
     * and close buttons dismiss whatever sheet it holds at the time they are clicked.
     */
    private BottomSheetDialog mBottomSheetDialog;
    private BottomSheetBehavior mBehavior;
    SharedPreferenceManager sharedPrefMgr;

    private LinearLayout btn_cetak_struk;
    private LinearLayout btn_beli_ulang;

    /**
     * A second buy-again button. It is shown instead of btn_beli_ulang when the status is not
     * "Sukses".
     */
    private LinearLayout btn_beli_ulang_2;
    private ImageButton close;
    private Dialog dialog;
    private ImageButton btn_copy_nova;
    private TextView head;

    private ClipboardManager myClipboard;
    private ClipData myClip;

    private TextView produk_dipilih;
    private TextView id_wallet;
    private TextView sn_rf;
    private TextView via_beli;
    private TextView operator_beli;
    private TextView modul_beli;
    private TextView snn;
    private TextView nilai_nominal;
    private TextView nilai;
    private TextView statusnya;
    private TextView tgl_transaksi;

    private ImageView image_status;

    /**
     * The tapped transaction's id. checkAS and getStruk use it to build the receipt URL's id
     * parameter.
     */
    int id;
    /**
     * These are overwritten on every tap. sn1 holds the digits-only form of sn, or "-" when sn is
     * null.
     */
    String nomor,produk,status1,sn,harga,stsdata,wallet,tanggal,date,modul,operator,via,sn1;
    /**
     * The receipt base URL. Only geturlStruk's callback writes it, so it stays null until the
     * first successful settings response arrives.
     */
    private String urlStruk;
    /**
     * The full receipt address that checkAS.onPostExecute builds from urlStruk, id and the user
     * name.
     */
    String url;
    /**
     * The loading dialog created in checkAS.onPreExecute. getStruk dismisses it on success and in
     * its catch block.
     */
    Dialog dialogue;

    /**
     * The WebView of the most recently opened receipt sheet.
     */
    WebView wv;

    /**
     * An optional external callback. It runs before the detail sheet is built, with the position
     * captured at bind time.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, TransactionHistory obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    /**
     * Holds the row widgets. Its constructor also sets the adapter-wide mContext.
     */
    public class OriginalViewHolder extends RecyclerView.ViewHolder {
        public TextView nama_trx;
        public TextView kondisi_trx;
        public TextView nomer_trx;
        public TextView nominal_trx;
        public TextView status_trx;
        public TextView tgl_trx;
        public ImageView image_icon;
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
            lyt_parent = v.findViewById(R.id.data_klik);

            // This writes an adapter field, not a holder field. Every holder created overwrites it
            // with its own view's context.
            mContext = v.getContext();
        }
    }

    public NewHistroryTrxListAdapter(Context context, List<TransactionHistory> items) {
        this.items = items;
        this.ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.zn_row_item_ppob, parent, false);
        return new NewHistroryTrxListAdapter.OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Only OriginalViewHolder is ever created, so this check just guards the cast.
        if (holder instanceof NewHistroryTrxListAdapter.OriginalViewHolder) {
            NewHistroryTrxListAdapter.OriginalViewHolder view = (NewHistroryTrxListAdapter.OriginalViewHolder) holder;
            final TransactionHistory cb = items.get(position);

            // strDate stays empty when createdAt has 11 or fewer characters. The header is then
            // visible but shows blank text.
            String strDate = "";
            // Set back to visible first because a recycled holder may still carry GONE from the
            // row it showed before.
            view.tgl_trx.setVisibility(View.VISIBLE);
            if (cb.getCreatedAt() == null || "".equals(cb.getCreatedAt())) {
                // A null or empty createdAt shows "-" as the header, and visibility stays VISIBLE.
                strDate = "-";
            } else {
                if(cb.getCreatedAt().length() > 11) {
                    // Show the date header only on the first item of each day
                    if (position < 1) {
                        view.tgl_trx.setVisibility(View.VISIBLE);
                    } else {
                        // This compares the date-only forms of updatedAt for this row and the row
                        // above. One header per day only works if the caller keeps rows of the
                        // same day next to each other; otherwise the same day gets several
                        // headers.
                        if (Formatter.convertToDateOnly(cb.getUpdatedAt()).equals(Formatter.convertToDateOnly(items.get(position - 1).getUpdatedAt()))) {
                            view.tgl_trx.setVisibility(View.GONE);
                        } else {
                            view.tgl_trx.setVisibility(View.VISIBLE);
                        }
                    }
                    // The header text comes from updatedAt, even though the length check above
                    // tests createdAt.
                    strDate = Formatter.convertToDateOnly(cb.getUpdatedAt());
                }
            }

            view.tgl_trx.setText(strDate);

            // Each module maps to an icon and a label. Any module not listed, such as
            // "pulsa_pascabayar" or "pdam", gets the generic payment icon and "Transaksi".
            // getAlertProdukReady repeats the same icon mapping, so the two must change together.
            final String kondisi;
            if ("donasi".equals(cb.getModul())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_donasi);
                kondisi = "Donasi";
            } else if ("pulsa_prabayar".equals(cb.getModul())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_ppob);
                kondisi = "Pembelian";
            } else if ("linkaja".equals(cb.getModul())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_linkaja);
                kondisi = "Penarikan";
            } else if ("Penerimaan Saldo".equals(cb.getModul())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_aktivitas_filter_wallet);
                kondisi = "Transaksi";
            } else if ("telkom".equals(cb.getModul())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_telkom);
                kondisi = "Pembayaran";
            } else if ("pln_prabayar".equals(cb.getModul())) {
                view.image_icon.setImageResource(R.drawable.zp_icon_pln);
                kondisi = "Pembelian";
            } else {
                view.image_icon.setImageResource(R.drawable.zp_pnmdigikaryawan_icon_aktivitas_pembayaran);
                kondisi = "Transaksi";
            }
            view.kondisi_trx.setText(kondisi);

            // A null or empty product shows the generic word "Transaksi" instead of a blank.
            if (cb.getProduct() == null || "".equals(cb.getProduct())) {
                view.nama_trx.setText("Transaksi");
            } else {
                view.nama_trx.setText(cb.getProduct());
            }

            if (cb.getNoPelanggan() == null || "".equals(cb.getNoPelanggan())) {
                view.nomer_trx.setText("-");
            } else {
                view.nomer_trx.setText(cb.getNoPelanggan());
            }

            if (String.valueOf(cb.getHargaJual()) != null && !"".equals(cb.getHargaJual())) {
                // The price is always shown as a debit, with a "-Rp. " prefix before the formatted
                // amount.
                view.nominal_trx.setText("-Rp. " + Formatter.currencyFormat(String.valueOf(cb.getHargaJual())));
            } else {
                view.nominal_trx.setText("-");
            }

            // Status codes map as follows: 1 is "Berhasil", 2 is "Gagal", and any other value, 0
            // included, is "Proses".
            String  status = "Proses";
            if (cb.getStatus() == 1) {
                status = "Berhasil";
            } else if (cb.getStatus() == 2) {
                status = "Gagal";
            } else {
                status = "Proses";
            }
            view.status_trx.setText(status);

            // The listener keeps the position from bind time and is set only on the R.id.data_klik
            // view, not on the whole row.
            view.lyt_parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v, items.get(position), position);
                    }

                    // The row's values go into shared fields first, and those same fields are then
                    // passed as arguments to getAlertProdukReady.
                    final TransactionHistory obj = items.get(position);
                    nomor = obj.getNoPelanggan();
                    produk = obj.getProduct();
                    // The sheet uses "Sukses" here, not the row's "Berhasil". getAlertProdukReady
                    // branches on exactly "Sukses" and "Gagal", so these strings must match it.
                    status1 = "Proses";
                    if (obj.getStatus() == 1) {
                        status1 = "Sukses";
                    } else if (obj.getStatus() == 2) {
                        status1 = "Gagal";
                    } else {
                        status1 = "Proses";
                    }
                    wallet = obj.getWalletId();
                    // This requires createdAt to hold at least 19 characters ("yyyy-MM-dd HH:mm:ss");
                    // a shorter value makes substring throw StringIndexOutOfBoundsException before
                    // the sheet opens.
                    tanggal = obj.getCreatedAt().substring(0, 19);
                    date = Formatter.convertToDateTime(tanggal);
                    sn = obj.getSn();
                    via= obj.getChannel();
                    operator = obj.getOperator();
                    modul = obj.getModul();
                    // harga is formatted once here and then shown in both nilai_nominal and
                    // nilai_total.
                    harga = Formatter.currencyFormat(String.valueOf(obj.getHargaJual()));
                    id = obj.getId();
                    // The numeric status as a string; for example, 2 becomes "2". It drives the
                    // status icon in the sheet.
                    stsdata = String.valueOf(obj.getStatus());

                    // The arguments pass produk before nomor, which matches the parameter order of
                    // getAlertProdukReady.
                    getAlertProdukReady(id, produk,nomor ,status1,wallet,date,sn,via,operator,modul,harga,stsdata);

                }
            });
        }
    }

    /**
     * Builds and shows the full-screen detail sheet for one transaction. It fills the text views,
     * picks icons from modul and stsdata, and decides which buttons appear from the status text.
     * It stores the new sheet in mBottomSheetDialog.
     */
    private void getAlertProdukReady(int id, String produk, String nomor, String status,String wallet,String date,String sn, String via, String operator, final String modul, String harga, String stsdata) {
        // A new manager is made on every tap. checkAS later reads the user name from it for the
        // receipt URL.
        sharedPrefMgr = new SharedPreferenceManager(mContext);

        final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_event2, null);
        // This only starts the lookup. If the receipt button is tapped before the response
        // arrives, urlStruk still holds its earlier value or null.
        geturlStruk();

        head = (TextView) view.findViewById(R.id.header_produk);
        head.setText("Detail Transaksi");

        produk_dipilih = (TextView) view.findViewById(R.id.produk_dipilih);
        // Despite the view id, this shows the customer number. Its text is also what the buy-again
        // buttons pass as "nomor_hp".
        produk_dipilih.setText(nomor);

        statusnya = (TextView) view.findViewById(R.id.sukses);
        // The R.id.sukses view shows the product name, not the status.
        statusnya.setText(produk);

        id_wallet = (TextView) view.findViewById(R.id.id_wallet);
        id_wallet.setText(wallet);

        tgl_transaksi = (TextView) view.findViewById(R.id.tgl_transaksi);
        tgl_transaksi.setText(date);

        sn_rf = (TextView) view.findViewById(R.id.sn_rf);

        ImageView icon=(ImageView)view.findViewById(R.id.image_icon1);
        ImageView sts=(ImageView)view.findViewById(R.id.imgsts);

        if ("donasi".equals(modul)) {
            icon.setImageResource(R.drawable.zp_icon_aktivitas_donasi);
        } else if ("pulsa_prabayar".equals(modul)) {
            icon.setImageResource(R.drawable.zp_icon_aktivitas_ppob);
        } else if ("linkaja".equals(modul)) {
            icon.setImageResource(R.drawable.zp_icon_aktivitas_linkaja);
        } else if ("Penerimaan Saldo".equals(modul)) {
            icon.setImageResource(R.drawable.zp_icon_aktivitas_filter_wallet);
        } else if ("telkom".equals(modul)) {
            icon.setImageResource(R.drawable.zp_icon_telkom);
        } else if ("pln_prabayar".equals(modul)) {
            icon.setImageResource(R.drawable.zp_icon_pln);
        } else {
            icon.setImageResource(R.drawable.zp_pnmdigikaryawan_icon_aktivitas_pembayaran);
        }

        // stsdata is compared as a string, so "1" shows the success icon, "2" the failure icon,
        // and anything else the pending icon.
        if ("1".equals(stsdata)) {
            sts.setImageResource(R.drawable.zq_riwayat_status_berhasil);
        } else if ("2".equals(stsdata)) {
            sts.setImageResource(R.drawable.zq_riwayat_status_gagal);
        } else {
            sts.setImageResource(R.drawable.zq_riwayat_status_proses);
        }

        // Keep only the digits of the serial number / reference
        if (sn == null) {
            sn1 = "-";
        } else {
            // Every run of non-digits is removed. For example, "12-34 AB/56" becomes "123456".
            sn1 = sn.replaceAll("[^0-9]+", "");
        }
        // modul must not be null from here on, because it is dereferenced with equals. For these
        // two modules the raw sn is shown, letters and separators included.
        if (modul.equals("google_play_gift_card") || modul.equals("wifi_id")) {
            sn_rf.setText(sn);
        } else {
            sn_rf.setText(sn1);
        }

        via_beli = (TextView) view.findViewById(R.id.via);
        via_beli.setText(via);

        operator_beli = (TextView) view.findViewById(R.id.operator);
        operator_beli.setText(operator);

        modul_beli = (TextView) view.findViewById(R.id.modul);
        modul_beli.setText(modul);

        snn = (TextView) view.findViewById(R.id.sn);
        // The label reads "Token" for prepaid electricity and "SN/Ref" for every other module.
        if (modul.equals("pln_prabayar")){
            snn.setText("Token");
        } else {
            snn.setText("SN/Ref");
        }

        nilai_nominal = (TextView) view.findViewById(R.id.nilai_nominal);
        nilai_nominal.setText("Rp "+harga);

        nilai = (TextView) view.findViewById(R.id.nilai_total);
        nilai.setText(harga);

        btn_copy_nova = (ImageButton) view.findViewById(R.id.btn_copy_nova);
        // The clipboard comes from ctx. The toast below uses mContext.
        myClipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        btn_copy_nova.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text;
                // This copies the displayed text, so it is the digits-only value except for the
                // two modules that show the raw sn.
                text = sn_rf.getText().toString();

                myClip = ClipData.newPlainText("text", text);
                myClipboard.setPrimaryClip(myClip);

                Toast.makeText(mContext, "Berhasil di Copy !", Toast.LENGTH_SHORT).show();
            }
        });

        btn_beli_ulang = (LinearLayout) view.findViewById(R.id.btn_beli_ulang);

        // Each listed module opens its purchase screen with the customer number as "nomor_hp" and
        // then closes the detail sheet. An unlisted module, such as "donasi" or "Penerimaan
        // Saldo", does nothing and the sheet stays open.
        btn_beli_ulang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modul.equals("pulsa_prabayar")) {
                    Intent intent = new Intent(mContext, TopUpPrepaidDigiActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    // mBottomSheetDialog holds this detail sheet; getStruk shows the receipt in a
                    // separate sheet.
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pulsa_pascabayar")) {
                    Intent intent = new Intent(mContext, PulsaPascabayarActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("telkom")) {
                    Intent intent = new Intent(mContext, TelkomActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pln_prabayar")) {
                    Intent intent = new Intent(mContext, PlnActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pln_pascabayar")) {
                    Intent intent = new Intent(mContext, PlnActivityPascaBayar.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("emoney")) {
                    Intent intent = new Intent(mContext, MandiriEmoneyPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("mtix")) {
                    Intent intent = new Intent(mContext, MtixPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("google_play_gift_card")) {
                    Intent intent = new Intent(mContext, GpGiftCardPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("wifi_id")) {
                    Intent intent = new Intent(mContext, WifiidPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("bpjs_kesehatan")) {
                    Intent intent = new Intent(mContext, BpjsActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("linkaja")) {
                    Intent intent = new Intent(mContext, LinkAjaPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pdam")) {
                    Intent intent = new Intent(mContext, PDAMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                }
            }
        });

        btn_beli_ulang_2 = (LinearLayout) view.findViewById(R.id.btn_beli_ulang_2);

        // This is the same module-to-screen mapping as btn_beli_ulang, used when the status is not
        // "Sukses". The two lists must be kept in sync.
        btn_beli_ulang_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (modul.equals("pulsa_prabayar")) {
                    Intent intent = new Intent(mContext, TopUpPrepaidDigiActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pulsa_pascabayar")) {
                    Intent intent = new Intent(mContext, PulsaPascabayarActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("telkom")) {
                    Intent intent = new Intent(mContext, TelkomActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pln_prabayar")) {
                    Intent intent = new Intent(mContext, PlnActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pln_pascabayar")) {
                    Intent intent = new Intent(mContext, PlnActivityPascaBayar.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("emoney")) {
                    Intent intent = new Intent(mContext, MandiriEmoneyPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("mtix")) {
                    Intent intent = new Intent(mContext, MtixPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("google_play_gift_card")) {
                    Intent intent = new Intent(mContext, GpGiftCardPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("wifi_id")) {
                    Intent intent = new Intent(mContext, WifiidPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("bpjs_kesehatan")) {
                    Intent intent = new Intent(mContext, BpjsActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("linkaja")) {
                    Intent intent = new Intent(mContext, LinkAjaPNMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                } else if (modul.equals("pdam")) {
                    Intent intent = new Intent(mContext, PDAMActivity.class);
                    intent.putExtra("nomor_hp", produk_dipilih.getText().toString());
                    mContext.startActivity(intent);
                    mBottomSheetDialog.dismiss();
                }
            }
        });
        btn_cetak_struk = (LinearLayout) view.findViewById(R.id.btn_cetak_struk);
        btn_cetak_struk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // checkAS shows the loading dialog and then calls getStruk on the main thread.
                 new checkAS().execute();
            }
        });

        close = (ImageButton) view.findViewById(R.id.bt_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        image_status = (ImageView) view.findViewById(R.id.imagestatus);
        // For "Sukses", the receipt and first buy-again buttons keep the visibility set in the
        // layout. For "Gagal" and any pending status, both are hidden and btn_beli_ulang_2 is
        // shown in their place.
        if (status.equals("Sukses")) {
            Tools.displayImageRound(ctx, image_status, R.drawable.y_transaksi_sukses);
        } else if (status.equals("Gagal")) {
            Tools.displayImageRound(ctx, image_status, R.drawable.y_transaksi_failed);
            btn_beli_ulang.setPadding(10, 10, 10, 10);
            btn_cetak_struk.setVisibility(View.GONE);
            btn_beli_ulang.setVisibility(View.GONE);
            btn_beli_ulang_2.setVisibility(View.VISIBLE);
        } else {
            Tools.displayImageRound(ctx, image_status, R.drawable.y_transaksi_proses);
            btn_cetak_struk.setVisibility(View.GONE);
            btn_beli_ulang.setVisibility(View.GONE);
            btn_beli_ulang_2.setVisibility(View.VISIBLE);
        }

        // A new sheet is made on every tap, and mBottomSheetDialog is pointed at it. Buttons of an
        // earlier sheet would dismiss this new one.
        mBottomSheetDialog = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
        mBottomSheetDialog.setContentView(view);
        // The window layout is widened to fill the whole screen after setContentView.
        mBottomSheetDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.show();
        // The translucent status flag is added only after show, once the sheet's window is
        // displayed.
        mBottomSheetDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog.dismiss();
            }
        });
    }

    /**
     * Asks the settings endpoint for "url_struk_ppob". A successful body with content stores its
     * sys_val in urlStruk, and a successful body without content stores a fixed fallback address.
     * A null body, a false status, a network failure or any exception while building the client
     * leaves urlStruk unchanged.
     */
    private void geturlStruk() {
        try{
            CommonAPI call = ApiDigiClientNew.buildClient(mContext).create(CommonAPI.class);
            call.getSystemSettingNew("url_struk_ppob").enqueue(new Callback<ResponseAPI<SystemSetting>>() {
                @Override
                public void onResponse(Call<ResponseAPI<SystemSetting>> call, Response<ResponseAPI<SystemSetting>> response) {
                    ResponseAPI<SystemSetting> resultData = response.body();
                    // Retrofit returns a null body for non-2xx responses, so those responses fall
                    // through here without touching urlStruk.
                    if (resultData != null && resultData.isStatus()) {
                        SystemSetting content = resultData.getContent();
                        if (content != null) {
                            urlStruk = content.getSys_val();
                        }else{
                            urlStruk = "http://203.0.113.10:3350/cetak_struk";
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseAPI<SystemSetting>> call, Throwable t) {

                }
            });
        }catch (Exception ignored){

        }
    }

    /**
     * Opens the receipt page in a WebView inside a new full-screen bottom sheet, then closes the
     * loading dialog created by checkAS. Any exception shows a connection toast and closes that
     * dialog.
     */
    private void getStruk(String URL) {
        // The parameter is the full receipt address built by checkAS. The fallback below can
        // replace it.
        String STRUK_URL = URL;
        try{
            final View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_event_webview_struk, null);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.awv_progressBar);
            progressBar.setMax(100);
            progressBar.setProgress(100);
            // The incoming URL is never empty when it comes from checkAS, so in practice urlStruk
            // decides this. For example, when urlStruk is still null, checkAS builds
            // "null?id=42&user=u1", and this branch replaces it with the fixed address plus id=42
            // and the same user name.
            if (URL == null || "".equals(URL) || urlStruk == null || "".equals(urlStruk)){
                STRUK_URL = "http://203.0.113.10:3350/cetak_struk?id="+id+"&user="+sharedPrefMgr.getUserName();
            }else {
                STRUK_URL = URL;
            }

            URL myURL = null;
            try {
                // A malformed address leaves myURL null. loadUrl below then throws
                // NullPointerException, and the outer catch shows the connection toast and closes
                // the loading dialog.
                myURL = new URL(STRUK_URL);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            wv = (WebView) view.findViewById(R.id.wv);
            // JavaScript is turned on for the receipt page. File, content and file-URL access are
            // all turned off.
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setSupportZoom(true);
            wv.getSettings().setAllowFileAccess(false);
            wv.getSettings().setAllowContentAccess(false);
            wv.getSettings().setAllowFileAccessFromFileURLs(false);
            wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
            wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // The chrome client's progress callback moves the bar from 0 to 100 while the page
            // loads.
            wv.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                }
            });
            wv.setWebViewClient(new WebViewClient() {
                ProgressDialog progressDialog;

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @RequiresApi(api = Build.VERSION_CODES.M)
                @Override
                public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                    // On API 23 and above, errors are routed into the older overload so that both
                    // API paths end in the same handler.
                    onReceivedError(view,
                            rerr.getErrorCode(), rerr.getDescription().toString(),
                            req.getUrl().toString());
                }

                @Override
                public void onReceivedError(WebView view,
                                            int errorCode, String description, String failingUrl) {

                }

                // The bar shown in onPageStarted is hidden again once the page has finished.
                @Override
                public void onPageFinished(WebView view, String url) {
                    progressBar.setVisibility(View.GONE);
                }

                public void onProgressChanged(WebView view, int progress) {
                    progressBar.setProgress(progress);
                }
            });

            wv.setHorizontalScrollBarEnabled(false);
            wv.getSettings()
                    .setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            wv.loadUrl(myURL.toString());

            // The receipt sheet is kept in a local, so mBottomSheetDialog still holds the detail
            // sheet.
            final BottomSheetDialog strukSheet = new BottomSheetDialog(mContext, R.style.BottomSheetDialog);
            strukSheet.setContentView(view);
            strukSheet.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            strukSheet.show();
            // The loading dialog is closed only after the receipt sheet is showing, so the screen
            // never goes empty between the two.
            dialogue.dismiss();
            strukSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            strukSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    strukSheet.dismiss();
                }
            });
        } catch (Exception e) {
            // Any exception in this method shows the same connection message, whatever its real
            // cause, and then closes the loading dialog.
            Toast.makeText(mContext, "Periksa koneksi internet Anda!", Toast.LENGTH_SHORT).show();
            dialogue.dismiss();
        }
    }


    @Override
    public int getItemCount() {
        // The row count is the size of whatever list the constructor received.
        return items.size();
    }

    /**
     * The background step does no work. The task only orders three things: the loading dialog
     * appears in onPreExecute, then onPostExecute calls getStruk on the main thread.
     */
    private class checkAS extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // The address is urlStruk followed by the query. For example, a base U with id 42 and
            // user u1 gives U + "?id=42&user=u1". When urlStruk is null, the string starts with
            // "null", and getStruk swaps it for its fallback.
            url = urlStruk+"?id="+id+"&user="+sharedPrefMgr.getUserName();
            getStruk(url);
        }

        @Override
        protected Boolean doInBackground(Void... Obj) {
            // The result is ignored because onPostExecute never reads success.
            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading dialog cannot be cancelled by the user. getStruk closes it on success
            // and on failure.
            dialogue = new Dialog(mContext);
            dialogue.setContentView(R.layout.dialog_image_gif_loading_webview);
            // A transparent window background leaves only the loading layout visible around its
            // content.
            dialogue.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogue.setCancelable(false);
            dialogue.show();
        }
    }
}
