/*
 * Drives member sign-up through the app's screens against the server in `server`. The flow runs
 * from the start page to the NIK and phone check, an SMS code for that check, the profile form, a
 * second SMS code, and finally login. Each static helper takes the flow one stage further and
 * returns the screen that opens, so tests chain them and can begin at any stage. profileFor skips
 * the early stages by opening the profile form with the bundle the NIK check would hand it. Tests
 * check the screens, the server's accounts and its SMS log.
 */
package com.seldara.digi.member.ui.member_registrasi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_login.step2.LoginOtpActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class RegistrationTest extends AppTestBase {
    static final String SIM = "89620000000000000066";
    static final String DEWI_NIK = "3201010101930006", DEWI_HP = "081200000006";
    static final String EKO_NIK = "3201010101910007", EKO_HP = "081200000007";

    @Before
    public void device() {
        // The registered account must carry the device's SIM id (asserted in the first test), so
        // the permission and SIM are set before any screen reads them.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(SIM);
        server.systemSettings().put("otp_login_kryw_mnv_sat", "1");
    }

    /** The sign-up screen as the start page opens it, NIK and phone typed and sent. */
    static SignUpActivity signUp(String nik, String phone) {
        // Opening the sign-up screen from the start page's register button, rather than launching
        // it directly, also covers that navigation.
        launch(StartedPage.class).findViewById(R.id.btn_register).performClick();
        // nextScreen returns the activity the click started, cast to the type the caller assigns
        // it to.
        SignUpActivity signUp = nextScreen();
        signUp.mNikText.setText(nik);
        signUp.mHpText.setText(phone);
        signUp.findViewById(R.id.bt_save_input).performClick();
        return signUp;
    }

    /** Signs up and enters the SMS code, as far as the profile form. */
    static EmpProfileCompletionActivity verifiedProfile(String nik, String phone) {
        signUp(nik, phone);
        ValidasiCekNikOtpActivity otp = nextScreen();
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp(phone));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        return nextScreen();
    }

    /**
     * Fills and submits the form without checking the result, so the same helper serves both the
     * valid and the refused cases.
     */
    static void submitProfile(EmpProfileCompletionActivity profile, String user, String password, String repeat) {
        profile.mUserNameView.setText(user);
        ((EditText) profile.findViewById(R.id.signup_password)).setText(password);
        ((EditText) profile.findViewById(R.id.signup_repassword)).setText(repeat);
        profile.findViewById(R.id.signup_registerbutton).performClick();
    }

    /** The profile form as the NIK check opens it. */
    static EmpProfileCompletionActivity profileFor(String nik, String name, String phone) {
        // Keys match what EmpProfileCompletionActivity reads from the "emp_info" extra; SIM
        // matches the device set in device(), so the form sees the same SIM.
        Bundle info = new Bundle();
        info.putString("nik", nik);
        info.putString("name", name);
        info.putString("email", "x@pnm.example");
        info.putString("noHp", phone);
        info.putString("simcardId", SIM);
        info.putString("absensiId", "ABS0006");
        return launch(new Intent(RuntimeEnvironment.getApplication(), EmpProfileCompletionActivity.class).putExtra("emp_info", info));
    }

    /**
     * Matches on the template name only, so any number of SMS using that template makes it true.
     */
    static boolean smsSent(String template) {
        return server.smsLog().stream().anyMatch(sms -> sms.template.equals(template));
    }

    @Test
    public void employeeRegistersAndCanLogIn() {
        EmpProfileCompletionActivity profile = verifiedProfile(DEWI_NIK, DEWI_HP);
        // The full name is filled from the server's employee record, not typed, so it proves the
        // NIK check found the employee.
        assertEquals("Dewi Lestari", profile.mFullNameView.getText().toString());
        submitProfile(profile, "dewi2024", "Rahasia123", "Rahasia123");

        SignUpOtpActivity otp = nextScreen();
        // The phone already holds the code from the NIK check, so reading lastOtp before the
        // registration SMS is logged could return that older code.
        runUntil(() -> smsSent("REGIS_DIGI_OTP"));
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp(DEWI_HP));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        LoginActivity login = nextScreen();
        assertTrue(ShadowToast.showedToast("Registrasi sukses, silahkan Login ..!!"));
        StandInServer.Account dewi = server.member("dewi2024");
        assertEquals(DEWI_NIK, dewi.nik);
        // The account keeps the SIM id set in device(), which ties the member to this device.
        assertEquals(SIM, dewi.simcardId);

        login.mUserNameView.setText("dewi2024");
        login.mPasswordView.setText("Rahasia123");
        login.findViewById(R.id.btn_login).performClick();
        // Reaching the login OTP screen shows the new username and password were accepted.
        assertEquals(LoginOtpActivity.class, nextScreen().getClass());
    }

    @Test
    public void signUpTakesOnlyAnUnregisteredEmployeesNikAndPhone() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        // The send button starts disabled with both fields empty, and stays disabled when the NIK
        // is only spaces.
        assertFalse(signUp.findViewById(R.id.bt_save_input).isEnabled());
        signUp.mNikText.setText("      ");
        signUp.mHpText.setText(DEWI_HP);
        assertFalse(signUp.findViewById(R.id.bt_save_input).isEnabled());

        // Each row is NIK, phone and the expected toast: an unknown NIK, a phone that does not
        // match the employee, and a NIK already registered.
        String[][] cases = {
                {"9999999999999999", DEWI_HP, "NIK tidak terdaftar sebagai karyawan."},
                {DEWI_NIK, "081299999999", "Nomor handphone tidak sesuai dengan data karyawan."},
                {"3201010101900001", "081200000001", "NIK sudah terdaftar sebagai member. Silahkan Login."},
        };
        for (String[] c : cases) {
            // Clears the previous row's toast so the wait below only ends on this row's message.
            ShadowToast.reset();
            signUp(c[0], c[1]);
            runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // A null from runUntilNextScreen means the refused sign-up opened no new screen.
            assertNull(runUntilNextScreen(1));
        }
        // None of the refused sign-ups sent an SMS.
        assertTrue(server.smsLog().isEmpty());
    }

    @Test
    public void nikInLowercaseWithATrailingSpaceIsTrimmedAndUppercased() {
        SignUpActivity signUp = launch(SignUpActivity.class);
        signUp.mNikText.setText("abc123 ");
        // The NIK field rewrites its own text as it is set: "abc123 " becomes "ABC123".
        assertEquals("ABC123", signUp.mNikText.getText().toString());
    }

    @Test
    public void wrongSmsCodesAreRefused() {
        signUp(DEWI_NIK, DEWI_HP);
        ValidasiCekNikOtpActivity nikOtp = nextScreen();
        EditText code = nikOtp.findViewById(R.id.sms_otp_input);
        nikOtp.findViewById(R.id.btn_sms_otp).performClick();
        // An empty code is caught on the screen itself, before any request is sent.
        assertEquals("Kode OTP harus diisi !", code.getError().toString());
        // Picks a code that cannot be the real one: if the server sent 000000 it types 111111,
        // otherwise 000000, so a server code like 482913 gets 000000.
        code.setText(server.lastOtp(DEWI_HP).equals("000000") ? "111111" : "000000");
        nikOtp.findViewById(R.id.btn_sms_otp).performClick();
        // A wrong code closes the NIK OTP screen, so the second half of the test starts over from
        // the start page.
        runUntil(nikOtp::isFinishing);
        assertEquals("Kode OTP yang anda masukkan salah.", ShadowToast.getTextOfLatestToast());

        EmpProfileCompletionActivity profile = verifiedProfile(DEWI_NIK, DEWI_HP);
        submitProfile(profile, "dewi2024", "Rahasia123", "Rahasia123");
        SignUpOtpActivity otp = nextScreen();
        runUntil(() -> smsSent("REGIS_DIGI_OTP"));
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp(DEWI_HP).equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_sms_otp).performClick();
        // At the registration OTP step a wrong code shows a dialog rather than the toast used at
        // the NIK step.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Kode OTP yang anda masukkan salah."));
        // No account exists after the refused code, so the member is created only when the second
        // code is accepted.
        assertNull(server.member("dewi2024"));
    }

    @Test
    public void profileFormChecksUsernameAndPassword() {
        EmpProfileCompletionActivity profile = profileFor(DEWI_NIK, "Dewi Lestari", DEWI_HP);
        // The messages state different minimum lengths for passwords (6 and 8), so each row fixes
        // the exact text the form shows for that input.
        String[][] cases = {
                // username, password, repeat, field, error
                {"abc", "Rahasia123", "Rahasia123", "user", "Username harus menggunakan alphanumeric, minimal 4 karakter "},
                {"dewi 24", "Rahasia123", "Rahasia123", "user", "Username harus menggunakan alphanumeric, minimal 4 karakter "},
                {"dewilestari", "Rahasia123", "Rahasia123", "user", "Username harus menggunakan kombinasi huruf dan dengan angka, minimal 4 karakter "},
                {"dewi2024", "abc12", "abc12", "pass", "Password harus diisi minimal 6 karakter"},
                {"dewi2024", "Rahasia#12", "Rahasia#12", "pass", "Password harus menggunakan alphanumeric, minimal 6 karakter"},
                {"dewi2024", "Rahasia123", "Rahasia124", "repeat", "Password dan Konfirmasi Password harus sama !"},
                {"dewi2024", "abc1234", "abc1234", "pass", "Password harus menggunakan alphanumeric, minimal 8 karakter "},
                {"dewi2024", "rahasiaku", "rahasiaku", "pass", "Password harus menggunakan kombinasi huruf dan dengan angka, minimal 8 karakter "},
        };
        for (String[] c : cases) {
            // Each row names the field whose error it expects, and that field's error is read
            // after submitting.
            EditText field = profile.findViewById(c[3].equals("user") ? R.id.signup_username
                    : c[3].equals("pass") ? R.id.signup_password : R.id.signup_repassword);
            // Clears the error left by an earlier row, so a stale message cannot make this row
            // pass.
            field.setError(null);
            submitProfile(profile, c[0], c[1], c[2]);
            // String.valueOf turns a missing error into "null", so the assertion fails with a
            // message instead of throwing, and names the username and password that failed.
            assertEquals(c[0] + "/" + c[1], c[4], String.valueOf(field.getError()));
        }
        // The phone field comes filled from the bundle; emptying it shows the form also requires a
        // phone.
        profile.mMsisdnView.setText("");
        submitProfile(profile, "dewi2024", "Rahasia123", "Rahasia123");
        assertEquals("No HP harus diisi !", profile.mMsisdnView.getError().toString());
        assertNull(runUntilNextScreen(1));
    }

    @Test
    public void takenUsernameIsRefused() {
        // Puts an account with this username and a different NIK on the server before sign-up
        // starts.
        StandInServer.Account taken = new StandInServer.Account();
        taken.username = "dewi2024";
        taken.nik = "3201010101900001";
        server.members().put("dewi2024", taken);

        EmpProfileCompletionActivity profile = verifiedProfile(DEWI_NIK, DEWI_HP);
        // The submitted username differs from the stored one only in case, and it is still
        // refused.
        submitProfile(profile, "Dewi2024", "Rahasia123", "Rahasia123");
        String takenMessage = "Username Anda sudah  digunakan!\nSilahkan gunakan yang lain.";
        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains(takenMessage));
        assertNull(runUntilNextScreen(1));

        // No account with the new NIK was created, so the refused username left no partial member
        // behind.
        assertTrue(server.members().values().stream().noneMatch(member -> DEWI_NIK.equals(member.nik)));
    }
}
