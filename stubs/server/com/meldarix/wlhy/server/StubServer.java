package com.meldarix.wlhy.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end, which can't be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1 at the port of the setting {@code server.port}
 * (system property, default 18080). It keeps an in-memory store loaded at start from the JSON
 * files under {@code server.data} (default stubs/server/data) and computes every reply from that
 * store and the request. Each area of the app adds its endpoints as a {@link Module}.
 *
 * Start: {@code java -cp <app class path> com.meldarix.wlhy.server.StubServer} (see README).
 */
public final class StubServer {

    /** A group of endpoints; registers its routes and loads its part of the store. */
    public interface Module {
        void register(StubServer server);
    }

    /** Answers one request; a returned Map or List is sent as JSON, a {@link Reply} as it is. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Whole numbers (all numbers of the store are Double) are written without ".0". */
    public static final Gson GSON = new GsonBuilder().serializeNulls()
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (value, type, context) ->
                    value == Math.rint(value) && Math.abs(value) < 1e15 ? new JsonPrimitive(value.longValue()) : new JsonPrimitive(value))
            .create();

    private final int port;
    private final File dataDir;
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> methods = new LinkedHashMap<>();
    private final Map<Class<?>, Module> modules = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService executor;

    public StubServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
        // one line per area: add(new XxxApi());
        add(new CoreApi());
        add(new FeedbackApi());
        add(new PelmelixApi());
        add(new AlbetorApi());
        add(new StartApi());
        add(new Orders2Api());
        add(new RegistApi());
        add(new OrdersApi());
        add(new CarDriverApi());
    }

    private void add(Module module) {
        modules.put(module.getClass(), module);
        module.register(this);
    }

    /** The registered module of that class, for modules that read another area's store. */
    public <T extends Module> T module(Class<T> type) {
        return type.cast(modules.get(type));
    }

    public static StubServer fromSettings() {
        return new StubServer(Integer.parseInt(System.getProperty("server.port", "18080")),
                new File(System.getProperty("server.data", "stubs/server/data")));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = fromSettings().start();
        System.out.println("stub server on http://127.0.0.1:" + server.port + "/");
    }

    public synchronized StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
            executor.shutdownNow();
        }
    }

    public int port() {
        return port;
    }

    /**
     * Path without leading slash, e.g. "api/AppService/pendingTip"; a path ending in "/" also
     * answers every path below it that has no route of its own.
     */
    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /**
     * A method of the app's ClientAPI protocol ("Svc.fn"), called through the encrypted "en" host
     * or the plain apim/base/batch hosts (see CoreApi). The handler reads its parameters with
     * request.param(name) (values other than strings as JSON text) and answers an envelope.
     */
    public void method(String name, Handler handler) {
        methods.put(name, handler);
    }

    Handler method(String name) {
        return name == null ? null : methods.get(name);
    }

    /** The JSON file data/NAME.json as mutable maps and lists (numbers as Double). */
    public Map<String, Object> load(String name) {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, name + ".json").toPath())) {
            Map<String, Object> data = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, Object>>() { }.getType());
            return data == null ? new LinkedHashMap<>() : data;
        } catch (IOException e) {
            throw new IllegalStateException("stub server data " + name + ": " + e.getMessage(), e);
        }
    }

    /** The bytes of data/NAME, a file the file store starts with (beside the JSON files). */
    public byte[] loadFile(String name) {
        try {
            return Files.readAllBytes(new File(dataDir, name).toPath());
        } catch (IOException e) {
            throw new IllegalStateException("stub server file " + name + ": " + e.getMessage(), e);
        }
    }

    public static void log(String message) {
        System.out.println("[stub server] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            Handler handler = routes.get(request.path);
            for (int i = request.path.lastIndexOf('/'); handler == null && i >= 0; i = request.path.lastIndexOf('/', i - 1)) {
                handler = routes.get(request.path.substring(0, i + 1));
            }
            if (handler == null) {
                reply = Reply.text(404, "no such endpoint: " + request.path);
            } else {
                Object result;
                synchronized (this) {
                    result = handler.handle(request);
                }
                reply = result instanceof Reply ? (Reply) result : Reply.json(result);
            }
        } catch (Exception e) {
            log("error on " + exchange.getRequestURI() + ": " + e);
            reply = Reply.text(500, String.valueOf(e));
        }
        for (Map.Entry<String, String> header : reply.headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** One HTTP request: its path, query and form fields, multipart files, headers and cookies. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        /** Form fields: url-encoded body or the plain parts of a multipart body. */
        public final Map<String, String> form = new LinkedHashMap<>();
        /** Multipart file parts: field name to its files in order. */
        public final Map<String, List<Upload>> files = new LinkedHashMap<>();
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath();
            path = raw.replaceFirst("^/+", "");
            query = parseForm(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = header("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0 && (type == null || type.startsWith("application/x-www-form-urlencoded"))) {
                form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String cookie(String name) {
            List<String> cookies = exchange.getRequestHeaders().get("Cookie");
            if (cookies == null) {
                return null;
            }
            for (String line : cookies) {
                for (String part : line.split(";")) {
                    String[] kv = part.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(name)) {
                        return kv[1];
                    }
                }
            }
            return null;
        }

        /** A form field, else a query parameter, else null. */
        public String param(String name) {
            String value = form.get(name);
            return value != null ? value : query.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        static Map<String, String> parseForm(String raw) {
            Map<String, String> map = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) {
                return map;
            }
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return map;
        }

        private void parseMultipart(String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                start += 2; // CRLF after the delimiter
                int next = indexOf(body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    files.computeIfAbsent(name, k -> new ArrayList<>()).add(new Upload(fileName, content));
                } else if (name != null) {
                    form.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /** One uploaded file of a multipart request. */
    public static final class Upload {
        public final String fileName;
        public final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** A reply with its status, headers and body. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json;charset=UTF-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply text(int status, String text) {
            return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
