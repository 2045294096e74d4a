/*
 * Shows a confirmation dialog: onCreateView inflates its layout, copies display strings from the
 * argument Bundle into text views, then walks a chain of string comparisons on load_trans. That
 * chain decides which sections, balance card and confirm button are visible and what each button
 * does. Confirming builds an Event with the typed password, the load_trans value and closeconf set
 * to confirm; closing builds one with closeconf set to close. Both go to CallbackResult.sendResult
 * with the stored request code before the dialog dismisses itself. Arguments must exist before the
 * view is created; the callback and request code are read only on a tap.
 */
package com.seldara.digi.ppob_modul.ui.ppob_dialog_modal;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.appbar.AppBarLayout;
import com.seldara.digi.R;
import com.seldara.digi.ppob_modul.model.Event;

/**
 * All view state is fixed once in onCreateView; after that only the button handlers act, reporting
 * through callbackResult and then dismissing. Most products have three load_trans keys, one per
 * layout. Keys ending in Digi or _D, plus topuplinkaja, confirm with a password through
 * btn_konfirmasi_trans. Keys ending in Pass or _C hide that button, show llProgress and attach no
 * confirm handler. Keys ending in LinkAja or _L confirm through btn_konfirmasi_linkaja without a
 * password action.
 */
public class DialogFullscreenFragment extends DialogFragment {
    /**
     * The inflated dialog_event layout. Every findViewById in onCreateView searches inside it,
     * including the repeated lookups of the confirm and close buttons, and onCreateView returns it
     * as the fragment's view.
     */
    private View root_view;
    /**
     * Product rows bound from the arguments. nilai_denom is the only one whose text is altered, by
     * a fixed suffix; header_produk gets fixed text and the rest show their argument strings
     * unchanged.
     */
    private TextView header_produk, produk_dipilih, nilai_nominal, nilai_denom, nilai_admin, nilai_total;
    /**
     * Containers that receive no text, only visibility. The load_trans branches switch produknya
     * and the row containers VISIBLE or GONE, except linear_total, which no branch touches and
     * which therefore stays as the layout inflates it.
     */
    private LinearLayout produknya, linear_denom, linear_harga, linear_admin, linear_total;
    private AppCompatCheckBox cb_allday;
    /**
     * btn_konfirmasi_trans carries the confirm handler for the password branches and is hidden by
     * the Pass, _C, LinkAja and _L branches. btn_konfirmasi_linkaja is made visible and given a
     * handler only by the LinkAja and _L branches; the password branches leave its visibility as
     * inflated.
     */
    private Button spn_from_date, spn_from_time, spn_to_date, spn_to_time, btn_konfirmasi_trans, btn_konfirmasi_linkaja;
    private AppBarLayout top_atas;
    /**
     * password is the only view whose content is read back: sendDataResult copies its text into
     * the Event on every confirm, including confirms from branches that hide card_password.
     */
    private EditText et_name, et_location, password;
    /**
     * metode_pembayaran and metode_pembayaranPel get their labels from the same pay_method
     * comparison. txtTarifDaya starts with tarif_daya, and many branches overwrite it with
     * harga_total, so its final text depends on load_trans.
     */
    private TextView tv_email, metode_pembayaran, txtNama, txtNomor, txtTarifDaya, metode_pembayaranPel;
    /**
     * card_password is shown only by the password branches. saldo_cardnya and saldo_card_link_aja
     * are the two balance cards, and every branch sets both, so exactly one of them is visible
     * after any matched key. llProgress is shown by the Pass and _C branches and hidden by the
     * LinkAja and _L ones.
     */
    private LinearLayout card_password, saldo_cardnya, saldo_card_link_aja, llProgress, line_confirm;
    /**
     * Text views bound from namaPel, noPel, ttlTagihan, adminBankPDAM and ttlBayarPDAM. Like every
     * other text view here, they are filled before the branch chain runs, whichever key arrives,
     * so branches only decide visibility and never bind text for them.
     */
    private TextView txtNamaPel, txtNoPel, txtHargaPel, adminPel, totalPel;
    /**
     * Section containers. lyt_PLN, lyt_AirPDAM and lyt_exceptPLN are set only by the
     * plnpascabayar_ and pdam_ branches, each showing one and hiding the other two; every other
     * key leaves all three as inflated. info_pelanggan, by contrast, is set by every branch.
     */
    private LinearLayout info_pelanggan, lyt_PLN, lyt_AirPDAM, lyt_exceptPLN;
    private AppCompatSpinner spn_timezone;
    /**
     * Receiver of the dialog's outcome. Both senders in this class pass an Event as result and the
     * current request_code as requestCode, so an implementation can cast result to Event and use
     * requestCode to tell several dialogs apart.
     */
    public interface CallbackResult {
        void sendResult(int requestCode, Object result);
    }
    /**
     * noTujuan shows noHP verbatim; saldoEWalletView shows saldoWallet behind a fixed currency
     * prefix added in onCreateView.
     */
    private TextView noTujuan, saldoEWalletView;
    /**
     * Filled from the arguments with the same names and not changed by any branch.
     */
    private TextView name_nomor_pasca, tarif_tagihan;
    private TextView txtNamaPelanggan, txtBulanTahun, txtTagihan, txtBiayaAdmin, txtTotal;
    //variable PLN
    private TextView idpel, namaPLN, blth, ttlLbrTag, rpTagPLN, adminBankPLN, ttlBayarPLN;
    private TextView txtNoTelp, txtttlLBRTagihan;
    private TextView prepaidMsisdn;

    /**
     * Being public, it can be assigned directly as well as through setOnCallbackResult. When it is
     * null, sendDataResult and closeDataResult skip the call, yet the button handlers still
     * dismiss, so the dialog closes with no outcome delivered.
     */
    public CallbackResult callbackResult;
    /**
     * The listener is read when a button is tapped, not when the view is built. Registering it any
     * time before the user taps is therefore enough, and replacing it later redirects every later
     * result.
     */
    public void setOnCallbackResult(CallbackResult callbackResult) {
        this.callbackResult = callbackResult;
    }
    /**
     * Echoed as the first argument of every sendResult call. It stays 0 unless setRequestCode runs
     * before a tap; distinct codes are what let one callback shared by several dialogs tell them
     * apart.
     */
    private int request_code = 0;


    /**
     * Copy of the load_trans argument, sent back as div_nya so the callback learns which key was
     * confirmed. It is package-private and set once per onCreateView.
     */
    String pembeda;

