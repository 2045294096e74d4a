/*
 * Robolectric tests of the app's attendance flows against a local test server. They cover QR
 * check-in from the home tab, outside-office check-in at the nearest office, a password-only
 * outside-office screen, face-recognition check-in with its training mode, location tracking after
 * check-in and the attendance history views. The device position is whatever
 * ShadowLocationServices.lastLocation holds: device() sets it and some tests overwrite it. Face
 * frames are grey-scale NV21 images built by face(). Helpers chain login, home tab, screening
 * gate, scanner, question step and password step. Most tests start with one call, then check the
 * screens shown and what the server recorded: check-ins, answers, face samples and tracked
 * positions.
 */
package com.seldara.digi.member.ui.member_presensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.common.model.SharedPreferenceTimerApi;
import com.seldara.digi.facerecog.CustomAlert_Class;
import com.seldara.digi.facerecog.CustomDialogClass;
import com.seldara.digi.facerecog.CustomDialogFailedClass;
import com.seldara.digi.facerecog.java.LivePreviewActivity;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.CekScreeningCovid19;
import com.seldara.digi.member.ui.member_dashboard.fragmentdashboard.beranda.HomeFragment;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_notif.NotifPresensiBerhasil;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagalQrCode;
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFRResultActivity;
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFRvalidasiMoodActivity;
import com.seldara.digi.member.ui.member_presensi.fr_presensi.AbsenceFaceRecogActivity;
import com.seldara.digi.member.ui.member_presensi.history_presensi.HistoryPresensiListActivity;
import com.seldara.digi.member.ui.member_presensi.history_presensi.HistoryPresensikuPnmDigiActivity;
import com.seldara.digi.member.ui.member_presensi.ots_presensi.AbsenceOTSFindLocActivity;
import com.seldara.digi.member.ui.member_presensi.ots_presensi.AbsenceOTSPasswordActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;
import com.seldara.digi.member.ui.member_presensi.tracker.TrackerJobService;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * ShadowLocationServices replaces the location provider for every test in the class, so the app
 * reads the position the test sets.
 */
@Config(shadows = ShadowLocationServices.class)
public class AttendanceTest extends AppTestBase {
    /** Where the office QR codes of the seed hang. */
    static final double PUSAT_LAT = -6.2088, PUSAT_LON = 106.8456;

