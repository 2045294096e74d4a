/*
 * Robolectric tests that drive the app's PIN screens against a local test server: creating a PIN
 * after an OTP login, changing it with the old PIN, resetting a forgotten one, and the input rules
 * of the PIN form. The helpers reuse the login helpers from LoginTest. They type a new PIN twice
 * with the PIN pad's enter key, wait until the server's SMS log grows and type the code it last
 * sent, then confirm the closing dialog. Each flow counts the SMS messages before the form is
 * submitted, so the wait for a new OTP cannot be met by a message from the login. Results are
 * checked on the screens shown and on the member's PIN as the server stores it.
 */
package com.seldara.digi.member.ui.member_pin;

import static com.seldara.digi.member.ui.member_login.LoginTest.otpLogin;
import static com.seldara.digi.member.ui.member_login.LoginTest.submit;
import static com.seldara.digi.member.ui.member_login.LoginTest.typePin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_login.step2.LoginDenganPINActivity;
import com.seldara.digi.member.ui.member_login.step3.PINLoading;
import com.seldara.digi.member.ui.member_pin.pin_change.ChangePINOtpActivity;
import com.seldara.digi.member.ui.member_pin.pin_change.CheckPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_change.FormChangePINActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.PINOtpActivity;
import com.seldara.digi.member.ui.member_pin.pin_reset.FormResetPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_reset.ResetPINOtpActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5.1 (create PIN), 5.2 (change PIN), 5.3 (forgotten PIN) and the PIN rules. */
public class PinTest extends AppTestBase {
    /**
     * Phone numbers the server holds for the two seeded members; lastOtp looks up the sent code by
     * these.
     */
    static final String BUDI_PHONE = "081200000001", SITI_PHONE = "081200000002";

    @Before
    public void device() {
        // Granted before each test so screens that read the phone state do not stop at a
        // permission request; the SIM defaults to the first member's, and tests for the other
        // member switch it.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE);
        sim(LoginTest.BUDI_SIM);
    }

    /** The PIN pad's enter. */
    static void enter(Activity screen) {
        // The form reads the PIN from the sms_otp_input field and acts on an enter key sent to
        // that field, so the key event is dispatched there rather than to a button.
        screen.findViewById(R.id.sms_otp_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** Types the new PIN twice on a create/change/reset form, as far as the OTP screen. */
    static <T extends Activity> T newPinTwice(Activity form, String pin) {
        // After the first entry and enter, the form moves to its confirmation step, whose note
        // asks for the same PIN again; the assertion checks that switch before the second entry.
        typePin(form, pin);
        enter(form);
        assertEquals("Masukkan PIN Yang sama dengan yang sebelumnya", ((TextView) form.findViewById(R.id.note_txt)).getText().toString());
        typePin(form, pin);
        enter(form);
        // The caller's variable type picks the OTP screen class, so landing on a different screen
        // fails with a ClassCastException at the call site.
        return nextScreen();
    }

    /** Enters the OTP the stand-in sent after `before` messages on an OTP screen. */
    static void enterOtp(Activity otp, int before, String phone) {
        // before is the SMS count taken before the PIN form was submitted; waiting for the log to
        // grow past it makes lastOtp read the code sent for this step, not one left from the
        // login.
        runUntil(() -> server.smsLog().size() > before);
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp(phone));
        otp.findViewById(R.id.btn_sms_otp).performClick();
    }

    /**
     * Waits for the latest dialog to show the message, presses its OK button and expects the app
     * to go back to StartedPage, so the member has to log in again.
     */
    static void okAndLoggedOut(String message) {
        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains(message));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(StartedPage.class, nextScreen().getClass());
    }

    /** The PIN step of the login takes this PIN. */
    static void pinLoginWorks(String user, String password, String pin) {
        // With this setting at "0", the login is expected to stop at the PIN screen after the
        // password, which lets the test prove that the new PIN is accepted.
        server.systemSettings().put("otp_login_kryw_mnv_sat", "0");
        submit(user, password);
        LoginDenganPINActivity login = nextScreen();
        typePin(login, pin);
        // Typing the six digits alone moves on to PINLoading; no enter key is sent here.
        assertEquals(PINLoading.class, nextScreen().getClass());
    }

