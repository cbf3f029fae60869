/*
 * The replacement of the school server, which cannot be had: a small HTTP server on loopback that
 * keeps its state in memory, seeded from seed.json beside this file, and answers in the envelope
 * that the app's HttpHelper parses ({"code":200|201|4xx,"msg":...,"data":...}). Each area of the
 * app registers its requests (and its web pages, answered as HTML) from its own class (see start).
 *
 * Run alone: mvn -q compile exec:java -Dexec.mainClass=schoolserver.SchoolServer [-Dexec.args=PORT]
 */
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SchoolServer {

    public static final int DEFAULT_PORT = 8765;

    /** One request: its parameters (query and form) in, an envelope out. */
    public interface Endpoint {
        Map<String, Object> handle(Map<String, String> params);
    }

    /** One web page: its parameters in, HTML out. */
    public interface Page {
        String html(Map<String, String> params);
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger fileCount = new AtomicInteger();
    /** The data the requests read and change. */
    public final JsonObject data;

    private SchoolServer(int port) throws IOException {
        try (InputStream seed = SchoolServer.class.getResourceAsStream("seed.json")) {
            data = JsonParser.parseReader(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (Map.Entry<String, JsonElement> file : data.getAsJsonObject("files").entrySet()) {
            files.put(file.getKey(), file.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    /** Starts a server with a fresh copy of the seed data. */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer server = new SchoolServer(port);
        UserApi.register(server);
        PracticeApi.register(server);
        MarkingApi.register(server);
        GrowthApi.register(server);
        WrongBookApi.register(server);
        ExerciseApi.register(server);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public void page(String path, Page page) {
        pages.put(path, page);
    }

    public static Map<String, Object> ok(Object data) {
        return envelope(200, "成功", data);
    }

    public static Map<String, Object> noData(String msg) {
        return envelope(201, msg, null);
    }

    public static Map<String, Object> fail(String msg) {
        return envelope(400, msg, null);
    }

    private static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("code", code);
        reply.put("msg", msg);
        reply.put("data", data);
        return reply;
    }

    /** The first item whose field has the value, or null. */
    public static JsonObject find(JsonArray items, String field, String value) {
        for (JsonElement element : items) {
            if (element.getAsJsonObject().get(field).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** A stored upload's or seed file's bytes. */
    public byte[] file(String key) {
        return files.get(key);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("file/")) {
                byte[] file = files.get(path.substring("file/".length()));
                if (file == null) {
                    send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/octet-stream", file);
                }
                return;
            }
            Map<String, Object> reply;
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (path.equals("upload")) {
                reply = upload(contentType, body);
            } else {
                Endpoint endpoint = endpoints.get(path);
                if (endpoint == null && !pages.containsKey(path)) {
                    send(exchange, 404, "text/plain", ("no request " + path).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> params = new HashMap<>();
                parseForm(exchange.getRequestURI().getRawQuery(), params);
                if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                if (endpoint == null) {
                    String html;
                    synchronized (data) {
                        html = pages.get(path).html(params);
                    }
                    send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                    return;
                }
                synchronized (data) {
                    reply = endpoint.handle(params);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Keeps the multipart body's one file, and answers with the key it is stored under. */
    private Map<String, Object> upload(String contentType, byte[] body) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return fail("没有文件");
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int headerStart = text.indexOf(boundary);
        int dataStart = text.indexOf("\r\n\r\n", headerStart) + 4;
        int dataEnd = text.indexOf("\r\n" + boundary, dataStart);
        if (headerStart < 0 || dataStart < 4 || dataEnd < 0) {
            return fail("没有文件");
        }
        String headers = text.substring(headerStart, dataStart);
        int nameAt = headers.indexOf("filename=\"");
        String name = nameAt < 0 ? "" : headers.substring(nameAt + 10, headers.indexOf('"', nameAt + 10));
        int dot = name.lastIndexOf('.');
        String key = "upload" + fileCount.incrementAndGet() + (dot < 0 ? "" : name.substring(dot));
        files.put(key, Arrays.copyOfRange(body, dataStart, dataEnd));
        Map<String, Object> uploaded = new LinkedHashMap<>();
        uploaded.put("url", key);
        return ok(uploaded);
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("School server on http://127.0.0.1:" + port + "/");
    }
}
