// The stand-in server (package stubserver): a replacement for the app's own server, which can't
// be had, written for this project from the app's callers. It keeps its data in memory, routes by
// path alone (the host is ignored), reads parameters from the query, a form body, a JSON body or a
// multipart body, and answers in the envelope that both client stacks read:
//   {"code":200,"msg":"ok","errorCode":1,"message":"ok","data":...}
// A refused request gets HTTP 200 with its own code, errorCode 0 and the message.
// Each area of paths lives in its own class (CommRoutes, AccountRoutes, UploadRoutes, ...) with an
// install() that adds its routes; a new area adds one line to the static block below.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

    /** The system property that points the app at a server. */
    public static final String PROPERTY = "xiaoshi.server";

    /** Routes by exact path; a path ending in "/" also takes every path below it. */
    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();

    /** All routes run one at a time, so the data needs no other locking. */
    static final Object LOCK = new Object();

    private static String base;

    static {
        CommRoutes.install();
        AccountRoutes.install();
        UploadRoutes.install();
        WalletRoutes.install();
        DemandRoutes.install();
        OrderRoutes.install();
        SkillRoutes.install();
        MessageRoutes.install();
        AnswerRoutes.install();
        AssetRoutes.install();
        CourseRoutes.install();
        InfoRoutes.install();
        DiscoverRoutes.install();
    }

    /** Adds a route: an exact path, or a path ending in "/" for everything below it. */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /**
     * Starts the server on a free loopback port (once per JVM; later calls return the same base),
     * sets the system property xiaoshi.server to its base and returns the base, e.g.
     * http://127.0.0.1:34567.
     */
    public static synchronized String start() {
        if (base != null) {
            return base;
        }
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            final HttpServer server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stubserver");
                    t.setDaemon(true);
                    return t;
                }
            }));
            // the dispatcher thread takes its daemon flag from the thread that starts the server,
            // so a daemon thread starts it and the server never keeps the JVM alive by itself
            Thread starter = new Thread(server::start, "stubserver-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            String host = loopback.getHostAddress();
            if (host.contains(":")) {
                host = "[" + host + "]";
            }
            base = "http://" + host + ":" + server.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server did not start", e);
        }
        System.setProperty(PROPERTY, base);
        log("listening on " + base);
        return base;
    }

    /** The base of the running server, or null before start(). */
    public static synchronized String base() {
        return base;
    }

    /** For tests: the last SMS code the server made for this phone (still valid), or null. */
    public static String lastCode(String phone) {
        return CommRoutes.lastSmsCode(phone);
    }

    /** For tests: the code of the last image captcha the server made, or null. */
    public static String lastImageCode() {
        return CommRoutes.lastImageCode();
    }

    /** Starts the server and waits; the app finds it through -Dxiaoshi.server=<the printed base>. */
    public static void main(String[] args) throws InterruptedException {
        String url = start();
        System.out.println("xiaoshi stand-in server: " + url);
        System.out.println("start the app with -D" + PROPERTY + "=" + url);
        new java.util.concurrent.CountDownLatch(1).await();
    }

    /** The server's own log. */
    public static void log(String line) {
        System.out.println("[stubserver] " + line);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Route route = find(path);
            Object answer;
            if (route == null) {
                log(exchange.getRequestMethod() + " " + path + ": no such path");
                answer = envelope(404, "服务器暂不支持此功能（" + path + "）", null);
            } else {
                Req req = new Req(exchange, path);
                log(req.method + " " + path + " " + req.params.keySet()
                        + (req.files.isEmpty() ? "" : " files=" + req.files.size()));
                try {
                    Object data;
                    synchronized (LOCK) {
                        data = route.handle(req);
                    }
                    answer = data instanceof Raw ? data : envelope(200, "ok", data);
                } catch (Refused refused) {
                    log("refused " + path + ": " + refused.getMessage());
                    answer = envelope(refused.code, refused.getMessage(), null);
                }
            }
            if (answer instanceof Raw) {
                send(exchange, ((Raw) answer).status, ((Raw) answer).contentType, ((Raw) answer).bytes);
            } else {
                send(exchange, 200, "application/json; charset=utf-8",
                        Json.write(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            log("error: " + e);
            e.printStackTrace(System.out);
            byte[] bytes = Json.write(envelope(500, "服务器发生错误，请稍后重试", null)).getBytes(StandardCharsets.UTF_8);
            send(exchange, 500, "application/json; charset=utf-8", bytes);
        } finally {
            exchange.close();
        }
    }

    private static Route find(String path) {
        Route route = ROUTES.get(path);
        if (route != null) {
            return route;
        }
        String best = null;
        for (String prefix : ROUTES.keySet()) {
            if (prefix.endsWith("/") && path.startsWith(prefix)
                    && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : ROUTES.get(best);
    }

    static Map<String, Object> envelope(int code, String msg, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("code", code);
        map.put("msg", msg);
        map.put("errorCode", code == 200 ? 1 : 0);
        map.put("message", msg);
        map.put("data", data);
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
    }
}