    /**
     * Builds the whole dialog in three stages: inflate, bind every text view from the arguments,
     * then run the load_trans chain to set visibilities and attach listeners. Binding comes first
     * so branches only override: txtTarifDaya first shows tarif_daya, and a key such as
     * pulsaPascaBayarByDigi then replaces it with harga_total. getArguments must return a Bundle
     * holding pay_method and load_trans, since both values are dereferenced with equals; any other
     * key may be missing.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because DialogFragment places the returned view into its dialog
        // itself; the container is passed only so the root's layout parameters can be resolved.
        root_view = inflater.inflate(R.layout.dialog_event, container, false);
        // Every display string and the branch key come from this Bundle. getString returns null
        // for a missing key, and setText treats null as empty text, so an absent display value
        // leaves its view blank, except where a prefix or suffix is concatenated onto it.
        Bundle extra = getArguments();

        String mTitle = extra.getString("tar_name");
        String mName = extra.getString("fav_name");
        // Both confirm buttons are kept in fields so branches can toggle their visibility.
        // Branches that attach listeners look the same ids up again; that lookup returns these
        // same view objects, so a listener set on a local btn_trans lands on the field's button.
        btn_konfirmasi_linkaja = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
        btn_konfirmasi_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
        noTujuan = root_view.findViewById(R.id.no_hpnya);
        // noHP is shown exactly as passed, without formatting or validation.
        noTujuan.setText(extra.getString("noHP"));

        saldoEWalletView = root_view.findViewById(R.id.prepaid_ewallet_saldo);
        // String concatenation adds the prefix to whatever arrives. saldoWallet 25.000 is shown as
        // Rp. 25.000, and because Java renders a null String as null, a missing key is shown as
        // Rp. null instead of blank.
        saldoEWalletView.setText("Rp. "+extra.getString("saldoWallet"));

        produk_dipilih = root_view.findViewById(R.id.produk_dipilih);
        produk_dipilih.setText(extra.getString("produk"));
        header_produk = root_view.findViewById(R.id.header_produk);
        // The header is fixed text rather than an argument, so it reads the same for every
        // load_trans key.
        header_produk.setText("Detail Pembelian");

        txtNama = root_view.findViewById(R.id.txtNama);
        txtNama.setText(extra.getString("nama_pelanggan"));
        // txtNomor shows no_meter and, like txtNama, is not rewritten by any branch.
        txtNomor = root_view.findViewById(R.id.txtNomor);
        txtNomor.setText(extra.getString("no_meter"));
        txtTarifDaya = root_view.findViewById(R.id.txtTarifDaya);
        // Initial text only. The topuplinkaja, pulsaPascaBayar, telkom and bpjsKesehatan branches,
        // and the ByPass branches of pulsaPrabayar, googlePlay, mtix, wifiId and emoney, overwrite
        // txtTarifDaya with harga_total. For those keys tarif_daya never stays on screen; the pln
        // and pdam keys keep it.
        txtTarifDaya.setText(extra.getString("tarif_daya"));


        // card_password, saldo_cardnya and saldo_card_link_aja are set by every branch of the
        // chain, so together they decide whether the password card shows and which single balance
        // card appears.
        card_password = root_view.findViewById(R.id.card_password);
        saldo_cardnya = (LinearLayout) root_view.findViewById(R.id.saldo_cardnya);
        saldo_card_link_aja = (LinearLayout) root_view.findViewById(R.id.saldo_card_link_aja);

        name_nomor_pasca = (TextView) root_view.findViewById(R.id.name_nomor_pasca);
        // name_nomor_pasca, and tarif_tagihan just after it, are bound from arguments of the same
        // names and never changed afterwards.
        name_nomor_pasca.setText(extra.getString("name_nomor_pasca"));

        tarif_tagihan = (TextView) root_view.findViewById(R.id.tarif_tagihan);
        tarif_tagihan.setText(extra.getString("tarif_tagihan"));

        // The password field. sendDataResult reads it, and the password handlers send it the done
        // editor action just before that read.
        password = (EditText) root_view.findViewById(R.id.password);

        top_atas = (AppBarLayout) root_view.findViewById(R.id.top_atas);

        metode_pembayaran = root_view.findViewById(R.id.metode_pembayaran);
        // pay_method is matched case-sensitively with equals. PNMDIGI and LINKAJA each map to a
        // fixed label, and any other value, lower-case pnmdigi included, shows a dash. The value
        // is read from the Bundle again for the second test instead of being held in a local.
        if(extra.getString("pay_method").equals("PNMDIGI")){
            metode_pembayaran.setText("Saldo PNM Digi");
        }else{
            if(extra.getString("pay_method").equals("LINKAJA")){
                metode_pembayaran.setText("Link Aja");
            }else{
                metode_pembayaran.setText("-");
            }
        }
        // Amount rows are bound once here from their arguments. Branches later hide some rows but
        // never recompute or reformat an amount, so any arithmetic or formatting must already be
        // in these strings.
        nilai_admin = root_view.findViewById(R.id.nilai_admin);
        nilai_admin.setText(extra.getString("nilai_admin"));
        nilai_denom = root_view.findViewById(R.id.nilai_denom);
        // The suffix is appended to the raw string, so nilai_denom 10 is shown as 10.000. The
        // caller must therefore pass the value without its thousands part; 10.000 would be shown
        // as 10.000.000.
        nilai_denom.setText(extra.getString("nilai_denom")+".000");
        nilai_nominal = root_view.findViewById(R.id.nilai_nominal);
        nilai_nominal.setText(extra.getString("hargaPulsa"));
        nilai_total = root_view.findViewById(R.id.nilai_total);
        // harga_total feeds both nilai_total here and txtTarifDaya in many branches, so one total
        // can appear in two places for those keys.
        nilai_total.setText(extra.getString("harga_total"));
        line_confirm = root_view.findViewById(R.id.line_confirm);

        produknya = root_view.findViewById(R.id.produknya);
        // llProgress is only switched by the Pass, _C, LinkAja and _L branches; the password
        // branches leave it as inflated.
        llProgress = root_view.findViewById(R.id.llProgress);

        // info_pelanggan is shown for the pulsaPascaBayar, plnPraby, telkom/Telkom and
        // bpjsKesehatan keys and hidden for all others. That includes the plnpascabayar_ and pdam_
        // keys, which show their own section instead.
        info_pelanggan = root_view.findViewById(R.id.info_pelanggan);
        linear_denom = root_view.findViewById(R.id.linear_denom);
        linear_harga = root_view.findViewById(R.id.linear_harga);
        linear_admin = root_view.findViewById(R.id.linear_admin);
        linear_total = root_view.findViewById(R.id.linear_total);

        // A new key that needs one of these three sections visible must set all three, as the
        // existing pairs of branches do, because every other branch relies on the inflated
        // defaults.
        lyt_PLN = (LinearLayout) root_view.findViewById(R.id.lyt_PLN);
        lyt_exceptPLN = (LinearLayout) root_view.findViewById(R.id.lyt_exceptPLN);

        idpel = root_view.findViewById(R.id.idpel);
        // The views from idpel through ttlBayarPLN are bound for every key; what the user sees of
        // them depends on the section visibilities the chain sets afterwards.
        idpel.setText(extra.getString("idpel"));
        namaPLN = root_view.findViewById(R.id.namaPLN);
        namaPLN.setText(extra.getString("namaPLN"));
        blth = root_view.findViewById(R.id.blth);
        blth.setText(extra.getString("blth"));
        ttlLbrTag = root_view.findViewById(R.id.ttlLbrTag);
        ttlLbrTag.setText(extra.getString("ttlLbrTag"));
        rpTagPLN = root_view.findViewById(R.id.rpTagPLN);
        rpTagPLN.setText(extra.getString("rpTagPLN"));
        adminBankPLN = root_view.findViewById(R.id.adminBankPLN);
        adminBankPLN.setText(extra.getString("adminBankPLN"));
        ttlBayarPLN = root_view.findViewById(R.id.ttlBayarPLN);
        ttlBayarPLN.setText(extra.getString("ttlBayarPLN"));

        //PDAM
        lyt_AirPDAM = (LinearLayout) root_view.findViewById(R.id.lyt_AirPDAM);

        txtNamaPel = root_view.findViewById(R.id.txtNamaPel);
        txtNamaPel.setText(extra.getString("namaPel"));
        txtNoPel = root_view.findViewById(R.id.txtNoPel);
        txtNoPel.setText(extra.getString("noPel"));
        txtHargaPel = root_view.findViewById(R.id.txtHargaPel);
        // txtHargaPel takes ttlTagihan, while adminPel and totalPel take adminBankPDAM and
        // ttlBayarPDAM. These key names follow no single pattern, so a caller must fill each one
        // exactly.
        txtHargaPel.setText(extra.getString("ttlTagihan"));
        adminPel = root_view.findViewById(R.id.adminPel);
        adminPel.setText(extra.getString("adminBankPDAM"));
        metode_pembayaranPel = root_view.findViewById(R.id.metode_pembayaranPel);
        // Same pay_method mapping as for metode_pembayaran, repeated rather than shared. A new
        // payment code has to be added to both comparisons or the two labels will disagree.
        if(extra.getString("pay_method").equals("PNMDIGI")){
            metode_pembayaranPel.setText("Saldo PNM Digi");
        }else{
            if(extra.getString("pay_method").equals("LINKAJA")){
                metode_pembayaranPel.setText("Link Aja");
            }else{
                metode_pembayaranPel.setText("-");
            }
        }
        totalPel = root_view.findViewById(R.id.totalPel);
        totalPel.setText(extra.getString("ttlBayarPDAM"));

        // Kept for sendDataResult. The chain below rereads the key from the Bundle at each test;
        // since the first test dereferences it, pembeda is non-null whenever any confirm handler
        // exists.
        pembeda = extra.getString("load_trans");
        // show the sections and buttons that belong to the transaction type
        if(extra.getString("load_trans").equals("topuplinkaja")){
            // Password layout, also used by every key ending in Digi or _D: card_password and
            // saldo_cardnya shown, saldo_card_link_aja hidden, and a confirm handler on
            // btn_konfirmasi_trans. This key also shows produknya, hides info_pelanggan and
            // replaces txtTarifDaya with harga_total.
            produknya.setVisibility(View.VISIBLE);
            info_pelanggan.setVisibility(View.GONE);

            card_password.setVisibility(View.VISIBLE);
            saldo_cardnya.setVisibility(View.VISIBLE);
            saldo_card_link_aja.setVisibility(View.GONE);

            // Overwrites the tarif_daya text bound earlier; the last setText before onCreateView
            // returns is the one displayed.
            txtTarifDaya.setText(extra.getString("harga_total"));

            // Same view as the btn_konfirmasi_trans field. Its visibility is not set in this
            // branch, so it appears as the layout inflates it.
            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
            btn_trans.setOnClickListener(v -> {
                // Delivers the done editor action to the password field as if the keyboard's done
                // key were pressed, so any editor-action handling, such as hiding the soft
                // keyboard, runs before the dialog goes away.
                password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                // sendDataResult runs before dismiss, so the Event is built from the field's
                // current text and reaches the callback while the dialog is still showing.
                sendDataResult();
                dismiss();
            });

            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
            btn_close.setOnClickListener(v -> {
                // Close reports an Event carrying only closeconf set to close, so the callback can
                // tell a cancel from a confirm without inspecting the password.
                closeDataResult();
                dismiss();
            });

        }else{
            if(extra.getString("load_trans").equals("topuplinkajaByPass")){
                // Pass layout, shared by every key ending in Pass or _C: btn_konfirmasi_trans and
                // card_password hidden, llProgress shown, saldo_cardnya kept and the admin row
                // hidden. No confirm handler is attached, so this dialog never calls
                // sendDataResult. Here the price row is hidden too and txtTarifDaya shows
                // harga_total.
                info_pelanggan.setVisibility(View.GONE);
                btn_konfirmasi_trans.setVisibility(View.GONE);
                // llProgress takes the place of the confirm button; nothing later in this branch
                // hides it again.
                llProgress.setVisibility(View.VISIBLE);
                produknya.setVisibility(View.VISIBLE);

                linear_harga.setVisibility(View.GONE);
                card_password.setVisibility(View.GONE);
                saldo_cardnya.setVisibility(View.VISIBLE);
                saldo_card_link_aja.setVisibility(View.GONE);
                linear_admin.setVisibility(View.GONE);

                txtTarifDaya.setText(extra.getString("harga_total"));

                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                btn_close.setOnClickListener(v -> {

                });
            }else{
                if(extra.getString("load_trans").equals("pulsaPrabayarByDigi")){
                    // Same settings as topuplinkaja, except that txtTarifDaya keeps its tarif_daya
                    // text.
                    produknya.setVisibility(View.VISIBLE);
                    info_pelanggan.setVisibility(View.GONE);

                    card_password.setVisibility(View.VISIBLE);
                    saldo_cardnya.setVisibility(View.VISIBLE);
                    saldo_card_link_aja.setVisibility(View.GONE);

                    // Listener wiring identical to topuplinkaja: the done action, then
                    // sendDataResult, then dismiss.
                    Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                    btn_trans.setOnClickListener(v -> {
                        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                        sendDataResult();
                        dismiss();
                    });

                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                    btn_close.setOnClickListener(v -> {
                        closeDataResult();
                        dismiss();
                    });

                }else{
                    if(extra.getString("load_trans").equals("pulsaPrabayarByPass")){

                        // Reaches the same final state as topuplinkajaByPass. Only the order of
                        // the setVisibility calls differs, which has no effect because the view is
                        // not shown until onCreateView returns.
                        info_pelanggan.setVisibility(View.GONE);
                        llProgress.setVisibility(View.VISIBLE);
                        produknya.setVisibility(View.VISIBLE);
                        linear_harga.setVisibility(View.GONE);

                        btn_konfirmasi_trans.setVisibility(View.GONE);
                        card_password.setVisibility(View.GONE);
                        saldo_cardnya.setVisibility(View.VISIBLE);
                        saldo_card_link_aja.setVisibility(View.GONE);
                        linear_admin.setVisibility(View.GONE);
                        txtTarifDaya.setText(extra.getString("harga_total"));

                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                        btn_close.setOnClickListener(v -> {

                        });

                    }else {
                        if (extra.getString("load_trans").equals("pulsaPrabayarByLinkAja")) {
                            // LinkAja layout, shared by every key ending in LinkAja or _L:
                            // card_password, saldo_cardnya, llProgress and btn_konfirmasi_trans
                            // hidden, and saldo_card_link_aja and btn_konfirmasi_linkaja shown.
                            // The confirm handler sits on btn_konfirmasi_linkaja. This key also
                            // shows produknya and hides info_pelanggan.
                            info_pelanggan.setVisibility(View.GONE);
                            llProgress.setVisibility(View.GONE);
                            produknya.setVisibility(View.VISIBLE);

                            card_password.setVisibility(View.GONE);
                            saldo_cardnya.setVisibility(View.GONE);
                            saldo_card_link_aja.setVisibility(View.VISIBLE);

                            btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                            btn_konfirmasi_trans.setVisibility(View.GONE);

                            // Despite the local name btn_trans, this is the btn_konfirmasi_linkaja
                            // view, the one just made visible.
                            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);


                            saldo_card_link_aja.setVisibility(View.VISIBLE);

                            btn_trans.setOnClickListener(v -> {
                                // No done action is sent because card_password is hidden here.
                                // sendDataResult still copies the password field's text into the
                                // Event, so whatever the field holds is sent.
                                sendDataResult();
                                dismiss();
                            });

                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                            // Close in the LinkAja layouts works as in the password layouts:
                            // report close, then dismiss.
                            btn_close.setOnClickListener(v -> {
                                closeDataResult();
                                dismiss();
                            });
                        } else {
                            if (extra.getString("load_trans").equals("pulsaPascaBayarByDigi")) {
                                // Password layout with info_pelanggan shown, the price and admin
                                // rows hidden, and txtTarifDaya set to harga_total. produknya is
                                // not set in this branch, so it keeps the layout's visibility.
                                // TelkomByDigi and bpjsKesehatanByDigi repeat these settings
                                // exactly.
                                info_pelanggan.setVisibility(View.VISIBLE);

                                card_password.setVisibility(View.VISIBLE);
                                linear_harga.setVisibility(View.GONE);
                                saldo_cardnya.setVisibility(View.VISIBLE);
                                saldo_card_link_aja.setVisibility(View.GONE);
                                linear_admin.setVisibility(View.GONE);
                                txtTarifDaya.setText(extra.getString("harga_total"));

                                // Same confirm sequence as in the other password branches; here
                                // the password card is visible, so the done action targets a field
                                // the user could type in.
                                Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                btn_trans.setOnClickListener(v -> {
                                    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                    sendDataResult();
                                    dismiss();
                                });

                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                btn_close.setOnClickListener(v -> {
                                    closeDataResult();
                                    dismiss();
                                });

                            } else {
                                if (extra.getString("load_trans").equals("pulsaPascaBayarByPass")) {
                                    // Pass layout with info_pelanggan shown and produknya left as
                                    // inflated; telkomByPass and bpjsKesehatanByPass repeat these
                                    // settings.
                                    info_pelanggan.setVisibility(View.VISIBLE);
                                    llProgress.setVisibility(View.VISIBLE);
                                    linear_harga.setVisibility(View.GONE);
                                    btn_konfirmasi_trans.setVisibility(View.GONE);
                                    card_password.setVisibility(View.GONE);
                                    saldo_cardnya.setVisibility(View.VISIBLE);
                                    saldo_card_link_aja.setVisibility(View.GONE);
                                    linear_admin.setVisibility(View.GONE);
                                    txtTarifDaya.setText(extra.getString("harga_total"));

                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                    btn_close.setOnClickListener(v -> {

                                    });

                                } else {
                                    if (extra.getString("load_trans").equals("pulsaPascaBayarByLinkAja")) {
                                        // LinkAja layout with info_pelanggan and produknya both
                                        // shown, the price and admin rows hidden, and txtTarifDaya
                                        // set to harga_total. telkomByLinkAja and
                                        // bpjsKesehatanByLinkAja repeat these settings.
                                        info_pelanggan.setVisibility(View.VISIBLE);
                                        llProgress.setVisibility(View.GONE);
                                        produknya.setVisibility(View.VISIBLE);

                                        card_password.setVisibility(View.GONE);
                                        saldo_cardnya.setVisibility(View.GONE);
                                        linear_admin.setVisibility(View.GONE);
                                        linear_harga.setVisibility(View.GONE);
                                        txtTarifDaya.setText(extra.getString("harga_total"));

                                        btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                        btn_konfirmasi_trans.setVisibility(View.GONE);

                                        Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
                                        saldo_card_link_aja.setVisibility(View.VISIBLE);

                                        btn_trans.setOnClickListener(v -> {
                                            sendDataResult();
                                            dismiss();
                                        });

                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                        btn_close.setOnClickListener(v -> {
                                            closeDataResult();
                                            dismiss();
                                        });
                                    } else {
                                        if (extra.getString("load_trans").equals("plnPrabyDigi")) {
                                            // Password layout that hides produknya and shows
                                            // info_pelanggan, with the denom and admin rows
                                            // hidden. txtTarifDaya is not overwritten, so it keeps
                                            // tarif_daya, as in every plnPraby, plnpascabayar_ and
                                            // pdam_ branch.
                                            info_pelanggan.setVisibility(View.VISIBLE);
                                            produknya.setVisibility(View.GONE);

                                            card_password.setVisibility(View.VISIBLE);
                                            saldo_cardnya.setVisibility(View.VISIBLE);
                                            saldo_card_link_aja.setVisibility(View.GONE);
                                            linear_denom.setVisibility(View.GONE);
                                            linear_admin.setVisibility(View.GONE);

                                            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                            btn_trans.setOnClickListener(v -> {
                                                password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                sendDataResult();
                                                dismiss();
                                            });

                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                            btn_close.setOnClickListener(v -> {
                                                closeDataResult();
                                                dismiss();
                                            });

                                        } else {
                                            if (extra.getString("load_trans").equals("plnPrabyPass")) {
                                                // Pass layout with info_pelanggan shown and
                                                // produknya hidden. Unlike plnPrabyDigi and
                                                // plnPrabyLinkAja, it leaves linear_denom as
                                                // inflated, and like every Pass branch it attaches
                                                // no confirm handler.
                                                info_pelanggan.setVisibility(View.VISIBLE);
                                                llProgress.setVisibility(View.VISIBLE);
                                                produknya.setVisibility(View.GONE);

                                                card_password.setVisibility(View.GONE);
                                                saldo_cardnya.setVisibility(View.VISIBLE);
                                                saldo_card_link_aja.setVisibility(View.GONE);
                                                linear_admin.setVisibility(View.GONE);

                                                linear_admin.setVisibility(View.GONE);
                                                btn_konfirmasi_trans.setVisibility(View.GONE);
                                                root_view.findViewById(R.id.btn_konfirmasi_trans).setVisibility(View.GONE);


                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                btn_close.setOnClickListener(v -> {
                                                });

                                            } else {
                                                if (extra.getString("load_trans").equals("plnPrabyLinkAja")) {
                                                    // LinkAja layout with info_pelanggan shown and
                                                    // produknya and the denom row hidden. The admin row
                                                    // is left as inflated here, whereas plnPrabyDigi
                                                    // hides it.
                                                    info_pelanggan.setVisibility(View.VISIBLE);
                                                    llProgress.setVisibility(View.GONE);
                                                    produknya.setVisibility(View.GONE);

                                                    card_password.setVisibility(View.GONE);
                                                    saldo_cardnya.setVisibility(View.GONE);
                                                    saldo_card_link_aja.setVisibility(View.VISIBLE);
                                                    linear_denom.setVisibility(View.GONE);


                                                    btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                    btn_konfirmasi_trans.setVisibility(View.GONE);

                                                    Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
                                                    saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                    btn_trans.setOnClickListener(v -> {
                                                        sendDataResult();
                                                        dismiss();
                                                    });

                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                    btn_close.setOnClickListener(v -> {
                                                        closeDataResult();
                                                        dismiss();
                                                    });
                                                } else {
                                                    if (extra.getString("load_trans").equals("plnpascabayar_D")) {
                                                        // The _D, _C and _L suffixes play the roles of Digi,
                                                        // Pass and LinkAja for this key and for pdam_. All
                                                        // three plnpascabayar_ branches show lyt_PLN, hide
                                                        // lyt_exceptPLN and lyt_AirPDAM, and hide
                                                        // info_pelanggan and produknya. This one is the
                                                        // password layout, with the denom and admin rows
                                                        // hidden.
                                                        lyt_exceptPLN.setVisibility(View.GONE);
                                                        lyt_AirPDAM.setVisibility(View.GONE);
                                                        lyt_PLN.setVisibility(View.VISIBLE);
                                                        info_pelanggan.setVisibility(View.GONE);
                                                        produknya.setVisibility(View.GONE);

                                                        card_password.setVisibility(View.VISIBLE);
                                                        saldo_cardnya.setVisibility(View.VISIBLE);
                                                        saldo_card_link_aja.setVisibility(View.GONE);
                                                        linear_denom.setVisibility(View.GONE);
                                                        linear_admin.setVisibility(View.GONE);

                                                        // Same confirm handler as the Digi branches; the
                                                        // Event's div_nya carries the exact key, here
                                                        // plnpascabayar_D.
                                                        Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);

                                                        btn_trans.setOnClickListener(v -> {
                                                            password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                            sendDataResult();
                                                            dismiss();
                                                        });

                                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                        btn_close.setOnClickListener(v -> {
                                                            closeDataResult();
                                                            dismiss();
                                                        });

                                                    } else {
                                                        if (extra.getString("load_trans").equals("plnpascabayar_C")) {
                                                            // Pass layout inside the lyt_PLN section:
                                                            // btn_konfirmasi_trans is hidden and no confirm
                                                            // handler is attached.
                                                            lyt_exceptPLN.setVisibility(View.GONE);
                                                            lyt_AirPDAM.setVisibility(View.GONE);
                                                            lyt_PLN.setVisibility(View.VISIBLE);

                                                            btn_konfirmasi_trans.setVisibility(View.GONE);
                                                            info_pelanggan.setVisibility(View.GONE);
                                                            llProgress.setVisibility(View.VISIBLE);
                                                            produknya.setVisibility(View.GONE);

                                                            card_password.setVisibility(View.GONE);
                                                            saldo_cardnya.setVisibility(View.VISIBLE);
                                                            saldo_card_link_aja.setVisibility(View.GONE);
                                                            linear_admin.setVisibility(View.GONE);

                                                            linear_admin.setVisibility(View.GONE);
                                                            root_view.findViewById(R.id.btn_konfirmasi_trans).setVisibility(View.GONE);

                                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                            btn_close.setOnClickListener(v -> {
                                                            });
                                                        } else {
                                                            if (extra.getString("load_trans").equals("plnpascabayar_L")) {
                                                                // LinkAja layout inside the lyt_PLN section, with
                                                                // the denom row hidden.
                                                                lyt_exceptPLN.setVisibility(View.GONE);
                                                                lyt_AirPDAM.setVisibility(View.GONE);
                                                                lyt_PLN.setVisibility(View.VISIBLE);

                                                                info_pelanggan.setVisibility(View.GONE);
                                                                llProgress.setVisibility(View.GONE);
                                                                produknya.setVisibility(View.GONE);

                                                                card_password.setVisibility(View.GONE);
                                                                saldo_cardnya.setVisibility(View.GONE);
                                                                saldo_card_link_aja.setVisibility(View.VISIBLE);
                                                                linear_denom.setVisibility(View.GONE);


                                                                btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                // For this key the Event's div_nya is
                                                                // plnpascabayar_L, which is how the callback tells
                                                                // this confirm from the _D one.
                                                                Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
                                                                saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                btn_trans.setOnClickListener(v -> {
                                                                    sendDataResult();
                                                                    dismiss();
                                                                });

                                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                btn_close.setOnClickListener(v -> {
                                                                    closeDataResult();
                                                                    dismiss();
                                                                });
                                                            } else {
                                                                if (extra.getString("load_trans").equals("TelkomByDigi")) {
                                                                    // Matched with a capital T, while telkomByPass and
                                                                    // telkomByLinkAja start in lower case. equals is
                                                                    // case-sensitive, so a caller sending telkomByDigi
                                                                    // would reach no branch. The settings equal those of
                                                                    // pulsaPascaBayarByDigi.
                                                                    info_pelanggan.setVisibility(View.VISIBLE);

                                                                    card_password.setVisibility(View.VISIBLE);
                                                                    linear_harga.setVisibility(View.GONE);
                                                                    saldo_cardnya.setVisibility(View.VISIBLE);
                                                                    saldo_card_link_aja.setVisibility(View.GONE);
                                                                    linear_admin.setVisibility(View.GONE);
                                                                    txtTarifDaya.setText(extra.getString("harga_total"));

                                                                    Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                                                    btn_trans.setOnClickListener(v -> {
                                                                        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                        sendDataResult();
                                                                        dismiss();
                                                                    });

                                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                    btn_close.setOnClickListener(v -> {
                                                                        closeDataResult();
                                                                        dismiss();
                                                                    });
                                                                } else {
                                                                    if (extra.getString("load_trans").equals("telkomByPass")) {
                                                                        // Same final state as pulsaPascaBayarByPass,
                                                                        // including the harga_total text in txtTarifDaya.
                                                                        info_pelanggan.setVisibility(View.VISIBLE);
                                                                        llProgress.setVisibility(View.VISIBLE);
                                                                        btn_konfirmasi_trans.setVisibility(View.GONE);
                                                                        linear_harga.setVisibility(View.GONE);
                                                                        card_password.setVisibility(View.GONE);
                                                                        saldo_cardnya.setVisibility(View.VISIBLE);
                                                                        saldo_card_link_aja.setVisibility(View.GONE);
                                                                        linear_admin.setVisibility(View.GONE);

                                                                        txtTarifDaya.setText(extra.getString("harga_total"));

                                                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                        btn_close.setOnClickListener(v -> {

                                                                        });

                                                                    } else {
                                                                        if (extra.getString("load_trans").equals("telkomByLinkAja")) {
                                                                            // Same settings as pulsaPascaBayarByLinkAja, with
                                                                            // the confirm moved to btn_konfirmasi_linkaja.
                                                                            info_pelanggan.setVisibility(View.VISIBLE);
                                                                            llProgress.setVisibility(View.GONE);
                                                                            produknya.setVisibility(View.VISIBLE);

                                                                            card_password.setVisibility(View.GONE);
                                                                            saldo_cardnya.setVisibility(View.GONE);
                                                                            linear_admin.setVisibility(View.GONE);
                                                                            linear_harga.setVisibility(View.GONE);
                                                                            txtTarifDaya.setText(extra.getString("harga_total"));

                                                                            btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                            btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
                                                                            saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                            btn_trans.setOnClickListener(v -> {
                                                                                sendDataResult();
                                                                                dismiss();
                                                                            });

                                                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                            btn_close.setOnClickListener(v -> {
                                                                                closeDataResult();
                                                                                dismiss();
                                                                            });
                                                                        } else {
                                                                            if (extra.getString("load_trans").equals("bpjsKesehatanByDigi")) {
                                                                                // Same settings as pulsaPascaBayarByDigi; the three
                                                                                // bpjsKesehatan branches mirror the three
                                                                                // pulsaPascaBayar ones one for one.
                                                                                info_pelanggan.setVisibility(View.VISIBLE);

                                                                                card_password.setVisibility(View.VISIBLE);
                                                                                linear_harga.setVisibility(View.GONE);
                                                                                saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                saldo_card_link_aja.setVisibility(View.GONE);
                                                                                linear_admin.setVisibility(View.GONE);
                                                                                txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                                                                btn_trans.setOnClickListener(v -> {
                                                                                    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                                    sendDataResult();
                                                                                    dismiss();
                                                                                });

                                                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                btn_close.setOnClickListener(v -> {
                                                                                    closeDataResult();
                                                                                    dismiss();
                                                                                });
                                                                            } else {
                                                                                if (extra.getString("load_trans").equals("bpjsKesehatanByPass")) {
                                                                                    // Same final state as pulsaPascaBayarByPass.
                                                                                    info_pelanggan.setVisibility(View.VISIBLE);
                                                                                    llProgress.setVisibility(View.VISIBLE);
                                                                                    btn_konfirmasi_trans.setVisibility(View.GONE);
                                                                                    linear_harga.setVisibility(View.GONE);
                                                                                    card_password.setVisibility(View.GONE);
                                                                                    saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                    saldo_card_link_aja.setVisibility(View.GONE);
                                                                                    linear_admin.setVisibility(View.GONE);


                                                                                    txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                    btn_close.setOnClickListener(v -> {

                                                                                    });

                                                                                } else {
                                                                                    if (extra.getString("load_trans").equals("bpjsKesehatanByLinkAja")) {
                                                                                        // Same settings as pulsaPascaBayarByLinkAja.
                                                                                        info_pelanggan.setVisibility(View.VISIBLE);
                                                                                        llProgress.setVisibility(View.GONE);
                                                                                        produknya.setVisibility(View.VISIBLE);

                                                                                        card_password.setVisibility(View.GONE);
                                                                                        saldo_cardnya.setVisibility(View.GONE);
                                                                                        linear_admin.setVisibility(View.GONE);
                                                                                        linear_harga.setVisibility(View.GONE);
                                                                                        txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                        btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                                        btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                        Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
                                                                                        saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                        btn_trans.setOnClickListener(v -> {
                                                                                            sendDataResult();
                                                                                            dismiss();
                                                                                        });

                                                                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                        btn_close.setOnClickListener(v -> {
                                                                                            closeDataResult();
                                                                                            dismiss();
                                                                                        });
                                                                                    } else {
                                                                                        if (extra.getString("load_trans").equals("googlePlayByDigi")) {
                                                                                            // From here to emoneyLinkAja the keys repeat the
                                                                                            // pulsaPrabayar trio. This one matches
                                                                                            // pulsaPrabayarByDigi, so txtTarifDaya keeps
                                                                                            // tarif_daya, as it does in the mtix, wifiId and
                                                                                            // emoney password branches.
                                                                                            produknya.setVisibility(View.VISIBLE);
                                                                                            info_pelanggan.setVisibility(View.GONE);

                                                                                            card_password.setVisibility(View.VISIBLE);
                                                                                            saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                            saldo_card_link_aja.setVisibility(View.GONE);

                                                                                            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                                                                            btn_trans.setOnClickListener(v -> {
                                                                                                password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                                                sendDataResult();
                                                                                                dismiss();
                                                                                            });

                                                                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                            btn_close.setOnClickListener(v -> {
                                                                                                closeDataResult();
                                                                                                dismiss();
                                                                                            });

                                                                                        } else {
                                                                                            if (extra.getString("load_trans").equals("googlePlayByPass")) {
                                                                                                // Matches pulsaPrabayarByPass, including
                                                                                                // txtTarifDaya set to harga_total.
                                                                                                info_pelanggan.setVisibility(View.GONE);
                                                                                                llProgress.setVisibility(View.VISIBLE);
                                                                                                produknya.setVisibility(View.VISIBLE);
                                                                                                linear_harga.setVisibility(View.GONE);

                                                                                                btn_konfirmasi_trans.setVisibility(View.GONE);
                                                                                                card_password.setVisibility(View.GONE);
                                                                                                saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                saldo_card_link_aja.setVisibility(View.GONE);
                                                                                                linear_admin.setVisibility(View.GONE);
                                                                                                txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                btn_close.setOnClickListener(v -> {

                                                                                                });

                                                                                            } else {
                                                                                                if (extra.getString("load_trans").equals("googlePlayByLinkAja")) {
                                                                                                    // Matches pulsaPrabayarByLinkAja: produknya shown,
                                                                                                    // info_pelanggan hidden, and the confirm moved to
                                                                                                    // btn_konfirmasi_linkaja.
                                                                                                    info_pelanggan.setVisibility(View.GONE);
                                                                                                    llProgress.setVisibility(View.GONE);
                                                                                                    produknya.setVisibility(View.VISIBLE);

                                                                                                    card_password.setVisibility(View.GONE);
                                                                                                    saldo_cardnya.setVisibility(View.GONE);
                                                                                                    saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                    btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                                                    btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                                    Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);


                                                                                                    saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                    btn_trans.setOnClickListener(v -> {
                                                                                                        sendDataResult();
                                                                                                        dismiss();
                                                                                                    });

                                                                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                    btn_close.setOnClickListener(v -> {
                                                                                                        closeDataResult();
                                                                                                        dismiss();
                                                                                                    });
                                                                                                } else {
                                                                                                    if (extra.getString("load_trans").equals("mtixByDigi")) {
                                                                                                        // Matches pulsaPrabayarByDigi.
                                                                                                        produknya.setVisibility(View.VISIBLE);
                                                                                                        info_pelanggan.setVisibility(View.GONE);

                                                                                                        card_password.setVisibility(View.VISIBLE);
                                                                                                        saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                        saldo_card_link_aja.setVisibility(View.GONE);

                                                                                                        Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                                                                                        btn_trans.setOnClickListener(v -> {
                                                                                                            password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                                                            sendDataResult();
                                                                                                            dismiss();
                                                                                                        });

                                                                                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                        btn_close.setOnClickListener(v -> {
                                                                                                            closeDataResult();
                                                                                                            dismiss();
                                                                                                        });

                                                                                                    } else {
                                                                                                        if (extra.getString("load_trans").equals("mtixByPass")) {
                                                                                                            // Matches pulsaPrabayarByPass.
                                                                                                            info_pelanggan.setVisibility(View.GONE);
                                                                                                            llProgress.setVisibility(View.VISIBLE);
                                                                                                            produknya.setVisibility(View.VISIBLE);
                                                                                                            linear_harga.setVisibility(View.GONE);

                                                                                                            card_password.setVisibility(View.GONE);
                                                                                                            btn_konfirmasi_trans.setVisibility(View.GONE);
                                                                                                            saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                            saldo_card_link_aja.setVisibility(View.GONE);
                                                                                                            linear_admin.setVisibility(View.GONE);
                                                                                                            txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                            btn_close.setOnClickListener(v -> {

                                                                                                            });

                                                                                                        } else {
                                                                                                            if (extra.getString("load_trans").equals("mtixLinkAja")) {
                                                                                                                // The key is mtixLinkAja, without By, unlike
                                                                                                                // googlePlayByLinkAja; wifiIdLinkAja and
                                                                                                                // emoneyLinkAja follow the same spelling. Callers
                                                                                                                // must send these exact strings or no branch
                                                                                                                // matches.
                                                                                                                info_pelanggan.setVisibility(View.GONE);
                                                                                                                llProgress.setVisibility(View.GONE);
                                                                                                                produknya.setVisibility(View.VISIBLE);

                                                                                                                card_password.setVisibility(View.GONE);
                                                                                                                saldo_cardnya.setVisibility(View.GONE);
                                                                                                                saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                                                                btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                                                Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);


                                                                                                                saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                btn_trans.setOnClickListener(v -> {
                                                                                                                    sendDataResult();
                                                                                                                    dismiss();
                                                                                                                });

                                                                                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                btn_close.setOnClickListener(v -> {
                                                                                                                    closeDataResult();
                                                                                                                    dismiss();
                                                                                                                });
                                                                                                            } else {
                                                                                                                if (extra.getString("load_trans").equals("wifiIdByDigi")) {
                                                                                                                    // Matches pulsaPrabayarByDigi.
                                                                                                                    produknya.setVisibility(View.VISIBLE);
                                                                                                                    info_pelanggan.setVisibility(View.GONE);

                                                                                                                    card_password.setVisibility(View.VISIBLE);
                                                                                                                    saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                                    saldo_card_link_aja.setVisibility(View.GONE);

                                                                                                                    Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                                                                                                    btn_trans.setOnClickListener(v -> {
                                                                                                                        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                                                                        sendDataResult();
                                                                                                                        dismiss();
                                                                                                                    });

                                                                                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                    btn_close.setOnClickListener(v -> {
                                                                                                                        closeDataResult();
                                                                                                                        dismiss();
                                                                                                                    });

                                                                                                                } else {
                                                                                                                    if (extra.getString("load_trans").equals("wifiIdByPass")) {
                                                                                                                        // Matches pulsaPrabayarByPass.
                                                                                                                        info_pelanggan.setVisibility(View.GONE);
                                                                                                                        llProgress.setVisibility(View.VISIBLE);
                                                                                                                        produknya.setVisibility(View.VISIBLE);
                                                                                                                        btn_konfirmasi_trans.setVisibility(View.GONE);
                                                                                                                        linear_harga.setVisibility(View.GONE);
                                                                                                                        card_password.setVisibility(View.GONE);

                                                                                                                        saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                                        saldo_card_link_aja.setVisibility(View.GONE);
                                                                                                                        linear_admin.setVisibility(View.GONE);
                                                                                                                        txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                        btn_close.setOnClickListener(v -> {

                                                                                                                        });

                                                                                                                    } else {
                                                                                                                        if (extra.getString("load_trans").equals("wifiIdLinkAja")) {
                                                                                                                            // Matches pulsaPrabayarByLinkAja.
                                                                                                                            info_pelanggan.setVisibility(View.GONE);
                                                                                                                            llProgress.setVisibility(View.GONE);
                                                                                                                            produknya.setVisibility(View.VISIBLE);

                                                                                                                            card_password.setVisibility(View.GONE);
                                                                                                                            saldo_cardnya.setVisibility(View.GONE);
                                                                                                                            saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                            btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                                                                            btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                                                            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);


                                                                                                                            saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                            btn_trans.setOnClickListener(v -> {
                                                                                                                                sendDataResult();
                                                                                                                                dismiss();
                                                                                                                            });

                                                                                                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                            btn_close.setOnClickListener(v -> {
                                                                                                                                closeDataResult();
                                                                                                                                dismiss();
                                                                                                                            });
                                                                                                                        } else {
                                                                                                                            if (extra.getString("load_trans").equals("emoneyByDigi")) {
                                                                                                                                // Matches pulsaPrabayarByDigi.
                                                                                                                                produknya.setVisibility(View.VISIBLE);
                                                                                                                                info_pelanggan.setVisibility(View.GONE);

                                                                                                                                card_password.setVisibility(View.VISIBLE);
                                                                                                                                saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                                                saldo_card_link_aja.setVisibility(View.GONE);

                                                                                                                                Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);
                                                                                                                                btn_trans.setOnClickListener(v -> {
                                                                                                                                    password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                                                                                    sendDataResult();
                                                                                                                                    dismiss();
                                                                                                                                });

                                                                                                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                                btn_close.setOnClickListener(v -> {
                                                                                                                                    closeDataResult();
                                                                                                                                    dismiss();
                                                                                                                                });

                                                                                                                            } else {
                                                                                                                                if (extra.getString("load_trans").equals("emoneyByPass")) {
                                                                                                                                    // Matches pulsaPrabayarByPass.
                                                                                                                                    info_pelanggan.setVisibility(View.GONE);
                                                                                                                                    llProgress.setVisibility(View.VISIBLE);
                                                                                                                                    produknya.setVisibility(View.VISIBLE);
                                                                                                                                    linear_harga.setVisibility(View.GONE);
                                                                                                                                    btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                                                                    card_password.setVisibility(View.GONE);
                                                                                                                                    saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                                                    saldo_card_link_aja.setVisibility(View.GONE);
                                                                                                                                    linear_admin.setVisibility(View.GONE);
                                                                                                                                    txtTarifDaya.setText(extra.getString("harga_total"));

                                                                                                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                                    btn_close.setOnClickListener(v -> {

                                                                                                                                    });

                                                                                                                                } else {
                                                                                                                                    if (extra.getString("load_trans").equals("emoneyLinkAja")) {
                                                                                                                                        // Matches pulsaPrabayarByLinkAja.
                                                                                                                                        info_pelanggan.setVisibility(View.GONE);
                                                                                                                                        llProgress.setVisibility(View.GONE);
                                                                                                                                        produknya.setVisibility(View.VISIBLE);

                                                                                                                                        card_password.setVisibility(View.GONE);
                                                                                                                                        saldo_cardnya.setVisibility(View.GONE);
                                                                                                                                        saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                                        btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                                                                                        btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                                                                        Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);


                                                                                                                                        saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                                        btn_trans.setOnClickListener(v -> {
                                                                                                                                            sendDataResult();
                                                                                                                                            dismiss();
                                                                                                                                        });

                                                                                                                                        ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                                        btn_close.setOnClickListener(v -> {
                                                                                                                                            closeDataResult();
                                                                                                                                            dismiss();
                                                                                                                                        });
                                                                                                                                    } else {
                                                                                                                                        if (extra.getString("load_trans").equals("pdam_D")) {
                                                                                                                                            // Same settings as plnpascabayar_D, with lyt_AirPDAM
                                                                                                                                            // shown instead of lyt_PLN.
                                                                                                                                            lyt_exceptPLN.setVisibility(View.GONE);
                                                                                                                                            lyt_AirPDAM.setVisibility(View.VISIBLE);
                                                                                                                                            lyt_PLN.setVisibility(View.GONE);
                                                                                                                                            info_pelanggan.setVisibility(View.GONE);
                                                                                                                                            produknya.setVisibility(View.GONE);

                                                                                                                                            card_password.setVisibility(View.VISIBLE);
                                                                                                                                            saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                                                            saldo_card_link_aja.setVisibility(View.GONE);
                                                                                                                                            linear_denom.setVisibility(View.GONE);
                                                                                                                                            linear_admin.setVisibility(View.GONE);

                                                                                                                                            // The Event from this confirm carries pdam_D in
                                                                                                                                            // div_nya.
                                                                                                                                            Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_trans);

                                                                                                                                            btn_trans.setOnClickListener(v -> {
                                                                                                                                                password.onEditorAction(EditorInfo.IME_ACTION_DONE);
                                                                                                                                                sendDataResult();
                                                                                                                                                dismiss();
                                                                                                                                            });

                                                                                                                                            ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                                            btn_close.setOnClickListener(v -> {
                                                                                                                                                closeDataResult();
                                                                                                                                                dismiss();
                                                                                                                                            });

                                                                                                                                        } else {
                                                                                                                                            if (extra.getString("load_trans").equals("pdam_C")) {
                                                                                                                                                // Same settings as plnpascabayar_C, with lyt_AirPDAM
                                                                                                                                                // shown instead of lyt_PLN.
                                                                                                                                                lyt_exceptPLN.setVisibility(View.GONE);
                                                                                                                                                lyt_AirPDAM.setVisibility(View.VISIBLE);
                                                                                                                                                lyt_PLN.setVisibility(View.GONE);

                                                                                                                                                btn_konfirmasi_trans.setVisibility(View.GONE);
                                                                                                                                                info_pelanggan.setVisibility(View.GONE);
                                                                                                                                                llProgress.setVisibility(View.VISIBLE);
                                                                                                                                                produknya.setVisibility(View.GONE);

                                                                                                                                                card_password.setVisibility(View.GONE);
                                                                                                                                                saldo_cardnya.setVisibility(View.VISIBLE);
                                                                                                                                                saldo_card_link_aja.setVisibility(View.GONE);
                                                                                                                                                linear_admin.setVisibility(View.GONE);
                                                                                                                                                linear_admin.setVisibility(View.GONE);
                                                                                                                                                root_view.findViewById(R.id.btn_konfirmasi_trans).setVisibility(View.GONE);

                                                                                                                                                ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                                                btn_close.setOnClickListener(v -> {
                                                                                                                                                });
                                                                                                                                            } else {
                                                                                                                                                if (extra.getString("load_trans").equals("pdam_L")) {
                                                                                                                                                    // Same settings as plnpascabayar_L, with lyt_AirPDAM
                                                                                                                                                    // shown instead of lyt_PLN. This is the last key
                                                                                                                                                    // tested, and the chain has no final else.
                                                                                                                                                    lyt_exceptPLN.setVisibility(View.GONE);
                                                                                                                                                    lyt_AirPDAM.setVisibility(View.VISIBLE);
                                                                                                                                                    lyt_PLN.setVisibility(View.GONE);

                                                                                                                                                    info_pelanggan.setVisibility(View.GONE);
                                                                                                                                                    llProgress.setVisibility(View.GONE);
                                                                                                                                                    produknya.setVisibility(View.GONE);

                                                                                                                                                    card_password.setVisibility(View.GONE);
                                                                                                                                                    saldo_cardnya.setVisibility(View.GONE);
                                                                                                                                                    saldo_card_link_aja.setVisibility(View.VISIBLE);
                                                                                                                                                    linear_denom.setVisibility(View.GONE);


                                                                                                                                                    btn_konfirmasi_linkaja.setVisibility(View.VISIBLE);
                                                                                                                                                    btn_konfirmasi_trans.setVisibility(View.GONE);

                                                                                                                                                    // The Event from this confirm carries pdam_L in
                                                                                                                                                    // div_nya.
                                                                                                                                                    Button btn_trans = root_view.findViewById(R.id.btn_konfirmasi_linkaja);
                                                                                                                                                    saldo_card_link_aja.setVisibility(View.VISIBLE);

                                                                                                                                                    btn_trans.setOnClickListener(v -> {
                                                                                                                                                        sendDataResult();
                                                                                                                                                        dismiss();
                                                                                                                                                    });

                                                                                                                                                    ImageButton btn_close = root_view.findViewById(R.id.bt_close);
                                                                                                                                                    btn_close.setOnClickListener(v -> {
                                                                                                                                                        closeDataResult();
                                                                                                                                                        dismiss();
                                                                                                                                                    });
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }

                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }

                                                                                    }
                                                                                }
                                                                            }

                                                                        }
                                                                    }
                                                                }

                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }

                    }
                }

            }
        }

        // Returned whether or not a key matched. With no match, this method sets no listener and
        // every visibility stays as inflated.
        return root_view;
    }

    /**
     * Builds the confirm Event from the current password text, the stored key and the confirm
     * marker, and hands it to the callback synchronously. Every confirm handler calls it right
     * before dismiss; it does not dismiss by itself.
     */
    private void sendDataResult() {
        Event event = new Event();
        // Read at tap time, so the Event carries exactly what is in the field then, even when
        // card_password is hidden.
        event.passwordnya = password.getText().toString();
        // String.valueOf turns a null reference into the text null. pembeda cannot be null here,
        // though: the branch chain dereferences the same key before any handler that reaches this
        // method is attached.
        event.div_nya = String.valueOf(pembeda);
        // closeconf holding confirm or close is how the callback separates the two outcomes; both
        // result methods fill it.
        event.closeconf = "confirm";

        // A missing callback drops the result silently; the handler still dismisses afterwards.
        if (callbackResult != null) callbackResult.sendResult(request_code, event);
    }

    /**
     * Builds the close Event with only closeconf set. The password and key fields keep whatever
     * Event starts with, so the callback must not rely on them for a close.
     */
    private void closeDataResult() {
        Event event = new Event();
        event.closeconf = "close";

        // Uses the same request_code as sendDataResult, so one requestCode covers both outcomes of
        // a dialog.
        if (callbackResult != null) callbackResult.sendResult(request_code, event);
    }

    /**
     * Takes the platform Dialog from DialogFragment and only removes its title bar; the content
     * comes from onCreateView.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the dialog's content is set. DialogFragment
        // installs the view returned by onCreateView only after this method returns, so the call
        // is in time here.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Store the code before the user can tap; both result methods read it, and calling this again
     * replaces the value for later taps.
     */
    public void setRequestCode(int requestCode) {
        this.request_code = requestCode;
    }

}
