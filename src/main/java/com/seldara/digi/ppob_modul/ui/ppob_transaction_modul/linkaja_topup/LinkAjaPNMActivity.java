/*
 * Fills the hooks of PrepaidProductActivity with LinkAja top-up values: layout, title, labels,
 * messages, mode and module keys, and the signing managers. The product list depends only on the
 * fixed operator id, and the two signing managers point at the shared prepaid sign and trans URLs.
 * No state is kept here beyond the constant.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup;

import com.seldara.digi.R;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.PrepaidProductActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.apiManager.ReqAccessTokenLinkAjaPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.apiManager.ReqAccessTokenLinkAjaTransSignApiManager;

import java.util.List;

import retrofit2.Call;

/**
 * Top up a LinkAja account from the PNM Digi wallet (a LinkAja balance is not paid with LinkAja,
 * so the wallet is the only payment method; DialogFullscreenFragment modes topuplinkaja /
 * topuplinkajaByPass). Opened by DashboardMenuAdapter, ListMenuMorePNM, RoutingHelpers
 * ("linkaja"), the history "beli ulang" buttons (modul linkaja) and NotifCekGagal
 * (modul LINKAJATOP), each with extra "nomor_hp".
 */
public class LinkAjaPNMActivity extends PrepaidProductActivity {

    /** Operator id of LinkAja in api-transactions/v10/products/operator/{id}?tipe=emoney. */
    public static final String OPERATOR_ID = "19";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_linkaja_topup_form;
    }

    @Override
    protected String getScreenTitle() {
        return "Top Up LinkAja";
    }

    @Override
    protected String getModuleName() {
        return "linkaja";
    }

    @Override
    protected Call<ResponseAPI<List<Product>>> createProductCall(PPOBTransactionAPI api, String customerNumber) {
        // The typed customer number is ignored, so every number sees the same LinkAja
        // denominations, chosen only by operator id 19 on the emoney product call.
        return api.getEmoneyPoducts(OPERATOR_ID);
    }

    @Override
    protected String getEmptyNumberMessage() {
        return "Nomor LinkAja Harus Diisi.";
    }

    @Override
    protected String getNoProductMessage() {
        return "Produk Top Up LinkAja belum tersedia";
    }

    @Override
    protected String getNumberLabel() {
        return "Nomor LinkAja";
    }

    @Override
    protected String getLoadTransByDigi() {
        return "topuplinkaja";
    }

    @Override
    protected String getLoadTransByPass() {
        return "topuplinkajaByPass";
    }

    @Override
    protected String getRetryModul() {
        // This retry code differs from the code returned by getKodeModul, so keep each in step
        // with its own caller rather than unifying them.
        return "LINKAJATOP";
    }

    @Override
    protected String getKodeModul() {
        return "linkaja";
    }

    @Override
    protected String getNotificationTitle() {
        return "Transaksi Top Up LinkAja PNM Digi";
    }

    @Override
    protected String getSuccessMessage(PrepaidTransactionResponse transaction) {
        // Built from the response's msisdn and sn; for example msisdn 081234 and sn ABC give "Top
        // Up LinkAja ke 081234 berhasil!" with "SN: ABC" on the next line.
        return "Top Up LinkAja ke " + transaction.getMsisdn() + " berhasil!\nSN: " + transaction.getSn();
    }

    @Override
    protected String getFailedMessage() {
        return "Top Up LinkAja gagal ! Kode: TISG.";
    }

    @Override
    protected ApiManager createPrepaidSignManager() {
        return new ReqAccessTokenLinkAjaPrepaidSignApiManager(this, URL_PREPAID_SIGN);
    }

    @Override
    protected ApiManager createTransSignManager(String signedMessage) {
        // The signed message is fixed when the manager is built, so each signed message needs its
        // own manager instance.
        return new ReqAccessTokenLinkAjaTransSignApiManager(this, URL_PREPAID_TRANS, signedMessage);
    }
}
