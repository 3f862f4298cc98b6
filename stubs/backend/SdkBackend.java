// Stand-in for the SDK's game server (account, config, record and pay API), not rebuilt: an in-memory HTTP server for runs and tests.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Answers each path the SDK requests in the envelope {retcode, retinfo, result}; retcode 0 is success.
 * Runs reach it through the JVM's HTTP proxy settings, so the code's debug base URL stays.
 */
public class SdkBackend {
    public static final int NOT_LOGGED_IN = 30010011;
    public static final int UNKNOWN_ACCOUNT = 40200001;
    public static final int WRONG_PASSWORD = 40200002;
    public static final int EMAIL_REGISTERED = 40200004;
    public static final int EMAIL_BOUND = 40200005;
    public static final int WRONG_CODE = 40200006;
    public static final int PASSWORD_CHECK_FAILED = 40200007;
    public static final int MISSING_PARAM = 40200008;
    public static final int UNKNOWN_TRADE = 40200009;
    public static final int MOBILE_REGISTERED = 40200010;
    public static final int INVALID_AUTH_CODE = 40200011;

    /** One account as the server keeps it; a test may change its fields (e.g. idenstatus = 10). */
    public static class Account {
        public String account, email, mobile, password, openid, username, haouserno;
        public String googleUid, facebookUid, twitterUid, device;
        public long regtime;
        public int idenstatus;
    }

    /** One received request: method, path without the leading slash, params (query or JSON body) and headers. */
    public static class Request {
        public final String method, path;
        public final Map<String, String> params, headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** The config answer (sdkclient/haiwai_config); a test may change it. */
    public final Map<String, Object> config = new ConcurrentHashMap<>();
    /** Lifetime of issued tokens; expires_in is sent as now + this, in epoch ms. */
    public volatile long tokenLifetimeMs = 2 * 60 * 60 * 1000L;

    private final HttpServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> authCodes = new HashMap<>();
    private final Map<String, Map<String, Object>> trades = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> tokens = new HashMap<>();
    private final List<Map<String, String>> records = new ArrayList<>();
    private final Map<String, Deque<Object[]>> failures = new HashMap<>();
    private final List<Request> log = Collections.synchronizedList(new ArrayList<Request>());
    private int seq = 1000;

