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
import android.telephony.TelephonyManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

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
import com.seldara.digi.member.ui.member_startedpage.StartedPage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@Config(shadows = ShadowLocationServices.class)
public class ProfileTest extends AppTestBase {

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimSerialNumber(LoginTest.BUDI_SIM);
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
    }

    /** Budi logged in, on the profile tab the app opens for the "profile" key (push, notification inbox). */
    private static ProfileMenuFragment profile(Activity[] loggedIn) {
        loggedIn[0] = LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        Intent intent = ScreenRoutingHelper.getIntent(RuntimeEnvironment.getApplication(), "profile");
        BottomActivity bottom = launch(intent);
        return (ProfileMenuFragment) bottom.getSupportFragmentManager().findFragmentByTag("profile");
    }

    private static String text(ProfileMenuFragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void profileTabShowsMyDataAndIdCard() {
        ProfileMenuFragment profile = profile(new Activity[1]);
        assertEquals("Budi Santoso", text(profile, R.id.profileName));
        assertEquals("budi.santoso", text(profile, R.id.profileUserName));
        assertEquals("3201010101900001", text(profile, R.id.profileNik));
        assertTrue(text(profile, R.id.profilePhone), text(profile, R.id.profilePhone).endsWith("81200000001"));
        assertEquals("budi.santoso@pnm.example", text(profile, R.id.profileEmail));

        profile.getView().findViewById(R.id.btnshowcard).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("3201010101900001", ((TextView) card.findViewById(R.id.nik_idcard)).getText().toString());
        assertEquals("budi.santoso@pnm.example", ((TextView) card.findViewById(R.id.email_idcard)).getText().toString());
    }

    @Test
    public void logoutWipesTheSessionAndOpensTheStartPage() {
        Activity[] loggedIn = new Activity[1];
        ProfileMenuFragment profile = profile(loggedIn);
        runUntilNextScreen(2); // the login's own saving has finished
        app().clearNextStartedActivities();

        // "TIDAK" keeps the session
        profile.getView().findViewById(R.id.btn_keluar).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Apakah anda yakin ingin logout ?", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(runUntilNextScreen(1));
        assertEquals("budi.santoso", new SharedPreferenceManager(loggedIn[0]).getUserName());

        profile.getView().findViewById(R.id.btn_keluar).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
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
        server.systemSettings().put("otp_referral_register", "0");
        ProfileMenuFragment profile = profile(new Activity[1]);
        runUntilNextScreen(2); // the login's own saving has finished
        app().clearNextStartedActivities();

        // not an agent yet: the join screen
        profile.getView().findViewById(R.id.btn_sahabat).performClick();
        SahabatDigiFirstActivity first = nextScreen();
        first.findViewById(R.id.btn_gabung).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_lanjut).performClick();
        Intent asked = runUntilNextScreen(10);
        assertEquals(SahabatDigiPINActivity.class.getName(), asked.getComponent().getClassName());
        SahabatDigiPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        runUntil(pin::isFinishing);
        shadowOf(first).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());

        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("Selamat, anda telah terdaftar sebagai Sahabat Digi.",
                ((TextView) welcome.findViewById(R.id.detail_common_dialog_text)).getText().toString());
        welcome.findViewById(R.id.ok).performClick();
        SahabatDigiSecondActivity second = nextScreen();
        String code = server.referralCodes().get("budi.santoso");
        assertNotNull(code);
        assertTrue(visibleTexts(second).contains(code));
        assertTrue(visibleTexts(second).contains("Budi Santoso"));

        // an agent: straight to the code
        profile.getView().findViewById(R.id.btn_sahabat).performClick();
        Intent again = runUntilNextScreen(10);
        assertEquals(SahabatDigiSecondActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(code, again.getStringExtra("ref_code"));
    }
}
