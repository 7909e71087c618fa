// Shared plumbing for the stand-ins of the outside servers that cannot be reached from here (own API
// server, Kakao, Tmap, card page): an HTTP server on 127.0.0.1, query parsing, replies, a tiny
// tab-separated data reader and the straight-line distance.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StubServer {
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;

    protected StubServer(int port) {
        this.requestedPort = port;
    }

    /** Handles one request; the exchange is closed afterwards. */
    protected abstract void handle(HttpExchange ex) throws IOException;

    public synchronized void start() {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind 127.0.0.1:" + requestedPort, e);
        }
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "application/json; charset=utf-8", Json.write(Json.obj("error", String.valueOf(e))));
            } finally {
                ex.close();
            }
        });
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public synchronized int port() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    /** Default data directory: stubs/data under the working directory (the project root). */
    static Path dataFile(String name) {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"), name);
    }

    /** Query string split on '&', then on the first '=' of each pair, URL-decoded as UTF-8. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            map.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) { // a stray '%': keep the text as sent
            return s;
        }
    }

    /** The request path without its leading '/'. */
    static String path(HttpExchange ex) {
        String p = ex.getRequestURI().getPath();
        return p.startsWith("/") ? p.substring(1) : p;
    }

    static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    static void sendJson(HttpExchange ex, int status, Object json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", Json.write(json));
    }

    /** Tab-separated sections: "@name TAB col1 TAB col2..." then rows; '#' lines are comments. */
    static Map<String, List<Map<String, String>>> readTsv(Path file) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read stub data file " + file.toAbsolutePath(), e);
        }
        Map<String, List<Map<String, String>>> sections = new LinkedHashMap<>();
        String[] cols = null;
        List<Map<String, String>> rows = null;
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t", -1);
            if (line.startsWith("@")) {
                cols = cells;
                rows = sections.computeIfAbsent(cells[0].substring(1), k -> new ArrayList<>());
            } else if (rows != null) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < cols.length; i++) row.put(cols[i], i - 1 < cells.length ? cells[i - 1].trim() : "");
                rows.add(row);
            }
        }
        return sections;
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    static double toDouble(String s, double def) {
        try {
            double d = Double.parseDouble(s.trim());
            return Double.isFinite(d) ? d : def;
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** "1", "true", "True", "y" -> true; anything else false. */
    static boolean toBool(String s) {
        if (s == null) return false;
        String t = s.trim().toLowerCase();
        return t.equals("1") || t.equals("true") || t.equals("y");
    }

    /** Great-circle distance in metres between two points given in degrees. */
    static double distanceM(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6_371_000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
