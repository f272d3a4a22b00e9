/*
 * Stand-in for the app's remote services (content service, pictures, thumbnails, about page,
 * ad banner, analytics collector, update service, error reports, notification registration);
 * listens on localhost only.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final Gson GSON = new Gson();

    private final Path dir;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);

    // in-memory state; every access holds the lock of "this"
    private final JsonObject sections = new JsonObject();
    private final Map<String, JsonObject> articlesById = new HashMap<>();
    private final Set<String> knownUsers = new HashSet<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private int updateRequests;
    private int versionCode;
    private String versionName;

    private StandInServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        dir = Path.of(System.getProperty("stub.dir", "stubs"));
        loadData();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer s = new StandInServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized List<JsonObject> analyticsEvents() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject e : analytics) {
            copy.add(e.deepCopy());
        }
        return copy;
    }

    public synchronized List<String> errorReports() {
        return new ArrayList<>(errors);
    }

    public synchronized List<String> notifications() {
        return new ArrayList<>(notifications);
    }

    public synchronized int updateRequests() {
        return updateRequests;
    }

    public synchronized void setNewestVersion(int code, String name) {
        versionCode = code;
        versionName = name;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", 8642);
        StandInServer s = start(port);
        System.out.println("stand-in server on http://localhost:" + s.port() + "/");
    }

    private void loadData() throws IOException {
        JsonObject all = JsonParser.parseString(Files.readString(dir.resolve("data/articles.json"))).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : all.entrySet()) {
            if (e.getKey().equals("known_users")) {
                e.getValue().getAsJsonArray().forEach(u -> knownUsers.add(u.getAsString()));
                continue;
            }
            sections.add(e.getKey(), e.getValue());
            for (JsonElement a : e.getValue().getAsJsonArray()) {
                articlesById.put(a.getAsJsonObject().get("id").getAsString(), a.getAsJsonObject());
            }
        }
        JsonObject update = JsonParser.parseString(Files.readString(dir.resolve("data/update.json"))).getAsJsonObject();
        versionCode = update.get("version_code").getAsInt();
        versionName = update.get("version_name").getAsString();
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            boolean get = method.equals("GET");
            boolean post = method.equals("POST");
            if (path.equals("/api/articles") && get) {
                articles(ex, query);
            } else if (path.equals("/api/going") && post) {
                going(ex, parseForm(body(ex)));
            } else if (path.startsWith("/images/") && get) {
                sendFile(ex, imageFile(path.substring("/images/".length())), "image/png");
            } else if (path.equals("/thumbs") && get) {
                thumbnail(ex, query);
            } else if (path.equals("/about.html") && get) {
                sendFile(ex, dir.resolve("www/about.html"), "text/html; charset=utf-8");
            } else if (path.equals("/ads/banner.png") && get) {
                sendFile(ex, dir.resolve("images/banner.png"), "image/png");
            } else if (path.equals("/analytics") && (get || post)) {
                analytics(ex, post);
            } else if (path.equals("/update") && get) {
                update(ex, query);
            } else if (path.equals("/errors") && (get || post)) {
                errors(ex, post);
            } else if (path.equals("/notification") && (get || post)) {
                String raw = ex.getRequestURI().getRawQuery();
                String entry = (raw == null ? "" : raw) + "\n" + body(ex);
                synchronized (this) {
                    notifications.add(entry);
                }
                sendJson(ex, 200, ok());
            } else {
                fail(ex, 404, "not found");
            }
        } catch (RuntimeException e) {
            fail(ex, 500, String.valueOf(e));
        }
    }

    // ---- services ----

    private void articles(HttpExchange ex, Map<String, String> q) throws IOException {
        int page = positive(q.get("page"));
        int limit = positive(q.get("limit"));
        if (page < 1 || limit < 1) {
            fail(ex, 400, "page and limit must be positive integers");
            return;
        }
        String answer;
        synchronized (this) {
            JsonElement list = q.get("section") == null ? null : sections.get(q.get("section"));
            if (list == null) {
                fail(ex, 404, "unknown section");
                return;
            }
            JsonArray all = list.getAsJsonArray();
            int total = all.size();
            JsonArray pageItems = new JsonArray();
            long from = (long) (page - 1) * limit;
            for (long i = from; i < Math.min(total, from + limit); i++) {
                pageItems.add(all.get((int) i));
            }
            JsonObject pagination = new JsonObject();
            pagination.addProperty("limit", limit);
            pagination.addProperty("total_articles", total);
            pagination.addProperty("total_pages", (total + limit - 1) / limit);
            pagination.addProperty("current_page", page);
            JsonObject result = new JsonObject();
            result.add("pagination", pagination);
            result.add("articles", pageItems);
            answer = GSON.toJson(result);
        }
        send(ex, 200, JSON, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void going(HttpExchange ex, Map<String, String> form) throws IOException {
        String id = form.get("id");
        String user = form.get("user");
        if (id == null || id.isBlank() || user == null || user.isBlank()) {
            fail(ex, 400, "id and user are required");
            return;
        }
        JsonObject result = ok();
        synchronized (this) {
            JsonObject article = articlesById.get(id);
            if (article == null) {
                fail(ex, 404, "unknown article");
                return;
            }
            if (!knownUsers.contains(user)) {
                fail(ex, 403, "unknown user");
                return;
            }
            if (!article.has("users_going")) {
                article.add("users_going", new JsonArray());
            }
            JsonArray users = article.getAsJsonArray("users_going");
            boolean present = false;
            for (JsonElement u : users) {
                present |= u.getAsString().equals(user);
            }
            if (!present) {
                users.add(user);
            }
            result.add("users_going", users.deepCopy());
        }
        sendJson(ex, 200, result);
    }

    private void thumbnail(HttpExchange ex, Map<String, String> q) throws IOException {
        int w = positive(q.get("W"));
        int h = positive(q.get("H"));
        if (w < 1 || h < 1 || w > 4096 || h > 4096) {
            fail(ex, 400, "W and H must be integers from 1 to 4096");
            return;
        }
        BufferedImage source = readPicture(q.get("pic"));
        if (source == null) {
            fail(ex, 404, "picture not available");
            return;
        }
        double scale = Math.min((double) w / source.getWidth(), (double) h / source.getHeight());
        int tw = Math.max(1, (int) Math.round(source.getWidth() * scale));
        int th = Math.max(1, (int) Math.round(source.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(tw, th, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(thumb, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    /** The picture behind a loopback URL: pictures under /images/ straight from disk, others fetched; null if not available. */
    private BufferedImage readPicture(String pic) {
        try {
            URI uri = new URI(pic);
            String host = uri.getHost();
            if (!"localhost".equals(host) && !"127.0.0.1".equals(host)) {
                return null;
            }
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.startsWith("/images/")) {
                Path file = imageFile(path.substring("/images/".length()));
                return file == null || !Files.isRegularFile(file) ? null : ImageIO.read(file.toFile());
            }
            URLConnection c = uri.toURL().openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(3000);
            try (InputStream in = c.getInputStream()) {
                return ImageIO.read(new ByteArrayInputStream(in.readAllBytes()));
            }
        } catch (Exception e) { // null, malformed or unreachable URL, unreadable picture
            return null;
        }
    }

    private void analytics(HttpExchange ex, boolean post) throws IOException {
        if (!post) {
            JsonArray all = new JsonArray();
            analyticsEvents().forEach(all::add);
            sendJson(ex, 200, all);
            return;
        }
        List<JsonObject> posted = new ArrayList<>();
        try {
            JsonElement body = JsonParser.parseString(body(ex));
            for (JsonElement e : body.isJsonArray() ? body.getAsJsonArray() : List.of(body)) {
                posted.add(e.getAsJsonObject());
            }
        } catch (JsonParseException | IllegalStateException e) {
            fail(ex, 400, "expected a JSON object or an array of objects");
            return;
        }
        synchronized (this) {
            analytics.addAll(posted);
        }
        JsonObject result = new JsonObject();
        result.addProperty("kept", posted.size());
        sendJson(ex, 200, result);
    }

    private void update(HttpExchange ex, Map<String, String> q) throws IOException {
        String pkg = q.get("package");
        JsonObject result = new JsonObject();
        synchronized (this) {
            updateRequests++;
            result.addProperty("package", pkg);
            result.addProperty("version_code", versionCode);
            result.addProperty("version_name", versionName);
        }
        if (pkg == null || pkg.isBlank()) {
            fail(ex, 400, "package is required");
        } else {
            result.addProperty("url", "http://localhost:" + port() + "/download/" + pkg + ".apk");
            sendJson(ex, 200, result);
        }
    }

    private void errors(HttpExchange ex, boolean post) throws IOException {
        if (post) {
            String report = body(ex);
            synchronized (this) {
                errors.add(report);
            }
            sendJson(ex, 200, ok());
        } else {
            sendJson(ex, 200, GSON.toJsonTree(errorReports()));
        }
    }

    // ---- helpers ----

    private Path imageFile(String name) {
        return name.matches("[A-Za-z0-9_-]+\\.png") ? dir.resolve("images").resolve(name) : null;
    }

    private static int positive(String s) {
        try {
            return s == null ? -1 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // a badly escaped pair is left out
            }
        }
        return map;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return o;
    }

    private static void fail(HttpExchange ex, int code, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        sendJson(ex, code, o);
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, JSON, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (file == null || !Files.isRegularFile(file)) {
            fail(ex, 404, "not found");
        } else {
            send(ex, 200, type, Files.readAllBytes(file));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
