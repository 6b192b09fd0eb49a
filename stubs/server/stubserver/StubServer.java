/*
 * Stand-in for the app's servers (api.example and app-server.example), on this machine: the JDK's
 * HTTP server answering every call of BaseApi from a store of its own. The store is a folder
 * (stubs/server/store by default): config.json (config values by ckey), update.json (the newest
 * version), templates.json (the template list) and files/ (pictures and the APK it serves). It is
 * copied to a work folder first; uploads and feedback are written there.
 * Run alone: java stubserver.StubServer [port] [store folder] [work folder].
 */
package stubserver;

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
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

public class StubServer {

    private final HttpServer server;
    private final Path source;
    private final Path store;
    private final Gson gson = new Gson();

    /**
     * Starts on the loopback address (port 0 picks a free one) with a fresh copy of the store.
     */
    public StubServer(int port, Path source, Path work) throws IOException {
        this.source = source;
        store = work;
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(Path work) throws IOException {
        return new StubServer(0, Paths.get("stubs/server/store"), work);
    }

    /**
     * The base address, e.g. http://127.0.0.1:40000/.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public Path store() {
        return store;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Starts the store again from its source.
     */
    public synchronized void reset() throws IOException {
        if (Files.exists(store)) {
            try (Stream<Path> paths = Files.walk(store)) {
                paths.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        copy(source, store);
    }

    public JsonElement read(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(store.resolve(name)), StandardCharsets.UTF_8));
    }

    public void write(String name, JsonElement json) throws IOException {
        Files.write(store.resolve(name), gson.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(Path source, Path target) throws IOException {
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path to = target.resolve(source.relativize(path).toString());
                if (Files.isDirectory(path)) Files.createDirectories(to);
                else Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("/files/")) {
                Path file = store.resolve("files").resolve(path.substring("/files/".length())).normalize();
                if (!file.startsWith(store.resolve("files")) || !Files.isRegularFile(file)) {
                    send(exchange, 404, "application/octet-stream", new byte[0]);
                } else {
                    send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
                }
            } else if (path.equals("/picture-edit/app/getExact")) {
                JsonObject config = read("config.json").getAsJsonObject();
                JsonObject reply = new JsonObject();
                String ckey = query.get("ckey");
                if (ckey != null && config.has(ckey)) {
                    reply.addProperty("ret", "0");
                    JsonObject data = new JsonObject();
                    data.addProperty("val", config.get(ckey).getAsString());
                    reply.add("data", data);
                } else {
                    reply.addProperty("ret", "1");
                }
                json(exchange, reply);
            } else if (path.equals("/picture-edit/app/info")) {
                JsonObject data = read("update.json").getAsJsonObject();
                String apk = data.get("downloadUrl").getAsString();
                if (!apk.isEmpty() && !apk.contains("://")) data.addProperty("downloadUrl", url() + "files/" + apk);
                json(exchange, reply(0, "ok", data));
            } else if (path.endsWith("/qrcode/list")) {
                String category = query.getOrDefault("category", "");
                JsonArray list = new JsonArray();
                for (JsonElement item : read("templates.json").getAsJsonArray()) {
                    JsonObject template = item.getAsJsonObject().deepCopy();
                    if (!category.isEmpty() && !category.equals(template.get("category").getAsString())) continue;
                    template.addProperty("titlePage", url() + "files/" + template.get("titlePage").getAsString());
                    template.addProperty("backImageAddress", url() + "files/" + template.get("backImageAddress").getAsString());
                    list.add(template);
                }
                json(exchange, reply(0, "ok", list));
            } else if (path.endsWith("/qrcode/add") && "POST".equals(exchange.getRequestMethod())) {
                json(exchange, addTemplate(exchange));
            } else if (path.endsWith("/qrcode/feedbackAdd") && "POST".equals(exchange.getRequestMethod())) {
                JsonObject feedback = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!feedback.has("content") || feedback.get("content").getAsString().trim().isEmpty()) {
                    json(exchange, reply(1, "反馈内容不能为空", null));
                    return;
                }
                Path file = store.resolve("feedback.json");
                JsonArray all = Files.exists(file) ? read("feedback.json").getAsJsonArray() : new JsonArray();
                all.add(feedback);
                write("feedback.json", all);
                json(exchange, reply(0, "ok", null));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * Stores an uploaded template: its cover and background files and its fields, the QR code
     * settings listed back as qrcodeConfigStr.
     */
    private JsonObject addTemplate(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = type == null || !type.contains("boundary=") ? null : type.substring(type.indexOf("boundary=") + 9);
        if (boundary == null) return reply(1, "not multipart", null);
        Map<String, byte[]> parts = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();
        Multipart.parse(body(exchange), boundary, parts, fileNames);
        if (!fileNames.containsKey("titlePage") || !fileNames.containsKey("backImageAddress")) {
            return reply(1, "cover and background are needed", null);
        }
        JsonObject template = new JsonObject();
        long id = System.currentTimeMillis();
        for (String file : new String[]{"titlePage", "backImageAddress"}) {
            String name = "upload-" + id + "-" + file + extension(fileNames.get(file));
            Files.write(store.resolve("files").resolve(name), parts.get(file));
            template.addProperty(file, name);
        }
        template.addProperty("category", text(parts, "category", ""));
        template.addProperty("qrcodeConfigStr", text(parts, "qrcodeConfig", "{}"));
        for (String field : new String[]{"combine", "rotate", "offsetX", "offsetY", "qrcodeSize", "areaColor", "backType"}) {
            template.addProperty(field, Integer.parseInt(text(parts, field, "0").trim()));
        }
        JsonArray all = read("templates.json").getAsJsonArray();
        all.add(template);
        write("templates.json", all);
        return reply(0, "ok", null);
    }

    private static String extension(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot);
    }

    private static String text(Map<String, byte[]> parts, String name, String fallback) {
        byte[] value = parts.get(name);
        return value == null ? fallback : new String(value, StandardCharsets.UTF_8);
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        if (data != null) reply.add("data", data);
        return reply;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private void json(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json;charset=UTF-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path source = Paths.get(args.length > 1 ? args[1] : "stubs/server/store");
        Path work = Paths.get(args.length > 2 ? args[2] : "target/stub-store");
        StubServer server = new StubServer(port, source, work);
        System.out.println("stub server at " + server.url() + " (store " + work.toAbsolutePath() + ")");
    }
}
