/*
 * Stand-in for the app's server: bill payments and top-ups (PPOB). Products come from the seed's
 * "products" (kode, name, nominal, hargaJual, operatorId, tipe, stock), the operator of a phone
 * number from the seed's "ppobOperators" (id -> prefixes), and the customers a bill check finds
 * from the seed's "billAccounts" (check code such as CEKTKN / CEKPLN, noPelanggan, nama, tarif,
 * daya, periode, tagihan, admin; "anggota" for a family whose monthly bill is paid for the months
 * asked; "modul", the app's name of the product screen, which the history hands back). A postpaid
 * mobile check names no product: the operator of the number gives it ("postpaidCheck"). Products
 * of type "postpaid" (the PDAM regions of operator 21) are bills checked under their own code.
 *
 * A purchase: the bill check (api-transactions/v10/bills, answered by polling bills/{id}) when
 * the product has one, the order signed by the police step transactions/v40/common/generate_sign
 * (member, password, PIN or the PPOB OTP, product, price, balance), the signed order submitted at
 * transactions/v40/trans (the wallet is charged, the transaction kept with status 0), and the
 * status polled at api-transactions/v10/transactions/{id}: the first look hands the order to the
 * "biller", which delivers (status 1, serial number / token) or fails (status 2, out of stock:
 * the charge goes back to the wallet). Bills and transactions live in StandInServer.ppobBills and
 * ppobTransactions, signed orders in ppobOrders. The older order form (api-transactions/v10/
 * transactions, after the member re-entered the password at api-members/members/auth) is charged
 * at once, and the receipt of a member's transaction is a page at cetak_struk?id=..&user=...
 *
 * Paid through LinkAja instead: the LinkAja web checkout (url_linkaja_wco, here under /wco/) shows
 * the items, and its "Bayar" pays them and ends on a "sukses" page naming trxId and refNum. The
 * order is then signed at api-transactions/v30/common/generate_sign (as the v40 sign, with the
 * payment's channel_ref / channel_no in place of the balance) and submitted at
 * api-transactions/v30/trans, which takes the checkout's payment once (its number and amount must
 * be the order's) and keeps the transaction without charging the wallet.
 */
package com.seldara.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.seldara.standin.StandInServer.Account;
import com.seldara.standin.StandInServer.Guard;
import com.seldara.standin.StandInServer.Reply;
import com.seldara.standin.StandInServer.Req;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static com.seldara.standin.StandInServer.aesMatches;
import static com.seldara.standin.StandInServer.blank;
import static com.seldara.standin.StandInServer.fail;
import static com.seldara.standin.StandInServer.number;
import static com.seldara.standin.StandInServer.ok;
import static com.seldara.standin.StandInServer.phone;
import static com.seldara.standin.StandInServer.seedArray;
import static com.seldara.standin.StandInServer.simMismatch;
import static com.seldara.standin.StandInServer.text;

final class PpobArea {
    static final String OTP_TEMPLATE = "PPOB_DIGI_OTP";
    static final String NOT_ENOUGH = "Saldo PNM Digi Anda tidak cukup untuk melanjutkan transaksi..!";
    /** Bill products: the product_code the sign step sends for a bill and the check code its bill came from. */
    private static final String[][] BILL_PRODUCTS = {{"PLNPB", "CEKPLN"}, {"BBPJS", "CEKBPJS"}, {"BYTEL", "CEKTEL"},
            {"BYHLO", "CEKHALO"}, {"BYMTX", "CEKMTX"}};

    private PpobArea() { }