    @Before
    public void device() {
        // Phone state, both location levels and camera are granted up front so flows do not stop
        // at prompts; some screens still start a permission request intent, which the helpers take
        // off the queue.
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        sim(LoginTest.BUDI_SIM);
        // Budi stands in the head office's lobby, some 20 m from its QR code
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT - 0.0001, PUSAT_LON + 0.0001);
    }

    /** Logged in by OTP, on the home tab. */
    private static BottomActivity home(String user, String password, String phone) {
        // For this member the screen after the OTP login is the quick menu, whose home button
        // opens the bottom-navigation activity.
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin(user, password, phone);
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        BottomActivity bottom = nextScreen();
        // The attendance button lives in the home tab's fragment and appears after the activity
        // starts, so the test waits until it can be found.
        runUntil(() -> bottom.findViewById(R.id.btn_home_presensi) != null);
        return bottom;
    }

    /** The home tab's attendance button, through the screening gate, opens the scanner. */
    private static AbsenceQrActivity scanner(BottomActivity bottom) {
        bottom.findViewById(R.id.btn_home_presensi).performClick();
        // The button first opens the screening gate, which opens the scanner without any input
        // from the test; both screens are taken in order.
        CekScreeningCovid19 gate = nextScreen();
        return nextScreen();
    }

    /** Budi logged in by OTP; the scanner from the home tab. */
    private static AbsenceQrActivity scanner() {
        return scanner(home("budi.santoso", "Budi#2024", "081200000001"));
    }

    /** What the camera library does when it decodes a code: the scanner's result callback. */
    private static void scan(AbsenceQrActivity scanner, String code) {
        // Calls the callback the camera library calls after decoding, with no raw bytes or result
        // points, so no camera is needed.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** Picks an answer (0-based) for each question on the question step and submits them. */
    private static void answer(Activity step, int... answers) {
        // Waits until the adapter holds exactly one row per given answer, so each call also checks
        // how many questions the server sent.
        RecyclerView list = step.findViewById(R.id.pertanyaan_scroll);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == answers.length);
        // answers[q] indexes this array, so every answer value must be 0 to 4; for example
        // answer(step, 0, 1) clicks the first radio of row 0 and the second radio of row 1.
        int[] radios = {R.id.radio_jwb_1, R.id.radio_jwb_2, R.id.radio_jwb_3, R.id.radio_jwb_4, R.id.radio_jwb_5};
        for (int q = 0; q < answers.length; q++) {
            final int position = q;
            // Rows off screen have no view holder until scrolled to, so each row is scrolled into
            // view and waited for before its radio is clicked.
            list.scrollToPosition(position);
            runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(radios[answers[q]]).performClick();
        }
        step.findViewById(R.id.submit_jawab_button).performClick();
    }

    /** The answers the stand-in recorded, as question=answer. */
    private static List<String> answers() {
        List<String> out = new java.util.ArrayList<>();
        // Each recorded answer becomes text such as "Q1=A11"; tests compare these as sets because
        // the requests arrive in no fixed order.
        for (JsonObject a : server.attendanceAnswers()) out.add(a.get("question_id").getAsString() + "=" + a.get("answer_id").getAsString());
        return out;
    }

    private static boolean dialogShows(String text) {
        // The dialog's texts are joined by toString and searched, so the wanted text may be part
        // of a longer message; the dialog must also still be showing.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().toString().contains(text);
    }

    /** Budi scans the head office's code and answers the questions; the password step is next. */
    private static AbsenceQrPasswordActivity scannedAtTheOffice() {
        return scannedAtTheOffice(home("budi.santoso", "Budi#2024", "081200000001"));
    }

    private static AbsenceQrPasswordActivity scannedAtTheOffice(BottomActivity bottom) {
        // This office code is within the allowed radius of the position set in device(), so the
        // scan leads straight to the question and password step.
        scan(scanner(bottom), "PNMQR-PUSAT-01");
        AbsenceQrPasswordActivity step = nextScreen();
        // Answer indexes 0 and 1 are recorded by the server as Q1=A11 and Q2=A22.
        answer(step, 0, 1);
        return step;
    }

    private static void typePassword(AbsenceQrPasswordActivity step, String password) {
        // The password field becomes visible only once the step is ready, so the test waits for
        // that before typing.
        runUntil(() -> step.findViewById(R.id.lin_password).getVisibility() == View.VISIBLE);
        ((EditText) step.findViewById(R.id.verify_password_edittext)).setText(password);
        step.findViewById(R.id.verify_password_button).performClick();
    }

    @Test
    public void qrCheckInAnswersTheQuestionsAndIsRecorded() {
        AbsenceQrPasswordActivity step = scannedAtTheOffice();
        // The answers are sent while the questions are answered, before any password is typed.
        runUntil(() -> server.attendanceAnswers().size() == 2);
        // one request per answer, in no fixed order
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("Q1=A11", "Q2=A22")), new java.util.TreeSet<>(answers()));

        // The right password records the check-in and opens the success screen, which shows the
        // member's name, employee id and office address.
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        List<String> texts = visibleTexts(done);
        assertTrue(texts.toString(), texts.contains("Budi Santoso"));
        assertTrue(texts.toString(), texts.contains("3201010101900001"));
        assertTrue(texts.toString(), texts.contains("Gedung Arthaloka Lt. 3"));

        // Exactly one check-in goes through checkin/v3. It carries the scanned office's location
        // and the device latitude from device(); since no deviation was chosen,
        // attendanceDeviation is JSON null.
        assertEquals(1, server.checkIns().size());
        JsonObject in = server.checkIns().get(0);
        assertEquals("checkin/v3", in.get("via").getAsString());
        assertEquals("3201010101900001", in.get("employeeId").getAsString());
        assertEquals("PNM Pusat", in.get("checkInLocation").getAsString());
        assertEquals(PUSAT_LAT - 0.0001, in.get("checkInLat").getAsDouble(), 1e-9);
        assertTrue(in.get("attendanceDeviation").isJsonNull());
        // the member's tracking config was fetched and location tracking scheduled
        runUntil(() -> new SharedPreferenceManager(done).isTrackingInProgress());
        // The interval of 30 comes from the member's tracking config on the server; the tracking
        // test checks the scheduled job runs every 30 minutes.
        assertEquals(30, new SharedPreferenceManager(done).getRepeatingTimeForTracking());
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneChecksInOnce() {
        AbsenceQrPasswordActivity step = scannedAtTheOffice();
        typePassword(step, "Salah#2024");
        // A wrong password shows only a toast: the button stays enabled for another try and
        // nothing is recorded.
        runUntil(() -> "Password yang anda input salah ..!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(step.findViewById(R.id.verify_password_button).isEnabled());
        assertEquals(0, server.checkIns().size());

        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        // The failed attempt added no record, so the right password gives exactly one.
        assertEquals(1, server.checkIns().size());
    }

    @Test
    public void secondCheckInOfTheDayIsRecordedAsTheLatest() {
        typePassword(scannedAtTheOffice(), "Budi#2024");
        // The first success screen is taken off the queue so the next nextScreen returns the
        // second check-in's screens.
        nextScreen();
        // once more, from a new scan
        AbsenceQrActivity again = launch(AbsenceQrActivity.class);
        // A second scan of the same office, answered 0 and 0 this time.
        scan(again, "PNMQR-PUSAT-01");
        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 0, 0);
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        assertEquals(2, server.checkIns().size());
        // Both check-ins fall on the same attendanceDate, which the history must group as one day.
        assertEquals(server.checkIns().get(0).get("attendanceDate"), server.checkIns().get(1).get("attendanceDate"));

        // the history lists the day once, with both check-ins, the latest first
        HistoryPresensiListActivity history = launch(HistoryPresensiListActivity.class);
        RecyclerView days = history.findViewById(R.id.recyclerView);
        // The history loads after launch, so the test waits for the adapter and the first row.
        runUntil(() -> days.getAdapter() != null && days.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, days.getAdapter().getItemCount());
        View today = days.findViewHolderForAdapterPosition(0).itemView;
        String date = server.checkIns().get(0).get("attendanceDate").getAsString();
        // attendanceDate is year-month-day and the list shows the day as day-month-year, built
        // here from the three substrings.
        assertEquals(date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4),
                ((TextView) today.findViewById(R.id.name)).getText().toString());
        // The first 19 characters of the later check-in's checkInTimeStr, date and time to the
        // second, must show as the last attendance, so the newest entry comes first.
        assertEquals(server.checkIns().get(1).get("checkInTimeStr").getAsString().substring(0, 19),
                ((TextView) today.findViewById(R.id.absen_terakhir)).getText().toString());
        // The hours column has one line per check-in, two here.
        assertEquals(2, ((TextView) today.findViewById(R.id.jam_hist)).getText().toString().split("\n").length);
    }

    @Test
    public void officeOfAnotherEntityIsConfirmedAndTheDeviationRecorded() {
        // Budi (head office) is at the Bandung branch and scans its code
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.9176, 107.6190);
        AbsenceQrActivity scanner = scanner();
        scan(scanner, "PNMQR-BDG-01");
        // Scanning an office of another entity than the member's asks for confirmation first; the
        // positive button continues to the password step.
        runUntil(() -> dialogShows("Anda presensi di lokasi di luar entitas terdaftar"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AbsenceQrPasswordActivity step = nextScreen();
        Spinner reasons = step.findViewById(R.id.spinner_deviasi);
        // Two deviation reasons are loaded from the server; index 1, the second, is the one the
        // success screen and the record must carry.
        runUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
        reasons.setSelection(1);
        answer(step, 0, 0);
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertEquals("Kunjungan nasabah", ((TextView) done.findViewById(R.id.alasan_diluar)).getText().toString());
        assertTrue(visibleTexts(done).contains("Cabang Bandung Jl. Asia Afrika"));

        JsonObject in = server.checkIns().get(0);
        assertEquals("Kunjungan nasabah", in.get("attendanceDeviation").getAsString());
        // The record names the scanned branch as the location, not the member's own office.
        assertEquals("PNM Cabang Bandung", in.get("checkInLocation").getAsString());
    }

    @Test
    public void mockLocationIsNeverUsed() {
        Location fake = ShadowLocationServices.at(PUSAT_LAT, PUSAT_LON);
        fake.setMock(true);
        ShadowLocationServices.lastLocation = fake;
        AbsenceQrActivity scanner = scanner();
        // A position flagged as mock makes the scanner warn in a dialog as it opens.
        runUntil(() -> dialogShows("Anda menggunakan mock/fake location"));
        // a scan waits for a real position: nothing is checked, no screen opens
        scan(scanner, "PNMQR-PUSAT-01");
        // No screen opens within three units of waiting and no check-in is recorded, so the scan
        // was held back.
        assertNull(runUntilNextScreen(3));
        assertEquals(0, server.checkIns().size());
    }

    @Test
    public void scanOutsideTheRadiusOrOfAnUnknownCodeFailsAndTryAgainReopensTheScanner() {
        // 2 km away from the office
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        // 0.018 degrees of latitude is about 2 km, one degree being about 111 km, which is outside
        // the allowed radius, so the scan fails.
        AbsenceQrActivity scanner = scanner();
        scan(scanner, "PNMQR-PUSAT-01");
        NotifPresensiGagalQrCode failed = nextScreen();
        assertEquals("Anda presensi di luar radius yang diizinkan..!!", ((TextView) failed.findViewById(R.id.ups_seperti)).getText().toString());

        // Try again reopens the scanner; an unknown code then fails with its own message, and
        // neither attempt records a check-in.
        failed.findViewById(R.id.btnTryAgain).performClick();
        AbsenceQrActivity again = nextScreen();
        scan(again, "NOT-AN-OFFICE");
        NotifPresensiGagalQrCode unknown = nextScreen();
        assertEquals("QR Code presensi tidak dikenali. Silahkan scan QR Code presensi kantor anda.",
                ((TextView) unknown.findViewById(R.id.ups_seperti)).getText().toString());
        assertEquals(0, server.checkIns().size());
    }

    /** Budi logged in; the outside-office check-in screen opened (its caller is not in the app). */
    private static AbsenceOTSFindLocActivity outsideOffice(String user, String password, String phone) {
        // Only the session matters here; the screen that follows the login is not used.
        LoginTest.otpLogin(user, password, phone);
        AbsenceOTSFindLocActivity find = launch(AbsenceOTSFindLocActivity.class);
        // its first run asks the system for the location and camera permissions (granted already)
        Intent ask = app().getNextStartedActivity();
        // Taking the request intent off the queue lets the caller's nextScreen see the screen that
        // comes after it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        return find;
    }

    @Test
    public void outsideOfficeCheckInFindsTheNearestPlaceAndIsRecorded() {
        AbsenceOTSFindLocActivity find = outsideOffice("budi.santoso", "Budi#2024", "081200000001");
        // The label text tells the two cases apart: this one when an office is found within range,
        // another when only the nearest office too far away is named.
        runUntil(() -> "Lokasi Kantor ditemukan : ".contentEquals(((TextView) find.findViewById(R.id.find_location)).getText()));
        assertEquals("Gedung Arthaloka Lt. 3\nKantor Pusat PNM", ((TextView) find.findViewById(R.id.loc_tempat)).getText().toString());
        // The continue button leads to the same question and password step the QR flow uses.
        find.findViewById(R.id.btn_lanjut).performClick();

        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 1, 2);
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        assertEquals(1, server.checkIns().size());
        assertEquals("PNM Pusat", server.checkIns().get(0).get("checkInEntity").getAsString());
        // The answer indexes 1 and 2 are recorded as Q1=A12 and Q2=A23.
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("Q1=A12", "Q2=A23")), new java.util.TreeSet<>(answers()));
    }

    @Test
    public void outsideTheRadiusOnlyWhitelistedMembersMayCheckIn() {
        // 2 km from the head office: Budi is refused
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        AbsenceOTSFindLocActivity find = outsideOffice("budi.santoso", "Budi#2024", "081200000001");
        // Out of range the screen still names the nearest office, but under the too-far label, and
        // no check-in is made.
        runUntil(() -> "Lokasi Kantor ACME terdekat : ".contentEquals(((TextView) find.findViewById(R.id.find_location)).getText()));
        assertEquals("Gedung Arthaloka Lt. 3\nKantor Pusat PNM", ((TextView) find.findViewById(R.id.loc_tempat)).getText().toString());
        assertEquals(0, server.checkIns().size());
    }

    @Test
    public void reloadingOutsideTheRadiusTakesAwayTheWayOn() {
        AbsenceOTSFindLocActivity find = outsideOffice("budi.santoso", "Budi#2024", "081200000001");
        TextView found = find.findViewById(R.id.find_location);
        runUntil(() -> "Lokasi Kantor ditemukan : ".contentEquals(found.getText()));
        // Budi walks 2 km away and reloads
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        // Reloading reads the new position; out of range, the continue button is hidden so the
        // member can no longer go on.
        find.findViewById(R.id.btn_reload).performClick();
        runUntil(() -> "Lokasi Kantor ACME terdekat : ".contentEquals(found.getText()));
        assertEquals(View.GONE, find.findViewById(R.id.btn_lanjut).getVisibility());
    }

    @Test
    public void whitelistedMemberChecksInFarFromTheOffice() {
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        // This member is on the list allowed to check in outside the radius, so the same 2 km
        // position gives the found label and a way on.
        AbsenceOTSFindLocActivity find = outsideOffice("demo_user", "Demo#2024", "081200000004");
        runUntil(() -> "Lokasi Kantor ditemukan : ".contentEquals(((TextView) find.findViewById(R.id.find_location)).getText()));
        find.findViewById(R.id.btn_lanjut).performClick();
        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 0, 0);
        typePassword(step, "Demo#2024");
        nextScreen();
        assertEquals("3201010101950004", server.checkIns().get(0).get("employeeId").getAsString());
    }

    @Test
    public void bprMemberChecksInAndTheHomeCardShowsTheTime() {
        // Wulan (BPR Mitra Madani) on her phone, in her office's lobby
        sim("89620000000000000088");
        // A member of a BPR entity, with her own SIM and a position in her office's lobby.
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2251, 106.8001);
        BottomActivity bottom = home("wulan.sari", "Wulan#2024", "081200000008");
        TextView arrival = bottom.findViewById(R.id.tgl_last_absen), departure = bottom.findViewById(R.id.tgl_last_absen_pulang);
        // the card has asked the BPR back office (there is nothing yet)
        runUntil(() -> new SharedPreferenceTimerApi(bottom).getLastPresenceTimer() != null);
        assertEquals("belum ada data", arrival.getText().toString());

        scan(scanner(bottom), "BPRQR-MM-01");
        AbsenceQrPasswordActivity step = nextScreen();
        // This office's step takes only the password; no questions are answered.
        typePassword(step, "Wulan#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertEquals(1, server.checkIns().size());
        JsonObject in = server.checkIns().get(0);
        // Such members are recorded through the bpr route, with the BPR office as location.
        assertEquals("bpr", in.get("via").getAsString());
        assertEquals("BPR Mitra Madani", in.get("checkInLocation").getAsString());
        // Characters 11 to 18 of checkInTimeStr are the time of day, HH:mm:ss, which ends the
        // success screen's time text.
        String time = in.get("checkInTimeStr").getAsString().substring(11, 19);
        assertTrue(((TextView) done.findViewById(R.id.waktu_presensi)).getText().toString().endsWith(time));

        // back home, a pull to refresh: the card shows the check-in, as arrival before 13:00
        done.findViewById(R.id.btn_home).performClick();
        pullToRefresh(bottom);
        // The hour decides the field: before 13 the check-in shows as arrival, from 13 on as
        // departure, and the other field keeps its empty text.
        TextView shown = Integer.parseInt(time.substring(0, 2)) < 13 ? arrival : departure;
        runUntil(() -> time.contentEquals(shown.getText()));
        assertEquals("belum ada data", (shown == arrival ? departure : arrival).getText().toString());

        // her attendance history, as the BPR back office keeps it
        RecyclerView days = launch(HistoryPresensiListActivity.class).findViewById(R.id.recyclerView);
        // One day in the history, read from the BPR back office records.
        runUntil(() -> days.getAdapter() != null && days.getAdapter().getItemCount() == 1);
    }

    /** What the home tab's pull-to-refresh gesture ends in. */
    public static void pullToRefresh(BottomActivity bottom) {
        try {
            // SwipeRefreshLayout keeps its listener in the private mListener field with no public
            // getter, so reflection reads it and calls onRefresh, as the end of a pull gesture
            // would.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(bottom.findViewById(R.id.swipe_refresh_home))).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field or denied access fails the test instead of skipping the refresh.
            throw new AssertionError(e);
        }
    }

    /** The device's geocoding service: one address at the asked position. */
    @Implements(Geocoder.class)
    public static class ShadowGeocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Returns one address at exactly the asked coordinates, with fixed locality and admin
            // area, whatever maxResults is.
            Address a = new Address(Locale.getDefault());
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            a.setLocality("Setiabudi");
            a.setAdminArea("DKI Jakarta");
            return Collections.singletonList(a);
        }
    }

    /**
     * This test adds ShadowGeocoding, so the screen's address lookup gets the fixed address above.
     */
    @Test
    @Config(shadows = {ShadowLocationServices.class, ShadowGeocoding.class})
    public void legacyOutsideOfficeCheckInWithPasswordIsRecordedWithItsPosition() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // nothing in the app opens this screen: the bundle its code reads
        Bundle presence = new Bundle();
        // The keys the screen reads from presenceBundle; the employee id and ABS0001 are the
        // seeded member's.
        presence.putString("employeeId", "3201010101900001");
        presence.putString("absensiId", "ABS0001");
        presence.putString("entityName", "PNM Pusat");
        presence.putString("locationName", "PNM Pusat");
        presence.putString("locationNameNotif", "Gedung Arthaloka Lt. 3");
        AbsenceOTSPasswordActivity step = launch(new Intent(RuntimeEnvironment.getApplication(), AbsenceOTSPasswordActivity.class)
                .putExtra("presenceBundle", presence));
        ((EditText) step.findViewById(R.id.verify_password_edittext)).setText("Budi#2024");
        step.findViewById(R.id.verify_password_button).performClick();

        NotifPresensiBerhasil done = nextScreen();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        assertEquals(1, server.checkIns().size());
        JsonObject in = server.checkIns().get(0);
        // This screen sends through the plain checkin route, with the bundle's absensiId and a
        // locations array whose first latitude is the device position.
        assertEquals("checkin", in.get("via").getAsString());
        assertEquals("ABS0001", in.get("absensiId").getAsString());
        assertEquals(PUSAT_LAT - 0.0001, in.getAsJsonArray("locations").get(0).getAsJsonObject().get("lat").getAsDouble(), 1e-9);
    }

    @Test
    public void trackingAfterCheckInSendsTheDevicePositions() {
        typePassword(scannedAtTheOffice(), "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        runUntil(() -> new SharedPreferenceManager(done).isTrackingInProgress());
        // The check-in schedules a periodic job for TrackerJobService every 30 minutes, the
        // tracking interval stored earlier.
        JobInfo job = done.getSystemService(JobScheduler.class).getPendingJob(TrackerJobService.JOB_ID);
        assertEquals(TrackerJobService.class.getName(), job.getService().getClassName());
        assertEquals(30 * 60_000L, job.getIntervalMillis());

        // half an hour on, Budi is at a client's when the system runs the job
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.2001, 106.8201);
        // The job is run directly with null params, as the system would after the interval; it
        // reads the new position and sends it once.
        Robolectric.setupService(TrackerJobService.class).onStartJob(null);
        runUntil(() -> server.trackedPositions().size() == 1);
        JsonObject at = server.trackedPositions().get(0);
        assertEquals("3201010101900001", at.get("employeeId").getAsString());
        assertEquals(-6.2001, at.get("latitude").getAsDouble(), 1e-9);
        assertEquals(106.8201, at.get("longitude").getAsDouble(), 1e-9);
    }

    @Test
    public void historyBannerOnTheHomeTabListsTodaysCheckIn() {
        BottomActivity bottom = home("budi.santoso", "Budi#2024", "081200000001");
        typePassword(scannedAtTheOffice(bottom), "Budi#2024");
        nextScreen().findViewById(R.id.btn_home).performClick();
        // back home, the attendance history banner: the carousel's last page
        HomeFragment homeTab = (HomeFragment) bottom.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAB_KEY);
        runUntil(() -> homeTab.sampleImages.size() == 3);
        ViewPager pages = (ViewPager) homeTab.carouselView.getChildAt(0);
        // Jumps to page 2 with no animation, then waits for layout so page positions are final
        // before the visible one is picked.
        pages.setCurrentItem(2, false);
        runUntil(() -> !pages.isLayoutRequested());
        // Clears activities started earlier so nextScreen returns the one the banner click opens.
        app().clearNextStartedActivities();
        // The ViewPager keeps neighbouring pages as children too, so only the child whose left
        // edge equals scrollX, the page on screen, is clicked.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) pages.getChildAt(i).performClick();
        }
        HistoryPresensikuPnmDigiActivity history = nextScreen();
        assertEquals("3201010101900001", ((TextView) history.findViewById(R.id.profileNik)).getText().toString());
        RecyclerView days = history.findViewById(R.id.tabRecyclerView);
        runUntil(() -> days.getAdapter() != null && days.findViewHolderForAdapterPosition(0) != null);
        View today = days.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(server.checkIns().get(0).get("checkInTimeStr").getAsString().substring(0, 19),
                ((TextView) today.findViewById(R.id.absen_terakhir)).getText().toString());
        // The history row shows the check-in's time to the second and its entity.
        assertEquals("PNM Pusat", ((TextView) today.findViewById(R.id.absen_lokasi)).getText().toString());
    }

    /**
     * A camera frame (NV21, 640 x 480) of a face: a head of the given skin tone and size with dark
     * eyes and mouth, moved by (dx, dy), with sensor noise.
     */
    static byte[] face(int skin, int headWidth, int eyeY, int eyeGap, int mouthY, int dx, int dy, long noise) {
        // NV21 is a w*h luma plane followed by w*h/2 bytes of interleaved chroma, so 640*480*3/2 =
        // 460800 bytes.
        int w = 640, h = 480;
        byte[] frame = new byte[w * h * 3 / 2];
        // A seeded Random makes the same noise value give the same frame on every run.
        Random random = new Random(noise);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) {
                int fx = x - dx, fy = y - dy;
                // head is below 1 inside an ellipse centred at (320, 240) moved by (dx, dy), with
                // half-width headWidth and half-height 180; at the centre it is 0, and at x = 320
                // + headWidth it is exactly 1, so that pixel is still inside.
                double head = Math.pow((fx - 320) / (double) headWidth, 2) + Math.pow((fy - 240) / 180.0, 2);
                // The eyes are two discs of radius 18 at height eyeY, eyeGap left and right of
                // centre; the mouth is a 100 by 20 bar at mouthY.
                boolean eye = Math.hypot(fx - 320 + eyeGap, fy - eyeY) < 18 || Math.hypot(fx - 320 - eyeGap, fy - eyeY) < 18;
                boolean mouth = Math.abs(fx - 320) < 50 && Math.abs(fy - mouthY) < 10;
                // Luma 60 outside the head, 40 for eyes and mouth, the skin value elsewhere; noise
                // in -8..8 is added and the result clamped to 0..255.
                int luma = head > 1 ? 60 : eye || mouth ? 40 : skin;
                frame[y * w + x] = (byte) Math.max(0, Math.min(255, luma + random.nextInt(17) - 8));
            }
        // Every chroma byte is 128, the neutral value, so the frame is grey.
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        return frame;
    }

    /**
     * Reference face: skin 180, half-width 140, centred, noise seed 1; other frames of this face
     * change skin, offset and seed slightly.
     */
    static final byte[] BUDI_FACE = face(180, 140, 190, 55, 320, 0, 0, 1);

    /** The next screen the app opens, past the system's permission requests (granted already). */
    private static <T extends Activity> T nextScreenPastPermissionRequests() {
        Intent next;
        do {
            // Waits up to 30 units for each started activity and skips permission request intents;
            // null after the wait means no screen, which fails the assertion below.
            next = runUntilNextScreen(30);
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        assertTrue("no screen was opened", next != null);
        return launch(next);
    }

    /** The face camera sees a frame, as the camera's preview callback hands it over. */
    private static void show(LivePreviewActivity camera, byte[] frame) {
        // Feeds the frame as the camera preview callback would, with no Camera object.
        camera.onPreviewFrame(frame, null);
    }

    private static CustomAlert_Class nextAlert(Dialog before) {
        // Requires a showing CustomAlert_Class other than the one passed, so the first alert,
        // still the latest, is not taken for the next.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomAlert_Class
                && ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlert_Class) ShadowDialog.getLatestDialog();
    }

    @Test
    public void faceCheckInTrainsTheFaceMatchesItAndRecordsTheMoodAndTheCheckIn() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // nothing in the app opens the face camera first: in training mode, as its dialogs open it
        LivePreviewActivity training = launch(new Intent(RuntimeEnvironment.getApplication(), LivePreviewActivity.class).putExtra("stat", 1));
        show(training, BUDI_FACE);
        CustomAlert_Class saved = nextAlert(null);
        // Samples are kept under ABS0001, the seeded member's absensi id.
        assertEquals(1, server.faceSampleCount("ABS0001"));
        // Answering no keeps training going; a second, shifted frame is saved and its alert asks
        // the member to face down.
        saved.no.performClick();
        show(training, face(190, 140, 190, 55, 320, 6, -4, 2));
        CustomAlert_Class again = nextAlert(saved);
        assertTrue(again.txtd.getText().toString(), again.txtd.getText().toString().contains("Silahkan menghadap bawah"));
        assertEquals(2, server.faceSampleCount("ABS0001"));
        again.no.performClick();

        // attendance mode: the face is recognised
        LivePreviewActivity camera = launch(LivePreviewActivity.class);
        // Without the extra the camera is in attendance mode; a shifted, lighter frame of the same
        // face is matched and one match is recorded.
        show(camera, face(175, 140, 190, 55, 320, -5, 3, 3));
        AbsenceFaceRecogActivity recognised = nextScreen();
        assertEquals("Budi Santoso", ((TextView) recognised.findViewById(R.id.txt_nama_fr)).getText().toString());
        assertEquals(1, server.faceMatches().size());
        // The continue button goes on to the result screen and then, past permission requests, to
        // the question step.
        recognised.findViewById(R.id.btn_lanjut_fr).performClick();

        AbsenceFRResultActivity where = nextScreen();
        // Permission requests come between the result screen and the question step, hence the
        // helper that skips them.
        AbsenceFRvalidasiMoodActivity mood = nextScreenPastPermissionRequests();
        answer(mood, 1, 0);
        NotifPresensiBerhasil done = nextScreenPastPermissionRequests();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("Q1=A12", "Q2=A21")), new java.util.TreeSet<>(answers()));
        // The one key in faceMatches is the match id, which must be marked used and sent as the
        // check-in's faceId.
        String uniq = server.faceMatches().keySet().iterator().next();
        runUntil(() -> server.faceMatches().get(uniq).get("used").getAsBoolean());
        // the check-in goes once, after every answer is saved: no second success screen
        assertNull(runUntilNextScreen(10));
        // No toast says the face match was already used, so the match was not sent a second time.
        assertFalse(ShadowToast.showedToast("Pengenalan wajah ini sudah dipakai untuk presensi."));
        assertEquals(1, server.checkIns().size());
        assertEquals("checkin/fr", server.checkIns().get(0).get("via").getAsString());
        assertEquals(uniq, server.checkIns().get(0).get("faceId").getAsString());
    }

    @Test
    public void faceTrainingTellsWhenTheFaceServerCannotBeReached() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // Points the face client at a closed local port, so saving a sample fails; the alert
        // reports it and no sample is stored.
        System.setProperty("facerecog.server", "127.0.0.1:1");
        LivePreviewActivity training = launch(new Intent(RuntimeEnvironment.getApplication(), LivePreviewActivity.class).putExtra("stat", 1));
        show(training, BUDI_FACE);
        assertEquals("Gagal menyimpan data wajah.", nextAlert(null).txtd.getText().toString());
        assertEquals(0, server.faceSampleCount("ABS0001"));
    }

    @Test
    public void faceCheckInKeepsTheAnswersOfAQuestionnaireLongerThanTheScreen() {
        // Six copies of question 2, with ids Q3 to Q8, make eight questions, more rows than the
        // screen shows at once.
        com.google.gson.JsonArray questions = server.seed().getAsJsonArray("questions");
        for (int n = 3; n <= 8; n++) {
            JsonObject q = questions.get(1).getAsJsonObject().deepCopy();
            q.addProperty("id", "Q" + n);
            questions.add(q);
        }
        // The seed is shared, so the finally block cuts the question list back to its first two
        // even when the test fails.
        try {
            LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
            LivePreviewActivity training = launch(new Intent(RuntimeEnvironment.getApplication(), LivePreviewActivity.class).putExtra("stat", 1));
            show(training, BUDI_FACE);
            nextAlert(null).no.performClick();
            show(launch(LivePreviewActivity.class), face(175, 140, 190, 55, 320, -5, 3, 3));
            AbsenceFaceRecogActivity recognised = nextScreen();
            recognised.findViewById(R.id.btn_lanjut_fr).performClick();
            AbsenceFRResultActivity where = nextScreen();
            AbsenceFRvalidasiMoodActivity mood = nextScreenPastPermissionRequests();
            // the rows past the screen are made while scrolling, after the first answers
            answer(mood, 1, 0, 2, 1, 0, 2, 1, 0);
            // The success screen follows once all eight answers are in.
            assertEquals(NotifPresensiBerhasil.class, nextScreenPastPermissionRequests().getClass());
            runUntil(() -> answers().size() == 8);
            // Copies keep question 2's answer ids, so Q3 answered with index 2 gives A23 and Q8
            // with index 0 gives A21.
            assertTrue(answers().toString(), answers().containsAll(java.util.Arrays.asList("Q1=A12", "Q2=A21", "Q3=A23", "Q8=A21")));
        } finally {
            while (questions.size() > 2) questions.remove(2);
        }
    }

    /** Someone else: a wider, darker face, framed lower. */
    static final byte[] STRANGER_FACE = face(120, 175, 230, 80, 350, 0, 20, 4);

    @Test
    public void faceServerAsksForTrainingFirstAndTakesNoOtherFace() {
        LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        // no face kept yet: the camera offers to save it
        show(launch(LivePreviewActivity.class), BUDI_FACE);
        // With no sample stored, attendance mode shows a dialog offering to register the face; yes
        // opens the camera in training mode.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogClass && ShadowDialog.getLatestDialog().isShowing());
        CustomDialogClass register = (CustomDialogClass) ShadowDialog.getLatestDialog();
        assertEquals(register.getContext().getString(R.string.fr_dialog_not_registered), register.txtd.getText().toString());
        register.yes.performClick();
        LivePreviewActivity training = nextScreen();
        show(training, BUDI_FACE);
        nextAlert(register).no.performClick();
        // One sample saved by the training step that the dialog opened.
        assertEquals(1, server.faceSampleCount("ABS0001"));

        // someone else in front of Budi's phone is not taken for him
        show(launch(LivePreviewActivity.class), STRANGER_FACE);
        // A face differing in skin, head size, eye and mouth position brings the failure dialog,
        // and no match is recorded.
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialogFailedClass && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.faceMatches().isEmpty());
    }
}
