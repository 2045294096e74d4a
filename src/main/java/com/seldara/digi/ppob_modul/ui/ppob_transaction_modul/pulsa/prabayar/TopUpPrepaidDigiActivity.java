/*
 * Adds a pulsa/data choice and a contact picker to the shared prepaid screen; both refill the
 * product list through the inherited loadProducts once a number is in prepaidMsisdn.
 * createProductCall reads the data radio button each time it runs, so the choice in force when a
 * list loads decides which endpoint answers. initComponent must run before any load, because it is
 * what sets optionData. A picked contact's NUMBER column goes into the number field as stored, and
 * then the list reloads.
 */
package com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.seldara.digi.R;
import com.seldara.digi.common.baseapi.ApiManager;
import com.seldara.digi.common.model.ResponseAPI;
import com.seldara.digi.ppob_modul.api.PPOBTransactionAPI;
import com.seldara.digi.ppob_modul.model.PrepaidTransactionResponse;
import com.seldara.digi.ppob_modul.model.Product;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.PrepaidProductActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.apiManager.ReqAccessTokenPulsaPrabayarPrepaidSignApiManager;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.apiManager.ReqAccessTokenPulsaPrabayarTransSignApiManager;

import java.util.List;

import retrofit2.Call;

/**
 * Buy prepaid phone credit (pulsa) or a data package for a phone number: the products offered for
 * the number's operator (api-transactions/v10/products/msisdn/{msisdn}, "?tipe=data" for data),
 * paid from the PNM Digi wallet or through LinkAja. The number can be typed or picked from the
 * contacts. Opened by RoutingHelpers ("pulsa_prabayar"), the history "beli ulang" buttons
 * (modul pulsa_prabayar) and NotifCekGagal (modul PULSAPRA), each with extra "nomor_hp".
 */
public class TopUpPrepaidDigiActivity extends PrepaidProductActivity {

    /**
     * Request code that onActivityResult matches; it only has to differ from any other request
     * code started from this activity.
     */
    private static final int PICK_CONTACT = 2015;

    /**
     * Set in initComponent; createProductCall dereferences it, so a product load that ran earlier
     * would throw a NullPointerException.
     */
    private RadioButton optionData;

    @Override
    protected void initComponent() {
        // Base setup runs first; the listener and result handler below read the inherited
        // prepaidMsisdn field.
        super.initComponent();
        optionData = findViewById(R.id.data);
        RadioGroup tipePulsa = findViewById(R.id.tipePulsa);
        // Fires on every change of the checked button, and the reload uses the new state. A field
        // of only spaces trims to "" and triggers no request.
        tipePulsa.setOnCheckedChangeListener((group, checkedId) -> {
            // Switching between pulsa and data reloads the list once a number is there.
            if (!"".equals(prepaidMsisdn.getText().toString().trim())) {
                loadProducts();
            }
        });

        ImageButton findContactBtn = findViewById(R.id.btn_find_contact_num);
        // Picking from Phone.CONTENT_URI returns the Uri of one phone-number row, not of a whole
        // contact that may hold several numbers.
        findContactBtn.setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super sees every result first; only PICK_CONTACT is handled here.
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick gives a result other than RESULT_OK and may carry no data, so all four
        // checks are needed before data.getData() is read.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String number = readContactNumber(data.getData());
            // Null means the row could not be read; the field is left as it was and no reload
            // happens.
            if (number != null) {
                // The number is used exactly as stored in the contact, for example "+62
                // 812-0000-0001" with spaces and dashes; nothing here normalises it.
                prepaidMsisdn.setText(number);
                loadProducts();
            }
        }
    }

    /** The picker grants read access to the picked row only; its NUMBER column is the number. */
    private String readContactNumber(Uri contact) {
        // try-with-resources closes the cursor on every path, and it skips close when query
        // returns null.
        try (Cursor cursor = getContentResolver().query(contact,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Column 0 is NUMBER because the projection asks for that one column only.
                return cursor.getString(0);
            }
        } catch (Exception ignored) {
        }
        // Reached on an empty result or on any exception, such as a SecurityException, which the
        // catch swallows.
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topup_prepaid_digi;
    }

    @Override
    protected String getScreenTitle() {
        return "Pulsa Prabayar";
    }

    @Override
    protected String getModuleName() {
        return "pulsa_prabayar";
    }

    @Override
    protected Call<ResponseAPI<List<Product>>> createProductCall(PPOBTransactionAPI api, String customerNumber) {
        // Example: with the data button checked, the number goes to getDataPoducts; otherwise it
        // goes to getPrepaidPoducts for credit.
        return optionData.isChecked() ? api.getDataPoducts(customerNumber) : api.getPrepaidPoducts(customerNumber);
    }

    @Override
    protected String getEmptyNumberMessage() {
        return "Nomor HP Harus Diisi.";
    }

    @Override
    protected String getNoProductMessage() {
        return "Produk untuk nomor ini belum tersedia";
    }

    @Override
    protected String getNumberLabel() {
        return "Nomor HP";
    }

    @Override
    protected String getLoadTransByDigi() {
        return "pulsaPrabayarByDigi";
    }

    @Override
    protected String getLoadTransByPass() {
        return "pulsaPrabayarByPass";
    }

    @Override
    protected String getLoadTransLinkAja() {
        return "pulsaPrabayarByLinkAja";
    }

    @Override
    protected String getRetryModul() {
        return "PULSAPRA";
    }

    @Override
    protected String getKodeModul() {
        return "pulsa_prabayar";
    }

    @Override
    protected String getNotificationTitle() {
        return "Transaksi Pulsa PNM Digi";
    }

    @Override
    protected String getSuccessMessage(PrepaidTransactionResponse transaction) {
        // Reads the inherited selectedProduct when the message is built, so that field must still
        // hold the product that was bought.
        return "Pembelian " + selectedProduct.getName() + " ke " + transaction.getMsisdn() + " berhasil!\nSN: " + transaction.getSn();
    }

    @Override
    protected String getFailedMessage() {
        return "Pembelian pulsa gagal ! Kode: TISG.";
    }

    @Override
    protected ApiManager createPrepaidSignManager() {
        return new ReqAccessTokenPulsaPrabayarPrepaidSignApiManager(this, URL_PREPAID_SIGN);
    }

    @Override
    protected ApiManager createTransSignManager(String signedMessage) {
        // signedMessage is passed through unchanged together with the transaction URL.
        return new ReqAccessTokenPulsaPrabayarTransSignApiManager(this, URL_PREPAID_TRANS, signedMessage);
    }
}
