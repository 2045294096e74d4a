/*
 * Stand-in for the app's server: the account area. Forgotten password by OTP (policeman
 * users/request-forgotpass, users/info-forgotpass, users/forgotpass), the password change of a
 * logged-in member (digiapi api-members/members/changingpassword/v2, confirmed by the sms-jwt OTP or
 * by the PIN) and the PIN's creation, change and reset by OTP (policeman members/request_otp_*,
 * check_otp_*, submit_*). Field names follow the app's OtpResp, RCPassword and PINresp as its
 * managers fill and read them. Each pending request lives under its token in accountRequests.
 */
package com.seldara.standin;

import com.google.gson.JsonObject;
import com.seldara.library.utils.AESCrypt;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Otp;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;
import com.seldara.standin.StandInServer.Sms;

import java.util.List;

import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.otpProblem;
import static com.seldara.standin.StandInServer.otpSent;
import static com.seldara.standin.StandInServer.phone;

final class AccountArea {
    static final String FORGOT_PASS = "forgot_pass", CREATE_PIN = "create_pin", CHANGE_PIN = "change_pin",
            FORGET_PIN = "change_pin_forget", USED_OTP = "used_otp";
    /** The sms-jwt template the change-password OTP screen asks for. */
    static final String CHANGE_PASS_TEMPLATE = "CHANGE_PASS_DIGI_OTP";

    /** A request in progress: a password reset or a PIN operation waiting for its OTP. */
    static final class Pending {
        String kind, token, username, phone, pin, verifiedOtp;
        Otp otp;
        long expiresAt;
        boolean expired() { return System.currentTimeMillis() > expiresAt; }
    }

    private AccountArea() { }

    static void register(StandInServer s) {
        s.route("POST", "policeman", "users/request-forgotpass", Guard.POLICE, r -> forgotRequest(s, r));
        s.route("POST", "policeman", "users/info-forgotpass", Guard.POLICE, r -> forgotCheck(s, r));
        s.route("PUT", "policeman", "users/forgotpass", Guard.POLICE, r -> forgotSave(s, r));
        s.route("PUT", "digiapi", "api-members/members/changingpassword/v2", Guard.JWT, r -> changePassword(s, r));
        for (String kind : new String[]{CREATE_PIN, CHANGE_PIN, FORGET_PIN}) {
            s.route("POST", "policeman", "members/request_otp_" + kind, Guard.POLICE, r -> pinRequest(s, r, kind));
            if (!kind.equals(FORGET_PIN)) // the PIN reset submits its OTP with the new PIN
                s.route("POST", "policeman", "members/check_otp_" + kind, Guard.POLICE, r -> pinCheck(s, r, kind));
            s.route("POST", "policeman", "members/submit_" + kind, Guard.POLICE, r -> pinSubmit(s, r, kind));
        }
    }

    // ------------------------------------------------------------------ password rules
    /** Null when the new password is acceptable, else the message (the app's own rules: letters and digits, 8-23). */
    static String passwordProblem(String plain) {
        if (blank(plain)) return "Password harus diisi.";
        if (plain.matches("^[0-9]+$")) return "Password tidak sesuai standard, gunakan kombinasi huruf dan angka";
        if (plain.length() < 8 || plain.length() > 23) return "Password baru minimal 8 digit dan maksimal 23 digit!";
        return null;
    }

    private static String decrypt(String aes) {
        if (blank(aes)) return null;
        try {
            return AESCrypt.decrypt(aes.replace("\n", "").trim());
        } catch (Exception e) {
            return null;
        }
    }

    private static Pending pending(StandInServer s, String token, String kind) {
        Pending p = blank(token) ? null : s.accountRequests.get(token.trim());
        if (p == null || !p.kind.equals(kind)) return null;
        if (p.expired()) {
            s.accountRequests.remove(p.token);
            return null;
        }
        return p;
    }

    private static Pending newPending(StandInServer s, String kind, Account a) {
        // one request of a kind per member: a new one replaces the last
        s.accountRequests.values().removeIf(x -> x.kind.equals(kind) && x.username.equalsIgnoreCase(a.username));
        Pending p = new Pending();
        p.kind = kind;
        p.token = s.randomHex(20);
        p.username = a.username;
        p.phone = phone(a.phone);
        p.expiresAt = System.currentTimeMillis() + 30 * StandInServer.MINUTE;
        s.accountRequests.put(p.token, p);
        return p;
    }

