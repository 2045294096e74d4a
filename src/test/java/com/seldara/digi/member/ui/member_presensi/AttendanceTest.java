package com.seldara.digi.member.ui.member_presensi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.seldara.digi.AppTestBase;
import com.seldara.digi.R;
import com.seldara.digi.common.model.SharedPreferenceManager;
import com.seldara.digi.member.ui.member_dashboard.ShadowLocationServices;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.BottomActivity;
import com.seldara.digi.member.ui.member_dashboard.bottomnav.CekScreeningCovid19;
import com.seldara.digi.member.ui.member_login.LoginTest;
import com.seldara.digi.member.ui.member_notif.NotifPresensiBerhasil;
import com.seldara.digi.member.ui.member_notif.NotifPresensiGagalQrCode;
import com.seldara.digi.member.ui.member_presensi.history_presensi.HistoryPresensiListActivity;
import com.seldara.digi.member.ui.member_presensi.ots_presensi.AbsenceOTSFindLocActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrActivity;
import com.seldara.digi.member.ui.member_presensi.qr_presensi.AbsenceQrPasswordActivity;
import com.seldara.digi.member.ui.member_quick_menu.QuickMenuActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@Config(shadows = ShadowLocationServices.class)
public class AttendanceTest extends AppTestBase {
    /** Where the office QR codes of the seed hang. */
    static final double PUSAT_LAT = -6.2088, PUSAT_LON = 106.8456;

