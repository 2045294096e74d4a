package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard;

import com.seldara.digi.R;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.PrepaidProductActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.apiManager.ReqAccessTokenGooglePlayPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.apiManager.ReqAccessTokenGooglePlayTransSignApiManager;

import java.util.List;

import retrofit2.Call;

/**
 * Buy a Google Play gift card: the voucher denominations of the Google Play operator, paid from
 * the PNM Digi wallet or through LinkAja. The voucher code comes back as the transaction's SN and
 * is shown on the receipt; the number typed is the phone the voucher is sent to.
 * Opened by RoutingHelpers ("gift_card"), ListMenuMorePNM, the history "beli ulang" buttons
 * (modul google_play_gift_card) and NotifCekGagal (modul GOOGLEPLAY), each with extra "nomor_hp".
 */
public class GpGiftCardPNMActivity extends PrepaidProductActivity {

    /** Operator id of Google Play vouchers in api-transactions/v10/products/operator/{id}. */
    public static final String OPERATOR_ID = "16";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gp_gift_card_form;
    }

    @Override
    protected String getScreenTitle() {
        return "Google Play Gift Card";
    }

    @Override
    protected String getModuleName() {
        return "gift_card";
    }

    @Override
    protected Call<ResponseAPI<List<Product>>> createProductCall(PPOBTransactionAPI api, String customerNumber) {
        return api.getGpGiftPoducts(OPERATOR_ID);
    }

    @Override
    protected String getEmptyNumberMessage() {
        return "Nomor HP Harus Diisi.";
    }

    @Override
    protected String getNoProductMessage() {
        return "Produk Google Play Gift Card belum tersedia";
    }

    @Override
    protected String getNumberLabel() {
        return "Nomor HP";
    }

    @Override
    protected String getLoadTransByDigi() {
        return "googlePlayByDigi";
    }

    @Override
    protected String getLoadTransByPass() {
        return "googlePlayByPass";
    }

    @Override
    protected String getLoadTransLinkAja() {
        return "googlePlayByLinkAja";
    }

    @Override
    protected String getRetryModul() {
        return "GOOGLEPLAY";
    }

    @Override
    protected String getKodeModul() {
        return "google_play_gift_card";
    }

    @Override
    protected String getNotificationTitle() {
        return "Transaksi Google Play Gift Card PNM Digi";
    }

    @Override
    protected String getSuccessMessage(PrepaidTransactionResponse transaction) {
        return "Pembelian Google Play Gift Card ke " + transaction.getMsisdn() + " berhasil!\nKode Voucher: " + transaction.getSn();
    }

    @Override
    protected String getFailedMessage() {
        return "Pembelian Google Play Gift Card gagal ! Kode: TISG.";
    }

    @Override
    protected ApiManager createPrepaidSignManager() {
        return new ReqAccessTokenGooglePlayPrepaidSignApiManager(this, URL_PREPAID_SIGN);
    }

    @Override
    protected ApiManager createTransSignManager(String signedMessage) {
        return new ReqAccessTokenGooglePlayTransSignApiManager(this, URL_PREPAID_TRANS, signedMessage);
    }
}