    private SdkBackend() throws IOException {
        config.put("contact_email", "support@game-service.example");
        config.put("openpaytype", new ArrayList<>(Arrays.asList("paypal", "google", "mycard")));
        config.put("antiaddiction", "0");
        config.put("paymentastrict", "0");
        config.put("blackstatus", 0);
        config.put("currency", "USD");
        config.put("gameid", "1");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts on a free port and points the JVM's HTTP proxy at it. */
    public static SdkBackend start() {
        try {
            SdkBackend backend = new SdkBackend();
            backend.server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(backend.port()));
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (String.valueOf(port()).equals(System.getProperty("http.proxyPort"))) {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    // ---- for tests ----

    /** The next request to path (e.g. "guser/info") is answered with this error. */
    public synchronized void failNext(String path, int code, String message) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(new Object[]{code, message});
    }

    /** The code last sent to this email (or issued for this mobile), or null. */
    public synchronized String lastCode(String emailOrMobile) {
        return codes.get(emailOrMobile);
    }

    /** Sends an SMS code to a mobile (the code has no send path; the SMS gateway is not here). */
    public synchronized String smsCode(String mobile) {
        return issueCode(mobile);
    }

    /** An authorization code for an account, as the login page gives it; exchanged at oauth2/token. */
    public synchronized String authorizationCode(String accountOrEmail) {
        Account a = find(accountOrEmail);
        if (a == null) {
            throw new IllegalArgumentException("no account " + accountOrEmail);
        }
        String code = hex(16);
        authCodes.put(code, a.openid);
        return code;
    }

    /** Adds an account; passwordDigest is the 32-character digest the client sends. */
    public synchronized Account addAccount(String account, String email, String passwordDigest) {
        Account a = newAccount(account);
        a.email = email;
        a.password = passwordDigest;
        return a;
    }

    public synchronized Account account(String accountOrEmail) {
        return find(accountOrEmail);
    }

    /** A trade by trade no.: its transaction params plus tradeno, status (0 open, 10 paid, 30 failed), paymentstatus. */
    public synchronized Map<String, Object> trade(String tradeno) {
        return trades.get(tradeno);
    }

    public synchronized List<Map<String, String>> records() {
        return new ArrayList<>(records);
    }

    public List<Request> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests()) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    public Request last(String path) {
        List<Request> list = requests(path);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    // ---- the server ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        Map<String, String> headers = new HashMap<>();
        for (String name : ex.getRequestHeaders().keySet()) {
            headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
        }
        Map<String, String> params = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
        }
        byte[] in = ex.getRequestBody().readAllBytes();
        if (in.length > 0) {
            try {
                JsonObject body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : body.entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } catch (RuntimeException e) {
                System.out.println("[SdkBackend] unreadable body for " + path);
            }
        }
        Request request = new Request(ex.getRequestMethod(), path, params, headers);
        int status = 200;
        String text;
        String type = "application/json; charset=utf-8";
        Object[] answer;
        synchronized (this) {
            Deque<Object[]> forced = failures.get(path);
            try {
                answer = forced != null && !forced.isEmpty() ? forced.poll() : answer(request, headers.get("host"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                answer = new Object[0];
            }
        }
        if (answer != null && answer.length == 0) {
            status = 500;
            text = "{}";
        } else if (answer == null) {
            status = 404;
            text = "{}";
        } else if (answer[0] instanceof String) {
            type = "text/html; charset=utf-8";
            text = (String) answer[0];
        } else {
            Map<String, Object> envelope = new LinkedHashMap<>();
            envelope.put("retcode", answer[0]);
            envelope.put("retinfo", answer[1]);
            envelope.put("result", answer.length > 2 ? answer[2] : null);
            text = gson.toJson(envelope);
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
        System.out.println("[SdkBackend] " + request + " -> " + text);
        log.add(request);
    }

    private static Object[] ok(Object result) {
        return new Object[]{0, "success", result};
    }

    private static Object[] error(int code, String message) {
        return new Object[]{code, message};
    }

    /** The answer for one request: {code, message, result}, {html}, or null for an unknown path. */
    private Object[] answer(Request r, String host) {
        Map<String, String> p = r.params;
        Account user = byOpenid(r.headers.get("openid"));
        switch (r.path) {
            case "sdkclient/haiwai_config":
                return ok(new HashMap<>(config));
            case "sdkclient/suspension_v0320": {
                Map<String, Object> contact = new HashMap<>();
                contact.put("contactname", "Email");
                contact.put("contactno", config.get("contact_email"));
                Map<String, Object> menu = new HashMap<>();
                menu.put("menu", new ArrayList<>());
                menu.put("contact", contact);
                menu.put("scroll", "");
                return ok(menu);
            }
            case "guser/login_v0320":
                return login(p);
            case "guser/email_register": {
                String email = p.get("email");
                if (empty(email) || empty(p.get("password"))) {
                    return error(MISSING_PARAM, "Email and password are required");
                }
                if (find(email) != null) {
                    return error(EMAIL_REGISTERED, "The email has already been registered");
                }
                Account a = newAccount(email);
                a.email = email;
                a.password = p.get("password");
                return ok(token(a, 0));
            }
            case "guser/visitor_login_v0320": {
                String device = !empty(r.headers.get("androidid")) ? r.headers.get("androidid") : r.headers.get("oaid");
                Account a = null;
                for (Account each : accounts) {
                    if (!empty(device) && device.equals(each.device)) {
                        a = each;
                    }
                }
                int status = 2;
                if (a == null) {
                    // Email-shaped, as the login dialog logs in only such accounts again.
                    a = newAccount("guest" + (++seq) + "@visitor.example");
                    a.device = device;
                    // The salt is the visitor's password digest, so account + salt log in again.
                    a.password = hex(16);
                    status = 0;
                }
                Map<String, Object> visitor = token(a, status);
                visitor.put("account", a.account);
                visitor.put("mobile", a.mobile);
                visitor.put("salt", a.password);
                return ok(visitor);
            }
            case "guser/mobile_login":
            case "guser/mobile_register": {
                String mobile = p.get("mobile");
                if (empty(mobile) || empty(p.get("vercode"))) {
                    return error(MISSING_PARAM, "Mobile number and code are required");
                }
                if (!p.get("vercode").equals(codes.get(mobile))) {
                    return error(WRONG_CODE, "The verification code is incorrect");
                }
                Account a = find(mobile);
                boolean register = r.path.endsWith("register");
                if (register && a != null) {
                    return error(MOBILE_REGISTERED, "The mobile number has already been registered");
                }
                if (!register && a == null) {
                    return error(UNKNOWN_ACCOUNT, "The account does not exist");
                }
                codes.remove(mobile);
                if (register) {
                    a = newAccount(mobile);
                    a.mobile = mobile;
                }
                return ok(token(a, register ? 0 : 2));
            }
            case "guser/info":
                if (user == null) {
                    return error(NOT_LOGGED_IN, "Please log in first");
                }
                return ok(userInfo(user));
            case "guser/send_email_code": {
                String email = p.get("email");
                if (empty(email)) {
                    return error(MISSING_PARAM, "Email is required");
                }
                if (find(email) == null) {
                    return error(UNKNOWN_ACCOUNT, "The account does not exist");
                }
                issueCode(email);
                return ok("sent");
            }
            case "guser/check_vercode": {
                // The client sends the email (or mobile) under "mobile".
                String target = p.get("mobile") != null ? p.get("mobile") : p.get("email");
                if (target == null || p.get("vercode") == null || !p.get("vercode").equals(codes.get(target))) {
                    return error(WRONG_CODE, "The verification code is incorrect");
                }
                return ok(null);
            }
            case "guser/password_update_v0320": {
                if (empty(p.get("newpass"))) {
                    return error(MISSING_PARAM, "New password is required");
                }
                Account a = user;
                if (p.get("vercode") != null) {
                    String email = p.get("email");
                    if (email == null || !p.get("vercode").equals(codes.get(email))) {
                        return error(WRONG_CODE, "The verification code is incorrect");
                    }
                    a = find(email);
                    if (a == null) {
                        return error(UNKNOWN_ACCOUNT, "The account does not exist");
                    }
                    codes.remove(email);
                } else if (a == null) {
                    return error(NOT_LOGGED_IN, "Please log in first");
                }
                a.password = p.get("newpass");
                return ok(null);
            }
            case "guser/bind_email": {
                if (user == null) {
                    return error(NOT_LOGGED_IN, "Please log in first");
                }
                String email = p.get("email");
                if (empty(email)) {
                    return error(MISSING_PARAM, "Email is required");
                }
                Account other = find(email);
                if (other != null && other != user) {
                    return error(EMAIL_BOUND, "The email has already been bound");
                }
                if (p.get("password") != null && !p.get("password").equalsIgnoreCase(user.password)) {
                    return error(PASSWORD_CHECK_FAILED, "Password verification failed");
                }
                if (user.account.equals(user.email)) {
                    user.account = email;
                }
                user.email = email;
                return ok(null);
            }
            case "oauth2/token": {
                Account a = byOpenid(authCodes.remove(String.valueOf(p.get("code"))));
                if (!"authorization_code".equals(p.get("grant_type")) || a == null) {
                    return error(INVALID_AUTH_CODE, "Invalid authorization code");
                }
                return ok(token(a, 2));
            }
            case "sdkvislog/record_create":
            case "sdkvislog/role_upgrade": {
                Map<String, String> record = new LinkedHashMap<>(p);
                record.put("path", r.path);
                records.add(record);
                return ok(null);
            }
            case "sdkpay/transactions":
                return transaction(p, user, host);
            case "sdkpay/google_pay_success":
            case "sdkpay/fail_notice":
            case "sdkpay/mycard_pay_success": {
                Map<String, Object> trade = trades.get(p.get("tradeno"));
                if (trade == null) {
                    return error(UNKNOWN_TRADE, "The trade does not exist");
                }
                if (r.path.endsWith("fail_notice")) {
                    trade.put("status", 30);
                    trade.put("paymentstatus", p.get("paymentstatus"));
                } else {
                    trade.put("status", 10);
                    if (p.get("purchasetoken") != null) {
                        trade.put("purchasetoken", p.get("purchasetoken"));
                    }
                }
                trade.put("timeend", System.currentTimeMillis());
                return ok(r.path.endsWith("google_pay_success") ? "success" : null);
            }
            case "sdkpay/query":
                for (Map<String, Object> trade : trades.values()) {
                    if (trade.get("outtradeno") != null && trade.get("outtradeno").equals(p.get("outtradeno"))) {
                        return ok(trade);
                    }
                }
                return error(UNKNOWN_TRADE, "The trade does not exist");
            case "mycard/checkout": {
                // The MyCard page the transaction URL opens; its buttons end in the zchdpay:// scheme.
                String tradeno = p.get("tradeno");
                String done = "zchdpay://payment={\"result\":\"%s\",\"tradeno\":\"" + tradeno + "\"}";
                return new Object[]{"<html><body><h3>MyCard " + tradeno + "</h3>"
                        + "<button onclick='location.href=" + gson.toJson(String.format(done, "success")) + "'>Pay</button>"
                        + "<button onclick='location.href=" + gson.toJson(String.format(done, "fail")) + "'>Fail</button>"
                        + "</body></html>"};
            }
            default:
                return null;
        }
    }

    private Object[] login(Map<String, String> p) {
        String[][] social = {{"google_uid", "google"}, {"facebook_uid", "facebook"}, {"twitter_uid", "twitter"}};
        for (String[] kind : social) {
            String uid = p.get(kind[0]);
            if (uid == null) {
                continue;
            }
            for (Account a : accounts) {
                if (uid.equals(kind[1].equals("google") ? a.googleUid : kind[1].equals("facebook") ? a.facebookUid : a.twitterUid)) {
                    return ok(token(a, 2));
                }
            }
            String email = p.get("email");
            boolean freeEmail = !empty(email) && find(email) == null;
            Account a = newAccount(freeEmail ? email : kind[1] + "_" + uid);
            a.email = freeEmail ? email : null;
            if (kind[1].equals("google")) {
                a.googleUid = uid;
            } else if (kind[1].equals("facebook")) {
                a.facebookUid = uid;
            } else {
                a.twitterUid = uid;
            }
            return ok(token(a, 0));
        }
        if (empty(p.get("account")) || empty(p.get("password"))) {
            return error(MISSING_PARAM, "Account and password are required");
        }
        Account a = find(p.get("account"));
        if (a == null) {
            return error(UNKNOWN_ACCOUNT, "The account does not exist");
        }
        if (!p.get("password").equalsIgnoreCase(a.password)) {
            return error(WRONG_PASSWORD, "Incorrect account or password");
        }
        return ok(token(a, 2));
    }

    private Object[] transaction(Map<String, String> p, Account user, String host) {
        if (user == null) {
            return error(NOT_LOGGED_IN, "Please log in first");
        }
        if (empty(p.get("amount")) || empty(p.get("outtradeno")) || empty(p.get("paytype"))) {
            return error(MISSING_PARAM, "amount, outtradeno and paytype are required");
        }
        String tradeno = "T" + System.currentTimeMillis() + (++seq);
        Map<String, Object> trade = new LinkedHashMap<>(p);
        trade.put("tradeno", tradeno);
        trade.put("openid", user.openid);
        trade.put("status", 0);
        trade.put("timeend", 0);
        trades.put(tradeno, trade);
        Map<String, Object> pay = new LinkedHashMap<>();
        pay.put("tradeno", tradeno);
        pay.put("amount", p.get("amount"));
        pay.put("currency", String.valueOf(config.get("currency")));
        pay.put("trade_type", p.get("paytype"));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis()));
        if ("60".equals(p.get("paytype"))) {
            pay.put("transactionUrl", "http://" + (host != null ? host : "api-test.example") + "/mycard/checkout?tradeno=" + tradeno);
        }
        return ok(pay);
    }

    private Map<String, Object> token(Account a, int status) {
        Map<String, Object> token = new LinkedHashMap<>();
        token.put("access_token", hex(16));
        token.put("refresh_token", hex(16));
        token.put("openid", a.openid);
        token.put("scope", "user");
        token.put("expires_in", System.currentTimeMillis() + tokenLifetimeMs);
        token.put("status", status);
        tokens.put((String) token.get("access_token"), token);
        return token;
    }

    private Map<String, Object> userInfo(Account a) {
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("username", a.username);
        info.put("account", a.account);
        info.put("mobile", a.mobile);
        info.put("email", a.email);
        info.put("openid", a.openid);
        info.put("regtime", a.regtime);
        info.put("haouserno", a.haouserno);
        info.put("idenstatus", a.idenstatus);
        info.put("bindstatus", (empty(a.email) ? 0 : 1) + (empty(a.mobile) ? 0 : 2));
        return info;
    }

    private Account newAccount(String account) {
        Account a = new Account();
        a.account = account;
        a.username = account;
        a.openid = hex(16);
        a.haouserno = String.valueOf(100000 + accounts.size());
        a.regtime = System.currentTimeMillis();
        accounts.add(a);
        return a;
    }

    /** By account name, email or mobile. */
    private Account find(String key) {
        for (Account a : accounts) {
            if (key != null && (key.equals(a.account) || (a.email != null && key.equalsIgnoreCase(a.email)) || key.equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    private Account byOpenid(String openid) {
        for (Account a : accounts) {
            if (openid != null && openid.equals(a.openid)) {
                return a;
            }
        }
        return null;
    }

    private String issueCode(String target) {
        String code = String.valueOf(100000 + random.nextInt(900000));
        codes.put(target, code);
        // Mail and SMS can't be sent here, so the code is logged.
        System.out.println("[SdkBackend] verification code for " + target + ": " + code);
        return code;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
