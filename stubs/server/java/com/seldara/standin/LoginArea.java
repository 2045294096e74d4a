/*
 * Stand-in for the app's server: the login area. Police access tokens (users/access/request),
 * password login (users/login), the digiapi JWT (jwt/authenticate), the sms-jwt OTP steps and the
 * SIM (SID) rebind by OTP. Field names follow the app's models (AccessToken, MemberDetail, Member,
 * JwtToken, RequestTokenOTP, OtpResp) as its login managers read them.
 */
package com.seldara.standin;

import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Otp;
import com.seldara.standin.StandInServer.OtpRequest;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;
import com.seldara.standin.StandInServer.SidChange;

import java.util.Locale;

import static com.seldara.standin.StandInServer.aes;
import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.firstNonBlank;
import static com.seldara.standin.StandInServer.http;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.otpProblem;
import static com.seldara.standin.StandInServer.otpSent;
import static com.seldara.standin.StandInServer.phone;
import static com.seldara.standin.StandInServer.simMismatch;

final class LoginArea {
    /** The exact text ReqAccessTokenLoginApiManager compares to open the SIM-change dialog. */
    static final String SID_CHANGED = "Mobile phone (sid) tidak teregistrasi, code:ERR_SID_CHANGED";
    static final String BLOCKED = "Akun anda terblokir. Silahkan hubungi helpdesk PNMDigi.";

    private LoginArea() { }

    static void register(StandInServer s) {
        s.route("POST", "policeman", "users/access/request", Guard.BASIC, r -> accessRequest(s, r));
        s.route("POST", "policeman", "users/login", Guard.POLICE, r -> login(s, r));
        s.route("POST", "digiapi", "jwt/authenticate", Guard.NONE, r -> jwt(s, r));
        // sms-jwt: registration and forgot-password call these before any login, so a missing JWT is
        // allowed; a JWT that is present but unknown or expired still gets 401.
        s.route("POST", "digiapi", "sms-jwt/messages/req_token", Guard.JWT_OPTIONAL, r -> otpToken(s, r));
        s.route("POST", "digiapi", "sms-jwt/messages", Guard.JWT_OPTIONAL, r -> otpSend(s, r));
        s.route("POST", "digiapi", "sms-jwt/messages/check_otp_nohp", Guard.JWT_OPTIONAL, r -> otpCheckLogin(s, r));
        s.route("POST", "digiapi", "sms-jwt/messages/check_otp", Guard.JWT_OPTIONAL, r -> otpCheck(s, r));
        s.route("POST", "policeman", "members/request_otp_sid_self", Guard.POLICE, r -> sidRequest(s, r));
        s.route("POST", "policeman", "members/members_sid_self", Guard.POLICE, r -> sidConfirm(s, r));
    }

    /** Fields of the app's Member (and PINresp, which the PIN login turns into a Member). */
    static JsonObject member(Account a) {
        JsonObject c = new JsonObject();
        c.addProperty("id", a.id);
        c.addProperty("userName", a.username);
        c.addProperty("name", a.name);
        c.addProperty("nik", a.nik);
        c.addProperty("email", a.email);
        c.addProperty("password", aes(a.password));
        c.addProperty("dob", a.dob);
        c.addProperty("entityName", a.entityName);
        c.addProperty("groupName", a.groupName);
        c.addProperty("memberId", a.memberId);
        c.addProperty("walletId", a.walletId);
        c.addProperty("absensiId", a.absensiId);
        c.addProperty("simcardId", a.simcardId);
        c.addProperty("noHp", a.phone);
        c.addProperty("nohp", a.phone);
        c.addProperty("phone", a.phone);
        c.addProperty("timeZone", a.timeZone);
        c.addProperty("login", true);
        return c;
    }

    /** MemberDetail as the login manager reads it (userName, name, nik, noHp/nohp, simcardId), plus the rest. */
    static JsonObject memberDetail(Account a) {
        JsonObject c = member(a);
        c.remove("password");
        c.addProperty("balance", a.balance);
        return c;
    }

    // ------------------------------------------------------------------ police access token
    static Reply accessRequest(StandInServer s, Req r) {
        String url = r.str("url"), user = r.str("userName"), sid = r.str("simcardId");
        String token = s.newPoliceToken(url, user, sid);
        JsonObject c = new JsonObject();
        c.addProperty("police_access_token", token);
        c.addProperty("url", url);
        c.addProperty("userName", user);
        c.addProperty("simcardId", sid);
        return ok(c, "Akses diberikan.");
    }

