/*
 * Runs the app's web modules end to end under Robolectric against the test server: a test logs the
 * member in, clicks a menu, dashboard or login-screen entry, checks which loading screen starts,
 * and then inspects the web view or browser intent that the loading screen starts in turn. Most
 * checks read the address the web view last loaded and compare it with the server's page settings,
 * the tokens it issued and the member the address names. The helpers share the inherited server
 * and app handles and the location shadow's static last location, which every test starts from.
 * Tests that switch a module off, change a password or drop the location reading do so between
 * visits, so the order of their steps matters.
 */
package com.seldara.digi.webview_modul;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.utils.RoutingHelpers;
import com.seldara.digi.member.ui.member_2fe.Main2FE;
import com.seldara.digi.member.ui.member_dashboard.DashboardTest;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.profile.ProfileMenuFragment;
import com.seldara.digi.member.ui.member_ems.EmsActivity;
import com.seldara.digi.member.ui.member_ems.EmsCekStatusModul;
import com.seldara.digi.member.ui.member_hcd.HCDActivity;
import com.seldara.digi.member.ui.member_list_more.ListMenuMorePNM;
import com.seldara.digi.member.ui.member_list_more.ListMenuPlnPNM;
import com.seldara.digi.member.ui.member_list_more.ListMenuPulsaPNM;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_login.step1.LoginActivity;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagalQrCodeMDM;
import com.seldara.digi.member.ui.member_scan_qr.ScanMBMActivity;
import com.seldara.digi.member.ui.member_scan_qr.ScanMDMActivity;
import com.seldara.digi.member.ui.member_tarik_saldo.TarikSaldoCekStatusModul;
import com.seldara.digi.member.ui.member_top_up.TopUpChannelListExpandActivity;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenanceLuarLogin;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.bpjs_kesehatan.BpjsActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.emoney_mandiri.MandiriEmoneyPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.googleplay_giftcard.GpGiftCardPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.indihome_telkom.TelkomActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.linkaja_topup.LinkAjaPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.m_tix.MtixPNMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.pdam.PDAMActivity;
import com.seldara.digi.ppob_modul.ui.ppob_transaction_modul.wifi_id.WifiidPNMActivity;
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanNonLoginUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.DigiAduanKaryawanUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PNMMBMUrlActivity;
import com.seldara.digi.webview_modul.openurlwebview.PNMReksaUrlActivity;
import com.seldara.digi.webview_modul.webmodul.*;
import com.seldara.library.utils.AESCrypt;
import com.seldara.standin.StandInServer;
import com.seldara.standin.WebModuleArea;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The web modules: a menu entry opens the module's loading screen, which gets the page address and
 * the module switch from the server and opens the web view on that address.
 */
@Config(shadows = ShadowLocationServices.class)
public class WebModuleTest extends AppTestBase {

    /**
     * Runs before each test so that every test starts with the same device state, whatever an
     * earlier test changed.
     */
    @Before
    public void device() {
        // Granted up front so that loading screens which ask for the phone state, the location or
        // the camera go straight on instead of starting a permission request.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        sim(LoginTest.BUDI_SIM);
        // The location shadow's field is static, and some tests set it to null mid-test; resetting
        // it here keeps a later test from starting with no reading. These are the coordinates the
        // location tests expect to see in tokens, as "-6.2088" and "106.8456".
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
    }

    /** Budi logged in, on the "more" menu that the home tab's "Lainnya" opens. */
    public static ListMenuMorePNM moreMenu() {
        // Logs in through the OTP flow with the member's user name, password and phone number.
        // Later checks that read the saved password or the server's token owner depend on this
        // login.
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // The menu is launched directly rather than reached from the home tab, which keeps each
        // test's screen chain short.
        ListMenuMorePNM menu = launch(ListMenuMorePNM.class);
        // its first start asks for the location permissions, already granted here
        app().clearNextStartedActivities();
        // Callers keep clicking entries on this same menu instance across several visits.
        return menu;
    }

    /** From a menu entry through the module's loading screen to the screen it opens. */
    private static <T extends Activity> T open(Activity menu, int entry, Class<? extends Activity> loading) {
        // The click alone decides which loading screen starts. Nothing is launched by hand here.
        menu.findViewById(entry).performClick();
        // The first screen started must be the module's own loading screen. A wrong menu wiring
        // fails on the assertion that follows.
        Activity module = nextScreen();
        assertEquals(loading, module.getClass());
        // Returns whatever screen the loading screen starts: a web screen, a maintenance notice or
        // another loading screen. The generic return type lets callers assign it to a concrete
        // class. A mismatch shows up as a ClassCastException at the caller.
        return nextScreen();
    }

    private static String loadedUrl(Activity webScreen) {
        // Every web screen checked here keeps its WebView under the same id, so one helper serves
        // all of them.
        WebView wv = webScreen.findViewById(R.id.wv);
        // This is the last address handed to loadUrl as the shadow recorded it. It is null if the
        // screen has loaded nothing yet.
        return shadowOf(wv).getLastLoadedUrl();
    }

    private static String title(Activity screen) {
        // Only usable on AppCompat screens that have an action bar with a title set. Otherwise it
        // throws.
        return ((AppCompatActivity) screen).getSupportActionBar().getTitle().toString();
    }

