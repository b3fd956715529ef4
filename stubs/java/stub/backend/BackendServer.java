// The back-end server stand-in (stub.backend): the server, its routes, and the static API for tests.
package stub.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stub.im.ImException;
import stub.im.ImServer;

/**
 * The app's back end as a small HTTP server on 127.0.0.1, for tests and tries in the same JVM.
 *
 * <p>{@code POST /v1/<path>} (a double slash is normalised) takes {"data": "<encrypted JSON>"}
 * (see {@link Crypto}), reads the caller from the raw {@code Authorization} token, and answers
 * HTTP 200 with {"data": "<encrypted envelope>"}, the envelope being {"code","errMsg","data"};
 * code 200 is success, 1001 a missing or unknown token. {@code GET} serves the files the server
 * hands out (resource zip, Lynx bundle, AI pictures and sounds, the files the IM server keeps) and a
 * placeholder page for any other path (H5 pages). The server answers with its own address
 * ("127.0.0.1:port") wherever the app expects a domain.
 *
 * <p>The IM side goes through {@code stub.im.ImServer}; {@link #reset()} does not reset it (call
 * {@code ImServer.reset()} as well).
 */
public final class BackendServer {
    interface Endpoint {
        JsonElement handle(Store store, Call call);
    }

    private static final Store STORE = new Store();
    /** How long after its reply the messages that an app's call caused go out. */
    private static final long MESSAGE_DELAY_MS = 300;
    private static final Map<String, Endpoint> ROUTES = new HashMap<>();
    private static HttpWire wire;
    private static ScheduledExecutorService ticker;

    static {
        AccountApi.register(ROUTES);
        SocialApi.register(ROUTES);
        GroupApi.register(ROUTES);
        GameApi.register(ROUTES);
        MoneyApi.register(ROUTES);
        ContentApi.register(ROUTES);
    }

    private BackendServer() {
    }

    // ---------------------------------------------------------------- life cycle

