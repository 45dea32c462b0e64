/*
 * Stand-in for the app's own servers (config, material lists, item by id, recommendations, search, music, uploads,
 * fonts, server country, play info), which cannot be reached here. A small HTTP server on a free 127.0.0.1 port,
 * built on the JDK's com.sun.net.httpserver. Every answer is computed by an endpoint handler from the data files in
 * stubs/standin/data. Handlers are the classes of package `standin` that implement Endpoints; each registers its
 * routes in register(server). How a test starts it and points the app at it: /work/brief/standin.md.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.GZIPOutputStream;

public final class StandInServer {

    /** One route's work: computes the reply (a Reply, or any object sent as JSON) from the request. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final ExecutorService executor;
    private final File dataDir;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private final Map<String, Object> state = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();

    private StandInServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
    }

    /** Starts a server on a free port of 127.0.0.1 with every Endpoints class of package standin registered. */
    public static StandInServer start() {
        try {
            StandInServer s = new StandInServer(findDataDir());
            s.get("/files/*", req -> Reply.file(s.file(req.path.substring(1))));
            for (Endpoints e : discover()) {
                e.register(s);
            }
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Runs a server on its own until the process is stopped (README: how to start the stand-in server). */
    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start();
        System.out.println("stand-in server at " + s.url() + " (data " + s.dataDir + ")");
        Thread.currentThread().join();
    }

    private static StandInServer shared;

    /**
     * The one server of this class loader, started on first use and kept for the run. Tests use it where the app
     * keeps API objects made for one base URL in static fields (ApiProvider, the HttpMaster objects). It also sets the
     * JVM property "app.local_server" to its URL, which the app's host setting (EnvSettingHelper) falls back to.
     */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = start();
            System.setProperty("app.local_server", shared.url());
        }
        return shared;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Base URL, e.g. http://127.0.0.1:40123 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Registers a route. A path ending in "/*" matches every path below it; later registrations replace earlier. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public void get(String path, Handler handler) {
        route("GET", path, handler);
    }

    public void post(String path, Handler handler) {
        route("POST", path, handler);
    }

    /** GET and POST alike (clients that send the same parameters either way). */
    public void any(String path, Handler handler) {
        route("GET", path, handler);
        route("POST", path, handler);
    }

    /** Every request received so far, oldest first. */
    public List<Request> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** The latest request to a path, or null. */
    public Request lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Mutable per-server state a handler keeps between requests (favourites, config versions...). */
    @SuppressWarnings("unchecked")
    public <T> T state(String key, java.util.function.Supplier<T> initial) {
        return (T) state.computeIfAbsent(key, k -> initial.get());
    }

    /** A file of the data folder. */
    public File file(String relative) {
        return new File(dataDir, relative);
    }

    /** Parses data/NAME.json; "{base}" in the text becomes this server's URL, so data can link to /files/... */
    public JsonElement data(String name) {
        try {
            String text = new String(Files.readAllBytes(file(name + ".json").toPath()), StandardCharsets.UTF_8);
            return new JsonParser().parse(text.replace("{base}", url()));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data " + name + " unreadable", e);
        }
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Request req = Request.read(ex);
            requests.add(req);
            Handler h = find(req.method, req.path);
            if (h == null) {
                reply = Reply.status(404, Collections.singletonMap("message", "no stand-in route " + req.method + " " + req.path));
            } else {
                Object out = h.handle(req);
                reply = out instanceof Reply ? (Reply) out : Reply.json(out);
            }
            if (reply.body.length > 0 && reply.gzipAllowed && req.acceptsGzip()) {
                reply = reply.gzipped();
            }
        } catch (Throwable t) {
            reply = Reply.status(500, Collections.singletonMap("message", String.valueOf(t)));
        }
        try {
            for (Map.Entry<String, String> h : reply.headers.entrySet()) {
                ex.getResponseHeaders().set(h.getKey(), h.getValue());
            }
            ex.getResponseHeaders().set("Content-Type", reply.contentType);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) {
                try (OutputStream os = ex.getResponseBody()) {
                    os.write(reply.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Handler find(String method, String path) {
        Handler h = routes.get(method + " " + path);
        String p = path;
        while (h == null && p.lastIndexOf('/') >= 0) {
            p = p.substring(0, p.lastIndexOf('/'));
            h = routes.get(method + " " + p + "/*");
        }
        return h;
    }

    private static File findDataDir() {
        String prop = System.getProperty("standin.data");
        if (prop != null) {
            return new File(prop);
        }
        for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/standin/data");
            if (f.isDirectory()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/standin/data not found above " + System.getProperty("user.dir"));
    }

    /** The Endpoints classes of package standin, found on the class path (folder or jar). */
    private static List<Endpoints> discover() throws IOException {
        ClassLoader cl = StandInServer.class.getClassLoader();
        List<String> names = new ArrayList<>();
        Enumeration<URL> urls = cl.getResources("standin");
        while (urls.hasMoreElements()) {
            URL u = urls.nextElement();
            if ("file".equals(u.getProtocol())) {
                String[] files = new File(URLDecoder.decode(u.getPath(), "UTF-8")).list();
                for (String f : files == null ? new String[0] : files) {
                    names.add(f);
                }
            } else if ("jar".equals(u.getProtocol())) {
                JarFile jar = ((JarURLConnection) u.openConnection()).getJarFile();
                for (Enumeration<JarEntry> en = jar.entries(); en.hasMoreElements(); ) {
                    String n = en.nextElement().getName();
                    if (n.startsWith("standin/") && n.indexOf('/', 8) < 0) {
                        names.add(n.substring(8));
                    }
                }
            }
        }
        Collections.sort(names);
        List<Endpoints> found = new ArrayList<>();
        for (String n : names) {
            if (!n.endsWith(".class") || n.contains("$")) {
                continue;
            }
            try {
                Class<?> c = Class.forName("standin." + n.substring(0, n.length() - 6), true, cl);
                if (Endpoints.class.isAssignableFrom(c) && !c.isInterface()) {
                    found.add((Endpoints) c.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("stand-in handler " + n + " cannot be made", e);
            }
        }
        return found;
    }

    /** A received request: method, path, query and form parameters, headers and body. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params;
        public final Map<String, String> headers;
        public final byte[] body;

        private Request(String method, String path, Map<String, List<String>> params, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
            this.body = body;
        }

        static Request read(HttpExchange ex) throws IOException {
            Map<String, List<String>> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
                headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = headers.get("content-type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            return new Request(ex.getRequestMethod().toUpperCase(), ex.getRequestURI().getPath(), params, headers, body);
        }

        /** First value of a query/form parameter, or null. */
        public String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        /** First present parameter of several names the clients use for one thing, else def. */
        public String param(String def, String... names) {
            for (String n : names) {
                String v = param(n);
                if (v != null && !v.isEmpty()) {
                    return v;
                }
            }
            return def;
        }

        public int intParam(int def, String... names) {
            String v = param(null, names);
            try {
                return v == null ? def : Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body parsed as JSON (null when empty). */
        public JsonElement json() {
            String t = bodyText().trim();
            return t.isEmpty() ? null : new JsonParser().parse(t);
        }

        boolean acceptsGzip() {
            String a = header("Accept-Encoding");
            return a != null && a.toLowerCase().contains("gzip");
        }

        private static void parseQuery(String raw, Map<String, List<String>> into) throws IOException {
            if (raw == null || raw.isEmpty()) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    /** What a handler answers: status, content type, body bytes and extra headers. */
    public static final class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        private boolean gzipAllowed = true;

        public Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Reply json(Object value) {
            String text = value instanceof String ? (String) value : GSON.toJson(value);
            return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Reply status(int status, Object value) {
            return new Reply(status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        /** A data file as is (404 when absent); zips, images and audio are never gzipped. */
        public static Reply file(File f) throws IOException {
            if (!f.isFile()) {
                return status(404, Collections.singletonMap("message", "no file " + f.getName()));
            }
            String n = f.getName().toLowerCase();
            String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") ? "image/jpeg"
                    : n.endsWith(".zip") ? "application/zip" : n.endsWith(".wav") ? "audio/wav"
                    : n.endsWith(".mp3") ? "audio/mpeg" : n.endsWith(".json") ? "application/json"
                    : "application/octet-stream";
            Reply r = new Reply(200, type, Files.readAllBytes(f.toPath()));
            r.gzipAllowed = type.endsWith("json");
            return r;
        }

        Reply gzipped() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
                gz.write(body);
            }
            Reply r = new Reply(status, contentType, bytes.toByteArray());
            r.headers.putAll(headers);
            r.headers.put("Content-Encoding", "gzip");
            return r;
        }
    }
}
