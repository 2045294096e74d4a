/*
 * Stand-in for the app's server: the registration area. Employees who may register come from the
 * seed's "employees" list (NIK, name, phone, email, entity, group, absensiId, dob). The current flow
 * (policeman): users/request-register checks NIK + phone and sends an OTP with a token_registrasi,
 * members/request_info_member_registrasi checks that OTP and answers the employee's data,
 * members/validasi_username_registrasi tells whether a username is taken, and members/register
 * creates the member (after the NIK was verified). The legacy calls (readyapi): members/check/{nik},
 * members/find/{nik}/{userName} and members/register (the phone was verified by Firebase on the
 * device). A created member logs in through users/login with the password it registered.
 */
package com.seldara.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldara.library.utils.AESCrypt;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Otp;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.util.Locale;

import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.firstNonBlank;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.otpProblem;
import static com.seldara.standin.StandInServer.otpSent;
import static com.seldara.standin.StandInServer.phone;

final class RegistrationArea {
    static final String USERNAME_TAKEN = "Username Anda sudah digunakan! Silahkan gunakan yang lain.";
    static final String NOT_EMPLOYEE = "NIK tidak terdaftar sebagai karyawan.";
    static final String ALREADY_MEMBER = "NIK sudah terdaftar sebagai member. Silahkan Login.";
    static final String PHONE_MISMATCH = "Nomor handphone tidak sesuai dengan data karyawan.";
    static final int MAX_WRONG_OTP = 3;

    private RegistrationArea() { }

    /** An employee of the seed's "employees" list. */
    static final class Employee {
        String nik, name, phone, email, entityName, groupName, absensiId, dob;
    }

    /** A registration started by users/request-register, keyed by its token_registrasi. */
    static final class Pending {
        String token, nik, phone;
        Otp otp;
        int wrongOtp;
        boolean verified;
        long expiresAt;
    }

    static void register(StandInServer s) {
        s.route("POST", "policeman", "users/request-register", Guard.POLICE, r -> requestRegister(s, r));
        s.route("POST", "policeman", "members/request_info_member_registrasi", Guard.POLICE, r -> verifyNik(s, r));
        s.route("POST", "policeman", "members/validasi_username_registrasi", Guard.POLICE, r -> usernameCheck(s, r));
        s.route("POST", "policeman", "members/register", Guard.POLICE, r -> createMember(s, r, true));
        s.route("GET", "readyapi", "api-members/members/check/{nik}", Guard.JWT_OPTIONAL, r -> checkNik(s, r));
        s.route("GET", "readyapi", "api-members/members/find/{nik}/{userName}", Guard.JWT_OPTIONAL, r -> usernameCheck(s, r));
        s.route("POST", "readyapi", "api-members/members/register", Guard.JWT_OPTIONAL, r -> createMember(s, r, false));
    }

    static Employee employee(StandInServer s, String nik) {
        if (blank(nik) || !s.seed().has("employees")) return null;
        for (JsonElement e : s.seed().getAsJsonArray("employees")) {
            Employee emp = StandInServer.GSON.fromJson(e, Employee.class);
            if (nik.trim().equalsIgnoreCase(emp.nik)) return emp;
        }
        return null;
    }

    static Account memberByNik(StandInServer s, String nik) {
        for (Account a : s.members.values()) if (a.nik != null && a.nik.equalsIgnoreCase(nik.trim())) return a;
        return null;
    }

    /** The employee's data as the app's Member reads it. */
    static JsonObject employeeInfo(Employee e) {
        JsonObject c = new JsonObject();
        c.addProperty("nik", e.nik);
        c.addProperty("name", e.name);
        c.addProperty("email", e.email);
        c.addProperty("noHp", e.phone);
        c.addProperty("absensiId", e.absensiId);
        c.addProperty("entityName", e.entityName);
        c.addProperty("groupName", e.groupName);
        c.addProperty("dob", e.dob);
        return c;
    }

    /** Null when the NIK may register, else why not. */
    static String nikProblem(StandInServer s, String nik) {
        if (blank(nik)) return "NIK harus diisi.";
        if (employee(s, nik) == null) return NOT_EMPLOYEE;
        if (memberByNik(s, nik) != null) return ALREADY_MEMBER;
        return null;
    }

    // ------------------------------------------------------------------ current flow
    /** NIK + phone of an employee not yet registered: sends the OTP and answers token_registrasi. */
    static Reply requestRegister(StandInServer s, Req r) {
        String nik = r.str("nik"), nohp = r.str("nohp", "no_hp");
        if (blank(nik) || blank(nohp)) return fail("NIK / No.Hp tidak boleh kosong");
        String problem = nikProblem(s, nik);
        if (problem != null) return fail(problem);
        Employee e = employee(s, nik);
        if (!phone(nohp).equals(phone(e.phone))) return fail(PHONE_MISMATCH);
        Pending p = new Pending();
        p.token = s.randomHex(20);
        p.nik = e.nik;
        p.phone = phone(e.phone);
        p.expiresAt = System.currentTimeMillis() + 30 * StandInServer.MINUTE;
        p.otp = s.sendOtp(p.phone, "REGIS_NIK_DIGI_OTP", "PNMDigi: kode OTP registrasi anda adalah");
        s.registrations.values().removeIf(x -> x.nik.equals(p.nik));
        s.registrations.put(p.token, p);
        JsonObject c = otpSent(p.otp, nohp.trim(), r);
        c.addProperty("token_registrasi", p.token);
        c.addProperty("nik", p.nik);
        return ok(c, "OTP telah dikirim.");
    }

