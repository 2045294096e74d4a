/*
 * Stand-in for the number-verification (MNV) servers, on the stand-in's own port:
 *  - /v1/...  the CyteTo SDK's server (coverage, authorize, error-report); the SDK reaches it when the
 *    system property "cyteto.server" is the stand-in's baseUrl(). Clients, operators and their
 *    coverage come from the seed's "cyteto" object; each member's operator is its "operator" field.
 *  - /mnv/redirect  the app's redirect URI (setting mnv_isat_redirect_uri): checks and uses up a code.
 *  - /mnv/home/initialize, /mnv/webhook/{token}, /mnv/home/callback  the legacy cellular check
 *    (setting mnv_url): a token per username, verified by the webhook GET a device makes over cellular.
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.phone;

final class NumberVerificationArea {
    static final long CODE_TTL = 5 * StandInServer.MINUTE, CHECK_TTL = 5 * StandInServer.MINUTE;

    /** A one-time authorization code, issued for a phone (and the member it belongs to). */
    static final class Grant {
        String code, clientId, phone, username, state, redirectUri;
        long expiresAt;
        boolean used;
    }

    /** A legacy cellular check: issued by initialize, verified by the webhook, used up by the callback. */
    static final class CellularCheck {
        String token, username, phone, resultUrl;
        long expiresAt;
        boolean verified, used;
    }

    private NumberVerificationArea() { }

    static void register(StandInServer s) {
        s.route("GET", "v1", "coverage", Guard.NONE, r -> coverage(s, r));
        s.route("GET", "v1", "authorize", Guard.NONE, r -> authorize(s, r));
        s.route("POST", "v1", "error-report", Guard.NONE, r -> errorReport(s, r));
        s.route("GET", "mnv", "redirect", Guard.NONE, r -> redirected(s, r));
        s.route("POST", "mnv", "home/initialize", Guard.NONE, r -> initialize(s, r));
        s.route("GET", "mnv", "webhook/{token}", Guard.NONE, r -> webhook(s, r));
        s.route("GET", "mnv", "webhook/{token}/done", Guard.NONE, r -> webhookDone(s, r));
        s.route("GET", "mnv", "home/callback", Guard.NONE, r -> callback(s, r));
    }

    // ------------------------------------------------------------------ seed lookups
    private static JsonObject cyteto(StandInServer s, String part) {
        JsonObject c = s.seed.has("cyteto") ? s.seed.getAsJsonObject("cyteto") : new JsonObject();
        return c.has(part) ? c.getAsJsonObject(part) : new JsonObject();
    }

    private static JsonObject client(StandInServer s, String clientId) {
        JsonObject clients = cyteto(s, "clients");
        return blank(clientId) || !clients.has(clientId.trim()) ? null : clients.getAsJsonObject(clientId.trim());
    }

    private static boolean redirectAllowed(StandInServer s, JsonObject client, String uri) {
        if (blank(uri) || !client.has("redirectUris")) return false;
        for (JsonElement e : client.getAsJsonArray("redirectUris"))
            if (e.getAsString().replace("{base}", s.baseUrl()).equals(uri.trim())) return true;
        return false;
    }

    /**
     * Why a number can't be verified for this device, or null when it can: the number must be a
     * member's, the member's operator covered, and the SIM's mcc+mnc (when the SDK sends them) one
     * of that operator's networks.
     */
    static String numberProblem(StandInServer s, Account a, String mcc, String mnc) {
        if (a == null) return "The phone number is not registered.";
        JsonObject ops = cyteto(s, "operators");
        JsonObject op = blank(a.operator) || !ops.has(a.operator) ? null : ops.getAsJsonObject(a.operator);
        if (op == null || !op.has("covered") || !op.get("covered").getAsBoolean())
            return "The operator of the phone number is not covered.";
        JsonArray nets = op.has("mccMnc") ? op.getAsJsonArray("mccMnc") : new JsonArray();
        if (!blank(mcc) && !blank(mnc) && nets.size() > 0) {
            boolean match = false;
            for (JsonElement e : nets) match |= e.getAsString().equals(mcc.trim() + mnc.trim());
            if (!match) return "The SIM card's network does not belong to the operator of the phone number.";
        }
        return null;
    }

    private static JsonObject error(String code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        o.addProperty("error_description", description);
        return o;
    }

    private static String enc(String v) { return URLEncoder.encode(v == null ? "" : v, StandardCharsets.UTF_8); }

    // ------------------------------------------------------------------ CyteTo SDK server
    /** {"available", "operator"}: available for a known client and a member's number on a covered operator. */
    static Reply coverage(StandInServer s, Req r) {
        String phone = r.str("phone");
        if (blank(phone)) return new Reply(400, error("invalid_request", "The phone parameter is required."));
        Account a = s.memberByPhone(phone);
        JsonObject o = new JsonObject();
        o.addProperty("available", client(s, r.str("client_id")) != null && numberProblem(s, a, r.str("mcc"), r.str("mnc")) == null);
        o.addProperty("operator", a == null ? null : a.operator);
        return StandInServer.raw(o);
    }

    /**
     * OAuth authorization: an unknown client or unregistered redirect_uri gets 400 (no redirect to an
     * unchecked address); otherwise a 302 to redirect_uri with a fresh one-time code and the state, or
     * with error/error_description and the state.
     */
    static Reply authorize(StandInServer s, Req r) {
        String clientId = r.str("client_id"), redirectUri = r.str("redirect_uri"), state = r.str("state");
        JsonObject client = client(s, clientId);
        if (client == null) return new Reply(400, error("invalid_client", "Unknown client_id."));
        if (!redirectAllowed(s, client, redirectUri))
            return new Reply(400, error("invalid_request", "The redirect_uri is not registered for this client."));
        String back = redirectUri.trim() + (redirectUri.contains("?") ? "&" : "?");
        String stateParam = blank(state) ? "" : "&state=" + enc(state);
        String scope = r.str("scope"), hint = r.str("login_hint");
        String err = null, desc = null;
        if (!"code".equals(r.str("response_type"))) { err = "unsupported_response_type"; desc = "Only response_type=code is supported."; }
        else if (blank(scope) || !(" " + scope + " ").contains(" openid ")) { err = "invalid_scope"; desc = "The scope must contain openid."; }
        else if (blank(hint)) { err = "invalid_request"; desc = "The login_hint parameter is required."; }
        Account a = err == null ? s.memberByPhone(hint) : null;
        if (err == null && (desc = numberProblem(s, a, r.str("mcc"), r.str("mnc"))) != null) err = "access_denied";
        if (err != null) return StandInServer.redirect(back + "error=" + enc(err) + "&error_description=" + enc(desc) + stateParam);
        Grant g = new Grant();
        g.code = s.randomHex(16);
        g.clientId = clientId.trim();
        g.phone = phone(hint);
        g.username = a.username;
        g.state = state;
        g.redirectUri = redirectUri.trim();
        g.expiresAt = System.currentTimeMillis() + CODE_TTL;
        s.mnvCodes.put(g.code, g);
        return StandInServer.redirect(back + "code=" + g.code + stateParam);
    }

    static Reply errorReport(StandInServer s, Req r) {
        if (r.json.size() == 0) return new Reply(400, error("invalid_request", "A JSON error report is required."));
        System.out.println("[stand-in] CyteTo error report: " + r.json);
        return StandInServer.raw(new JsonObject());
    }

    // ------------------------------------------------------------------ the app's redirect URI
    /** 200 only for a valid, unused code issued for this username's phone with this state; the code is used up. */
    static Reply redirected(StandInServer s, Req r) {
        String code = r.str("code"), user = r.str("username");
        if (blank(code) || blank(user)) return StandInServer.http(400, "Parameter code dan username harus diisi.");
        Grant g = s.mnvCodes.get(code.trim());
        if (g == null) return StandInServer.http(400, "Kode verifikasi tidak dikenal.");
        if (g.used) return StandInServer.http(400, "Kode verifikasi sudah dipakai.");
        if (System.currentTimeMillis() > g.expiresAt) return StandInServer.http(400, "Kode verifikasi sudah kedaluwarsa.");
        Account a = s.member(user);
        if (a == null || !g.phone.equals(phone(a.phone)))
            return StandInServer.http(403, "Nomor terverifikasi bukan milik username ini.");
        String state = r.str("state");
        if (g.state != null && !g.state.equals(state)) return StandInServer.http(400, "State tidak sesuai.");
        g.used = true;
        JsonObject c = new JsonObject();
        c.addProperty("userName", a.username);
        c.addProperty("phone", a.phone);
        return ok(c, "Nomor handphone terverifikasi.");
    }

    // ------------------------------------------------------------------ legacy cellular check
    /** Multipart phone + username: a token and the webhook URL the device GETs over cellular. */
    static Reply initialize(StandInServer s, Req r) {
        Account a = s.member(r.str("username", "userName"));
        String p = phone(r.str("phone", "no_hp"));
        if (a == null || p == null || !p.equals(phone(a.phone))) return fail("Nomor handphone tidak sesuai dengan akun.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        CellularCheck c = new CellularCheck();
        c.token = s.randomHex(20);
        c.username = a.username;
        c.phone = p;
        c.resultUrl = s.baseUrl() + "/mnv/webhook/" + c.token + "/done";
        c.expiresAt = System.currentTimeMillis() + CHECK_TTL;
        s.mnvChecks.put(c.token, c);
        JsonObject content = new JsonObject();
        content.addProperty("url", s.baseUrl() + "/mnv/webhook/" + c.token);
        content.addProperty("token", c.token);
        return ok(content, "Verifikasi nomor dimulai.");
    }

    private static CellularCheck liveCheck(StandInServer s, String token) {
        CellularCheck c = blank(token) ? null : s.mnvChecks.get(token.trim());
        return c == null || c.used || System.currentTimeMillis() > c.expiresAt ? null : c;
    }

    /** The GET the device makes over cellular: marks the token verified and redirects (302) to its result page. */
    static Reply webhook(StandInServer s, Req r) {
        CellularCheck c = liveCheck(s, r.pathParams.get("token"));
        if (c == null) return StandInServer.http(404, "Token verifikasi tidak dikenal atau sudah kedaluwarsa.");
        c.verified = true;
        return StandInServer.redirect(c.resultUrl);
    }

    static Reply webhookDone(StandInServer s, Req r) {
        CellularCheck c = s.mnvChecks.get(r.pathParams.get("token"));
        return c != null && c.verified ? ok(null, "Nomor handphone terverifikasi.") : fail("Nomor handphone belum terverifikasi.");
    }

    /** url (the webhook's redirect target), phone, token: the member when the token was verified; used up. */
    static Reply callback(StandInServer s, Req r) {
        CellularCheck c = liveCheck(s, r.str("token"));
        if (c == null) return fail("Token verifikasi tidak valid atau sudah kedaluwarsa.");
        if (!c.verified || !c.resultUrl.equals(r.str("url"))) return fail("Nomor handphone belum terverifikasi melalui jaringan seluler.");
        if (!c.phone.equals(phone(r.str("phone")))) return fail("Nomor handphone tidak sesuai dengan verifikasi.");
        Account a = s.member(c.username);
        if (a == null) return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        c.used = true;
        return ok(LoginArea.member(a), "Nomor handphone terverifikasi.");
    }
}
