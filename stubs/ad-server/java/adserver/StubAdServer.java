/*
 * StubAdServer: a plain local stand-in for the SDK's ad server, used by the tests and the example app.
 * It is not a rebuild of the real service: it answers the endpoints of the protocol from a
 * folder of response files and records every request it gets, so a run can check what the SDK sent.
 *
 * Folder layout (see stubs/ad-server/sample/):
 *   ad/{placement}.json        GET /ad/req?placement={placement}
 *   rec/{placement}.json       GET /ct/rec/{app}/{placement}[?videoId=...]
 *   featured/{placement}.json  GET /ct/rec/{app}/{placement}?videoId=featured (discovery-center featured unit)
 *   errors/{placement}.json    answer for a placement with no ad/rec/featured file; else errors/error_no_ads.json
 *   more/{name}.json           GET /more/{name}   (moreAdsUrl / moreConentUrl pages)
 *   vast/{name}.xml            GET /vast/{name}   (markupUrl, VASTAdTagURI)
 *   poll/{name}.json           GET /poll/{name}   (pollingUrl)
 *   img/*, media/*             GET /img/{file}, /media/{file} (bytes as they are; the query is ignored)
 *   session.json               POST/PUT /app/sess/{app} (default {"sessionId":"stub-session","pingInterval":60})
 * Other routes: GET /click/{bundle} -> 302 /click/{bundle}/hop -> 302 market://details?id={bundle};
 * GET /web/... -> small HTML page; GET /track/..., GET /ad/cnv/... -> 200; any POST/PUT/DELETE -> 200 "{}".
 * Text files (.json, .xml, .html) get "{base}" replaced by the base URL and "{placement}" by the placement.
 *
 * Run: java -cp <classes> adserver.StubAdServer <responses folder> [port]   (prints the base URL)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubAdServer {

    /** One request as received: the path is decoded, the query raw (null when absent). */
    public record Recorded(String method, String path, String query, Map<String, List<String>> headers, String body) {

        /** First value of a header, any case; null when absent. */
        public String header(String name) {
            List<String> values = headers.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** Decoded value of a query parameter; null when absent. */
        public String param(String name) {
            return params(query).get(name);
        }
    }

    private record Canned(int status, String body) {
    }

    private final File dir;
    private final int requestedPort;
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Canned> overrides = Collections.synchronizedMap(new LinkedHashMap<>());
    private HttpServer server;
    private ExecutorService executor;

    public StubAdServer(File responsesDir) {
        this(responsesDir, 0);
    }

    public StubAdServer(File responsesDir, int port) {
        this.dir = responsesDir;
        this.requestedPort = port;
    }

    /** Starts a server on 127.0.0.1 with a free port. */
    public static StubAdServer start(File responsesDir) throws IOException {
        return new StubAdServer(responsesDir).start();
    }

    public StubAdServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-ad-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** e.g. "http://127.0.0.1:41234", without a trailing slash. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** All requests so far, oldest first (a copy). */
    public List<Recorded> requests() {
        return new ArrayList<>(requests);
    }

    /** Requests whose method matches (null = any) and whose path starts with the prefix. */
    public List<Recorded> find(String method, String pathPrefix) {
        List<Recorded> result = new ArrayList<>();
        for (Recorded r : requests) {
            if ((method == null || method.equals(r.method())) && r.path().startsWith(pathPrefix)) {
                result.add(r);
            }
        }
        return result;
    }

    /** Waits up to timeoutMillis for a request like find(); returns the first one, or null. */
    public Recorded await(String method, String pathPrefix, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            List<Recorded> found = find(method, pathPrefix);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            if (System.currentTimeMillis() >= end) {
                return null;
            }
            Thread.sleep(20);
        }
    }

    public void clearRequests() {
        requests.clear();
    }

    /**
     * Answers every request whose "path?query" starts with the prefix with this status and body ("{base}" is
     * replaced; null = empty), whatever the method. The first override set that matches wins.
     */
    public void override(String prefix, int status, String body) {
        overrides.put(prefix, new Canned(status, body));
    }

    public void clearOverrides() {
        overrides.clear();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, List<String>> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, List.copyOf(v)));
            requests.add(new Recorded(method, path, query, Collections.unmodifiableMap(headers), body));

            String full = query == null ? path : path + "?" + query;
            synchronized (overrides) {
                for (Map.Entry<String, Canned> e : overrides.entrySet()) {
                    if (full.startsWith(e.getKey())) {
                        String text = e.getValue().body() == null ? "" : fill(e.getValue().body(), null);
                        send(ex, e.getValue().status(), "application/json", text.getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                }
            }
            route(ex, method, path, params(query));
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String method, String path, Map<String, String> q) throws IOException {
        String[] seg = path.split("/");  // "/a/b" -> ["", "a", "b"]
        if (!method.equals("GET")) {
            if (path.startsWith("/app/sess/") && !method.equals("DELETE")) {
                sendFile(ex, new File(dir, "session.json"), null);
            } else {
                sendText(ex, 200, "{}");
            }
        } else if (path.equals("/ad/req")) {
            String placement = q.getOrDefault("placement", "");
            sendPlacement(ex, "ad", placement);
        } else if (path.startsWith("/ct/rec/") && seg.length == 5) {
            String placement = seg[4];
            sendPlacement(ex, "featured".equals(q.get("videoId")) ? "featured" : "rec", placement);
        } else if (path.startsWith("/more/") && seg.length == 3) {
            sendFile(ex, new File(dir, "more/" + seg[2] + ".json"), null);
        } else if (path.startsWith("/vast/") && seg.length == 3) {
            sendFile(ex, new File(dir, "vast/" + seg[2] + ".xml"), null);
        } else if (path.startsWith("/poll/") && seg.length == 3) {
            sendFile(ex, new File(dir, "poll/" + seg[2] + ".json"), null);
        } else if ((path.startsWith("/img/") || path.startsWith("/media/")) && seg.length == 3) {
            sendFile(ex, new File(dir, seg[1] + "/" + seg[2]), null);
        } else if (path.startsWith("/click/") && seg.length == 3) {
            redirect(ex, getBaseUrl() + "/click/" + seg[2] + "/hop");
        } else if (path.startsWith("/click/") && seg.length == 4 && seg[3].equals("hop")) {
            redirect(ex, "market://details?id=" + seg[2]);
        } else if (path.startsWith("/web/")) {
            sendFile(ex, new File(dir, "web/page.html"), null);
        } else if (path.startsWith("/track/") || path.startsWith("/ad/cnv/")) {
            sendText(ex, 200, "{}");
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    private void sendPlacement(HttpExchange ex, String kind, String placement) throws IOException {
        File f = new File(dir, kind + "/" + placement + ".json");
        if (placement.contains("/") || placement.contains("..") || !f.isFile()) {
            f = new File(dir, "errors/" + placement + ".json");
            if (placement.contains("/") || placement.contains("..") || !f.isFile()) {
                f = new File(dir, "errors/error_no_ads.json");
            }
        }
        sendFile(ex, f, placement);
    }

    private void sendFile(HttpExchange ex, File f, String placement) throws IOException {
        if (!f.isFile()) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String name = f.getName();
        if (name.endsWith(".json") || name.endsWith(".xml") || name.endsWith(".html")) {
            String type = name.endsWith(".json") ? "application/json" : name.endsWith(".xml") ? "application/xml" : "text/html";
            send(ex, 200, type, fill(Files.readString(f.toPath()), placement).getBytes(StandardCharsets.UTF_8));
        } else {
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(f.toPath()));
        }
    }

    private String fill(String text, String placement) {
        text = text.replace("{base}", getBaseUrl());
        return placement == null ? text : text.replace("{placement}", placement);
    }

    private void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        send(ex, 302, "text/plain", new byte[0]);
    }

    private static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "application/json", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> result = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                String value = i < 0 ? "" : pair.substring(i + 1);
                result.putIfAbsent(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return result;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: StubAdServer <responses folder> [port]");
            System.exit(2);
        }
        StubAdServer server = new StubAdServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0).start();
        System.out.println(server.getBaseUrl());
    }
}
