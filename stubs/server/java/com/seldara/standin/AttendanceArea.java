/*
 * Stand-in for the app's server: attendance (presensi). The office QR codes and the places one may
 * check in from are the seed's "qrLocations" (code, entityName, locationName, latitude, longitude,
 * permittedRadius in metres); the attendance questions are "questions"; members who may check in
 * from anywhere are the NIKs in "attendanceWhitelist"; deviation reasons are
 * "attendanceDeviations"; location tracking after a check-in is "trackingConfigs" (NIK -> config).
 *
 * Served: the whitelist check, the QR code check (api-qr/location/check, body = the scanned text),
 * the nearest check-in places (readyapi api/getNearestLocation), the questions and the answers,
 * the deviation list, the check-in itself (police checkin/v3: password, SIM, place and radius
 * checked; the legacy api-checkin/checkin, whose screen checks the password on the device and sends
 * the position afterwards by the location update; the face route api-presences/checkin/fr, which
 * names the face match it rests on; recorded in StandInServer.checkIns), the location update, the
 * tracking config, the positions the tracker sends after a check-in (api-tracker/employee-tracking)
 * and the attendance history built from the recorded check-ins. BPR entities have their own back
 * office (backoffice-bpr-api): check-in, deviation list and history, on the same records.
 *
 * It also stands in for the face-recognition upload server (system property facerecog.server):
 * /uploadTraining keeps a face sample of the absenId and answers how many it holds (TrainingData);
 * /upload2 compares a sample with the absenId's kept ones and answers the nearest distance and
 * whether it is near enough (_validity), or status "41" when it holds none. A face is compared by
 * the layout of its light and dark: the image's luma on a FACE_GRID x FACE_GRID grid, normalised.
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
    /** Cells per side of the grid a face image is compared on. */
    static final int FACE_GRID = 16;
    /** Largest distance (0 same layout, about 0.7 unrelated, 1 inverted) at which two faces count as one person. */
    static final double FACE_DISTANCE = 0.3;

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
        s.route("POST", "digiapi", "api-tracker/employee-tracking", Guard.JWT, r -> track(s, r));
        s.route("POST", "digiapi", "backoffice-bpr-api/attendances", Guard.JWT, r -> checkInBpr(s, r));
        s.route("GET", "digiapi", "backoffice-bpr-api/attendances/history_presensi_fe", Guard.JWT, r -> historyBpr(s, r));
        s.route("GET", "digiapi", "backoffice-bpr-api/attendance_deviations", Guard.JWT, r -> deviations(s));
        s.route("POST", "", "uploadTraining", Guard.NONE, r -> faceTraining(s, r));
        s.route("POST", "", "upload2", Guard.NONE, r -> faceMatch(s, r));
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
     * whitelisted (then neither is asked) or gives a deviation reason. The legacy route
     * (via "checkin") sends neither user name, password nor position: its member is the session's,
     * named by employeeId and absensiId, and its position comes by the location update. The face
     * route (via "checkin/fr") sends no position (the app measured it before the face step): it
     * names the face match it rests on (faceId, the UNIQ of an /upload2 match of the member), good
     * for one check-in: the app sends it once per saved answer, and a repeat answers that check-in
     * again and records nothing new. The first check-in of the day answers "CHECK-IN"; later ones
     * "CHECK-IN-MORE" with the time of the first.
     */
    static Reply checkIn(StandInServer s, Req r, String sessionUser, String via) {
        boolean legacy = "checkin".equals(via), face = "checkin/fr".equals(via);
        Account a = legacy ? s.member(sessionUser) : s.member(r.str("userName"));
        if (a == null || sessionUser == null || !a.username.equalsIgnoreCase(sessionUser)) return fail("Data member tidak ditemukan.");
        if (!legacy && !aesMatches(r.str("password"), a.password)) return fail(WRONG_PASSWORD);
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(a, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        if (!a.nik.equals(r.str("employeeId"))) return fail("Data karyawan tidak sesuai.");
        if (legacy && !String.valueOf(a.absensiId).equals(r.str("absensiId"))) return fail("Data karyawan tidak sesuai.");
        Double lat = number(r.str("checkInLat")), lon = number(r.str("checkInLong"));
        String deviation = r.str("attendanceDeviation");
        JsonObject done = null;
        if (face) {
            JsonObject match = s.faceMatches.get(String.valueOf(r.str("faceId")));
            if (match == null || !String.valueOf(a.absensiId).equals(text(match, "absenId")))
                return fail("Wajah anda belum dikenali. Silahkan ulangi pengenalan wajah.");
            if (match.get("used").getAsBoolean())
                for (JsonObject c : s.checkIns)
                    if ("checkin/fr".equals(text(c, "via")) && r.str("faceId").equals(text(c, "faceId"))) done = c;
            match.addProperty("used", true);
        } else if (!legacy) {
            String problem = positionProblem(s, a, r.str("checkInLocation"), lat, lon, deviation);
            if (problem != null) return fail(problem);
        }
        if (legacy || face) lat = lon = null;

        JsonObject first = firstOfToday(s, a.nik);
        JsonObject rec = done != null ? done : record(s, r, a, r.str("checkInEntity"), r.str("checkInLocation"), lat, lon, deviation, via);

        JsonObject body = new JsonObject();
        body.addProperty("status", true);
        JsonObject content = rec.deepCopy();
        content.remove("via");
        if (first == null || first == rec) {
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

    /** The member's first check-in of today, or null. */
    static JsonObject firstOfToday(StandInServer s, String nik) {
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (JsonObject c : s.checkIns)
            if (nik.equals(text(c, "employeeId")) && day.equals(text(c, "attendanceDate"))) return c;
        return null;
    }

    /** Records a check-in of the member now and gives the record (field "via": the route). */
    static JsonObject record(StandInServer s, Req r, Account a, String entity, String location, Double lat, Double lon,
                             String deviation, String via) {
        long now = System.currentTimeMillis();
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(now));
        JsonObject rec = new JsonObject();
        rec.addProperty("id", (long) s.checkIns.size() + 1);
        rec.addProperty("employeeId", a.nik);
        rec.addProperty("userName", a.username);
        rec.addProperty("absensiId", a.absensiId);
        rec.addProperty("attendanceDate", day);
        rec.addProperty("checkInEntity", entity);
        rec.addProperty("checkInLocation", location);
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
        return rec;
    }

    /**
     * Null when the member may check in at (lat, lon): whitelisted, or a known position within the
     * permitted radius of a place of that entity or with a deviation reason; else the message.
     */
    static String positionProblem(StandInServer s, Account a, String entity, Double lat, Double lon, String deviation) {
        // whitelisted members are not measured (the app sends them without a position from the OTS screen)
        if (whitelisted(s, a.nik)) return null;
        if (lat == null || lon == null || (lat == 0 && lon == 0)) return "Lokasi anda belum diketahui.";
        return blank(deviation) && !withinAPlace(s, entity, lat, lon) ? OUT_OF_RADIUS : null;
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
        JsonArray out = days(s, nik, true);
        return out.size() == 0 ? fail("Belum ada riwayat presensi.") : ok(out, "Riwayat presensi ditemukan.");
    }

    /**
     * The BPR back office's history of the session's member (query nip = NIK): its days, each
     * day's check-ins in time order (the app takes the first as arrival, the last as departure).
     */
    static Reply historyBpr(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null || !a.nik.equals(r.str("nip"))) return fail("Data karyawan tidak ditemukan.");
        JsonArray out = days(s, a.nik, false);
        return out.size() == 0 ? fail("Belum ada riwayat presensi.") : ok(out, "Riwayat presensi ditemukan.");
    }

    /**
     * The member's attendance days, newest first; each day's attendanceList newest first (the
     * presence service, which keeps the check-ins but the BPR back office's) or in time order (the
     * BPR back office, which keeps its own).
     */
    static JsonArray days(StandInServer s, String nik, boolean newestFirst) {
        List<JsonObject> days = new ArrayList<>();
        for (JsonObject c : s.checkIns) {
            if (!nik.equals(text(c, "employeeId")) || "bpr".equals(text(c, "via")) == newestFirst) continue;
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
            JsonArray ordered = new JsonArray();
            if (!newestFirst) ordered.addAll(list);
            ordered.add(detail);
            if (newestFirst) ordered.addAll(list);
            day.add("attendanceList", ordered);
        }
        days.sort(Comparator.comparing((JsonObject d) -> text(d, "attendanceDate")).reversed());
        JsonArray out = new JsonArray();
        days.forEach(out::add);
        return out;
    }

    // ------------------------------------------------------------------ tracking
    /** A position the tracker sends while tracking after a check-in; the member must have checked in today. */
    static Reply track(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null || !a.nik.equals(r.str("employeeId"))) return fail("Data karyawan tidak sesuai.");
        Double lat = number(r.str("latitude")), lon = number(r.str("longitude"));
        if (lat == null || lon == null) return fail("Lokasi anda belum diketahui.");
        if (firstOfToday(s, a.nik) == null) return fail("Belum ada presensi hari ini.");
        JsonObject p = new JsonObject();
        p.addProperty("employeeId", a.nik);
        p.addProperty("absensiId", a.absensiId);
        p.addProperty("userName", a.username);
        p.addProperty("latitude", lat);
        p.addProperty("longitude", lon);
        p.addProperty("trackingTime", r.str("trackingTime"));
        s.trackedPositions.add(p);
        return ok(p, "Lokasi tersimpan.");
    }

    // ------------------------------------------------------------------ BPR back office
    /**
     * A BPR member's check-in (AttendanceBPR): the session's member named by user_id (NIK) and
     * absensiId, at the position sent, within the permitted radius of a place of the office's
     * entity (checkInLocation) unless a reason (deviasi) is given or the member is whitelisted.
     * Recorded with the other check-ins; answers the date (tanggal) and time (waktu) recorded.
     */
    static Reply checkInBpr(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null || !a.nik.equals(r.str("user_id")) || !String.valueOf(a.absensiId).equals(r.str("absensiId")))
            return fail("Data karyawan tidak sesuai.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        Double lat = number(r.str("latitude")), lon = number(r.str("longitude"));
        String deviation = r.str("deviasi"), office = r.str("checkInLocation");
        String problem = positionProblem(s, a, office, lat, lon, deviation);
        if (problem != null) return fail(problem);
        JsonObject rec = record(s, r, a, office, office, lat, lon, deviation, "bpr");
        JsonObject c = new JsonObject();
        c.addProperty("absensiId", a.absensiId);
        c.addProperty("user_id", a.nik);
        c.addProperty("entity_id", a.entityName);
        c.addProperty("checkInLocation", office);
        c.addProperty("latitude", r.str("latitude"));
        c.addProperty("longitude", r.str("longitude"));
        c.addProperty("radius", r.str("radius"));
        c.addProperty("deviasi", blank(deviation) ? null : deviation);
        c.addProperty("tanggal", text(rec, "attendanceDate"));
        c.addProperty("waktu", text(rec, "checkInTimeStr").substring(11, 19));
        return ok(c, "Presensi berhasil.");
    }

    // ------------------------------------------------------------------ face server
    /** What the face server answers of every upload: who it is about, as the app sent it. */
    private static JsonObject faceReply(Req r) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"absenId", "NamaKaryawan", "Username", "NIK", "UNIQ"}) o.addProperty(k, r.str(k));
        return o;
    }

    /** Keeps one face sample (MD5Image: a base64 image) of the absenId; answers how many it holds. */
    static Reply faceTraining(StandInServer s, Req r) {
        double[] face = faceFeatures(r.str("MD5Image"));
        if (blank(r.str("absenId")) || face == null) return StandInServer.http(400, "Data wajah tidak terbaca.");
        List<double[]> samples = s.faceSamples.computeIfAbsent(r.str("absenId"), k -> new ArrayList<>());
        samples.add(face);
        JsonObject o = faceReply(r);
        o.addProperty("TrainingData", samples.size());
        return StandInServer.raw(o);
    }

    /**
     * Compares a face sample with the absenId's kept ones: the nearest distance and whether it is
     * within FACE_DISTANCE (a match is kept under the UNIQ sent); status "41" when it holds none.
     */
    static Reply faceMatch(StandInServer s, Req r) {
        JsonObject o = faceReply(r);
        List<double[]> samples = s.faceSamples.getOrDefault(String.valueOf(r.str("absenId")), Collections.emptyList());
        double[] face = faceFeatures(r.str("MD5Image"));
        if (samples.isEmpty()) {
            o.addProperty("status", "41");
            o.addProperty("_distance", "");
            o.addProperty("_validity", "false");
        } else if (face == null) {
            return StandInServer.http(400, "Data wajah tidak terbaca.");
        } else {
            double best = Double.MAX_VALUE;
            for (double[] sample : samples) best = Math.min(best, faceDistance(face, sample));
            boolean valid = best <= FACE_DISTANCE;
            o.addProperty("status", "1");
            o.addProperty("_distance", String.format(Locale.ROOT, "%.4f", best));
            o.addProperty("_validity", String.valueOf(valid));
            if (valid && !blank(r.str("UNIQ"))) {
                JsonObject m = o.deepCopy();
                m.addProperty("used", false);
                s.faceMatches.put(r.str("UNIQ"), m);
            }
        }
        JsonArray out = new JsonArray();
        out.add(o);
        return StandInServer.raw(out);
    }

    /** The image's luma on a FACE_GRID x FACE_GRID grid, to zero mean and unit spread; null when unreadable or blank. */
    static double[] faceFeatures(String base64) {
        BufferedImage img;
        try {
            img = blank(base64) ? null : ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (Exception e) {
            return null;
        }
        if (img == null || img.getWidth() < FACE_GRID || img.getHeight() < FACE_GRID) return null;
        double[] v = new double[FACE_GRID * FACE_GRID];
        int[] n = new int[v.length];
        for (int y = 0; y < img.getHeight(); y++)
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y), cell = (y * FACE_GRID / img.getHeight()) * FACE_GRID + x * FACE_GRID / img.getWidth();
                v[cell] += 0.299 * (rgb >> 16 & 0xFF) + 0.587 * (rgb >> 8 & 0xFF) + 0.114 * (rgb & 0xFF);
                n[cell]++;
            }
        double mean = 0, var = 0;
        for (int i = 0; i < v.length; i++) mean += (v[i] /= n[i]) / v.length;
        for (double x : v) var += (x - mean) * (x - mean) / v.length;
        if (var < 1) return null;
        for (int i = 0; i < v.length; i++) v[i] = (v[i] - mean) / Math.sqrt(var);
        return v;
    }

    /** sqrt(1 - correlation) of two normalised faces. */
    static double faceDistance(double[] a, double[] b) {
        double d = 0;
        for (int i = 0; i < a.length; i++) d += (a[i] - b[i]) * (a[i] - b[i]);
        return Math.sqrt(d / (2 * a.length));
    }
}
