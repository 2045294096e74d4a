/*
 * Robolectric tests of the virtual debit card screens against the test server: registration, the
 * card's balance and details, the daily limit, top-up and withdraw, the history lists and the
 * top-up instructions. Each test logs the first member in through LoginTest.otpLogin and, where it
 * needs one, seeds a card into the server's card map under "ABS0001". When a screen asks for a PIN
 * or OTP screen for a result, the test launches that screen itself from the recorded intent and
 * passes its result back to the asking screen by hand. Most tests check the outcome in the
 * server's card, member and transaction data as well as on the screen.
 */
package com.seldara.digi.member.ui.member_monit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.HistoryTransaksikuPnmDigiActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.history.WalletMutationListActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_monit.history.HistoryMonitActivity;
import com.seldara.digi.member.ui.member_monit.home.HomeMonitActivity;
import com.seldara.digi.member.ui.member_monit.isi_saldo.IsiSaldoActivity;
import com.seldara.digi.member.ui.member_monit.notif.MonitNotifSuksesRegisActivity;
import com.seldara.digi.member.ui.member_monit.otpMonit.MonitOtpActivity;
import com.seldara.digi.member.ui.member_monit.pinMonit.MonitPINActivity;
import com.seldara.digi.member.ui.member_monit.registrasi.RegisMonitFirstActivity;
import com.seldara.digi.member.ui.member_monit.registrasi.RegisMonitSecondActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.TrxTopUpWithdrawActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.notif_transakasi.NotifSuksesMonitActivity;
import com.seldara.digi.member.ui.member_monit.transaksi.top_up.TopUpMonitFragment;
import com.seldara.digi.member.ui.member_monit.transaksi.withdraw.WithdrawMonitFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MonitTest extends AppTestBase {

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(LoginTest.BUDI_SIM);
        // With these four settings at "0", the registration, top-up, withdraw and card-reveal
        // flows in these tests are confirmed by PIN. topUpByTheSmsOtp sets otp_topup_monit back to
        // "1" to get the SMS OTP screen instead.
        for (String key : new String[]{"otp_register_monit", "otp_topup_monit", "otp_reversal_monit", "otp_detail_card_monit"}) {
            server.systemSettings().put(key, "0");
        }
    }

    /** Budi logged in with a card holding the given balance (limit 1 000 000). */
    private static void budiWithCard(long balance) {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        JsonObject card = new JsonObject();
        card.addProperty("absensi_id", "ABS0001");
        card.addProperty("username", "budi.santoso");
        card.addProperty("card_name", "Budi Santoso");
        card.addProperty("card_number", "5264123412345678");
        card.addProperty("valid_date", "12/29");
        card.addProperty("cvv", "321");
        card.addProperty("balance", balance);
        card.addProperty("limit", 1_000_000);
        server.monitCards().put("ABS0001", card);
    }

    /** Confirms with Budi's PIN on the screen the host asked for, and hands the result back to the host. */
    private static void confirmByPin(Activity host) {
        Intent asked = runUntilNextScreen(10);
        assertEquals(MonitPINActivity.class.getName(), asked.getComponent().getClassName());
        MonitPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        runUntil(pin::isFinishing);
        shadowOf(host).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    @Test
    public void registrationMovesTheFirstDepositOntoANewCard() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        RegisMonitFirstActivity first = launch(RegisMonitFirstActivity.class);
        first.findViewById(R.id.btn_aktifkan_monit_dua).performClick();
        RegisMonitSecondActivity second = nextScreen();
        // The second registration screen shows the member's wallet balance of 1,500,000 once the
        // balance request has answered.
        runUntil(() -> visibleTexts(second).contains("Rp 1.500.000"));

        second.findViewById(R.id.btn_lanjutkan_monit_LAMD).performClick();
        // Continuing without the terms box ticked gives only a toast, and no dialog or PIN step
        // follows.
        assertEquals("Harap checked persetujuan terlebih dahulu.", ShadowToast.getTextOfLatestToast());
        ((CheckBox) second.findViewById(R.id.checkBox_SK)).setChecked(true);
        second.findViewById(R.id.btn_lanjutkan_monit_LAMD).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        confirmByPin(second);

        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Pendaftaran Virtual Debit Card berhasil."));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(MonitNotifSuksesRegisActivity.class, nextScreen().getClass());
        JsonObject card = server.monitCards().get("ABS0001");
        // The first deposit of 20,000 moves from the wallet to the new card: the card holds
        // 20,000, the wallet goes from 1,500,000 to 1,480,000, and the new card's limit is
        // 500,000.
        assertEquals(20_000, card.get("balance").getAsLong());
        assertEquals(500_000, card.get("limit").getAsLong());
        assertEquals(1_480_000, server.member("budi.santoso").balance);
    }

    @Test
    public void homeShowsTheBalanceAndRevealsTheCardByPin() {
        budiWithCard(200_000);
        HomeMonitActivity home = launch(HomeMonitActivity.class);
        runUntil(() -> "Rp. 200.000".contentEquals(home.txt_saldo_monit.getText()));
        home.card_kartu_monit.performClick();
        confirmByPin(home);
        // The card number is shown only after the PIN confirms, split into groups of four digits:
        // "5264123412345678" becomes "5264 1234 1234 5678".
        runUntil(() -> "5264 1234 1234 5678".contentEquals(home.txt_no_rekening.getText()));
        assertEquals("321", home.txt_cvv.getText().toString());
        assertEquals("12/29", home.txt_valid_thru.getText().toString());
    }

    @Test
    public void dailyLimitChangeIsConfirmedByPin() {
        server.systemSettings().put("otp_update_limit_kyw", "0");
        budiWithCard(200_000);
        HomeMonitActivity home = launch(HomeMonitActivity.class);
        runUntil(() -> "Rp. 200.000".contentEquals(home.txt_saldo_monit.getText()));
        home.lin_limit_kartu.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_ubah_limit).performClick();
        android.app.Dialog limits = ShadowDialog.getLatestDialog();
        Spinner spinner = limits.findViewById(R.id.spinner_limit_harian);
        // The spinner's three options arrive from a request. Picking the third one sets
        // limitHarianDesc to "2500000", and saving that changes the card's limit on the server
        // from 1,000,000 to 2,500,000.
        runUntil(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        spinner.setSelection(2);
        runUntil(() -> "2500000".equals(home.limitHarianDesc));
        limits.findViewById(R.id.btn_simpan_limit).performClick();
        confirmByPin(home);
        // The check waits for a dialog other than the limit dialog, namely the result dialog with
        // an ok button, so that the old dialog cannot satisfy it.
        runUntil(() -> ShadowDialog.getLatestDialog() != limits && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        assertTrue(dialogTexts().toString(), dialogTexts().contains("Limit harian berhasil diubah."));
        assertEquals(2_500_000, server.monitCards().get("ABS0001").get("limit").getAsLong());
    }

    /** The tab host as the home screen's top-up / withdraw buttons open it, on the wanted page. */
    private static <F extends Fragment> F page(HomeMonitActivity home, int button, Class<F> type) {
        app().clearNextStartedActivities();
        home.findViewById(button).performClick();
        TrxTopUpWithdrawActivity host = nextScreen();
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + host.getSupportFragmentManager().getFragments());
    }

    @Test
    public void topUpAndWithdrawMoveMoneyBetweenWalletAndCardAndShowInTheHistory() {
        budiWithCard(100_000);
        HomeMonitActivity home = launch(HomeMonitActivity.class);
        TopUpMonitFragment topUp = page(home, R.id.lin_topup, TopUpMonitFragment.class);
        runUntil(() -> topUp.walletBalance == 1_500_000);
        // The amount starts at 20,000 and each plus click adds 10,000. The top-up therefore takes
        // 30,000: the card goes from 100,000 to 130,000 and the wallet from 1,500,000 to
        // 1,470,000.
        topUp.getView().findViewById(R.id.monit_plus).performClick(); // 30 000
        topUp.getView().findViewById(R.id.btn_topup_monit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        confirmByPin(topUp.requireActivity());
        assertEquals(NotifSuksesMonitActivity.class, nextScreen().getClass());
        assertEquals(130_000, server.monitCards().get("ABS0001").get("balance").getAsLong());
        assertEquals(1_470_000, server.member("budi.santoso").balance);

        WithdrawMonitFragment withdraw = page(home, R.id.lin_withdraw, WithdrawMonitFragment.class);
        // On the withdraw page, walletBalance holds the card's balance, which is 130,000 after the
        // top-up.
        runUntil(() -> withdraw.walletBalance == 130_000);
        // The default withdrawal of 20,000 takes the card to 110,000 and the wallet back up to
        // 1,490,000.
        withdraw.getView().findViewById(R.id.btn_withdraw_monit).performClick(); // 20 000
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        confirmByPin(withdraw.requireActivity());
        assertEquals(NotifSuksesMonitActivity.class, nextScreen().getClass());
        assertEquals(110_000, server.monitCards().get("ABS0001").get("balance").getAsLong());
        assertEquals(1_490_000, server.member("budi.santoso").balance);

        HistoryMonitActivity history = launch(HistoryMonitActivity.class);
        runUntil(() -> history.adapterListHistoryTrxMonit != null);
        // Both the top-up and the withdrawal show up as the card's two history entries.
        assertEquals(2, history.adapterListHistoryTrxMonit.getItemCount());
        runUntil(() -> visibleTexts(history).contains("Withdraw ke Saldo PNM Digi"));

        // the wallet's mutation list: newest first, with the balance after each movement
        WalletMutationListActivity mutations = launch(WalletMutationListActivity.class);
        RecyclerView list = mutations.findViewById(R.id.recyclerView);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        // The newest movement comes first and carries the wallet balance after the withdrawal,
        // 1,490,000.
        runUntil(() -> visibleTexts(mutations).contains("Saldo Rp.1.490.000"));
    }

    @Test
    public void leavingTopUpBeforeAnAnswerArrivesDoesNotCrash() throws Exception {
        budiWithCard(100_000);
        HomeMonitActivity home = launch(HomeMonitActivity.class);
        app().clearNextStartedActivities();
        home.findViewById(R.id.lin_topup).performClick();
        Intent topUp = runUntilNextScreen(10);
        // The test server is stopped and its port is reused by a plain socket. The balance request
        // connects there but gets no answer, and once the try block closes the socket, the request
        // fails.
        int port = server.getPort();
        server.stop();
        // a network that takes the balance request and never answers
        try (java.net.ServerSocket network = new java.net.ServerSocket(port)) {
            ActivityController<TrxTopUpWithdrawActivity> host = Robolectric.buildActivity(TrxTopUpWithdrawActivity.class, topUp).setup();
            // the user leaves before the request fails
            host.pause().stop().destroy();
        }
        try {
            // The failure toast shows that the request's failure handling still runs after the
            // activity was destroyed, and the test does not crash.
            runUntil(() -> "Gagal Menampilkan Saldo.".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // The test server is restarted on the same port in any case, so the app's stored
            // server address stays valid for the rest of the test.
            server = com.seldara.standin.StandInServer.start(port);
        }

        // the same while the top-up's confirmation step is asked for: no screen opens after the user left
        ActivityController<TrxTopUpWithdrawActivity> host = Robolectric.buildActivity(TrxTopUpWithdrawActivity.class, topUp).setup();
        TopUpMonitFragment page = (TopUpMonitFragment) host.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof TopUpMonitFragment).findFirst().get();
        runUntil(() -> page.walletBalance == 1_500_000);
        page.getView().findViewById(R.id.btn_topup_monit).performClick();
        // The server is stopped only after the balance has loaded. So only the request made by the
        // confirmation click is left hanging when the host is destroyed.
        server.stop();
        try (java.net.ServerSocket network = new java.net.ServerSocket(port)) {
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
            host.pause().stop().destroy();
        }
        try {
            // No PIN or OTP screen is started for a host that has already been destroyed.
            assertNull(runUntilNextScreen(10));
        } finally {
            server = com.seldara.standin.StandInServer.start(port);
        }
    }

    @Test
    public void topUpByTheSmsOtp() {
        server.systemSettings().put("otp_topup_monit", "1");
        budiWithCard(100_000);
        HomeMonitActivity home = launch(HomeMonitActivity.class);
        TopUpMonitFragment topUp = page(home, R.id.lin_topup, TopUpMonitFragment.class);
        runUntil(() -> topUp.walletBalance == 1_500_000);
        topUp.getView().findViewById(R.id.btn_topup_monit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        Intent asked = runUntilNextScreen(10);
        assertEquals(MonitOtpActivity.class.getName(), asked.getComponent().getClassName());
        MonitOtpActivity otp = launch(asked);
        // Waiting for the top-up template ensures that lastOtp reads the top-up code rather than
        // the login code sent earlier.
        runUntil(() -> "MONIT_TOPUP".equals(server.smsLog().get(server.smsLog().size() - 1).template));
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp("081200000001"));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        runUntil(otp::isFinishing);
        shadowOf(topUp.requireActivity()).receiveResult(asked, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());

        assertEquals(NotifSuksesMonitActivity.class, nextScreen().getClass());
        assertEquals(120_000, server.monitCards().get("ABS0001").get("balance").getAsLong());
        // The top-up transaction stored on the server carries the OTP that confirmed it.
        assertEquals(server.lastOtp("081200000001"), server.monitTransactions().get(0).get("otp").getAsString());
    }

    @Test
    public void historyScreenShowsTheWalletAndItsMovements() {
        budiWithCard(100_000);
        // the screen's own member read ends by showing a zero balance; the server's balance comes after it
        ActivityController<HistoryTransaksikuPnmDigiActivity> screen = Robolectric.buildActivity(HistoryTransaksikuPnmDigiActivity.class).create();
        HistoryTransaksikuPnmDigiActivity history = screen.get();
        runUntil(() -> visibleTexts(history).contains("Rp. 0"));
        screen.start().postCreate(null).resume().visible();
        runUntil(() -> visibleTexts(history).contains("Rp. 1.500.000"));
        // The screen also shows the wallet's number.
        assertTrue(visibleTexts(history).contains("WLT0000000001"));
    }

    @Test
    public void cardRulesRefuseAndMoveNothing() {
        budiWithCard(30_000);
        HomeMonitActivity home = launch(HomeMonitActivity.class);
        // withdraw more than the card holds: the screen refuses
        WithdrawMonitFragment withdraw = page(home, R.id.lin_withdraw, WithdrawMonitFragment.class);
        runUntil(() -> withdraw.walletBalance == 30_000);
        withdraw.getView().findViewById(R.id.monit_plus).performClick();
        // Two plus clicks raise the default 20,000 to 40,000, which is more than the 30,000 on the
        // card. The page refuses with a toast and opens no screen.
        withdraw.getView().findViewById(R.id.monit_plus).performClick(); // 40 000
        withdraw.getView().findViewById(R.id.btn_withdraw_monit).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Saldo Virtual Debit Card kamu tidak mencukupi!"));
        assertNull(runUntilNextScreen(1));

        // a wrong PIN never reaches the card
        withdraw.getView().findViewById(R.id.monit_minus).performClick();
        // Two minus clicks bring the amount back to 20,000, which is within the card's balance, so
        // the flow goes on to the PIN step.
        withdraw.getView().findViewById(R.id.monit_minus).performClick(); // 20 000
        withdraw.getView().findViewById(R.id.btn_withdraw_monit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        MonitPINActivity pin = launch(runUntilNextScreen(10));
        LoginTest.typePin(pin, "000000");
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("PIN yang anda masukkan salah"));
        // After a wrong PIN the screen stays open and returns no result, so the withdrawal never
        // reaches the server.
        assertTrue(!pin.isFinishing());

        // the top-up minimum
        TopUpMonitFragment topUp = page(home, R.id.lin_topup, TopUpMonitFragment.class);
        runUntil(() -> topUp.walletBalance == 1_500_000);
        // One minus click from the default 20,000 would go below the top-up minimum, so the page
        // shows the minimum toast instead.
        topUp.getView().findViewById(R.id.monit_minus).performClick();
        assertEquals("Top Up minimal Rp. 20.000,- ", ShadowToast.getTextOfLatestToast());

        // None of the three refusals moved any money: the card still holds 30,000, the wallet
        // still holds 1,500,000 and no card transaction exists.
        assertEquals(30_000, server.monitCards().get("ABS0001").get("balance").getAsLong());
        assertEquals(1_500_000, server.member("budi.santoso").balance);
        assertTrue(server.monitTransactions().isEmpty());
    }

    @Test
    public void topUpInstructionsCopyBothVirtualAccounts() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // nothing in the app opens this screen; it reads only the member logged in
        IsiSaldoActivity screen = launch(IsiSaldoActivity.class);
        ClipboardManager clipboard = screen.getSystemService(ClipboardManager.class);
        screen.findViewById(R.id.btn_copy_vabni1).performClick();
        assertEquals("VA BNI 1  Telah di Copy !", ShadowToast.getTextOfLatestToast());
        // Each copied account number is "8933" followed by a member value: first the wallet number
        // shown in the history screen, then the phone number "081200000001".
        assertEquals("8933WLT0000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        screen.findViewById(R.id.btn_copy_vabni2).performClick();
        assertEquals("VA BNI 2  Telah di Copy !", ShadowToast.getTextOfLatestToast());
        assertEquals("8933081200000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
