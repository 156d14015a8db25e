package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * A small working stand-in for the app's back end, in memory: form POSTs to /StoreServer/..., /ProductServer/..., /FinanceServer/...
 * are answered by the handlers each area's {@link Api} registers, in the envelope
 * {"ResultCode","Message","Data"}; files (images, small pages) are served under /files/.
 * Requests are handled one at a time, so handlers need no locking.
 */
public class StubServer {

    /** Every area of the back end, once each. */
    static final List<Api> APIS = Arrays.<Api>asList(new LoginApi(), new AccountApi(), new CatalogApi(), new GoodsApi(), new ProfileApi(),
            new ShopApi(), new FinanceApi(), new CardApi(), new TaskApi());

    /** Answers one request. */
    public interface Handler {
        Reply handle(Request req) throws Exception;
    }

    private final HttpServer http;
    private final String url;
    private final Data data;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Random random = new Random();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        data = Data.load(url);
        for (Api api : APIS) {
            api.register(this);
        }
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a freshly seeded server on the port (0 = a free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** Runs the server alone: port from args[0] or the system property "port", default 8080. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("port", 8080);
        StubServer s = start(port);
        log("listening at " + s.url() + " (seed account 13800138000 / 123456)");
        new CountDownLatch(1).await();
    }

    /** e.g. http://127.0.0.1:8080 */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public Data data() {
        return data;
    }

    /** Registers the handler of a path, e.g. "/StoreServer/Login/UserLogin". */
    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** "Sends" a new 5-digit SMS code to the phone: it goes to the log and to lastSmsCode. */
    public String sendSmsCode(String phone) {
        String code = String.format("%05d", random.nextInt(100000));
        smsCodes.put(phone, code);
        log("SMS code for " + phone + ": " + code);
        return code;
    }

    /** The last code sent to the phone, or null. */
    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Keeps a file (e.g. an upload) and returns its full URL, url() + "/files/" + name. */
    public String putFile(String name, byte[] bytes) {
        files.put(name, bytes);
        return fileUrl(name);
    }

    public String fileUrl(String name) {
        return url + "/files/" + name;
    }

    static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            if (path.startsWith("/upload/")) { // uploads (ProfileApi), kept by putFile("upload/...")
                serveFile(ex, path.substring(1));
                return;
            }
            Handler h = handlers.get(path);
            if (h == null) {
                log(ex.getRequestMethod() + " " + path + " -> 404");
                send(ex, 404, "text/plain", ("no handler for " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request req = Request.parse(this, ex);
            Reply reply;
            try {
                reply = h.handle(req);
            } catch (Exception e) {
                e.printStackTrace();
                reply = Reply.fail("1001", "Server error: " + e);
            }
            String json = reply.toJson();
            log(path + " " + req.params() + (req.uploads().isEmpty() ? "" : " files " + req.uploads().keySet()) + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
            send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Files kept by putFile, else resources under stubserver/files/, else a plain picture for image names. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = files.get(name);
        if (bytes == null) {
            try (InputStream in = StubServer.class.getResourceAsStream("files/" + name)) {
                if (in != null) {
                    bytes = readAll(in);
                }
            }
        }
        if (bytes == null && name.matches("(?i).*\\.(png|jpe?g|gif)")) {
            bytes = placeholderPng(name);
        }
        if (bytes == null) {
            send(ex, 404, "text/plain", ("no file " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(name);
        send(ex, 200, type != null ? type : "application/octet-stream", bytes);
    }

    private static byte[] placeholderPng(String name) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.9f);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
