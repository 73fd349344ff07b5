/*
 * Stand-in for the app's own backend server (network/*ApiClient, futureletter/AnniversaryApiClient),
 * which cannot be had: in memory, on loopback. See BackendServer for how to start it.
 */
package com.zenviria.stubserver;

import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's account side: WeChat sign-in, tokens, user info, account deletion,
 * membership plans, WeChat Pay orders and the app-usage record, all in memory.
 *
 * <p>The WeChat side is stood in too: every sign-in code stands for the one WeChat account of this
 * device (a code works once), and WeChat Pay's order query answers "not paid" unless
 * {@link #setWeChatPayPaid(boolean)} was called with true. A user becomes VIP only when a paid
 * order is confirmed.
 */
public class Accounts {

    static final long ACCESS_TOKEN_MILLIS = 2 * 60 * 60 * 1000L;
    static final String WECHAT_NICKNAME = "工坊微信用户";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ISO_LOCAL_DATE_TIME;

    static class User {
        long userId;
        String openId;
        String nickname;
        String avatarUrl = "";
        LocalDateTime vipExpire;
        boolean vipForever;
        String vipPlanName;
        String lastLoginTime;

        boolean isVip() {
            return vipForever || (vipExpire != null && vipExpire.isAfter(LocalDateTime.now()));
        }

        Map<String, Object> info() {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", userId);
            m.put("nickname", nickname);
            m.put("avatarUrl", avatarUrl);
            m.put("vip", isVip());
            m.put("vipExpireTime", vipExpire != null && !vipForever ? TIME.format(vipExpire) : null);
            m.put("vipPlanName", isVip() ? vipPlanName : null);
            m.put("lastLoginTime", lastLoginTime);
            return m;
        }
    }

    static class Plan {
        final int planId;
        final String planName;
        final double price;
        final double originalPrice;
        final int durationDays;
        final String description;

        Plan(int planId, String planName, double price, double originalPrice, int durationDays, String description) {
            this.planId = planId;
            this.planName = planName;
            this.price = price;
            this.originalPrice = originalPrice;
            this.durationDays = durationDays;
            this.description = description;
        }
    }

    static class Order {
        String orderNo;
        long userId;
        Plan plan;
        String prepayId;
        String status = "NOTPAY";
        String transactionId;
    }

    private static final List<Plan> PLANS = List.of(
            new Plan(1, "月度会员", 6, 12, 30, "30 天会员权益"),
            new Plan(2, "年度会员", 38, 72, 365, "365 天会员权益"),
            new Plan(3, "永久会员", 68, 128, 0, "一次开通，永久有效"));
    static final String MEMBERSHIP_APP_ID = "AWorkShop";

    private final SecureRandom random = new SecureRandom();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> accessTokens = new HashMap<>();
    private final Map<String, Long> accessExpiry = new HashMap<>();
    private final Map<String, Long> refreshTokens = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> usageRecords = new ArrayList<>();
    private long nextUserId = 10001;
    private long nextOrder = 1;
    private boolean weChatPayPaid;

    void register(BackendServer server) {
        server.route("POST", "/api/auth/wechat/login", this::login);
        server.route("POST", "/api/auth/token/refresh", this::refresh);
        server.route("GET", "/api/user/info", c -> BackendServer.ok(user(c).info()));
        server.route("DELETE", "/api/user/account", this::deleteAccount);
        server.route("GET", "/api/app-membership/plans", this::plans);
        server.route("POST", "/api/app-membership/wechat/prepay", this::prepay);
        server.route("POST", "/api/membership/wechat/confirm", this::confirm);
        server.route("POST", "/api/app-usage/record", c -> {
            synchronized (this) {
                usageRecords.add(c.json());
            }
            return BackendServer.ok(null);
        });
    }

    // ======================== what tests and the console may set or read ========================

    /** The WeChat Pay stand-in's answer to the order query: false (not paid) unless set. */
    public synchronized void setWeChatPayPaid(boolean paid) {
        weChatPayPaid = paid;
    }

    /** Lets every access token given so far run out (refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        accessExpiry.replaceAll((t, at) -> 0L);
    }

    public synchronized boolean hasUser(long userId) {
        return users.containsKey(userId);
    }

    /** The user's info as GET /api/user/info sends it, or null. */
    public synchronized Map<String, Object> userInfo(long userId) {
        User u = users.get(userId);
        return u != null ? u.info() : null;
    }

    public synchronized int usageRecordCount() {
        return usageRecords.size();
    }

    // ======================== auth ========================

    /** The signed-in user of the call's Bearer token. */
    synchronized User user(BackendServer.Call c) {
        String token = c.bearer();
        if (token == null) {
            throw new BackendServer.Failure(401, "未登录");
        }
        Long id = accessTokens.get(token);
        if (id == null || !users.containsKey(id)) {
            throw new BackendServer.Failure(401, "invalid token");
        }
        if (accessExpiry.get(token) < System.currentTimeMillis()) {
            throw new BackendServer.Failure(401, "JWT expired: token expired");
        }
        return users.get(id);
    }

    private synchronized String login(BackendServer.Call c) {
        JsonObject body = c.json();
        String code = body.has("code") && !body.get("code").isJsonNull() ? body.get("code").getAsString() : "";
        if (code.isEmpty()) {
            throw new BackendServer.Failure(400, "code 不能为空");
        }
        if (!usedCodes.add(code)) {
            throw new BackendServer.Failure(400, "code 已被使用");
        }
        // The code stands for this device's one WeChat account.
        String openId = "stand-in-openid";
        User user = null;
        for (User u : users.values()) {
            if (u.openId.equals(openId)) {
                user = u;
            }
        }
        if (user == null) {
            user = new User();
            user.userId = nextUserId++;
            user.openId = openId;
            user.nickname = WECHAT_NICKNAME;
            users.put(user.userId, user);
        }
        user.lastLoginTime = TIME.format(LocalDateTime.now().withNano(0));

        Map<String, Object> data = tokens(user.userId);
        data.put("userInfo", user.info());
        Map<String, Object> membership = new LinkedHashMap<>();
        membership.put("vip", user.isVip());
        membership.put("vipExpireTime", user.info().get("vipExpireTime"));
        data.put("membershipInfo", membership);
        return BackendServer.ok(data);
    }

    private synchronized String refresh(BackendServer.Call c) {
        String refresh = c.bearer();
        Long id = refresh != null ? refreshTokens.remove(refresh) : null;
        if (id == null || !users.containsKey(id)) {
            throw new BackendServer.Failure(401, "refreshToken 无效，请重新登录");
        }
        return BackendServer.ok(tokens(id));
    }

    private Map<String, Object> tokens(long userId) {
        String token = "at-" + hex(16);
        String refresh = "rt-" + hex(16);
        accessTokens.put(token, userId);
        accessExpiry.put(token, System.currentTimeMillis() + ACCESS_TOKEN_MILLIS);
        refreshTokens.put(refresh, userId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", token);
        m.put("refreshToken", refresh);
        return m;
    }

    private synchronized String deleteAccount(BackendServer.Call c) {
        long id = user(c).userId;
        users.remove(id);
        accessTokens.values().removeIf(v -> v == id);
        refreshTokens.values().removeIf(v -> v == id);
        return BackendServer.ok(null);
    }

    // ======================== membership ========================

    private synchronized String plans(BackendServer.Call c) {
        if (c.bearer() != null) {
            user(c);
        }
        if (!MEMBERSHIP_APP_ID.equals(c.query("appId"))) {
            throw new BackendServer.Failure(404, "应用不存在");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Plan p : PLANS) {
            list.add(Map.of("planId", p.planId, "planName", p.planName, "price", p.price,
                    "originalPrice", p.originalPrice, "durationDays", p.durationDays, "description", p.description));
        }
        return BackendServer.ok(list);
    }

    private synchronized String prepay(BackendServer.Call c) {
        User user = user(c);
        JsonObject body = c.json();
        int planId = body.has("planId") ? body.get("planId").getAsInt() : -1;
        Plan plan = PLANS.stream().filter(p -> p.planId == planId).findFirst().orElse(null);
        if (plan == null) {
            throw new BackendServer.Failure(400, "套餐不存在");
        }
        Order order = new Order();
        order.orderNo = "WX" + System.currentTimeMillis() + (nextOrder++);
        order.userId = user.userId;
        order.plan = plan;
        order.prepayId = "wx" + hex(14);
        orders.put(order.orderNo, order);

        String appId = body.has("appId") ? body.get("appId").getAsString() : "";
        String nonce = hex(16);
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("planName", plan.planName);
        data.put("amount", plan.price);
        data.put("durationDays", plan.durationDays);
        data.put("status", order.status);
        data.put("appId", appId);
        data.put("partnerId", "stand-in-partner");
        data.put("prepayId", order.prepayId);
        data.put("package", "Sign=WXPay");
        data.put("nonceStr", nonce);
        data.put("timestamp", timestamp);
        // Not WeChat Pay's signing scheme, which signs with the merchant's key; here it is a bare
        // SHA-256 of the joined fields.
        data.put("sign", sha256(appId + order.prepayId + nonce + timestamp));
        return BackendServer.ok(data);
    }

    private synchronized String confirm(BackendServer.Call c) {
        User user = user(c);
        JsonObject body = c.json();
        String orderNo = body.has("orderNo") ? body.get("orderNo").getAsString() : "";
        Order order = orders.get(orderNo);
        if (order == null || order.userId != user.userId) {
            throw new BackendServer.Failure(404, "订单不存在");
        }
        if (!"SUCCESS".equals(order.status)) {
            // Stands in for WeChat Pay's order query, which reports the order's actual trade
            // state; here the test flag decides.
            if (!weChatPayPaid) {
                throw new BackendServer.Failure(400, "订单未支付");
            }
            order.status = "SUCCESS";
            String tx = body.has("transactionId") ? body.get("transactionId").getAsString() : "";
            order.transactionId = tx.isEmpty() ? "42" + hex(12) : tx;
            if (order.plan.durationDays == 0) {
                user.vipForever = true;
            } else {
                LocalDateTime from = user.isVip() && user.vipExpire != null ? user.vipExpire : LocalDateTime.now();
                user.vipExpire = from.plusDays(order.plan.durationDays).withNano(0);
            }
            user.vipPlanName = order.plan.planName;
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("orderNo", order.orderNo);
        data.put("status", order.status);
        data.put("transactionId", order.transactionId);
        data.put("userInfo", user.info());
        return BackendServer.ok(data);
    }

    // ======================== helpers ========================

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(java.nio.charset.StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString().toUpperCase();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