    static void register(StandInServer s) {
        s.route("GET", "digiapi", "api-transactions/v10/products/msisdn/{msisdn}", Guard.JWT, r -> productsByNumber(s, r));
        s.route("GET", "digiapi", "api-transactions/v10/products/operator/{operatorId}", Guard.JWT, r -> productsByOperator(s, r));
        s.route("POST", "digiapi", "api-transactions/v10/bills", Guard.JWT, r -> checkBill(s, r));
        s.route("POST", "digiapi", "api-transactions/v10/bills/msisdn", Guard.JWT, r -> checkBill(s, r));
        s.route("GET", "digiapi", "api-transactions/v10/bills/{billId}", Guard.JWT, r -> bill(s, r));
        s.route("POST", "policeman", "transactions/v40/common/generate_sign", Guard.POLICE, r -> sign(s, r, false));
        s.route("POST", "policeman", "transactions/v40/trans", Guard.POLICE, r -> trans(s, r, false));
        s.route("POST", "digiapi", "api-transactions/v30/common/generate_sign", Guard.JWT, r -> sign(s, r, true));
        s.route("POST", "digiapi", "api-transactions/v30/trans", Guard.JWT, r -> trans(s, r, true));
        s.route("GET", "wco", "linkaja/checkout", Guard.NONE, r -> checkout(s, r));
        s.route("GET", "wco", "linkaja/bayar", Guard.NONE, r -> payCheckout(s, r));
        s.route("GET", "wco", "linkaja/sukses", Guard.NONE, r -> StandInServer.page(200,
                "<html><body><h3>Pembayaran LinkAja berhasil.</h3><p>No. Referensi " + r.query.get("refNum") + "</p></body></html>"));
        s.route("GET", "digiapi", "api-transactions/v10/transactions/{transactionId}", Guard.JWT, r -> transaction(s, r));
        s.route("GET", "digiapi", "api-transactions/bill_products/operator/{operatorId}", Guard.JWT, r -> productsByOperator(s, r));
        s.route("GET", "digiapi", "cetak_struk", Guard.NONE, r -> receipt(s, r));
        // the same product calls through the readyapi client (BniTapCashActivity)
        s.route("GET", "readyapi", "api-transactions/v10/products/operator/{operatorId}", Guard.JWT, r -> productsByOperator(s, r));
        s.route("GET", "readyapi", "api-transactions/v10/products/msisdn/{msisdn}", Guard.JWT, r -> productsByNumber(s, r));
        s.route("POST", "readyapi", "api-transactions/v10/transactions", Guard.JWT, r -> order(s, r));
        s.route("GET", "readyapi", "api-transactions/v10/transactions/{transactionId}", Guard.JWT, r -> transaction(s, r));
    }

    // ------------------------------------------------------------------ seed lookups
    /** The operator id whose prefixes the number starts with, or null. */
    static String operatorOf(StandInServer s, String number) {
        String p = phone(number);
        if (p == null) return null;
        for (JsonElement e : seedArray(s, "ppobOperators")) {
            JsonObject op = e.getAsJsonObject();
            for (JsonElement prefix : op.getAsJsonArray("prefixes"))
                if (p.startsWith(prefix.getAsString())) return text(op, "id");
        }
        return null;
    }

    static JsonObject product(StandInServer s, String kode) {
        if (blank(kode)) return null;
        for (JsonElement e : seedArray(s, "products"))
            if (kode.trim().equalsIgnoreCase(text(e.getAsJsonObject(), "kode"))) return e.getAsJsonObject();
        return null;
    }

