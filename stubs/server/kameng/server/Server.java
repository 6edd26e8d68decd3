// Stand-in for the shop's back end: a plain HTTP server (the JDK's com.sun.net.httpserver) that
// answers the app's form-encoded POSTs at /app/<key>.app with JSON {"mb":{"code","message"},...},
// checks each call's sign and userMess token, and serves the GET files the replies name (directory
// icons, banners, QR codes, the update file, the shared news page).
package kameng.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class Server {

    /** An answer other than 1000: the code and the text for mb.message. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Handler {
        JsonObject handle(Req q);
    }

    /** sign: the param names whose values the app concatenates ("=x" is the literal x); null = unsigned. */
    record Route(boolean token, String sign, Handler handler) {
    }

    static class Req {
        final Map<String, String> p;
        final String base;
        Store.User user;

        Req(Map<String, String> p, String base) {
            this.p = p;
            this.base = base;
        }

        String get(String key) {
            String v = p.get(key);
            return v == null ? "" : v;
        }

        String need(String key) {
            String v = get(key);
            if (v.trim().isEmpty()) throw new Fail("2000", "参数不完整");
            return v;
        }

        int num(String key) {
            try {
                return Integer.parseInt(need(key).trim());
            } catch (NumberFormatException e) {
                throw new Fail("2000", "参数格式错误");
            }
        }
    }

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    final Store store;
    final Map<String, Route> routes = new HashMap<>();

    private Server(int port, Store store) throws IOException {
        this.store = store;
        new Shop(store).register(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the back end on 127.0.0.1 (port 0 = a free port), seeded from the kameng.seed file. */
    public static Server start(int port) {
        try {
            Path seed = Path.of(System.getProperty("kameng.seed", "stubs/server/seed.json"));
            return new Server(port, Store.load(seed));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("kameng.port", 8080);
        Server server = start(port);
        System.out.println("kameng back end at " + server.baseUrl() + " (add \"127.0.0.1:"
                + server.http.getAddress().getPort() + "\" as the main site)");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host : baseUrl();
            Map<String, String> params = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), params);
            if (path.startsWith("/app/") && path.endsWith(".app") && !path.equals("/app/viewAnnouncementInfoApp.app")) {
                parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
                JsonObject out = call(path.substring(5, path.length() - 4), params, base);
                send(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else {
                file(ex, path, params.get("infoId"));
            }
        } finally {
            ex.close();
        }
    }

    JsonObject call(String key, Map<String, String> params, String base) {
        JsonObject out;
        try {
            Route route = routes.get(key);
            if (route == null) throw new Fail("2000", "接口不存在");
            if (route.sign() != null) {
                StringBuilder s = new StringBuilder();
                for (String name : route.sign().split(" "))
                    s.append(name.startsWith("=") ? name.substring(1) : params.get(name));
                if (!md5(s.toString()).equals(params.get("sign"))) throw new Fail("2000", "签名错误");
            }
            Req q = new Req(params, base);
            synchronized (store) {
                if (route.token()) {
                    Integer id = store.tokens.get(params.get("userMess"));
                    if (id == null) throw new Fail("4000", "登录已失效，请重新登录");
                    q.user = store.user(id);
                }
                out = route.handler().handle(q);
            }
            JsonObject mb = new JsonObject();
            mb.addProperty("code", "1000");
            mb.add("message", out.has("mb") ? out.getAsJsonObject("mb").get("message") : new JsonPrimitive("成功"));
            if (out.has("pageCount")) mb.add("pageCount", out.get("pageCount"));
            JsonObject reply = new JsonObject();
            reply.add("mb", mb);
            for (Map.Entry<String, JsonElement> e : out.entrySet()) if (!e.getKey().equals("mb")) reply.add(e.getKey(), e.getValue());
            return reply;
        } catch (Fail f) {
            out = fail(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = fail("5000", "服务器错误");
        }
        return out;
    }

    private static JsonObject fail(String code, String message) {
        JsonObject mb = new JsonObject();
        mb.addProperty("code", code);
        mb.addProperty("message", message.replace(']', '】'));
        JsonObject out = new JsonObject();
        out.add("mb", mb);
        return out;
    }

    private void file(HttpExchange ex, String path, String infoId) throws IOException {
        String name = path.substring(1);
        byte[] body = null;
        String type = "image/png";
        synchronized (store) {
            if (path.equals("/app/viewAnnouncementInfoApp.app")) {
                type = "text/html; charset=UTF-8";
                for (Store.News n : store.news)
                    if (String.valueOf(n.id).equals(infoId))
                        body = ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + n.title
                                + "</title></head><body><h3>" + n.title + "</h3><p>" + n.time + "</p>" + n.content
                                + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else if (name.startsWith("qr/") && name.endsWith(".png")
                    && store.recharges.containsKey(name.substring(3, name.length() - 4))) {
                // A payment QR from a live back end encodes a payment link; this image has finder
                // squares but random modules and no format data, so a scanner reads nothing from
                // it.
                body = png(name, true);
            } else if (store.banners.contains(name)
                    || store.directories.stream().anyMatch(d -> name.equals(d.imageUrl))) {
                // Banners and directory icons come out as flat colour squares picked from the
                // name, not pictures.
                body = png(name, false);
            } else if (store.versions.stream().anyMatch(v -> name.equals(v.file))) {
                type = "application/vnd.android.package-archive";
                body = ("update package " + name + " (a placeholder file, not an installable APK)\n")
                        .getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) send(ex, 404, "text/plain; charset=UTF-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    /** A small PNG: one solid colour picked from the name, or (qr) a black-and-white module grid. */
    static byte[] png(String name, boolean qr) throws IOException {
        int size = qr ? 132 : 96;
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Random r = new Random(name.hashCode());
        int colour = Color.HSBtoRGB(r.nextFloat(), 0.55f, 0.85f);
        for (int x = 0; x < size; x++)
            for (int y = 0; y < size; y++) img.setRGB(x, y, qr ? 0xFFFFFF : colour);
        if (qr) {
            for (int mx = 0; mx < 29; mx++)
                for (int my = 0; my < 29; my++) {
                    boolean finder = (mx < 7 || mx > 21) && my < 7 || mx < 7 && my > 21;
                    int fx = mx > 21 ? mx - 22 : mx, fy = my > 21 ? my - 22 : my;
                    boolean dark = finder ? Math.max(Math.abs(fx - 3), Math.abs(fy - 3)) != 2 : r.nextBoolean();
                    if (dark)
                        for (int x = 0; x < 4; x++)
                            for (int y = 0; y < 4; y++) img.setRGB(8 + mx * 4 + x, 8 + my * 4 + y, 0);
                }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
