// Stand-in for the publisher's platform server: the API endpoints and the in-memory state they answer from.
package stubs.platform;

import static stubs.platform.Wire.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * One method per path of the SDK's API. Every payload uses the field names the SDK code reads. All state lives in
 * memory; {@link PlatformServer} serialises calls, so nothing here is thread-safe on its own.
 */
final class Api {

    /** A failed call: code 400 = token expired, any other code = failure with message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A decoded request. */
    static final class Req {
        final String path;
        final Map<String, String> p;
        final String base;
        final JsonObject game;
        final List<Wire.Part> parts;

        Req(String path, Map<String, String> p, String base, JsonObject game, List<Wire.Part> parts) {
            this.path = path;
            this.p = p;
            this.base = base;
            this.game = game;
            this.parts = parts;
        }

        /** The param, or "" when absent (a null the client sent arrives as "null"). */
        String s(String key) {
            String v = p.get(key);
            return v == null || "null".equals(v) ? "" : v.trim();
        }

        boolean en() {
            return s("language").toLowerCase(Locale.ROOT).startsWith("en");
        }

        String t(String zh, String en) {
            return en() ? en : zh;
        }
    }

    static final class Account {
        String uid;
        String user;
        String pass;
        String mobile = "";
        String area = "";
        boolean tourist;
        String loginType = "account";
        String created;
        final Map<String, String> thirds = new LinkedHashMap<>();
        final Map<String, String> role = new LinkedHashMap<>();
        final Set<Integer> readSysMsgs = new HashSet<>();
        int vip;
        int yz;
        /** The game wallet yxpay pays from: starts empty, only PlatformServer.fundWallet puts money in. */
        BigDecimal wallet = BigDecimal.ZERO;
    }

    static final class Order {
        String id;
        String uid;
        String payType;
        String mode;
        String money;
        String amount;
        String vouchersId = "";
        String key = "";
        String date;
        boolean paid;
        final Map<String, String> params = new LinkedHashMap<>();
    }

    static final class Transfer {
        int id;
        String uid;
        String ordernum;
        String date;
        String transferId;
        String typeName;
        String currency;
        String payId;
        String money;
        String usdMoney;
        String pic;
        String state = "0";
    }

    static final class WorkOrder {
        int id;
        String uid;
        String ordernum;
        String content;
        String media;
        String date;
        String state = "0";
        long seenChatId;
    }

    static final class Msg {
        long chatId;
        int workId;
        String uid;
        String type;
        String content;
        String video = "";
        String title = "";
        String description = "";
        String questionId = "";
        String date;
        boolean read;
    }

    private final JsonObject data;
    private final int smsWait;
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, String> touristByDevice = new HashMap<>();
    private final Map<String, Map<String, String>> giftCodes = new HashMap<>();
    private final Map<String, Set<String>> usedVouchers = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final Map<Integer, WorkOrder> workOrders = new LinkedHashMap<>();
    private final List<Msg> messages = new ArrayList<>();
    private final Map<String, String> faqRatings = new HashMap<>();
    final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    final List<String> errors = new ArrayList<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    final Map<String, String> uploadTypes = new HashMap<>();
    JsonObject sdkUpdate;

    private int nextUid = 100001;
    private int nextOrder = 1;
    private int nextTransfer = 1;
    private int nextWorkOrder = 1;
    private long nextChatId = 1;
    private int nextUpload = 1;