    /** The products of an operator and type ("pulsa" when none is asked), as the app's Product reads them. */
    private static JsonArray products(StandInServer s, String operatorId, String tipe) {
        JsonArray out = new JsonArray();
        for (JsonElement e : seedArray(s, "products")) {
            JsonObject p = e.getAsJsonObject();
            String pt = text(p, "tipe");
            if (!operatorId.equals(text(p, "operatorId"))) continue;
            // no type asked: everything but data packages and e-money top-ups
            if (blank(tipe) ? "data".equals(pt) || "emoney".equals(pt) : !tipe.equals(pt)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("kode", text(p, "kode"));
            c.addProperty("name", text(p, "name"));
            c.addProperty("nominal", number(p, "nominal"));
            c.addProperty("hargaJual", number(p, "hargaJual"));
            c.addProperty("biaya", number(p, "biaya"));
            out.add(c);
        }
        return out;
    }

    // ------------------------------------------------------------------ products
    static Reply productsByNumber(StandInServer s, Req r) {
        String msisdn = r.pathParams.get("msisdn");
        if (phone(msisdn) == null || !phone(msisdn).matches("0[0-9]{9,12}")) return fail("Nomor HP tidak valid.");
        String op = operatorOf(s, msisdn);
        if (op == null) return fail("Operator untuk nomor " + msisdn + " tidak dikenal.");
        JsonArray list = products(s, op, r.query.get("tipe"));
        return ok(list, list.size() == 0 ? "Produk tidak tersedia." : "Produk ditemukan.");
    }

    static Reply productsByOperator(StandInServer s, Req r) {
        JsonArray list = products(s, r.pathParams.get("operatorId"), r.query.get("tipe"));
        return ok(list, list.size() == 0 ? "Produk tidak tersedia." : "Produk ditemukan.");
    }

    // ------------------------------------------------------------------ bills
    /** Opens a bill check for the customer number (status 0); the first look at it answers it. */
    static Reply checkBill(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String user = r.str("user_name");
        if (a == null || (!blank(user) && !user.trim().equalsIgnoreCase(a.username))) return fail("Data member tidak ditemukan.");
        String check = r.str("product"), no = r.str("no_pelanggan", "msisdn");
        if (blank(no)) return fail("Nomor pelanggan harus diisi.");
        if (blank(check) && r.path.endsWith("msisdn")) {
            // a postpaid mobile bill: the operator of the number tells which bill to check
            String op = operatorOf(s, no);
            for (JsonElement e : seedArray(s, "ppobOperators"))
                if (text(e.getAsJsonObject(), "id").equals(op)) check = text(e.getAsJsonObject(), "postpaidCheck");
            if (blank(check)) return fail("Nomor " + no.trim() + " bukan nomor pascabayar yang dilayani.");
        }
        if (blank(check)) return fail("Produk harus diisi.");
        JsonObject b = new JsonObject();
        b.addProperty("id", s.ppobBills.size() + 1);
        b.addProperty("status", 0);
        b.addProperty("check", check.trim());
        b.addProperty("noPelanggan", no.trim());
        b.addProperty("product", check.trim());
        String months = r.str("periode");
        b.addProperty("bulan", months != null && months.trim().matches("[0-9]{1,2}") ? months.trim() : "1");
        b.addProperty("userName", a.username);
        b.addProperty("stan", String.format(Locale.ROOT, "%012d", Math.floorMod(s.random.nextLong(), 1_000_000_000_000L)));
        s.ppobBills.put(b.get("id").getAsInt(), b);
        return ok(b, "Tagihan sedang dicek.");
    }

    private static boolean paid(StandInServer s, JsonObject account) {
        for (JsonObject t : s.ppobTransactions.values())
            if (t.get("status").getAsInt() != 2 && text(account, "noPelanggan").equals(text(t, "msisdn"))
                    && t.has("billCheck") && text(account, "check").equals(text(t, "billCheck"))) return true;
        return false;
    }

    /** The bill: answered from billAccounts at the first look (found: 1, else 2 with the reason). */
    static Reply bill(StandInServer s, Req r) {
        JsonObject b = s.ppobBills.get(Integer.valueOf(r.pathParams.get("billId")));
        if (b == null || !text(b, "userName").equalsIgnoreCase(r.user)) return fail("Tagihan tidak ditemukan.");
        if (b.get("status").getAsInt() == 0) {
            JsonObject found = null;
            for (JsonElement e : seedArray(s, "billAccounts")) {
                JsonObject acc = e.getAsJsonObject();
                if (text(b, "check").equals(text(acc, "check")) && text(b, "noPelanggan").equals(text(acc, "noPelanggan"))) found = acc;
            }
            if (found == null) {
                b.addProperty("status", 2);
                b.addProperty("keterangan", "Nomor pelanggan " + text(b, "noPelanggan") + " tidak terdaftar.");
            } else if (number(found, "tagihan") > 0 && paid(s, found)) {
                b.addProperty("status", 2);
                b.addProperty("keterangan", "Tagihan nomor pelanggan " + text(b, "noPelanggan") + " sudah lunas.");
            } else {
                b.addProperty("status", 1);
                for (String k : new String[]{"nama", "tarif", "daya", "periode", "product", "modul"})
                    if (found.has(k)) b.add(k, found.get(k));
                long tagihan = number(found, "tagihan"), admin = number(found, "admin");
                if (found.has("anggota")) {
                    // a family's monthly bill for the months asked: "members/months"
                    long months = number(b, "bulan");
                    if (months < 1 || months > 12) months = 1;
                    tagihan *= months;
                    b.addProperty("periode", text(found, "anggota") + "/" + months);
                }
                b.addProperty("tagihan", tagihan);
                b.addProperty("admin", admin);
                b.addProperty("totalTagihan", tagihan + admin);
                // the number of unpaid bill sheets ("lembar tagihan")
                b.addProperty("keterangan", found.has("lembar") ? text(found, "lembar") : "1");
            }
            // the biller's word: the screens show it when the check fails
            b.addProperty("statusBiller", b.get("status").getAsInt() == 1 ? "SUKSES" : text(b, "keterangan"));
        }
        return ok(b, "Tagihan ditemukan.");
    }

    // ------------------------------------------------------------------ sign and transaction
    /**
     * Checks the order of the police session's member and keeps it under a new sign: the member,
     * wallet, password, PIN or OTP, the product (a fixed-price product, or a bill product with the
     * member's answered bill), the customer number and the balance; or, byLinkAja, the LinkAja
     * payment the order names (checked when it is submitted) in place of the balance.
     */
    static Reply sign(StandInServer s, Req r, boolean byLinkAja) {
        Account a = s.member(r.str("user_name", "userName"));
        if (a == null || !a.username.equalsIgnoreCase(byLinkAja ? r.user : r.police.user)) return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (simMismatch(a, r.str("simcard_id", "simcardId"))) return fail(LoginArea.SID_CHANGED);
        if (!a.walletId.equalsIgnoreCase(String.valueOf(r.str("wallet_id")).trim())) return fail("Wallet tidak sesuai.");
        if (!aesMatches(r.str("password"), a.password)) return fail("Password yang anda masukkan salah.");
        String pin = r.str("pin"), otp = r.str("otp");
        if (!blank(pin)) {
            if (!MemberArea.pinMatches(pin, a.pin)) return fail("PIN yang anda masukkan salah.");
        } else if (!blank(otp)) {
            String problem = s.smsOtpProblem(a, OTP_TEMPLATE, otp, s.ppobTransactions.values());
            if (problem != null) return fail(problem);
        } else {
            return fail("Transaksi harus dikonfirmasi dengan PIN atau OTP.");
        }
        String code = r.str("product_code"), no = r.str("no_pelanggan");
        JsonObject bill = null;
        String billId = r.str("bill_id");
        if (!blank(billId) && billId.trim().matches("[0-9]+")) {
            bill = s.ppobBills.get(Integer.valueOf(billId.trim()));
            if (bill == null || !text(bill, "userName").equals(a.username) || bill.get("status").getAsInt() != 1) bill = null;
        }
        JsonObject order = new JsonObject();
        JsonObject p = product(s, code);
        long price;
        String checkOfBillProduct = null;
        for (String[] bp : BILL_PRODUCTS) if (bp[0].equalsIgnoreCase(String.valueOf(code))) checkOfBillProduct = bp[1];
        if (p != null && "postpaid".equals(text(p, "tipe"))) checkOfBillProduct = text(p, "kode");
        if (checkOfBillProduct != null) {
            if (bill == null || !checkOfBillProduct.equals(text(bill, "check"))) return fail("Tagihan tidak ditemukan. Silahkan cek tagihan kembali.");
            price = number(bill, "totalTagihan");
            no = text(bill, "noPelanggan");
            order.addProperty("name", "Tagihan " + (p != null ? text(p, "name") : text(bill, "check").substring(3)) + " " + text(bill, "periode"));
            order.addProperty("billCheck", text(bill, "check"));
        } else {
            if (p == null) return fail("Produk " + code + " tidak ditemukan.");
            if (blank(no)) return fail("Nomor pelanggan harus diisi.");
            String needs = text(p, "billCheck");
            if (needs != null) {
                // a product sold to a checked customer (the PLN token): the bill check must have found the number
                if (bill == null || !needs.equals(text(bill, "check"))) return fail("Nomor pelanggan belum dicek.");
                no = text(bill, "noPelanggan");
            } else if (text(p, "operatorId") != null && "pulsa,data".contains(String.valueOf(text(p, "tipe") == null ? "pulsa" : text(p, "tipe")))
                    && !text(p, "operatorId").equals(operatorOf(s, no))) {
                return fail("Produk " + code + " tidak tersedia untuk nomor " + no + ".");
            }
            price = number(p, "hargaJual");
            order.addProperty("name", text(p, "name"));
        }
        if (byLinkAja) {
            String ref = r.str("channel_ref"), channelNo = phone(r.str("channel_no"));
            if (!"LinkAja".equals(r.str("channel_code")) || blank(ref) || channelNo == null) return fail("Pembayaran LinkAja tidak ditemukan.");
            order.addProperty("channel", "LinkAja");
            order.addProperty("channelRef", ref.trim());
            order.addProperty("channelNo", channelNo);
        } else if (a.balance < price) {
            return fail(NOT_ENOUGH);
        }
        order.addProperty("modul", modul(p, bill));
        String signed = s.randomHex(24);
        order.addProperty("sign", signed);
        order.addProperty("userName", a.username);
        order.addProperty("productCode", code);
        order.addProperty("msisdn", no.trim());
        order.addProperty("price", price);
        order.addProperty("confirmedBy", blank(pin) ? "otp" : "pin");
        order.addProperty("otp", blank(pin) ? otp.trim() : null);
        if (bill != null) order.addProperty("billId", bill.get("id").getAsInt());
        s.ppobOrders.put(signed, order);
        return ok(signed, "Sign berhasil dibuat.");
    }

    /**
     * Submits a signed order once (byLinkAja: one signed at v30): charges the wallet, or takes the
     * LinkAja payment it names, and keeps the transaction (status 0).
     */
    static Reply trans(StandInServer s, Req r, boolean byLinkAja) {
        String signed = r.str("sign");
        JsonObject order = blank(signed) ? null : s.ppobOrders.get(signed.trim());
        if (order == null || !text(order, "userName").equalsIgnoreCase(byLinkAja ? r.user : r.police.user) || order.has("channelRef") != byLinkAja)
            return fail("Transaksi tidak valid atau sudah diproses");
        s.ppobOrders.remove(signed.trim());
        Account a = s.member(text(order, "userName"));
        if (byLinkAja) {
            String problem = takeLinkAjaPayment(s, order);
            if (problem != null) return fail(problem);
        } else if (a.balance < number(order, "price")) {
            return fail(NOT_ENOUGH);
        }
        return ok(view(keep(s, a, order)), "Transaksi sedang diproses.");
    }

    /** Marks the checkout's payment of the order's refNum used; null when it is, else why not. */
    private static String takeLinkAjaPayment(StandInServer s, JsonObject order) {
        String ref = text(order, "channelRef");
        JsonObject paid = null;
        for (JsonObject c : s.linkAjaCheckouts.values()) if (ref.equals(text(c, "refNum"))) paid = c;
        if (paid == null) return "Pembayaran LinkAja " + ref + " tidak ditemukan.";
        if (paid.has("usedBy")) return "Pembayaran LinkAja " + ref + " sudah digunakan.";
        if (!text(paid, "msisdn").equals(text(order, "channelNo")) || number(paid, "total") != number(order, "price"))
            return "Pembayaran LinkAja " + ref + " tidak sesuai dengan pesanan.";
        paid.addProperty("usedBy", text(order, "userName"));
        return null;
    }

    /** Keeps the order as a transaction (status 0), charging the wallet unless LinkAja paid it. */
    private static JsonObject keep(StandInServer s, Account a, JsonObject order) {
        if (!order.has("channelRef")) a.balance -= number(order, "price");
        JsonObject t = order.deepCopy();
        t.remove("sign");
        t.addProperty("id", s.ppobTransactions.size() + 1);
        t.addProperty("status", 0);
        t.addProperty("statusBiller", "PENDING");
        t.addProperty("keterangan", "Transaksi sedang diproses.");
        long now = System.currentTimeMillis();
        t.addProperty("created_at", StandInServer.timestamp(now));
        // the history's form: ISO-8601 in UTC with milliseconds
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        t.addProperty("createdAt", iso.format(new Date(now)));
        s.ppobTransactions.put(t.get("id").getAsInt(), t);
        return t;
    }

    /** The app's name of the product's screen (history "modul"): the bill's, the product's, else prepaid credit. */
    private static String modul(JsonObject p, JsonObject bill) {
        if (bill != null && bill.has("modul")) return text(bill, "modul");
        return p != null && p.has("modul") ? text(p, "modul") : "pulsa_prabayar";
    }

    /**
     * The older order form: a fixed-price product for the JWT member's own wallet, confirmed by the
     * password the app checked just before (api-members/members/auth); charged at once. With
     * channel_code "LinkAja" (BNI TapCash after the LinkAja checkout) it takes that payment instead.
     */
    static Reply order(StandInServer s, Req r) {
        Account a = s.member(r.user);
        String user = r.str("user_name");
        if (a == null || (!blank(user) && !user.trim().equalsIgnoreCase(a.username))) return fail("Data member tidak ditemukan.");
        if (a.blocked) return fail(LoginArea.BLOCKED);
        if (!a.walletId.equalsIgnoreCase(String.valueOf(r.str("wallet_id")).trim())) return fail("Wallet tidak sesuai.");
        String code = r.str("product_code"), no = r.str("no_pelanggan");
        JsonObject p = product(s, code);
        if (p == null || p.has("billCheck") || "postpaid".equals(text(p, "tipe"))) return fail("Produk " + code + " tidak ditemukan.");
        if (blank(no)) return fail("Nomor pelanggan harus diisi.");
        boolean byLinkAja = "LinkAja".equals(r.str("channel_code"));
        if (!byLinkAja && a.balance < number(p, "hargaJual")) return fail(NOT_ENOUGH);
        JsonObject order = new JsonObject();
        order.addProperty("name", text(p, "name"));
        order.addProperty("userName", a.username);
        order.addProperty("productCode", text(p, "kode"));
        order.addProperty("msisdn", no.trim());
        order.addProperty("price", number(p, "hargaJual"));
        order.addProperty("confirmedBy", "password");
        order.addProperty("modul", modul(p, null));
        if (byLinkAja) {
            order.addProperty("channel", "LinkAja");
            order.addProperty("channelRef", String.valueOf(r.str("channel_ref")).trim());
            order.addProperty("channelNo", phone(r.str("channel_no")));
            String problem = takeLinkAjaPayment(s, order);
            if (problem != null) return fail(problem);
        }
        return ok(view(keep(s, a, order)), "Transaksi sedang diproses.");
    }

    /** The receipt page of the member's transaction (the web view of the history's "Cetak Struk"). */
    static Reply receipt(StandInServer s, Req r) {
        String id = r.query.get("id"), user = r.query.get("user");
        JsonObject t = blank(id) || !id.trim().matches("[0-9]+") ? null : s.ppobTransactions.get(Integer.valueOf(id.trim()));
        if (t == null || blank(user) || !text(t, "userName").equalsIgnoreCase(user.trim()))
            return StandInServer.page(404, "<html><body><h3>Struk tidak ditemukan.</h3></body></html>");
        String status = t.get("status").getAsInt() == 1 ? "SUKSES" : t.get("status").getAsInt() == 2 ? "GAGAL" : "DIPROSES";
        StringBuilder html = new StringBuilder("<html><body><h3>Struk Pembelian PNM Digi</h3><table>");
        String[][] rows = {{"No. Transaksi", id.trim()}, {"Tanggal", text(t, "created_at")}, {"Produk", text(t, "name")},
                {"Nomor", text(t, "msisdn")}, {"Harga", "Rp. " + String.format(Locale.ROOT, "%,d", number(t, "price")).replace(',', '.')},
                {"SN/Ref", t.has("sn") ? text(t, "sn") : "-"}, {"Status", status}};
        for (String[] row : rows) html.append("<tr><td>").append(row[0]).append("</td><td>").append(row[1]).append("</td></tr>");
        return StandInServer.page(200, html.append("</table></body></html>").toString());
    }

    /**
     * The LinkAja checkout page for the app's items ([[name, price, qty], ...]), paying number and
     * total: the items, and "Bayar", which pays this checkout.
     */
    static Reply checkout(StandInServer s, Req r) {
        String msisdn = phone(r.query.get("msisdn"));
        Double total = number(r.query.get("total"));
        StringBuilder html = new StringBuilder("<html><body><h3>Checkout LinkAja</h3><table>");
        try {
            for (JsonElement e : JsonParser.parseString(r.query.get("items")).getAsJsonArray()) {
                JsonArray item = e.getAsJsonArray();
                html.append("<tr><td>").append(item.get(0).getAsString()).append("</td><td>").append(item.get(2).getAsString())
                        .append(" x Rp. ").append(item.get(1).getAsString()).append("</td></tr>");
            }
        } catch (RuntimeException e) {
            total = null;
        }
        if (msisdn == null || total == null || total <= 0) return StandInServer.page(400, "<html><body><h3>Checkout tidak valid.</h3></body></html>");
        JsonObject c = new JsonObject();
        c.addProperty("trxId", s.randomHex(8));
        c.addProperty("msisdn", msisdn);
        c.addProperty("total", total.longValue());
        c.addProperty("items", r.query.get("items"));
        s.linkAjaCheckouts.put(text(c, "trxId"), c);
        return StandInServer.page(200, html.append("</table><p>Total Rp. ").append(total.longValue()).append(" dari ").append(msisdn)
                .append("</p><a href=\"").append(s.baseUrl()).append("/wco/linkaja/bayar?trxId=").append(text(c, "trxId"))
                .append("\">Bayar</a></body></html>").toString());
    }

    /** "Bayar": pays an unpaid checkout (a new refNum) and ends on the "sukses" page the app reads. */
    static Reply payCheckout(StandInServer s, Req r) {
        JsonObject c = s.linkAjaCheckouts.get(String.valueOf(r.query.get("trxId")));
        if (c == null || c.has("refNum")) return StandInServer.page(404, "<html><body><h3>Checkout tidak ditemukan atau sudah dibayar.</h3></body></html>");
        c.addProperty("refNum", String.format(Locale.ROOT, "%012d", Math.floorMod(s.random.nextLong(), 1_000_000_000_000L)));
        return StandInServer.redirect(s.baseUrl() + "/wco/linkaja/sukses?trxId=" + text(c, "trxId") + "&refNum=" + text(c, "refNum"));
    }

    /** The fields PrepaidTransactionResponse reads. */
    private static JsonObject view(JsonObject t) {
        JsonObject c = new JsonObject();
        for (String k : new String[]{"id", "status", "msisdn", "sn", "statusBiller", "keterangan"}) if (t.has(k)) c.add(k, t.get(k));
        return c;
    }

    /**
     * The member's transaction. At the first look the biller answers: out of stock (a product's
     * "stock" 0) fails it and gives the money back; else it delivers a serial number (a 20-digit
     * token for PLN tokens) and, for a bill, the bill is paid.
     */
    static Reply transaction(StandInServer s, Req r) {
        JsonObject t = s.ppobTransactions.get(Integer.valueOf(r.pathParams.get("transactionId")));
        if (t == null || !text(t, "userName").equalsIgnoreCase(r.user)) return fail("Transaksi tidak ditemukan.");
        if (t.get("status").getAsInt() == 0) {
            JsonObject p = product(s, text(t, "productCode"));
            if (p != null && p.has("stock") && number(p, "stock") <= 0) {
                t.addProperty("status", 2);
                t.addProperty("keterangan", "Produk " + text(p, "name") + " sedang kosong." + (t.has("channelRef") ? "" : " Saldo dikembalikan."));
                t.addProperty("statusBiller", text(t, "keterangan"));
                if (!t.has("channelRef")) s.member(text(t, "userName")).balance += number(t, "price");
            } else {
                StringBuilder sn = new StringBuilder();
                for (int i = 0; i < 20; i++) sn.append(s.random.nextInt(10));
                t.addProperty("status", 1);
                t.addProperty("statusBiller", "SUKSES");
                t.addProperty("sn", sn.toString());
                t.addProperty("keterangan", "Transaksi berhasil.");
            }
        }
        return ok(view(t), t.get("status").getAsInt() == 1 ? "Transaksi berhasil." : text(t, "keterangan"));
    }
}