    @Test
    public void memberWithoutPinCreatesOneByOtp() {
        // Switches to the second SIM so the device matches the member who has no PIN yet; otpLogin
        // is then expected to land on the create-PIN form.
        sim("89620000000000000022");
        FormCreatePINActivity form = (FormCreatePINActivity) otpLogin("siti.rahma", "Siti#2024", SITI_PHONE);
        int sent = server.smsLog().size();
        PINOtpActivity otp = newPinTwice(form, "246810");
        enterOtp(otp, sent, SITI_PHONE);
        assertEquals(StartedPage.class, nextScreen().getClass());
        // The success toast uses a custom view, so its text is read from that view's title rather
        // than from getTextOfLatestToast.
        assertEquals("PIN PNMDigi berhasil diaktivasi. Silahkan Login Kembali.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString());
        // The server must now hold the new PIN, and the last login proves the app accepts it.
        assertEquals("246810", server.member("siti.rahma").pin);
        pinLoginWorks("siti.rahma", "Siti#2024", "246810");
    }

    @Test
    public void profileChangesThePinWithTheOldOneAndOtp() {
        otpLogin("budi.santoso", "Budi#2024", BUDI_PHONE);
        // CheckPINActivity is launched directly with the change_pin extra; 123456 is the seeded
        // member's current PIN and unlocks the change form.
        CheckPINActivity check = launch(new Intent(RuntimeEnvironment.getApplication(), CheckPINActivity.class).putExtra("change_pin", "true"));
        typePin(check, "123456");
        FormChangePINActivity form = nextScreen();
        int sent = server.smsLog().size();
        ChangePINOtpActivity otp = newPinTwice(form, "135790");
        enterOtp(otp, sent, BUDI_PHONE);
        okAndLoggedOut("PIN PNMDigi berhasil di ganti. Silahkan Login Kembali.");
        assertEquals("135790", server.member("budi.santoso").pin);
        pinLoginWorks("budi.santoso", "Budi#2024", "135790");
    }

    /** Budi's forgotten PIN: the reset's code screen, 975310 typed twice and the code the SMS gave typed in. */
    private static ResetPINOtpActivity resetCodeScreen() {
        // Stops before the confirm button is pressed, so each caller decides the conditions under
        // which the reset request goes out.
        otpLogin("budi.santoso", "Budi#2024", BUDI_PHONE);
        CheckPINActivity check = launch(new Intent(RuntimeEnvironment.getApplication(), CheckPINActivity.class).putExtra("change_pin", "true"));
        // The forgotten-PIN label on the check screen opens the reset form without asking for the
        // old PIN.
        check.findViewById(R.id.label_lupa_pin).performClick();
        FormResetPINActivity form = nextScreen();
        int sent = server.smsLog().size();
        ResetPINOtpActivity otp = newPinTwice(form, "975310");
        // Same wait as in enterOtp, done inline so the click is left to the caller.
        runUntil(() -> server.smsLog().size() > sent);
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp(BUDI_PHONE));
        return otp;
    }

    @Test
    public void forgottenPinIsResetByOtp() {
        resetCodeScreen().findViewById(R.id.btn_sms_otp).performClick();
        // A reset ends with the same confirmation dialog and logout as a change.
        okAndLoggedOut("PIN PNMDigi berhasil di ganti. Silahkan Login Kembali.");
        assertEquals("975310", server.member("budi.santoso").pin);
    }

    @Test
    public void aResetThatCannotReachTheServerLeavesTheCodeScreenUsable() {
        ResetPINOtpActivity otp = resetCodeScreen();
        // The port is kept so the finally block can restart the server on the same port.
        int port = server.getPort();
        server.stop();
        try {
            otp.findViewById(R.id.btn_sms_otp).performClick();
            // String.valueOf turns a missing toast into "null", so endsWith does not throw while
            // the wait polls. The failure shows as a toast ending in an error code. The progress
            // dialog must be closed, leaving the code screen open for another try.
            runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("Kode: ATAF."));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Restarted even when an assertion fails, so the server field points at a running
            // server again for the tests that follow.
            server = com.seldara.standin.StandInServer.start(port);
        }
    }

    @Test
    public void pinMustBeSixDigitsAndConfirmedAlike() {
        FormCreatePINActivity form = launch(FormCreatePINActivity.class);
        EditText input = form.findViewById(R.id.sms_otp_input);
        // Submit on an empty field gives the empty-PIN toast; three digits and enter then give the
        // six-digit toast.
        form.findViewById(R.id.btn_submit_pin_satu).performClick();
        assertEquals("Masukkan PIN Terlebih Dahulu..!!", ShadowToast.getTextOfLatestToast());
        typePin(form, "123");
        enter(form);
        assertEquals("PIN Harus 6 Digit..!!", ShadowToast.getTextOfLatestToast());

        // The field is emptied so the three digits typed above do not carry into the first PIN of
        // the mismatch case.
        input.setText("");
        typePin(form, "112233");
        // The submit button moves to the confirm step with 112233, as enter does.
        form.findViewById(R.id.btn_submit_pin_satu).performClick();
        typePin(form, "332211");
        enter(form);
        // A different confirmation shows the mismatch label, clears the field and starts no
        // activity.
        assertEquals(View.VISIBLE, form.findViewById(R.id.label_pin_tidak_sama).getVisibility());
        assertEquals("", input.getText().toString());
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void wrongOtpOrOldPinChangesNothing() {
        sim("89620000000000000022");
        FormCreatePINActivity form = (FormCreatePINActivity) otpLogin("siti.rahma", "Siti#2024", SITI_PHONE);
        int sent = server.smsLog().size();
        PINOtpActivity otp = newPinTwice(form, "246810");
        runUntil(() -> server.smsLog().size() > sent);
        String code = server.lastOtp(SITI_PHONE);
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(code.equals("000000") ? "111111" : "000000");
        otp.findViewById(R.id.btn_sms_otp).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && dialogTexts().contains("Kode OTP yang anda masukkan salah."));
        // The wrong code leaves the member without a PIN on the server.
        assertNull(server.member("siti.rahma").pin);

        // Back to the first member's SIM for the change-PIN half of the test.
        sim(LoginTest.BUDI_SIM);
        otpLogin("budi.santoso", "Budi#2024", BUDI_PHONE);
        CheckPINActivity check = launch(new Intent(RuntimeEnvironment.getApplication(), CheckPINActivity.class).putExtra("change_pin", "true"));
        // 654321 is not the stored PIN 123456, so the screen shows an error toast.
        typePin(check, "654321");
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("PIN yang anda masukkan salah"));
        // runUntilNextScreen returns null when no screen opens in the wait, and the stored PIN
        // stays as it was.
        assertNull(runUntilNextScreen(1));
        assertEquals("123456", server.member("budi.santoso").pin);
    }
}