    // ------------------------------------------------------------------ forgotten password
    /** Finds the member by NIK (or user name) and phone, and opens a reset request (token_registrasi). */
    static Reply forgotRequest(StandInServer s, Req r) {
        String nik = r.str("nik"), user = r.str("userName"), nohp = phone(r.str("nohp", "no_hp"));
        if (blank(nik) && blank(user)) return fail("NIK harus diisi.");
        if (nohp == null) return fail("Nomor handphone harus diisi.");
        Account a = null;
        for (Account x : s.members.values())
            if ((!blank(nik) && nik.trim().equalsIgnoreCase(x.nik)) || (!blank(user) && user.trim().equalsIgnoreCase(x.username))) a = x;
        if (a == null || !nohp.equals(phone(a.phone))) return fail("NIK dan nomor handphone tidak sesuai dengan data karyawan.");
        Pending p = newPending(s, FORGOT_PASS, a);
        JsonObject c = new JsonObject();
        c.addProperty("token_registrasi", p.token);
        c.addProperty("ipaddress", r.remoteIp);
        c.addProperty("nik", a.nik);
        c.addProperty("nohp", a.phone);
        return ok(c, "Data karyawan ditemukan.");
    }

    /** Checks the sms-jwt OTP sent to the request's phone; answers the member's user name for the save. */
    static Reply forgotCheck(StandInServer s, Req r) {
        Pending p = pending(s, r.str("token_registrasi"), FORGOT_PASS);
        if (p == null) return fail("Permintaan reset password tidak ditemukan. Silahkan ulangi dari awal.");
        String nohp = phone(r.str("nohp", "no_hp"));
        if (!p.phone.equals(nohp)) return fail("Nomor handphone tidak sesuai dengan permintaan reset password.");
        Otp o = s.otps.get(p.phone);
        String entered = r.str("otp", "kode_otp"), problem = otpProblem(o, entered);
        if (problem != null) return fail(problem);
        s.otps.remove(p.phone); // one use only
        p.verifiedOtp = entered.trim();
        JsonObject c = new JsonObject();
        c.addProperty("userName", p.username);
        c.addProperty("nohp", p.phone);
        return ok(c, "Kode OTP benar.");
    }

    /** Saves the new password of a reset request whose OTP was checked. */
    static Reply forgotSave(StandInServer s, Req r) {
        String user = r.str("userName"), otp = r.str("otp"), nohp = phone(r.str("nohp", "no_hp"));
        Pending p = null;
        for (Pending x : s.accountRequests.values())
            if (x.kind.equals(FORGOT_PASS) && !x.expired() && x.verifiedOtp != null && x.username.equalsIgnoreCase(user == null ? "" : user.trim()))
                p = x;
        if (p == null || !p.verifiedOtp.equals(otp == null ? null : otp.trim()) || !p.phone.equals(nohp))
            return fail("Permintaan reset password tidak valid. Silahkan ulangi dari awal.");
        String plain = decrypt(r.str("password")), problem = passwordProblem(plain);
        if (problem != null) return fail(problem);
        Account a = s.member(p.username);
        a.password = plain;
        s.accountRequests.remove(p.token);
        JsonObject c = new JsonObject();
        c.addProperty("userName", a.username);
        return ok(c, "Password berhasil direset. Silahkan login dengan password baru anda.");
    }

    // ------------------------------------------------------------------ password change (logged in)
    /**
     * The JWT's member changes the password: the old one (as stored, AES) must be right, and the
     * change is confirmed by the PIN or by the last change-password OTP sent to the member's phone
     * (already checked by sms-jwt/messages/check_otp; usable once, within its lifetime).
     */
    static Reply changePassword(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String user = r.str("userName");
        if (a == null || (!blank(user) && !user.trim().equalsIgnoreCase(a.username))) return fail("Username tidak sesuai dengan sesi.");
        if (!aesMatches(r.str("oldPassword"), a.password)) return fail("Password lama yang anda masukkan salah.");
        String pin = r.str("pin"), otp = r.str("otp");
        if (!blank(pin)) {
            if (!MemberArea.pinMatches(pin, a.pin)) return fail("PIN yang anda masukkan salah.");
        } else {
            if (blank(otp)) return fail("Kode OTP harus diisi !");
            String used = USED_OTP + ":" + phone(a.phone) + ":" + otp.trim();
            Sms last = null;
            List<Sms> log = s.smsLog;
            for (int i = log.size() - 1; i >= 0 && last == null; i--)
                if (log.get(i).phone.equals(phone(a.phone)) && CHANGE_PASS_TEMPLATE.equals(log.get(i).template)) last = log.get(i);
            if (last == null || !last.otp.equals(otp.trim()) || s.accountRequests.containsKey(used))
                return fail("Kode OTP yang anda masukkan salah.");
            if (System.currentTimeMillis() > last.at + s.otpTtlMillis)
                return fail("Kode OTP anda sudah tidak berlaku. Silahkan minta kode OTP baru.");
            Pending mark = new Pending();
            mark.kind = USED_OTP;
            mark.token = used;
            mark.username = a.username;
            mark.expiresAt = last.at + s.otpTtlMillis;
            s.accountRequests.put(used, mark);
        }
        String plain = decrypt(r.str("password")), problem = passwordProblem(plain);
        if (problem != null) return fail(problem);
        if (plain.equals(a.password)) return fail("Password baru tidak boleh sama dengan password lama.");
        a.password = plain;
        JsonObject c = new JsonObject();
        c.addProperty("userName", a.username);
        return ok(c, "Password berhasil diganti.");
    }

