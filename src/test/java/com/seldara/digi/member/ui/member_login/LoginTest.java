/*
 * Robolectric tests of the member login flows against the test server: password login, then the
 * second step that the server setting otp_login_kryw_mnv_sat picks, then the PIN gates, SIM
 * binding and session renewal. Each test starts from device(), which grants the phone-state
 * permission, reports BUDI_SIM and sets the second step to the SMS OTP. The static helpers build
 * on each other: loginScreen opens the login form, submit fills and sends it, and otpLogin
 * finishes the OTP step. These helpers are public so other tests can log in the same way, as
 * MonitTest does with otpLogin, typePin and BUDI_SIM.
 */
package com.seldara.digi.member.ui.member_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_tarik_saldo.HomeTarikSaldoActivity;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.ui.member_login.step1.NotifUpdateSukses;
import com.seldara.digi.member.ui.member_registrasi.SignUpActivity;
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;
import com.seldara.digi.webview_modul.webmodul.DigiAduanKaryawanNonLogin;
import com.seldara.digi.member.ui.member_login.step1.ResetSidOtpActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginPINActivity;
import com.seldara.digi.member.ui.member_login.step3.PINLoading;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;
import com.seldara.digi.member.ui.member_splashscreen.SplashActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINAfterLoginActivity;

import android.net.ConnectivityManager;

import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.cek_pin.CekPINMNVLoginActivity;
import com.seldara.digi.member.ui.member_login.step1.CekMNVActivity;
import com.seldara.digi.member.ui.member_login.step1.apiManagerMNV.LoadingMNVActivity;

