/*
 * Tests each start from the device state in @Before and log in through the OTP helper. They then
 * either enter through the module status screen, which forwards to the hub or to the maintenance
 * notice, or launch a screen directly. Scanning skips the camera: a ZXing Result is handed
 * straight to the scanner's handler. Each test checks the next started screen, toasts, list rows,
 * and the attendance records the test server saved.
 */
package com.seldara.digi.member.ui.member_ems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_list_more.ListMenuMorePNM;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.ppob_modul.ui.ppob_notif.NotifMaintenance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Events (EMS): the list of running events, attending one by its QR code, the upcoming events and the history. */
@Config(shadows = ShadowLocationServices.class)
public class EventTest extends AppTestBase {

    @Before
    public void device() {
        // CAMERA is granted along with phone and location, because the QR scanner screen needs it.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA);
        sim(LoginTest.BUDI_SIM);
        // This fix is what attendance saves: the test below expects its latitude, as the string
        // "-6.2088", in the stored record.
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2088, 106.8456);
    }

    /** Budi logged in, through the dashboard's events entry to the events hub. */
    private static EmsActivity events() {
        // The status screen forwards to the hub when the module is enabled, and that forwarded
        // screen is returned.
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        launch(EmsCekStatusModul.class);
        return nextScreen();
    }

    /**
     * Waits until the adapter is set, then measures and lays the list out at 1080 by 1920, so
     * child views exist for getChildAt even if no layout pass has run.
     */
    private static RecyclerView listOf(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        runUntil(() -> list.getAdapter() != null);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The scanner reads a QR code, as the camera library hands it over. */
    private static void scan(EmsQrActivity scanner, String qr) {
        // Only the text and the QR format are set; the raw bytes and result points are null.
        scanner.handleResult(new Result(qr, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void menuShowsTheEventsRunningNow() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        ListMenuMorePNM menu = launch(ListMenuMorePNM.class);
        app().clearNextStartedActivities(); // the first start asks for the location permissions
        menu.findViewById(R.id.btn_ems).performClick();
        EmsActivity hub = nextScreen();
        RecyclerView list = listOf(hub);
        // Only one event is running, so the list holds exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Jalan Sehat HUT PNM", text(list.getChildAt(0), R.id.title_event));
        assertEquals("Kantor Pusat PNM, Jakarta", text(list.getChildAt(0), R.id.lokasi_event));
    }

    @Test
    public void attendingAnEventByItsQrIsSavedAndShownInTheHistory() {
        EmsActivity hub = events();
        listOf(hub).getChildAt(0).findViewById(R.id.lyt_parent_ems_list).performClick();
        EmsEventActivity event = nextScreen();
        // The event is identified to the detail screen by the "id_event" extra.
        assertEquals("EVT-HUT-PNM", event.getIntent().getStringExtra("id_event"));
        // The event name is filled in after the screen opens, so the test waits for it.
        runUntil(() -> "Jalan Sehat HUT PNM".equals(text(event.getWindow().getDecorView(), R.id.nama_event)));

        event.findViewById(R.id.ems_scan_qr).performClick();
        EmsQrActivity scanner = nextScreen();
        scan(scanner, "EVT-HUT-PNM");
        EmsKonfirmasiEventActivity confirm = nextScreen();
        assertTrue(visibleTexts(confirm).contains("Jalan Sehat HUT PNM"));
        assertTrue(visibleTexts(confirm).contains("3201010101900001"));
        confirm.findViewById(R.id.btn_konfirmasi_event).performClick();

        EmsQrPasswordActivity password = nextScreen();
        ((EditText) password.findViewById(R.id.verify_password_edittext)).setText("Budi#2024");
        password.findViewById(R.id.verify_password_button).performClick();
        assertEquals(EmsNotifEventBerhasil.class, nextScreen().getClass());

        // Exactly one attendance record is saved, holding the event id, the username and the
        // latitude of the fixed location.
        assertEquals(1, server.eventAttendance().size());
        JsonObject saved = server.eventAttendance().get(0);
        assertEquals("EVT-HUT-PNM", saved.get("idEvent").getAsString());
        assertEquals("budi.santoso", saved.get("username").getAsString());
        assertEquals("-6.2088", saved.get("latitude").getAsString());

        // The hub is still alive, so its history button opens the list of attended events.
        hub.findViewById(R.id.btn_ems_riwayat).performClick();
        EmsRiwayatActivity history = nextScreen();
        RecyclerView rows = listOf(history);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Jalan Sehat HUT PNM", text(rows.getChildAt(0), R.id.event_title));
    }

    @Test
    public void upcomingEventsAreListed() {
        EmsActivity hub = events();
        hub.findViewById(R.id.btn_ems_upcoming).performClick();
        EmsUpcomingEventActivity upcoming = nextScreen();
        RecyclerView list = listOf(upcoming);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Townhall Akhir Tahun", text(list.getChildAt(0), R.id.nama_event));
    }

    @Test
    public void scanAndPasswordRulesRefuseAttendance() {
        // Only the login matters here; the returned hub is not used.
        events();
        // a code that is no event, and an event that is over
        EmsQrActivity scanner = launch(new Intent(RuntimeEnvironment.getApplication(), EmsQrActivity.class));
        // A code that matches no event leads to the finished-event notice with a not-recognised
        // message.
        scan(scanner, "BUKAN-EVENT");
        Activity refused = nextScreen();
        assertEquals(EmsNotifEventSelesai.class, refused.getClass());
        assertTrue(visibleTexts(refused).contains("QR Code event tidak dikenali."));
        // A known event that has already ended is refused on the same notice screen.
        scan(launch(new Intent(RuntimeEnvironment.getApplication(), EmsQrActivity.class)), "EVT-RAKER");
        assertTrue(visibleTexts(nextScreen()).contains("Event sudah selesai."));

        // the password screen checks the password before anything is saved
        scan(launch(new Intent(RuntimeEnvironment.getApplication(), EmsQrActivity.class)), "EVT-HUT-PNM");
        EmsKonfirmasiEventActivity confirm = nextScreen();
        confirm.findViewById(R.id.btn_konfirmasi_event).performClick();
        EmsQrPasswordActivity password = nextScreen();
        // An empty password is refused with a toast before any request to save is made.
        password.findViewById(R.id.verify_password_button).performClick();
        assertEquals("Input password terlebih dahulu", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.verify_password_edittext)).setText("salah");
        password.findViewById(R.id.verify_password_button).performClick();
        assertEquals("Password yang anda input salah ..!!", ShadowToast.getTextOfLatestToast());
        // Neither the empty nor the wrong password saved an attendance.
        assertTrue(server.eventAttendance().isEmpty());

        // attended once; a second time is refused
        ((EditText) password.findViewById(R.id.verify_password_edittext)).setText("Budi#2024");
        password.findViewById(R.id.verify_password_button).performClick();
        assertEquals(EmsNotifEventBerhasil.class, nextScreen().getClass());
        // Pressing the button again with the same password is refused as already attended, and the
        // record count stays at one.
        password.findViewById(R.id.verify_password_button).performClick();
        Activity again = nextScreen();
        assertEquals(EmsNotifEventSelesai.class, again.getClass());
        assertTrue(visibleTexts(again).contains("Anda sudah melakukan presensi pada event ini."));
        assertEquals(1, server.eventAttendance().size());
    }

    @Test
    public void eventsUnderMaintenanceShowTheNotice() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // Setting the module's status to 0 and giving it a message makes the status screen open
        // the maintenance notice, which shows that message.
        server.moduleSettings().get("pnm_events").status = 0;
        server.moduleSettings().get("pnm_events").message = "Event sedang dalam pemeliharaan.";
        launch(EmsCekStatusModul.class);
        Activity notice = nextScreen();
        assertEquals(NotifMaintenance.class, notice.getClass());
        assertTrue(visibleTexts(notice).contains("Event sedang dalam pemeliharaan."));

        ListMenuMorePNM menu = launch(ListMenuMorePNM.class);
        app().clearNextStartedActivities(); // the first start asks for the location permissions
        menu.findViewById(R.id.btn_ems).performClick();
        // The events button in the more-menu is blocked by the same module setting.
        assertEquals(NotifMaintenance.class, nextScreen().getClass());
    }
}
