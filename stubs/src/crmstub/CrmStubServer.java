/*
 * Stand-in for the merchant's CRM server.
 *
 * The app's CRM screens POST form-encoded requests to fixed https URLs under
 * /customer/native_api/v2/merchant/{company_id}/ on hosts that do not resolve here. This server
 * answers those requests from one plain data file (stubs/crm-data.json) and is used both by the
 * tests (CrmStubServer.start()) and by the README's start command (main). The JVM that runs the
 * app is pointed at it with https.proxyHost/https.proxyPort (a CONNECT proxy of this class on
 * loopback) and a trust store that holds the certificate from crm.stub.keystore.
 *
 * System properties read: crm.stub.keystore (default target/crm-stub.p12, PKCS12),
 * crm.stub.storepass (default changeit), crm.stub.data (default stubs/crm-data.json).
 * System properties set by start(): https.proxyHost, https.proxyPort, crm.stub.port (HTTPS port).
 */
package crmstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class CrmStubServer {
    public static final int PAGE_SIZE = 5;
    static final String PREFIX = "/customer/native_api/v2/merchant/";
    static final String[] PROFILE = {"username", "address", "email", "person_in_charge", "contact", "company_name"};
    static final String[] PRODUCT = {"title", "currency", "price", "thumbnail", "id", "details", "image", "category", "subcategory"};
    static final String[] MESSAGE = {"id", "message", "date", "picture", "thumbnail"};
    static final String[] DOWNLOAD = {"category", "id", "title", "size", "url"};
    static final String[] NEWS = {"id", "date", "thumbnail", "picture", "desc", "title", "postby", "url"};
    static final String[] ENQUIRY = {"contact_no", "email", "message", "company_name", "name", "subject"};

    static volatile boolean verbose;

    private final Map<String, JSONObject> merchants = new HashMap<>();
    /** Live tokens: token -> {company_id, username}. */
    private final Map<String, String[]> tokens = new HashMap<>();
    private final List<JSONObject> enquiries = new ArrayList<>();
    private final List<JSONObject> resetRequests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();

    /** A refused request: the message, and whether the refusal is an unknown or ended token. */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final boolean expired;

        Fail(String message, boolean expired) {
            super(message, null, false, false);
            this.expired = expired;
        }

        Fail(String message) {
            this(message, false);
        }
    }

    CrmStubServer(JSONObject root) throws Exception {
        JSONObject all = root.getJSONObject("merchants");
        for (Iterator<String> it = all.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject m = all.getJSONObject(id);
            for (String key : new String[]{"accounts", "messages", "albums", "products", "downloads", "news",
                    "crm_news", "payment_method", "payment_desc"}) {
                m.getJSONArray(key); // fail at start, not at the first request, if the file lacks one
            }
            m.getJSONObject("menu");
            merchants.put(id, m);
        }
    }

    // ---------------------------------------------------------------- start-up

    /** Starts the server and its CONNECT proxy once per JVM, whatever class loader calls it. */
    public static synchronized void start() {
        start(0);
    }

    static void start(int proxyPort) {
        // The lock and the marker are JVM-wide: Robolectric sandboxes load this class several times.
        synchronized (System.getProperties()) {
            if (System.getProperty("crm.stub.port") != null) {
                return;
            }
            try {
                String data = System.getProperty("crm.stub.data", "stubs/crm-data.json");
                CrmStubServer stub = new CrmStubServer(new JSONObject(Files.readString(Path.of(data))));
                int[] ports = new int[2];
                // Threads inherit daemon status from their creator, so the server's dispatcher thread
                // is started from a daemon thread and never keeps the JVM alive.
                Throwable[] error = new Throwable[1];
                Thread t = daemon(() -> {
                    try {
                        ports[0] = stub.startHttps();
                        ports[1] = startProxy(proxyPort, ports[0]);
                    } catch (Throwable e) {
                        error[0] = e;
                    }
                });
                t.join();
                if (error[0] != null) {
                    throw new IllegalStateException("CRM stub server could not start: " + error[0], error[0]);
                }
                System.setProperty("https.proxyHost", "127.0.0.1");
                System.setProperty("https.proxyPort", String.valueOf(ports[1]));
                System.setProperty("crm.stub.port", String.valueOf(ports[0]));
            } catch (IllegalStateException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException("CRM stub server could not start: " + e, e);
            }
        }
    }

    /** Runs the server alone: args[0] is an optional fixed proxy port (default any free port). */
    public static void main(String[] args) throws Exception {
        verbose = true;
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("CRM stub: CONNECT proxy on 127.0.0.1:" + System.getProperty("https.proxyPort")
                + ", HTTPS server on 127.0.0.1:" + System.getProperty("crm.stub.port"));
        new CountDownLatch(1).await();
    }

    int startHttps() throws Exception {
        char[] pass = System.getProperty("crm.stub.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("crm.stub.keystore", "target/crm-stub.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "crm-stub-http");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "crm-stub");
        t.setDaemon(true);
        t.start();
        return t;
    }

    // ---------------------------------------------------------------- CONNECT proxy

    static int startProxy(int port, int target) throws IOException {
        ServerSocket ss = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket client = ss.accept();
                    daemon(() -> tunnel(client, target));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return ss.getLocalPort();
    }

    static void tunnel(Socket client, int target) {
        try {
            String head = readHead(client.getInputStream());
            OutputStream out = client.getOutputStream();
            if (head == null || !head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                        .getBytes(StandardCharsets.US_ASCII));
                client.close();
                return;
            }
            if (verbose) {
                System.out.println(head.substring(0, head.indexOf('\r')));
            }
            Socket server = new Socket(InetAddress.getLoopbackAddress(), target);
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            AtomicInteger open = new AtomicInteger(2);
            daemon(() -> pipe(server, client, open));
            pipe(client, server, open);
        } catch (IOException e) {
            closeQuietly(client);
        }
    }

    /** Reads a request head up to the blank line; null if the stream ends first or it is too long. */
    static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && buf.size() < 16384) {
            buf.write(b);
            byte[] a = buf.toByteArray();
            int n = a.length;
            if (n >= 4 && a[n - 4] == '\r' && a[n - 3] == '\n' && a[n - 2] == '\r' && a[n - 1] == '\n') {
                return new String(a, StandardCharsets.ISO_8859_1);
            }
        }
        return null;
    }

    /** Copies from one socket to the other; the second pipe to finish closes both sockets. */
    static void pipe(Socket from, Socket to, AtomicInteger open) {
        byte[] buf = new byte[8192];
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            open.set(1); // a broken side ends the whole tunnel
        }
        if (open.decrementAndGet() <= 0) {
            closeQuietly(from);
            closeQuietly(to);
        }
    }

    static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    // ---------------------------------------------------------------- HTTP

    void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String text;
        try {
            String path = ex.getRequestURI().getPath();
            JSONObject reply = null;
            if (!path.startsWith(PREFIX)) {
                code = 404;
            } else if (!"POST".equals(ex.getRequestMethod())) {
                code = 405;
            } else {
                Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                synchronized (this) {
                    reply = dispatch(path.substring(PREFIX.length()), form);
                }
                if (reply == null) {
                    code = 404;
                }
            }
            text = reply != null ? reply.toString()
                    : "{\"status\":\"0\",\"data\":{\"token_expired\":\"0\",\"message\":\"HTTP " + code + "\"}}";
            if (verbose) {
                System.out.println(ex.getRequestMethod() + " " + path + " -> " + code);
            }
        } catch (Exception e) {
            code = 500;
            text = "{\"status\":\"0\",\"data\":{\"token_expired\":\"0\",\"message\":\"Server error\"}}";
            e.printStackTrace();
        }
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return form;
    }

    /** Names the route of "{company_id}/..." (null if none matches); args receives the path values. */
    static String route(String[] s, List<String> args) {
        boolean crm = s.length > 1 && s[1].equals("crm");
        if (s.length == 3 && crm && List.of("login", "register", "resetPassword", "dashboard",
                "getLatestProduct", "logout", "enquiry").contains(s[2])) {
            return s[2];
        }
        if (s.length == 4 && crm && List.of("message", "mainCategory", "download", "newses").contains(s[2])) {
            args.add(s[3]);
            return s[2].equals("newses") ? "crmNewses" : s[2];
        }
        if (s.length == 5 && crm && s[3].equals("subCategory")) {
            args.add(s[2]);
            args.add(s[4]);
            return "subCategory";
        }
        if (s.length == 6 && crm && s[2].equals("product") && s[4].equals("download")) {
            args.add(s[3]);
            args.add(s[5]);
            return "productDownload";
        }
        if (s.length == 3 && s[1].equals("newses")) {
            args.add(s[2]);
            return "newses";
        }
        return null;
    }

    JSONObject dispatch(String path, Map<String, String> f) throws Exception {
        String[] s = path.split("/", -1);
        List<String> args = new ArrayList<>();
        String route = route(s, args);
        if (route == null) {
            return null;
        }
        try {
            String payload = f.getOrDefault("payload", "");
            if (!payload.matches("[0-9a-fA-F]+")) {
                throw new Fail("Missing or invalid payload");
            }
            // The public news list is the one request the app sends without device_id and token.
            if (!route.equals("newses") && f.getOrDefault("device_id", "").trim().isEmpty()) {
                throw new Fail("Missing device_id");
            }
            JSONObject m = merchants.get(s[0]);
            if (m == null) {
                throw new Fail("Unknown merchant");
            }
            return ok(handleRoute(route, args, s[0], m, f));
        } catch (Fail e) {
            JSONObject r = new JSONObject().put("status", "0").put("message", e.getMessage());
            if (route.equals("getLatestProduct")) {
                r.put("data", new JSONArray());       // the caller reads an array before the status
            } else if (route.equals("enquiry")) {
                r.put("data", e.getMessage());         // the caller toasts data itself
            } else {
                r.put("data", new JSONObject().put("token_expired", e.expired ? "1" : "0").put("message", e.getMessage()));
            }
            if (e.expired) {
                r.put("token_expired", "1");
            }
            return r;
        }
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", "1").put("data", data);
    }

    Object handleRoute(String route, List<String> args, String cid, JSONObject m, Map<String, String> f) throws Exception {
        switch (route) {
            case "login":
                return login(cid, m, f);
            case "register":
                return register(m, f);
            case "resetPassword":
                return resetPassword(cid, m, f);
            case "newses":
                return page(select(m.getJSONArray("news"), NEWS, null, null), args.get(0));
            default:
                break;
        }
        JSONObject acc = session(cid, m, f);
        switch (route) {
            case "dashboard":
                return dashboard(m, acc);
            case "getLatestProduct":
                return select(m.getJSONArray("products"), PRODUCT, null, null);
            case "logout":
                tokens.remove(f.get("token"));
                return new JSONObject().put("message", "You have been logged out");
            case "enquiry":
                return enquiry(cid, acc, f);
            case "message":
                return page(select(m.getJSONArray("messages"), MESSAGE, "to", acc.getString("username")), args.get(0));
            case "mainCategory":
                return page(albums(m, ""), args.get(0));
            case "subCategory":
                if (find(m.getJSONArray("albums"), "id", args.get(0)) == null) {
                    throw new Fail("Unknown album");
                }
                return page(albums(m, args.get(0)), args.get(1));
            case "download":
                return page(select(m.getJSONArray("downloads"), DOWNLOAD, null, null), args.get(0));
            case "productDownload":
                if (find(m.getJSONArray("products"), "id", args.get(0)) == null) {
                    throw new Fail("Unknown product");
                }
                return page(select(m.getJSONArray("downloads"), DOWNLOAD, "product_id", args.get(0)), args.get(1));
            case "crmNewses":
                return page(select(m.getJSONArray("crm_news"), NEWS, null, null), args.get(0));
            default:
                throw new IllegalStateException(route);
        }
    }

    // ---------------------------------------------------------------- routes

    JSONObject login(String cid, JSONObject m, Map<String, String> f) throws Exception {
        String user = f.getOrDefault("username", "").trim();
        String pass = f.getOrDefault("password", "");
        if (user.isEmpty() || pass.isEmpty()) {
            throw new Fail("Please enter your username and password");
        }
        JSONObject acc = find(m.getJSONArray("accounts"), "username", user);
        if (acc != null && acc.optBoolean("pending")) {
            throw new Fail("Your registration is still being processed; your password will be e-mailed");
        }
        if (acc == null || !acc.optString("password").equals(pass)) {
            throw new Fail("Invalid username or password");
        }
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) {
            token.append(String.format("%02x", b));
        }
        tokens.put(token.toString(), new String[]{cid, acc.getString("username")});
        return copy(acc, PROFILE).put("token", token.toString());
    }

    JSONObject register(JSONObject m, Map<String, String> f) throws Exception {
        String name = f.getOrDefault("company_name", "").trim();
        String email = f.getOrDefault("email", "").trim();
        if (name.isEmpty() || email.isEmpty()) {
            throw new Fail("Please enter your company name and your email");
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail("Please enter a valid email address");
        }
        JSONArray accounts = m.getJSONArray("accounts");
        if (find(accounts, "username", name) != null || find(accounts, "company_name", name) != null) {
            throw new Fail("The company name " + name + " is already registered");
        }
        if (find(accounts, "email", email) != null) {
            throw new Fail("The email " + email + " is already registered");
        }
        int next = 1;
        for (int i = 0; i < accounts.length(); i++) {
            next = Math.max(next, accounts.getJSONObject(i).optInt("user_id") + 1);
        }
        JSONObject acc = new JSONObject().put("user_id", String.valueOf(next)).put("username", name)
                .put("password", "").put("pending", true).put("total_item", "0").put("email", email);
        for (String k : new String[]{"company_name", "address", "person_in_charge", "contact"}) {
            acc.put(k, f.getOrDefault(k, "").trim());
        }
        accounts.put(acc);
        return new JSONObject().put("message", "Registration received; your password will be e-mailed to " + email);
    }

    JSONObject resetPassword(String cid, JSONObject m, Map<String, String> f) throws Exception {
        String email = f.getOrDefault("email_address", "").trim();
        if (email.isEmpty()) {
            throw new Fail("Please enter your email address");
        }
        JSONObject acc = find(m.getJSONArray("accounts"), "email", email);
        if (acc == null) {
            throw new Fail("No account is registered with " + email);
        }
        resetRequests.add(new JSONObject().put("company_id", cid).put("username", acc.getString("username"))
                .put("email", email).put("company_url", f.getOrDefault("company_url", "")).put("date", now()));
        return new JSONObject().put("message", "A link to reset your password has been e-mailed to " + email);
    }

    JSONObject dashboard(JSONObject m, JSONObject acc) throws Exception {
        JSONObject d = copy(acc, PROFILE).put("user_id", acc.getString("user_id"))
                .put("total_item", acc.optString("total_item", "0"));
        JSONObject menu = m.getJSONObject("menu");
        for (String k : new String[]{"product_name", "download_name", "news_name"}) {
            d.put(k, menu.getString(k));
        }
        return d.put("payment_method", m.getJSONArray("payment_method"))
                .put("payment_desc", m.getJSONArray("payment_desc"))
                .put("paypal_link", m.optString("paypal_link"));
    }

    JSONObject enquiry(String cid, JSONObject acc, Map<String, String> f) throws Exception {
        JSONObject e = new JSONObject().put("company_id", cid).put("username", acc.getString("username")).put("date", now());
        for (String k : ENQUIRY) {
            String v = f.getOrDefault(k, "").trim();
            if (v.isEmpty()) {
                throw new Fail("Please fill in all the fields (" + k + " is missing)");
            }
            e.put(k, v);
        }
        enquiries.add(e.put("id", String.valueOf(enquiries.size() + 1)));
        return new JSONObject().put("id", e.getString("id")).put("message", "Your enquiry has been sent");
    }

    // ---------------------------------------------------------------- helpers

    /** The account of a live token of this merchant; an unknown or ended token is refused. */
    JSONObject session(String cid, JSONObject m, Map<String, String> f) throws Exception {
        String[] s = tokens.get(f.getOrDefault("token", ""));
        JSONObject acc = s == null || !s[0].equals(cid) ? null : find(m.getJSONArray("accounts"), "username", s[1]);
        if (acc == null) {
            throw new Fail("Your session has expired, please log in again", true);
        }
        return acc;
    }

    /** Albums whose parent is the given id ("" for top level), with has_sub = number of sub-albums. */
    static JSONArray albums(JSONObject m, String parent) throws Exception {
        JSONArray all = m.getJSONArray("albums");
        JSONArray out = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject a = all.getJSONObject(i);
            if (a.optString("parent").equals(parent)) {
                int subs = select(all, new String[0], "parent", a.getString("id")).length();
                out.put(copy(a, new String[]{"id", "title", "total_item", "image"}).put("has_sub", String.valueOf(subs)));
            }
        }
        return out;
    }

    /** The items whose field key equals value (all items if key is null), with only the given fields. */
    static JSONArray select(JSONArray items, String[] fields, String key, String value) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (key == null || o.optString(key).equals(value)) {
                out.put(copy(o, fields));
            }
        }
        return out;
    }

    /** Fields missing from the data file are sent as "" rather than left out. */
    static JSONObject copy(JSONObject o, String[] fields) throws Exception {
        JSONObject c = new JSONObject();
        for (String k : fields) {
            c.put(k, o.optString(k, ""));
        }
        return c;
    }

    /** First item whose field equals value, ignoring case; null if none. */
    static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            JSONObject o = items.getJSONObject(i);
            if (o.optString(key).equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    /** Page n (from 1) of PAGE_SIZE items; past the end it is empty. */
    static JSONArray page(JSONArray items, String n) throws Exception {
        int p;
        try {
            p = Integer.parseInt(n);
        } catch (NumberFormatException e) {
            p = 0;
        }
        if (p < 1) {
            throw new Fail("Invalid page " + n);
        }
        JSONArray out = new JSONArray();
        for (int i = (p - 1) * PAGE_SIZE; i < Math.min(items.length(), p * PAGE_SIZE); i++) {
            out.put(items.get(i));
        }
        return out;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
