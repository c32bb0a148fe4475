package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeMap;

/**
 * STAND-IN for the SDK's own server at BASE_URL (the game's account and order server, which
 * cannot be had here). JDK only; start it by hand with
 * {@code java stubs/server/StubServer.java [src/main/res/raw/x_params.properties]}
 * or from a test with {@link #start(int)}. It listens on 127.0.0.1 at the port BASE_URL names.
 *
 * It holds in memory one game ({@link #APP_ID}, {@link #APP_KEY}) with its config, its users,
 * the SMS codes it "sent" (printed, and readable with {@link #codeFor(String)}) and its orders.
 * Every /api request must carry the game's id and a sign made as GUtils.md5Sign makes it: the
 * parameters but sign, sorted by name, as k=v joined with '&amp;', then the app key, MD5 in hex.
 * As a billing stand-in it pays nothing: orders stay unpaid and users hold no coins unless a
 * test calls {@link #markPaid(String)} or {@link #giveCoins(String, int)}.
 */
public class StubServer {
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "test-app-key";

    /** The game's config, as /api/user/init answers it. */
    private final Map<String, Object> config = new TreeMap<>();

    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final List<Map<String, String>> roles = new ArrayList<>();
    private final Random random = new Random();
    private final String baseUrl;
    private HttpServer http;
    private String lastOrderId;
    /** The exit dialog's image: one of the SDK's placeholder PNGs, beside the x_params file. */
    private Path exitImage;

    static class User {
        String id, name, phone, password, token, realName = "", idCardNo = "";
        int coins;
    }

    static class Order {
        int payType, price;
        boolean paid;
    }

    private StubServer(int port) {
        baseUrl = "http://127.0.0.1:" + port;
        config.put("website", "http://www.example.com");
        config.put("phoneNum", "400-000-0000");
        config.put("qq", "10001");
        config.put("smsKey", "sms-key");
        config.put("smsSecret", "sms-secret");
        config.put("weixinAppID", "wx-app");
        config.put("weixinParterID", "wx-partner");
        config.put("weixinApiKey", "wx-key");
        config.put("alipayTestMode", false);
        config.put("unionTestMode", false);
        config.put("exitImgUrl", baseUrl + "/static/exit.png");
        config.put("exitUrl", "http://www.example.com/");
        config.put("realNameAuth", false);
    }

    public static StubServer start(int port) throws Exception {
        StubServer server = new StubServer(port);
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        startFromParams(args.length > 0 ? args[0] : "src/main/res/raw/x_params.properties");
    }

