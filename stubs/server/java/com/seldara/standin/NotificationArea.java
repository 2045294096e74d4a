/*
 * Stand-in for the app's server: the notification inbox. The inbox (api-notification/fcm/history)
 * lists the JWT member's notifications, newest first; opening one (fcm/detail_history) answers it
 * with its target (url or screen) and marks it read. The notifications come from the seed's
 * "notifications" and are kept, with their read state, in StandInServer.notifications.
 * Also the profile's "Sahabat Digi" referral agents: check_agen answers the member's referral code
 * (refused while the member has none); create_new_agen makes the member an agent after the
 * password and the PIN (or the OTP sent to the member's phone) are checked, and keeps the new code
 * in StandInServer.referralCodes.
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;
import com.seldara.standin.StandInServer.Sms;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.phone;
import static com.seldara.standin.StandInServer.text;

final class NotificationArea {
    private NotificationArea() { }

    static void register(StandInServer s) {
        s.route("GET", "digiapi", "api-notification/fcm/history", Guard.JWT, r -> inbox(s, r));
        s.route("GET", "digiapi", "api-notification/fcm/detail_history", Guard.JWT, r -> detail(s, r));
        s.route("GET", "digiapi", "digi-referral/api/referral_code/check_agen/karyawan", Guard.JWT, r -> checkAgent(s, r));
        s.route("POST", "digiapi", "digi-referral/api/referral_code/create_new_agen/karyawan", Guard.JWT, r -> newAgent(s, r));
    }

    /** The seed's "notifications" into the state (called from loadSeed). */
    static void load(StandInServer s) {
        if (!s.seed.has("notifications")) return;
        for (JsonElement e : s.seed.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            if (!n.has("read")) n.addProperty("read", false);
            s.notifications.add(n);
        }
    }

    private static boolean owns(JsonObject n, String user) {
        return user != null && user.equalsIgnoreCase(text(n, "username"));
    }

    /** The JWT member's notifications, newest first; asking for another member's inbox is refused. */
    static Reply inbox(StandInServer s, Req r) {
        String user = r.str("username");
        if (blank(user)) return fail("Username harus diisi.");
        if (!user.trim().equalsIgnoreCase(r.user)) return fail("Username tidak sesuai dengan sesi.");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject n : s.notifications) if (owns(n, r.user)) mine.add(n);
        mine.sort((a, b) -> String.valueOf(text(b, "created_at")).compareTo(String.valueOf(text(a, "created_at"))));
        JsonArray out = new JsonArray();
        for (JsonObject n : mine) out.add(n.deepCopy());
        return ok(out, out.size() == 0 ? "Belum ada notifikasi." : "Notifikasi ditemukan.");
    }

    /** One of the JWT member's notifications by id; opening it marks it read. */
    static Reply detail(StandInServer s, Req r) {
        String id = r.str("id");
        for (JsonObject n : s.notifications)
            if (id != null && id.trim().equals(text(n, "id")) && owns(n, r.user)) {
                n.addProperty("read", true);
                return ok(n.deepCopy(), "Notifikasi ditemukan.");
            }
        return fail("Notifikasi tidak ditemukan.");
    }

    // ------------------------------------------------------------------ Sahabat Digi referral agents
    private static JsonObject agent(Account a, String code) {
        JsonObject c = new JsonObject();
        c.addProperty("nik", a.nik);
        c.addProperty("absen_id", a.absensiId);
        c.addProperty("nama", a.name);
        c.addProperty("no_hp", a.phone);
        c.addProperty("tipe", "Karyawan");
        c.addProperty("user_name", a.username);
        c.addProperty("ref_code", code);
        return c;
    }

    /** The JWT member's referral code, looked up by NIK and attendance id. */
    static Reply checkAgent(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null || !String.valueOf(r.str("nik")).equals(a.nik) || !String.valueOf(r.str("absen_id")).equals(a.absensiId))
            return fail("Data karyawan tidak ditemukan.");
        String code = s.referralCodes.get(a.username.toLowerCase(Locale.ROOT));
        if (code == null) return fail("Anda belum terdaftar sebagai Sahabat Digi.");
        return ok(agent(a, code), "Agen Sahabat Digi ditemukan.");
    }

    /** Makes the JWT member a referral agent: password, then the PIN or a live OTP sent to the member's phone. */
    static Reply newAgent(StandInServer s, Req r) {
        Account a = s.member(r.str("user_name"));
        if (a == null || !a.username.equalsIgnoreCase(r.user) || !String.valueOf(r.str("nik")).equals(a.nik))
            return fail("Data karyawan tidak ditemukan.");
        if (!aesMatches(r.str("password"), a.password)) return fail("Password tidak sesuai.");
        String pin = r.str("pin"), otp = r.str("otp");
        if (!blank(pin)) {
            if (!MemberArea.pinMatches(pin, a.pin)) return fail("PIN yang anda masukkan salah.");
        } else if (!blank(otp)) {
            if (!otpSentTo(s, a, otp.trim())) return fail("Kode OTP tidak valid atau sudah kedaluwarsa.");
        } else {
            return fail("Pendaftaran harus dikonfirmasi dengan PIN atau OTP.");
        }
        String key = a.username.toLowerCase(Locale.ROOT);
        if (s.referralCodes.containsKey(key)) return fail("Anda sudah terdaftar sebagai Sahabat Digi.");
        String code;
        do {
            code = "SD" + s.randomHex(3).toUpperCase(Locale.ROOT);
        } while (s.referralCodes.containsValue(code));
        s.referralCodes.put(key, code);
        return ok(agent(a, code), "Selamat, anda telah terdaftar sebagai Sahabat Digi.");
    }

    private static boolean otpSentTo(StandInServer s, Account a, String otp) {
        String p = phone(a.phone);
        for (Sms sms : s.smsLog)
            if (sms.phone.equals(p) && sms.otp.equals(otp) && System.currentTimeMillis() <= sms.at + s.otpTtlMillis) return true;
        return false;
    }
}