    @Before
    public void device() {
        app().grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimSerialNumber(LoginTest.BUDI_SIM);
        // Budi stands in the head office's lobby, some 20 m from its QR code
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT - 0.0001, PUSAT_LON + 0.0001);
    }

    /** Budi logged in by OTP; the home tab's attendance button, through the screening gate, opens the scanner. */
    private static AbsenceQrActivity scanner() {
        QuickMenuActivity quick = (QuickMenuActivity) LoginTest.otpLogin("budi.santoso", "Budi#2024", "081200000001");
        quick.findViewById(R.id.btn_quick_menu_beranda).performClick();
        BottomActivity bottom = nextScreen();
        runUntil(() -> bottom.findViewById(R.id.btn_home_presensi) != null);
        bottom.findViewById(R.id.btn_home_presensi).performClick();
        CekScreeningCovid19 gate = nextScreen();
        return nextScreen();
    }

    /** What the camera library does when it decodes a code: the scanner's result callback. */
    private static void scan(AbsenceQrActivity scanner, String code) {
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
    }

    /** Picks an answer (0-based) for each question on the question step and submits them. */
    private static void answer(AbsenceQrPasswordActivity step, int... answers) {
        RecyclerView list = step.findViewById(R.id.pertanyaan_scroll);
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == answers.length);
        int[] radios = {R.id.radio_jwb_1, R.id.radio_jwb_2, R.id.radio_jwb_3, R.id.radio_jwb_4, R.id.radio_jwb_5};
        for (int q = 0; q < answers.length; q++) {
            final int position = q;
            list.scrollToPosition(position);
            runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
            list.findViewHolderForAdapterPosition(position).itemView.findViewById(radios[answers[q]]).performClick();
        }
        step.findViewById(R.id.submit_jawab_button).performClick();
    }

    /** The answers the stand-in recorded, as question=answer. */
    private static List<String> answers() {
        List<String> out = new java.util.ArrayList<>();
        for (JsonObject a : server.attendanceAnswers()) out.add(a.get("question_id").getAsString() + "=" + a.get("answer_id").getAsString());
        return out;
    }

    private static boolean dialogShows(String text) {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogTexts().toString().contains(text);
    }

    /** Budi scans the head office's code and answers the questions; the password step is next. */
    private static AbsenceQrPasswordActivity scannedAtTheOffice() {
        scan(scanner(), "PNMQR-PUSAT-01");
        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 0, 1);
        return step;
    }

    private static void typePassword(AbsenceQrPasswordActivity step, String password) {
        runUntil(() -> step.findViewById(R.id.lin_password).getVisibility() == View.VISIBLE);
        ((EditText) step.findViewById(R.id.verify_password_edittext)).setText(password);
        step.findViewById(R.id.verify_password_button).performClick();
    }

    @Test
    public void qrCheckInAnswersTheQuestionsAndIsRecorded() {
        AbsenceQrPasswordActivity step = scannedAtTheOffice();
        runUntil(() -> server.attendanceAnswers().size() == 2);
        // one request per answer, in no fixed order
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("Q1=A11", "Q2=A22")), new java.util.TreeSet<>(answers()));

        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        List<String> texts = visibleTexts(done);
        assertTrue(texts.toString(), texts.contains("Budi Santoso"));
        assertTrue(texts.toString(), texts.contains("3201010101900001"));
        assertTrue(texts.toString(), texts.contains("Gedung Arthaloka Lt. 3"));

        assertEquals(1, server.checkIns().size());
        JsonObject in = server.checkIns().get(0);
        assertEquals("checkin/v3", in.get("via").getAsString());
        assertEquals("3201010101900001", in.get("employeeId").getAsString());
        assertEquals("PNM Pusat", in.get("checkInLocation").getAsString());
        assertEquals(PUSAT_LAT - 0.0001, in.get("checkInLat").getAsDouble(), 1e-9);
        assertTrue(in.get("attendanceDeviation").isJsonNull());
        // the member's tracking config was fetched and location tracking scheduled
        runUntil(() -> new SharedPreferenceManager(done).isTrackingInProgress());
        assertEquals(30, new SharedPreferenceManager(done).getRepeatingTimeForTracking());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsRecorded() {
        AbsenceQrPasswordActivity step = scannedAtTheOffice();
        typePassword(step, "Salah#2024");
        runUntil(() -> "Password yang anda input salah ..!!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(step.findViewById(R.id.verify_password_button).isEnabled());
        assertEquals(0, server.checkIns().size());
    }

    @Test
    public void secondCheckInOfTheDayIsRecordedAsTheLatest() {
        typePassword(scannedAtTheOffice(), "Budi#2024");
        nextScreen();
        // once more, from a new scan
        AbsenceQrActivity again = launch(AbsenceQrActivity.class);
        scan(again, "PNMQR-PUSAT-01");
        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 0, 0);
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        assertEquals(2, server.checkIns().size());
        assertEquals(server.checkIns().get(0).get("attendanceDate"), server.checkIns().get(1).get("attendanceDate"));

        // the history lists the day once, with both check-ins, the latest first
        HistoryPresensiListActivity history = launch(HistoryPresensiListActivity.class);
        RecyclerView days = history.findViewById(R.id.recyclerView);
        runUntil(() -> days.getAdapter() != null && days.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, days.getAdapter().getItemCount());
        View today = days.findViewHolderForAdapterPosition(0).itemView;
        String date = server.checkIns().get(0).get("attendanceDate").getAsString();
        assertEquals(date.substring(8) + "-" + date.substring(5, 7) + "-" + date.substring(0, 4),
                ((TextView) today.findViewById(R.id.name)).getText().toString());
        assertEquals(server.checkIns().get(1).get("checkInTimeStr").getAsString().substring(0, 19),
                ((TextView) today.findViewById(R.id.absen_terakhir)).getText().toString());
        assertEquals(2, ((TextView) today.findViewById(R.id.jam_hist)).getText().toString().split("\n").length);
    }

    @Test
    public void officeOfAnotherEntityIsConfirmedAndTheDeviationRecorded() {
        // Budi (head office) is at the Bandung branch and scans its code
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(-6.9176, 107.6190);
        AbsenceQrActivity scanner = scanner();
        scan(scanner, "PNMQR-BDG-01");
        runUntil(() -> dialogShows("Anda presensi di lokasi di luar entitas terdaftar"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        AbsenceQrPasswordActivity step = nextScreen();
        Spinner reasons = step.findViewById(R.id.spinner_deviasi);
        runUntil(() -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 2);
        reasons.setSelection(1);
        answer(step, 0, 0);
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertEquals("Kunjungan nasabah", ((TextView) done.findViewById(R.id.alasan_diluar)).getText().toString());
        assertTrue(visibleTexts(done).contains("Cabang Bandung Jl. Asia Afrika"));

        JsonObject in = server.checkIns().get(0);
        assertEquals("Kunjungan nasabah", in.get("attendanceDeviation").getAsString());
        assertEquals("PNM Cabang Bandung", in.get("checkInLocation").getAsString());
    }

    @Test
    public void mockLocationIsNeverUsed() {
        Location fake = ShadowLocationServices.at(PUSAT_LAT, PUSAT_LON);
        fake.setMock(true);
        ShadowLocationServices.lastLocation = fake;
        AbsenceQrActivity scanner = scanner();
        runUntil(() -> dialogShows("Anda menggunakan mock/fake location"));
        // a scan waits for a real position: nothing is checked, no screen opens
        scan(scanner, "PNMQR-PUSAT-01");
        assertNull(runUntilNextScreen(3));
        assertEquals(0, server.checkIns().size());
    }

    @Test
    public void scanOutsideTheRadiusOrOfAnUnknownCodeFailsAndTryAgainReopensTheScanner() {
        // 2 km away from the office
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        AbsenceQrActivity scanner = scanner();
        scan(scanner, "PNMQR-PUSAT-01");
        NotifPresensiGagalQrCode failed = nextScreen();
        assertEquals("Anda presensi di luar radius yang diizinkan..!!", ((TextView) failed.findViewById(R.id.ups_seperti)).getText().toString());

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
        LoginTest.otpLogin(user, password, phone);
        AbsenceOTSFindLocActivity find = launch(AbsenceOTSFindLocActivity.class);
        // its first run asks the system for the location and camera permissions (granted already)
        Intent ask = app().getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        return find;
    }

    @Test
    public void outsideOfficeCheckInFindsTheNearestPlaceAndIsRecorded() {
        AbsenceOTSFindLocActivity find = outsideOffice("budi.santoso", "Budi#2024", "081200000001");
        runUntil(() -> "Lokasi Kantor ditemukan : ".contentEquals(((TextView) find.findViewById(R.id.find_location)).getText()));
        assertEquals("Gedung Arthaloka Lt. 3\nKantor Pusat PNM", ((TextView) find.findViewById(R.id.loc_tempat)).getText().toString());
        find.findViewById(R.id.btn_lanjut).performClick();

        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 1, 2);
        typePassword(step, "Budi#2024");
        NotifPresensiBerhasil done = nextScreen();
        assertTrue(visibleTexts(done).contains("Gedung Arthaloka Lt. 3"));
        assertEquals(1, server.checkIns().size());
        assertEquals("PNM Pusat", server.checkIns().get(0).get("checkInEntity").getAsString());
        assertEquals(new java.util.TreeSet<>(java.util.Arrays.asList("Q1=A12", "Q2=A23")), new java.util.TreeSet<>(answers()));
    }

    @Test
    public void outsideTheRadiusOnlyWhitelistedMembersMayCheckIn() {
        // 2 km from the head office: Budi is refused
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        AbsenceOTSFindLocActivity find = outsideOffice("budi.santoso", "Budi#2024", "081200000001");
        runUntil(() -> "Lokasi Kantor ACME terdekat : ".contentEquals(((TextView) find.findViewById(R.id.find_location)).getText()));
        assertEquals("Gedung Arthaloka Lt. 3\nKantor Pusat PNM", ((TextView) find.findViewById(R.id.loc_tempat)).getText().toString());
        assertEquals(0, server.checkIns().size());
    }

    @Test
    public void whitelistedMemberChecksInFarFromTheOffice() {
        ShadowLocationServices.lastLocation = ShadowLocationServices.at(PUSAT_LAT + 0.018, PUSAT_LON);
        AbsenceOTSFindLocActivity find = outsideOffice("demo_user", "Demo#2024", "081200000004");
        runUntil(() -> "Lokasi Kantor ditemukan : ".contentEquals(((TextView) find.findViewById(R.id.find_location)).getText()));
        find.findViewById(R.id.btn_lanjut).performClick();
        AbsenceQrPasswordActivity step = nextScreen();
        answer(step, 0, 0);
        typePassword(step, "Demo#2024");
        nextScreen();
        assertEquals("3201010101950004", server.checkIns().get(0).get("employeeId").getAsString());
    }
}
