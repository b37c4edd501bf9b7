/*
 * Stand-in for the app's backend (https://service.example/api in utils.XUtil), which can't be had
 * here. A small HTTP server on 127.0.0.1, written from the app's own calls: it reads the requests
 * the way XUtil sends them (form POST with the query string of md5Post, the JSON body of
 * md5IntegralPost into which xUtils 3.8.5 merges the form parameters, the repeated "uids[]" of
 * md5PostUserReview), checks their sign and Authorization token, hands them to Backend, and
 * serves the media that its data names under /media/. Not part of the app: it sits on the class
 * path of the tests and of the start only.
 */
package stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The keys of bean.InsertUserJson: the body that md5IntegralPost sends, outside the sign. */
    private static final List<String> JSON_BODY_KEYS = Arrays.asList("CyclingTime", "Distance", "Pace",
            "Speed", "Heart", "Calorie", "longtime", "token", "id", "integral", "perfect", "type", "list");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Path media;
    private final Backend backend;

    private StubServer(HttpServer http, Path dir) throws IOException {
        this.http = http;
        this.media = dir.resolve("media");
        this.backend = new Backend(dir.resolve("data.json"), baseUrlOf(http));
        this.pool = Executors.newFixedThreadPool(4);
        http.setExecutor(pool);
        http.createContext("/", this::handle);
    }

    /** Starts the server on 127.0.0.1:port (0 = any free port) with the data of stubs/server. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stub.server.dir", "stubs/server")));
    }

    /** Starts it with the data file and media of another folder (data.json, media/). */
    public static StubServer start(int port, Path dir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        try {
            StubServer server = new StubServer(http, dir);
            http.start();
            return server;
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
    }

    /** What the app's setting ChangeUrl takes: requests go to baseUrl() + "/gettime" etc. */
    public String baseUrl() {
        return baseUrlOf(http);
    }

    /** The server's state: users, points, check-ins, uploads, clubs, orders... */
    public Backend state() {
        return backend;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private static String baseUrlOf(HttpServer http) {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(ex, path.substring("/media/".length()));
                return;
            }
            Backend.Reply reply;
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = Backend.Reply.fail(405, "请求方式错误");
            } else {
                Request request = Request.read(ex);
                if (!request.signOk(backend.signKey())) {
                    reply = Backend.Reply.fail(4001, "签名错误");
                } else {
                    reply = backend.call(path, request);
                }
            }
            // The answer always goes with HTTP 200: the app reads its Code, while xUtils would
            // hand any other status to onError.
            sendJson(ex, reply.toJson());
        } catch (RuntimeException e) {
            sendJson(ex, Backend.Reply.fail(500, "服务器错误: " + e).toJson());
        } finally {
            ex.close();
        }
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** GET of a media file with its Content-Length; "Range: bytes=N-" (xUtils' resume) answers 206. */
    private void serveMedia(HttpExchange ex, String name) throws IOException {
        Path file = media.resolve(name).normalize();
        if (!file.startsWith(media) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        byte[] data = Files.readAllBytes(file);
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
        }
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", contentType(name));
        headers.set("Accept-Ranges", "bytes");
        int length = data.length - from;
        if (from > 0) {
            headers.set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, length);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".html")) return "text/html;charset=UTF-8";
        return "application/octet-stream";
    }

    /** Upper-case hex MD5 of the UTF-8 bytes, as XUtil signs (Util.getMd5(..).toUpperCase()). */
    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One API request: its parameters (form or JSON body), the JSON body and the two headers. */
    public static final class Request {
        /** Form parameters in order, a name sent more than once ("uids[]") with every value. */
        final Map<String, List<String>> params = new LinkedHashMap<>();
        /** The JSON body of md5IntegralPost, or null for a form. */
        final JsonObject json;
        final String token;
        final String device;

        private Request(JsonObject json, String token, String device) {
            this.json = json;
            this.token = token == null ? "" : token;
            this.device = device == null ? "" : device;
        }

        static Request read(HttpExchange ex) throws IOException {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            Headers h = ex.getRequestHeaders();
            String type = h.getFirst("Content-Type");
            Request r;
            if (type != null && type.contains("json")) {
                r = new Request(JsonParser.parseString(body).getAsJsonObject(),
                        h.getFirst("Authorization"), h.getFirst("Authorization-Key"));
                for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        r.add(e.getKey(), e.getValue().getAsString());
                    }
                }
            } else {
                r = new Request(null, h.getFirst("Authorization"), h.getFirst("Authorization-Key"));
                r.addForm(body);
            }
            // The query string of md5Post repeats v, os, timestamp and sign; the body wins.
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                Request q = new Request(null, null, null);
                q.addForm(query);
                for (Map.Entry<String, List<String>> e : q.params.entrySet()) {
                    r.params.putIfAbsent(e.getKey(), e.getValue());
                }
            }
            return r;
        }

        private void addForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                add(k, v);
            }
        }

        private void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        /** The first value of a parameter, or null. */
        public String get(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public List<String> all(String name) {
            List<String> v = params.get(name);
            return v == null ? new ArrayList<>() : v;
        }

        /**
         * XUtil's sign: upper-case MD5 of the key + the case-insensitively sorted "name+value" of
         * every signed parameter. md5PostUserReview leaves "v" and the array out of the sort and
         * appends "uids[]" + "id1,id2" + "v" + version. For a JSON body only the form parameters
         * merged into it are signed, not the InsertUserJson fields.
         */
        boolean signOk(String key) {
            String sign = get("sign");
            if (sign == null) return false;
            String arrayName = null;
            List<String> pairs = new ArrayList<>();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                String k = e.getKey();
                if (k.equals("sign") || (json != null && JSON_BODY_KEYS.contains(k))) continue;
                if (k.endsWith("[]")) {
                    arrayName = k;
                    continue;
                }
                pairs.add(k + e.getValue().get(0));
            }
            if (arrayName != null) {
                pairs.remove("v" + get("v"));
            }
            String[] sorted = pairs.toArray(new String[0]);
            Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
            StringBuilder s = new StringBuilder(key);
            for (String p : sorted) s.append(p);
            if (arrayName != null) {
                s.append(arrayName).append(String.join(",", all(arrayName))).append("v").append(get("v"));
            }
            return md5(s.toString()).equalsIgnoreCase(sign);
        }
    }

    /** Starts the server alone: java ... stub.server.StubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("stub server: " + server.baseUrl()
                + "  (set the app's ChangeUrl to this; Ctrl-C stops it)");
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
}