    // ------------------------------------------------------------------ users/login
    static Reply login(StandInServer s, Req r) {
        String user = r.str("userName"), sid = r.str("simcardId");
        Account a = s.member(user);
        if (a == null || !aesMatches(r.str("password"), a.password))
            return fail("Username atau password yang anda masukkan salah.");
        if (a.blocked) return fail(BLOCKED);
        if (simMismatch(a, sid)) {
            // Content: what doProsessIfCallSuccessSID stores (nik, nohp, and the SIM to bind next).
            JsonObject c = new JsonObject();
            c.addProperty("userName", a.username);
            c.addProperty("nik", a.nik);
            c.addProperty("nohp", a.phone);
            c.addProperty("noHp", a.phone);
            c.addProperty("simcardId", sid.trim());
            return fail(SID_CHANGED, c);
        }
        if (blank(a.simcardId) && !blank(sid) && !a.skipSimCheck) a.simcardId = sid.trim(); // first login binds the SIM
        return ok(memberDetail(a), "Login berhasil.");
    }

    // ------------------------------------------------------------------ jwt/authenticate
    /** Answers the JwtToken object itself; bad credentials get 403 (a 401 would loop in the helper's authenticator). */
    static Reply jwt(StandInServer s, Req r) {
        Account a = s.member(r.str("clientName"));
        if (a == null || !aesMatches(r.str("password"), a.password) || a.blocked || simMismatch(a, r.str("simcardId")))
            return http(403, "Client tidak dikenali.");
        JsonObject c = new JsonObject();
        c.addProperty("token", s.newJwt(a.username, r.str("simcardId")));
        return StandInServer.raw(c);
    }

    // ------------------------------------------------------------------ sms-jwt OTP
    static Reply otpToken(StandInServer s, Req r) {
        String nomor = r.str("nomor"), template = r.str("template_name");
        if (blank(nomor)) return fail("Nomor handphone harus diisi.");
        if (blank(template)) return fail("Template SMS harus diisi.");
        OtpRequest q = new OtpRequest();
        q.token = s.randomHex(20);
        q.nomor = nomor.trim();
        q.phone = phone(nomor);
        q.template = template.trim();
        q.jwtUser = r.user;
        q.fields = r.json;
        q.expiresAt = System.currentTimeMillis() + 3 * s.otpTtlMillis;
        s.otpRequests.put(q.token, q);
        JsonObject c = new JsonObject();
        c.addProperty("token", q.token);
        c.addProperty("nomor", q.nomor);
        c.addProperty("template_name", q.template);
        c.addProperty("random", r.str("random"));
        return ok(c, "Token OTP dibuat.");
    }

    /** Sends (or re-sends) the OTP of a req_token token; a new code replaces the phone's previous one. */
    static Reply otpSend(StandInServer s, Req r) {
        OtpRequest q = s.otpRequests.get(r.str("token"));
        if (q == null || System.currentTimeMillis() > q.expiresAt) return fail("Token OTP tidak valid atau sudah kedaluwarsa.");
        StringBuilder text = new StringBuilder("PNMDigi: kode OTP ").append(purpose(q.template));
        for (String k : new String[]{"produk", "nominal", "nama_tujuan", "walletid_tujuan"}) {
            String v = q.fields.has(k) && !q.fields.get(k).isJsonNull() ? q.fields.get(k).getAsString() : null;
            if (!blank(v)) text.append(" ").append(k).append("=").append(v);
        }
        text.append(" anda adalah");
        Otp o = s.sendOtp(q.phone, q.template, text.toString());
        s.otps.put(q.phone, o);
        return ok(otpSent(o, q.nomor, r), "OTP telah dikirim.");
    }

    private static String purpose(String template) {
        switch (template) {
            case "LOGIN_DIGI_OTP": return "login";
            case "REGIS_DIGI_OTP": return "registrasi";
            case "FORGOT_DIGI_OTP": return "lupa password";
            case "TF_DIGI_OTP": return "transfer";
            case "PPOB_DIGI_OTP": return "pembayaran";
            default: return template.toLowerCase(Locale.ROOT).replace('_', ' ');
        }
    }

    /** Verifies and uses up the phone's OTP; null when right, else the failure to answer. */
    private static Reply useOtp(StandInServer s, String phone, String entered) {
        Otp o = phone == null ? null : s.otps.get(phone);
        String problem = otpProblem(o, entered);
        if (problem != null) {
            if (o != null && o.expired()) s.otps.remove(phone);
            return fail(problem);
        }
        s.otps.remove(phone); // one use only
        return null;
    }

