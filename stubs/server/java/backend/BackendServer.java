// Stands in for the app's backend servers (travel, social, file, statistics, map purchase and download hosts): one in-memory HTTP server.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The app posts each call as a JSON object (or a multipart body whose "params" part is that JSON
 * and whose "file" parts are pictures) to base URL + method name. Paths:
 * <ul>
 * <li>/TravelAction/outer/&lt;method&gt;: accounts, profiles, followers, owners, taxi and cab orders
 * ({@link TravelService}), hotels and tours ({@link PartnerService}); success code "00" (partners "200").</li>
 * <li>/SocialAction/&lt;method&gt;: moments, online place pages, photos, products, likes
 * ({@link SocialService}); success code 1.</li>
 * <li>/FileServer/: a POST of multipart "file" parts answers their "urls" (served at /FileServer/files/&lt;name&gt;);
 * a PUT stores its body at its own address (the S3 client's path-style /FileServer/&lt;bucket&gt;/&lt;key&gt;,
 * answered with the ETag the client checks) and a GET of that address gives it back.</li>
 * <li>GET /TravelAction/outer/getIpData: the caller's address as the server sees it; GET
 * /TravelAction/outer/giftInstruction?type=hotel|ticket&amp;lan=..: the page about the gift a booking earns.</li>
 * <li>/Statistics/outer/&lt;method&gt;: every posted record is kept ({@link #statistics()}).</li>
 * <li>/MapPurchaseService/mapPurchase/&lt;method&gt;: no purchase is ever recorded here, so every
 * query answers that nothing was bought.</li>
 * <li>GET /zip/&lt;file&gt;: the version file ({@link #setVersionFile}, else one built from the
 * registered packages) and the files registered with {@link #addDownload}.</li>
 * </ul>
 * Start: {@link #start(int)} (0 = a free port) then {@link #pointAppAt(int)}; or
 * {@code java backend.BackendServer [port]}. Chat accounts: when the system property
 * backend.xmpp.host names the XMPP server (backend.xmpp.port, default 5222; backend.xmpp.domain,
 * default the host), each registered user gets an XMPP account (name = user id, password = the
 * login password) by in-band registration. Pushes: when the system property backend.mqtt.host names
 * an MQTT broker (backend.mqtt.port, default 1883), the pushes the calls cause are published (QoS 0)
 * to the topic synoria/user/&lt;id&gt; of the user they are for. {@link #pointAppAt} points the app's
 * VersionDef.MQTT_DOMAIN (the push client's broker) at that broker, or at 127.0.0.1:1883 when none is named.
 */
public class BackendServer {

    static final Gson GSON = new Gson();
    /** The app's update package is served as DOWNLOADURL + this name, once a test registers it with {@link #addDownload}. */
    public static final String APK_NAME = "Update.apk";
    private static BackendServer current;

    private final HttpServer http;
    private final java.util.concurrent.ExecutorService pool = Executors.newFixedThreadPool(4, new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Ids of users, orders and the rest. Each start counts from a value of its own (the clock), as the
     * chat server keeps the accounts of earlier starts and a user id is the name of its chat account.
     */
    final AtomicLong ids = new AtomicLong(1000 + System.currentTimeMillis() % 1000000000L);
    final String baseUrl;
    final TravelService travel = new TravelService(this);
    final SocialService social = new SocialService(this);
    final PartnerService partner = new PartnerService(this);
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, byte[]> downloads = new LinkedHashMap<>();
    private final List<JsonObject> statistics = new ArrayList<>();
    private final JsonArray mapVersions = new JsonArray();
    private String versionFile;
    private int apkVersion;
    private int checkNewVersion;

    private BackendServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) and returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        stop();
        current = new BackendServer(port);
        return current.http.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (current != null) {
            current.http.stop(0);
            current.pool.shutdownNow();
            current = null;
        }
    }

    /** The port the server listens on. */
    public int port() {
        return http.getAddress().getPort();
    }

    /** The running server, for tests that register data or read what the app sent. */
    public static BackendServer instance() {
        return current;
    }

    /** Points the app's VersionDef URLs (both copies) at the server on this port, and its push broker at the local one. */
    public static void pointAppAt(int port) {
        String b = "http://127.0.0.1:" + port + "/";
        for (String name : new String[]{"com.synoria.utils.VersionDef", "com.common.utils.tools.VersionDef"}) {
            try {
                Class<?> c = Class.forName(name);
                set(c, "SERVICEURL", b + "TravelAction/outer/");
                set(c, "UPLOADSERVICEURL", b + "SocialAction/");
                set(c, "UPLOADFILEURL", b + "FileServer/");
                set(c, "SERVICEURL_STATISTIC", b + "Statistics/outer/");
                set(c, "MAPPURCHASEURL", b + "MapPurchaseService/mapPurchase/");
                set(c, "DOWNLOADURL", b + "zip/");
                set(c, "NEW_APK_URL", b + "zip/" + APK_NAME);
                String version = String.valueOf(c.getField("VERSION_FILE_URL").get(null));
                set(c, "VERSION_FILE_URL", b + "zip/" + version.substring(version.lastIndexOf('/') + 1));
                String mqtt = System.getProperty("backend.mqtt.host", "");
                String broker = mqtt.isEmpty() ? "127.0.0.1" : mqtt;
                set(c, "MQTT_DOMAIN", broker + ":" + Integer.getInteger("backend.mqtt.port", 1883));
                set(c, "MQTT_DOMAIN_DEFAULT_IP", broker);
            } catch (ClassNotFoundException e) {
                // that copy is not on the class path
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(name + ".VERSION_FILE_URL", e);
            }
        }
    }

    private static void set(Class<?> c, String field, String value) {
        try {
            Field f = c.getField(field);
            f.set(null, value);
        } catch (Exception e) {
            throw new IllegalStateException(c.getName() + "." + field + " must be a public static non-final String", e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend listening on http://127.0.0.1:" + port + "/");
    }

    // ---------------- data a test registers or reads ----------------

    /** Serves bytes at DOWNLOADURL + name (e.g. "1234-5.zip"). */
    public synchronized void addDownload(String name, byte[] bytes) {
        downloads.put(name, bytes);
    }

    /** Registers a map package: its zip is served as DOWNLOADURL + mapId-version.zip (tour data: mapId t-version.zip) and it is listed in the built version file, in place of an earlier version. */
    public synchronized void addMapPackage(int mapId, int navVersion, int tourVersion, byte[] navZip, byte[] tourZip) {
        if (navZip != null) {
            downloads.put(mapId + "-" + navVersion + ".zip", navZip);
        }
        if (tourZip != null) {
            downloads.put(mapId + "t-" + tourVersion + ".zip", tourZip);
        }
        // a package offered again (a newer version) replaces its earlier entry
        for (int i = mapVersions.size() - 1; i >= 0; i--) {
            if (mapVersions.get(i).getAsJsonObject().get("mapId").getAsInt() == mapId) {
                mapVersions.remove(i);
            }
        }
        // sizes in KB, as the app reads them
        mapVersions.add(obj("mapId", mapId, "navMapVersion", navVersion, "tourMapVersion", tourVersion,
                "navSize", navZip == null ? 0 : (navZip.length + 1023) / 1024, "tourSize", tourZip == null ? 0 : (tourZip.length + 1023) / 1024,
                "date", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
    }

    /** The app version the built version file offers (apkVersion) and the one the update check compares with (checkNewVersion). */
    public synchronized void setApkVersion(int apkVersion, int checkNewVersion) {
        this.apkVersion = apkVersion;
        this.checkNewVersion = checkNewVersion;
    }

    /** Replaces the built version file with this text. */
    public synchronized void setVersionFile(String json) {
        versionFile = json;
    }

    /** The statistics records posted so far (each: "method" and the posted "body"). */
    public synchronized List<JsonObject> statistics() {
        return new ArrayList<>(statistics);
    }

    /** The files on the file server, by their address below UPLOADFILEURL ("files/&lt;name&gt;" or "&lt;bucket&gt;/&lt;key&gt;"). */
    public synchronized Map<String, byte[]> uploadedFiles() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(files));
    }

    public TravelService travel() {
        return travel;
    }

    public SocialService social() {
        return social;
    }

    public PartnerService partner() {
        return partner;
    }

    /** Keeps bytes under a new name and returns the URL it is served at. */
    synchronized String store(String name, byte[] bytes) {
        String key = "files/" + ids.incrementAndGet() + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        files.put(key, bytes);
        return baseUrl + "FileServer/" + key;
    }

    private String builtVersionFile() {
        JsonObject v = obj("apkVersion", apkVersion, "checkNewVersion", checkNewVersion, "updateInfos", new JsonArray());
        v.add("mapVersionInfos", mapVersions);
        return v.toString();
    }

    // ---------------- HTTP plumbing ----------------

    /** One uploaded file part. */
    static class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** Social methods whose rows the app deletes once the answer is HTTP 200: a refused row answers 400 and stays queued. */
    private static final java.util.Set<String> QUEUED = new java.util.HashSet<>(java.util.Arrays.asList("publishMoment", "addSnapshot", "addExperience"));

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String verb = ex.getRequestMethod();
        byte[] body = readAll(ex.getRequestBody());
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                if (path.startsWith("/FileServer/") && ("PUT".equals(verb) || "GET".equals(verb))) {
                    String key = path.substring("/FileServer/".length()).replaceFirst("^/+", "");
                    if ("PUT".equals(verb)) {
                        files.put(key, body);
                        out = new byte[0];
                    } else {
                        out = files.get(key);
                        type = "application/octet-stream";
                    }
                    if (out != null) {
                        ex.getResponseHeaders().set("ETag", "\"" + md5(files.get(key)) + "\"");
                    }
                } else if (path.equals("/TravelAction/outer/getIpData")) {
                    out = obj("code", "00", "ip", ex.getRemoteAddress().getAddress().getHostAddress()).toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/TravelAction/outer/giftInstruction")) {
                    out = giftPage(ex.getRequestURI().getRawQuery());
                    type = "text/html; charset=utf-8";
                } else if (path.startsWith("/zip/")) {
                    String name = path.substring(5);
                    out = name.startsWith("Version_") ? (versionFile != null ? versionFile : builtVersionFile()).getBytes(StandardCharsets.UTF_8)
                            : downloads.get(name);
                    type = name.endsWith(".json") ? type : "application/zip";
                } else {
                    List<Upload> uploads = new ArrayList<>();
                    JsonObject p = params(ex.getRequestHeaders().getFirst("Content-Type"), body, uploads);
                    String method = path.substring(path.lastIndexOf('/') + 1);
                    JsonObject reply;
                    if (path.startsWith("/TravelAction/outer/")) {
                        reply = travel.call(method, p);
                        if (reply == null) {
                            reply = partner.call(method, p);
                        }
                    } else if (path.startsWith("/SocialAction/")) {
                        reply = social.call(method, p, uploads);
                        if (reply != null && QUEUED.contains(method) && num(reply, "code") != 1) {
                            status = 400;
                        }
                    } else if (path.startsWith("/FileServer/")) {
                        JsonArray urls = new JsonArray();
                        for (Upload u : uploads) {
                            urls.add(store(u.name, u.bytes));
                        }
                        reply = obj("code", "00", "urls", urls, "url", urls.size() > 0 ? urls.get(0) : JsonNull.INSTANCE);
                    } else if (path.startsWith("/Statistics/outer/")) {
                        statistics.add(obj("method", method, "body", p));
                        reply = obj("code", "00");
                    } else if (path.startsWith("/MapPurchaseService/mapPurchase/")) {
                        reply = obj("code", "01", "msg", "no purchase recorded", "purchases", new JsonArray());
                    } else {
                        reply = null;
                    }
                    out = reply == null ? null : reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (out == null) {
                status = 404;
                out = ("{\"code\":\"404\",\"msg\":\"no such path: " + path + "\"}").getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = obj("code", "500", "msg", String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String md5(byte[] bytes) throws java.security.NoSuchAlgorithmException {
        StringBuilder sb = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /** The gift a booking earns, as the app reckons it: a share of the hotel's gross profit, or of the ticket's price. */
    private static byte[] giftPage(String query) throws java.io.UnsupportedEncodingException {
        String kind = "", lan = "en";
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            if (pair.startsWith("type=")) {
                kind = value;
            } else if (pair.startsWith("lan=")) {
                lan = value.replaceAll("[^A-Za-z-]", "");
            }
        }
        if (!"hotel".equals(kind) && !"ticket".equals(kind)) {
            return null;
        }
        String text = "hotel".equals(kind)
                ? "Each hotel booked and paid in the app earns a gift of 60% of the booking's online gross profit."
                : "Each attraction ticket booked and paid in the app earns a gift of 10% of its price.";
        return ("<!DOCTYPE html><html lang=\"" + lan + "\"><head><meta charset=\"utf-8\"><title>Gift</title></head><body><h1>"
                + ("hotel".equals(kind) ? "Hotel" : "Ticket") + " gift</h1><p>" + text
                + "</p><p>The gift is shown with the order once the booking is confirmed.</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /** The call's JSON parameters; multipart file parts go to uploads. Form bodies are read as name=value pairs. */
    private static JsonObject params(String contentType, byte[] body, List<Upload> uploads) {
        String text = new String(body, StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("multipart/")) {
            JsonObject p = new JsonObject();
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                String name = attr(head, "name");
                String file = attr(head, "filename");
                if (file != null) {
                    uploads.add(new Upload(file, bytes));
                } else if ("params".equals(name)) {
                    p = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                } else if (name != null) {
                    p.addProperty(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
            return p;
        }
        if (text.trim().startsWith("{")) {
            return JsonParser.parseString(text).getAsJsonObject();
        }
        JsonObject p = new JsonObject();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    p.addProperty(java.net.URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            java.net.URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return p;
    }

    private static String attr(String head, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    // ---------------- JSON helpers shared by the services ----------------

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || e.isJsonNull()) {
            return "";
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String key) {
        String s = str(o, key);
        try {
            return s.isEmpty() ? 0 : Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject child(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            e = JsonParser.parseString(e.getAsString());
        }
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    /** An array parameter, also when the app sent it as JSON text. */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            e = s.startsWith("[") ? JsonParser.parseString(s) : null;
        }
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    // ---------------- pushes ----------------

    private static final java.util.concurrent.ExecutorService PUSHES = Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-push");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Publishes payload (JSON) to the topic synoria/user/&lt;userId&gt; on the broker named by
     * backend.mqtt.host, in the order the pushes were made; does nothing when it is unset.
     */
    static void push(long userId, JsonObject payload) {
        final String host = System.getProperty("backend.mqtt.host");
        if (host == null || host.isEmpty() || userId <= 0) {
            return;
        }
        final int port = Integer.getInteger("backend.mqtt.port", 1883);
        final String topic = "synoria/user/" + userId;
        final byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        PUSHES.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttPublish(host, port, topic, bytes);
                } catch (IOException e) {
                    System.err.println("push to " + topic + " not sent: " + e);
                }
            }
        });
    }

    /** MQTT 3.1.1 over a plain socket: CONNECT (clean session), CONNACK, PUBLISH at QoS 0, DISCONNECT. */
    private static void mqttPublish(String host, int port, String topic, byte[] payload) throws IOException {
        try (Socket s = new Socket(host, port)) {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            ByteArrayOutputStream connect = new ByteArrayOutputStream();
            mqttString(connect, "MQTT");
            connect.write(4);
            connect.write(0x02);
            connect.write(0);
            connect.write(30);
            mqttString(connect, "backend" + Long.toHexString(System.nanoTime()));
            mqttPacket(out, 0x10, connect.toByteArray());
            byte[] ack = new byte[4];
            new java.io.DataInputStream(s.getInputStream()).readFully(ack);
            if (ack[0] != 0x20 || ack[3] != 0) {
                throw new IOException("broker refused the connection (" + ack[3] + ")");
            }
            ByteArrayOutputStream publish = new ByteArrayOutputStream();
            mqttString(publish, topic);
            publish.write(payload);
            mqttPacket(out, 0x30, publish.toByteArray());
            mqttPacket(out, 0xE0, new byte[0]);
            out.flush();
        }
    }

    private static void mqttString(ByteArrayOutputStream b, String s) {
        byte[] u = s.getBytes(StandardCharsets.UTF_8);
        b.write(u.length >> 8);
        b.write(u.length & 0xff);
        b.write(u, 0, u.length);
    }

    private static void mqttPacket(OutputStream out, int type, byte[] body) throws IOException {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.write(type);
        int n = body.length;
        do {
            int digit = n % 128;
            n /= 128;
            p.write(n > 0 ? digit | 0x80 : digit);
        } while (n > 0);
        p.write(body);
        out.write(p.toByteArray());
    }

    // ---------------- chat accounts ----------------

    /** Registers user/password on the XMPP server named by backend.xmpp.host; does nothing when it is unset. */
    static void registerChatAccount(long userId, String password) {
        String host = System.getProperty("backend.xmpp.host");
        if (host == null || host.isEmpty()) {
            return;
        }
        int port = Integer.getInteger("backend.xmpp.port", 5222);
        String domain = System.getProperty("backend.xmpp.domain", host);
        try (Socket s = new Socket(host, port)) {
            s.setSoTimeout(10000);
            OutputStream out = s.getOutputStream();
            InputStream in = s.getInputStream();
            out.write(("<?xml version='1.0'?><stream:stream to='" + domain + "' xmlns='jabber:client' "
                    + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>").getBytes(StandardCharsets.UTF_8));
            readUntil(in, "</stream:features>");
            out.write(("<iq type='set' id='reg1'><query xmlns='jabber:iq:register'><username>" + userId
                    + "</username><password>" + xml(password) + "</password></query></iq>").getBytes(StandardCharsets.UTF_8));
            String reply = readUntil(in, "<iq[^>]*/>|</iq>");
            out.write("</stream:stream>".getBytes(StandardCharsets.UTF_8));
            if (!reply.contains("type='result'") && !reply.contains("type=\"result\"")) {
                System.err.println("chat account " + userId + " not registered: " + reply);
            }
        } catch (IOException e) {
            System.err.println("chat account " + userId + " not registered: " + e);
        }
    }

    /** Reads until the text matches end (a regular expression) or the stream ends. */
    private static String readUntil(InputStream in, String end) throws IOException {
        StringBuilder sb = new StringBuilder();
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(end, java.util.regex.Pattern.DOTALL);
        byte[] buf = new byte[4096];
        while (!p.matcher(sb).find()) {
            int n = in.read(buf);
            if (n < 0) {
                break;
            }
            sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