    /** Starts the server (port 0: any free port) and returns the host URL the app uses. */
    public static synchronized String start(int port) {
        if (wire != null) {
            return getHostUrl();
        }
        try {
            wire = new HttpWire(port, BackendServer::handle);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the back-end stand-in on port " + port, e);
        }
        ticker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "backend-stand-in-clock");
            t.setDaemon(true);
            return t;
        });
        ticker.scheduleWithFixedDelay(BackendServer::sweep, 1, 1, TimeUnit.SECONDS);
        ImServer.setFileBaseUrl(fileUrl(Files.IM_FILES));
        return getHostUrl();
    }

    public static synchronized void stop() {
        if (wire != null) {
            wire.stop();
            wire = null;
        }
        if (ticker != null) {
            ticker.shutdownNow();
            ticker = null;
        }
    }

    /** Drops every user, token, code, group, packet, record and file, and restores the settings. */
    public static void reset() {
        synchronized (STORE) {
            STORE.reset();
            Files.reset();
            ImBridge.drop();
        }
    }

    public static synchronized boolean isRunning() {
        return wire != null;
    }

    public static synchronized int getPort() {
        return wire == null ? 0 : wire.port();
    }

    /** "127.0.0.1:port", what the server gives as apiDomain, h5Domain and h5InternalDomain. */
    public static String getAddress() {
        return "127.0.0.1:" + getPort();
    }

    /** "http://127.0.0.1:port/v1/". */
    public static String getHostUrl() {
        return "http://" + getAddress() + "/v1/";
    }

    /** "http://127.0.0.1:port/" followed by the path, for files the server hands out. */
    static String fileUrl(String path) {
        return "http://" + getAddress() + "/" + path;
    }

    // ---------------------------------------------------------------- switches of initialize

    public static void setRobotValidate(int robotValidate) {
        synchronized (STORE) {
            STORE.robotValidate = robotValidate;
        }
    }

    /** 1 = "review" mode (no recharge prompts). */
    public static void setStatus(int status) {
        synchronized (STORE) {
            STORE.status = status;
        }
    }

    /** versionInf: forceUpdate (0/1) and the latest version "x.y.z" (the app is "1.0.1"). */
    public static void setForceUpdate(int forceUpdate, String latestVersion) {
        synchronized (STORE) {
            STORE.forceUpdate = forceUpdate;
            STORE.latestVersion = latestVersion;
            STORE.updateContent = forceUpdate == 1 ? "A new version is available." : "";
        }
    }

    public static void setPhoneValidate(int phoneValidate) {
        synchronized (STORE) {
            STORE.phoneValidate = phoneValidate;
        }
    }

    public static void setNewbieGuide(int newbieGuide) {
        synchronized (STORE) {
            STORE.newbieGuide = newbieGuide;
        }
    }

    /** The operator's announcement of the day (HTML) that user/inf and login carry; "" for none. */
    public static void setDailyAnnouncement(String html) {
        synchronized (STORE) {
            STORE.dailyAnnouncement = html;
        }
    }

    public static void setLynx(int lynx) {
        synchronized (STORE) {
            STORE.lynx = lynx;
        }
    }

    // ---------------------------------------------------------------- test hooks: users and money

    /** Creates a user with a phone and password (as register and a password change would). */
    public static long createUser(String area, String phone, String password, String nickname) {
        synchronized (STORE) {
            return AccountApi.createUser(STORE, area, phone, password, nickname).id;
        }
    }

    /** A new valid token of the user (what login answers), or null for an unknown user. */
    public static String signIn(long userId) {
        synchronized (STORE) {
            Store.User u = STORE.user(userId);
            if (u == null) {
                return null;
            }
            ImBridge.signIn(STORE, u);
            return STORE.issueToken(u);
        }
    }

    /** The user a token signs in, or 0 when the server does not take it (never given, logged out, deleted). */
    public static long userIdByToken(String token) {
        synchronized (STORE) {
            Store.User u = STORE.userByToken(token);
            return u == null ? 0 : u.id;
        }
    }

    /** The user an H5 token (user/getH5Token) was given to, or 0. */
    public static long userIdByH5Token(String h5Token) {
        synchronized (STORE) {
            Long id = STORE.h5Tokens.get(h5Token);
            return id == null ? 0 : id;
        }
    }

    /** The user with this phone (area without "+"), or 0. */
    public static long userIdByPhone(String area, String phone) {
        synchronized (STORE) {
            Store.User u = STORE.userByPhone(AccountApi.area(area), phone);
            return u == null ? 0 : u.id;
        }
    }

    /** The last code sendCode made for (area, phone, type), or null. */
    public static String lastCode(String area, String phone, int type) {
        synchronized (STORE) {
            Store.Code c = STORE.codes.get(AccountApi.codeKey(AccountApi.area(area), phone, type));
            return c == null ? null : c.code;
        }
    }

    public static long balanceOf(long userId) {
        synchronized (STORE) {
            Store.User u = STORE.user(userId);
            return u == null ? 0 : u.balance;
        }
    }

    /** Adds money to the user's wallet (a recharge); the app is told by balanceUpdate. */
    public static void credit(long userId, long amount) {
        synchronized (STORE) {
            Store.User u = requireUser(userId);
            STORE.move(u, amount, "Recharge", Store.FUND_CREDIT);
            ImBridge.balanceChanged(u);
        }
    }

    /** Sets the VIP level (originalVip keeps the highest level reached). */
    public static void setVip(long userId, int level) {
        synchronized (STORE) {
            Store.User u = requireUser(userId);
            u.vip = level;
            u.originalVip = Math.max(u.originalVip, level);
            ImBridge.sync(u);
        }
    }

    /** Sets when the user's VIP term ends (epoch seconds; user/inf tells it as expirationTime). */
    public static void setVipExpiry(long userId, long epochSeconds) {
        synchronized (STORE) {
            requireUser(userId).vipExpiresAt = epochSeconds;
        }
    }

    /**
     * Gives coupons: couponType 1 bomb send, 2 bomb grab, 3 lucky/dice send, 4 lucky/dice grab,
     * 5 bomb double; amount = the packet amount it pays for. The app gets giveCoupons and
     * couponUpdate.
     */
    public static void giveCoupon(long userId, int couponType, long amount, int count) {
        synchronized (STORE) {
            GameApi.giveCoupons(STORE, requireUser(userId), couponType, amount, count);
        }
    }

    /** Adds a video task with a reward to claim (user/getVideoList, user/claimVideoReward). */
    public static int addVideoTask(long userId, String title, long amount) {
        synchronized (STORE) {
            return MoneyApi.addVideoTask(STORE, requireUser(userId), title, amount);
        }
    }

    /**
     * Publishes a system notice to everyone (type 90 with a recharge button, 91 plain); each user
     * gets an admin message of that type and user/getSystemAnnouncement lists it.
     */
    public static int publishNotice(String title, String content, int type) {
        synchronized (STORE) {
            return SocialApi.publishNotice(STORE, 0, title, content, type);
        }
    }

    /** Sends an admin notice (contentType 110 from "openIMAdmin") with this EX JSON to the user. */
    public static void sendAdminNotice(long userId, String exJson) {
        synchronized (STORE) {
            ImBridge.adminNotice(requireUser(userId).id, JsonParser.parseString(exJson).getAsJsonObject());
        }
    }

    /** The feedback and reports received (user/feedback), oldest first, each as "userId: content". */
    public static List<String> feedback() {
        synchronized (STORE) {
            return new ArrayList<>(STORE.feedback);
        }
    }

    /** Moves server time forward (packets and transfers expire after 24 hours, dice open after 60 s). */
    public static void advanceClock(long seconds) {
        synchronized (STORE) {
            STORE.clockOffset += seconds;
        }
        sweep();
    }

    /**
     * Calls an endpoint in-process as the given user (0: no user), e.g. to let another user grab a
     * packet: post(id, "game/grabRedPacket", "{\"packetID\":1}"). Returns the envelope JSON.
     */
    public static String post(long userId, String path, String json) {
        JsonObject body = json == null || json.isEmpty() ? new JsonObject()
                : JsonParser.parseString(json).getAsJsonObject();
        synchronized (STORE) {
            Store.User u = userId == 0 ? null : STORE.user(userId);
            return call(normalise(path), body, new HashMap<>(), u).envelope.toString();
        }
    }

    private static Store.User requireUser(long userId) {
        Store.User u = STORE.user(userId);
        if (u == null) {
            throw new IllegalArgumentException("no user " + userId);
        }
        return u;
    }

    // ---------------------------------------------------------------- settings the APIs read

    /** The game settings of initialize (amounts in minor units). */
    static List<JsonObject> games() {
        List<JsonObject> games = new ArrayList<>();
        games.add(Call.obj("type", 1, "minAmount", 1000, "maxAmount", 1000000, "peopleCount", 7, "maxReturn", 1.5,
                "maxLimit", List.of(1000, 2000, 5000, 10000, 20000, 50000)));
        games.add(Call.obj("type", 2, "minAmount", 100, "maxAmount", 1000000, "peopleCount", 10, "maxReturn", 0.0,
                "maxLimit", List.of(1000, 2000, 5000, 10000)));
        games.add(Call.obj("type", 3, "minAmount", 100, "maxAmount", 500000, "peopleCount", Views.MAX_GROUP_MEMBERS, "maxReturn", 0.0,
                "maxLimit", List.of()));
        games.add(Call.obj("type", 4, "minAmount", 100, "maxAmount", 500000, "peopleCount", 1, "maxReturn", 0.0,
                "maxLimit", List.of()));
        games.add(Call.obj("type", 5, "minAmount", 1000, "maxAmount", 100000, "peopleCount", 10, "maxReturn", 2.0,
                "maxLimit", List.of(1000, 2000, 5000, 10000)));
        games.add(Call.obj("type", 6, "minAmount", 1000, "maxAmount", 100000, "peopleCount", 10, "maxReturn", 2.0,
                "maxLimit", List.of(1000, 2000, 5000, 10000)));
        return games;
    }

    static JsonObject gameConfig(int type) {
        for (JsonObject g : games()) {
            if (g.get("type").getAsInt() == type) {
                return g;
            }
        }
        return games().get(0);
    }

    // ---------------------------------------------------------------- dispatch

    private static final class Result {
        JsonObject envelope;
        String businessCode;
    }

    private static HttpWire.Response handle(HttpWire.Request request) {
        String path = request.path;
        if ("POST".equals(request.method) && (path.startsWith("/v1/") || path.startsWith("/v2/"))) {
            return api(request);
        }
        if ("GET".equals(request.method) || "HEAD".equals(request.method)) {
            return Files.serve(path);
        }
        return HttpWire.Response.of(405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
    }

    private static String normalise(String path) {
        String p = path;
        if (p.startsWith("/v1/") || p.startsWith("/v2/")) {
            p = p.substring(4);
        }
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return p;
    }

    private static HttpWire.Response api(HttpWire.Request request) {
        Result result;
        JsonObject body = null;
        String problem = null;
        try {
            String text = new String(request.body, StandardCharsets.UTF_8).trim();
            JsonObject wrapper = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            JsonElement data = wrapper.get("data");
            if (data != null && data.isJsonPrimitive()) {
                String plain = Crypto.decrypt(data.getAsString());
                body = plain.isEmpty() ? new JsonObject() : JsonParser.parseString(plain).getAsJsonObject();
            } else {
                body = wrapper; // not encrypted: taken as it is
            }
        } catch (RuntimeException e) {
            problem = "Bad request: " + e.getMessage();
        }
        String token = request.header("authorization");
        if (token.startsWith("Bearer ")) {
            token = token.substring(7);
        }
        List<Runnable> messages = List.of();
        synchronized (STORE) {
            if (problem != null) {
                result = new Result();
                result.envelope = Call.obj("code", Call.Fail.PARAM, "errMsg", problem, "data", JsonNull.INSTANCE);
            } else {
                ImBridge.hold();
                try {
                    result = call(normalise(request.path), body, request.headers, STORE.userByToken(token.trim()));
                } finally {
                    messages = ImBridge.release();
                }
            }
        }
        JsonObject wrapped = Call.obj("data", Crypto.encrypt(result.envelope.toString()));
        HttpWire.Response response = HttpWire.Response.of(200, "application/json; charset=utf-8",
                wrapped.toString().getBytes(StandardCharsets.UTF_8));
        if (result.businessCode != null) {
            response.headers.put("Business-Code", result.businessCode);
        }
        if (!messages.isEmpty()) {
            List<Runnable> held = messages;
            response.afterWrite = () -> later(held);
        }
        return response;
    }

    /** Runs an endpoint; the caller holds the STORE monitor. */
    private static Result call(String path, JsonObject body, Map<String, String> headers, Store.User user) {
        Result result = new Result();
        Endpoint endpoint = ROUTES.get(path);
        try {
            GameApi.sweep(STORE);
            MoneyApi.sweep(STORE);
            if (endpoint == null) {
                throw new Call.Fail(404, "Unknown API: " + path);
            }
            JsonElement data = endpoint.handle(STORE, new Call(path, body, headers, user));
            result.envelope = Call.obj("code", 200, "errMsg", "success", "data", data == null ? JsonNull.INSTANCE : data);
        } catch (Call.Fail f) {
            result.envelope = Call.obj("code", f.code, "errMsg", f.getMessage(),
                    "data", f.data == null ? JsonNull.INSTANCE : f.data);
            result.businessCode = f.businessCode;
        } catch (ImException e) {
            result.envelope = Call.obj("code", Call.Fail.STATE, "errMsg", e.getMessage(), "data", JsonNull.INSTANCE);
        } catch (RuntimeException e) {
            result.envelope = Call.obj("code", 500, "errMsg", "Server error: " + e, "data", JsonNull.INSTANCE);
        }
        return result;
    }

    /**
     * The messages that an app's call caused reach the app a moment after the call's reply, as a real server's
     * IM messages take their own way to the client (its grab dialogs count on that order).
     */
    private static synchronized void later(List<Runnable> messages) {
        if (ticker != null) {
            ticker.schedule(() -> {
                synchronized (STORE) {
                    ImBridge.send(messages);
                }
            }, MESSAGE_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static void sweep() {
        synchronized (STORE) {
            try {
                GameApi.sweep(STORE);
                MoneyApi.sweep(STORE);
            } catch (RuntimeException ignored) {
                // the next tick tries again
            }
        }
    }
}