    private static List<WebModuleArea.WebviewToken> tokens() {
        // Copied into a list so tests can index the tokens by visit. Indexes such as get(1) for
        // the second visit rely on the map yielding tokens in the order they were issued.
        return new ArrayList<>(server.webviewTokens().values());
    }

    @Test
    public void settingModuleOpensItsPageWithTheMembersLogin() throws Exception {
        // The setting kind of module puts the login straight into the address as query parameters,
        // with no token from the server.
        Activity web = open(moreMenu(), R.id.more_bpjs_bpu, BPJSBPU.class);
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        String password = new SharedPreferenceManager(web).getPassword();
        // The saved password is URL-encoded in the expected address, so characters such as '#'
        // stay inside the query instead of starting a fragment.
        assertEquals("https://bpjsbpu.pnm.example/daftar?userName=budi.santoso&password=" + URLEncoder.encode(password, "UTF-8"),
                loadedUrl(web));
        assertEquals("BPJS BPU", title(web));
    }

    @Test
    public void tokenModuleOpensTheLinkTheServerSigned() {
        Activity web = open(moreMenu(), R.id.more_pnm_reksa, PNMReksa.class);
        assertEquals(PNMReksaUrlActivity.class, web.getClass());
        // Exactly one token shows that the loading screen asked the server once, for this member
        // and this module's page setting key.
        assertEquals(1, tokens().size());
        WebModuleArea.WebviewToken token = tokens().get(0);
        assertEquals("budi.santoso", token.user);
        assertEquals("url_reksa_dana_v2", token.sysKey);
        assertEquals("https://reksa.pnm.example/app?token=" + token.token, loadedUrl(web));
        // Besides the address, the web screen also receives the token as an intent extra.
        assertEquals(token.token, web.getIntent().getStringExtra("token"));
    }

    @Test
    public void pkmEventAsksForItsLinkFromWhereTheDeviceIs() {
        Activity web = open(moreMenu(), R.id.more_pkm_event, PKMEvent.class);
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        WebModuleArea.WebviewToken token = tokens().get(0);
        assertEquals("url_event_pkm", token.sysKey);
        // The token request carries the device position as text, taken from the location the test
        // setup gave the shadow.
        assertEquals("-6.2088", token.latitude);
        assertEquals("106.8456", token.longitude);
        assertEquals("https://pkm-event.pnm.example/app?token=" + token.token, loadedUrl(web));
        assertEquals("PKM Event", title(web));
    }

    @Test
    public void withoutAFixTheLocationModulesStillOpenTheirPages() {
        ListMenuMorePNM menu = moreMenu();
        // The first visit uses the reading from the test setup and so issues token 0.
        open(menu, R.id.more_pkm_event, PKMEvent.class);
        // no fix on the next visits: the page opens, and is not told the last visit's place
        ShadowLocationServices.lastLocation = null;
        // The second visit issues token 1, and its latitude must be null rather than the value
        // sent on the first visit.
        assertEquals(PKMEventUrlActivity.class, open(menu, R.id.more_pkm_event, PKMEvent.class).getClass());
        assertEquals(null, tokens().get(1).latitude);
        // A second module that reads the location opens the same way with no reading. Its token is
        // the third one issued.
        assertEquals(PKMEventUrlActivity.class, open(menu, R.id.more_warungmekaar, WarungMekaar.class).getClass());
        assertEquals("url_warung_mekaar_karyawan", tokens().get(2).sysKey);
        // nor without the location permission
        app().denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        for (int entry : new int[]{R.id.more_pkm_event, R.id.more_warungmekaar}) {
            // Clearing the queue means the next started activity can only come from this click.
            app().clearNextStartedActivities();
            menu.findViewById(entry).performClick();
            // Launches the loading screen that the click started, so it runs without the location
            // permission.
            nextScreen();
            // Only the started intent's target class is compared here. The web screen itself is
            // not launched.
            assertEquals(PKMEventUrlActivity.class.getName(), runUntilNextScreen(10).getComponent().getClassName());
        }
    }

    /** A page's <input type="file"> with the given accept attribute. */
    private static android.webkit.WebChromeClient.FileChooserParams accepting(String type) {
        // Builds a minimal FileChooserParams with a single accept type. createIntent returns null,
        // so the picker checked below cannot come from this object.
        return new android.webkit.WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[]{type}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    @Test
    public void aFileFieldOfAnyTypeOpensThePicker() {
        // The media permissions are granted first, so the next started activity is the picker and
        // not a permission request.
        app().grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        PNMReksaUrlActivity web = open(moreMenu(), R.id.more_pnm_reksa, PNMReksa.class);
        WebView wv = web.findViewById(R.id.wv);
        // no accept attribute
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> { }, accepting("")));
        // The app starts an ACTION_PICK intent for a result even when no type is given.
        assertEquals(Intent.ACTION_PICK, shadowOf(web).getNextStartedActivityForResult().intent.getAction());

