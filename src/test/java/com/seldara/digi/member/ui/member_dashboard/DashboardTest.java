/*
 * Logs a test member in by OTP against the fake server, opens the dashboard host and checks what
 * its tabs load and where their buttons lead. It covers the home tab's balance, banners, campaign
 * pop-up, news and nearest offices, and the wallet transfer by PIN or OTP with its refusal rules.
 * It also covers the member sync and PIN check, and the module switches the server sends. Started
 * intents are either taken by nextScreen or launched by hand. Results of confirming screens are
 * handed back with receiveResult, since Robolectric does not route them between activities by
 * itself.
 */
package com.seldara.digi.member.ui.member_dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.common.ui.OpenUrlWebViewActivity;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_login.step2.LoginPINActivity;
import com.seldara.digi.member.ui.member_pin.pin_create.FormCreatePINActivity;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.common.utils.ConstantString;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.berita_terbaru.SemuaBeritaTerbaruActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.InputWallet;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.WalletMenuFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferPINActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.dompet.transfer.TransferWalletOtpActivity;
import com.seldara.digi.member.ui.member_dompet.TransferWalletActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_notif.NotifTransferWallet;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

@Config(shadows = ShadowLocationServices.class)
public class DashboardTest extends AppTestBase {

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        sim(LoginTest.BUDI_SIM);
        // the device stands in Bandung; no position is known before the tab asks for one
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.9147, 107.6098);
        // These are static, so they outlive an activity and a test; emptying them stops an earlier
        // test's position from leaking in.
        HomeFragment.latitudenya = "";
        HomeFragment.longitudenya = "";
    }

    /** Budi logged in by OTP, on the dashboard host the quick menu's "Beranda" opens. */
    public static BottomActivity dashboard() {
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        return nextScreen();
    }

    @Test
    public void homeTabShowsBalanceBannersNewsAndNearestOffices() {
        BottomActivity bottom = dashboard();
        HomeFragment home = (HomeFragment) bottom.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAB_KEY);

        // The balance shows in dotted thousands: 1500000 becomes "Rp 1.500.000".
        runUntil(() -> "Rp 1.500.000".contentEquals(home.mSaldoAmtView.getText()));
        // the carousel: the three banners for everywhere (the Bandung one needs a position when asked)
        runUntil(() -> home.sampleImages.size() == 3);
        assertEquals("Transfer Saldo", home.sampleImages.get(0).getTitle());
        // the pop-up campaign, shown once
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.img_banner_campaign) != null);
        assertEquals("21", new SharedPreferenceManager(bottom).getBannerCampaignId());
        // news, newest first
        runUntil(() -> home.itemBeritaTerbaru != null && home.rv_berita_terbaru.getAdapter() != null);
        assertEquals("Jadwal pemeliharaan sistem akhir tahun", home.itemBeritaTerbaru.get(0).getTitle());
        assertEquals(2, home.rv_berita_terbaru.getAdapter().getItemCount());
        // offices near the device: only the Bandung branch is within reach
        runUntil(() -> home.itemKantorTerdekat != null);
        assertEquals(1, home.itemKantorTerdekat.size());
        assertEquals("PNM Cabang Bandung", home.itemKantorTerdekat.get(0).getNamakantor());
        // The distance comes as a string of metres; it is parsed to check that the branch is under
        // 2 km from the Bandung position.
        assertTrue(Double.parseDouble(home.itemKantorTerdekat.get(0).getDistancemeter()) < 2000);
    }

    @Test
    public void leavingTheDashboardBeforeItsDigiDorIconArrivesDoesNotCrash() {
        // With this key removed, the server's settings carry no icon url.
        server.systemSettings().remove("url_digidor_icon");
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        // A controller, unlike nextScreen, lets the test pause, stop and destroy this dashboard
        // itself; runUntilNextScreen(30) waits up to 30 seconds for the intent the click started.
        org.robolectric.android.controller.ActivityController<BottomActivity> dashboard =
                org.robolectric.Robolectric.buildActivity(BottomActivity.class, runUntilNextScreen(30)).setup();
        HomeFragment home = (HomeFragment) dashboard.get().getSupportFragmentManager().findFragmentByTag(HomeFragment.TAB_KEY);
        // The first load must show the Digi Dor entry before the refresh is tried.
        runUntil(() -> home.lin_digi_dor.getVisibility() == View.VISIBLE);
        // a pull to refresh, then task by task until the Digi Dor entry shows again: its icon is then on its way
        home.lin_digi_dor.setVisibility(View.GONE);
        com.seldara.digi.member.ui.member_presensi.AttendanceTest.pullToRefresh(dashboard.get());
        org.robolectric.shadows.ShadowLooper main = shadowOf(android.os.Looper.getMainLooper());
        // Runs one main-looper task at a time and sleeps 5 ms when the looper is idle, so
        // background work can post more. The count is capped at 6000 turns, which is at least 30
        // seconds if every turn sleeps.
        for (int waited = 0; home.lin_digi_dor.getVisibility() != View.VISIBLE; waited++) {
            assertTrue(waited < 6000);
            if (main.isIdle()) {
                android.os.SystemClock.sleep(5);
            } else {
                main.runOneTask();
            }
        }
        // Tears the dashboard down while the icon's load is still pending.
        dashboard.pause().stop().destroy();
        // A two-second wait that lets any pending callback run against the destroyed screen.
        runUntilNextScreen(2);
        // After destroy, the fragment has no activity; the callback must have coped with that
        // without crashing.
        assertNull(home.getActivity());
    }

    /** From the wallet tab to the transfer form with Andi's wallet as the destination. */
    private static InputWallet transferForm(String walletTujuan) {
        // Logging in and opening the dashboard first sets up the session; the wallet tab is then
        // opened by an intent that names it as the target fragment.
        dashboard();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomActivity.class);
        intent.putExtra(BottomActivity.EXTRA_TARGET_FRAGMENT, ConstantString.home_walletmenu);
        BottomActivity bottom = launch(intent);
        WalletMenuFragment wallet = (WalletMenuFragment) bottom.getSupportFragmentManager().findFragmentByTag(ConstantString.home_walletmenu);
        // The tab's numeric balance, set once its balance request has returned.
        runUntil(() -> wallet.walletBalance == 1_500_000);
        // Clears earlier started intents, so nextScreen takes the one the transfer button starts.
        app().clearNextStartedActivities();
        wallet.getView().findViewById(R.id.btn_wallet_transfer).performClick();
        TransferWalletActivity transfer = nextScreen();
        // This screen formats the balance as "Rp. 1.500.000", with a dot after Rp, unlike the home
        // tab.
        runUntil(() -> "Rp. 1.500.000".contentEquals(((TextView) transfer.findViewById(R.id.transfer_saldo_wallet)).getText()));
        ((EditText) transfer.findViewById(R.id.transfer_wallet_tujuan)).setText(walletTujuan);
        transfer.findViewById(R.id.btn_lanjut_transfer).performClick();
        return nextScreen();
    }

    /** Types the amount and pays: the confirming screen (PIN or OTP) the form opens for a result. */
    private static Intent pay(InputWallet form, String amount, long seconds) {
        ((EditText) form.findViewById(R.id.transfer_member_nominal)).setText(amount);
        form.findViewById(R.id.btn_bayar).performClick();
        // Returns the started intent, or null when nothing starts within the given seconds; the
        // refusal test relies on the null.
        return runUntilNextScreen(seconds);
    }

    /** Hands the confirming screen's result back to the form, enters the password and waits for the result screen. */
    private static Activity confirm(InputWallet form, Intent asked, Activity confirming) {
        // The confirming screen sets its result before it finishes, so the result is read only
        // once it is finishing.
        runUntil(confirming::isFinishing);
        // The form receives the confirming screen's result code and data under the intent it asked
        // with.
        shadowOf(form).receiveResult(asked, shadowOf(confirming).getResultCode(), shadowOf(confirming).getResultIntent());
        // After the result the form shows a password dialog, taken here as the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.passwordnya)).setText("Budi#2024");
        dialog.findViewById(R.id.bt_lanjut_mnv).performClick();
        return nextScreen();
    }

    @Test
    public void walletTransferByPinMovesTheMoney() {
        // With "otp_trf_kyw" at "0" the form confirms by PIN. The OTP test leaves the setting as
        // the server has it and gets the OTP screen.
        server.systemSettings().put("otp_trf_kyw", "0");
        InputWallet form = transferForm("WLT0000000003");
        // The form shows the destination wallet typed on the transfer screen.
        assertEquals("WLT0000000003", ((TextView) form.findViewById(R.id.textIdWallet)).getText().toString());

        Intent asked = pay(form, "250000", 10);
        assertEquals(TransferPINActivity.class.getName(), asked.getComponent().getClassName());
        TransferPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        Activity result = confirm(form, asked, pin);

        assertEquals(NotifTransferWallet.class, result.getClass());
        assertTrue(visibleTexts(result).contains("Transaksi Sukses!"));
        // the sender's row names the sender
        assertEquals(server.member("budi.santoso").name, ((TextView) result.findViewById(R.id.nilai_admin)).getText().toString());
        // The sender goes from 1,500,000 to 1,500,000 - 250,000 = 1,250,000. The receiver gains
        // the same 250,000, reaching 325,000.
        assertEquals(1_250_000, server.member("budi.santoso").balance);
        assertEquals(325_000, server.member("andi.wijaya").balance);
    }

    @Test
    public void walletTransferByOtpMovesTheMoney() {
        InputWallet form = transferForm("WLT0000000002");
        Intent asked = pay(form, "100000", 10);
        assertEquals(TransferWalletOtpActivity.class.getName(), asked.getComponent().getClassName());
        TransferWalletOtpActivity otp = launch(asked);
        // Waits for the OTP of the latest SMS with the transfer template, so the OTP left over
        // from the login's SMS to the same phone is not typed.
        runUntil(() -> server.lastOtp("081200000001") != null && server.smsLog().get(server.smsLog().size() - 1).template.equals("TF_DIGI_OTP"));
        ((EditText) otp.findViewById(R.id.sms_otp_input)).setText(server.lastOtp("081200000001"));
        otp.findViewById(R.id.btn_sms_otp).performClick();
        Activity result = confirm(form, asked, otp);

        assertEquals(NotifTransferWallet.class, result.getClass());
        // 1,500,000 - 100,000 = 1,400,000 for the sender; the receiving wallet rises by 100,000 to
        // 350,000.
        assertEquals(1_400_000, server.member("budi.santoso").balance);
        assertEquals(350_000, server.member("siti.rahma").balance);
        // The server records which confirmation path each transfer took.
        assertEquals("otp", server.transfers().get(0).get("confirmedBy").getAsString());
    }

    @Test
    public void transferRulesRefuseWithTheAppsMessages() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // the form as TransferWalletActivity opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputWallet.class);
        intent.putExtra("nameID", "Budi Santoso");
        intent.putExtra("walletID", "WLT0000000001");
        intent.putExtra("saldoWalet", "Rp. 1.500.000");
        InputWallet own = launch(intent);
        // The destination is the sender's own wallet, so the transfer is refused before any screen
        // starts and pay returns null after its one-second wait.
        assertNull(pay(own, "10000", 1));
        assertEquals("Anda tidak dapat melakukan transfer ke eWallet sendiri !", ShadowToast.getTextOfLatestToast());

        intent.putExtra("nameID", "Andi Wijaya");
        intent.putExtra("walletID", "WLT0000000003");
        InputWallet other = launch(intent);
        // One rupiah over the 1,500,000 balance.
        assertNull(pay(other, "1500001", 1));
        assertEquals("Saldo Anda tidak cukup untuk melanjutkan transaksi !", ShadowToast.getTextOfLatestToast());
        // Three billion is larger than an int can hold; it must still be refused as too much.
        assertNull(pay(other, "3000000000", 1));
        assertEquals("Saldo Anda tidak cukup untuk melanjutkan transaksi !", ShadowToast.getTextOfLatestToast());
        // One rupiah below the 5,000 minimum.
        assertNull(pay(other, "4999", 1));
        assertEquals("Jumlah transaksi minimal Rp.5.000", ShadowToast.getTextOfLatestToast());
        // An empty amount is flagged on the field itself rather than by a toast.
        assertNull(pay(other, "", 1));
        assertEquals("Nominal transfer harus diisi !", ((EditText) other.findViewById(R.id.transfer_member_nominal)).getError().toString());

        // None of the refused attempts reached the server.
        assertEquals(1_500_000, server.member("budi.santoso").balance);
        assertTrue(server.transfers().isEmpty());
    }

    private static HomeFragment home(BottomActivity bottom) {
        return (HomeFragment) bottom.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAB_KEY);
    }

    /** Lays a news list out on a 1000x2000 screen, so that its rows are bound. */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
    }

    /** Taps the home tab's news item at position: the detail screen, once its content has come. */
    private static OpenUrlWebViewActivity openNews(HomeFragment home, int position) {
        RecyclerView list = home.rv_berita_terbaru;
        layOut(list);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lyt_kantor_terdekat).performClick();
        OpenUrlWebViewActivity detail = nextScreen();
        // The detail screen shows its content in a WebView, so a loaded url means the content has
        // arrived.
        runUntil(() -> detail.findViewById(R.id.webView) != null && shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl() != null);
        return detail;
    }

    private static String page(OpenUrlWebViewActivity detail) {
        String url = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page is loaded as a data url: everything after the first comma is Base64, decoded
        // here as UTF-8 text so the test can search it.
        return new String(java.util.Base64.getMimeDecoder().decode(url.substring(url.indexOf(',') + 1)), StandardCharsets.UTF_8);
    }

    /** Lays the news list out: true once each row shows its own picture (230x150, as the adapter sizes it), not the logo. */
    private static boolean newsImagesLoaded(RecyclerView list) {
        layOut(list);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            Drawable image = row == null ? null : ((ImageView) row.itemView.findViewById(R.id.image_news)).getDrawable();
            // A row that is not yet bound, an image that is not a bitmap, or a bitmap of another
            // width such as the logo all count as not loaded.
            if (!(image instanceof BitmapDrawable) || ((BitmapDrawable) image).getBitmap().getWidth() != 230) return false;
        }
        return true;
    }

    @Test
    public void eachNewsItemOpensItsOwnDetail() {
        HomeFragment home = home(dashboard());
        runUntil(() -> home.rv_berita_terbaru.getAdapter() != null && home.rv_berita_terbaru.getAdapter().getItemCount() == 2);
        runUntil(() -> newsImagesLoaded(home.rv_berita_terbaru));
        // "lihat semua berita": the full list, each row with its picture
        app().clearNextStartedActivities();
        home.getView().findViewById(R.id.lihat_semua_berita).performClick();
        SemuaBeritaTerbaruActivity all = nextScreen();
        runUntil(() -> all.rv_berita_terbaru.getAdapter() != null && all.rv_berita_terbaru.getAdapter().getItemCount() == 2);
        runUntil(() -> newsImagesLoaded(all.rv_berita_terbaru));
        // Cleared again before the home tab's rows are tapped, so each openNews call gets its own
        // detail screen.
        app().clearNextStartedActivities();
        OpenUrlWebViewActivity first = openNews(home, 0);
        assertEquals("Jadwal pemeliharaan sistem akhir tahun", ((TextView) first.findViewById(R.id.txtDeskNews)).getText().toString());
        assertEquals("Divisi TI", ((TextView) first.findViewById(R.id.createDeskNews)).getText().toString());
        assertTrue(page(first), page(first).contains("Pembayaran PPOB tidak dapat dilakukan pada 31 Desember"));

        OpenUrlWebViewActivity second = openNews(home, 1);
        assertEquals("PNM Digi kini mendukung transfer antar dompet", ((TextView) second.findViewById(R.id.txtDeskNews)).getText().toString());
        assertTrue(page(second), page(second).contains("lewat menu Transfer dengan Wallet ID tujuan"));
    }

    @Test
    public void photoTheServerKeepsComesBackOnTheHomeTab() {
        BottomActivity bottom = dashboard();
        // The stored photo url is the server's base url plus the photo's static path.
        runUntil(() -> (server.baseUrl() + "/static/photo-budi.png").equals(new SharedPreferenceManager(bottom).getPhotoProfile()));
        // A rounded bitmap stands in the icon once the picture itself has loaded.
        runUntil(() -> home(bottom).icon_prof.getDrawable() instanceof RoundedBitmapDrawable);
    }

    /** Budi logged in, on the quick menu, with the home tab's member sync and PIN check due (or not). */
    private static QuickMenuActivity quickMenu(boolean pinCheckDue) {
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // Used as a short wait; its result is ignored.
        runUntilNextScreen(2); // the login's own saving has finished
        app().clearNextStartedActivities();
        SharedPreferenceTimerApi timers = new SharedPreferenceTimerApi(quick);
        // An empty auth timer makes the home tab's member sync due the next time the dashboard
        // starts.
        timers.setAuthTimer("");
        // An empty PIN timer makes the check due, while a timestamp of now in the app's date
        // pattern puts it off.
        timers.setStatusPINTimer(pinCheckDue ? "" : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
        return quick;
    }

    private static Intent homeTab(Activity from) {
        from.findViewById(R.id.btn_quick_menu_beranda).performClick();
        // Launches the intent the click started, then returns the screen the dashboard goes to
        // next, or null if it stays.
        launch(app().getNextStartedActivity());
        return runUntilNextScreen(10);
    }

    @Test
    public void memberSyncGoesOnForTheSameEmployeeAndEndsAChangedOnesSession() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        runUntilNextScreen(2);
        // Logging in twice must keep one stored member rather than add a duplicate.
        QuickMenuActivity quick = quickMenu(false); // a second login keeps the one stored member
        assertEquals(1, new MemberRepository(quick).getMembers().size());
        // The name is changed on the server, so the sync's update of the stored member can be
        // seen.
        server.member("budi.santoso").name = "Budi Santoso Putra";
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        launch(app().getNextStartedActivity());
        // the same employee: the sync is stamped, the session goes on and the stored member takes the server's name
        runUntil(() -> new SharedPreferenceTimerApi(quick).getAuthTimer().length() > 0);
        // No screen follows within a second, so the session stays on the dashboard.
        assertNull(runUntilNextScreen(1));
        assertEquals("ABS0001", new SharedPreferenceManager(quick).getAbsensiId());
        assertEquals(1, new MemberRepository(quick).getMembers().size());
        assertEquals("Budi Santoso Putra", new MemberRepository(quick).getMembers().get(0).getName());

        // the employee's attendance id changed on the server: the session ends
        server.member("budi.santoso").absensiId = "ABS0999";
        // The sync is made due again before a new dashboard is started.
        new SharedPreferenceTimerApi(quick).setAuthTimer("");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BottomActivity.class);
        launch(intent);
        Intent next = runUntilNextScreen(10);
        // A changed attendance id ends the session at the start page, and the stored member is
        // removed.
        assertEquals(StartedPage.class.getName(), next.getComponent().getClassName());
        runUntil(() -> new MemberRepository(quick).getMembers().isEmpty());
    }

    @Test
    public void memberSyncLogsABlockedMemberOut() {
        QuickMenuActivity quick = quickMenu(false);
        server.member("budi.santoso").blocked = true;
        // The app's toast uses its own view, so its text is read from that view's title field.
        assertEquals(StartedPage.class.getName(), homeTab(quick).getComponent().getClassName());
        assertEquals("Data Karyawan Terblokir, Silahkan hubungi CS PNMDigi.",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.title)).getText().toString());
        runUntil(() -> new MemberRepository(quick).getMembers().isEmpty());
    }

    @Test
    public void homeItemsFollowTheServersSwitches() {
        // Status 0 switches a module off; the dashboard built afterwards reads these switches.
        server.moduleSettings().get("panic_button_show").status = 0;
        server.moduleSettings().get("digidor").status = 0;
        HomeFragment home = home(dashboard());
        runUntil(() -> home.lin_digi_dor.getVisibility() == View.GONE && home.floating_panic_button.getVisibility() != View.VISIBLE);
        runUntil(() -> home.floating_digi_aduan.getVisibility() == View.VISIBLE);

        server.moduleSettings().get("digidor").status = 1;
        // A new dashboard picks up the switch that was turned back on.
        HomeFragment again = home(launch(new Intent(RuntimeEnvironment.getApplication(), BottomActivity.class)));
        runUntil(() -> again.lin_digi_dor.getVisibility() == View.VISIBLE);
    }

    @Test
    public void homePinCheckSendsToCreateOrToPinEntry() {
        QuickMenuActivity quick = quickMenu(true);
        // The PIN expiry is set three hours in the past (3 * 3600000 ms), so the due check sends
        // the member to PIN entry.
        new SharedPreferenceManager(quick).setExp_pin(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() - 3 * 3600_000L)));
        assertEquals(LoginPINActivity.class.getName(), homeTab(quick).getComponent().getClassName());

        // no PIN on the server: the create-PIN form
        server.member("budi.santoso").pin = null;
        // The check is made due again before the second dashboard starts.
        new SharedPreferenceTimerApi(quick).setStatusPINTimer("");
        launch(new Intent(RuntimeEnvironment.getApplication(), BottomActivity.class));
        Intent next = runUntilNextScreen(10);
        assertEquals(FormCreatePINActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongTransferPasswordCanBeTypedAgain() {
        server.systemSettings().put("otp_trf_kyw", "0");
        InputWallet form = transferForm("WLT0000000003");
        Intent asked = pay(form, "250000", 10);
        TransferPINActivity pin = launch(asked);
        LoginTest.typePin(pin, "123456");
        // The same steps as confirm, written out here so that a wrong password can be typed before
        // any result screen is awaited.
        runUntil(pin::isFinishing);
        shadowOf(form).receiveResult(asked, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.passwordnya);
        // Differs by one digit from the member's password.
        password.setText("Budi#2023");
        dialog.findViewById(R.id.bt_lanjut_mnv).performClick();
        // The wrong password is reported on the field, and the button stays visible for another
        // try.
        runUntil(() -> password.getError() != null);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.bt_lanjut_mnv).getVisibility());

        password.setText("Budi#2024");
        dialog.findViewById(R.id.bt_lanjut_mnv).performClick();
        assertEquals(NotifTransferWallet.class, nextScreen().getClass());
        assertEquals(1_250_000, server.member("budi.santoso").balance);
        // the transfer's loading dialog is closed with it
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            View root = shown.isShowing() ? ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0) : null;
            assertFalse(root instanceof FrameLayout && ((FrameLayout) root).getChildAt(0) instanceof ProgressBar);
        }
    }

    @Test
    public void aWrongTransferPinCanBeTypedAgain() {
        server.systemSettings().put("otp_trf_kyw", "0");
        TransferPINActivity pin = launch(pay(transferForm("WLT0000000003"), "250000", 10));
        // A PIN other than the member's 123456.
        LoginTest.typePin(pin, "999999");
        // After a wrong PIN the input is emptied, ready for another try.
        runUntil(() -> pin.pin_input.length() == 0);
        runUntilNextScreen(2);
        // the PIN check's full-screen overlay (an empty layout) is gone
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // Dialogs no longer showing are skipped; a showing dialog whose content is an empty
            // LinearLayout would be the overlay.
            View root = shown.isShowing() ? ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0) : null;
            assertFalse(root instanceof LinearLayout && ((LinearLayout) root).getChildCount() == 0);
        }
    }
}
