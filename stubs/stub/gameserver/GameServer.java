/*
 * A plain stand-in of the game server, for runs and tests on this machine only. It is NOT the
 * real server: it speaks the same wire format as HttpRequestTask (Base64 of DES of JSON text),
 * keeps a small in-memory state, and computes every reply from the request and that state.
 */
package stub.gameserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.ThreadLocalRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class GameServer {

    static final String[] AD_TYPES = {"Banner", "Feed", "Interstitial", "RewardVideo", "Splash"};
    static final String[] AD_ID_KEYS = {"banner_ad_id", "feed_ad_id", "interstitial_ad_id", "level_ad_id", "open_ad_id"};
    static final String[] ACTIVATION_AD_KEYS = {"daily_draw_ad_id", "cash_out_ad_id", "daily_cash_ad_id", "level_ad_id",
            "game_props_ad_id", "banner_ad_id", "open_ad_id", "interstitial_ad_id", "feed_ad_id"};

    /** One player, keyed by androidid. Money is kept in cents (fen) so sums stay exact. */
    static class User {
        String androidId, token, openid, invitation, inviter = "", day = "", lastLoginDay = "";
        int userId, redArch, savingPot, dayRedArch, cashCoupon, cashCouponAll, dayAds, adsTotal;
        int drawCount, rewardClicks, steps, signIn;
        long walletCents, earnedCents, withdrawnCents, inviteTime;
        double sumEcpm;
        boolean loggedIn, wechat;
        final Map<String, Integer> claims = new HashMap<>();
        final List<JSONObject> withdraws = new ArrayList<>();
        final List<User> children = new ArrayList<>();
    }

    public final List<JSONObject> log = Collections.synchronizedList(new ArrayList<>());
    private final Properties settings;
    private final Map<String, User> byAndroidId = new HashMap<>(), byToken = new HashMap<>();
    private final Map<String, User> byOpenid = new HashMap<>(), byInvitation = new HashMap<>();
    private final Map<String, Long> tiers = new LinkedHashMap<>();
    private final Map<String, Integer> taskRewards = new LinkedHashMap<>();
    private int nextUserId = 10000001;
    private HttpServer server;

    public GameServer(Properties settings) {
        this.settings = settings;
        for (String[] kv : pairs(s("tiers", "1:0.3,2:1,3:5"))) tiers.put(kv[0], toCents(kv[1]));
        for (String[] kv : pairs(s("task_rewards", "1:50,2:100,3:200"))) taskRewards.put(kv[0], Integer.parseInt(kv[1]));
    }

    public static Properties load(String path) {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            p.load(r);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p;
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), num("port", "0")), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::exchange);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public static void main(String[] args) {
        GameServer gs = new GameServer(load(args.length > 0 ? args[0] : "stubs/game-server.properties"));
        gs.start();
        System.out.println(gs.url());
    }

    // ---- wire format: Base64(DES(JSON text)) both ways, as in HttpRequestTask ----

    static Cipher cipher(int mode) throws Exception {
        Cipher c = Cipher.getInstance("DES");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("DES_KEY_PLACEHOLDER".getBytes())));
        return c;
    }

    public static String encode(String json) throws Exception {
        return Base64.getMimeEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(json.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decode(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private void exchange(HttpExchange ex) throws IOException {
        JSONObject req = null, reply;
        try (InputStream in = ex.getRequestBody()) {
            req = JSONObject.parseObject(decode(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            req = null;
        }
        if (req == null) {
            reply = fail("bad request body");
        } else {
            String path = ex.getRequestURI().getPath();
            req.put("path", path);
            log.add(req);
            try {
                synchronized (this) {
                    reply = handle(path, req);
                }
            } catch (RuntimeException e) {
                reply = fail("server error: " + e);
            }
        }
        try (OutputStream os = ex.getResponseBody()) {
            byte[] out = encode(reply.toJSONString()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            os.write(out);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    JSONObject handle(String path, JSONObject req) {
        switch (path) {
            case "/brickgame/activation": return activation(req);
            case "/brickgame/lookrisk": return lookrisk(req);
            case "/brickgame/login": return login(req);
            case "/brickgame/userdata": return userdata(req);
            case "/brickgame/game_task": return gameTask(req);
            case "/brickgame/redget": return redget(req);
            case "/brickgame/getday_task_red": return taskRed(req);
            case "/brickgame/fill": return logged(req, "adId");
            case "/brickgame/step": return logged(req, "step");
            case "/brickgame/gamelog": return logged(req, "sec");
            case "/brickgame/cer": return logged(req, "cer");
            default: return fail("unknown path " + path);
        }
    }

    // ---- endpoints ----

    JSONObject activation(JSONObject req) {
        String pkg = str(req, "package");
        for (String refused : s("refused_packages", "").split(",")) {
            if (!refused.trim().isEmpty() && refused.trim().equals(pkg)) return fail("activation refused for package " + pkg);
        }
        User u = byAndroidId.get(str(req, "androidid"));
        if (u == null) {
            u = new User();
            u.androidId = str(req, "androidid");
            u.userId = nextUserId++;
            u.invitation = "INV" + u.userId;
            u.drawCount = num("draw_count", "3");
            byAndroidId.put(u.androidId, u);
            byInvitation.put(u.invitation, u);
        }
        if (u.token != null) byToken.remove(u.token);
        u.token = UUID.randomUUID().toString();
        byToken.put(u.token, u);
        JSONObject r = obj("status", 1, "token", u.token, "user_id", String.valueOf(u.userId),
                "against_type", s("against_type", "0"), "login_type", s("login_type", "0"));
        for (String k : ACTIVATION_AD_KEYS) r.put(k, s(k, "stub-" + k));
        JSONArray props = new JSONArray();
        for (String id : s("game_props_ad_ids", "stub-game_props-1,stub-game_props-2").split(",")) {
            if (!id.trim().isEmpty()) props.add(id.trim());
        }
        r.put("game_props_ad_ids", props);
        r.put("showAd", s("showAd", "1"));
        for (String[] kv : pairs("feedAdRate:100,statistics:0,autoShowLuckRedPackInterval:60,bannerRate:100,"
                + "interstitialRate:100,adLoadInterval:10")) {
            r.put(kv[0], num(kv[0], kv[1]));
        }
        r.put("autoShowLuckRedPack", Boolean.parseBoolean(s("autoShowLuckRedPack", "false")));
        r.put("certificationType", s("certificationType", "0"));
        r.put("umengAppkey", s("umengAppkey", ""));
        r.put("wx_scope", s("wx_scope", "snsapi_userinfo"));
        for (String k : new String[]{"wx_appid", "a_li_app_key", "ad_appid"}) r.put(k, s(k, "stub-" + k));
        return r;
    }

    JSONObject lookrisk(JSONObject req) {
        boolean issuedHere = str(req, "deviceToken").startsWith(s("a_li_app_key", "stub-a_li_app_key") + ".");
        return obj("status", 1, "is_invalid", issuedHere && !"true".equals(s("high_risk", "false")));
    }

    JSONObject login(JSONObject req) {
        User u = byToken.get(str(req, "token"));
        if (u == null) return fail("unknown token, activate first");
        boolean wechat = "1".equals(s("login_type", "0"));
        if (wechat && str(req, "code").isEmpty()) return fail("wechat code required");
        roll(u);
        int bonus = 0;
        if (!u.loggedIn) {
            u.loggedIn = true;
            u.openid = "oid-" + u.userId;
            byOpenid.put(u.openid, u);
            User parent = byInvitation.get(str(req, "inviter"));
            if (parent != null && parent != u) {
                u.inviter = parent.invitation;
                u.inviteTime = System.currentTimeMillis() / 1000;
                parent.children.add(u);
            }
            bonus = num("first_login_red_arch", "100");
            u.redArch += bonus;
            u.dayRedArch += bonus;
        }
        u.wechat = wechat;
        if (!u.day.equals(u.lastLoginDay)) {
            u.lastLoginDay = u.day;
            u.signIn++;
        }
        return obj("status", 1, "openid", u.openid, "Invitation_code", u.invitation, "first_channelid", str(req, "channel"),
                "red_arch", bonus, "walletCount", (int) (u.walletCents / 100));
    }

    JSONObject userdata(JSONObject req) {
        User u = byOpenid.get(str(req, "openid"));
        if (u == null) return fail("unknown openid, login first");
        roll(u);
        JSONArray config = new JSONArray();
        for (int i = 0; i < AD_TYPES.length; i++) {
            config.add(obj("adv_type", AD_TYPES[i], "adv_name", s(AD_ID_KEYS[i], "stub-" + AD_ID_KEYS[i]),
                    "click_max", num("click_max", "0"), "click_count", "RewardVideo".equals(AD_TYPES[i]) ? u.rewardClicks : 0));
        }
        JSONArray dayAmounts = new JSONArray(), dw = new JSONArray(), coupons = new JSONArray();
        int lv = 0;
        for (Map.Entry<String, Long> t : tiers.entrySet()) {
            long cents = t.getValue();
            String id = t.getKey(), amount = money(cents);
            dayAmounts.add(obj("amount", amount, "bili", String.valueOf(Math.min(100, u.walletCents * 100 / Math.max(1, cents))), "id", id));
            dw.add(obj("amount", amount, "count", String.valueOf(u.withdraws.stream().filter(w -> id.equals(w.get("dangwei"))).count()), "dangwei", id,
                    "red_arch", redFor(cents), "status", u.walletCents >= cents ? "1" : "0", "id", id));
            coupons.add(obj("amount", amount, "count", String.valueOf(Math.max(1, (cents + 9) / 10)),
                    "red_arch", redFor(cents), "lv", String.valueOf(++lv), "id", "c" + id));
        }
        JSONObject task = obj("watch_video_already", u.dayAds, "watch_video_total", num("watch_video_total", "10"),
                "day_login", u.day.equals(u.lastLoginDay), "draw_download_app", false,
                "draw_playgame_customspass", u.claims.containsKey("3"), "draw_watch_video", u.claims.containsKey("2"),
                "download_app_already", 0, "download_app_total", num("download_app_total", "1"),
                "playgame_customspass_already", u.steps, "playgame_customspass_total", num("playgame_total", "5"));
        return obj("status", 1, "day_pot", u.dayRedArch, "config", config,
                "choujiang_cishu", obj("cishu", u.drawCount, "rand", ThreadLocalRandom.current().nextInt(1, 101)),
                "catvd_cishu_day", u.dayAds, "catv_amount", u.earnedCents / 100.0,
                "kelingqu_pot_day", u.savingPot, "window_interface_gold_count", num("window_gold", "50"),
                "cash_coupon", u.cashCoupon, "all_withdraw_count_text", u.withdraws.size(),
                "all_withdraw_money_text", money(u.withdrawnCents),
                "class", String.valueOf(1 + u.adsTotal / 10),
                "schedule", String.valueOf(!u.withdraws.isEmpty() ? 2 : u.adsTotal > 0 ? 1 : 0),
                "day_get_amount", dayAmounts, "day_task_data", task, "dw_data", dw, "temp_cash_coupon", coupons,
                "withdraw_list", new JSONArray(new ArrayList<>(u.withdraws)), "user_data", userData(u));
    }

    JSONObject userData(User u) {
        long childCash = 0;
        JSONArray childs = new JSONArray();
        for (User c : u.children) {
            childCash += c.withdrawnCents;
            childs.add(obj("name", "user" + c.userId, "header", "", "invite_time", c.inviteTime,
                    "cash_out_total", money(c.withdrawnCents)));
        }
        JSONObject d = obj("Invitation_code", u.invitation, "amount", money(u.walletCents), "day_red_arch", u.dayRedArch,
                "inviter", u.inviter, "inviter_amount", money(childCash), "red_arch", u.redArch, "saving_pot", u.savingPot,
                "login_type", u.wechat ? "1" : "0", "walletCount", u.walletCents / 100.0, "sign_in", u.signIn,
                "max_sign_in", num("max_sign_in", "7"), "max_inviter", num("max_inviter", "10"),
                "day_user_catv_count", u.dayAds, "max_adcount", num("max_adcount", "20"),
                "minimumWithdrawSum", tiers.isEmpty() ? 0 : redFor(Collections.min(tiers.values())),
                "nick_name", "user" + u.userId, "header", "",
                "inviter_url", s("inviter_url", "http://127.0.0.1/invite") + "?code=" + u.invitation,
                "cash_out_total", money(u.earnedCents), "can_cash_out_total", money(u.walletCents),
                "already_cash_out_total", money(u.withdrawnCents), "user_sumecpm", u.sumEcpm,
                "max_ecpm", Double.parseDouble(s("max_ecpm", "0")), "inviter_childs", childs);
        for (String k : new String[]{"rewardVideoIsShow", "fullScreenInterstitialIsShow", "feedIsShow", "bannerIsShow"}) {
            d.put(k, Boolean.parseBoolean(s(k, "true")));
        }
        for (String type : AD_TYPES) {
            d.put(type + "onAdShow", num("on_ad_show", "1"));
            d.put(type + "onAdClicked", num("on_ad_clicked", "0"));
        }
        return d;
    }

    JSONObject gameTask(JSONObject req) {
        User u = find(req);
        if (u == null) return fail("unknown user");
        double ecpm;
        try {
            ecpm = str(req, "ECPM").isEmpty() ? 0 : Double.parseDouble(str(req, "ECPM"));
        } catch (NumberFormatException e) {
            return fail("bad ECPM " + str(req, "ECPM"));
        }
        roll(u);
        u.rewardClicks++;
        double cap = Double.parseDouble(s("max_ecpm", "0"));
        if (cap > 0) ecpm = Math.min(ecpm, cap);
        int maxAds = num("max_adcount", "20"), credit = 0;
        String msg;
        if (ecpm <= 0) {
            msg = "no reward for this ad";
        } else if (maxAds > 0 && u.dayAds >= maxAds) {
            msg = "daily ad limit reached";
        } else {
            credit = Math.max(1, (int) Math.round(ecpm * 10));
            long cents = Math.round(credit * 100.0 / num("red_per_yuan", "1000"));
            u.redArch += credit;
            u.dayRedArch += credit;
            u.savingPot += Math.max(1, credit / 10);
            u.walletCents += cents;
            u.earnedCents += cents;
            u.cashCoupon++;
            u.cashCouponAll++;
            u.dayAds++;
            u.adsTotal++;
            u.sumEcpm += ecpm;
            msg = "reward " + credit;
        }
        return obj("status", 1, "msg", msg, "walletCount", u.walletCents / 100.0, "allwalletCount", u.earnedCents / 100.0,
                "redarch", credit, "cash_coupon", u.cashCoupon, "cash_coupon_all", u.cashCouponAll);
    }

    JSONObject redget(JSONObject req) {
        User u = byOpenid.get(str(req, "openid"));
        if (u == null) return fail("unknown openid, login first");
        boolean byAmount = "6".equals(str(req, "type"));
        String tier = byAmount ? "" : str(req, "dangwei");
        long cents;
        if (byAmount) {
            try {
                cents = toCents(str(req, "amount"));
            } catch (NumberFormatException e) {
                cents = 0;
            }
            if (cents <= 0) return fail("bad amount " + str(req, "amount"));
        } else {
            if (!tiers.containsKey(tier)) return fail("unknown withdraw tier " + tier);
            cents = tiers.get(tier);
        }
        if (u.walletCents < cents) return fail("balance too low: " + money(u.walletCents) + " < " + money(cents));
        u.walletCents -= cents;
        u.withdrawnCents += cents;
        u.withdraws.add(0, obj("remark", byAmount ? "withdraw " + money(cents) : "tier " + tier,
                "addtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "amount", money(cents), "dangwei", tier));
        return obj("status", 1, "msg", "withdraw of " + money(cents) + " succeeded");
    }

    JSONObject taskRed(JSONObject req) {
        User u = find(req);
        if (u == null) return fail("unknown user");
        String type = str(req, "type");
        Integer reward = taskRewards.get(type);
        if (reward == null) return fail("unknown task type " + type);
        roll(u);
        u.redArch += reward;
        u.dayRedArch += reward;
        u.claims.merge(type, 1, Integer::sum);
        return obj("status", 1, "redarch", reward, "msg", "task reward " + reward);
    }

    JSONObject logged(JSONObject req, String key) {
        User u = byOpenid.get(str(req, "openid"));
        if (u != null && "adId".equals(key)) u.rewardClicks++;
        if (u != null && "step".equals(key)) u.steps++;
        return obj("status", 1, "logged", str(req, key));
    }

    // ---- helpers ----

    User find(JSONObject req) {
        User u = byOpenid.get(str(req, "openid"));
        return u != null ? u : byToken.get(str(req, "token"));
    }

    /** On the first request of a new day the daily counters go back to zero. */
    void roll(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.dayAds = 0;
            u.dayRedArch = 0;
            u.claims.clear();
        }
    }

    int redFor(long cents) {
        return (int) (cents * num("red_per_yuan", "1000") / 100);
    }

    static List<String[]> pairs(String list) {
        List<String[]> out = new ArrayList<>();
        for (String pair : list.split(",")) {
            String[] kv = pair.trim().split(":");
            if (kv.length == 2) out.add(new String[]{kv[0].trim(), kv[1].trim()});
        }
        return out;
    }

    static long toCents(String yuan) {
        return Math.round(Double.parseDouble(yuan.trim()) * 100);
    }

    static String money(long cents) {
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    String s(String key, String def) {
        String v = settings.getProperty(key);
        return v == null ? def : v.trim();
    }

    int num(String key, String def) {
        return Integer.parseInt(s(key, def));
    }

    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    /** Builds a JSON object from key, value, key, value, ... */
    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject fail(String msg) {
        return obj("status", 0, "msg", msg);
    }
}
