/*
 * Stand-in for the app's server: web modules and events (EMS).
 *
 * Web modules: the module's page address is a system setting (url_*, read through SettingsArea) and
 * its switch a module setting (status 0 = maintenance). The signed page address comes from police
 * webview/request_token: the police session's member, the member's own password (the app sends it
 * decrypted), a link date (fixDate, yyyyMMdd) not in the past and the system setting named by sys_key;
 * the answer is that setting's address with a fresh per-member "token" query parameter, kept in
 * StandInServer.webviewTokens.
 *
 * Events: the seed's "events" (id, nama, lokasi, startDay/endDay = days from today, or tgl_mulai /
 * tgl_selesai as yyyy-MM-dd, jam_mulai, jam_selesai, timezone, url_sertifikat), times in Asia/Jakarta.
 * Running now (findaktif), coming (upcomingevent), looked up by the QR text = event id (scan: refused
 * when unknown, not started or over), attendance (attendance_history: the JWT's member, once per
 * event, only while it runs; kept in StandInServer.eventAttendance) and the member's attendance
 * history (download).
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.simMismatch;
import static com.seldara.standin.StandInServer.text;

public final class WebModuleArea {
    static final ZoneId ZONE = ZoneId.of("Asia/Jakarta");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String UNKNOWN_EVENT = "QR Code event tidak dikenali.";
    static final String NOT_STARTED = "Event belum dimulai.";
    static final String OVER = "Event sudah selesai.";
    static final String ALREADY = "Anda sudah melakukan presensi pada event ini.";

    /** One signed web-module link handed to a member. */
    public static final class WebviewToken {
        public String token, user, sysKey, url, fixDate, latitude, longitude, version;
        public long issuedAt;
    }

    private WebModuleArea() { }

    static void register(StandInServer s) {
        s.route("POST", "policeman", "webview/request_token", Guard.POLICE, r -> requestToken(s, r));
        s.route("POST", "digiapi", "api-ems/master_event/findaktif", Guard.JWT, r -> running(s, r));
        s.route("POST", "digiapi", "api-ems/master_event/scan", Guard.JWT, r -> scan(s, r));
        s.route("GET", "digiapi", "api-ems/master_event/upcomingevent", Guard.JWT, r -> upcoming(s, r));
        s.route("GET", "digiapi", "api-ems/master_event/download", Guard.JWT, r -> history(s, r));
        s.route("POST", "digiapi", "api-ems/attendance_history", Guard.JWT, r -> attend(s, r));
    }

    // ------------------------------------------------------------------ web modules
    static Reply requestToken(StandInServer s, Req r) {
        Account a = s.member(r.str("userName"));
        if (a == null || !a.username.equalsIgnoreCase(r.police.user)) return fail("Data member tidak ditemukan.");
        if (!a.password.equals(r.str("password"))) return fail("Password yang anda masukkan salah.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(a, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        LocalDate until;
        try {
            until = LocalDate.parse(String.valueOf(r.str("fixDate")).trim(), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (RuntimeException e) {
            return fail("Tanggal berlaku tautan tidak valid.");
        }
        if (until.isBefore(LocalDate.now(ZONE))) return fail("Tanggal berlaku tautan sudah lewat.");
        String key = r.str("sys_key");
        String page = key == null ? null : s.systemSettings.get(key);
        if (blank(page)) return fail("Modul " + key + " tidak ditemukan.");
        page = page.replace("{base}", s.baseUrl());
        WebviewToken t = new WebviewToken();
        t.token = s.randomHex(16);
        t.user = a.username;
        t.sysKey = key;
        t.fixDate = until.format(DateTimeFormatter.BASIC_ISO_DATE);
        t.latitude = r.str("latitude");
        t.longitude = r.str("longitude");
        t.version = r.str("version");
        t.issuedAt = System.currentTimeMillis();
        t.url = page + (page.contains("?") ? "&" : "?") + "token=" + t.token;
        s.webviewTokens.put(t.token, t);
        JsonObject c = new JsonObject();
        c.addProperty("userName", a.username);
        c.addProperty("sys_key", key);
        c.addProperty("fixDate", t.fixDate);
        c.addProperty("type", r.str("type"));
        c.addProperty("url", t.url);
        return ok(c, "Token berhasil dibuat.");
    }

    // ------------------------------------------------------------------ events
    private static LocalDate day(JsonObject e, String offsetKey, String dateKey) {
        if (e.has(offsetKey)) return LocalDate.now(ZONE).plusDays(e.get(offsetKey).getAsLong());
        return LocalDate.parse(text(e, dateKey).substring(0, 10), DAY);
    }

    private static LocalDateTime start(JsonObject e) {
        return day(e, "startDay", "tgl_mulai").atTime(LocalTime.parse(text(e, "jam_mulai")));
    }

    private static LocalDateTime end(JsonObject e) {
        return day(e, "endDay", "tgl_selesai").atTime(LocalTime.parse(text(e, "jam_selesai")));
    }

    static List<JsonObject> events(StandInServer s) {
        List<JsonObject> out = new ArrayList<>();
        if (s.seed.has("events"))
            for (JsonElement e : s.seed.getAsJsonArray("events")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject event(StandInServer s, String id) {
        if (blank(id)) return null;
        for (JsonObject e : events(s)) if (id.trim().equals(text(e, "id"))) return e;
        return null;
    }

    /** The app's EmsList (tanggal = start date) and EmsEventList (tgl_mulai) fields in one. */
    static JsonObject shown(JsonObject e) {
        JsonObject o = new JsonObject();
        o.addProperty("id", text(e, "id"));
        o.addProperty("nama", text(e, "nama"));
        o.addProperty("lokasi", text(e, "lokasi"));
        o.addProperty("tanggal", start(e).toLocalDate().format(DAY));
        o.addProperty("tgl_mulai", start(e).toLocalDate().format(DAY));
        o.addProperty("jam_mulai", text(e, "jam_mulai"));
        o.addProperty("tgl_selesai", end(e).toLocalDate().format(DAY));
        o.addProperty("jam_selesai", text(e, "jam_selesai"));
        o.addProperty("timezone", text(e, "timezone"));
        return o;
    }

    private static boolean runningNow(JsonObject e) {
        LocalDateTime now = LocalDateTime.now(ZONE);
        return !now.isBefore(start(e)) && !now.isAfter(end(e));
    }

    /** The member's own absensi id only. */
    private static Account own(StandInServer s, Req r, String absensiId) {
        Account a = s.member(r.user);
        return a != null && a.absensiId != null && a.absensiId.equals(absensiId == null ? null : absensiId.trim()) ? a : null;
    }

    static Reply running(StandInServer s, Req r) {
        if (own(s, r, r.str("id")) == null) return fail("Data member tidak ditemukan.");
        JsonArray list = new JsonArray();
        for (JsonObject e : events(s)) if (runningNow(e)) list.add(shown(e));
        JsonObject c = new JsonObject();
        c.addProperty("id", r.str("id"));
        c.add("masterevent", list);
        return ok(c, list.size() == 0 ? "Tidak ada event yang sedang berlangsung." : "Event ditemukan.");
    }

    static Reply scan(StandInServer s, Req r) {
        JsonObject e = event(s, r.str("id"));
        if (e == null) return fail(UNKNOWN_EVENT);
        LocalDateTime now = LocalDateTime.now(ZONE);
        if (now.isBefore(start(e))) return fail(NOT_STARTED);
        if (now.isAfter(end(e))) return fail(OVER);
        JsonArray list = new JsonArray();
        list.add(shown(e));
        JsonObject c = new JsonObject();
        c.addProperty("id", text(e, "id"));
        c.add("masterevent", list);
        return ok(c, "Event ditemukan.");
    }

    static Reply upcoming(StandInServer s, Req r) {
        if (own(s, r, r.str("absensi_id")) == null) return fail("Data member tidak ditemukan.");
        LocalDateTime now = LocalDateTime.now(ZONE);
        JsonArray list = new JsonArray();
        events(s).stream().filter(e -> start(e).isAfter(now)).sorted((x, y) -> start(x).compareTo(start(y)))
                .forEach(e -> list.add(shown(e)));
        JsonObject c = new JsonObject();
        c.addProperty("absensiid", r.str("absensi_id"));
        c.add("masterEvent", list);
        return ok(c, list.size() == 0 ? "Belum ada event yang akan datang." : "Event ditemukan.");
    }

    static Reply history(StandInServer s, Req r) {
        Account a = own(s, r, r.str("absensi_id"));
        if (a == null) return fail("Data member tidak ditemukan.");
        JsonArray list = new JsonArray();
        for (JsonObject at : s.eventAttendance) {
            if (!a.absensiId.equals(text(at, "absensiid"))) continue;
            JsonObject e = event(s, text(at, "idEvent"));
            JsonObject h = new JsonObject();
            h.addProperty("nama", text(at, "nama"));
            h.addProperty("namaevent", e == null ? null : text(e, "nama"));
            h.addProperty("lokasi", e == null ? null : text(e, "lokasi"));
            h.addProperty("tgl_mulai", e == null ? null : start(e).format(STAMP));
            h.addProperty("attendancedate", text(at, "attendancedate"));
            h.addProperty("url_sertifikat", e == null || text(e, "url_sertifikat") == null ? null
                    : text(e, "url_sertifikat").replace("{base}", s.baseUrl()));
            list.add(h);
        }
        JsonObject c = new JsonObject();
        c.addProperty("absensiid", a.absensiId);
        c.add("attendancehistory", list);
        return ok(c, list.size() == 0 ? "Belum ada riwayat event." : "Riwayat ditemukan.");
    }

    /** Records the JWT member at a running event, once; refusals carry the request back as content. */
    static Reply attend(StandInServer s, Req r) {
        JsonObject asked = r.json.deepCopy();
        Account a = s.member(r.user);
        if (a == null || !a.username.equalsIgnoreCase(String.valueOf(r.str("username")).trim())
                || !a.absensiId.equals(r.str("absensiid")))
            return fail("Data member tidak ditemukan.", asked);
        JsonObject e = event(s, r.str("idEvent"));
        if (e == null) return fail(UNKNOWN_EVENT, asked);
        LocalDateTime now = LocalDateTime.now(ZONE);
        if (now.isBefore(start(e))) return fail(NOT_STARTED, asked);
        if (now.isAfter(end(e))) return fail(OVER, asked);
        for (JsonObject at : s.eventAttendance)
            if (a.absensiId.equals(text(at, "absensiid")) && text(e, "id").equals(text(at, "idEvent")))
                return fail(ALREADY, asked);
        JsonObject at = new JsonObject();
        at.addProperty("idEvent", text(e, "id"));
        at.addProperty("absensiid", a.absensiId);
        at.addProperty("username", a.username);
        at.addProperty("employeeid", r.str("employeeid"));
        at.addProperty("nama", a.name);
        at.addProperty("nohandphone", r.str("nohandphone"));
        at.addProperty("latitude", r.str("latitude"));
        at.addProperty("longitude", r.str("longitude"));
        at.addProperty("attendancedate", now.format(STAMP));
        s.eventAttendance.add(at);
        return ok(at.deepCopy(), "Presensi event berhasil disimpan.");
    }
}
