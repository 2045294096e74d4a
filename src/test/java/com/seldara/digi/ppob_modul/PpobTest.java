/*
 * Drives the bill and top-up screens end to end against the server. A test logs in, opens a
 * product screen, checks a number or bill and chooses a product or pays the bill. The payment is
 * verified on the PIN or SMS OTP screen, the password is typed into the fullscreen confirmation
 * fragment, and assertions then run on the result screen and on the server's transactions and
 * balance. The helpers follow that order: choose, payWithWallet, the launch of the verifying
 * screen, confirm. buyByPin and payBillByPin wrap the whole chain, and payByLinkAja and
 * checkoutPaid cover the web checkout. Each verifying screen is opened for a result, and that
 * result is handed back with receiveResult before the next step.
 */
package com.seldara.digi.ppob_modul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.common.ui.LinkAjaWCOActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuPlnPNM;
import com.seldara.digi.member.ui.member_list_more.ListMenuPulsaPNM;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bni_tapcash.BniTapCashActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.pascabayar.PulsaPascabayarActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_pascabayar.PlnActivityPascaBayar;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pln.pln_prabayar.PlnActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.ppob_modul.ui.ppob_dialog_modal.DialogFullscreenFragment;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifCekGagal;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifTransaksiNya;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pulsa.prabayar.TopUpPrepaidDigiActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuaotp.PPOBOtpActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.semuapin.PPOBPINActivity;
import com.seldara.digi.webview_modul.WebModuleTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PpobTest extends AppTestBase {

    @Before
    public void device() {
        // Runs before each test: the phone-state permission is granted because the module checks
        // ask for it, and the SIM from LoginTest.BUDI_SIM is installed.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(LoginTest.BUDI_SIM);
        server.systemSettings().put("otp_login_kryw_mnv_sat", "1");
        // purchases are confirmed by PIN unless a test turns the OTP on
        server.systemSettings().put("otp_ppob_kyw", "0");
    }

    /** Budi logged in, on the prepaid credit screen the "Pulsa" menu of ListMenuMorePNM opens. */
    static TopUpPrepaidDigiActivity pulsaScreen() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMenuPulsaPNM.class);
        intent.putExtra("nomor_hp", "");
        ListMenuPulsaPNM menu = launch(intent);
        // btn_pulsa_prabayar on the menu starts the prepaid screen, and nextScreen returns it.
        menu.findViewById(R.id.btn_pulsa_prabayar).performClick();
        TopUpPrepaidDigiActivity screen = nextScreen();
        // The balance text is filled asynchronously. Waiting for Rp. 1.500.000 makes sure the
        // wallet load has finished before a product is chosen, because the payment sheet refuses
        // prices above the balance.
        runUntil(() -> "Rp. 1.500.000".contentEquals(((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText()));
        return screen;
    }

    /** Types the number, loads the products and taps the one at position; the payment sheet opens. */
    static void choose(Activity screen, String number, int position) {
        ((EditText) screen.findViewById(R.id.prepaid_topup_msisdn)).setText(number);
        // buttonCek asks the server for the number's products, and the wait below holds until the
        // list has an adapter and is visible.
        screen.findViewById(R.id.buttonCek).performClick();
        RecyclerView list = screen.findViewById(R.id.prepaidProductRecyclerView);
        runUntil(() -> list.getAdapter() != null && list.getVisibility() == View.VISIBLE);
        // Scrolling to the position and then forcing an exact 1000 by 2000 measure and layout
        // makes the RecyclerView bind a view holder there; without the layout,
        // findViewHolderForAdapterPosition returns null and the tap throws.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Tapping the row opens the payment sheet as the latest dialog, which is what
        // payWithWallet expects.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_prepaid_product_parent).performClick();
    }

    /** "Bayar dengan Saldo PNM Digi" on the payment sheet: the PIN or OTP screen opened for a result. */
    static Intent payWithWallet() {
        // The cast fails unless the latest dialog is the bottom sheet, so a dialog shown after
        // choose makes the test fail here.
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.btn_prepaid_order).performClick();
        // Returns the verification intent started within 10 seconds, or null if none was started;
        // whether it names the PIN or the OTP screen depends on otp_ppob_kyw.
        return runUntilNextScreen(10);
    }

    /** Hands the verifying screen's result back, types the password in "Detail Pembelian" and confirms. */
    static Activity confirm(FragmentActivity screen, Intent asked, Activity verifying, String password) {
        // The verifying screen finishes after its check, and only then are its result code and
        // intent final.
        runUntil(verifying::isFinishing);
        // Robolectric does not pass results between activities, so the result is handed to the
        // product screen by hand, matched to the intent the verifying screen was started with.
        shadowOf(screen).receiveResult(asked, shadowOf(verifying).getResultCode(), shadowOf(verifying).getResultIntent());
        // Idling the main looper lets the screen handle the result and add the confirmation
        // fragment; without it, lastFragment would find an older fragment or none.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = lastFragment(screen).getView();
        // Checked before the password is typed, while the confirmation is the screen's newest
        // content.
        assertShownInFull(screen);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.btn_konfirmasi_trans).performClick();
        // Returns the result screen that the confirm button starts: a receipt or a failure notice.
        return nextScreen();
    }

    /** "Detail Pembelian" and the receipts show every amount once, with no missing value ("null", "Rp. Rp."). */
    private static void assertShownInFull(Activity screen) {
        List<String> texts = visibleTexts(screen);
        // Any visible text containing null or a doubled prefix such as Rp. Rp. 11.500 fails, and
        // the message lists all texts.
        assertTrue(texts.toString(), texts.stream().noneMatch(t -> t.contains("null") || t.contains("Rp. Rp.")));
    }

    private static Fragment lastFragment(Activity screen) {
        List<Fragment> all = ((FragmentActivity) screen).getSupportFragmentManager().getFragments();
        // The newest fragment is last in the manager's list; an empty list fails with an index
        // exception before the type check is reached.
        Fragment last = all.get(all.size() - 1);
        assertTrue(last instanceof DialogFullscreenFragment);
        return last;
    }

    @Test
    public void prepaidCreditByPinChargesTheWallet() {
        TopUpPrepaidDigiActivity screen = pulsaScreen();
        choose(screen, "085712345678", 0);
        Intent asked = payWithWallet();
        // With otp_ppob_kyw "0" from device(), the wallet payment is verified on the PIN screen.
        assertEquals(PPOBPINActivity.class.getName(), asked.getComponent().getClassName());
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(screen, asked, pin, "Budi#2024");

        assertEquals(NotifTransaksiNya.class, result.getClass());
        JsonObject trx = server.ppobTransactions().get(0);
        // The receipt must show the serial number the server assigned to the transaction.
        assertTrue(visibleTexts(result).toString(), visibleTexts(result).stream().anyMatch(t -> t.contains(trx.get("sn").getAsString())));
        assertEquals("I10", trx.get("productCode").getAsString());
        assertEquals("085712345678", trx.get("msisdn").getAsString());
        // A successful purchase records status 1; the out-of-stock purchase in
        // failedPurchasesLeaveTheBalance records 2.
        assertEquals(1, trx.get("status").getAsInt());
        // I10 is charged at 11,500, so the balance goes from 1,500,000 to 1,488,500.
        assertEquals(1_500_000 - 11_500, server.member("budi.santoso").balance);
    }

    /** The text of the app's own failure toast (ToastActivity.toastGagalNya) shown last. */
    private static String toastText() {
        // The failure toast carries its text in its own layout, so the title view inside the
        // toast's view is read instead of the toast text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void dataPackageByOtp() {
        // Setting otp_ppob_kyw to "1" before the screen opens sends the wallet payment to the OTP
        // screen, and the data radio button then switches the list to data packages before the
        // number is checked.
        server.systemSettings().put("otp_ppob_kyw", "1");
        TopUpPrepaidDigiActivity screen = pulsaScreen();
        ((RadioButton) screen.findViewById(R.id.data)).setChecked(true);
        choose(screen, "085712345678", 0);
        Intent asked = payWithWallet();
        assertEquals(PPOBOtpActivity.class.getName(), asked.getComponent().getClassName());
        PPOBOtpActivity otp = launch(asked);
        // The login also sent an OTP to the same number. The wait is for the newest logged SMS to
        // use the PPOB_DIGI_OTP template, so that lastOtp returns the purchase code and not the
        // login code.
        runUntil(() -> !server.smsLog().isEmpty() && server.smsLog().get(server.smsLog().size() - 1).template.equals("PPOB_DIGI_OTP"));
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp("081200000001"));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        Activity result = confirm(screen, asked, otp, "Budi#2024");

        assertEquals(NotifTransaksiNya.class, result.getClass());
        JsonObject trx = server.ppobTransactions().get(0);
        assertEquals("ID2", trx.get("productCode").getAsString());
        // The record states that an OTP, not a PIN, confirmed the purchase.
        assertEquals("otp", trx.get("confirmedBy").getAsString());
        // ID2 costs 27,000: 1,500,000 − 27,000 = 1,473,000.
        assertEquals(1_500_000 - 27_000, server.member("budi.santoso").balance);
    }

    @Test
    public void aBlankVerificationSettingAsksForTheOtp() {
        // An empty setting takes the OTP route, as "1" does; in these tests the PIN screen comes
        // only with the "0" set in device().
        server.systemSettings().put("otp_ppob_kyw", "");
        TopUpPrepaidDigiActivity screen = pulsaScreen();
        choose(screen, "085712345678", 0);
        assertEquals(PPOBOtpActivity.class.getName(), payWithWallet().getComponent().getClassName());
    }

    @Test
    public void failedPurchasesLeaveTheBalance() {
        // the biller has no stock: the transaction fails and the charge goes back
        TopUpPrepaidDigiActivity screen = pulsaScreen();
        // Position 2 is the product the server has no stock for, so the purchase reaches the
        // server and fails there.
        choose(screen, "085712345678", 2);
        Intent asked = payWithWallet();
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(screen, asked, pin, "Budi#2024");
        assertEquals(NotifCekGagal.class, result.getClass());
        assertTrue(visibleTexts(result).contains("Pembelian pulsa gagal ! Kode: TISG."));
        // The failed purchase is still recorded, with status 2, and the balance is back at
        // 1,500,000.
        assertEquals(2, server.ppobTransactions().get(0).get("status").getAsInt());
        assertEquals(1_500_000, server.member("budi.santoso").balance);

        // a wrong password: the order is never signed, nothing is charged
        choose(screen, "085712345678", 0);
        asked = payWithWallet();
        pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        // A wrong password ends on the same failure notice, but the server still holds only the
        // one failed purchase and the balance is unchanged.
        result = confirm(screen, asked, pin, "Salah#2024");
        assertEquals(NotifCekGagal.class, result.getClass());
        assertEquals(1, server.ppobTransactions().size());
        assertEquals(1_500_000, server.member("budi.santoso").balance);
    }

    @Test
    public void formRulesAndTheMaintenanceSwitch() {
        // The balance is lowered on the server before login, so the screen loads Rp. 20.000.
        server.member("budi.santoso").balance = 20_000;
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        TopUpPrepaidDigiActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), TopUpPrepaidDigiActivity.class).putExtra("nomor_hp", ""));
        runUntil(() -> "Rp. 20.000".contentEquals(((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText()));
        screen.findViewById(R.id.buttonCek).performClick();
        // An empty number is refused with the failure toast before any products are listed.
        assertEquals("Nomor HP Harus Diisi.", toastText());
        // more than the balance: the payment sheet refuses before any PIN or OTP
        choose(screen, "085712345678", 1);
        // The sheet's own order button is pressed here instead of payWithWallet, because no intent
        // is expected: the price at position 1 is above 20,000.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_prepaid_order).performClick();
        assertEquals("Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!", toastText());
        assertNull(runUntilNextScreen(1));
        // a number no operator has
        ((EditText) screen.findViewById(R.id.prepaid_topup_msisdn)).setText("089912345678");
        screen.findViewById(R.id.buttonCek).performClick();
        // The toast is waited for rather than read at once, because it appears only after the
        // check has run.
        runUntil(() -> "Silahkan periksa koneksi Internet anda ..!!".equals(toastText()));

        // Status 0 with a message makes the next launch of the prepaid screen start the
        // maintenance notice, which must show that message.
        server.moduleSettings().get("pulsa_prabayar").status = 0;
        server.moduleSettings().get("pulsa_prabayar").message = "Layanan pulsa sedang dalam pemeliharaan.";
        launch(new Intent(RuntimeEnvironment.getApplication(), TopUpPrepaidDigiActivity.class).putExtra("nomor_hp", ""));
        Activity notice = nextScreen();
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("Layanan pulsa sedang dalam pemeliharaan."));
        // Mandiri e-Money's own switch
        server.moduleSettings().get("mandiri_emoney").status = 0;
        server.moduleSettings().get("mandiri_emoney").message = "Layanan Mandiri e-Money sedang dalam pemeliharaan.";
        // The e-money screen is checked against its own mandiri_emoney setting and must show that
        // setting's message.
        launch(new Intent(RuntimeEnvironment.getApplication(), MandiriEmoneyPNMActivity.class).putExtra("nomor_hp", ""));
        notice = nextScreen();
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("Layanan Mandiri e-Money sedang dalam pemeliharaan."));
    }

    @Test
    public void plnTokenForACheckedMeter() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMenuPlnPNM.class);
        intent.putExtra("nomor_hp", "");
        ListMenuPlnPNM menu = launch(intent);
        menu.findViewById(R.id.btn_pln_prabayar).performClick();
        PlnActivity screen = nextScreen();
        // The wait matches only the digits 1.500.000 inside the balance text, not the whole
        // string.
        runUntil(() -> ((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText().toString().contains("1.500.000"));
        // the meter is checked first: its owner and tariff, then the token denominations
        choose(screen, "32123456789", 1);
        // The meter check in choose fills the owner name and tariff before the denominations are
        // listed.
        assertEquals("Budi Santoso", ((TextView) screen.findViewById(R.id.txtNama)).getText().toString());
        assertEquals("R1/1300VA", ((TextView) screen.findViewById(R.id.txtTarifDaya)).getText().toString());
        Intent asked = payWithWallet();
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(screen, asked, pin, "Budi#2024");

        assertEquals(NotifTransaksiNya.class, result.getClass());
        JsonObject trx = server.ppobTransactions().get(0);
        // PLN50 costs 52,500; the token comes back as sn, is 20 characters long and must appear on
        // the receipt.
        assertEquals("PLN50", trx.get("productCode").getAsString());
        assertEquals("32123456789", trx.get("msisdn").getAsString());
        assertEquals(20, trx.get("sn").getAsString().length());
        assertTrue(visibleTexts(result).stream().anyMatch(t -> t.contains(trx.get("sn").getAsString())));
        // 1,500,000 − 52,500 = 1,447,500.
        assertEquals(1_500_000 - 52_500, server.member("budi.santoso").balance);
    }

    @Test
    public void plnBillIsPaidOnce() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListMenuPlnPNM.class);
        intent.putExtra("nomor_hp", "");
        ListMenuPlnPNM menu = launch(intent);
        menu.findViewById(R.id.btn_pln_pascabayar).performClick();
        PlnActivityPascaBayar screen = nextScreen();
        EditText number = screen.findViewById(R.id.prepaid_topup_msisdn);
        number.setText("53123456789");
        screen.findViewById(R.id.buttonCek).performClick();
        // The first number has 11 digits, one short of the 12 the bill check needs, so it is
        // refused by toast.
        assertEquals("No. Meter/ID Pel terlalu pendek, jumlah harus 12 digit", toastText());

        number.setText("531234567890");
        screen.findViewById(R.id.buttonCek).performClick();
        TextView total = screen.findViewById(R.id.txtTotal);
        // Bill totals have no space after Rp., unlike the balance text, so the wait is on the
        // exact text Rp.190.000.
        runUntil(() -> "Rp.190.000".contentEquals(total.getText()));
        assertEquals("Siti Rahma", ((TextView) screen.findViewById(R.id.txtNamaPelanggan)).getText().toString());
        // On a bill screen buttonBayar starts the PIN screen directly, without the payment sheet
        // used for products.
        screen.findViewById(R.id.buttonBayar).performClick();
        Intent asked = runUntilNextScreen(10);
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(screen, asked, pin, "Budi#2024");

        assertEquals(NotifTransaksiNya.class, result.getClass());
        // The receipt is checked for missing values too, not only the confirmation.
        assertShownInFull(result);
        assertEquals("PLNPB", server.ppobTransactions().get(0).get("productCode").getAsString());
        // 1,500,000 − 190,000 = 1,310,000.
        assertEquals(1_500_000 - 190_000, server.member("budi.santoso").balance);

        // the same bill again: the biller says it is paid
        PlnActivityPascaBayar again = launch(new Intent(RuntimeEnvironment.getApplication(), PlnActivityPascaBayar.class).putExtra("nomor_hp", ""));
        ((EditText) again.findViewById(R.id.prepaid_topup_msisdn)).setText("531234567890");
        // Checking the same paid customer again opens the failure notice with the biller's
        // message, and the balance stays at 1,310,000.
        again.findViewById(R.id.buttonCek).performClick();
        Activity refused = nextScreen();
        assertEquals(NotifCekGagal.class, refused.getClass());
        assertTrue(visibleTexts(refused).contains("Tagihan nomor pelanggan 531234567890 sudah lunas."));
        assertEquals(1_500_000 - 190_000, server.member("budi.santoso").balance);
    }

    @Test
    public void googlePlayGiftCard() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // as RoutingHelpers opens it for the menu code "gift_card"
        GpGiftCardPNMActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), GpGiftCardPNMActivity.class));
        runUntil(() -> "Rp. 1.500.000".contentEquals(((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText()));
        // The member's own phone number is the target, and position 1 is GP100 at 101,000.
        choose(screen, "081200000001", 1);
        Intent asked = payWithWallet();
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(screen, asked, pin, "Budi#2024");

        assertEquals(NotifTransaksiNya.class, result.getClass());
        assertEquals("GP100", server.ppobTransactions().get(0).get("productCode").getAsString());
        assertEquals(1_500_000 - 101_000, server.member("budi.santoso").balance);
    }

    @Test
    public void telkomBill() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // as ListMenuMorePNM opens it
        TelkomActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), TelkomActivity.class).putExtra("nomor_hp", ""));
        ((EditText) screen.findViewById(R.id.prepaid_topup_msisdn)).setText("0215551234");
        screen.findViewById(R.id.buttonCek).performClick();
        // The check fills a total of 347,500 and the customer name; the balance is waited for
        // afterwards, before paying.
        runUntil(() -> "Rp.347.500".contentEquals(((TextView) screen.findViewById(R.id.txtTotal)).getText()));
        assertEquals("Andi Wijaya", ((TextView) screen.findViewById(R.id.txtNamaPelanggan)).getText().toString());
        runUntil(() -> ((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText().toString().contains("1.500.000"));
        screen.findViewById(R.id.buttonBayar).performClick();
        Intent asked = runUntilNextScreen(10);
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(screen, asked, pin, "Budi#2024");

        assertEquals(NotifTransaksiNya.class, result.getClass());
        assertShownInFull(result);
        // The receipt also shows 345.000, which is 2,500 less than the 347,500 charged.
        assertTrue(visibleTexts(result).contains("Rp. 345.000"));
        assertEquals("BYTEL", server.ppobTransactions().get(0).get("productCode").getAsString());
        assertEquals(1_500_000 - 347_500, server.member("budi.santoso").balance);
    }

    /** Budi logged in, on the product screen the "Lainnya" menu (ListMenuMorePNM) opens for the item. */
    private static <T extends Activity> T fromMore(int item) {
        // Presses the item on the menu that WebModuleTest.moreMenu returns; T comes from the
        // caller's variable, so a screen of another type fails at the call site.
        WebModuleTest.moreMenu().findViewById(item).performClick();
        return nextScreen();
    }

    /** Chooses the product at position for the number, pays with the wallet by PIN: the screen that follows. */
    private static Activity buyByPin(FragmentActivity screen, String number, int position) {
        // Waits for the balance before choosing, because the payment sheet checks the price
        // against it.
        runUntil(() -> ((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText().toString().contains("1.500.000"));
        choose(screen, number, position);
        Intent asked = payWithWallet();
        // Asserts the PIN route that the device() setting selects.
        assertEquals(PPOBPINActivity.class.getName(), asked.getComponent().getClassName());
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        return confirm(screen, asked, pin, "Budi#2024");
    }

    /** "Bayar" on a checked bill, then the PIN and the password: the screen that follows. */
    private static Activity payBillByPin(FragmentActivity screen) {
        runUntil(() -> ((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText().toString().contains("1.500.000"));
        // buttonBayar starts the PIN screen without a payment sheet; its intent is the one confirm
        // later matches the result to.
        screen.findViewById(R.id.buttonBayar).performClick();
        Intent asked = runUntilNextScreen(10);
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        return confirm(screen, asked, pin, "Budi#2024");
    }

    /** Taps the row at position of a list in the dialog shown last. */
    private static void pickInDialog(int listId, int position, int rowId) {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Waits until the list holds more than position items; position 1, for example, needs at
        // least two rows.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowId).performClick();
    }

    private static void assertPaid(Activity result, String productCode, long price) {
        assertShownInFull(result);
        assertEquals(NotifTransaksiNya.class, result.getClass());
        // The newest transaction is the last in the server's list, so this checks the purchase
        // just made even if an earlier one exists.
        JsonObject trx = server.ppobTransactions().get(server.ppobTransactions().size() - 1);
        assertEquals(productCode, trx.get("productCode").getAsString());
        assertEquals(1, trx.get("status").getAsInt());
        // The balance is compared with 1,500,000 − price, so the helper fits tests that start at
        // the seeded balance and pay once from the wallet.
        assertEquals(1_500_000 - price, server.member("budi.santoso").balance);
    }

    @Test
    public void postpaidMobileBill() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        ListMenuPulsaPNM menu = launch(new Intent(RuntimeEnvironment.getApplication(), ListMenuPulsaPNM.class).putExtra("nomor_hp", ""));
        menu.findViewById(R.id.btn_pulsa_pascabayar).performClick();
        PulsaPascabayarActivity screen = nextScreen();
        ((EditText) screen.findViewById(R.id.prepaid_topup_msisdn)).setText("085611112222");
        screen.findViewById(R.id.buttonCek).performClick();
        runUntil(() -> "Rp.122.500".contentEquals(((TextView) screen.findViewById(R.id.txtTotal)).getText()));
        assertEquals("Rina Lestari", ((TextView) screen.findViewById(R.id.txtNamaPelanggan)).getText().toString());
        assertPaid(payBillByPin(screen), "BYMTX", 122_500);
    }

    @Test
    public void aRefusedPhonePermissionLeavesTheBillScreenOpen() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        app().denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each of the three bill screens is launched with the permission denied, so its module
        // check asks for it.
        for (Class<? extends Activity> type : List.of(PulsaPascabayarActivity.class, TelkomActivity.class, MandiriEmoneyPNMActivity.class)) {
            Activity screen = launch(new Intent(RuntimeEnvironment.getApplication(), type).putExtra("nomor_hp", ""));
            // the module check asks for the phone state; the user refuses
            runUntil(() -> shadowOf(screen).getLastRequestedPermission() != null);
            org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            // Cleared before the answer, so only a screen started by the refusal would be found
            // below.
            app().clearNextStartedActivities();
            // One PERMISSION_DENIED per requested permission, in the same order, is fed to the
            // screen as the user's answer.
            int[] refused = new int[asked.requestedPermissions.length];
            java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
            // No screen may start after the refusal; the failure message names the screen that
            // did.
            assertNull(type.getSimpleName(), app().getNextStartedActivity());
        }
    }

    @Test
    public void bpjsKesehatanForTwoMonths() {
        BpjsActivity screen = fromMore(R.id.more_bpjs_kesehatan);
        ((EditText) screen.findViewById(R.id.prepaid_topup_msisdn)).setText("0001234567890");
        // buttonCekTgl opens a dialog list, and its second row (position 1) is picked before the
        // check.
        screen.findViewById(R.id.buttonCekTgl).performClick();
        pickInDialog(R.id.recyclerViewTgl, 1, R.id.parent_view);
        // With two months chosen, the total is 2 × 150,000 + 2,500 = 302,500.
        screen.findViewById(R.id.buttonCek).performClick();
        // the family's monthly 150.000 for two months, plus the admin fee
        runUntil(() -> "Rp.302.500".contentEquals(((TextView) screen.findViewById(R.id.txtTotal)).getText()));
        assertEquals("Budi Santoso", ((TextView) screen.findViewById(R.id.txtNamaPelanggan)).getText().toString());
        assertPaid(payBillByPin(screen), "BBPJS", 302_500);
    }

    @Test
    public void pdamBillOfARegion() {
        PDAMActivity screen = fromMore(R.id.more_pdam);
        // buttonCekWilayah opens a region list, and row 0 fills the wilayah field before any
        // customer number is checked.
        screen.findViewById(R.id.buttonCekWilayah).performClick();
        pickInDialog(R.id.recyclerViewTgl, 0, R.id.parent_view);
        assertEquals("PDAM Kota Bandung", ((TextView) screen.findViewById(R.id.wilayah)).getText().toString());
        EditText number = screen.findViewById(R.id.prepaid_topup_msisdn);
        // a customer the region does not know: refused with the biller's word
        number.setText("019999999999");
        // An unknown customer opens the failure notice at once, with the biller's message.
        screen.findViewById(R.id.buttonCek).performClick();
        Activity refused = nextScreen();
        assertEquals(NotifCekGagal.class, refused.getClass());
        assertTrue(visibleTexts(refused).toString(), visibleTexts(refused).contains("Nomor pelanggan 019999999999 tidak terdaftar."));

        number.setText("010203040506");
        screen.findViewById(R.id.buttonCek).performClick();
        // This screen shows its total in txtTotalPembayaran rather than txtTotal.
        runUntil(() -> "Rp.87.500".contentEquals(((TextView) screen.findViewById(R.id.txtTotalPembayaran)).getText()));
        assertEquals("Dewi Anggraini", ((TextView) screen.findViewById(R.id.txtNamaPelanggan)).getText().toString());
        assertPaid(payBillByPin(screen), "PDAMBDG", 87_500);
    }

    @Test
    public void mandiriEmoneyTopUp() {
        MandiriEmoneyPNMActivity screen = fromMore(R.id.more_emoney);
        // ME50 at position 0 costs 51,500.
        assertPaid(buyByPin(screen, "6032984000001234", 0), "ME50", 51_500);
    }

    @Test
    public void linkAjaTopUp() {
        LinkAjaPNMActivity screen = fromMore(R.id.more_linkaja);
        // LA100 at position 1 costs 101,000.
        assertPaid(buyByPin(screen, "081200000001", 1), "LA100", 101_000);
    }

    @Test
    public void mtixVoucher() {
        MtixPNMActivity screen = fromMore(R.id.more_mtix);
        // MTX50 at position 0 costs 51,000.
        assertPaid(buyByPin(screen, "081200000001", 0), "MTX50", 51_000);
    }

    @Test
    public void wifiIdVoucher() {
        WifiidPNMActivity screen = fromMore(R.id.more_wifiid);
        Activity result = buyByPin(screen, "081200000001", 1);
        // WIFI7 at position 1 costs 21,000.
        assertPaid(result, "WIFI7", 21_000);
        String code = server.ppobTransactions().get(0).get("sn").getAsString();
        // The voucher code comes back as the transaction's sn and must appear on the receipt.
        assertTrue(visibleTexts(result).stream().anyMatch(t -> t.contains(code)));
    }

    /** Budi on the BNI TapCash screen (nothing in the app opens it; it reads no extras), its products loaded. */
    private static BniTapCashActivity tapCash() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        BniTapCashActivity screen = launch(BniTapCashActivity.class);
        runUntil(() -> ((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText().toString().contains("1.500.000"));
        // the screen opens on the number field
        screen.findViewById(R.id.prepaid_topup_msisdn).requestFocus();
        // Both the adapter and a hidden progress bar are waited for, so the first tap never
        // reaches a list that is still loading.
        runUntil(() -> ((RecyclerView) screen.findViewById(R.id.prepaidProductRecyclerView)).getAdapter() != null
                && screen.findViewById(R.id.progressPrepaid).getVisibility() == View.GONE);
        return screen;
    }

    private static void tapFirstProduct(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.prepaidProductRecyclerView);
        // Only position 0 is tapped, so no scroll is needed before the forced layout creates its
        // view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.lyt_prepaid_product_parent).performClick();
    }

    /** "OK" in the screen's confirmation: the screen that opens next. */
    private static Intent confirmTapCash() {
        // The order asks for confirmation in an AppCompat AlertDialog; its positive button is
        // pressed once the dialog is showing, and the next screen is allowed up to 30 seconds.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        return runUntilNextScreen(30);
    }

    @Test
    public void bniTapCashAfterThePassword() {
        BniTapCashActivity screen = tapCash();
        tapFirstProduct(screen);
        // focusing the password field reloads the products and hides the order until one is tapped; the chosen one stays
        screen.findViewById(R.id.password).requestFocus();
        // The reload is over when progressPrepaid is gone; only then does the product info reflect
        // the choice kept across it.
        runUntil(() -> screen.findViewById(R.id.progressPrepaid).getVisibility() == View.GONE);
        assertEquals("BNI TapCash 50.000", ((TextView) screen.findViewById(R.id.prepaid_product_info)).getText().toString());
        // The product is tapped again before ordering, after the reload.
        tapFirstProduct(screen);
        ((EditText) screen.findViewById(R.id.password)).setText("Budi#2024");
        screen.findViewById(R.id.btn_prepaid_order).performClick();
        // the dashboard, with the order's notification
        assertEquals(BottomActivity.class.getName(), confirmTapCash().getComponent().getClassName());
        JsonObject trx = server.ppobTransactions().get(0);
        assertEquals("BNI50", trx.get("productCode").getAsString());
        assertEquals(1, trx.get("status").getAsInt());
        // BNI50 costs 51,500, taken from the wallet: 1,500,000 − 51,500 = 1,448,500.
        assertEquals(1_500_000 - 51_500, server.member("budi.santoso").balance);
    }

    @Test
    public void bniTapCashOrderTheServerRefusesCanBeTriedAgain() {
        BniTapCashActivity screen = tapCash();
        screen.findViewById(R.id.password).requestFocus();
        runUntil(() -> screen.findViewById(R.id.progressPrepaid).getVisibility() == View.GONE);
        tapFirstProduct(screen);
        // the balance is spent elsewhere meanwhile
        server.member("budi.santoso").balance = 20_000;
        ((EditText) screen.findViewById(R.id.password)).setText("Budi#2024");
        // The server now refuses the order against the lowered 20,000 balance.
        screen.findViewById(R.id.btn_prepaid_order).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal toast, the order button must be enabled again and the progress bar
        // hidden, so the order can be sent again.
        runUntil(() -> "Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(screen.findViewById(R.id.btn_prepaid_order).isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.progressPrepaid).getVisibility());
        // The refused order leaves no transaction on the server.
        assertTrue(server.ppobTransactions().isEmpty());
    }

    @Test
    public void bniTapCashOrderWhoseStatusCannotBeAskedEndsOnTheDashboard() throws Exception {
        BniTapCashActivity screen = tapCash();
        screen.findViewById(R.id.password).requestFocus();
        runUntil(() -> screen.findViewById(R.id.progressPrepaid).getVisibility() == View.GONE);
        tapFirstProduct(screen);
        ((EditText) screen.findViewById(R.id.password)).setText("Budi#2024");
        screen.findViewById(R.id.btn_prepaid_order).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // the order is sent; the main looper is then held until the network is gone, so its status can't be asked
        while (screen.findViewById(R.id.progressPrepaid).getVisibility() != View.VISIBLE) {
            // runOneTask runs the main looper one task at a time and stops as soon as the progress
            // bar turns visible, so no later task runs yet.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Polls every 10 ms, at most 1,000 times (10 seconds), until the server has recorded the
        // order; one more second passes before the server stops.
        for (int waited = 0; server.ppobTransactions().isEmpty() && waited < 10_000; waited += 10) {
            Thread.sleep(10);
        }
        Thread.sleep(1000);
        int port = server.getPort();
        // With the server stopped, the status request fails; the app must still start the
        // dashboard and post notification 2 with the in-process text.
        server.stop();
        try {
            Intent next = runUntilNextScreen(30);
            assertEquals(BottomActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("Transaksi sedang diproses!", shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class))
                    .getNotification(2).extras.getString(android.app.Notification.EXTRA_TEXT));
        } finally {
            // A new server is started on the same port in finally, so the server field works again
            // whatever the outcome.
            server = com.seldara.standin.StandInServer.start(port);
        }
    }

    @Test
    public void bniTapCashByLinkAja() throws Exception {
        BniTapCashActivity screen = tapCash();
        tapFirstProduct(screen);
        // btn_linkaja pays through the external checkout instead of the wallet.
        screen.findViewById(R.id.btn_linkaja).performClick();
        // With a null endPage, the web view ends on the page that the checkout's pay link reached.
        assertEquals(BottomActivity.class.getName(), checkoutPaid(screen, confirmTapCash(), "BNI TapCash 50.000", null)
                .getComponent().getClassName());
        JsonObject trx = server.ppobTransactions().get(0);
        assertEquals("BNI50", trx.get("productCode").getAsString());
        assertEquals(1, trx.get("status").getAsInt());
        // The transaction is recorded with channel LinkAja, and the wallet balance stays at
        // 1,500,000.
        assertEquals("LinkAja", trx.get("channel").getAsString());
        assertEquals(1_500_000, server.member("budi.santoso").balance);
    }

    /** The LinkAja checkout page at the address the app loaded shows the item; "Bayar" pays it: the page that ends on. */
    private static String payInCheckout(String loadedAddress, String item) throws Exception {
        // the web view sends the address with its spaces and quotes escaped, and the escapes it has as they are
        URL page = new URL(loadedAddress.replace(" ", "%20").replace("\"", "%22"));
        String html;
        // The page is fetched over HTTP here, because Robolectric's web view only records the
        // address it was given.
        try (InputStream in = page.openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html, html.contains(item));
        // The pay link is the href of the anchor whose text starts with Bayar: in <a
        // href="P">Bayar the captured group is P.
        Matcher bayar = Pattern.compile("href=\"([^\"]+)\">Bayar").matcher(html);
        assertTrue(html, bayar.find());
        // HttpURLConnection follows redirects, so once getResponseCode has run, the connection's
        // URL is the address the payment ended on.
        HttpURLConnection paid = (HttpURLConnection) new URL(bayar.group(1)).openConnection();
        assertEquals(200, paid.getResponseCode());
        return paid.getURL().toString();
    }

    /**
     * The PIN asked for a LinkAja payment, "Bayar" in its dialog, the checkout paid in its web view
     * (or, when endPage is given, the web view ending there instead): the screen that follows.
     */
    private static Activity payByLinkAja(FragmentActivity screen, String item, String endPage) throws Exception {
        // The payment is first verified on the PIN screen, whose result goes back to the product
        // screen as in confirm.
        Intent asked = runUntilNextScreen(10);
        PPOBPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        runUntil(pin::isFinishing);
        shadowOf(screen).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        // Idling lets the product screen show the confirmation fragment that holds
        // btn_konfirmasi_linkaja.
        shadowOf(Looper.getMainLooper()).idle();
        lastFragment(screen).getView().findViewById(R.id.btn_konfirmasi_linkaja).performClick();
        // The screen started after the checkout is launched, so callers get the receipt or the
        // failure notice.
        return launch(checkoutPaid(screen, runUntilNextScreen(10), item, endPage));
    }

    /** The checkout the screen opened, paid in its web view (or ending on endPage when given): the screen that follows. */
    private static Intent checkoutPaid(Activity screen, Intent toCheckout, String item, String endPage) throws Exception {
        LinkAjaWCOActivity checkout = launch(toCheckout);
        WebView view = checkout.findViewById(R.id.wv);
        ShadowWebView web = shadowOf(view);
        // Waits until the checkout has loaded an address into its web view.
        runUntil(() -> web.getLastLoadedUrl() != null);
        String end = payInCheckout(web.getLastLoadedUrl(), item);
        // onPageFinished is called by hand with the end page, because the shadow web view does not
        // load pages; a given endPage replaces the real one, as
        // linkAjaRefusesAPaymentTheCheckoutNeverMade needs.
        web.getWebViewClient().onPageFinished(view, endPage != null ? endPage : end);
        // The checkout's result is handed back to the product screen, which then has up to 30
        // seconds to start the next screen.
        shadowOf(screen).receiveResult(toCheckout, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        Intent next = runUntilNextScreen(30);
        assertNotNull("no screen was opened", next);
        return next;
    }

    /** The M-Tix screen from the "Lainnya" menu with its first voucher chosen and "LinkAja" tapped. */
    private static MtixPNMActivity mtixByLinkAja() {
        MtixPNMActivity screen = fromMore(R.id.more_mtix);
        runUntil(() -> ((TextView) screen.findViewById(R.id.prepaid_ewallet_saldo)).getText().toString().contains("1.500.000"));
        // The sheet's btn_linkaja is pressed next instead of the wallet order, so payByLinkAja
        // takes over from the PIN screen.
        choose(screen, "081200000001", 0);
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_linkaja).performClick();
        return screen;
    }

    @Test
    public void linkAjaPaysAVoucherAndABill() throws Exception {
        // The checkout page must name the voucher and the target number as the item.
        Activity receipt = payByLinkAja(mtixByLinkAja(), "M-Tix 50.000 ke 081200000001", null);
        assertEquals(NotifTransaksiNya.class, receipt.getClass());

        TelkomActivity bill = launch(new Intent(RuntimeEnvironment.getApplication(), TelkomActivity.class).putExtra("nomor_hp", ""));
        ((EditText) bill.findViewById(R.id.prepaid_topup_msisdn)).setText("0215551234");
        bill.findViewById(R.id.buttonCek).performClick();
        runUntil(() -> "Rp.347.500".contentEquals(((TextView) bill.findViewById(R.id.txtTotal)).getText()));
        // The bill screen has its own btn_linkaja, pressed after the check instead of buttonBayar.
        bill.findViewById(R.id.btn_linkaja).performClick();
        receipt = payByLinkAja(bill, "Tagihan Telkom/Indihome ke 0215551234", null);
        assertEquals(NotifTransaksiNya.class, receipt.getClass());
        assertShownInFull(receipt);

        List<JsonObject> paid = server.ppobTransactions();
        // The server lists transactions oldest first: the voucher, then the bill, each with status
        // 1 and channel LinkAja.
        assertEquals("MTX50", paid.get(0).get("productCode").getAsString());
        assertEquals("BYTEL", paid.get(1).get("productCode").getAsString());
        for (JsonObject trx : paid) {
            assertEquals(1, trx.get("status").getAsInt());
            assertEquals("LinkAja", trx.get("channel").getAsString());
        }
        // Neither payment touched the wallet.
        assertEquals(1_500_000, server.member("budi.santoso").balance);
        // both in the history, the newest first, bought through LinkAja
        View newest = HistoryTest.history(2).findViewHolderForAdapterPosition(0).itemView;
        // The history shows the newest first, so row 0 is the bill.
        assertEquals("Tagihan TEL DES2026", HistoryTest.text(newest, R.id.text_subtitle_histori_trx));
        newest.findViewById(R.id.lyt_parent_history_trx).performClick();
        // The detail's via field names the channel the purchase was paid through.
        assertEquals("LinkAja", HistoryTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.via));
    }

    @Test
    public void linkAjaRefusesAPaymentTheCheckoutNeverMade() throws Exception {
        // the web view ends on a "sukses" page whose refNum no checkout issued
        Activity refused = payByLinkAja(mtixByLinkAja(), "M-Tix 50.000 ke 081200000001",
                server.baseUrl() + "/wco/linkaja/sukses?trxId=0&refNum=000000000000");
        // The checkout itself is paid as usual, but the end page names a refNum the server never
        // issued, so the app shows the failure notice with the server's message.
        assertEquals(NotifCekGagal.class, refused.getClass());
        assertTrue(visibleTexts(refused).toString(), visibleTexts(refused).contains("Pembayaran LinkAja 000000000000 tidak ditemukan. Kode: PTGN."));
        // Nothing is recorded and the balance stays at 1,500,000, even though the checkout's pay
        // link was followed.
        assertTrue(server.ppobTransactions().isEmpty());
        assertEquals(1_500_000, server.member("budi.santoso").balance);
    }
}
