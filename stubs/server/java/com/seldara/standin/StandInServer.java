/*
 * Stand-in for the app's server (gate.payapp.example). The real server can't be had, so this small
 * program replaces it for local runs and tests: the app reaches it through the system property
 * "digi.server" (see com.seldara.digi.architecture.api.ServerAddress), under the base paths
 * /android/v157/digiapi/, /android/v157/policeman/ and /android/157/readyapi/. On the same port it
 * also serves the number-verification server of the com.cyteto SDK under /v1/ (the tests set the
 * system property "cyteto.server" to baseUrl()), the app's MNV endpoints under /mnv/ and the images
 * the seed names under /static/ (placeholders in stubs/server/static, beside the seed).
 *
 * State lives in memory, seeded from stubs/server/seed.json. Each endpoint does its work from the
 * request and that state. Endpoints live in the area classes (LoginArea, MemberArea, SettingsArea,
 * NumberVerificationArea).
 * This class holds the HTTP plumbing, guards (Basic / police token / JWT), the shared state and its
 * accessors for tests. OTPs go "by SMS": they are printed to stdout and kept in smsLog().
 */
package com.seldara.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.seldara.library.utils.AESCrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    public static final int DEFAULT_PORT = 18080;
    /** The two Basic-auth constants the app sends on policeman users/access/request (ApiDigiClientPoliceHelper). */
    static final String API_USER_NAME = "aZHpoeKMHb9gTDyPs3kQAg==";
    static final String API_USER_PASSWORD = "D7sYRPBT0PluC+w1Mheufm==";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    static final long MINUTE = 60_000L, DAY = 24 * 60 * MINUTE;
    private static final Pattern BASE = Pattern.compile("^/android/v?\\d+/(digiapi|policeman|readyapi)/(.*)$");
    /** Roots outside the app's API: the CyteTo SDK's server (v1), the MNV redirect/webhook pages (mnv), the LinkAja checkout (wco). */
    private static final Pattern OTHER_ROOTS = Pattern.compile("^/(v1|mnv|wco)/(.*)$");
    /** The face-recognition upload server's two calls, at the root (system property facerecog.server); base "". */
    private static final Pattern FACE_ROOT = Pattern.compile("^/()(uploadTraining|upload2)$");
    /** The images the seed names ({base}/static/...): files of the "static" folder beside the seed. */
    private static final Pattern STATIC = Pattern.compile("^/static/([\\w-]+\\.(png|jpg|gif))$");

    // ---------------------------------------------------------------- state (guarded by "this")
    final Map<String, Account> members = new LinkedHashMap<>();          // key: lower-case username
    final Map<String, String> systemSettings = new LinkedHashMap<>();    // key -> sys_val
    final Map<String, ModuleSwitch> moduleSettings = new LinkedHashMap<>();
    final Map<String, Session> policeTokens = new HashMap<>();           // police_access_token -> session
    final Map<String, Session> jwts = new HashMap<>();                   // jwt -> session (user = clientName)
    final Map<String, OtpRequest> otpRequests = new HashMap<>();         // sms-jwt token -> request
    final Map<String, Otp> otps = new HashMap<>();                       // normalized phone -> live sms-jwt OTP
    final Map<String, SidChange> sidChanges = new HashMap<>();           // lower-case username -> pending SIM rebind
    final Map<String, RegistrationArea.Pending> registrations = new HashMap<>(); // token_registrasi -> registration in progress
    final List<Sms> smsLog = new ArrayList<>();
    final Map<String, String> deviceTracks = new LinkedHashMap<>();      // lower-case username -> login_code
    final Map<String, String> fcmTokens = new LinkedHashMap<>();         // lower-case username -> FCM token
    final Map<String, NumberVerificationArea.Grant> mnvCodes = new HashMap<>();        // CyteTo authorization code -> grant
    final Map<String, NumberVerificationArea.CellularCheck> mnvChecks = new HashMap<>(); // legacy MNV token -> check
    final Map<String, AccountArea.Pending> accountRequests = new HashMap<>(); // token -> password reset / PIN request (AccountArea)
    final List<JsonObject> transfers = new ArrayList<>();               // wallet transfers done (DashboardArea)
    final List<JsonObject> checkIns = new ArrayList<>();                // attendance check-ins recorded (AttendanceArea)
    final List<JsonObject> attendanceAnswers = new ArrayList<>();       // attendance question answers (AttendanceArea)
    final Map<String, List<double[]>> faceSamples = new LinkedHashMap<>(); // absenId -> face samples the face server keeps (AttendanceArea)
    final Map<String, JsonObject> faceMatches = new LinkedHashMap<>();  // UNIQ -> face recognised by /upload2, "used" once checked in (AttendanceArea)
    final List<JsonObject> trackedPositions = new ArrayList<>();        // positions sent by the tracker after a check-in (AttendanceArea)
    final Map<String, WebModuleArea.WebviewToken> webviewTokens = new LinkedHashMap<>(); // signed web-module links (WebModuleArea)
    final List<JsonObject> eventAttendance = new ArrayList<>();         // event attendance recorded (WebModuleArea)
    final Map<String, JsonObject> monitCards = new LinkedHashMap<>();   // absensiId -> Monit card (MonitArea)
    final List<JsonObject> monitTransactions = new ArrayList<>();       // Monit card movements (MonitArea)
    final List<JsonObject> withdrawals = new ArrayList<>();             // Tarik Saldo to bank (MonitArea)
    final Map<Integer, JsonObject> ppobBills = new LinkedHashMap<>();        // bill checks by id (PpobArea)
    final Map<Integer, JsonObject> ppobTransactions = new LinkedHashMap<>(); // PPOB transactions by id (PpobArea)
    final Map<String, JsonObject> ppobOrders = new HashMap<>();              // signed, not yet submitted orders (PpobArea)
    final Map<String, JsonObject> linkAjaCheckouts = new LinkedHashMap<>();  // LinkAja checkouts by trxId, refNum once paid (PpobArea)
    final List<JsonObject> notifications = new ArrayList<>();           // every member's notification inbox (NotificationArea)
    final Map<String, String> referralCodes = new LinkedHashMap<>();    // lower-case username -> Sahabat Digi referral code (NotificationArea)
    JsonObject seed;
    Path staticDir;
    long jwtTtlMillis = 60 * MINUTE, policeTtlMillis = 10 * MINUTE, otpTtlMillis = 5 * MINUTE;
    int maxWrongPin = 3;

    final SecureRandom random = new SecureRandom();
    private final byte[] jwtSecret = new byte[32];
    private final List<Route> routes = new ArrayList<>();
    private HttpServer http;
    private ExecutorService pool;

    // ---------------------------------------------------------------- model
    /** A member as the server keeps it; the seed's "members" entries map onto these fields. */
    public static final class Account {
        public long id;                     // the server's own id, "id" of the member JSON (the app's Room row key)
        public String username, nik, name, password, pin, phone, simcardId, walletId, email,
                entityName, groupName, absensiId, memberId, timeZone, dob;
        public String operator;             // mobile operator id, a key of the seed's cyteto.operators
        public String photo;                // profile photo address ({base} = the stand-in), served by members/find/photo
        public long balance;
        public boolean blocked, skipSimCheck;
        public Integer pinAgeDays;          // seed only: how old the PIN is at start
        public long pinChangedAt;           // epoch millis, 0 = no PIN date
        public int wrongPinCount;
    }

    public static final class ModuleSwitch {
        public int status = 1;
        public String message, url;
    }

    static final class Session {
        final String token, user, url, simcardId;
        final long expiresAt;
        Session(String token, String user, String url, String simcardId, long expiresAt) {
            this.token = token; this.user = user; this.url = url; this.simcardId = simcardId; this.expiresAt = expiresAt;
        }
        boolean expired() { return System.currentTimeMillis() > expiresAt; }
    }

    static final class OtpRequest {
        String token, phone, nomor, template, jwtUser;
        JsonObject fields;
        long expiresAt;
    }

    static final class Otp {
        String phone, code, template;
        long createdAt, expiresAt;
        boolean expired() { return System.currentTimeMillis() > expiresAt; }
    }

    static final class SidChange {
        String username, newSimcardId, token;
        long expiresAt;
        Otp otp;
    }

    /** One SMS "sent" by the stand-in. */
    public static final class Sms {
        public final String phone, template, otp, text;
        public final long at;
        Sms(String phone, String template, String otp, String text) {
            this.phone = phone; this.template = template; this.otp = otp; this.text = text; this.at = System.currentTimeMillis();
        }
        @Override public String toString() { return "SMS to " + phone + " [" + template + "]: " + text; }
    }

    // ---------------------------------------------------------------- routing
    enum Guard { NONE, BASIC, POLICE, JWT, JWT_OPTIONAL }

    interface Handler { Reply handle(Req r) throws Exception; }

    private static final class Route {
        final String method, base;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Guard guard;
        final Handler handler;
        Route(String method, String base, String path, Guard guard, Handler handler) {
            this.method = method; this.base = base; this.guard = guard; this.handler = handler;
            Matcher m = Pattern.compile("\\{([^}]+)}").matcher(trimSlashes(path));
            StringBuilder re = new StringBuilder();
            int last = 0;
            while (m.find()) {
                re.append(Pattern.quote(trimSlashes(path).substring(last, m.start()))).append("([^/]+)");
                names.add(m.group(1));
                last = m.end();
            }
            re.append(Pattern.quote(trimSlashes(path).substring(last)));
            this.pattern = Pattern.compile(re.toString());
        }
    }

    void route(String method, String base, String path, Guard guard, Handler handler) {
        routes.add(new Route(method, base, path, guard, handler));
    }

    /** A parsed request: JSON body, url-encoded form or multipart fields, query and path params. */
    public static final class Req {
        public final String method, base, path, remoteIp;
        public final Map<String, String> query, pathParams = new HashMap<>(), form;
        public final JsonObject json;
        /** The body as text (for bodies that are neither JSON objects nor forms, e.g. a JSON string). */
        public final String text;
        final Map<String, List<String>> headers;
        public String user;          // JWT subject, when the route is JWT-guarded
        Session police;              // police session, when the route is police-guarded

        Req(String method, String base, String path, String rawQuery, Map<String, List<String>> headers,
            byte[] body, String remoteIp) {
            this.method = method; this.base = base; this.path = path; this.headers = headers; this.remoteIp = remoteIp;
            this.query = parseUrlEncoded(rawQuery);
            String ct = header("Content-Type");
            ct = ct == null ? "" : ct.toLowerCase(Locale.ROOT);
            JsonObject j = new JsonObject();
            Map<String, String> f = new LinkedHashMap<>();
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (ct.startsWith("multipart/")) {
                f = parseMultipart(body, header("Content-Type"));
            } else if (ct.startsWith("application/x-www-form-urlencoded")) {
                f = parseUrlEncoded(text);
            } else if (text.startsWith("{")) {
                try { j = JsonParser.parseString(text).getAsJsonObject(); } catch (RuntimeException ignored) { }
            }
            this.json = j;
            this.text = text;
            this.form = f;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }

        /** The first non-blank value among the given names, looked up in path params, JSON body, form fields, query. */
        public String str(String... names) {
            for (String n : names) {
                String v = pathParams.get(n);
                if (blank(v)) {
                    JsonElement e = json.get(n);
                    v = e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
                }
                if (blank(v)) v = form.get(n);
                if (blank(v)) v = query.get(n);
                if (!blank(v)) return v;
            }
            return null;
        }
    }

    /** What a handler answers: an HTTP code, a JSON body and extra response headers. */
    static final class Reply {
        final int code;
        final JsonElement body;
        final Map<String, String> headers = new LinkedHashMap<>();
        Reply(int code, JsonElement body) { this.code = code; this.body = body; }
    }

    /** A 302 to the given absolute URL. */
    static Reply redirect(String location) {
        Reply r = new Reply(302, new JsonObject());
        r.headers.put("Location", location);
        return r;
    }

    static JsonElement tree(Object o) {
        if (o == null) return JsonNull.INSTANCE;
        if (o instanceof JsonElement) return (JsonElement) o;
        if (o instanceof String) return new JsonPrimitive((String) o);
        return GSON.toJsonTree(o);
    }

    static Reply wrap(boolean status, String message, Object content) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("content", tree(content));
        return new Reply(200, o);
    }

    static Reply ok(Object content, String message) { return wrap(true, message, content); }
    static Reply fail(String message) { return wrap(false, message, null); }
    static Reply fail(String message, Object content) { return wrap(false, message, content); }
    static Reply raw(JsonElement body) { return new Reply(200, body); }
    /** An HTML page (the body's text), for what the app opens in a web view. */
    static Reply page(int code, String html) {
        Reply r = new Reply(code, new JsonPrimitive(html));
        r.headers.put("Content-Type", "text/html; charset=utf-8");
        return r;
    }
    static Reply http(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", false);
        o.addProperty("message", message);
        return new Reply(code, o);
    }

    // ---------------------------------------------------------------- lifecycle
    private StandInServer() {
        random.nextBytes(jwtSecret);
        LoginArea.register(this);
        MemberArea.register(this);
        SettingsArea.register(this);
        NumberVerificationArea.register(this);
        AccountArea.register(this);
        DashboardArea.register(this);
        AttendanceArea.register(this);
        WebModuleArea.register(this);
        PpobArea.register(this);
        RegistrationArea.register(this);
        MonitArea.register(this);
        NotificationArea.register(this);
    }

    /** Starts the stand-in on the loopback interface; port 0 picks any free port. Seed: see {@link #findSeed()}. */
    public static StandInServer start(int port) {
        return start(port, findSeed());
    }

    public static StandInServer start(int port, Path seedFile) {
        StandInServer s = new StandInServer();
        try {
            s.loadSeed(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8));
            s.staticDir = seedFile.toAbsolutePath().getParent().resolve("static");
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Stand-in server could not start: " + e, e);
        }
        s.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::exchange);
        s.http.start();
        System.out.println("[stand-in] listening on " + s.baseUrl() + " (seed " + seedFile + ")");
        return s;
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        System.out.println("[stand-in] stopped");
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        StandInServer s = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("[stand-in] run the app with -Ddigi.server=" + s.baseUrl());
        Thread.currentThread().join();
    }

    /**
     * The seed file: system property "standin.seed" if set, else stubs/server/seed.json found from
     * the working directory (the repository root when Maven runs the tests) or from where this
     * class was loaded, walking up the parent directories.
     */
    static Path findSeed() {
        String prop = System.getProperty("standin.seed");
        if (prop != null) return Paths.get(prop);
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            starts.add(Paths.get(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) { }
        for (Path start : starts)
            for (Path d = start; d != null; d = d.getParent()) {
                Path p = d.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(p)) return p;
            }
        throw new IllegalStateException("stubs/server/seed.json not found: set -Dstandin.seed=/path/to/seed.json");
    }

    synchronized void loadSeed(String text) {
        seed = JsonParser.parseString(text).getAsJsonObject();
        if (seed.has("members")) {
            for (JsonElement e : seed.getAsJsonArray("members")) {
                Account a = GSON.fromJson(e, Account.class);
                if (a.pinAgeDays != null) a.pinChangedAt = System.currentTimeMillis() - a.pinAgeDays * DAY;
                members.put(a.username.toLowerCase(Locale.ROOT), a);
            }
        }
        if (seed.has("systemSettings"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("systemSettings").entrySet())
                systemSettings.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
        if (seed.has("moduleSettings"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("moduleSettings").entrySet())
                moduleSettings.put(e.getKey(), GSON.fromJson(e.getValue(), ModuleSwitch.class));
        if (seed.has("deviceTracks"))
            for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("deviceTracks").entrySet())
                deviceTracks.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue().getAsString());
        MonitArea.load(this);
        NotificationArea.load(this);
    }

    /** Back to the seeded state: every token, OTP, record and change since the start is dropped. */
    public synchronized void reset() {
        for (Map<?, ?> m : List.of(members, systemSettings, moduleSettings, policeTokens, jwts, otpRequests, otps,
                sidChanges, deviceTracks, fcmTokens, mnvCodes, mnvChecks, registrations, accountRequests)) m.clear();
        smsLog.clear();
        transfers.clear();
        checkIns.clear();
        attendanceAnswers.clear();
        faceSamples.clear();
        faceMatches.clear();
        trackedPositions.clear();
        webviewTokens.clear();
        eventAttendance.clear();
        monitCards.clear();
        monitTransactions.clear();
        withdrawals.clear();
        ppobBills.clear();
        ppobTransactions.clear();
        ppobOrders.clear();
        linkAjaCheckouts.clear();
        notifications.clear();
        referralCodes.clear();
        loadSeed(seed.toString());
    }

    // ---------------------------------------------------------------- accessors for tests
    public int getPort() { return http.getAddress().getPort(); }
    /** The value to give the app as -Ddigi.server. */
    public String baseUrl() { return "http://127.0.0.1:" + getPort(); }
    /** Live map of members by lower-case username; change it only between requests. */
    public synchronized Map<String, Account> members() { return members; }
    public synchronized Account member(String username) {
        return username == null ? null : members.get(username.trim().toLowerCase(Locale.ROOT));
    }
    public synchronized Account memberByPhone(String phone) {
        String p = phone(phone);
        if (p == null) return null;
        for (Account a : members.values()) if (p.equals(phone(a.phone))) return a;
        return null;
    }
    /** Live map of system settings (key -> sys_val). */
    public synchronized Map<String, String> systemSettings() { return systemSettings; }
    /** Live map of module settings (name -> status/message/url). */
    public synchronized Map<String, ModuleSwitch> moduleSettings() { return moduleSettings; }
    /** Every SMS sent so far, oldest first. */
    public synchronized List<Sms> smsLog() { return new ArrayList<>(smsLog); }
    /** The OTP of the last SMS sent to this phone (any format: 0812..., 62812..., +62812...), or null. */
    public synchronized String lastOtp(String phone) {
        String p = phone(phone);
        for (int i = smsLog.size() - 1; i >= 0; i--) if (smsLog.get(i).phone.equals(p)) return smsLog.get(i).otp;
        return null;
    }
    public synchronized Map<String, String> deviceTracks() { return deviceTracks; }
    public synchronized Map<String, String> fcmTokens() { return fcmTokens; }
    /** Wallet transfers done so far, oldest first. */
    public synchronized List<JsonObject> transfers() { return new ArrayList<>(transfers); }
    /** Attendance check-ins recorded so far, oldest first (field "via": the route, checkin/v3, checkin or checkin/fr). */
    public synchronized List<JsonObject> checkIns() { return new ArrayList<>(checkIns); }
    /** Attendance question answers recorded so far, oldest first. */
    public synchronized List<JsonObject> attendanceAnswers() { return new ArrayList<>(attendanceAnswers); }
    /** How many face samples the face server keeps for an absensiId. */
    public synchronized int faceSampleCount(String absenId) { return faceSamples.getOrDefault(absenId, List.of()).size(); }
    /** Faces /upload2 recognised so far, by UNIQ (absenId, NIK, _distance, "used" once a check-in named it). */
    public synchronized Map<String, JsonObject> faceMatches() { return new LinkedHashMap<>(faceMatches); }
    /** Positions the tracker sent after check-ins, oldest first. */
    public synchronized List<JsonObject> trackedPositions() { return new ArrayList<>(trackedPositions); }
    /** Signed web-module links handed out so far, by token. */
    public synchronized Map<String, WebModuleArea.WebviewToken> webviewTokens() { return new LinkedHashMap<>(webviewTokens); }
    /** Event attendance recorded so far, oldest first. */
    public synchronized List<JsonObject> eventAttendance() { return new ArrayList<>(eventAttendance); }
    /** Live map of Monit cards by absensiId (balance, limit, card_number, ...). */
    public synchronized Map<String, JsonObject> monitCards() { return monitCards; }
    /** Monit card movements so far, oldest first. */
    public synchronized List<JsonObject> monitTransactions() { return new ArrayList<>(monitTransactions); }
    /** Withdrawals to bank (Tarik Saldo) so far, oldest first. */
    public synchronized List<JsonObject> withdrawals() { return new ArrayList<>(withdrawals); }
    /** PPOB transactions so far, oldest first (copies). */
    public synchronized List<JsonObject> ppobTransactions() {
        List<JsonObject> out = new ArrayList<>();
        ppobTransactions.values().forEach(t -> out.add(t.deepCopy()));
        return out;
    }
    /** Every member's notifications (live objects; "read" turns true when the member opens one). */
    public synchronized List<JsonObject> notifications() { return new ArrayList<>(notifications); }
    /** Sahabat Digi referral codes by lower-case username. */
    public synchronized Map<String, String> referralCodes() { return referralCodes; }
    /** The whole seed as loaded, for areas that read further lists from it. */
    public synchronized JsonObject seed() { return seed; }
    /** Makes every issued JWT expired, so the next digiapi call gets 401 and the app refreshes. */
    public synchronized void expireJwts() {
        jwts.replaceAll((k, v) -> new Session(v.token, v.user, v.url, v.simcardId, 0));
    }

    // ---------------------------------------------------------------- shared helpers for areas
    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    String newPoliceToken(String url, String user, String simcardId) {
        String t = randomHex(24);
        policeTokens.put(t, new Session(t, user, url, simcardId, System.currentTimeMillis() + policeTtlMillis));
        return t;
    }

    /** A signed JWT-shaped token (HS256 over a random per-run secret); valid while remembered and not expired. */
    String newJwt(String user, String simcardId) {
        long now = System.currentTimeMillis();
        long exp = now + jwtTtlMillis;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        JsonObject payload = new JsonObject();
        payload.addProperty("sub", user);
        payload.addProperty("iat", now / 1000);
        payload.addProperty("exp", exp / 1000);
        payload.addProperty("jti", randomHex(8));
        String head = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            String token = head + "." + b64.encodeToString(mac.doFinal(head.getBytes(StandardCharsets.US_ASCII)));
            jwts.put(token, new Session(token, user, null, simcardId, exp));
            return token;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Makes a 6-digit OTP for a phone and "sends" it: logged to stdout and kept in smsLog. */
    Otp sendOtp(String phone, String template, String textBeforeCode) {
        Otp o = new Otp();
        o.phone = phone(phone);
        o.template = template;
        o.code = String.format("%06d", random.nextInt(1_000_000));
        o.createdAt = System.currentTimeMillis();
        o.expiresAt = o.createdAt + otpTtlMillis;
        Sms sms = new Sms(o.phone, template, o.code, textBeforeCode + " " + o.code
                + ". Berlaku sampai " + timestamp(o.expiresAt) + ". JANGAN BERIKAN KODE INI KEPADA SIAPAPUN.");
        smsLog.add(sms);
        System.out.println("[stand-in] " + sms);
        return o;
    }

    /** The OtpResp fields the OTP screens read after a send: timeexp (yyyy-MM-dd HH:mm:ss), ipaddress, parameter. */
    static JsonObject otpSent(Otp o, String nomor, Req r) {
        JsonObject c = new JsonObject();
        c.addProperty("nohp", nomor);
        c.addProperty("no_hp", nomor);
        c.addProperty("created_at", timestamp(o.createdAt));
        c.addProperty("exp", timestamp(o.expiresAt));
        c.addProperty("timeexp", timestamp(o.expiresAt));
        c.addProperty("ipaddress", r.remoteIp);
        // The screens turn this Ruby-hash text into JSON and read "otp" from it.
        c.addProperty("parameter", "{:otp=>\"" + o.code + "\", :template_name=>\"" + o.template
                + "\", :nomor=>\"" + nomor + "\"}");
        return c;
    }

    /** Checks an entered code against an OTP; null when it is right, else the message to answer with. */
    static String otpProblem(Otp o, String entered) {
        if (blank(entered)) return "Kode OTP harus diisi !";
        if (o == null) return "Kode OTP tidak ditemukan. Silahkan minta kode OTP baru.";
        if (o.expired()) return "Kode OTP anda sudah tidak berlaku. Silahkan minta kode OTP baru.";
        if (!o.code.equals(entered.trim())) return "Kode OTP yang anda masukkan salah.";
        return null;
    }

    /**
     * Null when otp is the last OTP of this template sent to the member's phone, still valid and
     * named (field "otp") by none of the member's records in done; else the message to answer with.
     */
    String smsOtpProblem(Account a, String template, String otp, Iterable<JsonObject> done) {
        if (blank(otp)) return "Kode OTP harus diisi !";
        String p = phone(a.phone);
        for (int i = smsLog.size() - 1; i >= 0; i--) {
            Sms sms = smsLog.get(i);
            if (!sms.phone.equals(p) || !template.equals(sms.template)) continue;
            if (!sms.otp.equals(otp.trim())) return "Kode OTP yang anda masukkan salah.";
            if (System.currentTimeMillis() > sms.at + otpTtlMillis) return "Kode OTP anda sudah tidak berlaku. Silahkan minta kode OTP baru.";
            for (JsonObject t : done)
                if (sms.otp.equals(text(t, "otp")) && a.username.equals(text(t, "userName")))
                    return "Kode OTP sudah digunakan. Silahkan minta kode OTP baru.";
            return null;
        }
        return "Kode OTP tidak ditemukan. Silahkan minta kode OTP baru.";
    }

    /** True when the AES text the app sent decrypts to the plain value. */
    static boolean aesMatches(String encrypted, String plain) {
        if (blank(encrypted) || plain == null) return false;
        try {
            return AESCrypt.decrypt(encrypted.replace("\n", "").trim()).equals(plain);
        } catch (Exception e) {
            return false;
        }
    }

    static String aes(String plain) {
        try {
            return plain == null ? null : AESCrypt.encrypt(plain).replace("\n", "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when both sides name a SIM and they differ (members with skipSimCheck never mismatch). */
    static boolean simMismatch(Account a, String simcardId) {
        return !a.skipSimCheck && !blank(a.simcardId) && !blank(simcardId) && !a.simcardId.equals(simcardId.trim());
    }

    /** Indonesian mobile number in one form: digits only, "62"/"+62" prefix turned into a single leading 0. */
    static String phone(String p) {
        if (blank(p)) return null;
        String d = p.replaceAll("[^0-9]", "");
        if (d.startsWith("62")) d = d.substring(2);
        d = d.replaceFirst("^0+", "");
        return "0" + d;
    }

    static String timestamp(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty() || "null".equals(s.trim()); }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Double number(String v) {
        try {
            return blank(v) ? null : Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static long number(JsonObject o, String key) {
        String v = text(o, key);
        return blank(v) ? 0 : Long.parseLong(v.trim());
    }

    /** Deep copies of a seed list's entries (empty when the seed has none). */
    static List<JsonObject> seedList(StandInServer s, String name) {
        List<JsonObject> out = new ArrayList<>();
        if (s.seed.has(name))
            for (JsonElement e : s.seed.getAsJsonArray(name)) out.add(e.getAsJsonObject().deepCopy());
        return out;
    }

    static JsonArray seedArray(StandInServer s, String name) {
        return s.seed.has(name) ? s.seed.getAsJsonArray(name) : new JsonArray();
    }

    static String firstNonBlank(String... v) {
        for (String s : v) if (!blank(s)) return s.trim();
        return null;
    }

    // ---------------------------------------------------------------- HTTP plumbing
    private void exchange(HttpExchange ex) {
        Reply reply;
        String label = ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath();
        Matcher image = STATIC.matcher(ex.getRequestURI().getRawPath());
        if (image.matches() && Files.isRegularFile(staticDir.resolve(image.group(1)))) {
            serveFile(ex, staticDir.resolve(image.group(1)), "image/" + image.group(2).replace("jpg", "jpeg"));
            return;
        }
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            Matcher m = BASE.matcher(ex.getRequestURI().getRawPath());
            if (!m.matches()) m = OTHER_ROOTS.matcher(ex.getRequestURI().getRawPath());
            if (!m.matches()) m = FACE_ROOT.matcher(ex.getRequestURI().getRawPath());
            if (!m.matches()) {
                reply = http(404, "Unknown path " + ex.getRequestURI().getRawPath());
            } else {
                Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), m.group(1), trimSlashes(m.group(2)),
                        ex.getRequestURI().getRawQuery(), ex.getRequestHeaders(), body,
                        ex.getRemoteAddress().getAddress().getHostAddress());
                synchronized (this) {
                    reply = dispatch(r);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = http(500, "Stand-in error: " + e);
        }
        try {
            boolean html = String.valueOf(reply.headers.get("Content-Type")).startsWith("text/html");
            byte[] out = (html ? reply.body.getAsString() : GSON.toJson(reply.body)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            reply.headers.forEach(ex.getResponseHeaders()::set);
            ex.sendResponseHeaders(reply.code, out.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(out); }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
        JsonElement st = reply.body.isJsonObject() ? reply.body.getAsJsonObject().get("status") : null;
        JsonElement msg = st != null && st.getAsBoolean() ? null : reply.body.isJsonObject() ? reply.body.getAsJsonObject().get("message") : null;
        System.out.println("[stand-in] " + label + " -> " + reply.code + (st != null ? " status=" + st : "") + (msg != null ? " " + msg : ""));
    }

    private static void serveFile(HttpExchange ex, Path file, String type) {
        try (OutputStream os = ex.getResponseBody()) {
            byte[] out = Files.readAllBytes(file);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            os.write(out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
        System.out.println("[stand-in] GET " + ex.getRequestURI().getRawPath() + " -> 200 " + type);
    }

    private Reply dispatch(Req r) throws Exception {
        boolean pathKnown = false;
        for (Route rt : routes) {
            if (!rt.base.equals(r.base)) continue;
            Matcher m = rt.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!rt.method.equals(r.method)) continue;
            for (int i = 0; i < rt.names.size(); i++)
                r.pathParams.put(rt.names.get(i), URLDecoder.decode(m.group(i + 1), StandardCharsets.UTF_8));
            Reply denied = guard(rt.guard, r);
            return denied != null ? denied : rt.handler.handle(r);
        }
        return pathKnown ? http(405, "Method not allowed") : http(404, "The stand-in has no endpoint " + r.base + "/" + r.path);
    }

    private Reply guard(Guard g, Req r) {
        String auth = r.header("Authorization");
        switch (g) {
            case BASIC: {
                String expected = "Basic " + Base64.getEncoder().encodeToString(
                        (API_USER_NAME + ":" + API_USER_PASSWORD).getBytes(StandardCharsets.ISO_8859_1));
                return expected.equals(auth == null ? null : auth.trim()) ? null : http(401, "Kredensial API tidak valid.");
            }
            case POLICE: {
                Session s = policeTokens.get(bearer(auth));
                if (s == null || s.expired()) return http(401, "Akses token tidak valid atau sudah kedaluwarsa.");
                r.police = s;
                return null;
            }
            case JWT:
            case JWT_OPTIONAL: {
                String t = bearer(auth);
                if (t == null && g == Guard.JWT_OPTIONAL) return null;
                Session s = t == null ? null : jwts.get(t);
                if (s == null || s.expired()) return http(401, "Token tidak valid atau sudah kedaluwarsa.");
                r.user = s.user;
                return null;
            }
            default:
                return null;
        }
    }

    /** The token of "Authorization: Bearer <token>" (or a bare token); null when absent, empty or "null". */
    private static String bearer(String auth) {
        if (auth == null) return null;
        String t = auth.trim();
        if (t.regionMatches(true, 0, "Bearer", 0, 6)) t = t.substring(6).trim();
        else if (t.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        return blank(t) ? null : t;
    }

    static String trimSlashes(String p) {
        String s = p;
        while (s.startsWith("/")) s = s.substring(1);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s;
    }

    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Text parts of a multipart/form-data body by name; file parts are kept as ISO-8859-1 text of their bytes. */
    static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> m = new LinkedHashMap<>();
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return m;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + bm.group(1)))) {
            if (part.startsWith("--")) break;
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) continue;
            String head = part.substring(0, end), value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher nm = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!nm.find()) continue;
            boolean file = head.contains("filename=");
            m.put(nm.group(1), file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return m;
    }
}
