/*
 * Routes each request by path. answer parses the JSON body, with an empty body counting as {}, and
 * serves sign-up, login, SMS and settings paths itself. It hands the rest to userAnswer, which
 * matches velvonex_token against the account stored under velvonex_user before passing order paths
 * to orderAnswer and others to redPacketAnswer. Unknown paths, and any path while down is set,
 * give null. Each login hands out a fresh authorize code that oauth removes on first use, and SMS
 * codes are kept per scene and phone, dropped once a check uses them. The entry methods are
 * synchronized on the class, and the static block runs reset so that the settings exist before the
 * first request.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SDK's servers (served by {@link StandInServer}): not the real service, but
 * plain answers worked out from each request and this in-memory state. Replies are one line,
 * {"ret","msg","content"}. Accounts, SMS codes (a run reads them with {@link #lastCode}, as a user
 * reads an SMS), orders and red packets live here. Orders stay unpaid unless a test calls
 * {@link #pay}; there is no update, announcement, pay limit or anti-indulgence tip unless a test
 * sets one.
 */
public final class SdkServer {
    /** getVelvonexParams answer; a test may change it. */
    public static JsonObject params;
    /** isForceUpdate content (is_force_update, update_package_url, update_package_size), or null. */
    public static JsonObject update;
    /** isShowNotice content (title, content), or null. */
    public static JsonObject announcement;
    /** getLimitPayStatus: title and toast of a pay limit, or null for none. */
    public static JsonObject payLimit;
    /** anti-indulgence init: status (2 tip, 3 exit), title and toast, or null for none. */
    public static JsonObject antiIndulgence;
    /** Every statistics upload received, as sent. */
    public static final List<JsonObject> uploads = new ArrayList<>();
    public static int activatedDevices;
    /** While true, every path answers 404, as an unreachable server would fail. */
    public static boolean down;

    private static final Map<String, Account> ACCOUNTS = new LinkedHashMap<>();
    private static final Map<String, String> AUTHORIZE_CODES = new HashMap<>();
    private static final Map<String, String> SMS_CODES = new HashMap<>();
    private static final Map<String, Order> ORDERS = new LinkedHashMap<>();
    private static final Random RANDOM = new Random();
    private static final Gson GSON = new Gson();
    private static final String ACTIVITY_ID = "1";
    private static final int WITHDRAW_AMOUNT = 10;
    private static final int[][] LEVEL_PRIZES = {{10, 2}, {30, 3}, {50, 5}};

    static {
        reset();
    }

    private SdkServer() {
    }

    public static class Account {
        public String userId;
        public String userName;
        public String password;
        public String token;
        public String phone = "";
        public int userType;
        public int age;
        public boolean certified;
        public int registerTime;
        public int wallet;
        boolean joinedRedPacket;
        int redPacketBalance;
        final Set<Integer> claimedLevels = new HashSet<>();
    }

    private static class Order {
        String velvonexOrderNo;
        String cpOrderId;
        String userId;
        int money;
        boolean paid;
    }

    /** Forgets every account, code, order and setting. */
    public static synchronized void reset() {
        ACCOUNTS.clear();
        AUTHORIZE_CODES.clear();
        SMS_CODES.clear();
        ORDERS.clear();
        uploads.clear();
        activatedDevices = 0;
        down = false;
        params = new JsonObject();
        params.addProperty("privacy_policy_switch", true);
        params.addProperty("certification_register", false);
        params.addProperty("force_certification", false);
        params.addProperty("order_span", 30);
        params.addProperty("heartbeat_span", 5);
        update = null;
        announcement = null;
        payLimit = null;
        antiIndulgence = null;
    }

    /** The code last "sent" to this phone, whatever the scene, or null. */
    public static synchronized String lastCode(String phone) {
        return SMS_CODES.get(phone);
    }

    public static synchronized Account account(String userName) {
        for (Account account : ACCOUNTS.values()) {
            if (account.userName.equals(userName)) {
                return account;
            }
        }
        return null;
    }

