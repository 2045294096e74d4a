/*
 * Tests two password paths against the server in `server`: a forgotten password reset from the
 * login screen by NIK, phone and SMS code, and a password change from the profile confirmed by SMS
 * code or PIN. Login steps come from LoginTest's static helpers, and the device gets that test's
 * SIM. The SMS log serves as a counter: a test records its size before an action and nextOtp waits
 * for it to grow, so each code it types is the one that action sent. Each path is checked both on
 * screen and in the password the server then stores. Old and new passwords are then tried at the
 * login screen.
 */
package com.seldara.digi.member.ui.member_reset_password;

import static com.seldara.digi.member.ui.member_login.LoginTest.loginScreen;
import static com.seldara.digi.member.ui.member_login.LoginTest.otpLogin;
import static com.seldara.digi.member.ui.member_login.LoginTest.submit;
import static com.seldara.digi.member.ui.member_login.LoginTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordOtpActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.step2.ChangePasswordPINActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_reset_password.step1.ResetPasswordActivity;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpActivity;
import com.seldara.digi.member.ui.member_reset_password.step2.ResetPasswordOtpNewActivity;
import com.seldara.digi.member.ui.member_reset_password.step3.ResetPasswordInputBaruActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4.1 (forgotten password by OTP) and 4.4 (password change from the profile), and their rules. */
public class PasswordTest extends AppTestBase {
    static final String BUDI_PHONE = "081200000001";

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The SIM is LoginTest's, so the login helpers used here work on this device.
        sim(LoginTest.BUDI_SIM);
    }

    /** The code of the next SMS the stand-in sends to the phone after `before` messages. */
    static String nextOtp(int before, String phone) {
        // Waits for the log to grow past `before` entries, so the code read below is the one the
        // latest action triggered, not an older code to the same phone. Callers take the size
        // before that action.
        runUntil(() -> server.smsLog().size() > before);
        return server.lastOtp(phone);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The login screen's "forgot password" link, the member search by NIK and phone, as far as the OTP screen. */
    static ResetPasswordOtpActivity resetOtpScreen(String nik, String phone) {
        loginScreen().findViewById(R.id.btn_lupa_password).performClick();
        ResetPasswordActivity reset = nextScreen();
        type(reset, R.id.nik_for_reset_pwd, nik);
        type(reset, R.id.nohp_for_reset_pwd, phone);
        reset.findViewById(R.id.btn_cari_nik).performClick();
        return nextScreen();
    }

    /**
     * Success means the login screen opened its OTP step; failure means no new screen opened
     * within runUntilNextScreen(3).
     */
    static void assertLoginWorks(String password, boolean works) {
        submit("budi.santoso", password);
        if (works) {
            assertEquals(LoginOtpActivity.class, nextScreen().getClass());
        } else {
            assertNull(runUntilNextScreen(3));
        }
    }

    @Test
    public void forgottenPasswordIsResetByOtp() {
        // Taken before the reset search, so nextOtp waits for the code that search sends.
        int sent = server.smsLog().size();
        ResetPasswordOtpActivity otp = resetOtpScreen("3201010101900001", BUDI_PHONE);
        type(otp, R.id.sms_otp_input, nextOtp(sent, BUDI_PHONE));
        otp.findViewById(R.id.btn_sms_otp).performClick();

        ResetPasswordInputBaruActivity input = nextScreen();
        type(input, R.id.inputbaru_password, "Lupa2025pnm");
        type(input, R.id.inputbaru_ulangi_password, "Lupa2025pnm");
        input.findViewById(R.id.btn_reset_password).performClick();
        // Waits for an AlertDialog in particular, so that its positive button can be clicked
        // below.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(String.join(" ", dialogTexts()).contains("Password berhasil direset"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class, nextScreen().getClass());

        // The server stores the new password in place of the old one.
        assertEquals("Lupa2025pnm", server.member("budi.santoso").password);
        // The old password is checked first: after a failed submit the login screen is still open
        // for the next try.
        assertLoginWorks("Budi#2024", false);
        assertLoginWorks("Lupa2025pnm", true);
    }

    @Test
    public void resetAsksForAKnownMemberAndTheRightOtp() {
        loginScreen().findViewById(R.id.btn_lupa_password).performClick();
        ResetPasswordActivity reset = nextScreen();
        // A five-digit NIK keeps the search button disabled even with a phone filled in.
        type(reset, R.id.nik_for_reset_pwd, "32010");
        type(reset, R.id.nohp_for_reset_pwd, BUDI_PHONE);
        assertTrue(!reset.findViewById(R.id.btn_cari_nik).isEnabled());
        type(reset, R.id.nik_for_reset_pwd, "3201010101900001");
        // A known NIK with the wrong phone is refused with a toast, and no OTP screen opens.
        type(reset, R.id.nohp_for_reset_pwd, "081299999999");
        reset.findViewById(R.id.btn_cari_nik).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Gagal request lupa password. Silahkan coba beberapa saat lagi.", ShadowToast.getTextOfLatestToast());
        assertNull(runUntilNextScreen(1));

        int sent = server.smsLog().size();
        ResetPasswordOtpActivity otp = resetOtpScreen("3201010101900001", BUDI_PHONE);
        // The code is read before any button is pressed, while the log still shows the SMS this
        // search sent.
        String code = nextOtp(sent, BUDI_PHONE);
        otp.findViewById(R.id.btn_sms_otp).performClick();
        // The empty-code check happens on the screen before any request is sent.
        assertEquals("Kode OTP harus diisi !", ((EditText) otp.findViewById(R.id.sms_otp_input)).getError().toString());
        // Chooses 111111 when the real code is 000000 and 000000 otherwise, so the typed code is
        // always wrong.
        type(otp, R.id.sms_otp_input, code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_sms_otp).performClick();
        runUntil(() -> "Kode OTP yang anda masukkan salah.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(runUntilNextScreen(1));
    }

    @Test
    public void newPasswordFollowsTheRules() {
        // Launches the new-password screen directly with the extras the OTP step would hand on, so
        // the password rules can be tested without an SMS round trip.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordInputBaruActivity.class)
                .putExtra("otp", "123456").putExtra("ip_address", "127.0.0.1").putExtra("no_hp", BUDI_PHONE)
                .putExtra("username", "3201010101900001").putExtra("nik_user", "3201010101900001")
                .putExtra("mUserNameasli", "budi.santoso");
        ResetPasswordInputBaruActivity input = launch(intent);
        EditText password = input.findViewById(R.id.inputbaru_password), repeat = input.findViewById(R.id.inputbaru_ulangi_password);
        // Each row holds password, repeat, expected error and the field that shows it ("p" for
        // password, "r" for repeat).
        String[][] cases = {
                {"", "", "Password harus diisi", "p"},
                {"Abcdefg1", "", "Ulangi Password harus diisi", "r"},
                {"Abcdefg1", "Abcdefg2", "Tidak cocok dengan password anda.", "r"},
                {"12345678", "12345678", "Password tidak sesuai standard, gunakan kombinasi huruf dan angka", "p"},
                {"Abc12", "Abc12", "Password baru minimal 8 digit dan maksimal 23 digit!", "p"},
                {"Abcdefghij1234567890abcd", "Abcdefghij1234567890abcd", "Password baru minimal 8 digit dan maksimal 23 digit!", "p"},
        };
        for (String[] c : cases) {
            password.setText(c[0]);
            repeat.setText(c[1]);
            input.findViewById(R.id.btn_reset_password).performClick();
            // The empty fields are checked first, then the match, then the mix of letters and
            // digits, then the length, judging by which error each row expects.
            assertEquals(c[2], ("p".equals(c[3]) ? password : repeat).getError().toString());
        }
        // a well-formed password without a checked OTP is refused by the server
        password.setText("Abcdefg1");
        repeat.setText("Abcdefg1");
        input.findViewById(R.id.btn_reset_password).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && String.join(" ", dialogTexts()).contains("tidak valid"));
        // The stored password is unchanged after the refused request.
        assertEquals("Budi#2024", server.member("budi.santoso").password);
    }

    /** What ModuleSettingOTP hands on from the profile's password sheet. */
    static Intent changeIntent(Class<?> screen, String newPassword) {
        // Reads the phone and current password from shared preferences, so it must be built after
        // otpLogin has run in the same test.
        SharedPreferenceManager prefs = new SharedPreferenceManager(RuntimeEnvironment.getApplication());
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("no_hp", prefs.getNoHp())
                .putExtra("password", newPassword).putExtra("oldPassword", prefs.getPassword());
    }

    static void confirmChangeAndLogOut() {
        // Waits for this exact text; clicking the dialog's ok button then goes to the start page,
        // which counts as logged out.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Password PNMDigi berhasil di ganti. Silahkan Login Kembali."));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(StartedPage.class, nextScreen().getClass());
    }

    @Test
    public void profileChangesThePasswordByOtp() {
        otpLogin("budi.santoso", "Budi#2024", BUDI_PHONE);
        int sent = server.smsLog().size();
        ChangePasswordOtpActivity otp = launch(changeIntent(ChangePasswordOtpActivity.class, "Ganti2025pnm"));
        type(otp, R.id.sms_otp_input, nextOtp(sent, BUDI_PHONE));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        confirmChangeAndLogOut();

        assertEquals("Ganti2025pnm", server.member("budi.santoso").password);
        assertLoginWorks("Budi#2024", false);
        assertLoginWorks("Ganti2025pnm", true);
    }

    @Test
    public void profileChangesThePasswordByPin() {
        otpLogin("budi.santoso", "Budi#2024", BUDI_PHONE);
        ChangePasswordPINActivity pin = launch(changeIntent(ChangePasswordPINActivity.class, "Ganti2025pin"));
        // A wrong PIN gives a toast and leaves the stored password unchanged, so the same screen
        // can take the right PIN next.
        typePin(pin, "999999");
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("PIN yang anda masukkan salah"));
        assertEquals("Budi#2024", server.member("budi.santoso").password);

        // The stored password changes only after this PIN is accepted.
        typePin(pin, "123456");
        confirmChangeAndLogOut();
        assertEquals("Ganti2025pin", server.member("budi.santoso").password);
    }

    @Test
    public void aPinSubmittedWhileItsCheckRunsIsCheckedOnce() {
        otpLogin("budi.santoso", "Budi#2024", BUDI_PHONE);
        ChangePasswordPINActivity pin = launch(changeIntent(ChangePasswordPINActivity.class, "Ganti2025pin"));
        typePin(pin, "999999"); // the sixth digit sends the check
        // A second submit while the first check is still running.
        pin.findViewById(R.id.btn_submit_pin_satu).performClick();
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Gives any second check time to reach the server before the count is read.
        runUntilNextScreen(2);
        // A count of one shows only one of the two submits was checked.
        assertEquals(1, server.member("budi.santoso").wrongPinCount);
    }

    @Test
    public void secondOtpScreenSendsTheResetCodeAndAllowsThreeResends() {
        // nothing opens this screen: it gets the extras the first OTP screen is given
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordOtpNewActivity.class)
                .putExtra("no_hp", BUDI_PHONE).putExtra("username", "3201010101900001").putExtra("nik", "3201010101900001")
                .putExtra("token_registrasi", "").putExtra("ipaddress", "127.0.0.1");
        // Taken before launch, because the screen sends its first code as it opens.
        int sent = server.smsLog().size();
        ResetPasswordOtpNewActivity otp = launch(intent);
        nextOtp(sent, BUDI_PHONE);
        // The log entry at index `sent` is the first SMS this screen caused, and it uses the
        // forgotten-password template.
        assertEquals("FORGOT_DIGI_OTP", server.smsLog().get(sent).template);
        // The phone number is shown masked, with only its last four digits visible.
        assertEquals("xxxxxxx0001", ((TextView) otp.findViewById(R.id.no_hp)).getText().toString());

        // Each resend must add exactly one SMS: after resend n the log holds sent + 1 + n entries,
        // so three resends bring it to sent + 4.
        for (int resend = 1; resend <= 3; resend++) {
            otp.findViewById(R.id.txtKirimUlang).performClick();
            nextOtp(sent + resend, BUDI_PHONE);
        }
        // A fourth resend is refused with a dialog instead of an SMS.
        otp.findViewById(R.id.txtKirimUlang).performClick();
        assertTrue(dialogTexts().contains("Kamu telah 3 kali merequest ulang kode OTP. Silahkan Masukkan Data Kembali..!!"));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Dismissing that dialog closes the screen, so the member has to start the reset again.
        assertTrue(otp.isFinishing());
        // Still sent + 4 entries: the initial code plus three resends, and nothing for the refused
        // fourth.
        assertEquals(sent + 4, server.smsLog().size());
    }
}
