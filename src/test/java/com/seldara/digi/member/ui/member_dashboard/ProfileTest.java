/*
 * Robolectric tests of the member's profile tab and the screens reached from it, run against the
 * `server` fake from the base class. Each test starts from the device state set in the @Before
 * method, logs in through the OTP login helper and reaches the tab through the routing intent for
 * the key "profile". The tests click views and dialog buttons, let pending work finish with the
 * base class's run-until helpers, and then check one of three things: the next started screen, the
 * member record on the server, or the session stored on the device.
 */
package com.seldara.digi.member.ui.member_dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.architecture.api.TokenManager;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.fcm_services.helpers.ScreenRoutingHelper;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiFirstActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.SahabatDigiSecondActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.pinSahabatDigi.SahabatDigiPINActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_list_more.ListMenuPlnPNM;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.member.ui.member_trash.FormProfileDataActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@Config(shadows = ShadowLocationServices.class)
public class ProfileTest extends AppTestBase {

    @Before
    public void device() {
        // Phone state and fine location are granted before any screen starts, so the app's
        // permission checks pass from the first launch.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // Installs the same SIM fixture the login tests use, so the device matches the account
        // those helpers log into.
        sim(LoginTest.BUDI_SIM);
        // lastLocation is static and shared across tests, so it is set again before each test;
        // otherwise a value left by an earlier test would carry over.
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
    }

    /** Budi logged in, on the profile tab the app opens for the "profile" key (push, notification inbox). */
    private static ProfileMenuFragment profile(Activity[] loggedIn) {
        // The one-element array works as an out parameter, because the method already returns the
        // fragment; callers use the stored activity as the Context for the preference, repository
        // and token stores.
        loggedIn[0] = LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // The routing helper gives the same intent used for a push or inbox entry with this key,
        // so the tab is selected by routing rather than by a tap on the bottom bar.
        Intent intent = ScreenRoutingHelper.getIntent(RuntimeEnvironment.getApplication(), "profile");
        BottomActivity bottom = launch(intent);
        // If the routed activity did not add a fragment under the tag "profile", this returns null
        // and every caller fails on getView().
        return (ProfileMenuFragment) bottom.getSupportFragmentManager().findFragmentByTag("profile");
    }

