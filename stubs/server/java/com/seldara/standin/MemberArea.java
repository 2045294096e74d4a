/*
 * Stand-in for the app's server: the member area. PIN checks on the policeman path
 * (members/check_pin, auth_pin, check_pin_age), member sync (members/authenticating), the device
 * track pair (digiapi device/track, device/get-track), the FCM token save and the e-mail / phone
 * change (api-members/members/updatinginfo).
 */
package com.seldara.standin;

import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.util.Locale;

import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.firstNonBlank;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.simMismatch;

final class MemberArea {
    private MemberArea() { }

    static void register(StandInServer s) {
        s.route("POST", "policeman", "members/check_pin", Guard.POLICE, r -> checkPin(s, r));
        s.route("POST", "policeman", "members/auth_pin", Guard.POLICE, r -> authPin(s, r));
        s.route("POST", "policeman", "members/check_pin_age", Guard.POLICE, r -> pinAge(s, r));
        s.route("POST", "policeman", "members/authenticating", Guard.POLICE, r -> sync(s, r));
        s.route("POST", "digiapi", "device/track", Guard.JWT, r -> deviceTrack(s, r));
        s.route("POST", "digiapi", "device/get-track", Guard.JWT, r -> deviceCheck(s, r));
        s.route("POST", "digiapi", "api-notification/fcm/token", Guard.JWT, r -> fcmToken(s, r));
        s.route("PUT", "digiapi", "api-members/members/updatinginfo", Guard.JWT, r -> updateInfo(s, r));
    }

    /** The member named by userName whose AES password (when sent) is right; else null. */
    private static Account caller(StandInServer s, Req r) {
        Account a = s.member(r.str("userName"));
        if (a == null) return null;
        String pass = r.str("password");
        return blank(pass) || aesMatches(pass, a.password) ? a : null;
    }

    /** True when the member has a PIN; false sends the app to the create-PIN form. */
    static Reply checkPin(StandInServer s, Req r) {
        Account a = caller(s, r);
        if (a == null) return fail("Data member tidak ditemukan.");
        if (blank(a.pin)) return fail("PIN PNMDigi belum dibuat.");
        JsonObject c = new JsonObject();
        c.addProperty("userName", a.username);
        c.addProperty("nik", a.nik);
        c.addProperty("simcardId", a.simcardId);
        c.addProperty("phone", a.phone);
        return ok(c, "PIN PNMDigi sudah dibuat.");
    }

    /** A PIN sent plain or AES-encrypted. */
    static boolean pinMatches(String sent, String pin) {
        return !blank(sent) && (sent.trim().equals(pin) || aesMatches(sent, pin));
    }