    /** What the game's server gets for an authorize code: user_id and token, or null. */
    public static synchronized JsonObject oauth(String authorizeCode) {
        Account account = ACCOUNTS.get(AUTHORIZE_CODES.remove(authorizeCode));
        if (account == null) {
            return null;
        }
        JsonObject session = new JsonObject();
        session.addProperty("user_id", account.userId);
        session.addProperty("token", account.token);
        return session;
    }

    /** Marks an order paid, as the payment channel's notice would. */
    public static synchronized void pay(String velvonexOrderNo) {
        settle(ORDERS.get(velvonexOrderNo));
    }

    /** Pays an order, and the order whose payment_no it was placed under, if any. */
    private static void settle(Order order) {
        order.paid = true;
        for (Order paymentOf : ORDERS.values()) {
            if (paymentNo(paymentOf).equals(order.cpOrderId)) {
                paymentOf.paid = true;
            }
        }
    }

    private static String paymentNo(Order order) {
        return "P" + order.velvonexOrderNo;
    }

    /** The pay-type icon named (icon/<name> beside this class), or null: that path answers 404. */
    static synchronized byte[] icon(String name) throws IOException {
        InputStream in = down ? null : SdkServer.class.getResourceAsStream("icon/" + name);
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        try (InputStream png = in) {
            byte[] buffer = new byte[4096];
            for (int n = png.read(buffer); n >= 0; n = png.read(buffer)) {
                icon.write(buffer, 0, n);
            }
        }
        return icon.toByteArray();
    }

    static synchronized String answer(String path, String body) {
        if (down) {
            return null;
        }
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        switch (path) {
            case "/nativeUrl.php":
                JsonObject game = new JsonObject();
                game.addProperty("game_url", "https://game-host.example/index.html");
                return game.toString();
            case "/agent/log":
                uploads.add(request);
                return reply(1, "ok", null);
            case "/deviceActive":
                activatedDevices++;
                return reply(1, "ok", null);
            case "/getVelvonexParams":
                return reply(1, "ok", params);
            case "/isForceUpdate":
                return reply(1, "ok", update);
            case "/isShowNotice":
                return reply(1, "ok", announcement);
            case "/getCustomerService":
                JsonObject service = new JsonObject();
                service.addProperty("qq", "800012345");
                service.addProperty("phone", "400-000-0000");
                service.addProperty("email", "service@sdk-server.example");
                service.addProperty("wechat", "velvonex_service");
                return reply(1, "ok", service);
            case "/getGameInfo":
                return reply(1, "ok", "关注公众号 velvonex_service，领取新手礼包");
            case "/payTypeList":
                JsonArray payTypes = new JsonArray();
                payTypes.add(payType("支付宝", "alipay"));
                payTypes.add(payType("微信", "wechat"));
                return reply(7, "ok", payTypes);
            case "/getReportInfo":
                JsonObject rate = new JsonObject();
                rate.addProperty("status", integer(request, "age") < 18 ? 1 : 0);
                rate.add("span", params.get("heartbeat_span"));
                return reply(1, "ok", rate);
            case "/init":
                JsonObject tip = antiIndulgence;
                if (tip == null) {
                    tip = new JsonObject();
                    tip.addProperty("status", 1);
                }
                return reply(1, "ok", tip);
            case "/quickRegister":
                return quickRegister();
            case "/accountRegister":
                return accountRegister(string(request, "user_name"), string(request, "password"));
            case "/accountLogin":
                // The account name or its bound phone.
                Account byName = account(string(request, "user_name"));
                if (byName == null && !string(request, "user_name").isEmpty()) {
                    byName = accountByPhone(string(request, "user_name"));
                }
                if (byName == null || !byName.password.equals(string(request, "password"))) {
                    return reply(5, "账号或密码错误", null);
                }
                return reply(4, "登录成功", authorizeCode(byName));
            case "/phoneLogin":
                return phoneLogin(string(request, "phone"), string(request, "verify_code"));
            case "/sendCode":
                return sendCode(request, string(request, "phone"));
            case "/verifyCode":
                return checkCode(string(request, "verify_code"), string(request, "scene"), string(request, "phone"), false)
                        ? reply(1, "验证成功", null) : reply(0, "验证码错误", null);
            case "/forgetPassword":
                Account byPhone = accountByPhone(string(request, "phone"));
                if (byPhone == null || !checkCode(string(request, "verify_code"), "forget_password", byPhone.phone, true)) {
                    return reply(0, "验证码错误", null);
                }
                byPhone.password = string(request, "password");
                return reply(1, "密码已重置", null);
            case "/oauth":
                JsonObject session = oauth(string(request, "authorize_code"));
                return session == null ? reply(0, "授权码无效", null) : reply(1, "ok", session.toString());
            default:
                return userAnswer(path, request);
        }
    }