    /** Checks the OTP of a token_registrasi; answers the employee's data and marks the NIK verified. */
    static Reply verifyNik(StandInServer s, Req r) {
        Pending p = s.registrations.get(r.str("token_registrasi"));
        if (p == null || System.currentTimeMillis() > p.expiresAt)
            return fail("Sesi registrasi tidak valid. Silahkan ulangi registrasi.");
        String nik = r.str("nik");
        if (!blank(nik) && !nik.trim().equalsIgnoreCase(p.nik)) return fail("NIK tidak sesuai dengan permintaan registrasi.");
        String problem = otpProblem(p.otp, r.str("otp", "kode_otp"));
        if (problem != null) {
            if (++p.wrongOtp >= MAX_WRONG_OTP) {
                s.registrations.remove(p.token);
                return fail("Kamu telah " + MAX_WRONG_OTP + " kali salah memasukkan kode OTP. Silahkan ulangi registrasi.");
            }
            return fail(problem);
        }
        String stillFree = nikProblem(s, p.nik);
        if (stillFree != null) return fail(stillFree);
        p.verified = true;
        p.otp = null; // one use only
        return ok(employeeInfo(employee(s, p.nik)), "Data karyawan ditemukan.");
    }

    /**
     * A taken username answers its member (status true with content; the legacy find also serves the
     * reset-password lookup by username, NIK "-"); a free one answers no content.
     */
    static Reply usernameCheck(StandInServer s, Req r) {
        String user = r.str("userName");
        if (blank(user)) return fail("Username harus diisi.");
        Account a = s.member(user);
        return a == null ? ok(null, "Username tersedia.") : ok(LoginArea.memberDetail(a), USERNAME_TAKEN);
    }

    /**
     * Creates the member from the app's Member body: an employee's NIK not yet registered, a free
     * username (letters and digits, 4-20), an AES password (8+ letters and digits), the employee's
     * phone. On the policeman path the NIK must have been verified by OTP first.
     */
    static Reply createMember(StandInServer s, Req r, boolean needsVerifiedNik) {
        String nik = r.str("nik");
        String problem = nikProblem(s, nik);
        if (problem != null) return fail(problem);
        Employee e = employee(s, nik);
        Pending verified = null;
        for (Pending p : s.registrations.values())
            if (p.verified && p.nik.equals(e.nik) && System.currentTimeMillis() <= p.expiresAt) verified = p;
        if (needsVerifiedNik && verified == null) return fail("NIK belum diverifikasi. Silahkan ulangi registrasi.");
        String user = r.str("userName");
        if (blank(user) || !user.trim().matches("[a-zA-Z0-9]{4,20}") || !user.matches(".*[a-zA-Z].*") || !user.matches(".*[0-9].*"))
            return fail("Username harus kombinasi huruf dan angka, 4 sampai 20 karakter.");
        if (s.member(user) != null) return fail(USERNAME_TAKEN);
        String password = decrypt(r.str("password"));
        if (password == null) return fail("Password tidak valid.");
        if (!password.matches("[a-zA-Z0-9]{8,}") || !password.matches(".*[a-zA-Z].*") || !password.matches(".*[0-9].*"))
            return fail("Password harus kombinasi huruf dan angka, minimal 8 karakter.");
        String nohp = r.str("noHp", "nohp", "phone");
        if (blank(nohp) || !phone(nohp).equals(phone(e.phone))) return fail(PHONE_MISMATCH);

        Account a = new Account();
        int n = s.members.size() + 1;
        a.id = n;
        a.username = user.trim();
        a.nik = e.nik;
        a.name = firstNonBlank(r.str("name"), e.name);
        a.password = password;
        a.phone = phone(nohp);
        a.simcardId = firstNonBlank(r.str("simcardId"));
        a.email = firstNonBlank(r.str("email"), e.email);
        a.entityName = e.entityName;
        a.groupName = e.groupName;
        a.absensiId = firstNonBlank(r.str("absensiId"), e.absensiId);
        a.dob = e.dob;
        a.timeZone = "Asia/Jakarta";
        a.memberId = String.format("MBR%04d", n);
        a.walletId = String.format("WLT%010d", n);
        s.members.put(a.username.toLowerCase(Locale.ROOT), a);
        if (verified != null) s.registrations.remove(verified.token);
        System.out.println("[stand-in] registered member " + a.username + " (NIK " + a.nik + ")");
        return ok(LoginArea.member(a), "Registrasi berhasil.");
    }

    // ------------------------------------------------------------------ legacy NIK check
    /** The employee's data for a NIK that may register. */
    static Reply checkNik(StandInServer s, Req r) {
        String nik = r.str("nik");
        String problem = nikProblem(s, nik);
        return problem != null ? fail(problem) : ok(employeeInfo(employee(s, nik)), "Data karyawan ditemukan.");
    }

    private static String decrypt(String encrypted) {
        if (blank(encrypted)) return null;
        try {
            return AESCrypt.decrypt(encrypted.replace("\n", "").trim());
        } catch (Exception e) {
            return null;
        }
    }
}
