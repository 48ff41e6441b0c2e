// Small working replacement for the app's two servers: the route server "mserver" (VolleyUtil) and the H5 site's app API (MyVolley), with plain SMS and face-matching stand-ins.
package mserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;

public class MServer {
    private static final String ROUTE = "/mserver/rest/ms/";
    private static final String API = "/tjxf-h5";

    private final HttpServer server;
    private final JsonObject data;
    private final File filesDir;
    private final Map<String, String> sessions = new HashMap<String, String>(); // session id -> loginName
    private final Map<String, String> codes = new HashMap<String, String>(); // phone -> last captcha
    private final Map<String, Long> codeTimes = new HashMap<String, Long>();
    private final Random random = new Random();

    private MServer(File dataJson, File filesDir) throws IOException {
        this.data = new JsonParser().parse(new String(Files.readAllBytes(dataJson.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        this.filesDir = filesDir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, new byte[0], "text/plain");
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "mserver");
            t.setDaemon(true);
            return t;
        }));
    }

    public static MServer start(File dataJson, File filesDir) throws IOException {
        MServer s = new MServer(dataJson, filesDir);
        s.server.start();
        return s;
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String routeUrl() {
        return base() + ROUTE;
    }

    public String apiUrl() {
        return base() + API;
    }

    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if ("GET".equals(method) && path.startsWith("/files/")) {
            File f = new File(filesDir, path.substring(7)).getCanonicalFile();
            if (f.isFile() && f.getPath().startsWith(filesDir.getPath() + File.separator)) {
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
                try (OutputStream out = ex.getResponseBody()) {
                    Files.copy(f.toPath(), out);
                }
                return;
            }
        } else if ("POST".equals(method) && path.equals(API + "/app/getAppVersionInfo")) {
            json(ex, version());
            return;
        } else if ("POST".equals(method) && path.startsWith(ROUTE)) {
            json(ex, route(path.substring(ROUTE.length()), params(ex.getRequestBody())));
            return;
        }
        send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    private synchronized JsonObject route(String code, JsonObject p) {
        switch (code) {
            case "8def89efa14b4cb0bf9fd630b2de18ea": { // LOGIN
                JsonObject u = find("users", "loginName", str(p, "loginName"));
                if (u == null)
                    return err("USER_NOT_EXIST", "账号不存在");
                if (!str(u, "password").equals(str(p, "password")))
                    return err("PASSWORD_ERROR", "密码错误");
                return ok(new JsonPrimitive(newSession(u)));
            }
            case "cf657b7e3bad40efa8c374ebbeb648c8": { // QUERY_COMPLAINT_DETAIL
                String m = str(p, "method");
                if (m.isEmpty() || m.equals("rest_wsts_getAppVersionInfo"))
                    return version();
                if (m.equals("rest_wsts_getXfjByCxmAndXmForApp")) {
                    String args = str(p, "argList");
                    JsonObject a = args.startsWith("{") ? new JsonParser().parse(args).getAsJsonObject() : new JsonObject();
                    JsonObject x = find("petitions", "cxm", str(a, "cxm"));
                    return x != null ? ok(x.get("lsbh")) : err("LOAD_ERROR", "未查询到该信访件");
                }
                return err("LOAD_ERROR", "未知的方法");
            }
            case "b3c28324b1f34b4abe30ccef8cdd71c9": { // CAPTCHA
                String phone = str(p, "phone");
                if (find("users", "phone", phone) == null)
                    return err("PHONE_ERROR", "手机号码不存在");
                Long last = codeTimes.get(phone);
                long now = System.currentTimeMillis();
                if (last != null && now - last < 60000)
                    return err("TIME_LIMIT", "发送验证码间隔过短");
                codes.put(phone, String.format("%06d", random.nextInt(1000000)));
                codeTimes.put(phone, now);
                return ok(null);
            }
            case "1469e1a9eaedc7adbd00b03d99c99d1c": { // FORGET_PASSWARD
                String phone = str(p, "phone");
                JsonObject u = find("users", "phone", phone);
                if (u == null)
                    return err("PHONE_ERROR", "手机号码不存在");
                if (!codes.containsKey(phone) || !codes.get(phone).equals(str(p, "code")))
                    return err("CODE_ERROR", "验证码不正确");
                u.addProperty("password", str(p, "password"));
                return ok(null);
            }
            case "e9c3802e83b1495da379cab1686347b5": { // FACE_LOGIN
                JsonObject u = find("users", "face", faceDigest(str(p, "base64File")));
                return u != null ? ok(new JsonPrimitive(newSession(u))) : err("NO_MATCH_USER", "没有匹配用户");
            }
            case "e81ed2eacf644e219811fb87a50581a8": { // FACE_RECOGNITION
                JsonObject e = find("elders", "face", faceDigest(str(p, "base64File")));
                JsonObject r = new JsonObject();
                r.addProperty("score", e != null ? 99 : 0);
                r.addProperty("id", e != null ? str(e, "id") : "");
                return ok(r);
            }
            case "614f2df6446648a887b42d1dc2890060": { // ELDERID_VER
                String user = sessions.get(str(p, "JSESSIONID"));
                if (user == null)
                    return err("NOT_LOGIN", "未登录或该账号已在其他地方登录");
                JsonElement elders = find("users", "loginName", user).get("elders");
                boolean may = elders != null && elders.getAsJsonArray().contains(new JsonPrimitive(str(p, "elderId")));
                return ok(new JsonPrimitive(may));
            }
            case "2f0e8fe7da5248dca3d6c228c0f3ffa4": // EXIT
                return sessions.remove(str(p, "JSESSIONID")) != null ? ok(null) : err("NOT_LOGIN", "未登录或该账号已在其他地方登录");
            default:
                return err("LOAD_ERROR", "未知的请求");
        }
    }

    private String newSession(JsonObject user) {
        String name = str(user, "loginName");
        sessions.values().removeIf(name::equals);
        String id = UUID.randomUUID().toString().replace("-", "");
        sessions.put(id, name);
        return id;
    }

    /** The version entry, its downloadurl made absolute on this server; an error when the data holds none. */
    private JsonObject version() {
        if (!data.has("version"))
            return err("LOAD_ERROR", "暂无版本信息");
        JsonObject v = data.getAsJsonObject("version").deepCopy();
        String url = str(v, "downloadurl");
        if (!url.startsWith("http"))
            v.addProperty("downloadurl", base() + "/files/" + url);
        return ok(v);
    }

    /** Stand-in face match: lower-case hex SHA-256 of the decoded picture; "" for a bad picture. */
    private static String faceDigest(String base64) {
        if (base64.isEmpty())
            return "";
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(Base64.getMimeDecoder().decode(base64));
            StringBuilder sb = new StringBuilder();
            for (byte b : d)
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private JsonObject find(String list, String key, String value) {
        JsonArray a = data.getAsJsonArray(list);
        if (a == null || value.isEmpty())
            return null;
        for (JsonElement e : a)
            if (value.equals(str(e.getAsJsonObject(), key)))
                return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject params(InputStream in) {
        JsonElement e = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static JsonObject ok(JsonElement d) {
        JsonObject r = result(true, "", "");
        r.add("data", d);
        return r;
    }

    private static JsonObject err(String code, String msg) {
        return result(false, code, msg);
    }

    private static JsonObject result(boolean flag, String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("flag", flag);
        r.addProperty("errCode", code);
        r.addProperty("errMsg", msg);
        return r;
    }

    private static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8), "application/json;charset=UTF-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