    /** Answers that need a signed-in user: velvonex_user and velvonex_token. */
    private static String userAnswer(String path, JsonObject request) {
        Account account = ACCOUNTS.get(string(request, "velvonex_user"));
        boolean signedIn = account != null && account.token.equals(string(request, "velvonex_token"));
        if (path.equals("/autoLogin")) {
            return signedIn ? reply(4, "登录成功", authorizeCode(account)) : reply(5, "登录已失效，请重新登录", null);
        }
        if (!knownUserPath(path)) {
            return null;
        }
        if (!signedIn) {
            return reply(path.equals("/sdkOrder") ? 6 : 0, "登录已失效，请重新登录", null);
        }
        String phone = string(request, "phone");
        switch (path) {
            case "/getUserInfo":
                JsonObject user = new JsonObject();
                user.addProperty("user_id", account.userId);
                user.addProperty("user_name", account.userName);
                user.addProperty("age", account.age);
                user.addProperty("reg_time", account.registerTime);
                user.addProperty("is_certification", account.certified);
                user.addProperty("reg_type", account.userType);
                user.addProperty("mobile_phone", account.phone.isEmpty() ? ""
                        : account.phone.substring(0, 3) + "****" + account.phone.substring(7));
                user.add("force_certification", params.get("force_certification"));
                return reply(1, "ok", user);
            case "/getItems":
                return reply(1, "ok", JsonParser.parseString("[{\"personal\":[\"account\"],"
                        + "\"benefits\":[\"red_packet\",\"benefits\"],\"customer_service\":[\"customer_help\",\"faq\"]}]"));
            case "/sendCodeV2":
                if (!phone.equals(account.phone)) {
                    return reply(0, "手机号与绑定的手机号不一致", null);
                }
                return sendCode(request, phone);
            case "/changePassword":
                if (!account.password.equals(string(request, "old_password"))) {
                    return reply(0, "原密码错误", null);
                }
                account.password = string(request, "password");
                return reply(1, "密码修改成功", null);
            case "/resetPassword":
                if (!phone.equals(account.phone) || !checkCode(string(request, "verify_code"), "forget_password", phone, true)) {
                    return reply(0, "验证码错误", null);
                }
                account.password = string(request, "password");
                return reply(1, "密码已重置", null);
            case "/bindPhone":
                if (!checkCode(string(request, "bind_verify_code"), "bind_phone", phone, true)) {
                    return reply(0, "验证码错误", null);
                }
                account.phone = phone;
                return reply(1, "绑定成功", null);
            case "/changePhone":
                if (!checkCode(string(request, "unbind_verify_code"), "unbind_phone", account.phone, true)
                        || !checkCode(string(request, "bind_verify_code"), "bind_phone", phone, true)) {
                    return reply(0, "验证码错误", null);
                }
                account.phone = phone;
                return reply(1, "换绑成功", null);
            case "/certification":
                return certification(account, string(request, "real_name"), string(request, "id_card"));
            case "/sdkOrder":
            case "/order":
            case "/paymentOrder":
            case "/getPaidOrder":
            case "/getLimitPayStatus":
                return orderAnswer(path, account, request);
            default:
                return redPacketAnswer(path, account, request);
        }
    }

