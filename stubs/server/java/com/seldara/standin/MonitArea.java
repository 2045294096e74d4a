/*
 * Stand-in for the app's server: the Monit virtual debit card ("digi-card") and the withdrawal to a
 * bank account ("Tarik Saldo", cashout). Cards live in StandInServer.monitCards (absensiId -> card,
 * seeded from the seed's "monitCards"), their movements in StandInServer.monitTransactions, and
 * withdrawals in StandInServer.withdrawals. Money moves between the member's wallet balance and the
 * card; a withdrawal takes the amount off the wallet and pays amount - fee to the member's bank
 * account (the seed's "cashout.accounts", by NIK); with "cashout.status_sms" "1" it is confirmed by
 * the last cashout OTP sent to the member's phone (cashout-api/otp/get_otp). Registration, top-up, refund and limit changes are
 * confirmed by the member's PIN or by the last OTP sent to the member's phone (not used before).
 * Also the wallet's histories, computed from what the stand-in recorded: the mutation list
 * (transfers, withdrawals, Monit movements and PPOB purchases, with the balance after each) and
 * the PPOB transaction list.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.phone;
import static com.seldara.standin.StandInServer.simMismatch;
import static com.seldara.standin.StandInServer.text;

final class MonitArea {
    /** The messages the app itself shows for these rules (TarikSaldoActivity, TopUp/WithdrawMonitFragment). */
    static final String CASHOUT_MINIMUM = "Jumlah Yang Anda Masukkan Tidak Sesuai";
    static final String CASHOUT_NOT_ENOUGH = "Saldo Anda Tidak Mencukupi..!!";
    static final String WALLET_NOT_ENOUGH = "Saldo Digi kamu tidak mencukupi! Harap lakukan isi ulang terlebih dahulu!";
    static final String CARD_NOT_ENOUGH = "Saldo Virtual Debit Card kamu tidak mencukupi!";
    static final String NOT_REGISTERED = "Anda belum terdaftar di Monit.";
    static final String CASHOUT_OTP = "TARIK_SALDO_OTP";

    private MonitArea() { }

    static void register(StandInServer s) {
        s.route("GET", "digiapi", "digi-card/daily_limit", Guard.JWT, r -> dailyLimits(s));
        s.route("POST", "digiapi", "digi-card/card", Guard.JWT, r -> registerCard(s, r));
        s.route("GET", "digiapi", "digi-card/card/detail/{absensiId}", Guard.JWT, r -> detail(s, r));
        s.route("POST", "digiapi", "digi-card/card/add_balance/{absensiId}", Guard.JWT, r -> move(s, r, true));
        s.route("POST", "digiapi", "digi-card/card/refund_balance/{absensiId}", Guard.JWT, r -> move(s, r, false));
        s.route("PUT", "digiapi", "digi-card/card/{absensiId}", Guard.JWT, r -> updateLimit(s, r));
        s.route("GET", "digiapi", "digi-card/transaction", Guard.JWT, r -> history(s, r));
        s.route("GET", "digiapi", "cashout-api/transaksis/riwayat_transaksi", Guard.JWT, r -> cashoutHistory(s, r));
        s.route("POST", "digiapi", "cashout-api/transaksis/konfirmasi_tarik_saldo", Guard.JWT, r -> cashoutQuote(s, r));
        s.route("POST", "policeman", "cashout/transaksis_v2", Guard.POLICE, r -> cashout(s, r));
        s.route("POST", "digiapi", "cashout-api/otp/get_otp", Guard.JWT, r -> cashoutOtp(s, r));
        s.route("GET", "digiapi", "api-members/wallet/mutasi/{walletId}", Guard.JWT, r -> mutations(s, r));
        s.route("GET", "digiapi", "api-transactions/v10/transactions/wallet/{walletId}", Guard.JWT, r -> ppobHistory(s, r));
    }

    /** Seeded cards into the live map (called when the seed is loaded). */
    static void load(StandInServer s) {
        if (s.seed.has("monitCards"))
            for (Map.Entry<String, JsonElement> e : s.seed.getAsJsonObject("monitCards").entrySet())
                s.monitCards.put(e.getKey(), e.getValue().getAsJsonObject().deepCopy());
    }

    // ------------------------------------------------------------------ helpers
    private static long amount(String v) {
        try {
            return blank(v) ? -1 : Long.parseLong(v.trim().replaceAll("\\.0+$", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static long setting(StandInServer s, String key, long fallback) {
        long v = amount(s.systemSettings.get(key));
        return v < 0 ? fallback : v;
    }

    private static JsonObject cashoutSeed(StandInServer s) {
        return s.seed.has("cashout") ? s.seed.getAsJsonObject("cashout") : new JsonObject();
    }

    /** Null when the PIN or the OTP confirms the action, else the message to answer with. */
    private static String confirmProblem(StandInServer s, Account a, Req r) {
        String pin = r.str("pin"), otp = r.str("otp");
        if (!blank(pin)) return MemberArea.pinMatches(pin, a.pin) ? null : "PIN yang anda masukkan salah.";
        if (blank(otp)) return "Transaksi harus dikonfirmasi dengan PIN atau OTP.";
        String p = phone(a.phone);
        for (int i = s.smsLog.size() - 1; i >= 0; i--) {
            Sms sms = s.smsLog.get(i);
            if (!sms.phone.equals(p)) continue;
            if (!sms.otp.equals(otp.trim())) return "Kode OTP yang anda masukkan salah.";
            if (System.currentTimeMillis() > sms.at + s.otpTtlMillis)
                return "Kode OTP anda sudah tidak berlaku. Silahkan minta kode OTP baru.";
            for (JsonObject t : s.monitTransactions)
                if (otp.trim().equals(text(t, "otp"))) return "Kode OTP sudah digunakan. Silahkan minta kode OTP baru.";
            return null;
        }
        return "Kode OTP tidak ditemukan. Silahkan minta kode OTP baru.";
    }

    /** The JWT's member, when the request names that member and (when sent) the right password. */
    private static Account caller(StandInServer s, Req r) {
        Account a = s.member(r.user);
        if (a == null) return null;
        String user = r.str("username", "userName");
        if (!blank(user) && !user.trim().equalsIgnoreCase(a.username)) return null;
        return a;
    }

    private static String problemWith(Account a, Req r) {
        if (a.blocked) return LoginArea.BLOCKED;
        String pass = r.str("password");
        if (!blank(pass) && !aesMatches(pass, a.password)) return "Password yang anda masukkan salah.";
        if (simMismatch(a, r.str("simcard_id", "simcardId"))) return LoginArea.SID_CHANGED;
        return null;
    }

    /** The card as the app's Monit reads it; the number masked unless full. */
    private static JsonObject view(JsonObject card, boolean full) {
        JsonObject c = new JsonObject();
        long balance = card.get("balance").getAsLong(), limit = card.get("limit").getAsLong();
        c.addProperty("balance", String.valueOf(balance));
        JsonObject l = new JsonObject();
        l.addProperty("amount", String.valueOf(limit));
        l.addProperty("available_balance", String.valueOf(Math.min(balance, limit)));
        c.add("limit", l);
        String number = text(card, "card_number");
        c.addProperty("card_number", full ? number : "************" + number.substring(number.length() - 4));
        c.addProperty("valid_date", full ? text(card, "valid_date") : "**/**");
        c.addProperty("cvv", full ? text(card, "cvv") : "***");
        c.addProperty("card_name", text(card, "card_name"));
        return c;
    }

    private static void record(StandInServer s, JsonObject card, String type, String description, long amount, String otp) {
        JsonObject t = new JsonObject();
        t.addProperty("id", s.monitTransactions.size() + 1);
        t.addProperty("absensi_id", text(card, "absensi_id"));
        t.addProperty("type", type);
        t.addProperty("description", description);
        t.addProperty("amount", String.valueOf(amount));
        t.addProperty("status", "SUCCESS");
        t.addProperty("otp", otp);
        t.addProperty("updated_at", StandInServer.timestamp(System.currentTimeMillis()));
        s.monitTransactions.add(t);
    }

    // ------------------------------------------------------------------ Monit card
    /** The member's own card (GET digi-card/card/{absensiId}); masked number. */
    static Reply card(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String id = r.pathParams.get("absensiId");
        if (a == null || !id.equals(a.absensiId)) return fail("Data member tidak ditemukan.");
        JsonObject card = s.monitCards.get(id);
        return card == null ? fail(NOT_REGISTERED) : ok(view(card, false), "Kartu Monit ditemukan.");
    }

    static Reply detail(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String id = r.pathParams.get("absensiId");
        if (a == null || !id.equals(a.absensiId)) return fail("Data member tidak ditemukan.");
        JsonObject card = s.monitCards.get(id);
        return card == null ? fail(NOT_REGISTERED) : ok(view(card, true), "Detail kartu ditemukan.");
    }

    static Reply dailyLimits(StandInServer s) {
        JsonArray out = new JsonArray();
        if (s.seed.has("monitDailyLimits"))
            for (JsonElement e : s.seed.getAsJsonArray("monitDailyLimits")) {
                JsonObject o = new JsonObject();
                o.addProperty("nominal", e.getAsString());
                out.add(o);
            }
        return ok(out, "Limit harian ditemukan.");
    }

    private static boolean limitOffered(StandInServer s, String limit) {
        if (s.seed.has("monitDailyLimits"))
            for (JsonElement e : s.seed.getAsJsonArray("monitDailyLimits"))
                if (e.getAsString().equals(limit == null ? null : limit.trim())) return true;
        return false;
    }

    /** Registration: the first deposit (at least monit_top_up_regist) moves from the wallet onto a new card. */
    static Reply registerCard(StandInServer s, Req r) {
        Account a = caller(s, r);
        if (a == null || !a.absensiId.equals(r.str("absensi_id"))) return fail("Data member tidak ditemukan.");
        String problem = problemWith(a, r);
        if (problem != null) return fail(problem);
        if (s.monitCards.containsKey(a.absensiId)) return fail("Anda sudah terdaftar di Monit.");
        long amount = amount(r.str("amount")), minimum = setting(s, "monit_top_up_regist", 20000);
        if (amount < minimum) return fail("Setoran awal minimal Rp. " + minimum);
        if (!limitOffered(s, r.str("limit"))) return fail("Limit harian tidak tersedia.");
        problem = confirmProblem(s, a, r);
        if (problem != null) return fail(problem);
        if (a.balance < amount) return fail(WALLET_NOT_ENOUGH);
        a.balance -= amount;
        JsonObject card = new JsonObject();
        card.addProperty("absensi_id", a.absensiId);
        card.addProperty("username", a.username);
        card.addProperty("card_name", blank(r.str("card_name")) ? a.name : r.str("card_name"));
        StringBuilder number = new StringBuilder("5264");
        while (number.length() < 16) number.append(s.random.nextInt(10));
        card.addProperty("card_number", number.toString());
        card.addProperty("valid_date", new SimpleDateFormat("MM/yy", Locale.ROOT)
                .format(new Date(System.currentTimeMillis() + 3L * 365 * StandInServer.DAY)));
        card.addProperty("cvv", String.format(Locale.ROOT, "%03d", s.random.nextInt(1000)));
        card.addProperty("balance", amount);
        card.addProperty("limit", Long.parseLong(r.str("limit").trim()));
        card.addProperty("period", r.str("period"));
        s.monitCards.put(a.absensiId, card);
        record(s, card, "REGISTER", "Setoran Awal Virtual Debit Card", amount, r.str("otp"));
        return ok(view(card, false), "Pendaftaran Virtual Debit Card berhasil.");
    }

    /** Top-up (wallet -> card) or refund (card -> wallet) of the member's own card. */
    static Reply move(StandInServer s, Req r, boolean topUp) {
        Account a = caller(s, r);
        String id = r.pathParams.get("absensiId");
        if (a == null || !id.equals(a.absensiId)) return fail("Data member tidak ditemukan.");
        String problem = problemWith(a, r);
        if (problem != null) return fail(problem);
        JsonObject card = s.monitCards.get(id);
        if (card == null) return fail(NOT_REGISTERED);
        long amount = amount(r.str("amount"));
        long minimum = setting(s, topUp ? "monit_top_up_after_regist" : "monit_withdraw", 20000);
        if (amount < minimum) return fail((topUp ? "Top Up" : "Withdraw") + " minimal Rp. " + minimum);
        problem = confirmProblem(s, a, r);
        if (problem != null) return fail(problem);
        long cardBalance = card.get("balance").getAsLong();
        if (topUp) {
            if (a.balance < amount) return fail(WALLET_NOT_ENOUGH);
            a.balance -= amount;
            card.addProperty("balance", cardBalance + amount);
        } else {
            if (cardBalance < amount) return fail(CARD_NOT_ENOUGH);
            a.balance += amount;
            card.addProperty("balance", cardBalance - amount);
        }
        record(s, card, topUp ? "TOPUP" : "REFUND", topUp ? "Top Up dari Saldo PNM Digi" : "Withdraw ke Saldo PNM Digi",
                amount, r.str("otp"));
        return ok(view(card, false), topUp ? "Top Up berhasil." : "Withdraw berhasil.");
    }

    static Reply updateLimit(StandInServer s, Req r) {
        Account a = caller(s, r);
        String id = r.pathParams.get("absensiId");
        if (a == null || !id.equals(a.absensiId)) return fail("Data member tidak ditemukan.");
        String problem = problemWith(a, r);
        if (problem != null) return fail(problem);
        JsonObject card = s.monitCards.get(id);
        if (card == null) return fail(NOT_REGISTERED);
        if (!limitOffered(s, r.str("limit"))) return fail("Limit harian tidak tersedia.");
        problem = confirmProblem(s, a, r);
        if (problem != null) return fail(problem);
        card.addProperty("limit", Long.parseLong(r.str("limit").trim()));
        record(s, card, "LIMIT", "Ubah Limit Harian", 0, r.str("otp"));
        return ok(view(card, false), "Limit harian berhasil diubah.");
    }

    /** The card's movements, newest first, one page. */
    static Reply history(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String id = r.str("absensi_id");
        if (a == null || id == null || !id.equals(a.absensiId)) return fail("Data member tidak ditemukan.");
        JsonObject card = s.monitCards.get(id);
        if (card == null) return fail(NOT_REGISTERED);
        long page = Math.max(1, amount(r.str("page"))), per = amount(r.str("data_per_page"));
        if (per <= 0) per = 10;
        JsonArray data = new JsonArray();
        int skipped = 0;
        for (int i = s.monitTransactions.size() - 1; i >= 0 && data.size() < per; i--) {
            JsonObject t = s.monitTransactions.get(i);
            if (!id.equals(text(t, "absensi_id")) || "LIMIT".equals(text(t, "type"))) continue;
            if (skipped++ < (page - 1) * per) continue;
            JsonObject o = new JsonObject();
            o.addProperty("updated_at", text(t, "updated_at"));
            JsonObject c = new JsonObject();
            c.addProperty("card_name", text(card, "card_name"));
            o.add("card", c);
            o.addProperty("description", text(t, "description"));
            o.addProperty("status", text(t, "status"));
            o.addProperty("amount", text(t, "amount"));
            data.add(o);
        }
        JsonObject content = new JsonObject();
        content.add("data", data);
        return ok(content, data.size() == 0 ? "Belum ada transaksi." : "Transaksi ditemukan.");
    }

    // ------------------------------------------------------------------ withdrawal to bank (Tarik Saldo)
    private static Account byNik(StandInServer s, String nik) {
        if (blank(nik)) return null;
        for (Account a : s.members.values()) if (nik.trim().equals(a.nik)) return a;
        return null;
    }

    /** The member's withdrawals, newest first, at most limit. */
    static Reply cashoutHistory(StandInServer s, Req r) {
        Account a = byNik(s, r.str("nik"));
        if (a == null || !a.username.equalsIgnoreCase(r.user)) return fail("Data member tidak ditemukan.");
        long limit = amount(r.str("limit"));
        JsonArray out = new JsonArray();
        for (int i = s.withdrawals.size() - 1; i >= 0 && (limit <= 0 || out.size() < limit); i--)
            if (a.nik.equals(text(s.withdrawals.get(i), "nik"))) {
                JsonObject w = s.withdrawals.get(i).deepCopy();
                w.remove("otp");
                out.add(w);
            }
        return out.size() == 0 ? fail("Belum ada riwayat tarik saldo.") : ok(out, "Riwayat ditemukan.");
    }

    /** The quote: fee, the member's bank account, what arrives, and whether an SMS OTP is asked for. */
    static Reply cashoutQuote(StandInServer s, Req r) {
        Account a = byNik(s, r.str("nik"));
        if (a == null || !a.username.equalsIgnoreCase(r.user)) return fail("Data member tidak ditemukan.");
        return quote(s, a, amount(r.str("amount")));
    }

    private static Reply quote(StandInServer s, Account a, long amount) {
        JsonObject cfg = cashoutSeed(s);
        long fee = cfg.has("fee") ? cfg.get("fee").getAsLong() : 0;
        long minimum = cfg.has("minimum") ? cfg.get("minimum").getAsLong() : 10000;
        if (amount < minimum) return fail(CASHOUT_MINIMUM);
        if (a.balance < amount) return fail(CASHOUT_NOT_ENOUGH);
        JsonObject acc = cfg.has("accounts") && cfg.getAsJsonObject("accounts").has(a.nik)
                ? cfg.getAsJsonObject("accounts").getAsJsonObject(a.nik) : null;
        if (acc == null) return fail("Rekening bank anda belum terdaftar. Silahkan hubungi HC.");
        JsonObject q = new JsonObject();
        q.addProperty("nik", a.nik);
        q.addProperty("nama", a.name);
        q.addProperty("amount", String.valueOf(amount));
        q.addProperty("biaya_admin", String.valueOf(fee));
        q.addProperty("nama_bank", text(acc, "nama_bank"));
        q.addProperty("norek", text(acc, "norek"));
        q.addProperty("nama_rek", text(acc, "nama_rek"));
        q.addProperty("jumlah_penarikan", String.valueOf(amount));
        q.addProperty("jumlah_diterima", String.valueOf(amount - fee));
        q.addProperty("status_sms", cfg.has("status_sms") ? cfg.get("status_sms").getAsString() : "0");
        JsonArray list = new JsonArray();
        list.add(q);
        return ok(list, "Konfirmasi tarik saldo.");
    }

    /** Sends the withdrawal OTP by SMS to the JWT's member, whose phone no_hp must be; answers [OtpResp] (timeexp, ipaddress). */
    static Reply cashoutOtp(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String nomor = r.str("no_hp");
        if (a == null || blank(nomor) || !phone(nomor).equals(phone(a.phone)))
            return fail("Nomor HP tidak sesuai dengan data member.");
        StandInServer.Otp o = s.sendOtp(a.phone, CASHOUT_OTP, "Kode OTP Tarik Saldo PNM Digi anda:");
        JsonArray list = new JsonArray();
        list.add(StandInServer.otpSent(o, nomor, r));
        return ok(list, "OTP terkirim.");
    }

    /** The withdrawal: re-quoted from the server's own fee and account, the amount taken off the wallet. */
    static Reply cashout(StandInServer s, Req r) {
        Account a = s.member(r.str("userName"));
        if (a == null || !a.username.equalsIgnoreCase(r.police.user) || !a.nik.equals(r.str("nik")))
            return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(a, r.str("simcardId", "simcard_id"))) return fail(LoginArea.SID_CHANGED);
        if (!a.walletId.equalsIgnoreCase(String.valueOf(r.str("wallet_id")).trim())) return fail("Wallet sumber tidak sesuai.");
        long amount = amount(r.str("amount"));
        Reply q = quote(s, a, amount);
        JsonObject body = q.body.getAsJsonObject();
        if (!body.get("status").getAsBoolean()) return q;
        JsonObject w = body.getAsJsonArray("content").get(0).getAsJsonObject();
        if (!String.valueOf(r.str("norek")).trim().equals(text(w, "norek"))) return fail("Rekening tujuan tidak sesuai.");
        boolean bySms = "1".equals(text(w, "status_sms"));
        String otpProblem = bySms ? s.smsOtpProblem(a, CASHOUT_OTP, r.str("otp"), s.withdrawals) : null;
        if (otpProblem != null) return fail(otpProblem);
        if (bySms) w.addProperty("otp", r.str("otp").trim());
        a.balance -= amount;
        w.addProperty("userName", a.username);
        w.addProperty("wallet_id", a.walletId);
        w.addProperty("absensi_id", a.absensiId);
        w.addProperty("tanggal", StandInServer.timestamp(System.currentTimeMillis()));
        w.addProperty("status", "BERHASIL");
        w.addProperty("cust_reff", String.format(Locale.ROOT, "TS%d%04d", System.currentTimeMillis(), s.withdrawals.size() + 1));
        s.withdrawals.add(w.deepCopy());
        w.remove("otp");
        JsonArray list = new JsonArray();
        list.add(w);
        return ok(list, "Tarik saldo berhasil diproses.");
    }

    // ------------------------------------------------------------------ wallet histories
    private static Account ownWallet(StandInServer s, Req r) {
        Account a = DashboardArea.byWallet(s, r.pathParams.get("walletId"));
        return a == null || !a.username.equalsIgnoreCase(r.user) ? null : a;
    }

    private static JsonObject mutation(String id, String type, boolean credit, long amount, String description, String at) {
        JsonObject m = new JsonObject();
        m.addProperty("transId", id);
        m.addProperty("transactionType", type);
        m.addProperty("debitOrCredit", credit ? "C" : "D");
        m.addProperty("amount", String.valueOf(amount));
        m.addProperty("description", description);
        m.addProperty("dateTime", at);
        return m;
    }

    /** Every movement of the member's wallet, newest first, with the balance after each. */
    static Reply mutations(StandInServer s, Req r) {
        Account a = ownWallet(s, r);
        if (a == null) return fail("Wallet " + r.pathParams.get("walletId") + " tidak ditemukan.");
        java.util.List<JsonObject> all = new java.util.ArrayList<>();
        for (JsonObject t : s.transfers) {
            long n = t.get("nominal").getAsLong();
            if (a.walletId.equals(text(t, "walletSource")))
                all.add(mutation(text(t, "transId"), "TRANSFER", false, n, "Transfer ke " + text(t, "walletDestination"), text(t, "created_at")));
            if (a.walletId.equals(text(t, "walletDestination")))
                all.add(mutation(text(t, "transId"), "TRANSFER", true, n, "Transfer dari " + text(t, "walletSource"), text(t, "created_at")));
        }
        for (JsonObject w : s.withdrawals)
            if (a.nik.equals(text(w, "nik")))
                all.add(mutation(text(w, "cust_reff"), "TARIK_SALDO", false, amount(text(w, "amount")),
                        "Tarik Saldo ke " + text(w, "nama_bank") + " " + text(w, "norek"), text(w, "tanggal")));
        for (JsonObject t : s.monitTransactions)
            if (a.absensiId.equals(text(t, "absensi_id")) && !"LIMIT".equals(text(t, "type")))
                all.add(mutation("MNT" + text(t, "id"), "MONIT", "REFUND".equals(text(t, "type")), amount(text(t, "amount")),
                        text(t, "description"), text(t, "updated_at")));
        for (JsonObject t : s.ppobTransactions.values()) {
            // an order paid through LinkAja never moved the wallet
            if (!a.username.equalsIgnoreCase(text(t, "userName")) || t.has("channelRef")) continue;
            long price = t.has("price") ? t.get("price").getAsLong() : 0;
            all.add(mutation("PPOB" + text(t, "id"), "PPOB", false, price, text(t, "name") + " " + text(t, "msisdn"), text(t, "created_at")));
            if (t.has("status") && t.get("status").getAsInt() == 2)
                all.add(mutation("PPOB" + text(t, "id"), "PPOB", true, price, "Pengembalian " + text(t, "name"), text(t, "created_at")));
        }
        all.sort(java.util.Comparator.comparing((JsonObject m) -> String.valueOf(text(m, "dateTime"))));
        long balance = a.balance;
        JsonArray out = new JsonArray();
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject m = all.get(i);
            m.addProperty("balance", String.valueOf(balance));
            long n = amount(text(m, "amount"));
            balance += "C".equals(text(m, "debitOrCredit")) ? -n : n;
            out.add(m);
        }
        return out.size() == 0 ? fail("Belum ada mutasi.") : ok(out, "Mutasi ditemukan.");
    }

    /** The member's PPOB transactions, newest first, in the fields the history list reads. */
    static Reply ppobHistory(StandInServer s, Req r) {
        Account a = ownWallet(s, r);
        if (a == null) return fail("Wallet " + r.pathParams.get("walletId") + " tidak ditemukan.");
        java.util.List<JsonObject> mine = new java.util.ArrayList<>(s.ppobTransactions.values());
        JsonArray out = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject t = mine.get(i);
            if (!a.username.equalsIgnoreCase(text(t, "userName"))) continue;
            JsonObject h = new JsonObject();
            h.addProperty("id", t.get("id").getAsInt());
            h.addProperty("walletId", a.walletId);
            h.addProperty("modul", text(t, "modul"));
            h.addProperty("product", text(t, "name"));
            h.addProperty("noPelanggan", text(t, "msisdn"));
            h.addProperty("hargaJual", t.has("price") ? t.get("price").getAsLong() : 0);
            h.addProperty("sn", text(t, "sn"));
            h.addProperty("channel", t.has("channel") ? text(t, "channel") : "Saldo PNM Digi");
            h.addProperty("status", t.has("status") ? t.get("status").getAsInt() : 0);
            h.addProperty("createdAt", text(t, "createdAt"));
            h.addProperty("updatedAt", text(t, "createdAt"));
            out.add(h);
        }
        return out.size() == 0 ? fail("Belum ada transaksi.") : ok(out, "Transaksi ditemukan.");
    }
}
