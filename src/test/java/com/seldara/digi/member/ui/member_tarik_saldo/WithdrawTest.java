/*
 * Runs the wallet withdrawal flow end to end against the server. The module check opens the
 * withdrawal home, its button opens the amount form, and the form opens a confirmation that takes
 * the password and then a PIN or SMS OTP screen before the success screen. The private helpers
 * home, form, ask and otpScreen build this chain step by step, and each one starts from the screen
 * the previous one returned. Assertions read the server's balance and withdrawal records as well
 * as the screens, measured from a seeded balance of 1,500,000.
 */
package com.seldara.digi.member.ui.member_tarik_saldo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_tarik_saldo.pinTarikSaldo.TarikSaldoPINActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WithdrawTest extends AppTestBase {

    /**
     * Runs before each test, so every screen launched later already has the phone-state permission
     * and the SIM given by LoginTest.BUDI_SIM.
     */
    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(LoginTest.BUDI_SIM);
    }

    /** Budi logged in, on the withdrawal home the menu's module check opens, balance shown. */
    private static HomeTarikSaldoActivity home() {
        // Logs in through the OTP route with the username, the password and the phone number that
        // later lastOtp calls read codes for.
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        launch(TarikSaldoCekStatusModul.class);
        HomeTarikSaldoActivity home = nextScreen();
        // The balance arrives asynchronously, so the loop waits for walletBalance to reach
        // 1,500,000 before the formatted text Rp. 1.500.000 is compared; comparing first would
        // race the load.
        runUntil(() -> home.walletBalance == 1_500_000);
        assertEquals("Rp. 1.500.000", home.prepaid_ewallet_saldo.getText().toString());
        return home;
    }

    private static TarikSaldoActivity form(HomeTarikSaldoActivity home) {
        // Earlier started screens are dropped so that nextScreen returns the form this button
        // starts, not the withdrawal home or the module check.
        app().clearNextStartedActivities();
        home.btn_tarik_saldo.performClick();
        return nextScreen();
    }

    /**
     * Types amount into the form, presses confirm and returns the intent started within seconds,
     * or null when the form refuses the amount and only shows a toast; an empty amount, for
     * example, gives null after one second.
     */
    private static Intent ask(TarikSaldoActivity form, String amount, long seconds) {
        // besar_tariksaldo is a static field of TarikSaldoActivity, so it is set through the class
        // and not through form.
        TarikSaldoActivity.besar_tariksaldo.setText(amount);
        form.findViewById(R.id.btn_konfirmasi_trans).performClick();
        return runUntilNextScreen(seconds);
    }

    @Test
    public void withdrawalByPinDebitsTheWalletAndShowsInTheHistory() {
        HomeTarikSaldoActivity home = home();
        // Waits until non_riwayat is visible, so the home has finished loading before the form is
        // opened.
        runUntil(() -> home.non_riwayat.getVisibility() == android.view.View.VISIBLE);

        // ask returns the intent, and launch starts it as the confirmation screen.
        KonfirmasiTarikSaldoActivity confirm = launch(ask(form(home), "100000", 10));
        List<String> shown = visibleTexts(confirm);
        // The confirmation must show the amount, the 2.500 that is deducted, the bank name and
        // account number, and what arrives: 100,000 − 2,500 = 97,500.
        assertTrue(shown.toString(), shown.contains("Rp. 100.000") && shown.contains("Rp. 2.500")
                && shown.contains("BNI") && shown.contains("0123456789") && shown.contains("Rp. 97.500"));

        ((EditText) confirm.findViewById(R.id.password)).setText("Budi#2024");
        confirm.findViewById(R.id.btn_konfirmasi_trans).performClick();
        // Pressing confirm opens a dialog, and its btn_lanjut moves on to the verification step.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        Intent asked = runUntilNextScreen(10);
        // With status_sms left at "0" the verification is the PIN screen, opened for a result.
        assertEquals(TarikSaldoPINActivity.class.getName(), asked.getComponent().getClassName());
        TarikSaldoPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        runUntil(pin::isFinishing);
        // Robolectric does not pass results between started activities, so the PIN screen's result
        // code and intent are handed to the confirmation by hand, matched to the intent it was
        // started with; the success screen follows only after this.
        shadowOf(confirm).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        assertEquals(NotifTarikSaldoBerhasil.class, nextScreen().getClass());
        // The wallet loses the full 100,000 (1,500,000 − 100,000 = 1,400,000), while the
        // withdrawal record states 97,500 received.
        assertEquals(1_400_000, server.member("budi.santoso").balance);
        assertEquals(1, server.withdrawals().size());
        assertEquals("97500", server.withdrawals().get(0).get("jumlah_diterima").getAsString());

        // the withdrawal home lists it now
        HomeTarikSaldoActivity again = launch(HomeTarikSaldoActivity.class);
        // riwayatSaldo is read only after the wait, because it stays null until the history has
        // been loaded.
        runUntil(() -> again.riwayatSaldo != null);
        assertEquals(1, again.riwayatSaldo.size());
        assertEquals("Rp. 1.400.000", again.prepaid_ewallet_saldo.getText().toString());
        // lihat_semua opens the full history screen, which must list the same single withdrawal.
        again.lihat_semua.performClick();
        RiwayatLihatSemuaTarikSaldoActivity all = nextScreen();
        runUntil(() -> all.riwayatSaldo != null && all.riwayatSaldo.size() == 1);
    }

    @Test
    public void withdrawalRulesAndWrongPasswordMoveNothing() {
        HomeTarikSaldoActivity home = home();
        TarikSaldoActivity form = form(home);
        // Each refused amount starts no screen within one second and leaves its reason as the
        // latest toast: first an empty field, then 9,999, which the form refuses, then 1,500,001,
        // one more than the balance.
        assertNull(ask(form, "", 1));
        assertEquals("Anda Belum Mengisi Jumlah Yang Akan Ditarik", ShadowToast.getTextOfLatestToast());
        assertNull(ask(form, "9999", 1));
        assertEquals("Jumlah Yang Anda Masukkan Tidak Sesuai", ShadowToast.getTextOfLatestToast());
        assertNull(ask(form, "1500001", 1));
        assertEquals("Saldo Anda Tidak Mencukupi..!!", ShadowToast.getTextOfLatestToast());

        // The same form accepts 50,000 after the three refusals, so a refused amount leaves the
        // form usable.
        KonfirmasiTarikSaldoActivity confirm = launch(ask(form, "50000", 10));
        EditText password = confirm.findViewById(R.id.password);
        confirm.findViewById(R.id.btn_konfirmasi_trans).performClick();
        // An empty password is refused on the field itself, with an error set on the EditText.
        assertEquals("Password harus diisi !", password.getError().toString());
        password.setText("salah");
        confirm.findViewById(R.id.btn_konfirmasi_trans).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        // A wrong password is reported by toast after the dialog step, and no PIN screen starts
        // within the following second.
        runUntil(() -> "Password yang anda input salah ..!!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(runUntilNextScreen(1));

        // the module switched off sends the menu to the maintenance screen
        server.moduleSettings().get("pnm_tarik_saldo").status = 0;
        launch(TarikSaldoCekStatusModul.class);
        // The regex removes everything up to the last dot of the short class name, so
        // .ppob_modul.ui.ppob_notif.NotifMaintenance becomes NotifMaintenance, whatever package
        // the screen is in.
        assertEquals("NotifMaintenance", runUntilNextScreen(10).getComponent().getShortClassName().replaceAll(".*\\.", ""));

        // Neither the refused amounts nor the wrong password changed the balance or recorded a
        // withdrawal.
        assertEquals(1_500_000, server.member("budi.santoso").balance);
        assertTrue(server.withdrawals().isEmpty());
    }

    @Test
    public void aPinSubmittedWhileItsCheckRunsIsCheckedOnce() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        TarikSaldoPINActivity pin = launch(TarikSaldoPINActivity.class);
        LoginTest.typePin(pin, "999999"); // the sixth digit sends the check
        // A second submit while the first check is still running must not send another check.
        pin.findViewById(R.id.btn_submit_pin_satu).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Allows two seconds for any second request to reach the server before the wrong-PIN count
        // is read; one check means a count of exactly 1.
        runUntilNextScreen(2);
        assertEquals(1, server.member("budi.santoso").wrongPinCount);
    }

    /** The confirm screen's password step; with status_sms "1" it opens the OTP screen, which asks for the SMS at once. */
    private static KonfirmasiTarikSaldoOTPActivity otpScreen(HomeTarikSaldoActivity home, String amount) {
        KonfirmasiTarikSaldoActivity confirm = launch(ask(form(home), amount, 10));
        ((EditText) confirm.findViewById(R.id.password)).setText("Budi#2024");
        confirm.findViewById(R.id.btn_konfirmasi_trans).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        KonfirmasiTarikSaldoOTPActivity otp = nextScreen();
        // Waits until otp_expired is set, so callers read the code only after the screen has asked
        // for the SMS.
        runUntil(() -> otp.otp_expired != null);
        return otp;
    }

    @Test
    public void withdrawalBySmsOtpRefusesAWrongCodeAndTakesTheRightOne() {
        JsonObject cashout = server.seed().getAsJsonObject("cashout");
        // With status_sms "1" in the seeded cashout settings, the password step leads to the SMS
        // OTP screen instead of the PIN screen.
        cashout.addProperty("status_sms", "1");
        try {
            HomeTarikSaldoActivity home = home();
            KonfirmasiTarikSaldoOTPActivity otp = otpScreen(home, "100000");
            // The real code is read, and whichever of 000000 and 111111 differs from it is typed,
            // so the code is wrong whatever the server generated.
            String code = server.lastOtp("081200000001");
            ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(code.equals("000000") ? "111111" : "000000");
            otp.findViewById(R.id.btn_sms_otp).performClick();
            runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Kode OTP yang anda masukkan salah."));
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
            // Dismissing the error dialog finishes the OTP screen, so a retry needs a new pass
            // through the confirmation.
            assertTrue(otp.isFinishing());
            assertEquals(1_500_000, server.member("budi.santoso").balance);

            // The second pass requests a new SMS, and lastOtp then returns that newer code, which
            // the server accepts.
            otp = otpScreen(home, "100000");
            ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp("081200000001"));
            otp.findViewById(R.id.btn_sms_otp).performClick();
            assertEquals(NotifTarikSaldoBerhasil.class, nextScreen().getClass());
            assertEquals(1_400_000, server.member("budi.santoso").balance);
            assertEquals("97500", server.withdrawals().get(0).get("jumlah_diterima").getAsString());
            // The withdrawal stores the OTP that confirmed it, which must equal the last code
            // sent.
            assertEquals(server.lastOtp("081200000001"), server.withdrawals().get(0).get("otp").getAsString());
        } finally {
            // Restored in finally, so the seed change does not outlive this test even when an
            // assertion fails.
            cashout.addProperty("status_sms", "0");
        }
    }

    @Test
    public void maintenanceScreenOpensTheHelpPage() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // With the module off, the first screen after the check is the maintenance notice.
        server.moduleSettings().get("pnm_tarik_saldo").status = 0;
        launch(TarikSaldoCekStatusModul.class);
        Activity notice = nextScreen();
        // Cleared so that nextScreen returns the help screen the button starts, not the notice
        // itself.
        app().clearNextStartedActivities();
        notice.findViewById(R.id.btn_help).performClick();
        Activity help = nextScreen();
        // The help screen must be an AppCompatActivity titled Pusat Bantuan whose web view wv has
        // loaded the help address.
        assertEquals("Pusat Bantuan", ((AppCompatActivity) help).getSupportActionBar().getTitle().toString());
        assertEquals("http://help.example", shadowOf((WebView) help.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