    private static boolean knownUserPath(String path) {
        return path.matches("/(getUserInfo|getItems|sendCodeV2|changePassword|resetPassword|bindPhone|changePhone"
                + "|certification|sdkOrder|order|paymentOrder|getPaidOrder|getLimitPayStatus"
                + "|redPacket/(getInfoV2|add|getAllRecord|getLevelPrize|withdraw))");
    }

    private static String orderAnswer(String path, Account account, JsonObject request) {
        JsonObject cpOrder = request.has("cp_order") ? request.getAsJsonObject("cp_order") : new JsonObject();
        String cpOrderId = string(cpOrder, "orderId");
        switch (path) {
            case "/getLimitPayStatus":
                JsonObject limit = payLimit == null ? new JsonObject() : payLimit.deepCopy();
                limit.addProperty("status", payLimit == null ? 1 : 2);
                return reply(1, "ok", limit);
            case "/getPaidOrder":
                JsonArray paid = new JsonArray();
                for (JsonElement id : request.getAsJsonArray("order_list")) {
                    Order order = ORDERS.get(id.getAsString());
                    if (order != null && order.paid && order.userId.equals(account.userId)) {
                        paid.add(id);
                    }
                }
                return reply(1, "ok", paid);
            case "/paymentOrder":
                Order order = ORDERS.get(string(request, "velvonex_order_no"));
                if (order == null || order.paid) {
                    return reply(6, order == null ? "订单不存在" : "订单已支付", null);
                }
                JsonObject payParams = new JsonObject();
                payParams.addProperty("pay_url", "https://sdk-server.example/pay?order=" + order.velvonexOrderNo
                        + "&type=" + string(request, "pay_type"));
                JsonObject payment = new JsonObject();
                payment.add("pay_params", payParams);
                return reply(7, "ok", payment);
            default:
                break;
        }
        if (cpOrderId.isEmpty() || integer(cpOrder, "money") <= 0) {
            return reply(path.equals("/sdkOrder") ? 6 : 0, "订单参数错误", null);
        }
        if (path.equals("/order")) {
            for (Order old : ORDERS.values()) {
                if (old.paid && old.cpOrderId.equals(cpOrderId)) {
                    return reply(-2, "订单已支付", thirdOrder(old, cpOrder));
                }
            }
        }
        Order order = new Order();
        order.velvonexOrderNo = "VX" + System.currentTimeMillis() + ORDERS.size();
        order.cpOrderId = cpOrderId;
        order.userId = account.userId;
        order.money = integer(cpOrder, "money");
        ORDERS.put(order.velvonexOrderNo, order);
        if (path.equals("/order")) {
            return reply(1, "ok", thirdOrder(order, cpOrder));
        }
        if (account.wallet >= order.money) {
            account.wallet -= order.money;
            settle(order);
            return reply(8, "钱包支付成功", order.velvonexOrderNo);
        }
        return reply(1, "ok", order.velvonexOrderNo);
    }

    private static JsonObject thirdOrder(Order order, JsonObject cpOrder) {
        JsonObject payment = new JsonObject();
        payment.addProperty("payment_no", paymentNo(order));
        payment.addProperty("notify_url", string(cpOrder, "notifyUrl"));
        JsonObject velvonexOrder = new JsonObject();
        velvonexOrder.addProperty("velvonex_order_no", order.velvonexOrderNo);
        JsonObject content = new JsonObject();
        content.add("payment", payment);
        content.add("velvonex_order", velvonexOrder);
        content.addProperty("pay_params", "[]");
        return content;
    }

