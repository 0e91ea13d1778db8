// Replacement of the app's backend (its SDK, data, reward and WeChat APIs), which can't be had:
// a small JDK HTTP server on 127.0.0.1 that answers every path the app calls, computing each
// answer from the request and its in-memory state (users, coins, check-ins, counters). start()
// points the app at it through the qfq.server system property.
package stubserver;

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
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ReplacementServer {
    /** Coins per cash unit (yuan) when a balance is shown as money. */
    static final int COINS_PER_YUAN = 10000;
    static final int PENDANT_TIMES = 5;
    static final int PENDANT_COIN = 50;
    static final int SIGN_IN_COIN = 188;
    static final int BACK_REWARD_TIMES = 3;
    static final int BACK_REWARD_COIN = 20;
    /** How long a timed reward waits before it can be taken again. */
    static final long TIME_AWARD_SECONDS = 3600;
    static final int STEPS_PER_COIN = 10;
    static final int WELCOME_COIN = 3000;
    /** A check-in pays this, plus the same again for each day of the streak before it (7 at most). */
    static final int CHECKIN_COIN = 100;
    static final int WEEK_SIGNIN_DAYS = 7;
    static final int SHAKE_COIN = 66;
    static final int CLOCKIN_POOL_COIN = 1_000_000;
    static final long SHAKE_SECONDS = 300;
    static final int WEEK_SIGNIN_COIN = 200;
    /** The find-the-packet game: finds a day, and the coins a found packet pays. */
    static final int FIND_TIMES = 10;
    static final int FIND_COIN = 30;
    /** A joined clock-in pool is paid out this long after joining. */
    static final long CLOCKIN_SECONDS = 1200;
    /** Walking milestones in km and their coins; a km is 2000 steps. */
    static final int[][] MILEAGES = {{1, 50}, {3, 100}, {5, 200}};

    private final HttpServer server;
    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersByDevice = new HashMap<>();
    /** Every request's path, in order; tests read it to see what the app asked. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Statistics events received: each {"event", "params"}. */
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    /** App ids whose activation is refused (e.g. an app the backend has withdrawn). */
    public final java.util.Set<String> revokedAppIds = Collections.synchronizedSet(new java.util.HashSet<>());
    /** Paths whose reply leaves out its model, as a backend may answer. */
    public final java.util.Set<String> withoutModel = Collections.synchronizedSet(new java.util.HashSet<>());
    /** Switches sent on activation. */
    public final JsonObject config = new JsonObject();
    /** The newest apk: empty when there is none. */
    public String latestApk = "";
    public String latestVersion = "";
    public int latestIgnore = 0;
    private int nextUserId = 1000;
    /** How far the server's clock runs ahead of the machine's (tests move it on by days). */
    public volatile long clockOffsetMillis;

    static final class User {
        String id;
        String token;
        String openId;
        boolean newMember = true;
        String shareCode = "";
        int coin;
        int today;
        boolean welcomeTaken;
        boolean wechatBound;
        int checkinDays;
        String lastCheckinDay = "";
        final Map<String, Integer> pendingMultiple = new HashMap<>();
        final Map<String, Long> nextTimeAward = new HashMap<>();
        int pendantLeft = PENDANT_TIMES;
        String signInDay = "";
        boolean signInRewardTaken = true;
        int backRewardsLeft = BACK_REWARD_TIMES;
        String walkDay = "";
        int weekSignins;
        long nextShake;
        String weekSigninDay = "";
        int walkSteps;
        int finds;
        String findDay = "";
        long clockinAt;
        int walkPaidSteps;
        final java.util.Set<Integer> mileageTaken = new java.util.HashSet<>();
    }

    private ReplacementServer() throws IOException {
        config.addProperty("enabled", true);
        config.addProperty("remoteConfig", false);
        config.addProperty("switchOn", true);
        config.addProperty("freeTraffic", true);
        config.addProperty("sdkStatus", 1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1 and sets {@code qfq.server} to it. */
    public static ReplacementServer start() throws IOException {
        ReplacementServer s = new ReplacementServer();
        System.setProperty("qfq.server", s.url());
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        System.clearProperty("qfq.server");
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        requests.add(path);
        JsonObject body = readBody(exchange);
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null && body.has("token")) {
            token = str(body, "token");
        }
        JsonObject reply;
        synchronized (this) {
            reply = answer(path, exchange.getRequestHeaders().getFirst("X-Qfq-Host"), body, token);
        }
        if (reply != null && withoutModel.contains(path)) {
            reply.remove("model");
        }
        byte[] bytes = (reply == null ? error(404, "no such path: " + path) : reply).toString()
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The params of a GET query or a JSON body. */
    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        JsonObject params = new JsonObject();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            String text = out.toString("UTF-8").trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    params.add(e.getKey(), e.getValue());
                }
            }
        }
        return params;
    }

    private JsonObject answer(String path, String host, JsonObject body, String token) {
        User user = token == null ? null : usersByToken.get(token);
        switch (path) {
            case "sdk/init":
            case "sdk/restart":
                return activate(body);
            case "sdk/login":
                return login(body);
            case "sdk/bind":
                return user == null ? error(401, "未登录") : withUser(ok(userModel(user)), user);
            case "sdk/update":
                return update(body);
            case "sdk/event":
                events.add(body);
                return ok(new JsonObject());
            case "sa":
                return ok(new JsonObject());
            case "v2/WeiXin/GetUserInfo":
                return weixinUser(str(body, "code"));
            default:
                break;
        }
        if (user == null) {
            return error(401, "未登录");
        }
        switch (path) {
            case "blank":
                return withUser(ok(new JsonObject()), user);
            case "withdrawlist":
                return withUser(ok(withdrawList()), user);
            case "share/bindwechat":
                if (user.wechatBound) {
                    return error(1, "该微信号已绑定，无需重复绑定");
                }
                user.wechatBound = true;
                return ok(new JsonObject());
            case "v1/bindsharecode":
                user.shareCode = str(body, "shareCode");
                return ok(new JsonObject());
            case "charge/home":
                return withUser(ok(obj("welcome", user.welcomeTaken ? 0 : 1)), user);
            case "charge/welcome":
                return welcome(user);
            case "charge/multipledo":
            case "Charge/MultipleDo":
            case "v2/Charge/MultipleDo":
                return multiple(user, str(body, "code"));
            case "v1/OtherTabs":
                return ok(otherTabs());
            case "home/Recommend2Summary0602":
                return ok(new JsonObject());
            case "api/pendant/index":
                return pendantIndex(user);
            case "api/pendant/reward":
                return pendantReward(user);
            case "GetNewUserSignIn":
                return signIn(user);
            case "Reward/Single":
                return singleReward(user);
            case "Reward/Multiple":
                return backReward(user);
            case "TimeAward":
                return timeAward(user, str(body, "type"));
            case "Multiple":
                return str(body, "code").isEmpty() ? findPacket(user) : multipleDr(user, str(body, "code"), (int) num(body, "multiple", 2));
            case "v2/Home/GetCheckinSetting":
                return checkinSetting(user);
            case "v2/Home/Checkin":
                return checkin(user);
            case "Index":
                return redpacketIndex(user);
            case "Shake":
                return shake(user);
            case "WeekSignIn":
                return weekSignIn(user);
            case "v1/withdrawlist":
                return ok(obj("wechat", user.wechatBound ? 1 : 0));
            case "WeekSignInDraw":
                return weekSignInDraw(user);
            case "Walk/Index":
                return walkIndex(user, (int) num(body, "walkCount", 0));
            case "Walk/WalkAward":
                return walkAward(user);
            case "Walk/MileageAward":
                return mileageAward(user, (int) num(body, "mileage", 0));
            default:
                return null;
        }
    }

    private JsonObject activate(JsonObject body) {
        if (str(body, "appId").isEmpty() || str(body, "md5").isEmpty()) {
            return error(1001, "应用未注册");
        }
        if (revokedAppIds.contains(str(body, "appId"))) {
            return error(1002, "应用已停用");
        }
        JsonObject model = new JsonObject();
        model.add("config", config.deepCopy());
        model.add("template", template(str(body, "appId")));
        return ok(model);
    }

    private JsonObject login(JsonObject body) {
        String openId = str(body, "openId");
        String key = openId.isEmpty() ? "device:" + str(body, "deviceId") : "wx:" + openId;
        User user = usersByDevice.get(key);
        if (user != null) {
            user.newMember = false;
        } else {
            user = new User();
            user.id = String.valueOf(nextUserId++);
            user.openId = openId;
            usersByDevice.put(key, user);
        }
        user.token = UUID.randomUUID().toString();
        usersByToken.put(user.token, user);
        return withUser(ok(userModel(user)), user);
    }

    /** WeChat's side of the login: the auth code WeChat handed the app becomes its user's openid and profile. */
    private static JsonObject weixinUser(String code) {
        if (code.isEmpty()) {
            return error(40029, "invalid code");
        }
        // Unlike WeChat, where an auth code works once and every code of one user yields that
        // user's same openid, here each distinct code hashes to its own openid and unionid, and a
        // code can be sent again for the same ids.
        String id = Integer.toHexString(code.hashCode());
        JsonObject model = obj("openid", "o" + id);
        model.addProperty("unionid", "u" + id);
        model.addProperty("nickname", "微信用户" + id);
        model.addProperty("sex", 1);
        model.addProperty("country", "CN");
        model.addProperty("language", "zh_CN");
        return ok(model);
    }

    private JsonObject update(JsonObject body) {
        JsonObject model = new JsonObject();
        boolean newer = !latestApk.isEmpty() && compareVersions(latestVersion, str(body, "version")) > 0;
        model.addProperty("apk", newer ? latestApk : "");
        model.addProperty("version", newer ? latestVersion : str(body, "version"));
        model.addProperty("ignore", newer ? latestIgnore : 0);
        return ok(model);
    }

    private JsonObject welcome(User user) {
        if (user.welcomeTaken) {
            return error(1, "新人奖励已领取");
        }
        user.welcomeTaken = true;
        int coin = WELCOME_COIN;
        credit(user, coin);
        String code = "welcome-" + user.id;
        user.pendingMultiple.put(code, coin);
        JsonObject intent = obj("code", "welcome_video");
        JsonObject button = obj("multiple", 2);
        button.addProperty("code", code);
        button.add("intent", intent);
        JsonObject model = obj("title", "新人红包");
        model.addProperty("adCode", "welcome_pop");
        model.addProperty("coin", coin);
        model.add("multipleBtn", button);
        return withUser(ok(model), user);
    }

    /** Pays the rest of a multiplied reward once: base x (multiple - 1). */
    private JsonObject multiple(User user, String code) {
        Integer base = user.pendingMultiple.remove(code);
        if (base == null) {
            return error(1, "奖励已领取");
        }
        int coin = base;
        credit(user, coin);
        return withUser(ok(obj("coin", coin)), user);
    }

    /** A timed reward of its type: paid once per {@link #TIME_AWARD_SECONDS}, then multipliable. */
    private JsonObject timeAward(User user, String type) {
        long now = now();
        Long next = user.nextTimeAward.get(type);
        JsonObject model = new JsonObject();
        if (next != null && now < next) {
            model.addProperty("result", false);
            model.addProperty("second", (next - now) / 1000);
            JsonObject reply = ok(model);
            reply.addProperty("message", "时间未到");
            return reply;
        }
        int coin = 100;
        credit(user, coin);
        String code = "time-" + type + "-" + now;
        user.pendingMultiple.put(code, coin);
        user.nextTimeAward.put(type, now + TIME_AWARD_SECONDS * 1000);
        model.addProperty("result", true);
        model.addProperty("coin", coin);
        model.addProperty("multiple", 2);
        model.addProperty("code", code);
        model.addProperty("second", TIME_AWARD_SECONDS);
        JsonObject reply = withUser(ok(model), user);
        reply.addProperty("message", "领取成功");
        return reply;
    }

    private static String day(long millis) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(new java.util.Date(millis));
    }

    /** The home popups' setting: the newcomer reward until it is taken, then today's check-in. */
    private JsonObject checkinSetting(User user) {
        boolean checked = day(now()).equals(user.lastCheckinDay);
        JsonObject model = obj("firstStatus", user.welcomeTaken ? 0 : 1);
        model.addProperty("firstReward", WELCOME_COIN);
        java.util.Calendar midnight = java.util.Calendar.getInstance();
        midnight.setTimeInMillis(now());
        midnight.add(java.util.Calendar.DAY_OF_MONTH, 1);
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        model.addProperty("checkinCountdown", checked ? (midnight.getTimeInMillis() - now()) / 1000 : 0);
        model.addProperty("checkinRemain", checked ? 0 : 1);
        model.addProperty("checkinCloseAble", 1);
        model.addProperty("checkinKeepDays", user.checkinDays);
        model.addProperty("checkinTimes", 7);
        model.addProperty("ischeckin", !checked);
        return withUser(ok(model), user);
    }

    /** Today's check-in: the streak grows on consecutive days, and the coins can be doubled once. */
    private JsonObject checkin(User user) {
        long now = now();
        String today = day(now);
        if (today.equals(user.lastCheckinDay)) {
            return error(1, "今日已签到");
        }
        user.checkinDays = day(now - 86_400_000L).equals(user.lastCheckinDay) ? user.checkinDays % 7 + 1 : 1;
        user.lastCheckinDay = today;
        int coin = CHECKIN_COIN * user.checkinDays;
        credit(user, coin);
        String code = "checkin-" + now;
        user.pendingMultiple.put(code, coin);
        JsonObject multiple = obj("mutiple", 1);
        multiple.addProperty("key", code);
        JsonObject model = obj("coin", coin);
        model.add("mutiple", multiple);
        return withUser(ok(model), user);
    }

    /** The red-packet tab: when the next shake is due (negative: now), the week's sign-in, the rewards on offer. */
    private JsonObject redpacketIndex(User user) {
        long left = (user.nextShake - now()) / 1000;
        JsonObject model = new JsonObject();
        model.add("shake", obj("second", left > 0 ? left : -1));
        model.add("weeksignin", weekSignin(user));
        JsonObject rewards = obj("shipin", !user.nextTimeAward.containsKey("2"));
        rewards.addProperty("shiduan", !user.nextTimeAward.containsKey("1"));
        rewards.add("findhongbao", findHongBao(user));
        model.add("user", rewards);
        JsonObject banner = obj("pic", url() + "banner.png");
        banner.addProperty("url", url() + "page/banner");
        JsonArray banners = new JsonArray();
        banners.add(banner);
        model.add("adbanner", banners);
        model.add("adfloat", banners);
        // Today's clock-in pool: status 2 once joined (on its page), with the seconds left.
        JsonObject clockin = obj("totalcoin", CLOCKIN_POOL_COIN);
        clockin.addProperty("status", user.clockinAt > 0 ? 2 : 1);
        clockin.addProperty("finishsecond", Math.max(0, (user.clockinAt - now()) / 1000));
        clockin.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date(user.clockinAt)));
        JsonArray clockins = new JsonArray();
        clockins.add(clockin);
        model.add("clockin", clockins);
        return withUser(ok(model), user);
    }

    /** What the clock-in page does when a user joins today's pool: paid out {@link #CLOCKIN_SECONDS} later. */
    public synchronized void joinClockin() {
        for (User user : usersByToken.values()) {
            user.clockinAt = now() + CLOCKIN_SECONDS * 1000;
        }
    }

    private JsonObject findHongBao(User user) {
        if (!day(now()).equals(user.findDay)) {
            user.findDay = day(now());
            user.finds = 0;
        }
        JsonObject model = obj("isstop", user.finds >= FIND_TIMES);
        model.addProperty("findhongbaocount", user.finds);
        return model;
    }

    /** A packet found in the game: paid up to {@link #FIND_TIMES} a day, then multipliable. */
    private JsonObject findPacket(User user) {
        JsonObject game = findHongBao(user);
        if (user.finds >= FIND_TIMES) {
            JsonObject model = obj("result", false);
            model.add("findhongbao", game);
            return ok(model);
        }
        user.finds++;
        credit(user, FIND_COIN);
        String code = "find-" + user.finds + "-" + now();
        user.pendingMultiple.put(code, FIND_COIN);
        JsonObject model = obj("result", true);
        model.addProperty("coin", FIND_COIN);
        model.addProperty("multiple", 2);
        model.addProperty("code", code);
        model.add("findhongbao", findHongBao(user));
        return withUser(ok(model), user);
    }

    /** A shaken red packet: paid once per {@link #SHAKE_SECONDS}, then multipliable. */
    private JsonObject shake(User user) {
        long now = now();
        if (now < user.nextShake) {
            JsonObject model = obj("result", false);
            model.addProperty("second", (user.nextShake - now) / 1000);
            return ok(model);
        }
        user.nextShake = now + SHAKE_SECONDS * 1000;
        credit(user, SHAKE_COIN);
        String code = "shake-" + now;
        user.pendingMultiple.put(code, SHAKE_COIN);
        JsonObject model = obj("result", true);
        model.addProperty("second", SHAKE_SECONDS);
        model.addProperty("coin", SHAKE_COIN);
        model.addProperty("money", String.valueOf(SHAKE_COIN));
        model.addProperty("multiple", 2);
        model.addProperty("code", code);
        model.add("ext", withUser(new JsonObject(), user).get("ext"));
        return withUser(ok(model), user);
    }

    /** The week's sign-in streak; its last day pays cash to withdraw. */
    private JsonObject weekSignin(User user) {
        JsonObject model = obj("signincomplete", WEEK_SIGNIN_DAYS);
        model.addProperty("signincount", user.weekSignins);
        model.addProperty("today", day(now()).equals(user.weekSigninDay));
        model.addProperty("money", "1");
        model.addProperty("isdraw", user.weekSignins >= WEEK_SIGNIN_DAYS);
        return model;
    }

    /** Signs today into the week's streak, once a day, and pays its coins. */
    private JsonObject weekSignIn(User user) {
        String today = day(now());
        if (today.equals(user.weekSigninDay) || user.weekSignins >= WEEK_SIGNIN_DAYS) {
            return error(1, "今日已签到");
        }
        user.weekSigninDay = today;
        user.weekSignins++;
        credit(user, WEEK_SIGNIN_COIN);
        JsonObject model = weekSignin(user);
        model.add("ext", obj("coin", user.coin));
        return withUser(ok(model), user);
    }

    /** Draws a completed week's cash to the bound WeChat account and starts a new week. */
    private JsonObject weekSignInDraw(User user) {
        if (!user.wechatBound) {
            return error(1, "请先绑定微信");
        }
        if (user.weekSignins < WEEK_SIGNIN_DAYS) {
            return error(1, "连续签到" + WEEK_SIGNIN_DAYS + "天后可提现");
        }
        user.weekSignins = 0;
        return withUser(ok(weekSignin(user)), user);
    }

    /** Today's walk: the higher of the kept and the reported steps, the coins they still owe, milestones. */
    private JsonObject walkIndex(User user, int reportedSteps) {
        String today = day(now());
        if (!today.equals(user.walkDay)) {
            user.walkDay = today;
            user.walkSteps = 0;
            user.walkPaidSteps = 0;
            user.mileageTaken.clear();
        }
        user.walkSteps = Math.max(user.walkSteps, reportedSteps);
        JsonObject walk = obj("count", user.walkSteps);
        walk.addProperty("changecoin", (user.walkSteps - user.walkPaidSteps) / STEPS_PER_COIN);
        JsonObject model = obj("today", today);
        model.add("walk", walk);
        JsonObject times = new JsonObject();
        String[][] types = {{"shiduantime1", "1"}, {"videotime", "2"}, {"shiduantime2", "3"}};
        for (String[] type : types) {
            Long next = user.nextTimeAward.get(type[1]);
            times.addProperty(type[0], next == null ? 0 : Math.max(0, (next - now()) / 1000));
        }
        model.add("timeaward", times);
        JsonArray mileage = new JsonArray();
        for (int[] m : MILEAGES) {
            JsonObject item = obj("mileage", m[0]);
            item.addProperty("coin", m[1]);
            item.addProperty("status", user.mileageTaken.contains(m[0]) ? 2 : user.walkSteps >= m[0] * 2000 ? 1 : 0);
            mileage.add(item);
        }
        model.add("mileage", mileage);
        model.add("weeksignin", weekSignin(user));
        return withUser(ok(model), user);
    }

    /** Pays the coins of the steps not yet paid, multipliable. */
    private JsonObject walkAward(User user) {
        int coin = (user.walkSteps - user.walkPaidSteps) / STEPS_PER_COIN;
        if (coin <= 0) {
            return error(1, "步数不足");
        }
        user.walkPaidSteps += coin * STEPS_PER_COIN;
        credit(user, coin);
        String code = "walk-" + now();
        user.pendingMultiple.put(code, coin);
        JsonObject model = obj("result", true);
        model.addProperty("coin", coin);
        model.addProperty("multiple", 2);
        model.addProperty("code", code);
        JsonObject reply = withUser(ok(model), user);
        reply.addProperty("message", "领取成功");
        return reply;
    }

    /** Pays a reached milestone once. */
    private JsonObject mileageAward(User user, int km) {
        for (int[] m : MILEAGES) {
            if (m[0] == km && user.walkSteps >= km * 2000 && user.mileageTaken.add(km)) {
                credit(user, m[1]);
                JsonObject model = obj("result", true);
                model.addProperty("coin", m[1]);
                return withUser(ok(model), user);
            }
        }
        return error(1, "未达到里程");
    }

    private JsonObject pendantIndex(User user) {
        JsonObject model = obj("isShow", user.pendantLeft > 0);
        model.addProperty("remainTimes", user.pendantLeft);
        model.add("pendant", obj("coin", PENDANT_COIN));
        return ok(model);
    }

    private JsonObject pendantReward(User user) {
        if (user.pendantLeft <= 0) {
            return error(1, "今日次数已用完");
        }
        user.pendantLeft--;
        credit(user, PENDANT_COIN);
        JsonObject model = obj("coin", PENDANT_COIN);
        model.addProperty("remainTimes", user.pendantLeft);
        return withUser(ok(model), user);
    }

    /** The new user's daily sign-in: the first of the day earns the sign-in reward, claimed after a video. */
    private JsonObject signIn(User user) {
        String today = java.time.LocalDate.now().toString();
        JsonObject model = obj("tomorrow", true);
        if (!today.equals(user.signInDay)) {
            user.signInDay = today;
            user.signInRewardTaken = false;
            model.addProperty("coin", SIGN_IN_COIN);
        } else {
            model.addProperty("coin", 0);
        }
        return ok(model);
    }

    private JsonObject singleReward(User user) {
        if (user.signInRewardTaken) {
            JsonObject reply = error(1, "今日已领取");
            reply.addProperty("message", "今日已领取");
            return reply;
        }
        user.signInRewardTaken = true;
        credit(user, SIGN_IN_COIN);
        JsonObject model = obj("coin", SIGN_IN_COIN);
        model.addProperty("tomorrow", true);
        return withUser(ok(model), user);
    }

    private JsonObject backReward(User user) {
        int coin = user.backRewardsLeft > 0 ? BACK_REWARD_COIN : 0;
        if (coin > 0) {
            user.backRewardsLeft--;
            credit(user, coin);
        }
        return withUser(ok(obj("coin", coin)), user);
    }

    /** Multiplies a pending reward once: the rest of base x multiple is paid. */
    private JsonObject multipleDr(User user, String code, int multiple) {
        Integer base = user.pendingMultiple.remove(code);
        if (base == null) {
            JsonObject reply = error(1, "奖励已领取");
            reply.addProperty("message", "奖励已领取");
            return reply;
        }
        int extra = base * (Math.max(1, multiple) - 1);
        credit(user, extra);
        JsonObject model = obj("result", true);
        model.addProperty("coin", extra);
        model.addProperty("money", base * Math.max(1, multiple));
        model.add("ext", withUser(new JsonObject(), user).get("ext"));
        return ok(model);
    }

    private static JsonObject withdrawList() {
        JsonArray list = new JsonArray();
        for (double amount : new double[]{0.3, 1, 5, 10}) {
            list.add(amount);
        }
        JsonObject model = new JsonObject();
        model.add("list", list);
        return model;
    }

    private static JsonObject otherTabs() {
        JsonArray usercenter = new JsonArray();
        JsonObject task = obj("id", 1);
        task.addProperty("action", 6);
        task.addProperty("title", "每日福利");
        task.addProperty("desc", "看视频领金币");
        task.addProperty("icon", "");
        JsonObject setting = obj("url", "welfare/index");
        setting.addProperty("name", "每日福利");
        task.add("actionSetting", setting);
        usercenter.add(task);
        JsonObject tabs = new JsonObject();
        tabs.add("usercenter", usercenter);
        JsonObject model = new JsonObject();
        model.add("tabs", tabs);
        return model;
    }

    /** The app's template: its WeChat app id and, for remote config, the bottom tabs. */
    private JsonObject template(String appId) {
        JsonObject template = obj("weChatAppID", "wx" + Integer.toHexString(appId.hashCode()));
        JsonArray list = new JsonArray();
        String[][] tabs = {{"native_netflow_accelerate", "加速", ""}, {"qfq_web_netflow", "流量", "netflow/index"},
                {"native_red_packet", "红包", ""}, {"native_netflow_usercenter", "我的", ""}, {"native_walk", "走路", ""}};
        for (String[] tab : tabs) {
            JsonObject item = obj("name", tab[0]);
            item.addProperty("title", tab[1]);
            item.addProperty("normalColor", "#999999");
            item.addProperty("selectedColor", "#2A89FF");
            if (!tab[2].isEmpty()) {
                item.addProperty("url", "https://nbweb.service.example/" + tab[2]);
                JsonObject buttons = obj("hasRefresh", true);
                buttons.addProperty("hasPullToRefresh", true);
                item.add("ext", obj("buttonInfo", buttons));
            }
            list.add(item);
        }
        JsonObject navigation = new JsonObject();
        navigation.add("list", list);
        navigation.addProperty("defaultIndex", 0);
        navigation.addProperty("defaultIndexV2", 0);
        template.add("bottomNavigationList", navigation);
        return template;
    }

    long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    void credit(User user, int coin) {
        user.coin += coin;
        user.today += coin;
    }

    private static JsonObject userModel(User user) {
        JsonObject model = obj("userId", user.id);
        model.addProperty("token", user.token);
        model.addProperty("nickname", "用户" + user.id);
        model.addProperty("isNewMember", user.newMember);
        model.addProperty("shareCode", user.shareCode);
        model.addProperty("coin", user.coin);
        return model;
    }

    private static JsonObject withUser(JsonObject reply, User user) {
        JsonObject ext = obj("coin", user.coin);
        ext.addProperty("cash", user.coin / (double) COINS_PER_YUAN);
        ext.addProperty("today", user.today);
        reply.add("ext", ext);
        return reply;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static JsonObject ok(JsonObject model) {
        JsonObject reply = obj("status", 0);
        reply.addProperty("msg", "ok");
        reply.add("model", model);
        return reply;
    }

    static JsonObject error(int status, String msg) {
        JsonObject reply = obj("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        o.add(key, new Gson().toJsonTree(value));
        return o;
    }

    static double num(JsonObject o, String key, double fallback) {
        try {
            return o.has(key) ? o.get(key).getAsDouble() : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