    /**
     * Throws if the view with this id is not a TextView, or if the fragment's view has not been
     * created yet.
     */
    private static String text(ProfileMenuFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsMyDataAndIdCard() {
        ProfileMenuFragment profile = profile(new Activity[1]);
        assertEquals("Budi Santoso", text(profile, R.id.profileName));
        assertEquals("budi.santoso", text(profile, R.id.profileUserName));
        assertEquals("3201010101900001", text(profile, R.id.profileNik));
        // Only the part after the leading 0 is compared, so the tab may show any prefix; the
        // actual text is passed as the failure message.
        assertTrue(text(profile, R.id.profilePhone), text(profile, R.id.profilePhone).endsWith("81200000001"));
        assertEquals("budi.santoso@pnm.example", text(profile, R.id.profileEmail));

        // The ID card dialog shows the number with its leading 0, unlike the suffix check on the
        // tab above.
        profile.getView().findViewById(R.id.btnshowcard).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("3201010101900001", ((TextView) card.findViewById(R.id.nik_idcard)).getText().toString());
        assertEquals("081200000001", ((TextView) card.findViewById(R.id.no_hp_idcard)).getText().toString());
        assertEquals("budi.santoso@pnm.example", ((TextView) card.findViewById(R.id.email_idcard)).getText().toString());
    }

    @Test
    public void logoutWipesTheSessionAndOpensTheStartPage() {
        Activity[] loggedIn = new Activity[1];
        ProfileMenuFragment profile = profile(loggedIn);
        // Waits for the login's own work to finish before the started-screen list is cleared;
        // otherwise a screen it starts late could be read as the logout's result.
        runUntilNextScreen(2); // the login's own saving has finished
        app().clearNextStartedActivities();

        // "TIDAK" keeps the session
        profile.getView().findViewById(R.id.btn_keluar).performClick();
        // The newest dialog must be an AppCompat AlertDialog, or this cast throws.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Apakah anda yakin ingin logout ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A null result means no screen was started after cancelling. The stored user name must
        // also still be present.
        assertNull(runUntilNextScreen(1));
        assertEquals("budi.santoso", new SharedPreferenceManager(loggedIn[0]).getUserName());

        profile.getView().findViewById(R.id.btn_keluar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming must open the start page with FLAG_ACTIVITY_CLEAR_TASK, so the dashboard's
        // back stack is dropped. The checks below then need the member list empty, the user name
        // null or empty, and no token.
        Intent next = runUntilNextScreen(10);
        assertEquals(StartedPage.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        List<?> members = new MemberRepository(loggedIn[0]).getMembers();
        assertTrue(members.isEmpty());
        String user = new SharedPreferenceManager(loggedIn[0]).getUserName();
        assertTrue(user == null || user.isEmpty());
        assertNull(new TokenManager(loggedIn[0]).getToken());
    }

    @Test
    public void sahabatDigiJoinByPinGivesAReferralCode() {
        // The server's referral-OTP setting is changed before login. The flow below expects the
        // PIN screen to follow the join dialog directly.
        server.systemSettings().put("otp_referral_register", "0");
        ProfileMenuFragment profile = profile(new Activity[1]);
        runUntilNextScreen(2); // the login's own saving has finished
        app().clearNextStartedActivities();

        // not an agent yet: the join screen
        profile.getView().findViewById(R.id.btn_sahabat).performClick();
        // A member who is not yet registered as an agent lands on the first join screen.
        SahabatDigiFirstActivity first = nextScreen();
        first.findViewById(R.id.btn_gabung).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        Intent asked = runUntilNextScreen(10);
        assertEquals(SahabatDigiPINActivity.class.getName(), asked.getComponent().getClassName());
        // Robolectric only records started intents and does not launch their activities, so the
        // PIN screen is built from the recorded intent.
        SahabatDigiPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        runUntil(pin::isFinishing);
        // Passes the PIN screen's result code and data back to the join screen, because
        // Robolectric does not deliver activity results between screens on its own.
        shadowOf(first).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        // Waits for a dialog that contains the ok button, so a different dialog shown first cannot
        // match.
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("Selamat, anda telah terdaftar sebagai Sahabat Digi.",
                ((TextView) welcome.findViewById(R.id.detail_common_dialog_text)).getText().toString());
        welcome.findViewById(R.id.ok).performClick();
        SahabatDigiSecondActivity second = nextScreen();
        // The code the server issued for this member must appear on the second screen, together
        // with the member's name.
        String code = server.referralCodes().get("budi.santoso");
        assertNotNull(code);
        assertTrue(visibleTexts(second).contains(code));
        assertTrue(visibleTexts(second).contains("Budi Santoso"));

        // an agent: straight to the code
        profile.getView().findViewById(R.id.btn_sahabat).performClick();
        // On the second click the member is already registered, so the join screen is skipped and
        // the same code arrives as the "ref_code" extra.
        Intent again = runUntilNextScreen(10);
        assertEquals(SahabatDigiSecondActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(code, again.getStringExtra("ref_code"));
    }

    /**
     * Clicks the positive button of the newest dialog; the cast throws if that dialog is not an
     * AppCompat AlertDialog.
     */
    private static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void emailThenPhoneChangeOnTheProfileTab() {
        ProfileMenuFragment profile = profile(new Activity[1]);
        View tab = profile.getView();
        // Both fields are EditTexts on the tab itself; each change button makes its field
        // editable.
        EditText email = tab.findViewById(R.id.profileEmail), phone = tab.findViewById(R.id.profilePhone);

        // nothing changed: the app says so and sends nothing
        tab.findViewById(R.id.change_email).performClick();
        tab.findViewById(R.id.oke_change_email).performClick();
        assertEquals("Tidak Ada Perubahan Yang Dilakukan", ShadowToast.getTextOfLatestToast());
        // The change button is visible again after the unchanged confirm, which shows that edit
        // mode was left.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.change_email).getVisibility());

        tab.findViewById(R.id.change_email).performClick();
        assertTrue(email.isEnabled());
        email.setText("budi.s@pnm.example");
        tab.findViewById(R.id.oke_change_email).performClick();
        positive(); // "Change Profile akan dilakukan"
        // Saving disables the field again, and the server record is read only after that happens.
        runUntil(() -> !email.isEnabled());
        assertEquals("budi.s@pnm.example", server.member("budi.santoso").email);

        tab.findViewById(R.id.change_phone).performClick();
        phone.setText("081299990001");
        tab.findViewById(R.id.oke_change_phone).performClick();
        // A phone change first shows a warning about regenerating the VA number, then the same
        // confirm as the email change, so two positive clicks follow.
        assertTrue(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())
                .contains("Otomatis nomor VA anda akan di generate ulang"));
        Dialog ask = ShadowDialog.getLatestDialog();
        positive();
        // Waits for a different dialog object, because the confirm appears only after the
        // warning's click has been handled.
        runUntil(() -> ShadowDialog.getLatestDialog() != ask); // then "Change Profile akan dilakukan"
        positive();
        runUntil(() -> !phone.isEnabled());
        assertEquals("081299990001", server.member("budi.santoso").phone);

        // the profile opened again shows what the server now holds
        ProfileMenuFragment again = (ProfileMenuFragment) ((BottomActivity) launch(ScreenRoutingHelper.getIntent(RuntimeEnvironment.getApplication(), "profile")))
                .getSupportFragmentManager().findFragmentByTag("profile");
        // A fresh BottomActivity loads the profile again, so both values must come from the saved
        // data and not from the edited fields.
        assertEquals("budi.s@pnm.example", text(again, R.id.profileEmail));
        assertEquals("081299990001", text(again, R.id.profilePhone));
    }

    @Test
    public void aPhoneOfOnlySpacesIsAskedForAgain() {
        View tab = profile(new Activity[1]).getView();
        EditText phone = tab.findViewById(R.id.profilePhone);
        tab.findViewById(R.id.change_phone).performClick();
        phone.setText("   ");
        tab.findViewById(R.id.oke_change_phone).performClick();
        // Input made only of spaces counts as empty, so the error is set on the field itself.
        assertEquals("Isikan no HP baru anda !", phone.getError().toString());
    }

    @Test
    public void profileDataFormFromAPaymentScreenSavesTheEmail() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        Intent menu = new Intent(RuntimeEnvironment.getApplication(), ListMenuPlnPNM.class);
        // The menu is opened with an empty "nomor_hp" extra.
        ListMenuPlnPNM pln = launch(menu.putExtra("nomor_hp", ""));
        pln.findViewById(R.id.btn_pln_pascabayar).performClick();
        Activity paying = nextScreen();
        app().clearNextStartedActivities();
        // The profile item in the payment screen's options menu opens the profile data form.
        shadowOf(paying).clickMenuItem(R.id.action_profile);
        FormProfileDataActivity form = nextScreen();
        assertTrue(visibleTexts(form).contains("Budi Santoso"));

        form.findViewById(R.id.btn_simpan_profile).performClick();
        // Saving with nothing changed shows the same toast as on the profile tab.
        assertEquals("Tidak Ada Perubahan Yang Dilakukan", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.profile_email)).setText("budi.santoso@pnm.co.example");
        form.findViewById(R.id.btn_simpan_profile).performClick();
        // The form finishing marks the save as done. The new email must then be on the server and
        // in the local preferences.
        runUntil(form::isFinishing);
        assertEquals("budi.santoso@pnm.co.example", server.member("budi.santoso").email);
        assertEquals("budi.santoso@pnm.co.example", new SharedPreferenceManager(form).getEmail());
    }

    @Test
    public void aboutAndTermsOpenFromTheProfileTab() {
        ProfileMenuFragment profile = profile(new Activity[1]);
        runUntilNextScreen(2); // the login's own saving has finished
        app().clearNextStartedActivities();
        profile.getView().findViewById(R.id.tentang_aplikasi1).performClick();
        Activity about = nextScreen();
        // The about screen must show some text beginning with "Versi "; the full list of texts is
        // the failure message.
        assertTrue(visibleTexts(about).toString(), visibleTexts(about).stream().anyMatch(t -> t.startsWith("Versi ")));

        profile.getView().findViewById(R.id.syarat_ketentuan1).performClick();
        Activity terms = nextScreen();
        assertEquals("Syarat Dan Ketentuan", ((AppCompatActivity) terms).getSupportActionBar().getTitle().toString());
        // The WebView's last loaded URL is checked instead of page content, because Robolectric's
        // WebView renders nothing.
        assertEquals("http://blog.walletapp.example/terms/", shadowOf((WebView) terms.findViewById(R.id.wv)).getLastLoadedUrl());
    }

    /**
     * For this test only, adds the review factory shadow to the class's location shadow, so the
     * app gets the review library's FakeReviewManager.
     */
    @Test
    @Config(shadows = ShadowReviewManagerFactory.class)
    public void kasihRatingRunsPlaysInAppReview() {
        ProfileMenuFragment profile = profile(new Activity[1]);
        profile.getView().findViewById(R.id.btn_kasih_rating).performClick();
        // The flow counts as done when the completion toast appears.
        runUntil(() -> "In App Rating complete".equals(ShadowToast.getTextOfLatestToast()));
    }
}