    private static String redPacketAnswer(String path, Account account, JsonObject request) {
        JsonObject role = request.has("role") ? request.getAsJsonObject("role") : new JsonObject();
        int roleLevel = integer(role, "role_level");
        switch (path) {
            case "/redPacket/getInfoV2":
                JsonObject activity = new JsonObject();
                activity.addProperty("id", ACTIVITY_ID);
                activity.addProperty("name", "冲级红包");
                activity.addProperty("description", "角色每达到一个等级可领取一档红包，满" + WITHDRAW_AMOUNT + "元可提现");
                activity.addProperty("remaining_days", 7);
                activity.addProperty("total_prize", "10");
                activity.addProperty("withdraw_amount", WITHDRAW_AMOUNT);
                activity.addProperty("status", account.joinedRedPacket ? 2 : 1);
                activity.addProperty("withdraw_desc", "满" + WITHDRAW_AMOUNT + "元可提现");
                activity.addProperty("withdraw_toast", "确定提现到绑定手机号的账户吗？");
                JsonArray roleInfo = new JsonArray();
                roleInfo.add("角色：" + string(role, "role_name"));
                roleInfo.add("区服：" + string(role, "server_name"));
                roleInfo.add("等级：" + roleLevel);
                JsonObject redPacket = new JsonObject();
                redPacket.addProperty("balance", String.valueOf(account.redPacketBalance));
                redPacket.addProperty("status", account.redPacketBalance >= WITHDRAW_AMOUNT ? 1 : 2);
                JsonObject info = new JsonObject();
                info.add("activity", activity);
                info.add("role_info", roleInfo);
                info.add("red_packet", redPacket);
                return reply(1, "ok", info);
            case "/redPacket/add":
                if (account.joinedRedPacket) {
                    return reply(0, "已参与活动", null);
                }
                account.joinedRedPacket = true;
                return reply(1, "参与成功", null);
            case "/redPacket/getAllRecord":
                JsonArray prizes = new JsonArray();
                for (int[] levelPrize : LEVEL_PRIZES) {
                    JsonObject prize = new JsonObject();
                    prize.addProperty("desc", "角色达到" + levelPrize[0] + "级");
                    prize.addProperty("level", String.valueOf(levelPrize[0]));
                    prize.addProperty("prize", levelPrize[1] + "元");
                    prize.addProperty("status", account.claimedLevels.contains(levelPrize[0]) ? 2
                            : account.joinedRedPacket && roleLevel >= levelPrize[0] ? 4 : 1);
                    prizes.add(prize);
                }
                JsonObject packet = new JsonObject();
                packet.addProperty("packet_name", "等级红包");
                packet.addProperty("level_type", 1);
                packet.add("level_prize", prizes);
                JsonArray packets = new JsonArray();
                packets.add(packet);
                return reply(1, "ok", packets);
            case "/redPacket/getLevelPrize":
                int level = integer(request, "level");
                for (int[] levelPrize : LEVEL_PRIZES) {
                    if (levelPrize[0] == level && account.joinedRedPacket && roleLevel >= level
                            && account.claimedLevels.add(level)) {
                        account.redPacketBalance += levelPrize[1];
                        return reply(1, "领取成功", null);
                    }
                }
                return reply(0, "未达到领取条件", null);
            default:
                if (account.redPacketBalance < WITHDRAW_AMOUNT) {
                    return reply(0, "余额不足" + WITHDRAW_AMOUNT + "元，暂不能提现", null);
                }
                account.redPacketBalance = 0;
                return reply(1, "提现成功", null);
        }
    }

    private static String quickRegister() {
        String userName;
        do {
            userName = "vx" + (100000 + RANDOM.nextInt(900000));
        } while (account(userName) != null);
        String password = Long.toString(Math.abs(RANDOM.nextLong()), 36).substring(0, 8);
        Account account = newAccount(userName, password, 1);
        JsonObject user = new JsonObject();
        user.addProperty("user_id", account.userId);
        user.addProperty("user_name", userName);
        user.addProperty("password", password);
        user.addProperty("authorize_code", authorizeCode(account));
        return reply(2, "注册成功", user);
    }