    /** PIN login: checks the PIN and answers the member (as PINresp/Member); 3 wrong PINs in a row block the account. */
    static Reply authPin(StandInServer s, Req r) {
        Account a = caller(s, r);
        if (a == null) return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail("Akun anda Terblokir. Silahkan hubungi helpdesk PNMDigi.");
        if (simMismatch(a, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        if (blank(a.pin)) return fail("PIN PNMDigi belum dibuat.");
        if (!pinMatches(r.str("pin"), a.pin)) {
            a.wrongPinCount++;
            if (a.wrongPinCount >= s.maxWrongPin) {
                a.blocked = true;
                return fail("Akun anda Terblokir karena " + s.maxWrongPin + " kali salah memasukkan PIN. Silahkan hubungi helpdesk PNMDigi.");
            }
            return fail("PIN yang anda masukkan salah. Sisa kesempatan " + (s.maxWrongPin - a.wrongPinCount) + " kali.");
        }
        a.wrongPinCount = 0;
        JsonObject c = LoginArea.member(a);
        c.addProperty("exp_pin", StandInServer.timestamp(System.currentTimeMillis()));
        return ok(c, "PIN PNMDigi terkonfirmasi.");
    }

    /** Days since the PIN was set, as the String content the PIN-age check parses. */
    static Reply pinAge(StandInServer s, Req r) {
        Account a = caller(s, r);
        if (a == null) return fail("Data member tidak ditemukan.");
        if (blank(a.pin)) return fail("PIN PNMDigi belum dibuat.");
        long since = a.pinChangedAt == 0 ? 0 : (System.currentTimeMillis() - a.pinChangedAt) / StandInServer.DAY;
        return ok(String.valueOf(since), "Umur PIN " + since + " hari.");
    }

    /** Member sync: same checks as a login, refused in the words the app's syncs branch on; answers the Member. */
    static Reply sync(StandInServer s, Req r) {
        Account a = caller(s, r);
        if (a == null) return fail("Ada perubahan data karyawan, silahkan login ulang.");
        if (a.blocked) return fail("Member Tidak Ditemukan: akun anda terblokir.");
        if (simMismatch(a, r.str("simcardId"))) return fail("Mobile phone (sid) tidak teregistrasi !");
        return ok(LoginArea.member(a), "Data member tersinkronisasi.");
    }

    private static String trackUser(Req r) {
        String u = firstNonBlank(r.str("username", "userName"), r.user);
        return u == null ? null : u.toLowerCase(Locale.ROOT);
    }

    /** Records the device (login_code) the JWT's member logged in from. */
    static Reply deviceTrack(StandInServer s, Req r) {
        String user = trackUser(r), code = r.str("login_code", "device_id", "deviceId");
        if (user == null || !user.equalsIgnoreCase(r.user)) return fail("Username tidak sesuai dengan sesi.");
        if (blank(code)) return fail("Kode device harus diisi.");
        s.deviceTracks.put(user, code.trim());
        return ok("Device tercatat.", "Device tercatat.");
    }

    /** True while login_code is the device last recorded for the member (or none was recorded). */
    static Reply deviceCheck(StandInServer s, Req r) {
        String user = trackUser(r), code = r.str("login_code", "device_id", "deviceId");
        if (user == null || !user.equalsIgnoreCase(r.user)) return fail("Username tidak sesuai dengan sesi.");
        String known = s.deviceTracks.get(user);
        if (known != null && !known.equals(code == null ? null : code.trim()))
            return fail("Anda terdeteksi login di Device lain ..!");
        return ok("Device sesuai.", "Device sesuai.");
    }

    static Reply fcmToken(StandInServer s, Req r) {
        String user = r.str("username", "userName"), token = r.str("token");
        if (blank(user) || blank(token)) return fail("Username dan token harus diisi.");
        if (!user.trim().equalsIgnoreCase(r.user)) return fail("Username tidak sesuai dengan sesi.");
        String key = user.trim().toLowerCase(Locale.ROOT);
        s.fcmTokens.put(key, token.trim());
        JsonObject c = new JsonObject();
        c.addProperty("id", new java.util.ArrayList<>(s.fcmTokens.keySet()).indexOf(key) + 1);
        c.addProperty("username", user.trim());
        c.addProperty("token", token.trim());
        return ok(c, "Token FCM tersimpan.");
    }

    /**
     * The JWT's own member (password re-checked) changes e-mail and phone number: a valid address,
     * an Indonesian mobile number, neither in use by another member. Answers the updated Member.
     */
    static Reply updateInfo(StandInServer s, Req r) {
        Account a = caller(s, r);
        if (a == null || blank(r.str("password")) || !a.username.equalsIgnoreCase(r.user)) return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(a, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        String email = r.str("email"), phone = StandInServer.phone(r.str("noHp", "nohp"));
        if (blank(email) || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("Email tidak valid");
        if (phone == null || !phone.matches("08\\d{8,11}")) return fail("Format No Hp Yang Anda Masukkan Salah..!!");
        for (Account o : s.members.values()) {
            if (o == a) continue;
            if (email.trim().equalsIgnoreCase(o.email)) return fail("Email sudah digunakan oleh member lain.");
            if (phone.equals(StandInServer.phone(o.phone))) return fail("No HP sudah digunakan oleh member lain.");
        }
        a.email = email.trim();
        a.phone = phone;
        return ok(LoginArea.memberDetail(a), "Data member berhasil diubah.");
    }
}
