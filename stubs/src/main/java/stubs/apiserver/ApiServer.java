// Stands in for the app's API server (https://api.example and https://api-host.example), which can't
// be had: JDK HttpServer + Gson on a free loopback port, everything in memory. Every /api/<name>
// the data layer calls answers GET and POST alike, reads its parameters from the query string (and
// a form body), checks the request's sign, and computes its answer from what was stored per userId.
// Static lists and the seeded users come from apiserver/static.json.
// The app is pointed at it with the system property api.base.url = baseUrl().
package stubs.apiserver;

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
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.ToLongFunction;

public final class ApiServer {

    private static final String SIGN_SALT = "your_sign_salt";
    private static final String[] WEEKS = {"oneWeek", "twoWeek", "threeWeek", "fourWeek"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter MONTH_DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm");

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer http;
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<FriendRequest> requests = new ArrayList<>();
    private final Map<String, String> codes = new ConcurrentHashMap<>();   // phone -> code sent to it
    private final SecureRandom random = new SecureRandom();
    private final Set<String> boundBefore = new HashSet<>();       // MACs bound at least once

    private ApiServer() throws IOException {
        try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/apiserver/static.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        for (JsonElement seed : data.getAsJsonArray("users")) {
            User u = gson.fromJson(seed, User.class);
            users.put(u.user_id, u);
        }
        businessAndInfo();
        health();
        im();
        device();
        user();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/api/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static ApiServer start() {
        try {
            ApiServer server = new ApiServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The origin to put in the system property api.base.url, e.g. "http://127.0.0.1:40123". */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** For tests: the values a user's device setting was last reported with (callReminder by type). */
    public Map<String, String> setting(int userId, String name) {
        User u = users.get(userId);
        return u == null ? null : u.settings.get(name);
    }

    /** The code last sent to a phone by SMS and not yet used, or null: what its owner would read. */
    public String smsCode(String phone) {
        return codes.get(phone);
    }

    // ---- endpoints ----

    private void businessAndInfo() {
        routes.put("getAdvertise", p -> ok("advertise", data.get("advertise")));
        routes.put("package", p -> ok("card", data.get("card")));
        routes.put("packageMore", p -> {
            JsonArray cards = new JsonArray();
            for (JsonElement card : data.getAsJsonArray("card")) {
                if (card.getAsJsonObject().get("type").getAsString().equals(p.get("type"))) cards.add(card);
            }
            return ok("card", cards);
        });
        routes.put("CommonProblem", p -> ok("problem", data.get("problem")));
        routes.put("aboutUs", p -> ok("info", data.get("info")));
        routes.put("appVersion", p -> {
            JsonObject version = data.getAsJsonObject("appVersion").deepCopy();
            version.addProperty("status", 1);
            return version;
        });
    }

    private void health() {
        routes.put("syncUserStepAndHeart", p -> {
            User me = user(p);
            me.steps.put(today(), Integer.parseInt(p.get("step")));
            if (p.containsKey("heartRateArray")) {
                for (JsonElement e : JsonParser.parseString(p.get("heartRateArray")).getAsJsonArray()) {
                    JsonObject heart = e.getAsJsonObject();
                    long time = heart.get("timestamp").getAsLong();
                    // seconds or milliseconds; a reading synced again replaces itself
                    me.hearts.put(time < 100_000_000_000L ? time * 1000 : time, heart.get("heartRate").getAsInt());
                }
            }
            return ok("message", "同步成功");
        });
        routes.put("syncUserSleepRedis", p -> {
            Night night = gson.fromJson(p.get("sleepData"), Night.class);
            if (night == null || night.getUpPoint <= night.gotoSleepPoint) return fail("睡眠数据无效");
            if (night.sleepDetailArray == null) night.sleepDetailArray = new ArrayList<>();
            user(p).nights.put(night.gotoSleepPoint, night);
            return ok("message", "同步成功");
        });
        routes.put("getUserStepWeek", p -> {
            User me = user(p);
            List<String> x = new ArrayList<>();
            List<Float> y = new ArrayList<>();
            for (int i = 6; i >= 0; i--) {
                LocalDate day = today().minusDays(i);
                x.add(DAY.format(day));
                y.add((float) me.steps.getOrDefault(day, 0));
            }
            return ok("stepAxisX", x, "stepAxisY", y);
        });
        routes.put("getUserStepFourWeek", p -> {
            User me = user(p);
            Map<String, Object> x = new LinkedHashMap<>(), y = new LinkedHashMap<>();
            for (int w = 0; w < 4; w++) {
                LocalDate start = weekStart(w);
                int sum = 0;
                for (int i = 0; i < 7; i++) sum += me.steps.getOrDefault(start.plusDays(i), 0);
                x.put(WEEKS[w], MONTH_DAY.format(start));
                y.put(WEEKS[w] + "Data", sum / 7);
            }
            return ok("fourWeekStepAxisX", x, "fourWeekStepAxisY", y);
        });
        routes.put("testUserHeart", p -> {
            List<Map.Entry<Long, Integer>> hearts = new ArrayList<>(user(p).hearts.entrySet());
            List<String> x = new ArrayList<>();
            List<Float> y = new ArrayList<>();
            for (Map.Entry<Long, Integer> heart : hearts.subList(Math.max(0, hearts.size() - 20), hearts.size())) {
                x.add(MINUTE.format(at(heart.getKey())));
                y.add((float) heart.getValue());
            }
            return ok("heartAxisX", x, "heartAxisY", y);
        });
        routes.put("getUserSleepHistory", p -> {
            Map.Entry<Long, Night> last = user(p).nights.lastEntry();
            Night night = last == null ? new Night() : last.getValue();
            return ok("gotoSleepPoint", clock(night.gotoSleepPoint), "getUpPoint", clock(night.getUpPoint),
                    "sleepTime", hours(night.total()));
        });
        routes.put("getUserSleepDetailWeek", p -> {
            User me = user(p);
            Map<String, Object> answer = ok();
            Map.Entry<Long, Night> last = me.nights.lastEntry();
            if (last != null) {
                Night n = last.getValue();
                answer.put("detail", obj("gotoSleepPoint", n.gotoSleepPoint, "getUpPoint", n.getUpPoint,
                        "lightSleepTime", n.lightSleepTime, "deepSleepTime", n.deepSleepTime,
                        "wakeUpTime", n.wakeupTime, "totalSleepTime", n.total()));
                List<Object> daily = new ArrayList<>();
                for (Detail d : n.sleepDetailArray) {
                    daily.add(obj("time", String.valueOf(d.time), "state", d.state, "hour", at(d.time).getHour()));
                }
                answer.put("dailyList", daily);
            }
            Map<String, Object> x = new LinkedHashMap<>(), y = new LinkedHashMap<>();
            for (int w = 0; w < 4; w++) {
                x.put(WEEKS[w], MONTH_DAY.format(weekStart(w)));
                y.put(WEEKS[w] + "Data", String.format(Locale.US, "%.1f",
                        hours(average(nights(me, weekStart(w)), Night::total))));
            }
            answer.put("weekAxisX", x);
            answer.put("weekAxisY", y);
            List<Night> week = nights(me, weekStart(3));
            if (!week.isEmpty()) {
                answer.put("weekAvg", obj("weekLightSleepTime", hours(average(week, n -> n.lightSleepTime)),
                        "weekDeepSleepTime", hours(average(week, n -> n.deepSleepTime)),
                        "weekTotalSleepTime", hours(average(week, Night::total))));
            }
            return answer;
        });
    }

    private void im() {
        routes.put("getUserLongLat", p -> {
            User me = user(p);
            me.lat = Double.valueOf(p.get("lat"));
            me.lng = Double.valueOf(p.get("lng"));
            return ok("message", "位置已更新");
        });
        routes.put("getNearBy", p -> {
            User me = user(p);
            String phone = p.getOrDefault("phone", "");
            Double lat = number(p.get("lat"), me.lat), lng = number(p.get("lng"), me.lng);
            boolean located = lat != null && lng != null;
            double nearbyKm = data.get("nearbyKm").getAsDouble();
            List<User> found = new ArrayList<>();
            for (User u : users.values()) {
                if (u == me) continue;
                boolean match = phone.isEmpty()
                        ? u.lat != null && (!located || km(lat, lng, u) <= nearbyKm)
                        : phone.equals(u.phone);
                if (match) found.add(u);
            }
            if (!phone.isEmpty() && found.isEmpty()) return fail("没有找到该用户");
            if (located) found.sort(Comparator.comparingDouble(u -> u.lat == null ? Double.MAX_VALUE : km(lat, lng, u)));
            List<Object> list = new ArrayList<>();
            for (User u : found) {
                String distance = located && u.lat != null ? String.format(Locale.US, "%.1fkm", km(lat, lng, u)) : "";
                list.add(obj("user_id", u.user_id, "avartar", u.avatar, "nickname", u.nickname, "sign", u.sign,
                        "distance", distance, "result", me.friends.contains(u.user_id) ? "已是好友"
                                : pending(me.user_id, u.user_id) != null ? "已申请" : ""));
            }
            return ok("user", list);
        });
        routes.put("AddFriend", p -> {
            User me = user(p);
            User to = users.get(Integer.valueOf(p.get("addUserid")));
            if (to == null) return fail("用户不存在");
            if (to == me) return fail("不能添加自己为好友");
            if (me.friends.contains(to.user_id)) return fail("对方已经是你的好友");
            if (pending(me.user_id, to.user_id) == null) requests.add(new FriendRequest(me.user_id, to.user_id));
            return ok("message", "好友申请已发送");
        });
        routes.put("friendAddList", p -> {
            User me = user(p);
            List<Object> list = new ArrayList<>();
            for (int i = requests.size() - 1; i >= 0; i--) {
                FriendRequest r = requests.get(i);
                if (r.to != me.user_id) continue;
                User from = users.get(r.from);
                list.add(obj("user_id", from.user_id, "nickname", from.nickname, "avatar", from.avatar, "status", r.status));
            }
            return ok("list", list);
        });
        routes.put("confirmAdd", p -> {
            User me = user(p);
            FriendRequest r = pending(Integer.parseInt(p.get("addUserid")), me.user_id);
            if (r == null) return fail("没有待处理的好友申请");
            if ("1".equals(p.get("confirm"))) {
                r.status = "已添加";
                me.friends.add(r.from);
                users.get(r.from).friends.add(me.user_id);
                return ok("message", "已添加好友");
            }
            if ("2".equals(p.get("confirm"))) {
                r.status = "已拒绝";
                return ok("message", "已拒绝好友申请");
            }
            return fail("参数错误");
        });
        routes.put("mailList", p -> {
            User me = user(p);
            List<Object> list = new ArrayList<>();
            for (int id : me.friends) {
                User f = users.get(id);
                list.add(obj("user_id", id, "nickname", f.nickname, "avatar", f.avatar,
                        "remark", me.remarks.getOrDefault(id, "")));
            }
            return ok("list", list);
        });
        routes.put("userDetail", p -> {
            User me = user(p);
            User f = users.get(Integer.valueOf(p.get("friendId")));
            if (f == null) return fail("用户不存在");
            return ok("detail", obj("sign", f.sign, "remark", me.remarks.getOrDefault(f.user_id, "")));
        });
        routes.put("setRemark", p -> {
            User me = user(p);
            Integer id = Integer.valueOf(p.get("friendId"));
            if (!me.friends.contains(id)) return fail("对方不是你的好友");
            me.remarks.put(id, p.getOrDefault("remark", ""));
            return ok("message", "备注已修改");
        });
        routes.put("delFriend", p -> {
            User me = user(p);
            Integer id = Integer.valueOf(p.get("friendId"));
            if (!me.friends.remove(id)) return fail("对方不是你的好友");
            users.get(id).friends.remove(me.user_id);
            me.remarks.remove(id);
            users.get(id).remarks.remove(me.user_id);
            return ok("message", "已删除好友");
        });
        routes.put("notice", p -> {
            int me = user(p).user_id, count = 0;
            for (FriendRequest r : requests) if (r.to == me && r.status.isEmpty()) count++;
            return ok("message", count == 0 ? "暂无新消息" : "你有" + count + "条新的好友申请");
        });
    }

    private void device() {
        for (String name : new String[]{"Sedentary", "callReminder", "WristLiftScreen", "alarmSetting"}) {
            routes.put(name, p -> {
                Map<String, String> values = new HashMap<>(p);
                values.keySet().removeAll(Arrays.asList("userId", "timestamp", "sign"));
                user(p).settings.put(name.equals("callReminder") ? name + values.get("type") : name, values);
                return ok("message", "设置成功");
            });
        }
        routes.put("confirmConnect", p -> isMac(p.get("blue_mac")) ? ok() : fail("设备地址无效"));
        routes.put("getBlueMac", p -> {
            User me = user(p);
            String mac = p.get("blue_mac");
            if (!isMac(mac)) return fail("设备地址无效");
            for (User u : users.values()) {
                if (u != me && mac.equalsIgnoreCase(u.mac)) return fail("该设备已被其他用户绑定");
            }
            me.mac = mac;
            JsonObject word = data.getAsJsonObject("bindWord");
            // a band bound for the first time is activated: custom word on, old data cleared
            return ok("message", "绑定成功", "title", word.get("title").getAsString(),
                    "four", word.get("four").getAsString(),
                    "activation", boundBefore.add(mac.toUpperCase(Locale.ROOT)) ? 2 : 1);
        });
        routes.put("UnBind", p -> {
            User me = user(p);
            if (me.mac == null) return fail("当前没有绑定设备");
            me.mac = null;
            return ok("message", "解绑成功");
        });
        routes.put("returnBlueMac", p -> {
            User me = user(p);
            return ok("is_bind", me.mac != null, "blue_mac", me.mac == null ? "" : me.mac);
        });
    }

    private void user() {
        routes.put("getSign", p -> ok("sign", user(p).sign));
        routes.put("updateSign", p -> {
            user(p).sign = p.getOrDefault("signature", "");
            return ok("message", "签名已修改");
        });
        routes.put("getMessageCode", p -> sendCode(user(p), p.get("phone")));
        routes.put("getEditMessageCode", p -> sendCode(user(p), p.get("phone")));
        routes.put("bindPhone", p -> changePhone(user(p), p.get("phone"), p.get("code")));
        routes.put("editPhone", p -> {
            User me = user(p);
            if (me.phone != null && !me.phone.equals(p.get("oldPhone"))) return fail("原手机号不正确");
            return changePhone(me, p.get("newPhone"), p.get("code"));
        });
        routes.put("weChatUserInfo", p -> p.getOrDefault("code", "").isEmpty() ? fail("微信授权失败") : ok("message", "授权成功"));
        routes.put("weChatLogin", p -> {
            String openId = p.getOrDefault("openId", "");
            if (openId.isEmpty()) return fail("请先进行微信授权");
            user(p).openId = openId;
            return ok("message", "登录成功");
        });
    }

    private Object sendCode(User me, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return fail("请输入正确的手机号");
        User holder = byPhone(phone);
        if (holder != null && holder != me) return fail("该手机号已被其他账号绑定");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);   // the SMS gateway's delivery
        return ok("message", "验证码已发送");
    }

    private Object changePhone(User me, String phone, String code) {
        if (code == null || !code.equals(codes.get(phone))) return fail("验证码错误");
        User holder = byPhone(phone);
        if (holder != null && holder != me) return fail("该手机号已被其他账号绑定");
        codes.remove(phone);
        me.phone = phone;
        return ok("message", "手机号已绑定");
    }

    // ---- transport ----

    private void handle(HttpExchange exchange) throws IOException {
        int code = 200;
        Object answer;
        try {
            Map<String, String> p = params(exchange);
            Function<Map<String, String>, Object> route = routes.get(exchange.getRequestURI().getPath().substring(5));
            if (route == null) {
                code = 404;
                answer = fail("接口不存在");
            } else if (p.containsKey("timestamp") && !md5(SIGN_SALT + p.get("timestamp")).equalsIgnoreCase(p.get("sign"))) {
                answer = fail("签名错误");
            } else {
                answer = route.apply(p);
            }
        } catch (RuntimeException e) {   // a missing or malformed parameter
            answer = fail("参数错误");
        }
        byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        form(exchange.getRequestURI().getRawQuery(), p);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
        }
        form(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        return p;
    }

    private static void form(String text, Map<String, String> p) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            p.putIfAbsent(URLDecoder.decode(key, "UTF-8"), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    // ---- helpers ----

    /** The user of the request; an id not yet known is created on first use. */
    private User user(Map<String, String> p) {
        return users.computeIfAbsent(Integer.parseInt(p.get("userId")), id -> {
            User u = new User();
            u.user_id = id;
            u.nickname = "用户" + id;
            return u;
        });
    }

    private User byPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    private FriendRequest pending(int from, int to) {
        for (FriendRequest r : requests) if (r.from == from && r.to == to && r.status.isEmpty()) return r;
        return null;
    }

    /** The user's nights whose get-up day lies in the 7 days from start. */
    private static List<Night> nights(User u, LocalDate start) {
        List<Night> list = new ArrayList<>();
        for (Night n : u.nights.values()) {
            LocalDate day = at(n.getUpPoint).toLocalDate();
            if (!day.isBefore(start) && day.isBefore(start.plusDays(7))) list.add(n);
        }
        return list;
    }

    private static long average(List<Night> nights, ToLongFunction<Night> value) {
        long sum = 0;
        for (Night n : nights) sum += value.applyAsLong(n);
        return nights.isEmpty() ? 0 : sum / nights.size();
    }

    /** Start of week w of the last four (w = 3 ends today). */
    private static LocalDate weekStart(int w) {
        return today().minusDays(27 - 7 * w);
    }

    private static LocalDate today() {
        return LocalDate.now(ZoneId.systemDefault());
    }

    private static ZonedDateTime at(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault());
    }

    private static String clock(long millis) {
        return millis == 0 ? "00:00" : CLOCK.format(at(millis));
    }

    /** Milliseconds as hours with one decimal. */
    private static double hours(long millis) {
        return Math.round(millis / 360_000.0) / 10.0;
    }

    private static Double number(String text, Double fallback) {
        return text == null || text.isEmpty() ? fallback : Double.valueOf(text);
    }

    private static double km(double lat, double lng, User u) {
        double dLat = Math.toRadians(u.lat - lat), dLng = Math.toRadians(u.lng - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(u.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static boolean isMac(String mac) {
        return mac != null && mac.matches("(?i)([0-9a-f]{2}:){5}[0-9a-f]{2}");
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> map = obj("status", 1);
        map.putAll(obj(keysAndValues));
        return map;
    }

    private static Map<String, Object> fail(String message) {
        return obj("status", 0, "message", message);
    }

    // ---- what is stored ----

    private static final class User {
        int user_id;
        String nickname = "", phone, avatar = "", sign = "";
        Double lat, lng;
        transient String mac, openId;
        transient Map<LocalDate, Integer> steps = new HashMap<>();
        transient TreeMap<Long, Integer> hearts = new TreeMap<>();        // time (ms) -> rate
        transient TreeMap<Long, Night> nights = new TreeMap<>();          // by gotoSleepPoint
        transient Map<String, Map<String, String>> settings = new HashMap<>();
        transient Set<Integer> friends = new LinkedHashSet<>();
        transient Map<Integer, String> remarks = new HashMap<>();
    }

    /** One night as the app uploads it (times and durations in ms). */
    private static final class Night {
        long gotoSleepPoint, getUpPoint, wakeupTime, lightSleepTime, deepSleepTime;
        List<Detail> sleepDetailArray;

        long total() {
            return deepSleepTime + lightSleepTime + wakeupTime;
        }
    }

    private static final class Detail {
        long time;
        int state;
    }

    private static final class FriendRequest {
        final int from, to;
        String status = "";   // "" while waiting for an answer

        FriendRequest(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }
}