    /** Starts on the port of BASE_URL in the given x_params file. */
    public static StubServer startFromParams(String path) throws Exception {
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            props.load(in);
        }
        int port = URI.create(props.getProperty("BASE_URL")).getPort();
        StubServer server = start(port);
        server.exitImage = Paths.get(path).getParent().resolveSibling("drawable").resolve("x_contacticon.png");
        System.out.println("stub server on http://127.0.0.1:" + port + " (game " + APP_ID + ")");
        return server;
    }

    // ---- for tests: what a real SMS, payment or top-up would do ----

    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized String addUser(String name, String phone, String password, String realName) {
        User u = newUser(name, password);
        u.phone = phone;
        u.realName = realName;
        return u.id;
    }

    public synchronized void markPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    public synchronized void giveCoins(String uid, int coins) {
        users.get(uid).coins += coins;
    }

    public synchronized int coinsOf(String uid) {
        return users.get(uid).coins;
    }

    public synchronized String realNameOf(String uid) {
        return users.get(uid).realName + "/" + users.get(uid).idCardNo;
    }

    public synchronized List<Map<String, String>> roles() {
        return new ArrayList<>(roles);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(buf);
            Map<String, String> p = new TreeMap<>();
            for (String pair : buf.toString(StandardCharsets.UTF_8).split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
            String body = null;
            byte[] out;
            if (ex.getRequestURI().getPath().equals("/static/exit.png")) {
                out = Files.readAllBytes(exitImage);
            } else {
                synchronized (this) {
                    body = route(ex.getRequestURI().getPath(), p);
                }
                out = body.getBytes(StandardCharsets.UTF_8);
            }
            ex.sendResponseHeaders(body == NOT_FOUND ? 404 : 200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    private static final String NOT_FOUND = "not found";

    private String route(String path, Map<String, String> p) throws Exception {
        if (path.equals("/order/wxh5/check")) {
            Order o = orders.get(p.get("orderId"));
            return o != null && o.paid ? "SUCCESS" : "FAIL";
        }
        if (!path.startsWith("/api/")) {
            return NOT_FOUND;
        }
        if (!APP_ID.equals(p.get("gameAppId"))) {
            return fail(2, "unknown game");
        }
        if (!sign(p).equals(p.get("sign"))) {
            return fail(2, "sign error");
        }
        switch (path) {
            case "/api/user/init":
                return "{\"code\":0,\"config\":" + json(config) + "}";
            case "/api/user/submit": {
                User u = byToken(p);
                if (u == null) return fail(1, "未登录");
                roles.add(p);
                return ok(new TreeMap<>());
            }
            case "/api/user/register": {
                String name = p.get("name");
                if (isEmpty(name) || isEmpty(p.get("passport"))) return fail(1, "帐号和密码不能为空");
                if (byName(name) != null) return fail(1, "该帐号已被注册");
                if ("2".equals(p.get("type")) && !checkCode(name, p.get("extra"))) return fail(1, "验证码错误");
                User u = newUser(name, p.get("passport"));
                if ("2".equals(p.get("type"))) u.phone = name;
                return loginAnswer(u);
            }
            case "/api/user/registeronekey": {
                String name;
                do {
                    name = "x" + (100000 + random.nextInt(900000));
                } while (byName(name) != null);
                User u = newUser(name, String.valueOf(100000 + random.nextInt(900000)));
                Map<String, Object> r = new TreeMap<>();
                r.put("id", u.id);
                r.put("name", u.name);
                r.put("loginName", u.name);
                r.put("password", u.password);
                r.put("accessToken", u.token);
                r.put("time", String.valueOf(System.currentTimeMillis()));
                return ok(r);
            }
            case "/api/user/login": {
                User u = byName(p.get("name"));
                if (u == null) return fail(1, "帐号不存在");
                if (!u.password.equals(p.get("passport"))) return fail(1, "密码错误");
                return loginAnswer(u);
            }
            case "/api/user/tokenLogin": {
                User u = byToken(p);
                return u == null ? fail(1, "登录已失效") : loginAnswer(u);
            }
            case "/api/user/sendCode": {
                String code = String.valueOf(1000 + random.nextInt(9000));
                codes.put(p.get("phone"), code);
                System.out.println("SMS to " + p.get("phone") + ": " + code);
                return ok(new TreeMap<>());
            }
            case "/api/user/check": {
                Map<String, Object> r = new TreeMap<>();
                r.put("exist", String.valueOf(byName(p.get("phone")) != null));
                return ok(r);
            }
            case "/api/user/forget": {
                User u = byName(p.get("phone"));
                if (u == null || !p.get("phone").equals(u.phone)) return fail(1, "该手机号未注册");
                if (!checkCode(u.phone, p.get("code"))) return fail(1, "验证码错误");
                if (isEmpty(p.get("password"))) return fail(1, "密码不能为空");
                u.password = p.get("password");
                return ok(new TreeMap<>());
            }
            case "/api/user/bind": {
                User u = byToken(p);
                if (u == null) return fail(1, "未登录");
                if (byName(p.get("phone")) != null) return fail(1, "该手机号已绑定");
                if (!checkCode(p.get("phone"), p.get("code"))) return fail(1, "验证码错误");
                u.phone = p.get("phone");
                return ok(new TreeMap<>());
            }
            case "/api/user/real": {
                User u = byToken(p);
                if (u == null) return fail(1, "未登录");
                if (isEmpty(p.get("realName")) || isEmpty(p.get("idCardNo"))) return fail(1, "姓名和身份证号不能为空");
                u.realName = p.get("realName");
                u.idCardNo = p.get("idCardNo");
                return ok(new TreeMap<>());
            }
            case "/api/order/create":
                return createOrder(p);
            default:
                return NOT_FOUND;
        }
    }

    private String createOrder(Map<String, String> p) {
        User u = byToken(p);
        if (u == null) return fail(1, "未登录");
        Order o = new Order();
        o.payType = Integer.parseInt(p.get("payType"));
        o.price = Integer.parseInt(p.get("price"));
        String orderId = String.valueOf(System.currentTimeMillis()) + (1000 + random.nextInt(9000));
        Map<String, Object> r = new TreeMap<>();
        r.put("orderId", orderId);
        switch (o.payType) {
            case 4: // coins: one coin is 100 of the price
                if (u.coins < o.price / 100) return fail(1, "平台币不足");
                u.coins -= o.price / 100;
                o.paid = true;
                break;
            case 6: // WeChat H5: the order's pay page
                r.put("orderInfo", baseUrl + "/static/wxh5_pay.html?orderId=" + orderId);
                break;
            case 1: // Alipay: the order string its SDK takes
                r.put("orderInfo", "out_trade_no=" + orderId + "&total_amount=" + o.price / 100.0 + "&subject=" + p.get("productName"));
                break;
            default: // UnionPay: the trade number
                r.put("orderInfo", orderId);
                break;
        }
        orders.put(orderId, o);
        lastOrderId = orderId;
        return ok(r);
    }

    private User newUser(String name, String password) {
        User u = new User();
        u.id = String.valueOf(10000 + users.size());
        u.name = name;
        u.password = password;
        u.token = md5(u.id + random.nextLong());
        users.put(u.id, u);
        return u;
    }

    private User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equals(name) || name != null && name.equals(u.phone)) return u;
        }
        return null;
    }

    private User byToken(Map<String, String> p) {
        User u = users.get(p.get("uid"));
        return u != null && u.token.equals(p.get("accessToken")) ? u : null;
    }

    private boolean checkCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    private String loginAnswer(User u) {
        Map<String, Object> r = new TreeMap<>();
        r.put("id", u.id);
        r.put("accessToken", u.token);
        r.put("time", String.valueOf(System.currentTimeMillis()));
        r.put("coinNum", u.coins);
        r.put("realName", u.realName);
        return ok(r);
    }

    private static String sign(Map<String, String> p) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet()) {
            if (e.getKey().equals("sign")) continue;
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return md5(sb + APP_KEY);
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(Map<String, Object> fields) {
        fields.put("code", 0);
        return json(fields);
    }

    private static String fail(int code, String reason) {
        Map<String, Object> r = new TreeMap<>();
        r.put("code", code);
        r.put("reason", reason);
        return json(r);
    }

    private static String json(Map<String, Object> m) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(e.getKey()).append("\":");
            Object v = e.getValue();
            if (v instanceof String) {
                sb.append('"').append(((String) v).replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            } else {
                sb.append(v);
            }
        }
        return sb.append('}').toString();
    }
}