import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTestBase {
    /**
     * SIM identifier the device reports unless a test swaps it. With it, the login goes straight
     * to the second step. An unknown SIM such as the one in newSimIsBoundAfterTheSmsCheck gets the
     * binding dialog instead.
     */
    public static final String BUDI_SIM = "89620000000000000011";

    @Before
    public void device() {
        // The permission is granted before sim() so that the app may read the SIM identifier it
        // checks during login.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(BUDI_SIM);
        // "1" sends a password login to LoginOtpActivity. Tests that need another second step
        // overwrite this value before they submit.
        server.systemSettings().put("otp_login_kryw_mnv_sat", "1");
    }

    /**
     * Opens the start page and clicks its login button. The caller gets the LoginActivity that
     * this click started.
     */
    public static LoginActivity loginScreen() {
        StartedPage page = launch(StartedPage.class);
        page.findViewById(R.id.btn_login).performClick();
        return nextScreen();
    }

    /**
     * Returns the login form itself, not what follows it. Callers take the next screen with
     * nextScreen(), or read the dialog that the form shows.
     */
    public static LoginActivity submit(String user, String password) {
        LoginActivity login = loginScreen();
        login.mUserNameView.setText(user);
        login.mPasswordView.setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void startedPageOpensLogin() {
        assertEquals(LoginActivity.class, loginScreen().getClass());
    }

    @Test
    public void loginScreenLeadsToResetRegisterAndTheComplaintForm() {
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_lupa_password).performClick();
        // Each click only records a started intent and the login form stays on top, so the three
        // links can be checked one after another on the same form.
        assertEquals(ResetPasswordActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.btn_daftar).performClick();
        assertEquals(SignUpActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        // The help link appears only after the form has done more work, so the click waits until
        // the link is visible.
        runUntil(() -> login.lin_btn_bantuan.getVisibility() == android.view.View.VISIBLE);
        login.lin_btn_bantuan.performClick();
        assertEquals(DigiAduanKaryawanNonLogin.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void passwordLoginTakesTheSecondStepTheServerSets() {
        submit("budi.santoso", "Budi#2024");
        Activity otp = nextScreen();
        assertEquals(LoginOtpActivity.class, otp.getClass());
        // The OTP screen receives the member's phone number as the no_hp extra, and the SMS is
        // sent to that number.
        assertEquals("081200000001", otp.getIntent().getStringExtra("no_hp"));

        // The setting is read again on each login, so changing it between two submits changes
        // which second step opens: "0" opens the PIN step.
        server.systemSettings().put("otp_login_kryw_mnv_sat", "0");
        submit("budi.santoso", "Budi#2024");
        assertEquals(LoginDenganPINActivity.class, nextScreen().getClass());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        submit("budi.santoso", "salah");
        // A refused password opens no screen, and the form answers with a dialog instead.
        assertEquals(null, runUntilNextScreen(3));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The message is passed as the assertion text, so a failure shows what the dialog said.
        assertTrue(message, message.toLowerCase().contains("password"));
    }

    /** Logs in by password and the SMS OTP, as far as the screen the OTP step opens. */
    public static Activity otpLogin(String user, String password, String phone) {
        int sent = server.smsLog().size(); // a later login waits for its own OTP, not an earlier one
        submit(user, password);
        LoginOtpActivity otp = nextScreen();
        runUntil(() -> server.smsLog().size() > sent);
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp(phone));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        return nextScreen();
    }

    /** The app opens its PIN loading screen twice (the saving task opens it again); the next other screen. */
    static Activity screenAfterLoading() {
        Activity next = nextScreen();
        // For example, the sequence PINLoading, PINLoading, QuickMenuActivity returns the
        // QuickMenuActivity.
        while (next instanceof PINLoading) {
            next = nextScreen();
        }
        return next;
    }

    /**
     * Clicks the on-screen keypad button named keyboard_button_ followed by each character, so
     * "123" clicks keyboard_button_1, then 2, then 3. The pin must hold only characters that have
     * such a button; getIdentifier returns 0 for any other name.
     */
    public static void typePin(Activity screen, String pin) {
        for (char digit : pin.toCharArray()) {
            screen.findViewById(screen.getResources().getIdentifier("keyboard_button_" + digit, "id", screen.getPackageName())).performClick();
        }
    }

    @Test
    public void otpStepLandsOnTheQuickMenu() {
        submit("budi.santoso", "Budi#2024");
        LoginOtpActivity otp = nextScreen();
        EditText code = otp.findViewById(R.id.sms_otp_input);
        otp.findViewById(R.id.btn_sms_otp).performClick();
        // Sending an empty code sets an error on the field and makes no request.
        assertEquals("Kode OTP harus diisi !", code.getError().toString());

        runUntil(() -> server.lastOtp("081200000001") != null);
        String sent = server.lastOtp("081200000001");
        // The wrong code is picked so that it can never equal the code that was sent: "111111" if
        // the sent code is "000000", otherwise "000000".
        code.setText(sent.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_sms_otp).performClick();
        // A wrong code keeps the OTP screen open and shows a dialog, so the right code can still
        // be entered on the same screen.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Kode OTP yang anda masukkan salah."));

        code.setText(sent);
        otp.findViewById(R.id.btn_sms_otp).performClick();
        assertEquals(QuickMenuActivity.class, nextScreen().getClass());
        // A finished login stores the username in the shared preferences.
        assertEquals("budi.santoso", new SharedPreferenceManager(otp).getUserName());
    }

    @Test
    public void memberWithoutPinIsSentToCreateOne() {
        // Each member has its own SIM. The second member's SIM lets its login reach the OTP step,
        // and since that member has no PIN the OTP step opens FormCreatePINActivity.
        sim("89620000000000000022");
        assertEquals(FormCreatePINActivity.class, otpLogin("siti.rahma", "Siti#2024", "081200000002").getClass());
    }

    @Test
    public void pinStepLandsOnTheQuickMenu() {
        server.systemSettings().put("otp_login_kryw_mnv_sat", "0");
        submit("budi.santoso", "Budi#2024");
        LoginDenganPINActivity pin = nextScreen();
        typePin(pin, "999999");
        // A wrong PIN gives a toast that mentions the PIN, and no screen opens afterwards.
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().toLowerCase().contains("pin"));
        assertEquals(null, runUntilNextScreen(2));

        ((EditText) pin.findViewById(R.id.sms_otp_input)).setText("");
        // Clearing the stored client info makes the later getClientName check prove that the PIN
        // login stores it again.
        new TokenManager(pin).saveClientInfo(null, null);
        typePin(pin, "123456");
        assertEquals(PINLoading.class, nextScreen().getClass());
        assertEquals(QuickMenuActivity.class, screenAfterLoading().getClass());
        // the PIN login keeps the credential that renews the session
        assertEquals("budi.santoso", new TokenManager(pin).getClientName());
    }

    @Test
    public void storedSessionPassesThePinGateAgain() {
        otpLogin("budi.santoso", "Budi#2024", "081200000001");
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        // Sets the PIN expiry to two hours in the past, as text in the format dd-MM-yyyy HH:mm:ss.
        // Because of this, the next app start goes through the PIN gate.
        prefs.setExp_pin(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600_000L)));

        launch(SplashActivity.class);
        assertEquals(CekPINAfterLoginActivity.class, nextScreen().getClass());
        LoginPINActivity pin = nextScreen();
        EditText input = pin.findViewById(R.id.sms_otp_input);
        // Three digits followed by Enter is an incomplete PIN. It gets the "make sure the PIN is
        // right" toast, and no request is made.
        typePin(pin, "123");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Pastikan anda sudah memasukkan pin dengan benar.", ShadowToast.getTextOfLatestToast());

        input.setText("");
        typePin(pin, "123456");
        assertEquals(QuickMenuActivity.class, nextScreen().getClass());
    }

    @Test
    public void wrongPinAtThePinGateLeavesNoSpinner() {
        otpLogin("budi.santoso", "Budi#2024", "081200000001");
        new SharedPreferenceManager(RuntimeEnvironment.getApplication()).setExp_pin(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 3600_000L)));
        launch(SplashActivity.class);
        assertEquals(CekPINAfterLoginActivity.class, nextScreen().getClass());
        LoginPINActivity pin = nextScreen();
        typePin(pin, "999999");
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("PIN yang anda masukkan salah"));
        // The progress dialog opened for the PIN request is dismissed again once the wrong PIN is
        // refused.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        typePin(pin, "123456");
        assertEquals(QuickMenuActivity.class, nextScreen().getClass());
    }

    @Test
    public void oldPinGetsTheChangeReminder() {
        // The third member's stored PIN is old enough that the PIN gate shows the change reminder
        // with its "120 hari" text.
        sim("89620000000000000033");
        otpLogin("andi.wijaya", "Andi#2024", "081200000003");
        launch(SplashActivity.class);
        assertEquals(CekPINAfterLoginActivity.class, nextScreen().getClass());
        runUntil(() -> ShadowDialog.getLatestDialog() != null && String.join(" ", dialogTexts()).contains("120 hari"));
    }

    @Test
    public void newSimIsBoundAfterTheSmsCheck() {
        String newSim = "89620000000000000099";
        sim(newSim);
        LoginActivity login = submit("budi.santoso", "Budi#2024");
        // The binding dialog appears with its button disabled, so the test first waits for the
        // button to exist and then waits for it to be enabled.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_presensi_now) != null);
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_presensi_now).isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_presensi_now).performClick();
        ResetSidOtpActivity reset = nextScreen();
        // The binding OTP is sent to the member's registered number, not to anything read from the
        // new SIM.
        runUntil(() -> server.lastOtp("081200000001") != null);
        ((EditText) reset.findViewById(R.id.sms_otp_input)).setText(server.lastOtp("081200000001"));
        reset.findViewById(R.id.btn_sms_otp).performClick();
        assertEquals(NotifUpdateSukses.class, nextScreen().getClass());
        // The server now stores the new SIM for the member. The next login therefore goes the
        // normal way, to the OTP step.
        assertEquals(newSim, server.member("budi.santoso").simcardId);

        submit("budi.santoso", "Budi#2024");
        assertEquals(LoginOtpActivity.class, nextScreen().getClass());
    }

    @Test
    public void aBlankSecondStepSettingFallsBackToTheOtp() {
        // A blank setting falls back to the OTP step, just as "1" does.
        server.systemSettings().put("otp_login_kryw_mnv_sat", "");
        submit("budi.santoso", "Budi#2024");
        assertEquals(LoginOtpActivity.class, nextScreen().getClass());
    }

    @Test
    public void aResentSidCodeLeavesNoSpinnerOverTheCodeField() {
        sim("89620000000000000099");
        submit("budi.santoso", "Budi#2024");
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.bt_presensi_now) != null);
        runUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.bt_presensi_now).isEnabled());
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_presensi_now).performClick();
        ResetSidOtpActivity reset = nextScreen();
        assertNull(runUntilNextScreen(61)); // the resend link shows once the countdown ends
        // The SMS count is taken before the resend, so the wait below can only be met by the
        // resent code.
        int sent = server.smsLog().size();
        reset.txtKirimUlang.performClick();
        runUntil(() -> server.smsLog().size() > sent && reset.lin_timeout.getVisibility() == android.view.View.VISIBLE);
        // The new countdown being visible and the dialog not showing together mean that the
        // resend's progress dialog is closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void numberVerificationLogsInThroughTheSdk() {
        // "3" sends the login through LoadingMNVActivity and CekPINMNVLoginActivity to the quick
        // menu, without any SMS.
        server.systemSettings().put("otp_login_kryw_mnv_sat", "3");
        submit("budi.santoso", "Budi#2024");
        assertEquals(LoadingMNVActivity.class, nextScreen().getClass());
        assertEquals(CekPINMNVLoginActivity.class, nextScreen().getClass());
        assertEquals(QuickMenuActivity.class, nextScreen().getClass());
    }

    @Test
    public void uncoveredNumberFallsBackToTheOtp() {
        server.systemSettings().put("otp_login_kryw_mnv_sat", "3");
        // With this second setting at "1", a member that the number check cannot cover is sent to
        // the SMS OTP screen.
        server.systemSettings().put("otp_login_kyw", "1");
        submit("andi.wijaya", "Andi#2024");
        assertEquals(LoadingMNVActivity.class, nextScreen().getClass());
        assertEquals(LoginOtpActivity.class, nextScreen().getClass());
    }

    @Test
    public void cellularCheckLogsIn() {
        // "2" opens CekMNVActivity, which asks the connectivity service for the cellular network
        // before each of its requests.
        server.systemSettings().put("otp_login_kryw_mnv_sat", "2");
        submit("budi.santoso", "Budi#2024");
        CekMNVActivity check = nextScreen();
        ConnectivityManager connectivity = check.getSystemService(ConnectivityManager.class);
        // the device hands over its cellular network to each request the check makes
        java.util.Set<ConnectivityManager.NetworkCallback> handed = new java.util.HashSet<>();
        Intent next = null;
        // Up to 20 rounds. Each round hands a network to every callback registered since the last
        // round, then waits briefly for a screen. The set makes sure that a callback is answered
        // only once, since add returns false for one already handed.
        for (int step = 0; next == null && step < 20; step++) {
            for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
                if (handed.add(callback)) {
                    callback.onAvailable(ShadowNetwork.newInstance(1));
                }
            }
            next = runUntilNextScreen(1);
        }
        assertNotNull(next);
        assertEquals(CekPINMNVLoginActivity.class.getName(), next.getComponent().getClassName());
        // the cellular network is handed back: the app's other traffic takes the default network again
        assertNull(connectivity.getBoundNetworkForProcess());
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void expiredSessionIsRenewedSilentlyAndARefusedRenewalEndsIt() {
        Activity quick = otpLogin("budi.santoso", "Budi#2024", "081200000001");
        runUntilNextScreen(2); // the login's own saving has finished
        // Screens recorded so far are dropped, so that the later runUntilNextScreen calls see only
        // what the renewal starts.
        app().clearNextStartedActivities();
        TokenManager tokens = new TokenManager(quick);
        String first = tokens.getToken();

        // Once the server has expired the tokens, the next request must renew the session. The
        // balance arriving and the stored token changing show that this renewal happened without
        // opening any screen.
        server.expireJwts();
        HomeTarikSaldoActivity home = launch(HomeTarikSaldoActivity.class);
        runUntil(() -> home.walletBalance == 1_500_000);
        assertNotEquals(first, tokens.getToken());
        assertNull(runUntilNextScreen(1));

        // the password was changed elsewhere: the server refuses a new token
        server.expireJwts();
        // With the password changed on the server, the stored credential can no longer renew the
        // session. The app then goes back to StartedPage and clears the token, the stored members
        // and the username.
        server.member("budi.santoso").password = "Ganti#2025";
        launch(HomeTarikSaldoActivity.class);
        Intent next = runUntilNextScreen(10);
        assertEquals(StartedPage.class.getName(), next.getComponent().getClassName());
        assertEquals("Sesi Habis. Silahkan Login Kembali..!!", ShadowToast.getTextOfLatestToast());
        assertNull(tokens.getToken());
        assertTrue(new MemberRepository(quick).getMembers().isEmpty());
        String user = new SharedPreferenceManager(quick).getUserName();
        assertTrue(user == null || user.isEmpty());
    }
}
