/*
 * Stand-in for the app's server: the dashboard and the wallet. Banners (get_banner, by position or
 * by the device's place), news (news_api, news/detail), the nearest offices (kantor_pnms/kantor, by distance
 * from the device), the member lookup by NIK (members/find) and photo, wallet balances (police members/wallet, digiapi
 * api-members/wallet), the recipient lookup by wallet id, the password re-check before a transfer
 * (api-members/members/auth), the transfer itself (police members/transactions/transfer/v3: PIN or
 * the transfer OTP, balance, minimum; moves the money), the PIN check on the digiapi path (the Monit card
 * lookup is MonitArea's). Lists come from the seed's "banners", "news" and "offices"; balances live on the
 * members; transfers are kept in StandInServer.transfers. The top-up channels
 * (api-commons/commons/topupchannel) are the seed's "topupChannels".
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.util.ArrayList;
import java.util.Comparator;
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

final class DashboardArea {
    /** The messages the app itself shows for these rules (InputWallet.validate). */
    static final String OWN_WALLET = "Anda tidak dapat melakukan transfer ke eWallet sendiri !";
    static final String NOT_ENOUGH = "Saldo Anda tidak cukup untuk melanjutkan transaksi !";
    static final String MINIMUM = "Jumlah transaksi minimal Rp.5.000";
    static final long MIN_TRANSFER = 5000;
    static final int NEWS_LIMIT = 5;
    /** Offices farther than this from the device are not "near". */
    static final double OFFICE_RADIUS_KM = 50;

    private DashboardArea() { }

    static void register(StandInServer s) {
        s.route("GET", "digiapi", "api-m2report/api/m2pay/get_banner", Guard.JWT, r -> banners(s, r));
        s.route("GET", "digiapi", "api-m2report/api/news_api/list_limit", Guard.JWT, r -> news(s, NEWS_LIMIT));
        s.route("GET", "digiapi", "api-m2report/api/news_api/list", Guard.JWT, r -> news(s, Integer.MAX_VALUE));
        s.route("GET", "digiapi", "news/detail/{idNews}", Guard.JWT, r -> newsDetail(s, r));
        s.route("GET", "digiapi", "kantor_pnms/kantor", Guard.JWT, r -> offices(s, r));
        s.route("GET", "digiapi", "api-commons/commons/topupchannel", Guard.JWT, r -> topUpChannels(s, r));
        s.route("GET", "policeman", "members/find/photo/{nik}", Guard.POLICE, r -> photo(s, r));
        s.route("GET", "policeman", "members/find/{nik}/{userName}", Guard.POLICE, r -> find(s, r));
        s.route("GET", "policeman", "members/wallet/{walletId}", Guard.POLICE, r -> walletPolice(s, r));
        s.route("GET", "digiapi", "api-members/wallet/{walletId}", Guard.JWT, r -> walletDigi(s, r));
        s.route("GET", "readyapi", "api-members/wallet/{walletId}", Guard.JWT, r -> walletDigi(s, r));
        s.route("GET", "digiapi", "api-members/members/find/wallet/{walletId}", Guard.JWT, r -> findByWallet(s, r));
        s.route("POST", "digiapi", "api-members/members/auth", Guard.JWT, r -> auth(s, r));
        s.route("POST", "readyapi", "api-members/members/auth", Guard.JWT, r -> auth(s, r));
        s.route("POST", "policeman", "members/transactions/transfer/v3", Guard.POLICE, r -> transfer(s, r));
        s.route("GET", "digiapi", "digi-card/card/{absensiId}", Guard.JWT, r -> MonitArea.card(s, r));
        s.route("POST", "digiapi", "members/check_pin", Guard.JWT_OPTIONAL, r -> MemberArea.checkPin(s, r));
    }

    // ------------------------------------------------------------------ lookups
    static Account byWallet(StandInServer s, String walletId) {
        if (blank(walletId)) return null;
        for (Account a : s.members.values()) if (walletId.trim().equalsIgnoreCase(a.walletId)) return a;
        return null;
    }

    /** Great-circle distance in metres. */
    static double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6_371_000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    // ------------------------------------------------------------------ banners, news, offices
    /**
     * With position (the pop-up campaign): the active banners of that position. Otherwise the
     * carousel banners (position "top"): a banner tied to a place (latitude, longitude,
     * permitted_radius in metres) only when the device is inside its radius. Ordered by ranking.
     */
    static Reply banners(StandInServer s, Req r) {
        String position = r.str("position");
        Double lat = number(r.str("latitude")), lon = number(r.str("longitude"));
        JsonArray out = new JsonArray();
        List<JsonObject> list = seedList(s, "banners");
        list.sort(Comparator.comparingDouble(b -> { Double n = number(text(b, "ranking")); return n == null ? Double.MAX_VALUE : n; }));
        for (JsonObject b : list) {
            if (b.has("active") && !b.get("active").getAsBoolean()) continue;
            String pos = text(b, "position");
            if (!blank(position) ? !position.trim().equalsIgnoreCase(pos) : !"top".equalsIgnoreCase(pos)) continue;
            Double bLat = number(text(b, "latitude")), bLon = number(text(b, "longitude")), radius = number(text(b, "permitted_radius"));
            if (blank(position) && bLat != null && bLon != null && radius != null
                    && (lat == null || lon == null || distanceMeters(lat, lon, bLat, bLon) > radius)) continue;
            fillBase(s, b, "url");
            out.add(b);
        }
        return ok(out, out.size() == 0 ? "Banner tidak ditemukan." : "Banner ditemukan.");
    }

    /** The seeded address at key with "{base}" as the running stand-in's base URL; the item itself. */
    private static JsonObject fillBase(StandInServer s, JsonObject item, String key) {
        if (text(item, key) != null) item.addProperty(key, text(item, key).replace("{base}", s.baseUrl()));
        return item;
    }

    /** The newest news first, at most limit items. */
    static Reply news(StandInServer s, int limit) {
        List<JsonObject> list = seedList(s, "news");
        list.sort(Comparator.comparing((JsonObject n) -> String.valueOf(text(n, "created_at"))).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject n : list)
            if (out.size() < limit) out.add(fillBase(s, n, "title_image"));
        return ok(out, out.size() == 0 ? "Belum ada berita." : "Berita ditemukan.");
    }

    /** One news item by id, with its body (desc) and style for the detail page. */
    static Reply newsDetail(StandInServer s, Req r) {
        for (JsonObject n : seedList(s, "news"))
            if (r.pathParams.get("idNews").equals(text(n, "id"))) return ok(fillBase(s, n, "title_image"), "Berita ditemukan.");
        return fail("Berita tidak ditemukan.");
    }

    /**
     * The seed's "topupChannels" (name, description) in order; a "{walletId}" in a description is
     * the asking member's wallet id, the number that the channel's transfer goes to.
     */
    static Reply topUpChannels(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null) return fail("Data member tidak ditemukan.");
        JsonArray out = new JsonArray();
        for (JsonObject c : seedList(s, "topupChannels")) {
            c.addProperty("description", String.valueOf(text(c, "description")).replace("{walletId}", a.walletId));
            out.add(c);
        }
        return ok(out, out.size() == 0 ? "Channel top up tidak ditemukan." : "Channel top up ditemukan.");
    }

    /** The offices within OFFICE_RADIUS_KM of the device, nearest first, with their distance. */
    static Reply offices(StandInServer s, Req r) {
        Double lat = number(r.str("latitude")), lon = number(r.str("longitude"));
        if (lat == null || lon == null) return fail("Lokasi anda belum diketahui.");
        List<JsonObject> near = new ArrayList<>();
        for (JsonObject o : seedList(s, "offices")) {
            Double oLat = number(text(o, "latitude")), oLon = number(text(o, "longitude"));
            if (oLat == null || oLon == null) continue;
            double m = distanceMeters(lat, lon, oLat, oLon);
            if (m > OFFICE_RADIUS_KM * 1000) continue;
            o.addProperty("distancemeter", String.valueOf(m));
            o.addProperty("distancekm", String.valueOf(m / 1000));
            o.addProperty("latitudeasal", r.str("latitude"));
            o.addProperty("longitudeasal", r.str("longitude"));
            near.add(o);
        }
        near.sort(Comparator.comparingDouble(o -> Double.parseDouble(text(o, "distancemeter"))));
        JsonArray out = new JsonArray();
        near.forEach(out::add);
        return ok(out, out.size() == 0 ? "Tidak ada kantor terdekat." : "Kantor ditemukan.");
    }

    /** The police session's own member by NIK (user name "-" = any), for the dashboard's profile sync. */
    static Reply find(StandInServer s, Req r) {
        Account a = s.member(r.police.user);
        String nik = r.pathParams.get("nik"), user = r.pathParams.get("userName");
        if (a == null || !nik.equals(a.nik) || (!"-".equals(user) && !user.equalsIgnoreCase(a.username)))
            return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        return ok(LoginArea.memberDetail(a), "Data member ditemukan.");
    }

    /** The member's photo as the server keeps it (Account.photo), for the police session's own member only. */
    static Reply photo(StandInServer s, Req r) {
        Account a = s.member(r.police.user);
        if (a == null || !r.pathParams.get("nik").equals(a.nik)) return fail("Data member tidak ditemukan.");
        if (blank(a.photo)) return fail("Foto profil belum diunggah.");
        JsonObject c = new JsonObject();
        c.addProperty("pathFoto", a.photo.replace("{base}", s.baseUrl()));
        return ok(c, "Foto ditemukan.");
    }

    // ------------------------------------------------------------------ wallets
    private static Reply balanceOf(Account owner, String caller, String walletId) {
        if (owner == null || caller == null || !caller.equalsIgnoreCase(owner.username))
            return fail("Wallet " + walletId + " tidak ditemukan.");
        JsonObject c = new JsonObject();
        c.addProperty("walletId", owner.walletId);
        c.addProperty("balance", String.valueOf(owner.balance));
        return ok(c, "Saldo ditemukan.");
    }

    static Reply walletPolice(StandInServer s, Req r) {
        Account a = byWallet(s, r.pathParams.get("walletId"));
        if (a != null && simMismatch(a, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        return balanceOf(a, r.police.user, r.pathParams.get("walletId"));
    }

    static Reply walletDigi(StandInServer s, Req r) {
        return balanceOf(byWallet(s, r.pathParams.get("walletId")), r.user, r.pathParams.get("walletId"));
    }

    /** Who owns a wallet: name, user name and wallet id only. */
    static Reply findByWallet(StandInServer s, Req r) {
        Account a = byWallet(s, r.pathParams.get("walletId"));
        if (a == null || a.blocked) return fail("Wallet ID tidak ditemukan !");
        JsonObject c = new JsonObject();
        c.addProperty("name", a.name);
        c.addProperty("userName", a.username);
        c.addProperty("walletId", a.walletId);
        return ok(c, "Wallet ID ditemukan.");
    }

    /** Password re-check of the logged-in member (the JWT's). */
    static Reply auth(StandInServer s, Req r) {
        Account a = s.member(r.str("userName"));
        if (a == null || !a.username.equalsIgnoreCase(r.user) || !aesMatches(r.str("password"), a.password))
            return fail("Password yang anda masukkan salah.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        return ok(LoginArea.memberDetail(a), "Password benar.");
    }

    // ------------------------------------------------------------------ transfer
    /**
     * Moves nominal from walletSource (the police session's member, password re-checked) to
     * walletDestination. Confirmed either by the member's PIN or by the last transfer OTP sent to
     * the member's phone (still valid, not used by an earlier transfer).
     */
    static Reply transfer(StandInServer s, Req r) {
        Account from = s.member(r.str("userName"));
        if (from == null || !from.username.equalsIgnoreCase(r.police.user)) return fail("Data member tidak ditemukan.");
        if (!aesMatches(r.str("password"), from.password)) return fail("Password yang anda masukkan salah.");
        if (from.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(from, r.str("simcardId"))) return fail(LoginArea.SID_CHANGED);
        if (!from.walletId.equalsIgnoreCase(String.valueOf(r.str("walletSource")).trim())) return fail("Wallet sumber tidak sesuai.");
        Account to = byWallet(s, r.str("walletDestination"));
        if (to == null || to.blocked) return fail("Wallet ID tujuan tidak ditemukan !");
        if (to == from) return fail(OWN_WALLET);
        long nominal;
        try {
            nominal = Long.parseLong(String.valueOf(r.str("nominal")).trim());
        } catch (NumberFormatException e) {
            return fail("Nominal transfer harus diisi !");
        }
        if (nominal < MIN_TRANSFER) return fail(MINIMUM);
        String pin = r.str("pin"), otp = r.str("otp");
        String method;
        if (!blank(pin)) {
            if (!MemberArea.pinMatches(pin, from.pin)) return fail("PIN yang anda masukkan salah.");
            method = "pin";
        } else if (!blank(otp)) {
            String problem = s.smsOtpProblem(from, "TF_DIGI_OTP", otp, s.transfers);
            if (problem != null) return fail(problem);
            method = "otp";
        } else {
            return fail("Transaksi harus dikonfirmasi dengan PIN atau OTP.");
        }
        if (from.balance < nominal) return fail(NOT_ENOUGH);
        from.balance -= nominal;
        to.balance += nominal;
        JsonObject t = new JsonObject();
        t.addProperty("transId", String.format(Locale.ROOT, "TRF%d%04d", System.currentTimeMillis(), s.transfers.size() + 1));
        t.addProperty("userName", from.username);
        t.addProperty("walletSource", from.walletId);
        t.addProperty("walletDestination", to.walletId);
        t.addProperty("nominal", nominal);
        t.addProperty("confirmedBy", method);
        t.addProperty("otp", "otp".equals(method) ? otp.trim() : null);
        t.addProperty("created_at", StandInServer.timestamp(System.currentTimeMillis()));
        s.transfers.add(t);
        JsonObject c = t.deepCopy();
        c.remove("otp");
        c.remove("confirmedBy");
        return ok(c, "Transaksi Sukses!");
    }
}