        // a video field: the video picked in the gallery reaches the page
        List<Uri> handed = new ArrayList<>();
        // This time the callback collects whatever URIs the app hands back to the page.
        assertTrue(shadowOf(wv).getWebChromeClient().onShowFileChooser(wv, uris -> handed.addAll(java.util.Arrays.asList(uris)), accepting("video/*")));
        Intent picker = shadowOf(web).getNextStartedActivityForResult().intent;
        Uri video = Uri.parse("content://media/external/video/media/7");
        // Feeds a successful picker result back into the web screen's onActivityResult, with the
        // chosen video as the intent data.
        shadowOf(web).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(video));
        // The page receives exactly the one picked URI, neither wrapped nor duplicated.
        assertEquals(List.of(video), handed);
    }

    @Test
    public void aDownloadWithoutAQuickViewerOpensInTheBrowser() {
        PNMReksaUrlActivity web = open(moreMenu(), R.id.more_pnm_reksa, PNMReksa.class);
        WebView wv = web.findViewById(R.id.wv);
        // the device has a browser and nothing for a quick view
        android.content.ComponentName browser = new android.content.ComponentName("org.example.browser", "org.example.browser.Main");
        android.content.IntentFilter links = new android.content.IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        shadowOf(web.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(web.getPackageManager()).addIntentFilterForActivity(browser, links);
        // With activity checking on, Robolectric throws if the app starts an intent nothing
        // resolves. This test therefore also proves that the intent used resolves on this device.
        app().checkActivities(true);
        String report = "https://reksa.pnm.example/laporan.pdf";
        // The arguments are the URL, an empty user agent, the content disposition, the MIME type
        // and a length of 1024 bytes.
        shadowOf(wv).getDownloadListener().onDownloadStart(report, "", "attachment", "application/pdf", 1024);
        Intent opened = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(report, opened.getDataString());
    }

    /** The place that the app's own token for Kecipir names: "latitude|longitude". */
    private static String kecipirPlace(ListMenuMorePNM menu) throws Exception {
        // The page address carries the app's own AES token in its token parameter, not one signed
        // by the server.
        String token = Uri.parse(loadedUrl(open(menu, R.id.more_kecipir, Kecipir.class))).getQueryParameter("token");
        // String.split takes a regular expression, so the bar is escaped. An unescaped "|" would
        // split between every character.
        String[] parts = AESCrypt.decrypt(token).split("\\|");
        // Fields 3 and 4 of the decrypted text are the latitude and the longitude. For example,
        // "a|b|c|-6.2088|106.8456" gives "-6.2088|106.8456".
        return parts[3] + "|" + parts[4];
    }

    @Test
    public void kecipirTellsItsPageWhereTheDeviceIsOnThisVisit() throws Exception {
        ListMenuMorePNM menu = moreMenu();
        assertEquals("-6.2088|106.8456", kecipirPlace(menu));
        // no fix on the next visit: the page hears so, not the last visit's place
        ShadowLocationServices.lastLocation = null;
        // With no reading, both fields hold the literal text "null". They do not repeat the
        // previous visit's place.
        assertEquals("null|null", kecipirPlace(menu));
    }

    @Test
    public void aPkmEventPageWhoseAddressHoldsTelStaysInTheWebView() {
        Activity web = open(moreMenu(), R.id.more_pkm_event, PKMEvent.class);
        WebView wv = web.findViewById(R.id.wv);
        // Earlier starts are cleared so that any activity started by the page-start callback would
        // be seen below.
        app().clearNextStartedActivities();
        // a link of the page to its own "hotel" page: not a phone number
        shadowOf(wv).getWebViewClient().onPageStarted(wv, "https://pkm-event.pnm.example/hotel", null);
        // No activity starts, so an address that merely contains the letters "tel" inside a word
        // is not treated as a phone link.
        assertEquals(null, app().getNextStartedActivity());
    }

    @Test
    public void dashboardEntryOpensAPoliceSettingModule() {
        BottomActivity dashboard = DashboardTest.dashboard();
        // The dashboard fills in its entries after it starts, so the test waits until the button
        // exists before clicking it.
        runUntil(() -> dashboard.findViewById(R.id.dashboard_sijago_button) != null);
        // Drops whatever the dashboard itself started, so open sees this entry's loading screen
        // first.
        app().clearNextStartedActivities();
        Activity web = open(dashboard, R.id.dashboard_sijago_button, SiJago.class);
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        // This module's address is the bare page setting, with no login attached.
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
    public void aPageWithAnInvalidCertificateIsNotOpened() {
        ListMenuMorePNM menu = moreMenu();
        // One screen of each web screen class is opened, since each class installs its own
        // WebViewClient.
        Activity[] screens = {open(menu, R.id.more_pnm_reksa, PNMReksa.class), open(menu, R.id.more_pkm_event, PKMEvent.class),
                open(menu, R.id.more_mbm, PNMMBM.class)};
        for (Activity web : screens) {
            WebView wv = web.findViewById(R.id.wv);
            List<String> answers = new ArrayList<>();
            // The handler records which answer the app gives instead of touching a real
            // connection.
            SslErrorHandler handler = new SslErrorHandler() {
                @Override public void proceed() { answers.add("proceed"); }
                @Override public void cancel() { answers.add("cancel"); }
            };
            // Reports an untrusted certificate for the page the screen loaded. The certificate
            // itself is null.
            shadowOf(wv).getWebViewClient().onReceivedSslError(wv, handler,
                    new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, loadedUrl(web)));
            // The app answers with an AppCompat alert dialog, so it is read back through that
            // class.
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // the dialog's one button: the page is not loaded over that connection
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets any work posted by the button click finish before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // The message names the screen class, so a failure shows which of the three kinds
            // proceeded.
            assertEquals(web.getClass().getSimpleName(), Arrays.asList("cancel"), answers);
        }
    }

    /** What the camera library does when it decodes a code: the scanner's result callback. */
    private static void scan(me.dm7.barcodescanner.zxing.ZXingScannerView.ResultHandler scanner, String code) {
        // Only the decoded text matters to the scanners here. The raw bytes and the result points
        // are null.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void mbmAssetScanOpensTheAssetsDetailPage() {
        // Starts on the module's home page. The scan below replaces the loaded address.
        PNMMBMUrlActivity web = open(moreMenu(), R.id.more_mbm, PNMMBM.class);
        // the page's scan button calls the app's bridge, which opens the scanner for a result
        Object bridge = shadowOf((WebView) web.findViewById(R.id.wv)).getJavascriptInterface("Android");
        ((PNMMBMUrlActivity.WebAppInterface) bridge).showToast("scan_aset");
        // The bridge call starts the scanner asynchronously, so the test waits up to ten seconds
        // for the request.
        Intent asked = runUntilNextScreen(10);
        assertEquals(ScanMBMActivity.class.getName(), asked.getComponent().getClassName());
        // Launching the requested intent runs the real scanner screen, whose ZXing result callback
        // is driven next.
        ScanMBMActivity scanner = launch(asked);
        scan(scanner, "MBM-AST-0042");
        // One decoded code is enough for the scanner to finish with its result.
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent to the web screen as the platform would
        // deliver them for this request.
        shadowOf(web).receiveResult(asked, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        String page = "https://mbm.pnm.example/mbm/detilqr";
        // After the scan, the web view moves to the detail page.
        assertEquals(page, loadedUrl(web));
        String cookies = CookieManager.getInstance().getCookie(page);
        // The scanned code and the origin of the request reach that page as cookies, not as query
        // parameters.
        assertTrue(cookies, cookies.contains("PROFILE_ASET=MBM-AST-0042") && cookies.contains("PATH_FROM=scan_aset"));
    }

    @Test
    public void mdmScanRetryOpensTheOrderInTheMdmModule() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // nothing opens the failure screen but the scanner it reopens
        NotifPresensiGagalQrCodeMDM failed = launch(NotifPresensiGagalQrCodeMDM.class);
        // The retry button reopens the MDM scanner.
        failed.findViewById(R.id.btnTryAgain).performClick();
        ScanMDMActivity scanner = nextScreen();
        // A code that is not an order link leads back to the failure screen, now showing the
        // system-error text.
        scan(scanner, "PNMQR-PUSAT-01");
        failed = nextScreen();
        assertTrue(visibleTexts(failed).contains("Gangguan Sistem, Silahkan Coba kembali!"));

        failed.findViewById(R.id.btnTryAgain).performClick();
        scanner = nextScreen();
        // A link with kode_po and kode_brg parameters is routed to the MDM loading screen instead.
        scan(scanner, "https://mdm.pnm.example/po?kode_po=PO-0012&kode_brg=BRG-0345");
        assertEquals(PNMMDM.class, nextScreen().getClass());
        Activity web = nextScreen();
        assertEquals(PKMEventUrlActivity.class, web.getClass());
        assertEquals("Mitra Dagang Madani", title(web));
        String url = loadedUrl(web);
        // The loading screen puts its own token first and appends both scanned parameters
        // unchanged at the end of the address.
        assertTrue(url, url.startsWith("https://mdm.pnm.example/?token=") && url.endsWith("&kode_po=PO-0012&kode_brg=BRG-0345"));
    }

    @Test
    public void kopkarMadaniOpensInTheBrowser() {
        moreMenu().findViewById(R.id.more_kopkar_madani).performClick();
        assertEquals(KopkarMadani.class, nextScreen().getClass());
        // This module has no web view. Its loading screen ends in a browser intent, awaited for up
        // to thirty seconds.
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
        // The survey address wraps the server's token between a fixed src parameter and a survey
        // parameter.
        assertEquals("https://survey.pnm.example/app?src=digi&token=" + token + "&survey=pnm", loadedUrl(web));

        // a password changed since the login no longer gets a link: the app's network message, no page
        server.member("budi.santoso").password = "Baru#2025";
        menu.findViewById(R.id.more_pnm_reksa).performClick();
        Activity loading = nextScreen();
        // The loading screen closes itself on the refusal and starts nothing.
        runUntil(loading::isFinishing);
        assertEquals("Kelihatannya jaringan kamu kurang stabil. Cek kembali jaringan kamu.!", ShadowToast.getTextOfLatestToast());
        // No screen starts within a second, and no new token is issued, so the count stays at the
        // survey's single token.
        assertEquals(null, runUntilNextScreen(1));
        assertEquals(1, tokens().size());
    }

    @Test
    public void complaintFormBeforeLoginAndItsMaintenanceSwitch() {
        LoginActivity login = LoginTest.loginScreen();
        // The help button on the login screen shows only after a delay, so the test waits until it
        // is visible.
        runUntil(() -> login.lin_btn_bantuan.getVisibility() == android.view.View.VISIBLE);
        Activity web = open(login, login.lin_btn_bantuan.getId(), DigiAduanKaryawanNonLogin.class);
        assertEquals(DigiAduanKaryawanNonLoginUrlActivity.class, web.getClass());
        assertEquals("https://aduan.pnm.example/non-login", loadedUrl(web));

        // Switching the module off on the server takes effect on the next launch, because the
        // loading screen reads the switch each time.
        StandInServer.ModuleSwitch form = server.moduleSettings().get("digi_aduan_karyawan_non_login");
        form.status = 0;
        form.message = "Form aduan sedang diperbarui.";
        // The loading screen is launched directly, since the web screen from the first visit still
        // sits on top of the login screen.
        launch(DigiAduanKaryawanNonLogin.class);
        Activity notice = nextScreen();
        // Before login, a switched-off module shows the notice used outside the login, carrying
        // the server's message.
        assertEquals(NotifMaintenanceLuarLogin.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("Form aduan sedang diperbarui."));
    }

    @Test
    public void complaintFormOpensOnceTheMicrophoneIsAllowed() {
        // Called only for its login. The menu it returns is not used.
        moreMenu();
        DigiAduanKaryawan form = launch(DigiAduanKaryawan.class);
        // The loading screen first asks for permissions and opens nothing else yet.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, runUntilNextScreen(30).getAction());
        app().grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not deliver the permission result on its own, so the test calls the
        // callback with request code 1 and a granted microphone.
        form.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent opened = runUntilNextScreen(30);
        // Only after that grant does the loading screen start the complaint web screen.
        assertEquals(DigiAduanKaryawanUrlActivity.class.getName(), screen(opened));
    }

    @Test
    public void maintenanceSwitchClosesEachKindOfModule() {
        ListMenuMorePNM menu = moreMenu();
        // The switch keys differ from the page setting keys used in the entry tables.
        server.moduleSettings().get("bpjs_bpu").status = 0;
        server.moduleSettings().get("bpjs_bpu").message = "BPJS BPU sedang dalam pemeliharaan.";
        Activity notice = open(menu, R.id.more_bpjs_bpu, BPJSBPU.class);
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("BPJS BPU sedang dalam pemeliharaan."));

        // A token module checks its switch too, before any token is requested.
        server.moduleSettings().get("pnm_reksa_v2").status = 0;
        server.moduleSettings().get("pnm_reksa_v2").message = "PNM Reksa sedang dalam pemeliharaan.";
        notice = open(menu, R.id.more_pnm_reksa, PNMReksa.class);
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("PNM Reksa sedang dalam pemeliharaan."));

        // Switched off with no message set, so only the notice class is checked.
        server.moduleSettings().get("sijago_new").status = 0;
        notice = open(menu, R.id.more_sijago, SiJago.class);
        assertEquals(NotifMaintenance.class, notice.getClass());
    }

    // ------------------------------------------------------------------ every entry as seeded
    // A row: the entry (a view, or a menu code as a banner routes it), the screen it opens; for a web
    // module also the page setting its address starts with, its web view (null: the browser) and
    // the member its address carries.
    private static final String BUDI = "budi.santoso";

    /**
     * Each row is either two long, meaning only the started screen is checked, or five long,
     * meaning the page is checked as well. A null in the fourth place means a browser intent. A
     * null in the fifth place means the address names no member.
     */
    private static final Object[][] HOME = {
            {R.id.dashboard_trans_donasi_button, PNMDonasi.class, "url_donasi_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.dashboard_list_pulsa_button, ListMenuPulsaPNM.class},
            {R.id.dashboard_trans_pln, ListMenuPlnPNM.class},
            {R.id.dashboard_digi_cash_button, DigiCash.class, "url_digicash_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.dashboard_sijago_button, SiJago.class, "url_sijago_new", PKMEventUrlActivity.class, null},
            {R.id.dashboard_eds_button, PNMEds.class, "url_eds_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.dashboard_bpjs_kesehatan_button, BpjsActivity.class},
            {R.id.dashboard_pnmreksa_button, PNMReksa.class, "url_reksa_dana_v2", PNMReksaUrlActivity.class, BUDI},
            {R.id.dashboard_hcd_button, HCDActivity.class},
            {R.id.dashboard_pnm_events_button, EmsCekStatusModul.class},
            {R.id.dashboard_pnm_running_button, PNMRunningClub.class, "url_running_club", PKMEventUrlActivity.class, BUDI},
            {R.id.dashboard_tarik_saldo, TarikSaldoCekStatusModul.class},
            {R.id.member_pkm_event, PKMEvent.class, "url_event_pkm", PKMEventUrlActivity.class, BUDI},
            {R.id.dashboard_linkaja_button, LinkAjaPNMActivity.class},
            {R.id.button_indihome_dashboard, TelkomActivity.class},
            {R.id.lin_digi_dor, DigiDor.class, "url_digidor_wv", PKMEventUrlActivity.class, null},
            {R.id.floating_digi_aduan, DigiAduanKaryawan.class, "url_digi_aduan_karyawan", DigiAduanKaryawanUrlActivity.class, null},
            {R.id.floating_panic_button, PNMPanicButton.class, "url_panic_button", PKMEventUrlActivity.class, BUDI},
            {R.id.member_eds_histori_trx_button, BottomActivity.class},
    };

    /**
     * Walked only after every group toggle has been clicked, so that each entry is shown on screen
     * when walk waits for it.
     */
    private static final Object[][] MORE = {
            {R.id.btn_eds, PNMEds.class, "url_eds_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.btn_ems, EmsActivity.class},
            {R.id.more_angkasa, HCDActivity.class},
            {R.id.more_survey, PNMSurvey.class, "url_survey_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.more_sijago, SiJago.class, "url_sijago_new", PKMEventUrlActivity.class, null},
            {R.id.more_2fa, Main2FE.class},
            {R.id.more_huca, HucaKaryawan.class, "url_huca", PKMEventUrlActivity.class, null},
            {R.id.more_legal_corner, LegalCorner.class, "url_legal_corner", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pnm_eoffice, PNMEOffice.class, "url_pnm_eoffice", PKMEventUrlActivity.class, BUDI},
            {R.id.more_gratifikasi, PNMGratifikasi.class, "url_gratifikasi", PKMEventUrlActivity.class, BUDI},
            {R.id.more_sitampan, PNMSITAMPAN.class, "url_sitampan", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pnm_juara, PNMJuara.class, "url_juara_webview", PKMEventUrlActivity.class, BUDI},
            {R.id.more_bpjstk, BPJSTK.class, "url_bpjstk", PKMEventUrlActivity.class, BUDI},
            {R.id.more_mbm, PNMMBM.class, "url_mbm_asset", PNMMBMUrlActivity.class, null},
            {R.id.more_pkm_event, PKMEvent.class, "url_event_pkm", PKMEventUrlActivity.class, BUDI},
            {R.id.more_chatat, Chatat.class, "url_chatat", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pinangflexi, PinangFlexi.class, "url_pinang_flexi", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pulsa, ListMenuPulsaPNM.class},
            {R.id.more_wifiid, WifiidPNMActivity.class},
            {R.id.more_gp_giftcard, GpGiftCardPNMActivity.class},
            {R.id.more_emoney, MandiriEmoneyPNMActivity.class},
            {R.id.more_linkaja, LinkAjaPNMActivity.class},
            {R.id.more_tariksaldo, TarikSaldoCekStatusModul.class},
            {R.id.more_kecipir, Kecipir.class, "url_kecipir", PKMEventUrlActivity.class, BUDI},
            {R.id.more_warungmekaar, WarungMekaar.class, "url_warung_mekaar_karyawan", PKMEventUrlActivity.class, BUDI},
            {R.id.more_digi_merch, DigiMerch.class, "url_digi_merch", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pln, ListMenuPlnPNM.class},
            {R.id.more_telkom, TelkomActivity.class},
            {R.id.more_pdam, PDAMActivity.class},
            {R.id.more_bpjs_kesehatan, BpjsActivity.class},
            {R.id.more_bpjs_bpu, BPJSBPU.class, "url_bpjs_bpu", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pnm_reksa, PNMReksa.class, "url_reksa_dana_v2", PNMReksaUrlActivity.class, BUDI},
            {R.id.more_mekaar_emas, MekaarEmas.class, "url_mekaar_emas_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.more_digi_cash, DigiCash.class, "url_digicash_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.more_bri_briguna, BRIGuna.class, "url_briguna", PKMEventUrlActivity.class, BUDI},
            {R.id.more_mtix, MtixPNMActivity.class},
            {R.id.more_pnm_music, PNMMusic.class, "url_pnm_music", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pnm_travel, PNMTravel.class, "url_pnm_travel", PKMEventUrlActivity.class, BUDI},
            {R.id.more_running_club, PNMRunningClub.class, "url_running_club", PKMEventUrlActivity.class, BUDI},
            {R.id.more_sepeda_club, PNMSepedaClub.class, "url_sepeda_club", PKMEventUrlActivity.class, BUDI},
            {R.id.more_pnm_futsal, PNMFutsal.class, "url_pnm_futsal", PKMEventUrlActivity.class, BUDI},
            {R.id.more_donasi, PNMDonasi.class, "url_donasi_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.more_jadwal_imsakiyah, JadwalImsakiyah.class, "url_jadwal_imsakiyah", PKMEventUrlActivity.class, null},
            {R.id.more_pnm_abas, PNMAbas.class, "url_pnm_abas", PKMEventUrlActivity.class, BUDI},
            {R.id.more_kopkar_madani, KopkarMadani.class, "url_kopkar_madani", null, null},
            {R.id.more_kopkar_madani_pendaftaran, KopkarMadaniPendaftaran.class, "url_reg_kopkar", PKMEventUrlActivity.class, BUDI},
            {R.id.more_mtm_digi, MTMDigi.class, "url_mtm_digi", PKMEventUrlActivity.class, BUDI},
            {R.id.more_presensi, BottomActivity.class},
    };

    /** The modules that only banners and pushes open, by their menu codes. */
    private static final Object[][] ROUTED = {
            {"kantor_pnm", KantorPNM.class, "url_kantor_pnm", PKMEventUrlActivity.class, null},
            {"satu_diangkasa", SatuDiAngkasa.class, "url_satudiangkasa", PKMEventUrlActivity.class, BUDI},
            {"disburse_mekaar", DisburseMekaar.class, "url_disburse_mekaar", PKMEventUrlActivity.class, BUDI},
            {"pnm_kopkar", PNMKopkar.class, "url_digicash", PKMEventUrlActivity.class, BUDI},
            {"pnm_shop", PNMShop.class, "url_mdm", PKMEventUrlActivity.class, BUDI},
            {"screening_covid19", ScreeningCovid19.class, "url_screening_cov19", PKMEventUrlActivity.class, BUDI},
            // its login is the fixed demo account
            {"mdm", PNMMDM.class, "url_mdm", PKMEventUrlActivity.class, "demo_user"},
            {"peduli_lindungi", PeduliLindungi.class, "url_peduli_lindungi", PKMEventUrlActivity.class, null},
    };

    /**
     * These entries live on the hub screen that one of the "more" menu entries opens, not on the
     * menu itself.
     */
    private static final Object[][] HCD = {
            {R.id.btn_hcd_survey, HCDSurvey.class, "url_hcd_survey_v2", PKMEventUrlActivity.class, BUDI},
            {R.id.btn_hcd_event, HCDEvent.class, "url_hcd_event", PKMEventUrlActivity.class, BUDI},
            {R.id.btn_hcd_talent, HCDTalent.class, "url_hcd_talent", PKMEventUrlActivity.class, BUDI},
    };

    /**
     * All seven toggles are clicked once before walking the menu. The last one, Koperasi, is
     * clicked again afterwards to check that it collapses.
     */
    private static final int[] GROUPS = {R.id.bt_toggle_kebutuhan_harian, R.id.bt_toggle_tagihan, R.id.bt_toggle_investasi,
            R.id.bt_toggle_hiburan, R.id.bt_toggle_pnmClub, R.id.bt_toggle_Salam, R.id.bt_toggle_Koperasi};

    /** The member a page address names: its userName, or its token (signed by the server, or the app's own AES text). */
    private static String member(String url) throws Exception {
        // Checks the userName query parameter first, then a path segment after "login", then the
        // token query parameter.
        Uri uri = Uri.parse(url);
        if (uri.getQueryParameter("userName") != null) {
            return uri.getQueryParameter("userName");
        }
        List<String> path = uri.getPathSegments();
        int login = path.indexOf("login");
        // The bounds check keeps a trailing "login" segment from reading past the list. For
        // example, the path segments ["login", "abc"] give login 0, which is less than 2 minus 1,
        // so the token is "abc".
        String token = login >= 0 && login < path.size() - 1 ? path.get(login + 1) : uri.getQueryParameter("token");
        // An address without a token is read as naming no member, which matches the null in the
        // tables.
        if (token == null || token.isEmpty()) {
            return null;
        }
        WebModuleArea.WebviewToken signed = server.webviewTokens().get(token);
        // A token the server issued names its owner. Any other token is decrypted as the app's own
        // AES text, and field 0 is the user name.
        return signed != null ? signed.user : AESCrypt.decrypt(token).split("\\|")[0];
    }

    private static String screen(Intent intent) {
        // Falls back to the intent's text, or "null", so assertion messages show what actually
        // started.
        return intent == null || intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
    }

    /** Clicks each entry in turn, as the user sees it, and checks the screen and page it opens. */
    private static void walk(Activity host, Object[][] rows) throws Exception {
        // Clears the queue so the first row's started screen is really the one its click produced.
        app().clearNextStartedActivities();
        for (Object[] row : rows) {
            String name;
            if (row[0] instanceof String) {
                name = (String) row[0];
                // A menu code is routed the way a banner or push routes it, through the shared
                // routing helper with the code as both menu and name.
                RoutingHelpers.Routing(host, name, "menu", name);
            } else {
                View entry = host.findViewById((Integer) row[0]);
                // The view's resource name labels the assertion messages.
                name = host.getResources().getResourceEntryName((Integer) row[0]);
                // Waits until the entry is on screen. A collapsed group or the wrong pager page
                // would keep it hidden.
                runUntil(entry::isShown);
                entry.performClick();
            }
            // Each step waits up to thirty seconds, since the loading screens fetch from the
            // server first.
            Intent next = runUntilNextScreen(30);
            assertEquals(name, ((Class<?>) row[1]).getName(), screen(next));
            if (row.length == 2) {
                continue;
            }
            // Launches the loading screen so its code runs and starts the next screen.
            launch(next);
            Intent opened = runUntilNextScreen(30);
            // a loading screen's own permission requests (granted already) are no screen
            while (opened != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(opened.getAction())) {
                opened = runUntilNextScreen(30);
            }
            assertTrue(name + " opened nothing", opened != null);
            String url;
            if (row[3] == null) {
                assertEquals(name, Intent.ACTION_VIEW, opened.getAction());
                url = opened.getDataString();
            } else {
                // For a web screen, the screen is launched so the address it loads can be read.
                assertEquals(name, ((Class<?>) row[3]).getName(), screen(opened));
                url = loadedUrl(launch(opened));
            }
            // The address must begin with the value the server holds under the row's page setting
            // key.
            assertTrue(name + ": " + url, url.startsWith(server.systemSettings().get((String) row[2])));
            // The member named by the address must equal the row's expected member, including null
            // for addresses with no login.
            assertEquals(name + ": " + url, row[4], member(url));
        }
    }

    @Test
    public void everyEntryOfTheHomeMenuTheMoreMenuTheHcdHubAndTheBannerCodesOpensItsScreen() throws Exception {
        // The media and microphone permissions are granted, so no loading screen stops at a prompt
        // that walk cannot get past.
        app().grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        BottomActivity dashboard = DashboardTest.dashboard();
        // The dashboard builds its menu after starting, so the test waits for the "Lainnya"
        // button.
        runUntil(() -> dashboard.findViewById(R.id.btn_menu_lainnya) != null);
        dashboard.findViewById(R.id.btn_menu_lainnya).performClick();
        ListMenuMorePNM more = nextScreen();

        // The first seven home entries are walked before the menu pager turns to its second page,
        // where the remaining entries are walked.
        walk(dashboard, Arrays.copyOfRange(HOME, 0, 7));
        ((ViewPager) dashboard.findViewById(R.id.view_pager_menu)).setCurrentItem(1);
        walk(dashboard, Arrays.copyOfRange(HOME, 7, HOME.length));

        // "Karyawan" starts open, the other groups open from their arrows
        for (int toggle : GROUPS) {
            more.findViewById(toggle).performClick();
        }
        walk(more, MORE);
        walk(more, ROUTED);
        // After both walks the menu still shows the group headers and entries, so walking does not
        // collapse or lose any group.
        assertTrue(visibleTexts(more).containsAll(Arrays.asList("Karyawan", "PNM Survey", "MBM Care", "Koperasi", "Daftar Kopkar Madani")));
        more.findViewById(R.id.bt_toggle_Koperasi).performClick();
        // Clicking the Koperasi toggle again hides its last entry.
        runUntil(() -> !more.findViewById(R.id.more_mtm_digi).isShown());

        more.findViewById(R.id.more_angkasa).performClick();
        // The HCD entries are walked on the hub screen itself.
        HCDActivity hub = nextScreen();
        walk(hub, HCD);
    }

    @Test
    public void homeTopUpListsTheChannelsAndCopiesTheVirtualAccount() {
        BottomActivity dashboard = DashboardTest.dashboard();
        runUntil(() -> dashboard.findViewById(R.id.btn_home_topup) != null);
        dashboard.findViewById(R.id.btn_home_topup).performClick();
        TopUpChannelListExpandActivity topUp = nextScreen();
        RecyclerView channels = topUp.findViewById(R.id.recyclerView);
        // The test waits until the channel list has its three channels and its first bank name is
        // shown.
        runUntil(() -> channels.getAdapter() != null && channels.getAdapter().getItemCount() == 3);
        runUntil(() -> visibleTexts(topUp).contains("ATM BNI"));

        // a channel opens to its steps, with the member's own virtual account
        channels.getChildAt(0).findViewById(R.id.bt_expand).performClick();
        runUntil(() -> visibleTexts(topUp).contains("Pilih Transfer > Virtual Account Billing, masukkan nomor 8933WLT0000000001, lalu konfirmasi."));
        topUp.findViewById(R.id.btn_copy_nova).performClick();
        // The copy button both shows a toast and puts the number on the clipboard, and the test
        // checks both.
        assertEquals("VA BNI  Telah di Copy !", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = topUp.getSystemService(ClipboardManager.class);
        assertEquals("8933WLT0000000001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void profileBannerOpensTheProfileTab() {
        // the device is known to stand at the head office, where the profile banner is shown
        HomeFragment.latitudenya = "-6.2088";
        HomeFragment.longitudenya = "106.8456";
        BottomActivity dashboard = DashboardTest.dashboard();
        HomeFragment homeTab = (HomeFragment) dashboard.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAB_KEY);
        // The banners load asynchronously, so the test waits until the first one is the profile
        // prompt.
        runUntil(() -> !homeTab.sampleImages.isEmpty() && "Lengkapi Profil Anda".equals(homeTab.sampleImages.get(0).getTitle()));
        // Clears the dashboard's own starts so the banner click's target is the next screen.
        app().clearNextStartedActivities();

        ((ViewPager) homeTab.carouselView.getChildAt(0)).getChildAt(0).performClick();
        BottomActivity profileTab = nextScreen();
        // The dashboard that opens shows the profile tab, found by its "profile" tag.
        ProfileMenuFragment profile = (ProfileMenuFragment) profileTab.getSupportFragmentManager().findFragmentByTag("profile");
        // The tab is ready once it shows the member's full name from the server.
        runUntil(() -> "Budi Santoso".contentEquals(((TextView) profile.getView().findViewById(R.id.profileName)).getText()));
    }
}
