package com.seldara.digi.webview_modul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuMorePNM;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenanceLuarLogin;
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanNonLoginUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PNMMBMUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PNMReksaUrlActivity;
import com.seldara.digi.webview_modul.webmodul.BPJSBPU;
import com.seldara.digi.webview_modul.webmodul.DigiAduanKaryawanNonLogin;
import com.seldara.digi.webview_modul.webmodul.KopkarMadani;
import com.seldara.digi.webview_modul.webmodul.PKMEvent;
import com.seldara.digi.webview_modul.webmodul.PNMMBM;
import com.seldara.digi.webview_modul.webmodul.PNMReksa;
import com.seldara.digi.webview_modul.webmodul.PNMSurvey;
import com.seldara.digi.webview_modul.webmodul.SiJago;
import com.seldara.standin.StandInServer;
import com.seldara.standin.WebModuleArea;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The web modules: a menu entry opens the module's loading screen, which gets the page address and
 * the module switch from the server and opens the web view on that address.
 */
@Config(shadows = ShadowLocationServices.class)
public class WebModuleTest extends AppTestBase {

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimSerialNumber(LoginTest.BUDI_SIM);
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
    }

    /** Budi logged in, on the "more" menu that the home tab's "Lainnya" opens. */
    private static ListMenuMorePNM moreMenu() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        ListMenuMorePNM menu = launch(ListMenuMorePNM.class);
        // its first start asks for the location permissions, already granted here
        app().clearNextStartedActivities();
        return menu;
    }

    /** From a menu entry through the module's loading screen to the screen it opens. */
    private static <T extends Activity> T open(Activity menu, int entry, Class<? extends Activity> loading) {
        menu.findViewById(entry).performClick();
        Activity module = nextScreen();
        assertEquals(loading, module.getClass());
        return nextScreen();
    }

    private static String loadedUrl(Activity webScreen) {
        WebView wv = webScreen.findViewById(R.id.wv);
        return shadowOf(wv).getLastLoadedUrl();
    }

    private static String title(Activity screen) {
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    private static List<WebModuleArea.WebviewToken> tokens() {
        return new ArrayList<>(server.webviewTokens().values());
    }

    @Test
    public void settingModuleOpensItsPageWithTheMembersLogin() throws Exception {
        Activity web = open(moreMenu(), R.id.more_bpjs_bpu, BPJSBPU.class);
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        String password = new SharedPreferenceManager(web).getPassword();
        assertEquals("https://bpjsbpu.pnm.example/daftar?userName=budi.santoso&password=" + URLEncoder.encode(password, "UTF-8"),
                loadedUrl(web));
        assertEquals("BPJS BPU", title(web));
    }

    @Test
    public void tokenModuleOpensTheLinkTheServerSigned() {
        Activity web = open(moreMenu(), R.id.more_pnm_reksa, PNMReksa.class);
        assertEquals(PNMReksaUrlActivity.class, web.getClass());
        assertEquals(1, tokens().size());
        WebModuleArea.WebviewToken token = tokens().get(0);
        assertEquals("budi.santoso", token.user);
        assertEquals("url_reksa_dana_v2", token.sysKey);
        assertEquals("https://reksa.pnm.example/app?token=" + token.token, loadedUrl(web));
        assertEquals(token.token, web.getIntent().getStringExtra("token"));
    }

    @Test
    public void pkmEventAsksForItsLinkFromWhereTheDeviceIs() {
        Activity web = open(moreMenu(), R.id.more_pkm_event, PKMEvent.class);
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        WebModuleArea.WebviewToken token = tokens().get(0);
        assertEquals("url_event_pkm", token.sysKey);
        assertEquals("-6.2088", token.latitude);
        assertEquals("106.8456", token.longitude);
        assertEquals("https://pkm-event.pnm.example/app?token=" + token.token, loadedUrl(web));
        assertEquals("PKM Event", title(web));
    }

    @Test
    public void dashboardEntryOpensAPoliceSettingModule() {
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        BottomActivity dashboard = nextScreen();
        runUntil(() -> dashboard.findViewById(R.id.dashboard_sijago_button) != null);
        app().clearNextStartedActivities();
        Activity web = open(dashboard, R.id.dashboard_sijago_button, SiJago.class);
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        assertEquals("https://sijago.pnm.example/", loadedUrl(web));
        assertEquals("SiJago", title(web));
    }

    @Test
    public void mbmCareOpensInItsOwnWebView() {
        Activity web = open(moreMenu(), R.id.more_mbm, PNMMBM.class);
        assertEquals(PNMMBMUrlActivity.class, web.getClass());
        // with no asset QR scanned yet it opens the module's home page
        assertEquals("https://mbm.pnm.example/mbm/home", loadedUrl(web));
    }

    @Test
    public void kopkarMadaniOpensInTheBrowser() {
        moreMenu().findViewById(R.id.more_kopkar_madani).performClick();
        assertEquals(KopkarMadani.class, nextScreen().getClass());
        Intent browser = runUntilNextScreen(30);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://kopkar.pnm.example/madani", browser.getDataString());
    }

    @Test
    public void signedLinksFollowTheModulesRules() {
        ListMenuMorePNM menu = moreMenu();
        // the survey page gets the server's link with the survey named after it
        Activity web = open(menu, R.id.more_survey, PNMSurvey.class);
        String token = tokens().get(0).token;
        assertEquals("https://survey.pnm.example/app?src=digi&token=" + token + "&survey=pnm", loadedUrl(web));

        // a password changed since the login no longer gets a link: the app's network message, no page
        server.member("budi.santoso").password = "Baru#2025";
        menu.findViewById(R.id.more_pnm_reksa).performClick();
        Activity loading = nextScreen();
        runUntil(loading::isFinishing);
        assertEquals("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, runUntilNextScreen(1));
        assertEquals(1, tokens().size());
    }

    @Test
    public void complaintFormBeforeLoginAndItsMaintenanceSwitch() {
        LoginActivity login = LoginTest.loginScreen();
        runUntil(() -> login.lin_btn_bantuan.getVisibility() == android.view.View.VISIBLE);
        Activity web = open(login, login.lin_btn_bantuan.getId(), DigiAduanKaryawanNonLogin.class);
        assertEquals(DigiAduanKaryawanNonLoginUrlActivity.class, web.getClass());
        assertEquals("https://aduan.pnm.example/non-login", loadedUrl(web));

        StandInServer.ModuleSwitch form = server.moduleSettings().get("digi_aduan_karyawan_non_login");
        form.status = 0;
        form.message = "Form aduan sedang diperbarui.";
        launch(DigiAduanKaryawanNonLogin.class);
        Activity notice = nextScreen();
        assertEquals(NotifMaintenanceLuarLogin.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("Form aduan sedang diperbarui."));
    }

    @Test
    public void maintenanceSwitchClosesEachKindOfModule() {
        ListMenuMorePNM menu = moreMenu();
        server.moduleSettings().get("bpjs_bpu").status = 0;
        server.moduleSettings().get("bpjs_bpu").message = "BPJS BPU sedang dalam pemeliharaan.";
        Activity notice = open(menu, R.id.more_bpjs_bpu, BPJSBPU.class);
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("BPJS BPU sedang dalam pemeliharaan."));

        server.moduleSettings().get("pnm_reksa_v2").status = 0;
        server.moduleSettings().get("pnm_reksa_v2").message = "PNM Reksa sedang dalam pemeliharaan.";
        notice = open(menu, R.id.more_pnm_reksa, PNMReksa.class);
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("PNM Reksa sedang dalam pemeliharaan."));

        server.moduleSettings().get("sijago_new").status = 0;
        notice = open(menu, R.id.more_sijago, SiJago.class);
        assertEquals(NotifMaintenance.class, notice.getClass());
    }
}
