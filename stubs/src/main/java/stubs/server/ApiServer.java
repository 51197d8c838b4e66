// Stands in for the app's HTTP API server (config, account, e-cards, outbox, contacts, uploads,
// purchases, catalog and images, stores near a postal code, the site's web pages), answering
// requests in the shapes the app's own code sends and parses (app/api, app/catalog, agi/client,
// agi/apiclient, urlcache).
// JDK only, loopback only, state in memory. Billing is a stand-in too: purchases are recorded,
// never checked with a store.
//
// Run: java -cp <classes>:<resources> stubs.server.ApiServer <port above 1024>
// Tests: ApiServer server = ApiServer.start(port); ... server.stop();
// Server state: -Dserver.minimum_client_version=<version> is the minimum client version the
// configuration answers ("0" by default, "999" retires every client); -Dserver.unavailable=true
// answers every request 503 (the app raises its shields). Tests call setMinimumClientVersion and
// setUnavailable.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public final class ApiServer {

    /** The app reads outbox dates as "MM/dd/yyyy HH:mm:ss" in the fixed EST zone (MailboxItem). */
    private static final DateTimeFormatter OUTBOX_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy HH:mm:ss");
    private static final ZoneOffset EST = ZoneOffset.ofHours(-5);
    private static final String RES = "/stubs/server/";

    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private final Map<String, User> usersByToken = new HashMap<>();
    private final List<ECard> ecards = new ArrayList<>();
    private final Map<Long, Upload> uploads = new HashMap<>();
    private long nextId = 1000;
    private volatile String minimumClientVersion = System.getProperty("server.minimum_client_version", "0");
    private volatile boolean unavailable = Boolean.getBoolean("server.unavailable");

    private static final class User {
        String id;
        String password;
        final Map<String, Object> item = new LinkedHashMap<>();
        final List<Map<String, Object>> purchases = new ArrayList<>();
    }

    private static final class ECard {
        long id;
        User owner;
        Map<String, Object> body;
        String productId, title, mimeType, status, sendDate;
    }

    private static final class Upload {
        byte[] data;
        String type;
    }

    /** An error answered in the app's shape {"error":{"type","message"}} (agi/client/api/ApiError). */
    private static final class ApiException extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type;

        ApiException(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    private ApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1; port 0 picks a free one (see {@link #port()}). */
    public static ApiServer start(int port) throws IOException {
        if (port != 0 && port <= 1024) {
            throw new IllegalArgumentException("port must be above 1024 (the app drops ports <= 1024)");
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ApiServer server = new ApiServer(http);
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void setMinimumClientVersion(String version) {
        minimumClientVersion = version;
    }

    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: java stubs.server.ApiServer <port above 1024>");
            System.exit(2);
        }
        ApiServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in API server listening on http://127.0.0.1:" + server.port());
    }

    // ---------------------------------------------------------------- request plumbing

    private static final class Req {
        final HttpExchange ex;
        final String method;
        final String path;
        final String base;
        final byte[] body;
        final Map<String, String> params = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath();
            path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
            String host = ex.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
            body = ex.getRequestBody().readAllBytes();
            parseForm(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            // Form posts and puts carry every signed param (oauth_token too) in the body.
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String text) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) continue;
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        Map<String, Object> json() {
            try {
                return Json.parseObject(new String(body, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new ApiException(400, "Invalid", "The body must be a JSON object.");
            }
        }

        void expect(String m) {
            if (!method.equals(m)) throw new ApiException(405, "MethodNotAllowed", method + " is not allowed on " + path);
        }

        int number(String name, int fallback) {
            try {
                return param(name).isEmpty() ? fallback : Math.max(1, Integer.parseInt(param(name)));
            } catch (NumberFormatException e) {
                throw new ApiException(400, "Invalid", name + " must be a number.");
            }
        }

        String lastSegment() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    private synchronized void handle(HttpExchange ex) {
        try {
            Req r;
            try {
                r = new Req(ex);
                if (unavailable) throw new ApiException(503, "ServiceUnavailable", "The service is down for maintenance.");
                route(r);
            } catch (ApiException e) {
                send(ex, e.status, "application/json; charset=utf-8", Json.write(
                        obj("error", obj("type", e.type, "message", e.getMessage()))).getBytes(StandardCharsets.UTF_8));
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                send(ex, 500, "application/json; charset=utf-8", Json.write(
                        obj("error", obj("type", "ServerError", "message", String.valueOf(e)))).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) ex.getResponseBody().write(data);
    }

    private static void json(Req r, int status, Object body) throws IOException {
        send(r.ex, status, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    private void route(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/simple")) { r.expect("GET"); config(r); }
        else if (p.equals("/simple/oauth")) { r.expect("POST"); oauth(r); }
        else if (p.equals("/simple/register")) { r.expect("POST"); register(r); }
        else if (p.equals("/simple/forgot-password")) { r.expect("POST"); forgotPassword(r); }
        else if (p.equals("/simple/user")) {
            if (r.method.equals("PUT")) updateUser(r);
            else { r.expect("GET"); json(r, 200, userJson(r, user(r, true))); }
        }
        else if (p.equals("/simple/user/outbox")) { r.expect("GET"); outbox(r); }
        else if (p.equals("/simple/user/contacts")) { r.expect("GET"); contacts(r); }
        else if (p.equals("/simple/user/purchases")) { r.expect("POST"); purchase(r); }
        else if (p.equals("/simple/user/owned-products")) { r.expect("GET"); json(r, 200, obj("items", owned(user(r, true)))); }
        else if (p.matches("/simple/upload/(image|media|file)")) { r.expect("POST"); upload(r); }
        else if (p.matches("/simple/uploads/\\d+")) { r.expect("GET"); download(r); }
        else if (p.equals("/simple/ecard")) { r.expect("POST"); submitEcard(r); }
        else if (p.matches("/simple/ecard/\\d+|/pickup/\\d+")) { r.expect("GET"); json(r, 200, ecardJson(r, ecard(r.lastSegment()))); }
        else if (p.matches("/simple/catalog/content/[^/]+")) { r.expect("GET"); json(r, 200, obj("item", product(r, r.lastSegment()))); }
        else if (p.matches("/simple/catalog/assets/\\d+/(main\\.svg|library\\.xml)")) { r.expect("GET"); cardAsset(r); }
        else if (p.equals("/simple/ui/webpage") || p.startsWith("/simple/ui/webpage/")) { r.expect("GET"); webpage(r); }
        else if (p.matches("/proxy/imgag/product/[^/]+/[^/]+(/[^/]+)?")) { r.expect("GET"); image(r); }
        else if (p.equals("/simple/stores")) { r.expect("GET"); stores(r); }
        else if (p.matches("/web(/[a-z-]+)+")) { r.expect("GET"); webPage(r); }
        else throw new ApiException(404, "NotFound", "No such resource: " + p);
    }

    // ---------------------------------------------------------------- config and account

    /** GET /simple (ConfigApi): flags as "true"/"false" strings, and endpoint rels by name. */
    private void config(Req r) throws IOException {
        Map<String, Object> flags = obj(
                "ecards.email", "true", "ecards.facebook", "true", "ecards.print", "false",
                "ecards.sms", "false", "ecards.twitter", "false", "ecards.giftcards", "false",
                "ecards.transcoding", "true", "sweepstakes", "false",
                "minimum_client_version", minimumClientVersion, "oauth_valid_after", "2000-01-01T00:00:00Z");
        Map<String, Object> rels = obj(
                "me", r.base + "/simple/user", "oauth", r.base + "/simple/oauth",
                "register", r.base + "/simple/register", "forgot-password", r.base + "/simple/forgot-password",
                "upload-image", r.base + "/simple/upload/image", "upload-media", r.base + "/simple/upload/media",
                "upload-file", r.base + "/simple/upload/file", "ecard", r.base + "/simple/ecard");
        json(r, 200, obj("item", obj("flags", flags), "rels", rels));
    }

    /** The signed-in user from oauth_token (query or form body); 401 when required and missing or unknown. */
    private User user(Req r, boolean required) {
        String token = r.param("oauth_token");
        if (token.isEmpty()) {
            if (required) throw new ApiException(401, "Unauthorized", "Sign-in required.");
            return null;
        }
        User u = usersByToken.get(token);
        if (u == null) throw new ApiException(401, "Unauthorized", "The access token is not valid.");
        return u;
    }

    private void oauth(Req r) throws IOException {
        User u = usersByEmail.get(r.param("username").toLowerCase());
        if (u == null || !u.password.equals(r.params.get("password"))) {
            // AuthModel maps 403 to "wrong password".
            throw new ApiException(403, "InvalidCredentials", "The e-mail address or password is incorrect.");
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        usersByToken.put(token.toString(), u);
        json(r, 200, obj("access_token", token.toString(), "token_type", "bearer"));
    }

    private void register(Req r) throws IOException {
        String email = r.param("email").toLowerCase();
        if (!email.contains("@") || r.param("password").isEmpty()) {
            throw new ApiException(400, "Invalid", "An e-mail address and a password are required.");
        }
        if (usersByEmail.containsKey(email)) {
            throw new ApiException(400, "EmailInUse", "That e-mail address is already registered.");
        }
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.item.putAll(obj("id", u.id, "email", email, "type", "registered", "first_name", "", "last_name", "",
                "email_verified", false, "password_expired", false, "birth_day", 0L, "birth_month", 0L,
                "billing_address", obj(), "notifications", obj()));
        applyForm(u, r);
        usersByEmail.put(email, u);
        json(r, 201, obj("item", u.item));
    }

    /** PUT rels.self: the same form as registration (plus zip_code); a password alone changes it. */
    private void updateUser(Req r) throws IOException {
        User u = user(r, true);
        String email = r.param("email").toLowerCase();
        if (!email.isEmpty() && !email.equals(u.item.get("email"))) {
            if (!email.contains("@")) throw new ApiException(400, "Invalid", "Not an e-mail address.");
            if (usersByEmail.containsKey(email)) {
                throw new ApiException(400, "EmailInUse", "That e-mail address is already registered.");
            }
            usersByEmail.remove((String) u.item.get("email"));
            usersByEmail.put(email, u);
            u.item.put("email", email);
        }
        applyForm(u, r);
        json(r, 200, userJson(r, u));
    }

    /** Fields of User.toFormParams(): names, password, billing_address (JSON text), birthday, notifications. */
    @SuppressWarnings("unchecked")
    private static void applyForm(User u, Req r) {
        for (String k : new String[] {"first_name", "last_name"}) {
            if (r.params.containsKey(k)) u.item.put(k, r.param(k));
        }
        if (!r.param("password").isEmpty()) u.password = r.param("password");
        try {
            if (!r.param("billing_address").isEmpty()) u.item.put("billing_address", Json.parseObject(r.param("billing_address")));
            if (!r.param("birth_day").isEmpty()) u.item.put("birth_day", Long.valueOf(r.param("birth_day")));
            if (!r.param("birth_month").isEmpty()) u.item.put("birth_month", Long.valueOf(r.param("birth_month")));
        } catch (IllegalArgumentException e) {
            throw new ApiException(400, "Invalid", "billing_address must be JSON text; birth_day and birth_month numbers.");
        }
        if (!r.param("zip_code").isEmpty()) {
            ((Map<String, Object>) u.item.get("billing_address")).put("zip", r.param("zip_code"));
        }
        Map<String, Object> notifications = (Map<String, Object>) u.item.get("notifications");
        for (String k : new String[] {"cc_sender", "reply_requested", "nopickup_notify"}) {
            if (!r.param(k).isEmpty()) notifications.put(k, Boolean.valueOf(r.param(k)));
        }
    }

    /** User JSON as agi/client/types/User reads it; owned-products is fetched unsigned, so it carries the token. */
    private static Map<String, Object> userJson(Req r, User u) {
        Map<String, Object> item = new LinkedHashMap<>(u.item);
        item.put("owned-products", owned(u));
        String u0 = r.base + "/simple/user";
        return obj("item", item, "rels", obj("self", u0, "outbox", u0 + "/outbox", "contacts", u0 + "/contacts",
                "purchases", u0 + "/purchases",
                "owned-products", u0 + "/owned-products?oauth_token=" + enc(r.param("oauth_token"))));
    }

    /**
     * No reset message of any kind goes out here: the answer only gives 404 for an unknown address
     * and echoes a known one, where the real service's forgot-password call starts a reset for
     * that account.
     */
    private void forgotPassword(Req r) throws IOException {
        String email = r.param("email").toLowerCase();
        if (!usersByEmail.containsKey(email)) {
            throw new ApiException(404, "NotFound", "No account uses that e-mail address.");
        }
        json(r, 200, obj("item", obj("email", email)));
    }

    // ---------------------------------------------------------------- purchases

    /** POST rels.purchases: records the SKU named by the Play receipt (productId) or product_number. */
    private void purchase(Req r) throws IOException {
        User u = user(r, true);
        String sku = "";
        try {
            Object id = Json.parseObject(r.param("appstore_receipt")).get("productId");
            if (id != null) sku = id.toString();
        } catch (IllegalArgumentException e) {
            // no receipt JSON: fall back to product_number
        }
        if (sku.isEmpty()) sku = r.param("product_number");
        if (sku.isEmpty()) {
            throw new ApiException(400, "Invalid", "A receipt naming a product, or a product_number, is required.");
        }
        Map<String, Object> record = obj("sku", sku, "product_number", r.param("product_number"),
                "price", r.param("price"), "currency", r.param("currency"), "offer_code", r.param("offer_code"),
                "source_product", r.param("source_product"), "purchased_at", ZonedDateTime.now(ZoneOffset.UTC).toString());
        u.purchases.add(record);
        json(r, 201, obj("item", record));
    }

    private static List<Object> owned(User u) {
        LinkedHashSet<Object> skus = new LinkedHashSet<>();
        for (Map<String, Object> p : u.purchases) skus.add(p.get("sku"));
        return new ArrayList<>(skus);
    }

    // ---------------------------------------------------------------- uploads

    /** The app's FileRequest sends the file as the one part of a multipart body and reads only the
     *  Location header of the answer: the URL that serves the file back. */
    private void upload(Req r) throws IOException {
        String type = r.ex.getRequestHeaders().getFirst("Content-Type");
        byte[] data = r.body;
        if (type != null && type.startsWith("multipart/form-data; boundary=")) {
            // One part: headers, a blank line, the file, then CRLF and the closing boundary.
            String text = new String(data, StandardCharsets.ISO_8859_1);
            String end = "\r\n--" + type.substring(type.indexOf('=') + 1) + "--";
            int start = text.indexOf("\r\n\r\n");
            int stop = text.lastIndexOf(end);
            if (start < 0 || stop < start) throw new ApiException(400, "Invalid", "A multipart body with one file part is required.");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?i)Content-Type: *([^\r\n]+)").matcher(text.substring(0, start));
            type = m.find() ? m.group(1).trim() : null;
            data = java.util.Arrays.copyOfRange(data, start + 4, stop);
        }
        if (type == null || type.startsWith("application/x-www-form-urlencoded") || type.equals("application/octet-stream")) {
            String kind = r.lastSegment();
            type = kind.equals("image") ? "image/png" : kind.equals("media") ? "audio/mpeg" : "application/octet-stream";
        }
        Upload up = new Upload();
        up.data = data;
        up.type = type;
        long id = nextId++;
        uploads.put(id, up);
        String url = r.base + "/simple/uploads/" + id;
        r.ex.getResponseHeaders().set("Location", url);
        json(r, 201, obj("item", obj("id", String.valueOf(id), "url", url, "content_type", type, "size", (long) up.data.length)));
    }

    private void download(Req r) throws IOException {
        Upload up = uploads.get(Long.valueOf(r.lastSegment()));
        if (up == null) throw new ApiException(404, "NotFound", "No such upload.");
        send(r.ex, 200, up.type, up.data);
    }

    // ---------------------------------------------------------------- e-cards, outbox, contacts

    /** One "<name>": "<prefix>:<address>" entry of a draft's sender or recipient object. */
    private static final class Party {
        String name = "", email = "", method = "";
        Map<String, Object> address;
    }

    @SuppressWarnings("unchecked")
    private static Party party(Object o) {
        Party p = new Party();
        if (!(o instanceof Map)) return p;
        for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) {
            if (e.getValue() instanceof String && p.method.isEmpty()) {
                String v = (String) e.getValue();
                int colon = v.indexOf(':');
                String prefix = colon < 0 ? "" : v.substring(0, colon);
                String rest = v.substring(colon + 1);
                p.name = e.getKey();
                p.method = prefix.equals("mailto") ? "email" : prefix;
                p.email = rest.contains("@") ? rest : "";
            } else if (e.getKey().equals("destination_address") && e.getValue() instanceof Map) {
                p.address = (Map<String, Object>) e.getValue();
            }
        }
        return p;
    }

    /** Draft submit (EcardApi.submitEcard): JSON body; stored for the signed-in user, else the sender's account. */
    @SuppressWarnings("unchecked")
    private void submitEcard(Req r) throws IOException {
        User u = user(r, false);
        Map<String, Object> body = r.json();
        String productId = String.valueOf(body.get("product_number"));
        Map<String, Object> product;
        try {
            product = product(r, productId);
        } catch (ApiException e) {
            throw new ApiException(400, "Invalid", "product_number names no product in the catalog.");
        }
        if (!(body.get("recipients") instanceof List) || ((List<Object>) body.get("recipients")).isEmpty()) {
            throw new ApiException(400, "Invalid", "At least one recipient is required.");
        }
        String sender = party(body.get("sender")).email.toLowerCase();
        if (u == null) u = usersByEmail.get(sender);

        ECard c = new ECard();
        c.id = nextId++;
        c.owner = u;
        c.body = body;
        // The transcoding service: the draft's voice message is the e-card's mp3 output, which
        // the e-card gives as JSON text (TrnOutput).
        if (body.get("personalizations") instanceof Map && ((Map<String, Object>) body.get("personalizations")).get("media_to_transcode") instanceof Map) {
            Map<String, Object> p = (Map<String, Object>) body.get("personalizations");
            p.put("TrnOutput", Json.write(obj("item", obj("outputs", obj("mp3", obj("url", ((Map<String, Object>) p.get("media_to_transcode")).get("source_url")))))));
        }
        c.productId = productId;
        c.title = String.valueOf(product.get("title"));
        c.mimeType = String.valueOf(product.get("mime_type"));
        // Nothing is delivered here: the card is only kept in memory with status sent, and one
        // dated in the future keeps status future after that date, because nothing runs later to
        // send it as the real e-card service does.
        c.status = "sent";
        c.sendDate = ZonedDateTime.now(EST).format(OUTBOX_DATE);
        if (body.get("delivery_date") != null) {
            try {
                LocalDate date = LocalDate.parse(body.get("delivery_date").toString());
                if (date.isAfter(LocalDate.now(EST))) {
                    c.status = "future";
                    c.sendDate = date.atStartOfDay().format(OUTBOX_DATE);
                }
            } catch (DateTimeParseException e) {
                throw new ApiException(400, "Invalid", "delivery_date must be yyyy-MM-dd.");
            }
        }
        ecards.add(c);
        r.ex.getResponseHeaders().set("Location", r.base + "/simple/ecard/" + c.id);
        json(r, 201, ecardJson(r, c));
    }

    private ECard ecard(String id) {
        for (ECard c : ecards) {
            if (String.valueOf(c.id).equals(id)) return c;
        }
        throw new ApiException(404, "NotFound", "No such e-card.");
    }

    /** ECard JSON (agi/apiclient/content/ECard): item.product ends in the product id; rels.details for the submit answer. */
    private static Map<String, Object> ecardJson(Req r, ECard c) {
        String self = r.base + "/simple/ecard/" + c.id;
        String pickup = r.base + "/pickup/" + c.id;
        Object personalizations = c.body.get("personalizations");
        Map<String, Object> item = obj("id", String.valueOf(c.id),
                "product", r.base + "/simple/catalog/content/" + c.productId, "product_number", c.productId,
                "title", c.title, "sender", c.body.get("sender"), "recipients", c.body.get("recipients"),
                "personalizations", personalizations instanceof Map ? personalizations : obj(),
                "cc_sender", c.body.get("cc_sender"), "status", c.status, "send_date", c.sendDate,
                "website_pickup_url", pickup, "website_pickup_url_short", pickup);
        return obj("item", item, "rels", obj("self", self, "details", List.of(self)));
    }

    /** GET rels.outbox: one row per recipient (MailboxItem), filtered by status sent/future/async_future. */
    @SuppressWarnings("unchecked")
    private void outbox(Req r) throws IOException {
        User u = user(r, true);
        String status = r.param("status");
        List<Object> rows = new ArrayList<>();
        for (ECard c : ecards) {
            if (c.owner != u) continue;
            if (!status.isEmpty() && !status.equals(c.status) && !(status.equals("async_future") && c.status.equals("future"))) continue;
            Party from = party(c.body.get("sender"));
            String details = r.base + "/simple/ecard/" + c.id;
            for (Object o : (List<Object>) c.body.get("recipients")) {
                Party to = party(o);
                rows.add(obj("to_email", to.email, "to_name", to.name, "from_email", from.email, "from_name", from.name,
                        "card_type", "ecard", "send_date", c.sendDate, "delivery_date", c.sendDate, "pickup_date", "",
                        "details", details, "self", details,
                        "thumb", r.base + "/proxy/imgag/product/" + c.productId + "/thumb/0",
                        "website_pickup_url", r.base + "/pickup/" + c.id, "status", c.status,
                        "title", c.title, "mime_type", c.mimeType, "delivery_method", to.method));
            }
        }
        json(r, 200, page(r, rows, "/simple/user/outbox"));
    }

    /** GET rels.contacts: the addresses this user has sent cards to (ContactRecord JSON, wrapped in "item"). */
    @SuppressWarnings("unchecked")
    private void contacts(Req r) throws IOException {
        User u = user(r, true);
        Map<String, Map<String, Object>> byEmail = new LinkedHashMap<>();
        for (ECard c : ecards) {
            if (c.owner != u) continue;
            for (Object o : (List<Object>) c.body.get("recipients")) {
                Party to = party(o);
                if (to.email.isEmpty()) continue;
                Map<String, Object> contact = byEmail.get(to.email.toLowerCase());
                if (contact == null) {
                    String name = to.name.trim();
                    int space = name.indexOf(' ');
                    contact = obj("id", (long) byEmail.size() + 1,
                            "first_name", space < 0 ? name : name.substring(0, space),
                            "last_name", space < 0 ? "" : name.substring(space + 1).trim(),
                            "email", to.email, "addresses", new ArrayList<>());
                    byEmail.put(to.email.toLowerCase(), contact);
                }
                if (to.address != null) {
                    Map<String, Object> address = new LinkedHashMap<>(to.address);
                    address.put("type", "DESTINATION_ADDRESS");
                    contact.put("addresses", List.of(address));
                }
            }
        }
        List<Object> rows = new ArrayList<>();
        for (Map<String, Object> contact : byEmail.values()) rows.add(obj("item", contact));
        json(r, 200, page(r, rows, "/simple/user/contacts"));
    }

    /** A page of rows: {"items":[…],"rels":{"next_page": url or null}} (MailboxItemList, ContactRecordList). */
    private static Map<String, Object> page(Req r, List<Object> rows, String path) {
        int size = r.number("page_size", 100);
        int number = r.number("page", 1);
        int from = Math.min(rows.size(), (number - 1) * size);
        int to = Math.min(rows.size(), from + size);
        String next = null;
        if (to < rows.size()) {
            next = r.base + path + "?page=" + (number + 1) + "&page_size=" + size
                    + (r.param("status").isEmpty() ? "" : "&status=" + enc(r.param("status")));
        }
        return obj("items", new ArrayList<>(rows.subList(from, to)), "rels", obj("next_page", next));
    }

    // ---------------------------------------------------------------- catalog and images

    private static byte[] resource(String name) {
        try (InputStream in = ApiServer.class.getResourceAsStream(RES + name)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A catalog data file with {base} filled in and "@product/<id>" strings replaced by that product. */
    private Object catalogFile(Req r, String name) {
        byte[] data = resource("catalog/" + name + ".json");
        if (data == null) return null;
        return expand(r, Json.parse(new String(data, StandardCharsets.UTF_8).replace("{base}", r.base)));
    }

    @SuppressWarnings("unchecked")
    private Object expand(Req r, Object v) {
        if (v instanceof String && ((String) v).startsWith("@product/")) {
            return product(r, ((String) v).substring("@product/".length()));
        }
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!e.getKey().startsWith("_")) m.put(e.getKey(), expand(r, e.getValue()));
            }
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(expand(r, o));
            return l;
        }
        return v;
    }

    /** GET /simple/catalog/content/{id}: a product as CatalogParser.parseProduct reads it. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> product(Req r, String id) {
        Object product = id.matches("\\d+") ? catalogFile(r, "products/" + id) : null;
        if (product == null) throw new ApiException(404, "NotFound", "No such product: " + id);
        return (Map<String, Object>) product;
    }

    /** GET /simple/ui/webpage{url}: "/" is the home page, "/categories" the category list, "/<slug>" a category. */
    private void webpage(Req r) throws IOException {
        String url = r.path.substring("/simple/ui/webpage".length());
        String name = url.isEmpty() ? "home" : url.substring(1);
        Object page = name.matches("[a-z0-9-]+") ? catalogFile(r, "pages/" + name) : null;
        if (page == null) throw new ApiException(404, "NotFound", "No such page: " + url);
        json(r, 200, obj("item", page));
    }

    /** The card template the card builder loads from assets.package (main.svg) and beside it (library.xml). */
    private void cardAsset(Req r) throws IOException {
        String[] parts = r.path.split("/");
        // Every product gets the same template from catalog/card, and the product id only has to
        // exist (404 otherwise), where the real catalog serves each card's own assets.
        product(r, parts[4]);
        boolean main = r.lastSegment().equals("main.svg");
        send(r.ex, 200, main ? "image/svg+xml" : "application/xml",
                resource(main ? "catalog/card/main.svg" : "catalog/card/library.xml"));
    }

    /** /proxy/imgag/product/{id}/{type}/{pos}: images/{id}/{type}.png, else a plain placeholder. */
    private void image(Req r) throws IOException {
        String[] parts = r.path.split("/");
        byte[] png = parts[4].matches("\\d+") && parts[5].matches("[a-z_]+")
                ? resource("images/" + parts[4] + "/" + parts[5] + ".png") : null;
        send(r.ex, 200, "image/png", png != null ? png : resource("images/placeholder.png"));
    }

    /** GET /web/{page}: the site's pages the app opens in its web screens (res/raw/urls), as plain HTML files. */
    private void webPage(Req r) throws IOException {
        byte[] html = resource(r.path.substring(1) + ".html");
        if (html == null) throw new ApiException(404, "NotFound", "No such page: " + r.path);
        send(r.ex, 200, "text/html; charset=utf-8", html);
    }

    // ---------------------------------------------------------------- store locator

    /** GET /simple/stores?zip=: the stores within 25 miles of the code's postal area (stores.json),
     *  nearest first, as StoreLocation.fromJson reads them; none for an area the list lacks. */
    @SuppressWarnings("unchecked")
    private void stores(Req r) throws IOException {
        Map<String, Object> data = Json.parseObject(new String(resource("stores.json"), StandardCharsets.UTF_8));
        String zip = r.param("zip").toUpperCase();
        Map<String, Object> areas = (Map<String, Object>) data.get("areas");
        List<Object> from = (List<Object>) areas.getOrDefault(zip, areas.get(zip.substring(0, Math.min(3, zip.length()))));
        List<Map<String, Object>> found = new ArrayList<>();
        for (Object o : from == null ? new ArrayList<>() : (List<Object>) data.get("stores")) {
            Map<String, Object> store = new LinkedHashMap<>((Map<String, Object>) o);
            List<Object> at = (List<Object>) store.get("location");
            double miles = miles((Double) from.get(0), (Double) from.get(1), (Double) at.get(0), (Double) at.get(1));
            if (miles <= 25) {
                store.put("miles", Math.round(miles * 10) / 10.0);
                store.put("address", store.get("street") + ", " + store.get("city") + ", " + store.get("state") + " " + store.get("zip"));
                found.add(store);
            }
        }
        found.sort((a, b) -> Double.compare((Double) a.get("miles"), (Double) b.get("miles")));
        json(r, 200, obj("items", found));
    }

    /** Great-circle distance in miles between two points given in degrees. */
    private static double miles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(h));
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
