/*
 * Supplies the Wifi.id settings to the shared prepaid purchase screen in PrepaidProductActivity:
 * the layout, the titles and user-facing texts, the module keys, and the product query. The
 * product query fetches the vouchers of operator OPERATOR_ID and does not use the typed number.
 * The success text labels the transaction's SN as the voucher code. Both sign managers are built
 * with this activity and the inherited sign or transaction URL, and the transaction manager also
 * takes the signed message.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id;

import com.seldara.digi.R;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.PrepaidProductActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.apiManager.ReqAccessTokenWifiidPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.apiManager.ReqAccessTokenWifiidTransSignApiManager;

import java.util.List;

import retrofit2.Call;

/**
 * Buy a Wifi.id voucher: the vouchers of the Wifi.id operator, paid from the PNM Digi wallet or
 * through LinkAja. The voucher code comes back as the transaction's SN and is shown on the
 * receipt. Opened by ListMenuMorePNM, the history "beli ulang" buttons (modul wifi_id) and
 * NotifCekGagal (modul WIFIID), each with extra "nomor_hp".
 */
public class WifiidPNMActivity extends PrepaidProductActivity {

    /** Operator id of Wifi.id vouchers in api-transactions/v10/products/operator/{id}. */
    public static final String OPERATOR_ID = "17";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifiid_form;
    }

    @Override
    protected String getScreenTitle() {
        return "Wifi.id";
    }

    @Override
    protected String getModuleName() {
        return "wifi_id";
    }

    @Override
    protected Call<ResponseAPI<List<Product>>> createProductCall(PPOBTransactionAPI api, String customerNumber) {
        // Sends the operator id, not customerNumber, so every number sees the same vouchers.
        return api.getWifiPoducts(OPERATOR_ID);
    }

    @Override
    protected String getEmptyNumberMessage() {
        // Same text as the pulsa screen's empty-number message.
        return "Nomor HP Harus Diisi.";
    }

    @Override
    protected String getNoProductMessage() {
        return "Produk Wifi.id belum tersedia";
    }

    @Override
    protected String getNumberLabel() {
        return "Nomor HP";
    }

    @Override
    protected String getLoadTransByDigi() {
        return "wifiIdByDigi";
    }

    @Override
    protected String getLoadTransByPass() {
        return "wifiIdByPass";
    }

    @Override
    protected String getLoadTransLinkAja() {
        return "wifiIdLinkAja";
    }

    @Override
    protected String getRetryModul() {
        // Upper case, unlike getKodeModul and getModuleName, which both return lower-case
        // "wifi_id".
        return "WIFIID";
    }

    @Override
    protected String getKodeModul() {
        return "wifi_id";
    }

    @Override
    protected String getNotificationTitle() {
        return "Transaksi Wifi.id PNM Digi";
    }

    @Override
    protected String getSuccessMessage(PrepaidTransactionResponse transaction) {
        // Example: msisdn "081200000001" and SN "9876" give "Pembelian voucher Wifi.id ke
        // 081200000001 berhasil!" then a new line and "Kode Voucher: 9876".
        return "Pembelian voucher Wifi.id ke " + transaction.getMsisdn() + " berhasil!\nKode Voucher: " + transaction.getSn();
    }

    @Override
    protected String getFailedMessage() {
        return "Pembelian voucher Wifi.id gagal ! Kode: TISG.";
    }

    @Override
    protected ApiManager createPrepaidSignManager() {
        return new ReqAccessTokenWifiidPrepaidSignApiManager(this, URL_PREPAID_SIGN);
    }

    @Override
    protected ApiManager createTransSignManager(String signedMessage) {
        // signedMessage is passed through unchanged together with the transaction URL.
        return new ReqAccessTokenWifiidTransSignApiManager(this, URL_PREPAID_TRANS, signedMessage);
    }
}