    private static String accountRegister(String userName, String password) {
        if (!userName.matches("[A-Za-z0-9_]{6,20}") || password.length() < 6) {
            return reply(3, "账号需6-20位字母或数字，密码至少6位", null);
        }
        if (account(userName) != null) {
            return reply(3, "该账号已被注册", null);
        }
        return reply(2, "注册成功", authorizeCode(newAccount(userName, password, 1)));
    }

    private static String phoneLogin(String phone, String code) {
        if (!checkCode(code, "phone_login", phone, true)) {
            return reply(5, "验证码错误", null);
        }
        Account account = accountByPhone(phone);
        if (account == null) {
            account = newAccount(phone, "", 2);
            account.phone = phone;
            return reply(2, "注册成功", authorizeCode(account));
        }
        return reply(4, "登录成功", authorizeCode(account));
    }

    private static String sendCode(JsonObject request, String phone) {
        String scene = string(request, "scene");
        if (!phone.matches("1\\d{10}")) {
            return reply(0, "请输入正确的手机号", null);
        }
        if (scene.equals("forget_password") && accountByPhone(phone) == null) {
            return reply(0, "该手机号未绑定账号", null);
        }
        if (scene.equals("bind_phone") && accountByPhone(phone) != null) {
            return reply(0, "该手机号已绑定其他账号", null);
        }
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        SMS_CODES.put(scene + ":" + phone, code);
        SMS_CODES.put(phone, code);
        return reply(1, "验证码已发送", null);
    }

    private static boolean checkCode(String code, String scene, String phone, boolean use) {
        String sent = SMS_CODES.get(scene + ":" + phone);
        boolean right = sent != null && sent.equals(code);
        if (right && use) {
            SMS_CODES.remove(scene + ":" + phone);
        }
        return right;
    }

    private static String certification(Account account, String realName, String idCard) {
        if (realName.isEmpty() || !idCard.matches("\\d{17}[\\dXx]")) {
            return reply(0, "请输入正确的姓名和身份证号", null);
        }
        Calendar birth = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setLenient(false);
            birth.setTime(format.parse(idCard.substring(6, 14)));
        } catch (Exception e) {
            return reply(0, "请输入正确的姓名和身份证号", null);
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        account.age = age;
        account.certified = true;
        return reply(1, "认证成功", null);
    }

    private static Account newAccount(String userName, String password, int userType) {
        Account account = new Account();
        account.userId = String.valueOf(10000 + ACCOUNTS.size());
        account.userName = userName;
        account.password = password;
        account.userType = userType;
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.registerTime = (int) (System.currentTimeMillis() / 1000);
        ACCOUNTS.put(account.userId, account);
        return account;
    }

    private static Account accountByPhone(String phone) {
        for (Account account : ACCOUNTS.values()) {
            if (account.phone.equals(phone)) {
                return account;
            }
        }
        return null;
    }

    private static String authorizeCode(Account account) {
        String code = UUID.randomUUID().toString().replace("-", "");
        AUTHORIZE_CODES.put(code, account.userId);
        return code;
    }

    private static JsonObject payType(String cnName, String enName) {
        JsonObject payType = new JsonObject();
        payType.addProperty("cn_name", cnName);
        payType.addProperty("en_name", enName);
        payType.addProperty("icon_url", "https://sdk-server.example/icon/" + enName + ".png");
        return payType;
    }

    private static String string(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static int integer(JsonObject json, String key) {
        try {
            return Integer.parseInt(string(json, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String reply(int ret, String msg, Object content) {
        JsonObject reply = new JsonObject();
        reply.addProperty("ret", ret);
        reply.addProperty("msg", msg);
        if (content != null) {
            reply.add("content", content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
        }
        return reply.toString();
    }
}
