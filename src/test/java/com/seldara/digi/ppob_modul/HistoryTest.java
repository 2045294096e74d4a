/*
 * Checks the transaction history after one PIN-confirmed purchase made with PpobTest's helpers. It
 * covers the row's product, number, charge and time, the detail dialog's copy button, its receipt
 * dialog and the button that reopens the product screen with the same number.
 * historyAfterAPurchase makes the purchase and then calls history, which launches the history
 * screen, waits for the expected row count and lays the list out so its rows exist as views.
 * history and text are package-private because PpobTest reuses them for its own history checks.
 */
package com.seldara.digi.ppob_modul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.HistoryTransaksikuPnmDigiActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.ppob_modul.adapter.HistroryTrxListAdapter;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin.PPOBPINActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The PPOB transaction history (9.1) and a transaction's detail, receipt and "Beli ulang" (9.2). */
public class HistoryTest extends AppTestBase {

    /**
     * Same device and settings as in PpobTest; otp_ppob_kyw "0" makes the purchase go through the
     * PIN screen that the helpers expect.
     */
    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(LoginTest.BUDI_SIM);
        server.systemSettings().put("otp_login_kryw_mnv_sat", "1");
        server.systemSettings().put("otp_ppob_kyw", "0");
    }

    /** Budi buys Indosat 10.000 for 085712345678, then opens "History Transaksiku" as RoutingHelpers does: its list. */
    private static RecyclerView historyAfterAPurchase() {
        // Position 0 in the prepaid list is the product the row test expects, charged at 11,500.
        TopUpPrepaidDigiActivity screen = PpobTest.pulsaScreen();
        PpobTest.choose(screen, "085712345678", 0);
        Intent asked = PpobTest.payWithWallet();
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        PpobTest.confirm(screen, asked, pin, "Budi#2024");
        return history(1);
    }

    /** "History Transaksiku" opened as RoutingHelpers does: its list, once it holds the rows. */
    static RecyclerView history(int rows) {
        HistoryTransaksikuPnmDigiActivity history = launch(HistoryTransaksikuPnmDigiActivity.class);
        RecyclerView list = history.findViewById(R.id.tabRecyclerView);
        // Waits until the adapter exists and holds exactly rows items; with any other count the
        // loop keeps waiting.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        // A RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at a fixed 1000 by 2000 pixels; without this, findViewHolderForAdapterPosition
        // returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /**
     * Reads the text of the view with the given id under root; a view that is not a TextView fails
     * the cast.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historyListsThePurchase() {
        RecyclerView list = historyAfterAPurchase();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Indosat 10.000", text(row, R.id.text_subtitle_histori_trx));
        assertEquals("085712345678", text(row, R.id.text_description_histori_trx));
        // The charge is shown negated in the wallet format: -Rp. 11.500 for the 11,500 purchase.
        assertEquals("-Rp. 11.500", text(row, R.id.text_subtitle_histori_trx_status));
        assertTrue(text(row, R.id.text_title_histori_trx).contains("2"));
        // the time of day as the server gives it, to the second
        String at = server.ppobTransactions().get(0).get("createdAt").getAsString();
        // For a createdAt laid out as yyyy-MM-ddTHH:mm:ss, indexes 11 to 18 are HH:mm:ss, and the
        // row title must end with two spaces followed by that time.
        assertTrue(text(row, R.id.text_title_histori_trx).endsWith("  " + at.substring(11, 19)));
    }

    @Test
    public void detailCopiesTheSerialShowsTheReceiptAndBuysAgain() throws Exception {
        RecyclerView list = historyAfterAPurchase();
        JsonObject trx = server.ppobTransactions().get(0);
        String sn = trx.get("sn").getAsString();
        // Tapping the row's lyt_parent_history_trx opens the detail as the latest dialog, and its
        // views are read through the window's decor view.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent_history_trx).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Detail Transaksi", text(detail.getWindow().getDecorView(), R.id.header_produk));
        assertEquals(sn, text(detail.getWindow().getDecorView(), R.id.sn_rf));

        // The copy button puts the serial number into the first item of the primary clip and
        // confirms with a toast.
        detail.findViewById(R.id.btn_copy_nova).performClick();
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(sn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Berhasil di Copy !", ShadowToast.getTextOfLatestToast());

        // the receipt: the address from url_struk_ppob, served by the stand-in for this member's transaction
        HistroryTrxListAdapter adapter = (HistroryTrxListAdapter) list.getAdapter();
        // urlStruk is a private field of the adapter and is read by reflection; the receipt button
        // is pressed only once the field is non-null.
        Field urlStruk = HistroryTrxListAdapter.class.getDeclaredField("urlStruk");
        urlStruk.setAccessible(true);
        runUntil(() -> {
            try {
                return urlStruk.get(adapter) != null;
            } catch (IllegalAccessException e) {
                // An IllegalAccessException after setAccessible turns into a test failure instead
                // of a silent false.
                throw new AssertionError(e);
            }
        });
        detail.findViewById(R.id.btn_cetak_struk).performClick();
        // The receipt opens as a new dialog, so the wait needs a latest dialog that is not the
        // detail and that holds the web view wv.
        runUntil(() -> ShadowDialog.getLatestDialog() != detail && ShadowDialog.getLatestDialog().findViewById(R.id.wv) != null);
        String address = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.wv)).getLastLoadedUrl();
        // The address carries the transaction id from the server's record and the member's
        // username as query parameters.
        assertEquals(server.baseUrl() + "/android/v157/digiapi/cetak_struk?id=" + trx.get("id").getAsInt() + "&user=budi.santoso", address);
        String page;
        // The receipt page is fetched over HTTP from that address and must contain the serial
        // number, the product name and the charge.
        try (InputStream in = new URL(address).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page, page.contains(sn) && page.contains("Indosat 10.000") && page.contains("Rp. 11.500"));

        // "Beli ulang": the product's screen with its number
        app().clearNextStartedActivities();
        // The detail is opened again from the same row so that its btn_beli_ulang can be pressed.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent_history_trx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_beli_ulang).performClick();
        // Because the started list was cleared just before, this intent is the one btn_beli_ulang
        // started.
        Intent again = runUntilNextScreen(5);
        assertEquals(TopUpPrepaidDigiActivity.class.getName(), again.getComponent().getClassName());
        // The product screen receives the original number in the nomor_hp extra.
        assertEquals("085712345678", again.getStringExtra("nomor_hp"));
    }

    @Test
    public void detailClosesAfterItsReceipt() {
        RecyclerView list = historyAfterAPurchase();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_parent_history_trx).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        // The receipt is opened from the detail first, so two dialogs are showing when the
        // detail's close button is pressed.
        detail.findViewById(R.id.btn_cetak_struk).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != detail && ShadowDialog.getLatestDialog().findViewById(R.id.wv) != null);
        Dialog receipt = ShadowDialog.getLatestDialog();
        // the detail's close button closes the detail, not the receipt opened from it
        detail.findViewById(R.id.bt_close).performClick();
        assertFalse(detail.isShowing());
        assertTrue(receipt.isShowing());
    }
}