    // ------------------------------------------------------------------ PIN create / change / reset
    private static String tokenField(String kind) { return "token_" + kind; }

    /** Checks the member (user name + stored AES password) and the new PIN, then sends the OTP. */
    static Reply pinRequest(StandInServer s, Req r, String kind) {
        Account a = s.member(r.str("userName"));
        if (a == null || !aesMatches(r.str("password"), a.password)) return fail("Data member tidak ditemukan.");
        if (a.blocked && !kind.equals(FORGET_PIN)) return fail("Akun anda Terblokir. Silahkan hubungi helpdesk PNMDigi.");
        if (kind.equals(CREATE_PIN) && !blank(a.pin)) return fail("PIN PNMDigi sudah dibuat.");
        if (!kind.equals(CREATE_PIN) && blank(a.pin)) return fail("PIN PNMDigi belum dibuat.");
        if (kind.equals(CHANGE_PIN) && !MemberArea.pinMatches(r.str("pin_old"), a.pin)) return fail("PIN lama yang anda masukkan salah.");
        String pin = r.str("pin");
        if (pin == null || !pin.trim().matches("[0-9]{6}")) return fail("PIN Harus 6 Digit..!!");
        Pending p = newPending(s, kind, a);
        p.pin = pin.trim();
        String purpose = kind.equals(CREATE_PIN) ? "pembuatan" : kind.equals(CHANGE_PIN) ? "penggantian" : "reset";
        p.otp = s.sendOtp(a.phone, kind.toUpperCase() + "_DIGI_OTP", "PNMDigi: kode OTP " + purpose + " PIN anda adalah");
        JsonObject c = otpSent(p.otp, a.phone, r);
        c.addProperty(tokenField(kind), p.token);
        c.addProperty("userName", a.username);
        return ok(c, "OTP telah dikirim.");
    }

    /** The member's pending request of this kind, its OTP and PIN as sent; null when right, else the failure. */
    private static Reply otpOf(StandInServer s, Req r, Pending p) {
        if (p == null || !p.username.equalsIgnoreCase(String.valueOf(r.str("userName")).trim()))
            return fail("Permintaan PIN tidak ditemukan. Silahkan minta kode OTP baru.");
        String problem = otpProblem(p.otp, r.str("otp", "kode_otp"));
        if (problem != null) return fail(problem);
        if (!p.pin.equals(String.valueOf(r.str("pin")).trim())) return fail("PIN tidak sesuai dengan permintaan.");
        return null;
    }

    static Reply pinCheck(StandInServer s, Req r, String kind) {
        Pending p = pending(s, r.str(tokenField(kind)), kind);
        Reply bad = otpOf(s, r, p);
        if (bad != null) return bad;
        p.verifiedOtp = p.otp.code;
        JsonObject c = new JsonObject();
        c.addProperty(tokenField(kind), p.token);
        c.addProperty("userName", p.username);
        return ok(c, "Kode OTP benar.");
    }

    /** Sets the PIN. Create and change need the OTP checked first; the reset checks it here. */
    static Reply pinSubmit(StandInServer s, Req r, String kind) {
        Pending p = pending(s, r.str(tokenField(kind)), kind);
        Reply bad = otpOf(s, r, p);
        if (bad != null) return bad;
        if (!kind.equals(FORGET_PIN) && p.verifiedOtp == null) return fail("Kode OTP belum diverifikasi.");
        Account a = s.member(p.username);
        a.pin = p.pin;
        a.pinChangedAt = System.currentTimeMillis();
        a.wrongPinCount = 0;
        s.accountRequests.remove(p.token);
        JsonObject c = LoginArea.member(a);
        return ok(c, kind.equals(CREATE_PIN) ? "PIN PNMDigi berhasil dibuat." : "PIN PNMDigi berhasil diganti.");
    }
}
