/*
 * Stand-in for the app's server: attendance (presensi). The office QR codes and the places one may
 * check in from are the seed's "qrLocations" (code, entityName, locationName, latitude, longitude,
 * permittedRadius in metres); the attendance questions are "questions"; members who may check in
 * from anywhere are the NIKs in "attendanceWhitelist"; deviation reasons are
 * "attendanceDeviations"; location tracking after a check-in is "trackingConfigs" (NIK -> config).
 *
 * Served: the whitelist check, the QR code check (api-qr/location/check, body = the scanned text),
 * the nearest check-in places (readyapi api/getNearestLocation), the questions and the answers,
 * the deviation list, the check-in itself (police checkin/v3, legacy api-checkin/checkin and the
 * face route api-presences/checkin/fr: password, SIM, place and radius checked, recorded in
 * StandInServer.checkIns), the location update, the tracking config and the attendance history
 * built from the recorded check-ins. (The face server's /upload2 and /uploadTraining are not
 * served yet.)
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.number;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.seedList;
import static com.seldara.standin.StandInServer.simMismatch;
import static com.seldara.standin.StandInServer.text;

final class AttendanceArea {
    static final String OUT_OF_RADIUS = "Anda presensi di luar radius yang diizinkan..!!";
    static final String UNKNOWN_QR = "QR Code presensi tidak dikenali. Silahkan scan QR Code presensi kantor anda.";
    static final String WRONG_PASSWORD = "Password yang anda input salah ..!!";
    /** Places farther than this from the device are not offered as "nearest". */
    static final double NEAREST_KM = 50;

    private AttendanceArea() { }

    static void register(StandInServer s) {
        s.route("GET", "digiapi", "api-m2report/api/m2pay/get_whitelist_presences", Guard.JWT, r -> whitelist(s, r));
        s.route("GET", "readyapi", "api-m2report/api/m2pay/get_whitelist_presences", Guard.JWT, r -> whitelist(s, r));
        s.route("POST", "digiapi", "api-qr/location/check", Guard.JWT, r -> qrCheck(s, r));
        s.route("GET", "readyapi", "api/getNearestLocation", Guard.JWT, r -> nearest(s, r));
        s.route("GET", "digiapi", "api-m2question/questions/my_questions", Guard.JWT, r -> questions(s));
        s.route("POST", "digiapi", "api-m2question/answers/answer_users", Guard.JWT, r -> answer(s, r));
        s.route("GET", "digiapi", "api-members/info/attendancedeviation", Guard.JWT, r -> deviations(s));
        s.route("GET", "readyapi", "api-members/info/attendancedeviation", Guard.JWT, r -> deviations(s));
        s.route("POST", "policeman", "checkin/v3", Guard.POLICE, r -> checkIn(s, r, r.police.user, "checkin/v3"));
        s.route("POST", "digiapi", "api-checkin/checkin", Guard.JWT, r -> checkIn(s, r, r.user, "checkin"));
        s.route("POST", "digiapi", "api-presences/checkin/fr", Guard.JWT, r -> checkIn(s, r, r.user, "checkin/fr"));
        s.route("POST", "readyapi", "api-presences/location/update", Guard.JWT, r -> locationUpdate(s, r));
        s.route("GET", "digiapi", "api-tracking/tracking-config/{employeeId}", Guard.JWT, r -> trackingConfig(s, r));
        s.route("GET", "readyapi", "api-tracking/tracking-config/{employeeId}", Guard.JWT, r -> trackingConfig(s, r));
        s.route("GET", "digiapi", "api-presences/history/{employeeId}", Guard.JWT, r -> history(s, r));
    }

    // ------------------------------------------------------------------ seed lookups
    static boolean whitelisted(StandInServer s, String nik) {
        if (blank(nik) || !s.seed.has("attendanceWhitelist")) return false;
        for (JsonElement e : s.seed.getAsJsonArray("attendanceWhitelist"))
            if (nik.trim().equals(e.getAsString())) return true;
        return false;
    }

    /** A QR location as the app reads it (QRLocation): the code itself is not given back. */
    private static JsonObject place(JsonObject q) {
        JsonObject c = q.deepCopy();
        c.remove("code");
        return c;
    }

    /** The member of a session, by user name. */
    // ------------------------------------------------------------------ whitelist, places
    /** True when the NIK may check in from anywhere (the app then skips its radius check). */
    static Reply whitelist(StandInServer s, Req r) {
        String nik = r.str("nik");
        Account a = s.member(r.user);
        if (a == null || blank(nik) || !nik.trim().equals(a.nik)) return fail("Data karyawan tidak ditemukan.");
        return whitelisted(s, nik) ? ok(new JsonObject(), "Karyawan terdaftar di whitelist presensi.")
                : fail("Karyawan tidak terdaftar di whitelist presensi.");
    }

    /** The office a scanned code belongs to; the body is the scanned text (sent as a JSON string). */
    static Reply qrCheck(StandInServer s, Req r) {
        String code = r.text;
        if (code != null && code.length() >= 2 && code.startsWith("\"") && code.endsWith("\""))
            code = StandInServer.GSON.fromJson(code, String.class);
        if (blank(code)) return fail(UNKNOWN_QR);
        for (JsonObject q : seedList(s, "qrLocations"))
            if (code.trim().equals(text(q, "code"))) return ok(place(q), "Lokasi presensi ditemukan.");
        return fail(UNKNOWN_QR);
    }

    /** The check-in place nearest to the device (within NEAREST_KM), as a one-item list. */
    static Reply nearest(StandInServer s, Req r) {
        Double lat = number(r.str("latitude")), lon = number(r.str("longitude"));
        if (lat == null || lon == null) return fail("Lokasi anda belum diketahui.");
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject q : seedList(s, "qrLocations")) {
            double m = DashboardArea.distanceMeters(lat, lon, q.get("latitude").getAsDouble(), q.get("longitude").getAsDouble());
            if (m > NEAREST_KM * 1000) continue;
            JsonObject p = place(q);
            p.addProperty("distance", m);
            near.add(p);
        }
        near.sort(Comparator.comparingDouble(p -> p.get("distance").getAsDouble()));
        if (near.isEmpty()) return fail("Lokasi Kantor terdekat tidak ditemukan");
        JsonArray out = new JsonArray();
        out.add(near.get(0));
        return ok(out, "Lokasi terdekat ditemukan.");
    }

    // ------------------------------------------------------------------ questions
    static Reply questions(StandInServer s) {
        JsonArray out = new JsonArray();
        for (JsonObject q : seedList(s, "questions"))
            if (!q.has("active") || q.get("active").getAsBoolean()) {
                q.remove("active");
                out.add(q);
            }
        return ok(out, out.size() == 0 ? "Tidak ada pertanyaan." : "Pertanyaan ditemukan.");
    }

    /** Records one answer of the session's member; the answer must be one of the question's. */
    static Reply answer(StandInServer s, Req r) {
        Account a = s.member(r.str("username"));
        if (a == null || !a.username.equalsIgnoreCase(r.user)) return fail("Username tidak sesuai dengan sesi.");
        String qid = r.str("question_id"), aid = r.str("answer_id");
        for (JsonObject q : seedList(s, "questions")) {
            if (!String.valueOf(qid).equals(text(q, "id"))) continue;
            for (JsonElement e : q.getAsJsonArray("answer")) {
                if (!String.valueOf(aid).equals(text(e.getAsJsonObject(), "id"))) continue;
                JsonObject rec = new JsonObject();
                rec.addProperty("question_id", qid);
                rec.addProperty("answer_id", aid);
                rec.addProperty("username", a.username);
                rec.addProperty("nik", a.nik);
                rec.addProperty("created_at", StandInServer.timestamp(System.currentTimeMillis()));
                s.attendanceAnswers.add(rec);
                return ok(rec, "Jawaban tersimpan.");
            }
            return fail("Jawaban tidak ditemukan.");
        }
        return fail("Pertanyaan tidak ditemukan.");
    }

    static Reply deviations(StandInServer s) {
        JsonArray out = new JsonArray();
        seedList(s, "attendanceDeviations").forEach(out::add);
        return out.size() == 0 ? fail("Deviasi tidak ditemukan.") : ok(out, "Deviasi ditemukan.");
    }

    // ------------------------------------------------------------------ check-in
    /**
     * Records a check-in of the session's member. The password (AES) and SIM are checked; the
     * position must be known and within the permitted radius of one of the places of the entity
     * named in checkInLocation (or of any place when that names none), unless the member is
     * whitelisted (then neither is asked) or gives a deviation reason. The first check-in of the day answers "CHECK-IN"; later ones
     * "CHECK-IN-MORE" with the time of the first.
     */
    static Reply checkIn(StandInServer s, Req r, String sessionUser, String via) {
        Account a = s.member(r.str("userName"));
        if (a == null || sessionUser == null || !a.username.equalsIgnoreCase(sessionUser)) return fail("Data member tidak ditemukan.");
        if (!aesMatches(r.str("password"), a.password)) return fail(WRONG_PASSWORD);
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(a, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        if (!a.nik.equals(r.str("employeeId"))) return fail("Data karyawan tidak sesuai.");
        Double lat = number(r.str("checkInLat")), lon = number(r.str("checkInLong"));
        String deviation = r.str("attendanceDeviation");
        // whitelisted members are not measured (the app sends them without a position from the OTS screen)
        if (!whitelisted(s, a.nik)) {
            if (lat == null || lon == null || (lat == 0 && lon == 0)) return fail("Lokasi anda belum diketahui.");
            if (blank(deviation) && !withinAPlace(s, r.str("checkInLocation"), lat, lon)) return fail(OUT_OF_RADIUS);
        }

        long now = System.currentTimeMillis();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        JsonObject first = null;
        for (JsonObject c : s.checkIns)
            if (a.nik.equals(text(c, "employeeId")) && day.equals(text(c, "attendanceDate"))) { first = c; break; }

        JsonObject rec = new JsonObject();
        rec.addProperty("id", (long) s.checkIns.size() + 1);
        rec.addProperty("employeeId", a.nik);
        rec.addProperty("userName", a.username);
        rec.addProperty("absensiId", a.absensiId);
        rec.addProperty("attendanceDate", day);
        rec.addProperty("checkInEntity", r.str("checkInEntity"));
        rec.addProperty("checkInLocation", r.str("checkInLocation"));
        rec.addProperty("checkInLat", lat);
        rec.addProperty("checkInLong", lon);
        rec.addProperty("checkInTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date(now)));
        // The app drops the last two characters ("yyyy-MM-dd HH:mm:ss.0", as a SQL timestamp prints).
        rec.addProperty("checkInTimeStr", StandInServer.timestamp(now) + ".0");
        rec.addProperty("attendanceDeviation", blank(deviation) ? null : deviation);
        rec.addProperty("checkInArea", r.str("checkInArea"));
        rec.addProperty("checkInLocality", r.str("checkInLocality"));
        rec.addProperty("faceId", r.str("faceId"));
        rec.addProperty("via", via);
        s.checkIns.add(rec);

        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        JsonObject content = rec.deepCopy();
        content.remove("via");
        if (first == null) {
            body.addProperty("message", "Presensi berhasil.");
            body.addProperty("responseCode", "CHECK-IN");
        } else {
            body.addProperty("message", "Anda sudah presensi hari ini pukul " + text(first, "checkInTimeStr").substring(11, 16)
                    + ". Presensi ini dicatat sebagai presensi terakhir.");
            body.addProperty("responseCode", "CHECK-IN-MORE");
        }
        body.add("content", content);
        return StandInServer.raw(body);
    }

    /** True when (lat, lon) is within the permitted radius of a place of that entity (any place when blank). */
    static boolean withinAPlace(StandInServer s, String entity, double lat, double lon) {
        for (JsonObject q : seedList(s, "qrLocations")) {
            if (!blank(entity) && !entity.trim().equals(text(q, "entityName"))) continue;
            double m = DashboardArea.distanceMeters(lat, lon, q.get("latitude").getAsDouble(), q.get("longitude").getAsDouble());
            if (m <= q.get("permittedRadius").getAsDouble()) return true;
        }
        return false;
    }

    /** Adds a later position to the member's check-in of that day. */
    static Reply locationUpdate(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null || !a.nik.equals(r.str("employeeId"))) return fail("Data karyawan tidak sesuai.");
        for (int i = s.checkIns.size() - 1; i >= 0; i--) {
            JsonObject c = s.checkIns.get(i);
            if (!a.nik.equals(text(c, "employeeId"))) continue;
            JsonArray trail = c.has("locations") ? c.getAsJsonArray("locations") : new JsonArray();
            JsonObject p = new JsonObject();
            p.addProperty("lat", number(r.str("checkInLat")));
            p.addProperty("long", number(r.str("checkInLong")));
            trail.add(p);
            c.add("locations", trail);
            return ok(c, "Lokasi tersimpan.");
        }
        return fail("Belum ada presensi.");
    }

    static Reply trackingConfig(StandInServer s, Req r) {
        String nik = r.pathParams.get("employeeId");
        Account a = s.member(r.user);
        if (a == null || !nik.equals(a.nik)) return fail("Data karyawan tidak ditemukan.");
        if (!s.seed.has("trackingConfigs") || !s.seed.getAsJsonObject("trackingConfigs").has(nik))
            return fail("Karyawan tidak perlu dilacak.");
        return ok(s.seed.getAsJsonObject("trackingConfigs").get(nik), "Konfigurasi tracking ditemukan.");
    }

    /**
     * The member's attendance days, newest first: the day's first check-in time (checkInTimeStr),
     * its last one (checkOutTimeStr, "" while there is one only) and every check-in of the day as
     * AttendanceDetail (attendanceList, newest first).
     */
    static Reply history(StandInServer s, Req r) {
        String nik = r.pathParams.get("employeeId");
        Account a = s.member(r.user);
        if (a == null || !nik.equals(a.nik)) return fail("Data karyawan tidak ditemukan.");
        List<JsonObject> days = new ArrayList<>();
        for (JsonObject c : s.checkIns) {
            if (!nik.equals(text(c, "employeeId"))) continue;
            JsonObject day = null;
            for (JsonObject d : days) if (text(d, "attendanceDate").equals(text(c, "attendanceDate"))) day = d;
            if (day == null) {
                day = new JsonObject();
                day.addProperty("id", c.get("id").getAsLong());
                day.addProperty("employeeId", nik);
                day.addProperty("attendanceDate", text(c, "attendanceDate"));
                day.addProperty("checkInTime", text(c, "checkInTime"));
                day.addProperty("checkInTimeStr", text(c, "checkInTimeStr"));
                day.addProperty("checkOutTimeStr", "");
                day.addProperty("checkInLocation", text(c, "checkInLocation"));
                day.add("attendanceList", new JsonArray());
                days.add(day);
            } else {
                day.addProperty("checkOutTime", text(c, "checkInTime"));
                day.addProperty("checkOutTimeStr", text(c, "checkInTimeStr"));
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("employeeId", nik);
            detail.addProperty("absensiId", text(c, "absensiId"));
            detail.addProperty("attendanceDate", text(c, "attendanceDate"));
            detail.addProperty("attendanceTime", text(c, "checkInTime"));
            detail.addProperty("attendanceTimeStr", text(c, "checkInTimeStr"));
            detail.addProperty("location", text(c, "checkInLocation"));
            detail.addProperty("officeName", text(c, "checkInEntity"));
            detail.addProperty("attendanceDeviation", text(c, "attendanceDeviation"));
            JsonArray list = day.getAsJsonArray("attendanceList");
            JsonArray newestFirst = new JsonArray();
            newestFirst.add(detail);
            newestFirst.addAll(list);
            day.add("attendanceList", newestFirst);
        }
        days.sort(Comparator.comparing((JsonObject d) -> text(d, "attendanceDate")).reversed());
        JsonArray out = new JsonArray();
        days.forEach(out::add);
        return out.size() == 0 ? fail("Belum ada riwayat presensi.") : ok(out, "Riwayat presensi ditemukan.");
    }
}