    Api(JsonObject data, int smsWait) {
        this.data = data;
        this.smsWait = smsWait;
        this.sdkUpdate = data.has("sdkUpdate") ? data.getAsJsonObject("sdkUpdate") : obj("version", 0, "force", 0,
                "download", "", "edition", "");
        if (data.has("accounts")) {
            for (JsonElement e : data.getAsJsonArray("accounts")) {
                JsonObject a = e.getAsJsonObject();
                newAccount(str(a, "user"), str(a, "pass")).mobile = str(a, "mobile");
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** Every API path the SDK calls (notes/album-window-web-net.md §A1), plus /imagesUpload. */
    static final Set<String> PATHS = Set.of("/api", "/apiNew", "/adjustEvents", "/config", "/error", "/menuRed",
            "/token", "/role", "/tourist", "/login", "/register", "/loginthird", "/mobile", "/sms", "/resets",
            "/imagesUpload", "/payments", "/vouchersList", "/pay", "/package", "/packageGameBanner", "/gift",
            "/transferPayList", "/payMain", "/payRate", "/payAddNew", "/editPwdInfo", "/editAccount", "/editPwd",
            "/systemMessageList", "/userMainCenter", "/accountList", "/accountThird", "/bind", "/serviceMainList",
            "/serviceMainListNew", "/serviceQuestionList", "/serviceQuestionSearch", "/serviceQuestionInfo",
            "/serviceQuestionInfoOperate", "/serviceWorkOrderAdd", "/serviceWorkOrderList",
            "/serviceWorkOrderChatInfo", "/serviceWorkOrderChatAdd", "/serviceWorkOrderChatState",
            "/serviceWorkOrderChatListPre", "/serviceWorkOrderChatListNext");

    JsonElement call(Req r) {
        switch (r.path) {
            case "/api": return api(r);
            case "/apiNew": return copy(r, "contact");
            case "/adjustEvents": return copy(r, "adjustEvents");
            case "/config": return expand(r.game.getAsJsonObject("config"), r.base);
            case "/error": return error(r);
            case "/menuRed": return menuRed(r);
            case "/token": return token(r);
            case "/role": return role(r);
            case "/tourist": return tourist(r);
            case "/login": return login(r);
            case "/register": return register(r);
            case "/loginthird": return loginThird(r);
            case "/mobile": return mobile(r);
            case "/sms": return sms(r);
            case "/resets": return resets(r);
            case "/imagesUpload": return imagesUpload(r);
            case "/payments": return payments(r);
            case "/vouchersList": return vouchersList(r);
            case "/pay": return pay(r);
            case "/package": return giftPackages(r);
            case "/packageGameBanner": return obj("list", copy(r, "banners"));
            case "/gift": return gift(r);
            case "/transferPayList": return transferPayList(r);
            case "/payMain": return payMain(r);
            case "/payRate": return payRate(r);
            case "/payAddNew": return payAddNew(r);
            case "/editPwdInfo": return editPwdInfo(r);
            case "/editAccount": return editAccount(r);
            case "/editPwd": return editPwd(r);
            case "/systemMessageList": return systemMessageList(r);
            case "/userMainCenter": return userMainCenter(r);
            case "/accountList": return accountList(r);
            case "/accountThird": return accountThird(r);
            case "/bind": return bind(r);
            case "/serviceMainList": return serviceMainList(r, user(r));
            case "/serviceMainListNew": return serviceMainList(r, null);
            case "/serviceQuestionList": return questionList(r);
            case "/serviceQuestionSearch": return questionSearch(r);
            case "/serviceQuestionInfo": return questionInfo(r);
            case "/serviceQuestionInfoOperate": return questionOperate(r);
            case "/serviceWorkOrderAdd": return workOrderAdd(r);
            case "/serviceWorkOrderList": return workOrderList(r);
            case "/serviceWorkOrderChatInfo": return obj("info", workOrderJson(r, ownOrder(r, user(r))));
            case "/serviceWorkOrderChatAdd": return chatAdd(r);
            case "/serviceWorkOrderChatState": return chatState(r);
            case "/serviceWorkOrderChatListPre": return chatListPre(r);
            case "/serviceWorkOrderChatListNext": return chatListNext(r);
            default: throw new Fail(404, r.t("接口不存在: ", "No such path: ") + r.path);
        }
    }

    // ------------------------------------------------------------------ start-up

    private JsonElement api(Req r) {
        return obj("protocol", str(r.game, "protocol"), "gameName", str(r.game, "name"),
                "url", r.base + "/", "policy", r.base + "/policy.html", "service", r.base + "/service.html",
                "registerProtocol", r.base + "/registerProtocol.html");
    }

    private JsonElement error(Req r) {
        String text = r.s("error");
        if (text.isEmpty()) {
            throw new Fail(422, r.t("錯誤內容為空", "The error text is empty"));
        }
        errors.add(text);
        return obj("count", errors.size());
    }

    private JsonElement menuRed(Req r) {
        Account a = user(r);
        int gifts = 0;
        for (JsonElement g : data.getAsJsonArray("gifts")) {
            if (!giftCodes.getOrDefault(str(g.getAsJsonObject(), "id"), Map.of()).containsKey(a.uid)) {
                gifts++;
            }
        }
        int service = 0;
        for (WorkOrder w : workOrders.values()) {
            if (w.uid.equals(a.uid)) {
                service += unreadFor(w);
            }
        }
        int sys = data.getAsJsonArray("systemMessages").size() - a.readSysMsgs.size();
        JsonArray list = new JsonArray();
        list.add(obj("id", "1", "num", String.valueOf(gifts)));
        list.add(obj("id", "2", "num", String.valueOf(service)));
        list.add(obj("id", "3", "num", "0"));
        list.add(obj("id", "4", "num", String.valueOf(Math.max(0, sys))));
        return obj("list", list);
    }

    private JsonElement role(Req r) {
        Account a = user(r);
        if (r.s("name").isEmpty() || r.s("server").isEmpty()) {
            throw new Fail(422, r.t("角色名或區服為空", "Role name or server is missing"));
        }
        for (String k : new String[]{"name", "server", "level", "gid", "area", "state"}) {
            a.role.put(k, r.s(k));
        }
        return obj("role", roleJson(a));
    }

    // ------------------------------------------------------------------ accounts

    private Account newAccount(String name, String pass) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid++);
        a.user = name;
        a.pass = pass == null || pass.isEmpty() ? null : pass;
        a.created = now();
        accounts.put(a.uid, a);
        return a;
    }

    private Account byName(String name) {
        for (Account a : accounts.values()) {
            if (a.user.equalsIgnoreCase(name)) {
                return a;
            }
        }
        return null;
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) {
            if (!a.mobile.isEmpty() && a.mobile.equals(mobile)) {
                return a;
            }
        }
        return null;
    }

    private Account byThird(String type, String openId) {
        for (Account a : accounts.values()) {
            if (openId.equals(a.thirds.get(type))) {
                return a;
            }
        }
        return null;
    }

    /** The logged-in account: no token fails, an unknown or expired token gives code 400. */
    private Account user(Req r) {
        String token = r.s("token");
        if (token.isEmpty()) {
            throw new Fail(401, r.t("請先登錄", "Please log in first"));
        }
        String uid = tokens.get(token);
        if (uid == null || expiredTokens.contains(token) || (!r.s("uid").isEmpty() && !r.s("uid").equals(uid))) {
            throw new Fail(400, r.t("登錄已失效，請重新登錄", "Your login has expired, please log in again"));
        }
        return accounts.get(uid);
    }

    /** The logged-in account when the token is good, else null (no failure). */
    private Account optUser(Req r) {
        try {
            return user(r);
        } catch (Fail f) {
            return null;
        }
    }

