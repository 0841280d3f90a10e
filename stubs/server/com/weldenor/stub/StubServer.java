/*
 * Runs a loopback HTTP server on a daemon thread pool and sends every request through handle,
 * which first records the path and raw query for getRequests and then picks a responder by path
 * prefix; any exception in a responder becomes a JSON 500 body. Backend calls under /api/ must
 * carry the api_key from backend_auth.json both as X-API-Key and as a Bearer Authorization header,
 * and IPTV calls and stream paths must name a username and password listed in iptv_account.json.
 * Each JSON answer re-reads its file from the data directory per request, and "{base}" is replaced
 * only in bodies sent through sendJson, not in the playlist, HTML or media bodies.
 */
package com.weldenor.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's two servers: its own backend (/api/...) and an IPTV server
 * (/player_api.php and the /live/, /movie/, /series/ stream paths). Answers from the JSON files
 * in stubs/data (or the directory named by the system property weldenor.stub.data). The text
 * "{base}" in the data is replaced with this server's http://127.0.0.1:PORT when served.
 *
 * In-process: StubServer s = StubServer.start(0); System.setProperty("weldenor.server", s.getBaseUrl());
 * Alone: java -cp <gson.jar>:<classes> com.weldenor.stub.StubServer 8080
 */
public class StubServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    /**
     * Every /img/ path gets these same fixed bytes, whatever image it names, unlike a real image
     * host, which returns the picture asked for.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private final HttpServer server;
    private final ExecutorService executor;
    private final Path dataDir;
    private final String baseUrl;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private StubServer(HttpServer server, ExecutorService executor, Path dataDir) {
        this.server = server;
        this.executor = executor;
        this.dataDir = dataDir;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data dir stubs/data or -Dweldenor.stub.data. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("weldenor.stub.data", "stubs/data")));
    }

    public static StubServer start(int port, Path dataDir) throws IOException {
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("Stub data directory not found: " + dataDir.toAbsolutePath());
        }
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        StubServer stub = new StubServer(http, executor, dataDir);
        http.createContext("/", stub::handle);
        http.setExecutor(executor);
        http.start();
        return stub;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for the weldenor.server property. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** Every request served so far, as "path" or "path?rawQuery". */
    public List<String> getRequests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer stub = start(port);
        System.out.println("Stub server on " + stub.getBaseUrl() + " (data: " + stub.dataDir.toAbsolutePath() + ")");
        System.out.println("Run the app with -Dweldenor.server=" + stub.getBaseUrl());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rawQuery = ex.getRequestURI().getRawQuery();
        requests.add(rawQuery == null ? path : path + "?" + rawQuery);
        Map<String, String> q = parseQuery(rawQuery);
        try {
            if (path.startsWith("/api/")) {
                backend(ex, path.substring("/api/".length()), q);
            } else if (path.equals("/player_api.php")) {
                playerApi(ex, q);
            } else if (path.startsWith("/live/") || path.startsWith("/movie/") || path.startsWith("/series/")) {
                iptvStream(ex, path);
            } else if (path.startsWith("/hls/") && path.endsWith(".m3u8")) {
                sendPlaylist(ex);
            } else if (path.startsWith("/seg/") && path.endsWith(".ts")) {
                // Every segment number gets the same null-packet body from tsBytes, so a player
                // receives valid MPEG-TS framing but no picture or sound, unlike a real stream.
                send(ex, 200, "video/mp2t", tsBytes());
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", PNG);
            } else if (path.endsWith(".html")) {
                sendHtml(ex, path);
            } else if (path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", "stub apk".getBytes(StandardCharsets.UTF_8));
            } else {
                sendJson(ex, 404, error("Not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(ex, 500, error("Server error: " + e));
        }
    }

    // ---------------------------------------------------------------- backend (/api/...)

    private void backend(HttpExchange ex, String script, Map<String, String> q) throws IOException {
        String key = data("backend_auth.json").getAsJsonObject().get("api_key").getAsString();
        String apiKey = ex.getRequestHeaders().getFirst("X-API-Key");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (!key.equals(apiKey) || !("Bearer " + key).equals(auth)) {
            sendJson(ex, 401, error("Invalid API key"));
            return;
        }
        switch (script) {
            case "get_data.php":
                getData(ex, q);
                break;
            case "ads.php":
                sendJson(ex, 200, data("ads.json"));
                break;
            case "get_match.php":
                getMatch(ex, q);
                break;
            case "matches.php":
                matches(ex, q);
                break;
            case "settings.php":
                sendJson(ex, 200, data("about.json"));
                break;
            case "activate.php":
                // The licence server's stand-in refuses every code.
                String code = q.get("code");
                if (code == null || code.trim().isEmpty()) {
                    sendJson(ex, 400, error("Missing activation code"));
                } else {
                    sendJson(ex, 200, error("Invalid activation code"));
                }
                break;
            default:
                sendJson(ex, 404, error("Not found"));
        }
    }

    private void getData(HttpExchange ex, Map<String, String> q) throws IOException {
        String type = q.getOrDefault("type", "");
        JsonElement result;
        switch (type) {
            case "channels":
                int categoryId = parseInt(q.get("category_id"), 0);
                JsonArray channels = new JsonArray();
                for (JsonElement ch : data("channels.json").getAsJsonArray()) {
                    if (categoryId == 0 || ch.getAsJsonObject().get("category_id").getAsInt() == categoryId) {
                        channels.add(ch);
                    }
                }
                result = channels;
                break;
            case "categories":
                result = data("categories.json");
                break;
            case "sliders":
                result = data("sliders.json");
                break;
            case "settings":
                result = data("app_settings.json");
                break;
            default:
                sendJson(ex, 400, error("Invalid type"));
                return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        body.add("data", result);
        sendJson(ex, 200, body);
    }

    /** The matches with match_date = today + day_offset; day_offset itself is not served. */
    private List<JsonObject> datedMatches() throws IOException {
        LocalDate today = LocalDate.now();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data("matches.json").getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            long offset = m.remove("day_offset").getAsLong();
            m.addProperty("match_date", today.plusDays(offset).toString());
            list.add(m);
        }
        return list;
    }

    private void getMatch(HttpExchange ex, Map<String, String> q) throws IOException {
        int id = parseInt(q.get("id"), -1);
        if (id < 0) {
            sendJson(ex, 400, error("Missing match id"));
            return;
        }
        for (JsonObject m : datedMatches()) {
            if (m.get("id").getAsInt() == id) {
                sendJson(ex, 200, m);
                return;
            }
        }
        sendJson(ex, 404, error("Match not found"));
    }

    private void matches(HttpExchange ex, Map<String, String> q) throws IOException {
        String filter = q.getOrDefault("filter", "all");
        String today = LocalDate.now().toString();
        JsonArray out = new JsonArray();
        List<JsonObject> list = datedMatches();
        list.sort(Comparator.comparing((JsonObject m) -> m.get("match_date").getAsString())
                .thenComparing(m -> m.get("match_time").getAsString()));
        for (JsonObject m : list) {
            String date = m.get("match_date").getAsString();
            boolean keep;
            switch (filter) {
                case "all": keep = true; break;
                case "live": keep = m.get("is_live").getAsBoolean(); break;
                case "today": keep = date.equals(today); break;
                case "upcoming": keep = date.compareTo(today) > 0; break;
                default:
                    sendJson(ex, 400, error("Invalid filter"));
                    return;
            }
            if (keep) {
                m.remove("servers");
                out.add(m);
            }
        }
        JsonObject body = new JsonObject();
        body.add("matches", out);
        sendJson(ex, 200, body);
    }

    // ---------------------------------------------------------------- IPTV (/player_api.php)

    /** The account of iptv_account.json (an array of accounts) with this login, or null. */
    private JsonObject account(String username, String password) throws IOException {
        for (JsonElement a : data("iptv_account.json").getAsJsonArray()) {
            JsonObject account = a.getAsJsonObject();
            if (account.get("username").getAsString().equals(username)
                    && account.get("password").getAsString().equals(password)) {
                return account;
            }
        }
        return null;
    }

    private boolean validLogin(String username, String password) throws IOException {
        return account(username, password) != null;
    }

    private void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!validLogin(q.get("username"), q.get("password"))) {
            JsonObject userInfo = new JsonObject();
            userInfo.addProperty("auth", 0);
            JsonObject body = new JsonObject();
            body.add("user_info", userInfo);
            sendJson(ex, 200, body);
            return;
        }
        String action = q.get("action");
        if (action == null || action.isEmpty()) {
            sendJson(ex, 200, accountInfo(account(q.get("username"), q.get("password"))));
            return;
        }
        switch (action) {
            case "get_live_categories":
                sendJson(ex, 200, section("iptv_live.json", "categories"));
                break;
            case "get_live_streams":
                sendJson(ex, 200, byCategory(section("iptv_live.json", "streams"), q.get("category_id")));
                break;
            case "get_vod_categories":
                sendJson(ex, 200, section("iptv_vod.json", "categories"));
                break;
            case "get_vod_streams":
                sendJson(ex, 200, byCategory(section("iptv_vod.json", "streams"), q.get("category_id")));
                break;
            case "get_vod_info":
                vodInfo(ex, q.getOrDefault("vod_id", ""));
                break;
            case "get_series_categories":
                sendJson(ex, 200, section("iptv_series.json", "categories"));
                break;
            case "get_series":
                sendJson(ex, 200, byCategory(section("iptv_series.json", "series"), q.get("category_id")));
                break;
            case "get_series_info":
                seriesInfo(ex, q.getOrDefault("series_id", ""));
                break;
            default:
                sendJson(ex, 400, error("Unknown action"));
        }
    }

    private JsonObject accountInfo(JsonObject account) {
        JsonObject userInfo = new JsonObject();
        userInfo.addProperty("username", account.get("username").getAsString());
        userInfo.addProperty("password", account.get("password").getAsString());
        userInfo.addProperty("message", "");
        userInfo.addProperty("auth", 1);
        for (String k : new String[]{"status", "exp_date", "is_trial", "created_at", "max_connections"}) {
            userInfo.add(k, account.get(k));
        }
        userInfo.addProperty("active_cons", "0");
        JsonArray formats = new JsonArray();
        formats.add("m3u8");
        formats.add("ts");
        userInfo.add("allowed_output_formats", formats);

        JsonObject serverInfo = new JsonObject();
        serverInfo.addProperty("url", "127.0.0.1");
        serverInfo.addProperty("port", String.valueOf(getPort()));
        serverInfo.addProperty("server_protocol", "http");
        serverInfo.addProperty("timezone", "UTC");
        serverInfo.addProperty("timestamp_now", System.currentTimeMillis() / 1000);
        serverInfo.addProperty("time_now", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));

        JsonObject body = new JsonObject();
        body.add("user_info", userInfo);
        body.add("server_info", serverInfo);
        return body;
    }

    private JsonArray byCategory(JsonArray items, String categoryId) {
        if (categoryId == null || categoryId.isEmpty() || categoryId.equals("0")) return items;
        JsonArray out = new JsonArray();
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("category_id").getAsString().equals(categoryId)) out.add(item);
        }
        return out;
    }

    private JsonObject findBy(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) return item.getAsJsonObject();
        }
        return null;
    }

    private void vodInfo(HttpExchange ex, String vodId) throws IOException {
        JsonObject vod = data("iptv_vod.json").getAsJsonObject();
        JsonObject movie = findBy(vod.getAsJsonArray("streams"), "stream_id", vodId);
        JsonObject body = new JsonObject();
        if (movie == null) {
            // An unknown id gets empty arrays, as Xtream-style panels answer.
            body.add("info", new JsonArray());
            body.add("movie_data", new JsonArray());
        } else {
            JsonObject movieData = new JsonObject();
            for (String k : new String[]{"stream_id", "name", "title", "category_id", "container_extension"}) {
                movieData.add(k, movie.get(k));
            }
            body.add("info", vod.getAsJsonObject("info").get(vodId));
            body.add("movie_data", movieData);
        }
        sendJson(ex, 200, body);
    }

    private void seriesInfo(HttpExchange ex, String seriesId) throws IOException {
        JsonObject all = data("iptv_series.json").getAsJsonObject();
        JsonObject series = findBy(all.getAsJsonArray("series"), "series_id", seriesId);
        JsonObject body = new JsonObject();
        if (series == null) {
            body.add("seasons", new JsonArray());
            body.add("info", new JsonArray());
            body.add("episodes", new JsonArray());
        } else {
            JsonObject episodes = all.getAsJsonObject("info").getAsJsonObject(seriesId).getAsJsonObject("episodes");
            JsonArray seasons = new JsonArray();
            for (Map.Entry<String, JsonElement> season : episodes.entrySet()) {
                JsonObject s = new JsonObject();
                s.addProperty("season_number", Integer.parseInt(season.getKey()));
                s.addProperty("name", "Season " + season.getKey());
                s.addProperty("episode_count", season.getValue().getAsJsonArray().size());
                seasons.add(s);
            }
            body.add("seasons", seasons);
            body.add("info", series);
            body.add("episodes", episodes);
        }
        sendJson(ex, 200, body);
    }

    /** /live|movie|series/USER/PASS/ID.EXT: checks the login and that ID exists. */
    private void iptvStream(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        if (parts.length != 5 || parts[4].indexOf('.') < 0) {
            sendJson(ex, 404, error("Not found"));
            return;
        }
        if (!validLogin(parts[2], parts[3])) {
            sendJson(ex, 401, error("Invalid username or password"));
            return;
        }
        String id = parts[4].substring(0, parts[4].lastIndexOf('.'));
        String ext = parts[4].substring(parts[4].lastIndexOf('.') + 1);
        boolean found;
        switch (parts[1]) {
            case "live":
                found = findBy(section("iptv_live.json", "streams"), "stream_id", id) != null;
                break;
            case "movie":
                found = findBy(section("iptv_vod.json", "streams"), "stream_id", id) != null;
                break;
            default:
                found = false;
                for (Map.Entry<String, JsonElement> s : data("iptv_series.json").getAsJsonObject().getAsJsonObject("info").entrySet()) {
                    for (Map.Entry<String, JsonElement> season : s.getValue().getAsJsonObject().getAsJsonObject("episodes").entrySet()) {
                        found |= findBy(season.getValue().getAsJsonArray(), "id", id) != null;
                    }
                }
        }
        if (!found) {
            sendJson(ex, 404, error("Stream not found"));
        } else if (ext.equals("m3u8")) {
            sendPlaylist(ex);
        } else {
            // Live, movie and episode files alike get the same null-packet bytes; only the
            // Content-Type follows the requested extension.
            send(ex, 200, ext.equals("ts") ? "video/mp2t" : "video/" + ext, tsBytes());
        }
    }

    // ---------------------------------------------------------------- media bodies

    /** A finished HLS media playlist of two short segments served from /seg/. */
    private void sendPlaylist(HttpExchange ex) throws IOException {
        String playlist = "#EXTM3U\n"
                + "#EXT-X-VERSION:3\n"
                + "#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:2.0,\n" + baseUrl + "/seg/0.ts\n"
                + "#EXTINF:2.0,\n" + baseUrl + "/seg/1.ts\n"
                + "#EXT-X-ENDLIST\n";
        send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
    }

    /** Eight MPEG-TS null packets (188 bytes each, sync byte 0x47, PID 0x1FFF). */
    private static byte[] tsBytes() {
        byte[] b = new byte[188 * 8];
        java.util.Arrays.fill(b, (byte) 0xFF);
        for (int i = 0; i < b.length; i += 188) {
            b[i] = 0x47;
            b[i + 1] = 0x1F;
            b[i + 2] = (byte) 0xFF;
            b[i + 3] = 0x10;
        }
        return b;
    }

    private void sendHtml(HttpExchange ex, String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        String body = path.startsWith("/embed/")
                ? "<video src=\"" + baseUrl + "/hls/" + name.replace(".html", ".m3u8") + "\" controls autoplay></video>"
                : "<p>" + name + "</p>";
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                + body + "</body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- helpers

    /** Reads a data file fresh on each call, so callers may change the tree they get. */
    private JsonElement data(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8));
    }

    private JsonArray section(String file, String key) throws IOException {
        return data(file).getAsJsonObject().getAsJsonArray(key);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("message", message);
        return o;
    }

    private void sendJson(HttpExchange ex, int status, JsonElement body) throws IOException {
        String json = GSON.toJson(body).replace("{base}", baseUrl);
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery == null) return q;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static int parseInt(String s, int def) {
        try {
            return s == null ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
