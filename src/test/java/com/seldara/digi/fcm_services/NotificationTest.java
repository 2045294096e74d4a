package com.seldara.digi.fcm_services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.repositories.MemberRepository;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.CekDeviceIdFCMActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi.DashboardNotificationActivity;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.notifikasi.NotificationDetailMessageActivity;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;
import com.seldara.digi.member.ui.member_splashscreen.SplashActivity;
import com.seldara.digi.member.ui.member_splashscreen.SplashActivityDigi;
import com.seldara.digi.member.ui.member_startedpage.StartedPage;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;
import com.seldara.digi.webview_modul.openurlwebview.PKMEventUrlActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Location calls go to ShadowLocationServices so the dashboard gets the fixed point set in
 * device().
 */
@Config(shadows = ShadowLocationServices.class)
public class NotificationTest extends AppTestBase {

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // The login records this serial; tapOnThisDeviceOpensTheRoutedScreen checks it in
        // deviceTracks.
        sim(LoginTest.BUDI_SIM);
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
        // Static fields outlive a test in the same JVM, so they are cleared to keep one test's
        // location from leaking into the next.
        HomeFragment.latitudenya = "";
        HomeFragment.longitudenya = "";
    }

    /** Budi logged in by OTP, on the dashboard host the quick menu's "Beranda" opens. */
    private static BottomActivity dashboard(String user, String password, String phone) {
        // otpLogin returns the screen reached after login, here taken to be the quick menu.
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin(user, password, phone);
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        return nextScreen();
    }

    /** The bell on the home tab: the inbox screen, once its list has come. */
    private static DashboardNotificationActivity inbox(BottomActivity bottom) {
        HomeFragment home = (HomeFragment) bottom.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAB_KEY);
        // Drops intents queued earlier, so nextScreen takes the bell's intent.
        app().clearNextStartedActivities();
        home.getView().findViewById(R.id.btn_notifikasi).performClick();
        DashboardNotificationActivity inbox = nextScreen();
        // the list's answer leaves one panel shown: the list or the no-data one
        runUntil(() -> (inbox.nested_scroll_view.getVisibility() == View.VISIBLE) != (inbox.not_data.getVisibility() == View.VISIBLE));
        return inbox;
    }

    /** The row the list shows at a position, as its adapter builds it. */
    @SuppressWarnings("unchecked")
    private static View row(DashboardNotificationActivity inbox, int position) {
        RecyclerView rv = inbox.findViewById(R.id.notification_recylerview);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = rv.getAdapter();
        // Makes and binds a new holder on each call, so the returned row carries the adapter's
        // click handlers without layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static JsonObject stored(String id) {
        // These are the server's live records, so edits such as the one in
        // emptyOrWithdrawnNotificationsAreHandled change its later answers.
        for (JsonObject n : server.notifications()) {
            if (id.equals(n.get("id").getAsString())) {
                return n;
            }
        }
        throw new AssertionError("no notification " + id);
    }

    @Test
    public void inboxListsMyNotificationsAndOpensTheirTargets() {
        DashboardNotificationActivity inbox = inbox(dashboard("budi.santoso", "Budi#2024", "081200000001"));
        RecyclerView rv = inbox.findViewById(R.id.notification_recylerview);
        assertEquals(2, rv.getAdapter().getItemCount());
        View first = row(inbox, 0);
        assertEquals("Gaji Desember telah masuk", ((TextView) first.findViewById(R.id.notif_item_header)).getText().toString());
        assertEquals("15 Des,  08:30", ((TextView) first.findViewById(R.id.notif_item_date)).getText().toString());

        // the newest one leads to a screen: the wallet history tab; the server marks it read
        app().clearNextStartedActivities();
        first.findViewById(R.id.item_list_notif).performClick();
        Intent opened = runUntilNextScreen(10);
        assertEquals(BottomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("history_transaksi", opened.getStringExtra(BottomActivity.EXTRA_TARGET_FRAGMENT));
        assertTrue(stored("1").get("read").getAsBoolean());
        assertFalse(stored("2").get("read").getAsBoolean());

        // the older one carries a link: the web view with it
        row(inbox, 1).findViewById(R.id.item_list_notif).performClick();
        opened = runUntilNextScreen(10);
        assertEquals(PKMEventUrlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news.pnm.example/2", opened.getStringExtra("url"));
        assertTrue(stored("2").get("read").getAsBoolean());

        // copying a message
        row(inbox, 0).findViewById(R.id.btn_copy_nova).performClick();
        assertEquals("Berhasil di Copy !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyOrWithdrawnNotificationsAreHandled() {
        // a notification withdrawn after the list came: the maintenance screen with the API error
        DashboardNotificationActivity budi = inbox(dashboard("budi.santoso", "Budi#2024", "081200000001"));
        // After this the server sees notification 1 as another user's, while the list shown still
        // offers it.
        stored("1").addProperty("username", "andi.wijaya");
        app().clearNextStartedActivities();
        row(budi, 0).findViewById(R.id.item_list_notif).performClick();
        Intent opened = runUntilNextScreen(10);
        assertEquals(NotifMaintenance.class.getName(), opened.getComponent().getClassName());
        assertEquals("Kesalahan Pada API", opened.getStringExtra("message"));
        // The failed open leaves the record unread.
        assertFalse(stored("1").get("read").getAsBoolean());

        // a member without notifications: the no-data panel
        DashboardNotificationActivity demo = inbox(dashboard("demo_user", "Demo#2024", "081200000004"));
        assertEquals(View.VISIBLE, demo.not_data.getVisibility());
        assertEquals(View.GONE, demo.nested_scroll_view.getVisibility());
    }

    @Test
    public void notificationMessageScreenShowsTheMessage() {
        // The login fills the stored username that the detail screen shows.
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        Bundle bundle = new Bundle();
        bundle.putString("title", "Gaji Desember telah masuk");
        bundle.putString("message", "Saldo dompet anda bertambah.");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationDetailMessageActivity.class);
        // The detail screen reads title and message from a Bundle under "presenceBundle", not from
        // plain extras.
        intent.putExtra("presenceBundle", bundle);
        NotificationDetailMessageActivity detail = launch(intent);
        List<String> texts = visibleTexts(detail);
        assertTrue(texts.contains("budi.santoso"));
        assertTrue(texts.contains("Gaji Desember telah masuk"));
        assertTrue(texts.contains("Saldo dompet anda bertambah."));
        detail.findViewById(R.id.btn_konfirmasi).performClick();
        assertTrue(detail.isFinishing());
    }

    /**
     * A tray notification's tap, as Firebase hands it over while the app is in the background: the
     * launcher with the message's data as extras; the device check is the screen it reaches.
     */
    private static CekDeviceIdFCMActivity tapped(String title, String screen, String url) {
        // Extras carry the message's data; empty strings stand for fields the message lacks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivityDigi.class);
        intent.putExtra("title", title);
        intent.putExtra("screen", screen);
        intent.putExtra("url", url);
        app().clearNextStartedActivities();
        launch(intent);
        // Splash hands over to SplashActivity, and from there nextScreen reaches the device check.
        SplashActivity splash = nextScreen();
        return nextScreen();
    }

    @Test
    public void tapOnThisDeviceOpensTheRoutedScreen() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        assertEquals(LoginTest.BUDI_SIM, server.deviceTracks().get("budi.santoso"));

        // The device check then starts the routed screen, which the next line collects.
        tapped("Gaji Desember", "profile", "");
        Intent opened = runUntilNextScreen(10);
        assertEquals(BottomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("profile", opened.getStringExtra(BottomActivity.EXTRA_TARGET_FRAGMENT));
        // The routed intent carries "backfromfcm" as both its key and its value.
        assertEquals("backfromfcm", opened.getStringExtra("backfromfcm"));

        // An empty screen with a url opens the web view instead of a dashboard tab.
        tapped("Promo", "", "https://promo.pnm.example/akhir-tahun");
        opened = runUntilNextScreen(10);
        assertEquals(PKMEventUrlActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://promo.pnm.example/akhir-tahun", opened.getStringExtra("url"));
    }

    @Test
    public void tapAfterALoginElsewhereLogsOutSilently() {
        Activity after = LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        runUntilNextScreen(2); // the login's own saving has finished
        // Budi has since logged in on another phone
        server.deviceTracks().put("budi.santoso", "89620000000000000099");

        tapped("Gaji Desember", "profile", "");
        Intent opened = runUntilNextScreen(10);
        assertEquals(StartedPage.class.getName(), opened.getComponent().getClassName());
        assertEquals("Anda terdeteksi login di Device lain ..!", ShadowToast.getTextOfLatestToast());
        // The silent logout removes the stored members and empties the username.
        assertTrue(new MemberRepository(after).getMembers().isEmpty());
        String user = new SharedPreferenceManager(after).getUserName();
        assertTrue(user == null || user.isEmpty());
    }

    @Test
    public void tapAfterTheSessionExpiredRenewsItAndOpensTheRoutedScreen() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        runUntilNextScreen(2); // the login's own saving has finished
        // The tokens from the login no longer pass, yet the tap still reaches the profile tab, so
        // the device check renews the session before routing.
        server.expireJwts();

        tapped("Gaji Desember", "profile", "");
        Intent opened = runUntilNextScreen(10);
        assertEquals(BottomActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("profile", opened.getStringExtra(BottomActivity.EXTRA_TARGET_FRAGMENT));
    }
}