    private JsonObject login(Req r, Account a, String type, boolean isNew) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.uid);
        a.loginType = type;
        return authUser(r, a, token, isNew, isNew ? r.t("歡迎加入，", "Welcome, ") + a.user
                : r.t("歡迎回來，", "Welcome back, ") + a.user);
    }

    /** The AuthUser bean: userid, token, user, tips, isRegister, mLogInType, vipIndex, mYz, version, force, download, edition. */
    private JsonObject authUser(Req r, Account a, String token, boolean isNew, String tips) {
        JsonObject u = obj("userid", a.uid, "token", token, "user", a.user, "tips", tips,
                "isRegister", isNew, "mLogInType", a.loginType, "vipIndex", a.vip, "mYz", a.yz,
                "mobile", a.mobile, "isTourist", a.tourist);
        JsonObject up = expand(sdkUpdate, r.base).getAsJsonObject();
        u.addProperty("version", up.has("version") ? up.get("version").getAsInt() : 0);
        u.addProperty("force", up.has("force") ? up.get("force").getAsInt() : 0);
        u.addProperty("download", str(up, "download"));
        u.addProperty("edition", str(up, "edition"));
        return u;
    }

    private JsonElement token(Req r) {
        Account a = user(r);
        return authUser(r, a, r.s("token"), false, r.t("歡迎回來，", "Welcome back, ") + a.user);
    }

    private JsonElement tourist(Req r) {
        String device = first(r.s("idfaOnly"), r.s("idfa"), r.s("device"), r.s("imei"));
        Account a = device.isEmpty() ? null : accounts.get(touristByDevice.get(device));
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount("", null);
            a.user = "guest" + a.uid;
            a.tourist = true;
            if (!device.isEmpty()) {
                touristByDevice.put(device, a.uid);
            }
        }
        return login(r, a, "tourist", isNew);
    }

    private JsonElement login(Req r) {
        String name = r.s("user");
        String pass = r.p.getOrDefault("pass", "");
        if (name.isEmpty() || pass.isEmpty()) {
            throw new Fail(422, r.t("帳號或密碼不能為空", "Account and password must not be empty"));
        }
        Account a = byName(name);
        if (a == null) {
            a = byMobile(name);
        }
        if (a == null) {
            throw new Fail(422, r.t("帳號不存在", "This account does not exist"));
        }
        if (a.pass == null || !a.pass.equals(pass)) {
            throw new Fail(422, r.t("密碼錯誤", "Wrong password"));
        }
        return login(r, a, "account", false);
    }

    private JsonElement register(Req r) {
        String name = r.s("user");
        String pass = r.p.getOrDefault("pass", "");
        if (name.isEmpty() || pass.isEmpty()) {
            throw new Fail(422, r.t("帳號或密碼不能為空", "Account and password must not be empty"));
        }
        if (!pass.equals(r.p.getOrDefault("verify", ""))) {
            throw new Fail(422, r.t("兩次輸入的密碼不一致", "The two passwords differ"));
        }
        if (byName(name) != null) {
            throw new Fail(422, r.t("帳號已被註冊", "This account name is taken"));
        }
        return login(r, newAccount(name, pass), "account", true);
    }

    private JsonElement loginThird(Req r) {
        String type = r.s("login_type").toLowerCase(Locale.ROOT);
        String openId = r.s("openid_login_type");
        if (type.isEmpty() || openId.isEmpty()) {
            throw new Fail(422, r.t("第三方授權資料不完整", "The sign-in data is incomplete"));
        }
        Account a = byThird(type, openId);
        boolean isNew = a == null;
        if (isNew) {
            String nick = r.s("nickname");
            a = newAccount(type, null);
            a.user = nick.isEmpty() || byName(nick) != null ? type + a.uid : nick;
            a.thirds.put(type, openId);
        }
        return login(r, a, type, isNew);
    }

    private static String mobileOf(Req r) {
        return r.s("user").replaceAll("[\\s-]", "");
    }

    private JsonElement sms(Req r) {
        String mobile = mobileOf(r);
        String type = r.s("type");
        if (!mobile.matches("\\d{5,15}")) {
            throw new Fail(422, r.t("手機號碼格式不正確", "Invalid phone number"));
        }
        if (!Set.of("login", "reset", "bind").contains(type)) {
            throw new Fail(422, r.t("驗證碼類型不正確", "Unknown code type: ") + type);
        }
        if (type.equals("reset") && byMobile(mobile) == null) {
            throw new Fail(422, r.t("此號碼未綁定任何帳號", "No account is linked to this number"));
        }
        if (type.equals("bind")) {
            Account me = user(r);
            Account other = byMobile(mobile);
            if (other != null && other != me) {
                throw new Fail(422, r.t("此號碼已綁定其他帳號", "This number is linked to another account"));
            }
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(mobile + "|" + type, new String[]{code, r.s("sms_area").replace("+", ""),
                String.valueOf(System.currentTimeMillis())});
        return obj("time", smsWait, "type", type);
    }

    /** Checks and uses up the SMS code; returns the area code it was sent with. */
    private String useSms(Req r, String mobile, String type) {
        String[] sent = smsCodes.get(mobile + "|" + type);
        String code = r.s("code");
        if (code.isEmpty()) {
            throw new Fail(422, r.t("請輸入驗證碼", "Please enter the code"));
        }
        if (sent == null || !sent[0].equals(code)
                || System.currentTimeMillis() - Long.parseLong(sent[2]) > 10 * 60_000L) {
            throw new Fail(422, r.t("驗證碼錯誤或已過期", "Wrong or expired code"));
        }
        smsCodes.remove(mobile + "|" + type);
        return sent[1];
    }

    String lastSmsCode(String mobile, String type) {
        String[] sent = smsCodes.get(mobile.replaceAll("[\\s-]", "") + "|" + type);
        return sent == null ? null : sent[0];
    }

    private JsonElement mobile(Req r) {
        String mobile = mobileOf(r);
        String area = useSms(r, mobile, "login");
        Account a = byMobile(mobile);
        boolean isNew = a == null;
        if (isNew) {
            a = newAccount(byName(mobile) == null ? mobile : "m" + mobile, null);
            a.mobile = mobile;
            a.area = first(r.s("sms_area").replace("+", ""), area);
        }
        return login(r, a, "mobile", isNew);
    }

    private JsonElement resets(Req r) {
        String mobile = mobileOf(r);
        String pass = r.p.getOrDefault("pass", "");
        if (pass.isEmpty()) {
            throw new Fail(422, r.t("新密碼不能為空", "The new password must not be empty"));
        }
        Account a = byMobile(mobile);
        if (a == null) {
            throw new Fail(422, r.t("此號碼未綁定任何帳號", "No account is linked to this number"));
        }
        useSms(r, mobile, "reset");
        a.pass = pass;
        dropTokens(a);
        return obj("user", a.user);
    }

    private void dropTokens(Account a) {
        tokens.values().removeIf(uid -> uid.equals(a.uid));
    }

    void expireToken(String token) {
        expiredTokens.add(token);
    }

    private JsonElement editPwdInfo(Req r) {
        Account a = user(r);
        return obj("info", obj("nick", a.user, "issetPwd", a.pass == null ? "0" : "1", "mobile", a.mobile));
    }

    private JsonElement editAccount(Req r) {
        Account a = user(r);
        String nick = r.s("nick");
        if (nick.isEmpty()) {
            throw new Fail(422, r.t("新帳號不能為空", "The new account name must not be empty"));
        }
        if (a.pass == null) {
            throw new Fail(422, r.t("請先設置密碼", "Please set a password first"));
        }
        if (!a.pass.equals(r.p.getOrDefault("pwd", ""))) {
            throw new Fail(422, r.t("密碼錯誤", "Wrong password"));
        }
        Account other = byName(nick);
        if (other != null && other != a) {
            throw new Fail(422, r.t("帳號已被註冊", "This account name is taken"));
        }
        a.user = nick;
        a.tourist = false;
        return obj("info", obj("nick", a.user));
    }

    private JsonElement editPwd(Req r) {
        Account a = user(r);
        String newPass = r.p.getOrDefault("new_pass", "");
        if (newPass.isEmpty()) {
            throw new Fail(422, r.t("新密碼不能為空", "The new password must not be empty"));
        }
        if (!newPass.equals(r.p.getOrDefault("q_pass", ""))) {
            throw new Fail(422, r.t("兩次輸入的密碼不一致", "The two passwords differ"));
        }
        if (a.pass != null && !a.pass.equals(r.p.getOrDefault("old_pass", ""))) {
            throw new Fail(422, r.t("原密碼錯誤", "The current password is wrong"));
        }
        a.pass = newPass;
        dropTokens(a);
        return obj("info", obj("nick", a.user));
    }

    private JsonElement accountList(Req r) {
        Account a = user(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonObject("accountBinding").getAsJsonArray("list")) {
            JsonObject item = expand(e, r.base).getAsJsonObject();
            String type = str(item, "name").toLowerCase(Locale.ROOT);
            boolean bound = "4".equals(str(item, "id")) ? !a.mobile.isEmpty() : a.thirds.containsKey(type);
            item.addProperty("islogin", bound ? "1" : "0");
            list.add(item);
        }
        return obj("list", list, "questionList",
                expand(data.getAsJsonObject("accountBinding").get("questionList"), r.base));
    }

    private JsonElement accountThird(Req r) {
        Account a = user(r);
        String type = r.s("login_type").toLowerCase(Locale.ROOT);
        String openId = r.s("openid_login_type");
        if (type.isEmpty() || openId.isEmpty()) {
            throw new Fail(422, r.t("第三方授權資料不完整", "The sign-in data is incomplete"));
        }
        if ("bind".equals(r.s("type"))) {
            Account other = byThird(type, openId);
            if (other != null && other != a) {
                throw new Fail(422, r.t("此第三方帳號已綁定其他帳號", "This " + type + " account is linked to another account"));
            }
            a.thirds.put(type, openId);
            return obj("islogin", "1");
        }
        if ("unbind".equals(r.s("type"))) {
            if (!openId.equals(a.thirds.get(type))) {
                throw new Fail(422, r.t("未綁定此第三方帳號", "This " + type + " account is not linked"));
            }
            a.thirds.remove(type);
            return obj("islogin", "0");
        }
        throw new Fail(422, r.t("操作類型不正確", "type must be bind or unbind"));
    }

    private JsonElement bind(Req r) {
        Account a = user(r);
        String mobile = mobileOf(r);
        Account other = byMobile(mobile);
        if (other != null && other != a) {
            throw new Fail(422, r.t("此號碼已綁定其他帳號", "This number is linked to another account"));
        }
        a.area = useSms(r, mobile, "bind");
        a.mobile = mobile;
        return obj("mobile", mobile);
    }

    private JsonElement userMainCenter(Req r) {
        Account a = user(r);
        JsonObject p = expand(data.getAsJsonObject("profile"), r.base).getAsJsonObject();
        BigDecimal paid = BigDecimal.ZERO;
        for (Order o : orders.values()) {
            if (o.paid && a.uid.equals(o.uid)) {
                paid = paid.add(new BigDecimal(o.amount));
            }
        }
        int unread = data.getAsJsonArray("systemMessages").size() - a.readSysMsgs.size();
        p.addProperty("messageNum", Math.max(0, unread));
        p.addProperty("nick", a.user);
        p.addProperty("money", paid.setScale(2, RoundingMode.HALF_UP).toPlainString());
        p.addProperty("uid", a.uid);
        return p;
    }

    private JsonElement systemMessageList(Req r) {
        Account a = user(r);
        JsonArray all = expand(data.get("systemMessages"), r.base).getAsJsonArray();
        JsonArray list = new JsonArray();
        int page = page(r, "page");
        for (int i = (page - 1) * 10; i < Math.min(all.size(), page * 10); i++) {
            list.add(all.get(i));
            a.readSysMsgs.add(i);
        }
        return obj("list", list);
    }

    // ------------------------------------------------------------------ gifts

    private JsonElement giftPackages(Req r) {
        Account a = user(r);
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            JsonObject g = e.getAsJsonObject();
            String code = giftCodes.getOrDefault(str(g, "id"), Map.of()).get(a.uid);
            list.add(obj("id", str(g, "id"), "name", str(g, "name"), "info", str(g, "info"),
                    "isGet", code == null ? "0" : "1"));
        }
        return obj("gift", list, "user", obj("vip", a.vip, "yz", a.yz));
    }

    private JsonElement gift(Req r) {
        Account a = user(r);
        JsonObject g = null;
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            if (str(e.getAsJsonObject(), "id").equals(r.s("id"))) {
                g = e.getAsJsonObject();
            }
        }
        if (g == null) {
            throw new Fail(422, r.t("禮包不存在", "No such gift pack"));
        }
        Map<String, String> handed = giftCodes.computeIfAbsent(r.s("id"), k -> new LinkedHashMap<>());
        String code = handed.get(a.uid);
        if (code == null) {
            int n = handed.size();
            if (g.has("codes")) {
                JsonArray codes = g.getAsJsonArray("codes");
                code = n < codes.size() ? codes.get(n).getAsString() : null;
            } else {
                int stock = g.has("stock") ? g.get("stock").getAsInt() : 100;
                code = n < stock ? String.format("%s-%s%04d", str(g, "codePrefix"), a.uid, n + 1) : null;
            }
            if (code == null) {
                throw new Fail(422, r.t("禮包已領完", "All codes of this pack have been handed out"));
            }
            handed.put(a.uid, code);
        }
        return obj("code", code, "content", str(g, "content"), "explain", str(g, "explain"));
    }

    // ------------------------------------------------------------------ payment (billing is not rebuilt)

    private JsonObject channel(Req r, String payType) {
        for (JsonElement e : data.getAsJsonArray("payChannels")) {
            if (str(e.getAsJsonObject(), "payTypeName").equals(payType)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(422, r.t("支付方式不存在", "Unknown pay type: ") + payType);
    }

    private JsonElement payments(Req r) {
        user(r);
        BigDecimal money = amount(r, r.s("money"));
        JsonObject labels = expand(data.getAsJsonObject("payLabels"), r.base).getAsJsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("payChannels")) {
            JsonObject c = expand(e, r.base).getAsJsonObject();
            list.add(obj("payTypeName", str(c, "payTypeName"), "payType", str(c, "payTypeName"),
                    "payName", str(c, "payName"), "payImg", str(c, "payImg"), "des", str(c, "des"),
                    "isOnVouchers", c.has("isOnVouchers") && c.get("isOnVouchers").getAsBoolean()));
        }
        JsonObject out = obj("list", list, "paymoney", money.toPlainString(), "payisshow", "1", "vouchersselect", "");
        for (String k : labels.keySet()) {
            out.add(k, labels.get(k));
        }
        return out;
    }

    private JsonObject voucher(String id) {
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            if (str(e.getAsJsonObject(), "vouchersid").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement vouchersList(Req r) {
        Account a = user(r);
        String payType = r.s("payType");
        channel(r, payType);
        JsonArray list = new JsonArray();
        Set<String> used = usedVouchers.getOrDefault(a.uid, Set.of());
        for (JsonElement e : data.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            boolean forType = false;
            for (JsonElement t : v.getAsJsonArray("payTypes")) {
                forType |= t.getAsString().equals(payType);
            }
            if (forType && !used.contains(str(v, "vouchersid"))) {
                list.add(obj("vouchersid", str(v, "vouchersid"), "vname", str(v, "vname"), "vmoney", str(v, "vmoney")));
            }
        }
        return obj("list", list);
    }

    private JsonElement pay(Req r) {
        Account a = user(r);
        String payType = r.s("payType");
        JsonObject c = channel(r, payType);
        if ("custom".equals(str(c, "mode"))) {
            throw new Fail(422, r.t("此支付方式請在兌換頁完成", "This pay type is paid on the conversion page"));
        }
        BigDecimal money = amount(r, r.s("money"));
        BigDecimal due = money;
        String vid = r.s("vouchersId");
        if (!vid.isEmpty()) {
            JsonObject v = voucher(vid);
            boolean forType = false;
            if (v != null) {
                for (JsonElement t : v.getAsJsonArray("payTypes")) {
                    forType |= t.getAsString().equals(payType);
                }
            }
            if (!forType || usedVouchers.getOrDefault(a.uid, Set.of()).contains(vid)) {
                throw new Fail(422, r.t("代金券不可用", "This voucher can't be used"));
            }
            BigDecimal off = new BigDecimal(str(v, "vmoney"));
            if (off.compareTo(money) >= 0) {
                throw new Fail(422, r.t("代金券金額不能大於訂單金額", "The voucher is worth more than the order"));
            }
            due = money.subtract(off);
        }
        boolean wallet = "yxpay".equals(payType);
        if (wallet && a.wallet.compareTo(due) < 0) {
            throw new Fail(422, r.t("錢包餘額不足", "Your game wallet doesn't hold enough"));
        }
        if (!vid.isEmpty()) {
            usedVouchers.computeIfAbsent(a.uid, k -> new HashSet<>()).add(vid);
        }
        Order o = newOrder(r, a.uid, payType, str(c, "mode"), money, due);
        o.vouchersId = vid;
        if (wallet) {
            a.wallet = a.wallet.subtract(due);
            o.paid = true;
        }
        JsonObject out = obj("order", o.id, "mode", o.mode, "url", r.base + "/pay/order?order=" + o.id,
                "referer", r.base + "/", "money", o.money, "amount", o.amount, "payType", payType,
                "info", r.s("info"), "paid", o.paid);
        switch (o.mode) {
            case "alipay":
                out.addProperty("orderInfo", "order_no=" + o.id + "&amount=" + o.amount);
                break;
            case "heepay":
                out.addProperty("tokenId", Wire.md5Hex(o.id));
                out.addProperty("agentId", "10086");
                break;
            case "zfypay":
                out.addProperty("signature", Wire.md5Hex(o.id + o.amount));
                out.add("info", new JsonPrimitive(obj("appid", "lkdemo", "subject", r.s("info"), "amount",
                        new BigDecimal(o.amount).movePointRight(2).intValue(), "notifyUrl", r.base + "/pay/order?order="
                        + o.id).toString()));
                break;
            default:
                break;
        }
        return out;
    }

    Order newOrder(Req r, String uid, String payType, String mode, BigDecimal money, BigDecimal due) {
        Order o = new Order();
        o.id = String.format("LK%s%05d", new SimpleDateFormat("yyyyMMdd").format(new Date()), nextOrder++);
        o.uid = uid;
        o.payType = payType;
        o.mode = mode;
        o.money = money.setScale(2, RoundingMode.HALF_UP).toPlainString();
        o.amount = due.setScale(2, RoundingMode.HALF_UP).toPlainString();
        o.date = now();
        o.params.putAll(r.p);
        orders.put(o.id, o);
        return o;
    }

    /** Puts money in the game wallet of the account named user. */
    void fundWallet(String user, BigDecimal amount) {
        Account a = byName(user);
        if (a == null) {
            throw new IllegalArgumentException("no such account: " + user);
        }
        a.wallet = a.wallet.add(amount);
    }

    Order order(String id) {
        return orders.get(id);
    }

    Order orderByKey(String key) {
        for (Order o : orders.values()) {
            if (!o.paid && key.equals(o.key)) {
                return o;
            }
        }
        return null;
    }

    /** The custom pay type's conversion page: an order from the page's params, or the same one again. */
    Order conversionOrder(Req r, String key) {
        Order o = orderByKey(key);
        if (o != null) {
            return o;
        }
        Account a = optUser(r);
        String money = r.s("money");
        BigDecimal m = money.matches("\\d+(\\.\\d+)?") ? new BigDecimal(money) : BigDecimal.ZERO;
        o = newOrder(r, a == null ? first(r.s("uid"), "") : a.uid, first(r.s("payType"), "custom"), "custom", m, m);
        o.key = key;
        return o;
    }

    // ------------------------------------------------------------------ top-up by transfer

    private JsonElement payMain(Req r) {
        user(r);
        return obj("info", expand(data.getAsJsonObject("charge"), r.base));
    }

    private JsonObject accountType(Req r, String transferId) {
        for (JsonElement e : data.getAsJsonObject("charge").getAsJsonArray("accountTypeList")) {
            if (str(e.getAsJsonObject(), "transfer_id").equals(transferId)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(422, r.t("收款帳戶不存在", "No such transfer account: ") + transferId);
    }

    private BigDecimal rate(Req r, String currency) {
        JsonObject rates = data.getAsJsonObject("rates");
        if (currency.isEmpty() || !rates.has(currency)) {
            throw new Fail(422, r.t("不支持的幣種: ", "Unsupported currency: ") + currency);
        }
        return new BigDecimal(rates.get(currency).getAsString());
    }

    private JsonElement payRate(Req r) {
        user(r);
        BigDecimal rate = rate(r, r.s("currency"));
        BigDecimal money = amount(r, r.s("money"));
        return obj("info", obj("usdMoney", money.multiply(rate).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "currencyUsd", rate.toPlainString(), "currency", r.s("currency"), "money", money.toPlainString()));
    }

    private JsonElement payAddNew(Req r) {
        Account a = user(r);
        JsonObject type = accountType(r, r.s("transfer_id"));
        String payId = r.s("pay_id");
        if (payId.isEmpty()) {
            throw new Fail(422, r.t("請選擇儲值金額", "Please choose an amount"));
        }
        if (r.s("pic").isEmpty()) {
            throw new Fail(422, r.t("請上傳轉帳憑證", "Please attach the transfer receipt"));
        }
        BigDecimal money = BigDecimal.ZERO;
        BigDecimal usd = BigDecimal.ZERO;
        if (payId.equals("-1") || payId.startsWith("-1:")) {
            money = amount(r, r.s("money"));
            usd = money.multiply(rate(r, str(type, "currency")));
        } else {
            for (String item : payId.split(",")) {
                String[] idCount = item.trim().split(":");
                int count = idCount.length > 1 && idCount[1].matches("\\d+") ? Integer.parseInt(idCount[1]) : 1;
                JsonObject found = null;
                for (JsonElement e : type.getAsJsonArray("moneyList")) {
                    if (str(e.getAsJsonObject(), "pay_id").equals(idCount[0])) {
                        found = e.getAsJsonObject();
                    }
                }
                if (found == null || count < 1) {
                    throw new Fail(422, r.t("儲值項目不存在: ", "No such top-up item: ") + idCount[0]);
                }
                money = money.add(new BigDecimal(str(found, "money")).multiply(BigDecimal.valueOf(count)));
                usd = usd.add(new BigDecimal(str(found, "usdMoney")).multiply(BigDecimal.valueOf(count)));
            }
        }
        Transfer t = new Transfer();
        t.id = nextTransfer++;
        t.uid = a.uid;
        t.ordernum = String.format("TR%s%05d", new SimpleDateFormat("yyyyMMdd").format(new Date()), t.id);
        t.date = now();
        t.transferId = str(type, "transfer_id");
        t.typeName = str(type, "name");
        t.currency = str(type, "currency");
        t.payId = payId;
        t.money = money.setScale(2, RoundingMode.HALF_UP).toPlainString();
        t.usdMoney = usd.setScale(2, RoundingMode.HALF_UP).toPlainString();
        t.pic = r.s("pic");
        transfers.add(t);
        return obj("info", obj("id", t.id, "ordernum", t.ordernum, "money", t.money, "usdMoney", t.usdMoney));
    }

    private JsonElement transferPayList(Req r) {
        Account a = user(r);
        List<Transfer> mine = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            if (transfers.get(i).uid.equals(a.uid)) {
                mine.add(transfers.get(i));
            }
        }
        int page = page(r, "page");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) {
            Transfer t = mine.get(i);
            list.add(obj("id", String.valueOf(t.id), "ordernum", t.ordernum, "date", t.date, "name", t.typeName,
                    "money", t.money, "currency", t.currency, "usdMoney", t.usdMoney, "pay_id", t.payId,
                    "pic", t.pic, "state", t.state, "stateName", r.t("審核中", "Under review"),
                    "stateColor", "#FF9800"));
        }
        return obj("list", list, "submitName", str(data, "transferSubmitName"));
    }

    // ------------------------------------------------------------------ customer service

    private JsonElement serviceMainList(Req r, Account a) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(a == null ? "serviceListGuest" : "serviceList")) {
            JsonObject item = expand(e, r.base).getAsJsonObject();
            int unread = 0;
            if (a != null && "1".equals(str(item, "id"))) {
                for (WorkOrder w : workOrders.values()) {
                    if (w.uid.equals(a.uid)) {
                        unread += unreadFor(w);
                    }
                }
            }
            item.addProperty("isMessage", String.valueOf(unread));
            list.add(item);
        }
        return obj("banner", str(expand(data, r.base).getAsJsonObject(), "serviceBanner"), "list", list);
    }

    private JsonElement questionList(Req r) {
        JsonArray faq = data.getAsJsonArray("faq");
        int page = page(r, "page");
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * 10; i < Math.min(faq.size(), page * 10); i++) {
            JsonObject q = faq.get(i).getAsJsonObject();
            list.add(obj("question_id", str(q, "question_id"), "title", str(q, "title"),
                    "description", str(q, "description")));
        }
        return obj("list", list);
    }

    private List<JsonObject> searchFaq(String text) {
        List<JsonObject> found = new ArrayList<>();
        String[] terms = text.toLowerCase(Locale.ROOT).trim().split("\\s+");
        if (text.isBlank()) {
            return found;
        }
        for (JsonElement e : data.getAsJsonArray("faq")) {
            JsonObject q = e.getAsJsonObject();
            String hay = (str(q, "title") + " " + str(q, "description") + " " + str(q, "content").replaceAll("<[^>]*>", ""))
                    .toLowerCase(Locale.ROOT);
            boolean all = true;
            for (String term : terms) {
                all &= hay.contains(term);
            }
            if (all) {
                found.add(q);
            }
        }
        return found;
    }

    private JsonElement questionSearch(Req r) {
        JsonArray list = new JsonArray();
        for (JsonObject q : searchFaq(r.s("search"))) {
            list.add(obj("question_id", str(q, "question_id"), "title", str(q, "title"),
                    "description", str(q, "description")));
        }
        return obj("list", list);
    }

    private JsonObject faq(Req r, String id) {
        for (JsonElement e : data.getAsJsonArray("faq")) {
            if (str(e.getAsJsonObject(), "question_id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        throw new Fail(422, r.t("問題不存在", "No such question: ") + id);
    }

    private String rater(Req r) {
        Account a = optUser(r);
        return a != null ? "u" + a.uid : "d" + first(r.s("idfaOnly"), r.s("idfa"), r.s("device"), r.s("imei"));
    }

    private JsonElement questionInfo(Req r) {
        JsonObject q = faq(r, r.s("question_id"));
        String types = faqRatings.getOrDefault(str(q, "question_id") + "|" + rater(r), "");
        return obj("info", obj("question_id", str(q, "question_id"), "title", str(q, "title"),
                "content", str(q, "content"), "types", types));
    }

    private JsonElement questionOperate(Req r) {
        JsonObject q = faq(r, r.s("question_id"));
        String types = r.s("types");
        if (!types.equals("1") && !types.equals("2")) {
            throw new Fail(422, r.t("評價類型不正確", "types must be 1 (helpful) or 2 (not helpful)"));
        }
        String key = str(q, "question_id") + "|" + rater(r);
        if (faqRatings.containsKey(key)) {
            throw new Fail(422, r.t("您已經評價過了", "You have already rated this answer"));
        }
        faqRatings.put(key, types);
        return obj("types", types);
    }

    private JsonObject chat() {
        return data.getAsJsonObject("chat");
    }

    private Msg addMsg(WorkOrder w, String uid, String type, String content) {
        Msg m = new Msg();
        m.chatId = nextChatId++;
        m.workId = w.id;
        m.uid = uid;
        m.type = type;
        m.content = content;
        m.date = now();
        messages.add(m);
        return m;
    }

    private JsonElement workOrderAdd(Req r) {
        Account a = user(r);
        String content = r.s("content");
        if (content.isEmpty()) {
            throw new Fail(422, r.t("請描述您的問題", "Please describe your issue"));
        }
        WorkOrder w = new WorkOrder();
        w.id = nextWorkOrder++;
        w.uid = a.uid;
        w.ordernum = String.format("WO%s%05d", new SimpleDateFormat("yyyyMMdd").format(new Date()), w.id);
        w.content = content;
        w.media = r.s("media");
        w.date = now();
        workOrders.put(w.id, w);
        addMsg(w, "0", "0", str(chat(), "welcome"));
        return obj("info", obj("work_id", w.id, "ordernum", w.ordernum));
    }

    private WorkOrder ownOrder(Req r, Account a) {
        String id = r.s("work_id");
        WorkOrder w = id.matches("\\d+") ? workOrders.get(Integer.parseInt(id)) : null;
        if (w == null || !w.uid.equals(a.uid)) {
            throw new Fail(422, r.t("工單不存在", "No such issue: ") + id);
        }
        return w;
    }

    private int unreadFor(WorkOrder w) {
        int n = 0;
        for (Msg m : messages) {
            if (m.workId == w.id && "0".equals(m.uid) && m.chatId > w.seenChatId) {
                n++;
            }
        }
        return n;
    }

    private String stateName(Req r, String state) {
        switch (state) {
            case "0": return r.t("等待處理", "Waiting");
            case "1": return r.t("處理中", "In progress");
            default: return r.t("已完結", "Closed");
        }
    }

    /** The OnLineBean: work_id, state, stateName, queueContent, content, media, date, ordernum, loopTime. */
    private JsonObject workOrderJson(Req r, WorkOrder w) {
        int ahead = 0;
        for (WorkOrder o : workOrders.values()) {
            if (o.id < w.id && "0".equals(o.state)) {
                ahead++;
            }
        }
        String queue = "0".equals(w.state) ? r.t("您前面還有 " + ahead + " 人在排隊", ahead + " people are ahead of you") : "";
        return obj("work_id", String.valueOf(w.id), "ordernum", w.ordernum, "state", w.state,
                "stateName", stateName(r, w.state), "queueContent", queue, "content", w.content,
                "media", w.media, "date", w.date, "loopTime", chat().get("loopTime").getAsInt());
    }

    private JsonElement workOrderList(Req r) {
        Account a = user(r);
        List<WorkOrder> mine = new ArrayList<>();
        List<WorkOrder> all = new ArrayList<>(workOrders.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).uid.equals(a.uid)) {
                mine.add(all.get(i));
            }
        }
        int size = r.s("pagesize").matches("\\d+") ? Math.max(1, Integer.parseInt(r.s("pagesize"))) : 10;
        int page = page(r, "page");
        JsonArray list = new JsonArray();
        String avatar = expand(chat().get("serviceAvatar"), r.base).getAsString();
        for (int i = (page - 1) * size; i < Math.min(mine.size(), page * size); i++) {
            WorkOrder w = mine.get(i);
            list.add(obj("work_id", String.valueOf(w.id), "description", w.content, "ordernum", w.ordernum,
                    "state", w.state, "stateName", stateName(r, w.state), "avatarImages", avatar, "date", w.date,
                    "noReadNum", String.valueOf(unreadFor(w)), "isLast", i == mine.size() - 1));
        }
        return obj("list", list);
    }

    /** The ChatListBean: chatId, work_id, uid (sender; "0" = service), contenttype, content, video, ... */
    private JsonObject msgJson(Req r, Msg m) {
        boolean mine = !"0".equals(m.uid);
        return obj("chatId", String.valueOf(m.chatId), "work_id", String.valueOf(m.workId), "uid", m.uid,
                "contenttype", m.type, "content", m.content, "video", m.video, "title", m.title,
                "description", m.description, "questionId", m.questionId,
                "serviceNick", mine ? "" : str(chat(), "serviceNick"),
                "avatarImages", mine ? "" : expand(chat().get("serviceAvatar"), r.base).getAsString(),
                "dateStr", m.date, "read", m.read ? "1" : "0",
                "readContent", mine ? (m.read ? r.t("已讀", "Read") : r.t("未讀", "Unread")) : "");
    }

    private JsonElement chatAdd(Req r) {
        Account a = user(r);
        WorkOrder w = ownOrder(r, a);
        String type = r.s("contenttype");
        String content = r.s("content");
        if (!Set.of("0", "1", "2").contains(type)) {
            throw new Fail(422, r.t("消息類型不正確", "contenttype must be 0 (text), 1 (image) or 2 (video)"));
        }
        if (content.isEmpty()) {
            throw new Fail(422, r.t("消息內容為空", "The message is empty"));
        }
        if ("2".equals(w.state)) {
            throw new Fail(422, r.t("工單已完結", "This issue is closed"));
        }
        Msg m = addMsg(w, a.uid, type, content);
        if ("2".equals(type)) {
            m.video = content;
        }
        w.state = "1";
        List<JsonObject> suggestions = "0".equals(type) ? searchFaq(content) : List.of();
        if (!suggestions.isEmpty()) {
            JsonObject q = suggestions.get(0);
            Msg s = addMsg(w, "0", "4", r.t("您是否想問：", "Are you asking about: ") + str(q, "title"));
            s.title = str(q, "title");
            s.description = str(q, "description");
            s.questionId = str(q, "question_id");
        } else {
            addMsg(w, "0", "0", str(chat(), "0".equals(type) ? "autoReply" : "mediaReply"));
        }
        JsonArray list = new JsonArray();
        list.add(msgJson(r, m));
        return obj("list", list);
    }

    private JsonElement chatState(Req r) {
        Account a = user(r);
        WorkOrder w = ownOrder(r, a);
        String state = r.s("state");
        if (!state.equals("1") && !state.equals("2")) {
            throw new Fail(422, r.t("狀態不正確", "state must be 1 (continue) or 2 (end)"));
        }
        if (state.equals(w.state)) {
            throw new Fail(422, r.t("工單已是此狀態", "The issue is already in that state"));
        }
        w.state = state;
        addMsg(w, "0", "0", "2".equals(state) ? r.t("本次服務已結束，感謝您的耐心。", "This conversation has ended. Thank you!")
                : r.t("客服稍後將為您服務。", "An agent will be with you shortly."));
        return workOrderJson(r, w);
    }

    private JsonElement chatListPre(Req r) {
        Account a = user(r);
        WorkOrder w = ownOrder(r, a);
        long before = r.s("chat_id").matches("\\d+") ? Long.parseLong(r.s("chat_id")) : Long.MAX_VALUE;
        List<Msg> mine = new ArrayList<>();
        for (Msg m : messages) {
            if (m.workId == w.id && m.chatId < before) {
                mine.add(m);
            }
        }
        int size = chat().get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (Msg m : mine.subList(Math.max(0, mine.size() - size), mine.size())) {
            list.add(msgJson(r, m));
            w.seenChatId = Math.max(w.seenChatId, m.chatId);
        }
        return obj("list", list, "info", workOrderJson(r, w));
    }

    private JsonElement chatListNext(Req r) {
        Account a = user(r);
        WorkOrder w = ownOrder(r, a);
        long after = r.s("chat_id").matches("\\d+") ? Long.parseLong(r.s("chat_id")) : 0;
        JsonObject readList = new JsonObject();
        for (String id : r.s("noreadList").split(",")) {
            for (Msg m : messages) {
                if (m.workId == w.id && String.valueOf(m.chatId).equals(id.trim()) && m.uid.equals(a.uid)) {
                    m.read = true;
                    readList.addProperty(id.trim(), r.t("已讀", "Read"));
                }
            }
        }
        JsonArray list = new JsonArray();
        for (Msg m : messages) {
            if (m.workId == w.id && m.chatId > after) {
                list.add(msgJson(r, m));
                w.seenChatId = Math.max(w.seenChatId, m.chatId);
            }
        }
        return obj("list", list, "readList", readList, "dataTime", chat().get("dataTime").getAsInt(),
                "info", workOrderJson(r, w));
    }

    // ------------------------------------------------------------------ uploads

    private JsonElement imagesUpload(Req r) {
        Wire.Part file = null;
        for (Wire.Part p : r.parts) {
            if (file == null && (p.filename != null || "file".equals(p.name))) {
                file = p;
            }
        }
        if (file == null || file.data.length == 0) {
            throw new Fail(422, r.t("沒有收到文件", "No file was sent"));
        }
        String original = file.filename == null || file.filename.isBlank() ? "upload.bin" : file.filename;
        String safe = original.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        int id = nextUpload++;
        String name = id + "-" + safe;
        uploads.put(name, file.data);
        uploadTypes.put(name, file.contentType);
        String url = r.base + "/uploads/" + name;
        return obj("info", obj("file_id", String.valueOf(id), "file_name", url, "url", url, "name", name,
                "size", file.data.length));
    }

    // ------------------------------------------------------------------ helpers

    private JsonElement roleJson(Account a) {
        JsonObject o = new JsonObject();
        a.role.forEach(o::addProperty);
        return o;
    }

    private JsonElement copy(Req r, String key) {
        return expand(data.get(key), r.base);
    }

    /** A deep copy with "{base}" in every string replaced by the server's URL. */
    static JsonElement expand(JsonElement e, String base) {
        if (e == null || e.isJsonNull()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                out.add(en.getKey(), expand(en.getValue(), base));
            }
            return out;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            e.getAsJsonArray().forEach(x -> out.add(expand(x, base)));
            return out;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isString() ? new JsonPrimitive(p.getAsString().replace("{base}", base)) : p;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    private static int page(Req r, String key) {
        String v = r.s(key);
        return v.matches("\\d+") ? Math.max(1, Integer.parseInt(v)) : 1;
    }

    private static BigDecimal amount(Req r, String text) {
        if (!text.matches("\\d+(\\.\\d+)?") || new BigDecimal(text).signum() <= 0) {
            throw new Fail(422, r.t("金額不正確: ", "Invalid amount: ") + text);
        }
        return new BigDecimal(text);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
