// Stand-in for every server the app talks to (the campus portal, sync and API hosts, the image and
// background hosts, Tencent COS storage and the Aliyun SMS service): one plain JDK HttpServer that
// answers each path the app calls from the seed file (stubs/campus-seed.json) plus what the app
// posts. Run it with main(port, seed) and start the app with -Dcampus.server=http://127.0.0.1:<port>.
package com.melnorio.campusserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Every request runs whole under one lock on the store object, so the route handlers, the session,
 * captcha, SMS and signature maps, the object tree and the write counter seq never change
 * concurrently. Code reading store() from outside must take the same lock. Seeded colour strings
 * become flat-colour pictures, and other seeded strings are stored as their UTF-8 bytes.
 */
public class CampusServer {
    private final HttpServer http;
    private final JSONObject store;
    private final Map<String, String> viewStates = new HashMap<>(), captchas = new HashMap<>(), smsCodes = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>(), signs = new HashMap<>();
    private final TreeMap<String, Stored> files = new TreeMap<>();
    private final SecureRandom random = new SecureRandom();
    private String lastCaptcha;
    private long seq;

    /** One stored object: its bytes, times (seconds) and write sequence number. */
    private static class Stored {
        byte[] data;
        long ctime, mtime, seq;
    }

    private CampusServer(int port, Path seed) throws Exception {
        store = new JSONObject(new String(Files.readAllBytes(seed), UTF_8));
        JSONObject seedFiles = (JSONObject) store.remove("files");
        for (String key : names(seedFiles)) {
            String value = seedFiles.getString(key);
            put(key, value.startsWith("#") ? picture(Color.decode(value), 90, 160, key.endsWith(".png") ? "png" : "jpg")
                    : value.getBytes(UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static CampusServer start(int port, Path seed) throws Exception {
        return new CampusServer(port, seed);
    }

    public static void main(String[] args) throws Exception {
        CampusServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/campus-seed.json"));
        System.out.println("campus server stand-in on port " + server.port()
                + "; run the app with -Dcampus.server=http://127.0.0.1:" + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The code the captcha picture for this cookie shows (null before code.php was asked). */
    public String captchaFor(String cookie) {
        synchronized (store) {
            return captchas.get(cookie);
        }
    }

    /** The code the most recently served captcha picture shows. */
    public String lastCaptcha() {
        synchronized (store) {
            return lastCaptcha;
        }
    }

    /** The code of the last SMS sent to this phone, as the phone would show it. */
    public String smsCodeFor(String phone) {
        synchronized (store) {
            return smsCodes.get(phone);
        }
    }

    /** The live data store (the seed plus every change); change it inside synchronized (store()). */
    public JSONObject store() {
        return store;
    }

    /** The bytes of a stored object, e.g. "user_imgs/2023010101.jpg", or null. */
    public byte[] file(String key) {
        synchronized (store) {
            Stored stored = files.get(key);
            return stored == null ? null : stored.data;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> p = params(ex);
            String path = ex.getRequestURI().getPath();
            synchronized (store) {
                route(ex, path, p);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, String path, Map<String, String> p) throws Exception {
        JSONObject users = store.getJSONObject("users");
        String id = p.get("user_id");
        JSONObject user = id == null ? null : users.optJSONObject(id);
        boolean app = user != null && md5(id + "SALT_PLACEHOLDER" + LocalDate.now()).equals(p.get("AppId"));
        switch (path) {
            case "/api/wx/getCookie.php":
            case "/yxz/wx/getCookie.php": {
                String cookie = token(12), state = token(24);
                viewStates.put(cookie, state);
                reply(ex, "1001", new JSONObject().put("cookie", cookie).put("__VIEWSTATE", state));
                return;
            }
            case "/api/wx/code.php":
            case "/yxz/wx/code.php": {
                if (!viewStates.containsKey(p.get("cookie"))) {
                    send(ex, 404, "text/plain", "no such session".getBytes(UTF_8));
                    return;
                }
                lastCaptcha = String.format("%04d", random.nextInt(10000));
                captchas.put(p.get("cookie"), lastCaptcha);
                send(ex, 200, "image/png", captcha(lastCaptcha));
                return;
            }
            case "/api/wx/bind.php":
            case "/api/wx/updateCourse.php":
            case "/api/wx/updateScore.php":
            case "/api/wx/updateAttendance.php": {
                // The session and its captcha serve one check, as on the portal.
                String state = viewStates.remove(p.get("cookie")), code = captchas.remove(p.get("cookie"));
                JSONObject account = users.optJSONObject(String.valueOf(p.get("id")));
                boolean ok = state != null && state.equals(p.get("__VIEWSTATE")) && code != null
                        && code.equals(p.get("code")) && account != null
                        && account.getString("password").equals(p.get("password"));
                reply(ex, ok ? "1003" : "1004", null);
                return;
            }
            case "/yxz/wx/getAllCourse.php": {
                if (!app) {
                    reply(ex, "1001", null);
                    return;
                }
                JSONArray train = user.optJSONArray("train");
                reply(ex, "1002", new JSONObject().put("course", array(user, "courses"))
                        .put("train", train == null || train.length() == 0 ? new JSONArray().put(JSONObject.NULL) : train));
                return;
            }
            case "/yxz/api/getInfo.php":
                if (!app) reply(ex, "1001", null);
                else if (!user.has("info")) reply(ex, "1003", null);
                else reply(ex, "1002", copy(user.getJSONObject("info")).put("user_id", id));
                return;
            case "/yxz/api/getUser.php":
                if (!app) reply(ex, "1001", null);
                else reply(ex, "1002", new JSONObject().put("user_id", id).put("user_name", user.getString("user_name"))
                        .put("user_phone", id).put("user_password", md5(user.getString("password")))
                        .put("user_email", user.optString("user_email")).put("user_remark", user.optString("user_remark"))
                        .put("user_img", user.optString("user_img")).put("user_regTime", user.optLong("user_regTime")));
                return;
            case "/yxz/wx/getScore.php": {
                if (!app) {
                    reply(ex, "1001", null);
                    return;
                }
                JSONArray xq = new JSONArray(), rows = new JSONArray(), semesters = array(user, "scores");
                for (int i = 0; i < semesters.length(); i++) {
                    JSONObject semester = semesters.getJSONObject(i);
                    xq.put(new JSONObject().put("name", semester.getString("xq")).put("num", semester.getString("num")));
                    JSONArray list = semester.getJSONArray("rows");
                    for (int j = 0; j < list.length(); j++) {
                        rows.put(copy(list.getJSONObject(j)).put("user_id", id).put("xueqi", semester.getString("num")));
                    }
                }
                reply(ex, xq.length() == 0 ? "1003" : "1002", new JSONObject().put("xq", xq).put("data", rows));
                return;
            }
            case "/yxz/wx/getAttendance.php": {
                if (!app) {
                    reply(ex, "1001", null);
                    return;
                }
                JSONArray xq = new JSONArray(), data = new JSONArray(), semesters = array(user, "attendance");
                for (int i = 0; i < semesters.length(); i++) {
                    JSONObject semester = semesters.getJSONObject(i);
                    JSONArray list = semester.getJSONArray("rows"), rows = new JSONArray();
                    for (int j = 0; j < list.length(); j++) {
                        rows.put(copy(list.getJSONObject(j)).put("user_id", id).put("xueqi", semester.getString("xq")));
                    }
                    xq.put(semester.getString("xq"));
                    data.put(rows);
                }
                reply(ex, xq.length() == 0 ? "1003" : "1002", new JSONObject().put("xq", xq).put("data", data));
                return;
            }
            case "/yxz/api/getYctAccount.php":
                if (!app) reply(ex, "1001", null);
                else if (array(user, "cards").length() == 0) reply(ex, "1003", null);
                else reply(ex, "1002", user.getJSONArray("cards"));
                return;
            case "/yxz/api/addYctAccount.php": {
                String account = p.get("account");
                if (!app) reply(ex, "1001", null);
                else if (boundTo(account) != null) reply(ex, "1002", null);
                else if (!store.getJSONObject("cards").has(account)) reply(ex, "1004", null);
                else {
                    if (!user.has("cards")) user.put("cards", new JSONArray());
                    user.getJSONArray("cards").put(new JSONObject().put("account", account).put("remark", p.get("remark")));
                    reply(ex, "1003", null);
                }
                return;
            }
            case "/yxz/api/getYct.php": {
                JSONObject card = store.getJSONObject("cards").optJSONObject(String.valueOf(p.get("num")));
                if (card == null) reply(ex, "1002", null);
                else reply(ex, "1001", copy(card).put("num", p.get("num")));
                return;
            }
            case "/yxz/wx/deleteYct.php": {
                JSONArray cards = boundTo(p.get("account"));
                if (cards == null) {
                    reply(ex, "1003", null);
                    return;
                }
                for (int i = cards.length() - 1; i >= 0; i--) {
                    if (cards.getJSONObject(i).getString("account").equals(p.get("account"))) cards.remove(i);
                }
                reply(ex, "1002", null);
                return;
            }
            case "/yxz/api/getNews.php":
                news(ex, "news", p, "1003");
                return;
            case "/yxz/api/getSchoolNews.php":
                news(ex, "schoolNews", p, "1003");
                return;
            case "/yxz/api/getIndexNews.php":
                news(ex, "indexNews", p, "1002");
                return;
            case "/yxz/api/getSchoolDate.php":
                reply(ex, "1001", store.getString("schoolDate"));
                return;
            case "/yxz/api/register.php": {
                String phone = String.valueOf(p.get("user_phone"));
                if (!md5(phone + "APP_KEY_PLACEHOLDER" + LocalDate.now()).equals(p.get("AppId"))) reply(ex, "1001", null);
                else if (users.has(phone)) reply(ex, "1002", null);
                else {
                    users.put(phone, new JSONObject().put("password", p.get("password")).put("user_name", phone)
                            .put("user_email", "").put("user_remark", "").put("user_img", phone + ".jpg")
                            .put("user_regTime", System.currentTimeMillis() / 1000));
                    reply(ex, "1003", null);
                }
                return;
            }
            case "/yxz/api/forgetPwd.php": {
                String phone = String.valueOf(p.get("user_phone"));
                if (!users.has(phone) || !md5(phone + "APP_ID_SALT_PLACEHOLDER" + LocalDate.now()).equals(p.get("AppId"))) {
                    reply(ex, "1005", null);
                } else {
                    users.getJSONObject(phone).put("password", p.get("password"));
                    reply(ex, "1004", null);
                }
                return;
            }
            case "/yxz/api/alterPassword.php":
                if (user == null || !md5(id + "APP_SALT_PLACEHOLDER" + LocalDate.now()).equals(p.get("AppId"))) reply(ex, "1001", null);
                else if (!user.getString("password").equals(p.get("old_pw"))) reply(ex, "1004", id);
                else {
                    user.put("password", p.get("new_pw"));
                    reply(ex, "1005", id);
                }
                return;
            case "/api/alterUsername.php": {
                String name = String.valueOf(p.get("user_name")).trim();
                if (!app) reply(ex, "1005", null);
                else if (name.isEmpty() || name.length() > 16) reply(ex, "1002", null);
                else {
                    user.put("user_name", name);
                    reply(ex, "1004", name);
                }
                return;
            }
            case "/yxz/api/getSignature.php": {
                // A one-time signature ("singe" 1) covers the objects as they were when it was issued.
                String sign = token(20);
                signs.put(sign, "1".equals(p.get("singe")) ? ++seq : -1L);
                send(ex, 200, "text/plain", sign.getBytes(UTF_8));
                return;
            }
            case "/":
                if ("SendSms".equals(p.get("Action"))) {
                    sms(ex, p);
                    return;
                }
        }
        if (path.startsWith("/cos/")) {
            cos(ex, path.substring(path.indexOf('/', 5) + 1), p);
        } else if (files.containsKey(path.substring(1))) {
            send(ex, 200, type(path), files.get(path.substring(1)).data);
        } else {
            send(ex, 404, "application/json", new JSONObject().put("code", "404").put("msg", "not found").toString().getBytes(UTF_8));
        }
    }

    /** Object storage for the COS stand-in: /cos/<bucket>/<key>, PUT and DELETE need a signature. */
    private void cos(HttpExchange ex, String key, Map<String, String> p) throws Exception {
        String method = ex.getRequestMethod();
        Stored stored = files.get(key);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Tencent COS checks the Authorization header as an HMAC-SHA1 signature computed over the
        // request with a secret key. This stub does no such check: it only looks the header up
        // among the tokens that getSignature.php issued, so any issued token passes for any key.
        Long sign = signs.get(auth);
        if (("PUT".equals(method) || "DELETE".equals(method)) && sign == null) {
            cosReply(ex, 403, -96, "ERROR_CMD_SIGN_ERROR", null);
        } else if ("PUT".equals(method)) {
            if (sign >= 0) signs.remove(auth);
            put(key, ex.getRequestBody().readAllBytes());
            cosReply(ex, 200, 0, "SUCCESS", new JSONObject().put("access_url", base + key)
                    .put("resource_path", "/" + key).put("url", base + "cos/" + key));
        } else if (stored == null && !"list".equals(p.get("op"))) {
            cosReply(ex, 404, -197, "ERROR_CMD_COS_FILE_NOT_EXIST", null);
        } else if ("DELETE".equals(method)) {
            if (sign >= 0 && stored.seq > sign) {
                cosReply(ex, 409, -4018, "ERROR_CMD_FILE_CHANGED_AFTER_SIGN", null);
                return;
            }
            if (sign >= 0) signs.remove(auth);
            files.remove(key);
            cosReply(ex, 200, 0, "SUCCESS", null);
        } else if ("stat".equals(p.get("op"))) {
            cosReply(ex, 200, 0, "SUCCESS", info(key, stored, base).put("biz_attr", ""));
        } else if ("list".equals(p.get("op"))) {
            JSONArray infos = new JSONArray();
            List<String> dirs = new ArrayList<>();
            int num = p.containsKey("num") ? Integer.parseInt(p.get("num")) : 100;
            for (Map.Entry<String, Stored> e : files.tailMap(key).entrySet()) {
                if (!e.getKey().startsWith(key) || infos.length() >= num) break;
                String rest = e.getKey().substring(key.length());
                if (!rest.contains("/")) infos.put(info(e.getKey(), e.getValue(), base));
                else if (!dirs.contains(rest.substring(0, rest.indexOf('/') + 1))) {
                    dirs.add(rest.substring(0, rest.indexOf('/') + 1));
                    infos.put(new JSONObject().put("name", dirs.get(dirs.size() - 1)).put("ctime", e.getValue().ctime)
                            .put("mtime", e.getValue().mtime).put("biz_attr", ""));
                }
            }
            // COS returns listover false and a context to continue from when a listing is cut
            // short. This stub always sends listover true and an empty context, so entries past
            // num can never be fetched.
            cosReply(ex, 200, 0, "SUCCESS", new JSONObject().put("infos", infos).put("listover", true).put("context", ""));
        } else {
            send(ex, 200, type(key), stored.data);
        }
    }

    private JSONObject info(String key, Stored stored, String base) throws Exception {
        return new JSONObject().put("name", key.substring(key.lastIndexOf('/') + 1))
                .put("sha", String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(stored.data))))
                .put("filesize", stored.data.length).put("ctime", stored.ctime).put("mtime", stored.mtime)
                .put("access_url", base + key).put("source_url", base + key);
    }

    private void put(String key, byte[] data) {
        Stored stored = files.containsKey(key) ? files.get(key) : new Stored();
        long now = System.currentTimeMillis() / 1000;
        if (stored.data == null) stored.ctime = now;
        stored.data = data;
        stored.mtime = now;
        stored.seq = ++seq;
        files.put(key, stored);
    }

    /** Aliyun dysmsapi SendSms: one message per phone per minute; the code is kept for smsCodeFor. */
    private void sms(HttpExchange ex, Map<String, String> p) throws Exception {
        // Aliyun's SendSms verifies the request signature, AccessKeyId, SignName and TemplateCode,
        // and it accepts several comma-separated numbers. This stub checks none of these and sends
        // no message: it keys the whole PhoneNumbers string as one phone and keeps only the code
        // from TemplateParam.
        String phone = p.get("PhoneNumbers");
        Long last = smsTimes.get(phone);
        JSONObject answer = new JSONObject().put("RequestId", token(16));
        if (last != null && System.currentTimeMillis() - last < 60_000) {
            answer.put("Code", "isv.BUSINESS_LIMIT_CONTROL").put("Message", "触发分钟级流控Permits:1");
        } else {
            smsTimes.put(phone, System.currentTimeMillis());
            smsCodes.put(phone, new JSONObject(p.get("TemplateParam")).getString("code"));
            answer.put("Code", "OK").put("Message", "OK").put("BizId", token(10));
        }
        send(ex, 200, "application/json", answer.toString().getBytes(UTF_8));
    }

    /** News of one kind, newest first, older than last_date when given, at most num; department news by department. */
    private void news(HttpExchange ex, String kind, Map<String, String> p, String none) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = store.getJSONArray(kind);
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            String last = p.get("last_date");
            if ((!item.has("department") || item.getString("department").equals(p.get("department")))
                    && (last == null || last.isEmpty() || item.getString("date").compareTo(last) < 0)) {
                JSONObject one = new JSONObject().put("url", item.getString("url")).put("title", item.getString("title"))
                        .put("date", item.getString("date"));
                if (item.has("img")) one.put("img", "http://" + ex.getRequestHeaders().getFirst("Host") + "/" + item.getString("img"));
                list.add(one);
            }
        }
        list.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        int num = p.containsKey("num") ? Integer.parseInt(p.get("num")) : list.size();
        JSONArray data = new JSONArray();
        for (JSONObject one : list.subList(0, Math.min(num, list.size()))) data.put(one);
        reply(ex, data.length() == 0 ? none : "1001", data);
    }

    private JSONArray boundTo(String account) throws Exception {
        JSONObject users = store.getJSONObject("users");
        for (String id : names(users)) {
            JSONArray cards = array(users.getJSONObject(id), "cards");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("account").equals(account)) return cards;
            }
        }
        return null;
    }

    private static JSONArray array(JSONObject object, String name) {
        JSONArray array = object.optJSONArray(name);
        return array == null ? new JSONArray() : array;
    }

    private static List<String> names(JSONObject object) {
        List<String> names = new ArrayList<>();
        object.keys().forEachRemaining(names::add);
        return names;
    }

    private static JSONObject copy(JSONObject object) throws Exception {
        return new JSONObject(object.toString());
    }

    private String token(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
    }

    /** The captcha picture: four digits drawn as seven-segment figures (no font needed). */
    private static byte[] captcha(String code) throws IOException {
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        int[][] segments = {{0, 0, 12, 3}, {9, 0, 3, 11}, {9, 10, 3, 11}, {0, 18, 12, 3}, {0, 10, 3, 11}, {0, 0, 3, 11}, {0, 9, 12, 3}};
        BufferedImage image = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 80, 30);
        g.setColor(new Color(0x1A237E));
        for (int i = 0; i < code.length(); i++) {
            int bits = digits[code.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((bits >> s & 1) == 1) g.fillRect(6 + i * 18 + segments[s][0], 4 + segments[s][1], segments[s][2], segments[s][3]);
            }
        }
        g.dispose();
        return encode(image, "png");
    }

    private static byte[] picture(Color color, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return encode(image, format);
    }

    private static byte[] encode(BufferedImage image, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private static String type(String path) {
        return path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String query = ex.getRequestURI().getRawQuery();
        String body = type != null && type.contains("x-www-form-urlencoded") ? new String(ex.getRequestBody().readAllBytes(), UTF_8) : "";
        for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), UTF_8), URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return p;
    }

    private static void reply(HttpExchange ex, String code, Object data) throws IOException {
        String json = "{\"code\":" + JSONObject.quote(code) + ",\"data\":"
                + (data == null ? "null" : data instanceof String ? JSONObject.quote((String) data) : data.toString()) + "}";
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    private static void cosReply(HttpExchange ex, int status, int code, String message, JSONObject data) throws IOException {
        String json = "{\"code\":" + code + ",\"message\":" + JSONObject.quote(message) + ",\"data\":" + (data == null ? "{}" : data) + "}";
        send(ex, status, "application/json; charset=utf-8", json.getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        // putAll keeps the name as written ("Content-Type"; set() would send "Content-type"): the
        // Aliyun SDK's Compatible client looks the header up case-sensitively. True of JDK 17's
        // HttpServer, which this project runs on; later JDKs normalize in putAll too.
        ex.getResponseHeaders().putAll(Collections.singletonMap("Content-Type", Collections.singletonList(type)));
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
