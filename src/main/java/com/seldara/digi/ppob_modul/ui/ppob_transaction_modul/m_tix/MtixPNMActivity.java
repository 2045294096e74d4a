/*
 * Supplies the M-Tix settings to the shared prepaid purchase screen in PrepaidProductActivity: the
 * layout, the titles and user-facing texts, the module keys, and the product query. The product
 * query asks for operator OPERATOR_ID's list and does not use the typed number. Both sign managers
 * are built with this activity and the inherited URL_PREPAID_SIGN or URL_PREPAID_TRANS. The
 * transaction manager also takes a signed message, so the caller must already hold that message
 * when it asks for the manager.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix;

import com.seldara.digi.R;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.PrepaidProductActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.apiManager.ReqAccessTokenMtixPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.apiManager.ReqAccessTokenMtixTransSignApiManager;

import java.util.List;

import retrofit2.Call;

/**
 * Top up an M-Tix (cinema) account: the M-Tix denominations, paid from the PNM Digi wallet or
 * through LinkAja, credited to the M-Tix account of the phone number typed. Opened by
 * RoutingHelpers ("mtix"), ListMenuMorePNM, the history "beli ulang" buttons (modul mtix) and
 * NotifCekGagal (modul MTIX), each with extra "nomor_hp".
 */
public class MtixPNMActivity extends PrepaidProductActivity {

    /** Operator id of M-Tix in api-transactions/v10/products/operator/{id}. */
    public static final String OPERATOR_ID = "18";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mtix_form;
    }

    @Override
    protected String getScreenTitle() {
        return "M-Tix";
    }

    @Override
    protected String getModuleName() {
        return "mtix";
    }

    @Override
    protected Call<ResponseAPI<List<Product>>> createProductCall(PPOBTransactionAPI api, String customerNumber) {
        // The list depends only on OPERATOR_ID, so every typed number gets the same M-Tix
        // denominations.
        return api.getPrepaidProductsByOperator(OPERATOR_ID);
    }

    @Override
    protected String getEmptyNumberMessage() {
        return "Nomor HP M-Tix Harus Diisi.";
    }

    @Override
    protected String getNoProductMessage() {
        return "Produk M-Tix belum tersedia";
    }

    @Override
    protected String getNumberLabel() {
        return "Nomor HP M-Tix";
    }

    @Override
    protected String getLoadTransByDigi() {
        // The three load keys below differ only in their suffix, one per payment path, and all
        // share the "mtix" prefix.
        return "mtixByDigi";
    }

    @Override
    protected String getLoadTransByPass() {
        return "mtixByPass";
    }

    @Override
    protected String getLoadTransLinkAja() {
        return "mtixLinkAja";
    }

    @Override
    protected String getRetryModul() {
        // Upper case, unlike getKodeModul and getModuleName, which both return lower-case "mtix";
        // the keys are returned separately, so changing one leaves the others as they are.
        return "MTIX";
    }

    @Override
    protected String getKodeModul() {
        return "mtix";
    }

    @Override
    protected String getNotificationTitle() {
        return "Transaksi M-Tix PNM Digi";
    }

    @Override
    protected String getSuccessMessage(PrepaidTransactionResponse transaction) {
        // Example: msisdn "081200000001" and SN "123456" give "Pembelian M-Tix ke 081200000001
        // berhasil!" then a new line and "SN: 123456"; a null getter prints as "null" through
        // string concatenation.
        return "Pembelian M-Tix ke " + transaction.getMsisdn() + " berhasil!\nSN: " + transaction.getSn();
    }

    @Override
    protected String getFailedMessage() {
        return "Pembelian M-Tix gagal ! Kode: TISG.";
    }

    @Override
    protected ApiManager createPrepaidSignManager() {
        return new ReqAccessTokenMtixPrepaidSignApiManager(this, URL_PREPAID_SIGN);
    }

    @Override
    protected ApiManager createTransSignManager(String signedMessage) {
        // signedMessage is passed through unchanged together with the transaction URL.
        return new ReqAccessTokenMtixTransSignApiManager(this, URL_PREPAID_TRANS, signedMessage);
    }
}