    /** Login OTP check: answers the Member that CheckOtpLoginApiManager saves. */
    static Reply otpCheckLogin(StandInServer s, Req r) {
        String phone = phone(r.str("nohp", "no_hp"));
        if (phone == null) return fail("Nomor handphone harus diisi.");
        Account a = s.memberByPhone(phone);
        if (a == null) return fail("Nomor handphone tidak terdaftar.");
        if (r.user != null && !r.user.equalsIgnoreCase(a.username)) return fail("Nomor handphone tidak sesuai dengan akun yang login.");
        Reply bad = useOtp(s, phone, r.str("otp", "kode_otp"));
        if (bad != null) return bad;
        if (a.blocked) return fail(BLOCKED);
        return ok(member(a), "Kode OTP benar.");
    }

    /** Generic OTP check (other flows): answers an OtpResp. */
    static Reply otpCheck(StandInServer s, Req r) {
        String phone = phone(r.str("nohp", "no_hp"));
        if (phone == null) return fail("Nomor handphone harus diisi.");
        Reply bad = useOtp(s, phone, r.str("otp", "kode_otp"));
        if (bad != null) return bad;
        JsonObject c = new JsonObject();
        c.addProperty("nohp", r.str("nohp", "no_hp"));
        c.addProperty("ipaddress", r.str("ipaddress"));
        return ok(c, "Kode OTP benar.");
    }

    // ------------------------------------------------------------------ SIM (SID) rebind
    /**
     * Sends an OTP to the member's registered phone to move the account to a new SIM. The app sends
     * the new SIM as simcardId_new on the first request and as simcardId on a resend, so either is
     * taken. A resend keeps the pending rebind's token_sid_self (the screen keeps the first one).
     */
    static Reply sidRequest(StandInServer s, Req r) {
        Account a = s.member(r.str("userName"));
        if (a == null) return fail("Username tidak terdaftar.");
        String nik = r.str("nik"), nohp = r.str("nohp", "no_hp");
        if (!blank(nik) && !nik.trim().equals(a.nik)) return fail("Data member tidak sesuai.");
        if (!blank(nohp) && !phone(nohp).equals(phone(a.phone))) return fail("Data member tidak sesuai.");
        if (a.blocked) return fail(BLOCKED);
        String newSid = firstNonBlank(r.str("simcardId_new"), r.str("simcardId"));
        if (newSid == null) return fail("Kartu SIM baru tidak terdeteksi.");
        String key = a.username.toLowerCase(Locale.ROOT);
        SidChange c = s.sidChanges.get(key);
        long now = System.currentTimeMillis();
        if (c == null || now > c.expiresAt) {
            c = new SidChange();
            c.username = a.username;
            c.token = s.randomHex(20);
            c.expiresAt = now + 30 * StandInServer.MINUTE;
            s.sidChanges.put(key, c);
        }
        c.newSimcardId = newSid;
        c.otp = s.sendOtp(a.phone, "SID_SELF_DIGI_OTP", "PNMDigi: kode OTP penggantian kartu SIM anda adalah");
        JsonObject content = otpSent(c.otp, a.phone, r);
        content.addProperty("token_sid_self", c.token);
        content.addProperty("userName", a.username);
        content.addProperty("nik", a.nik);
        content.addProperty("simcardId_new", newSid);
        return ok(content, "OTP telah dikirim.");
    }

    /** Checks token_sid_self + OTP (+ password when sent) and rebinds the member to the new SIM. */
    static Reply sidConfirm(StandInServer s, Req r) {
        String token = r.str("token_sid_self");
        SidChange c = null;
        for (SidChange x : s.sidChanges.values()) if (x.token.equals(token)) c = x;
        if (c == null || System.currentTimeMillis() > c.expiresAt) return fail("Sesi penggantian kartu SIM tidak valid.");
        Account a = s.member(c.username);
        String user = r.str("userName");
        if (a == null || (!blank(user) && !user.trim().equalsIgnoreCase(c.username))) return fail("Data member tidak sesuai.");
        String pass = r.str("password");
        if (!blank(pass) && !aesMatches(pass, a.password)) return fail("Password tidak sesuai.");
        String sid = r.str("simcardId"), sidNew = r.str("simcardId_new");
        if ((!blank(sid) || !blank(sidNew)) && !c.newSimcardId.equals(blank(sid) ? null : sid.trim())
                && !c.newSimcardId.equals(blank(sidNew) ? null : sidNew.trim()))
            return fail("Kartu SIM tidak sesuai dengan permintaan.");
        String problem = otpProblem(c.otp, r.str("otp", "kode_otp"));
        if (problem != null) return fail(problem);
        a.simcardId = c.newSimcardId;
        s.sidChanges.remove(c.username.toLowerCase(Locale.ROOT));
        JsonObject content = new JsonObject();
        content.addProperty("userName", a.username);
        content.addProperty("nik", a.nik);
        content.addProperty("nohp", a.phone);
        content.addProperty("simcardId", a.simcardId);
        return ok(content, "Kartu SIM berhasil diperbarui.");
    }
}
