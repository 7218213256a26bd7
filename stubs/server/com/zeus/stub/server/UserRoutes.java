package com.zeus.stub.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zeus.core.impl.crypto.ZeusStringCrypto;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in server routes: User. Accounts (guest by device, channel account by platform and id, phone
 * account by number, game accounts by name) and their tokens are kept in memory. The request checksum
 * is the request JSON encrypted with ZeusStringCrypto (key slot 0) and is decrypted here the same way.
 * A wrong SMS code or password is refused; a code is used once; a refresh token is used once.
 */
public class UserRoutes {

    static class Account {
        long userId;
        long appUserId;
        String name;
        String nickName;
        String thirdId = "";
        String phone;
        String passwordMd5;
        boolean phoneLogin;
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static long nextUserId = 10001;
    private static long nextAppUserId = 80000001;
    private static final List<Account> accounts = new ArrayList<>();
    private static final Map<String, Account> byDevice = new HashMap<>();
    private static final Map<String, Account> byThird = new HashMap<>();
    private static final Map<String, Account> byPhone = new HashMap<>();
    private static final Map<String, Account> byToken = new HashMap<>();
    private static final Map<String, Account> byRefreshToken = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    /** Game accounts (zeus_account_*): name -> md5 of the password. */
    private static final Map<String, String> gameAccounts = new HashMap<>();
    /** For the user portrait: amounts paid by app user id, and the ids on the white list or marked suspect. */
    public static final Map<Long, Integer> payments = new ConcurrentHashMap<>();
    public static final Set<Long> whiteList = new CopyOnWriteArraySet<>();
    public static final Set<Long> suspects = new CopyOnWriteArraySet<>();

    /** The SMS code last sent to the phone, as the player would read it. */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** The user id a valid token belongs to, or 0: how the other areas' routes know the player. */
    public static synchronized long userIdOf(String token) {
        Account account = token == null ? null : byToken.get(token);
        return account == null ? 0 : account.userId;
    }

    static void register() {
        StubServer.on("user_login", ex -> login(ex, false));
        StubServer.on("user_login_v2", ex -> login(ex, true));
        StubServer.on("user_refresh", ex -> refresh(ex, false, false));
        StubServer.on("user_refresh_v2", ex -> refresh(ex, false, true));
        StubServer.on("phone_user_refresh", ex -> refresh(ex, true, false));
        StubServer.on("phone_get_code", UserRoutes::sendCode);
        StubServer.on("phone_login", UserRoutes::phoneLogin);
        StubServer.on("update_pwd", UserRoutes::updatePassword);
        StubServer.on("zeus_account_register", ex -> gameAccount(ex, true));
        StubServer.on("zeus_account_login", ex -> gameAccount(ex, false));
        StubServer.on("zeus_account_destroy", UserRoutes::destroy);
        StubServer.on("load_user_portrait", UserRoutes::portrait);
    }

    private static String ok(Object data, boolean v2) {
        JSONObject answer = new JSONObject();
        answer.put(v2 ? "code" : "success", v2 ? (Object) 1 : (Object) true);
        answer.put("data", data);
        return answer.toJSONString();
    }

    private static String fail(String message, boolean v2) {
        JSONObject answer = new JSONObject();
        answer.put(v2 ? "code" : "success", v2 ? (Object) 0 : (Object) false);
        answer.put(v2 ? "msg" : "message", message);
        return answer.toJSONString();
    }

    /** The checksum decrypted, or "" when it is missing or not encrypted with the shared key. */
    private static String checksum(StubServer.Exchange ex) {
        String checksum = ex.param("checksum");
        return checksum == null ? "" : ZeusStringCrypto.decryptKey0(checksum);
    }

    private static JSONObject checksumJson(StubServer.Exchange ex) {
        String plain = checksum(ex);
        try {
            return plain.startsWith("{") ? JSON.parseObject(plain) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static Account newAccount(String name) {
        Account account = new Account();
        account.userId = nextUserId++;
        account.appUserId = nextAppUserId++;
        account.name = name;
        account.nickName = name;
        accounts.add(account);
        return account;
    }

    /** Issues a new token pair; the account's earlier tokens stop working. */
    private static JSONObject session(Account account) {
        byToken.values().removeIf(a -> a == account);
        byRefreshToken.values().removeIf(a -> a == account);
        String token = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        byToken.put(token, account);
        byRefreshToken.put(refreshToken, account);
        JSONObject extendInfo = new JSONObject();
        extendInfo.put("appUserId", account.appUserId);
        extendInfo.put("sdkUserId", account.thirdId);
        extendInfo.put("headImgUrl", "");
        JSONObject data = new JSONObject();
        data.put("userId", account.userId);
        data.put("name", account.name);
        data.put("phone", account.phone);
        data.put("nickName", account.nickName);
        data.put("token", token);
        data.put("refreshToken", refreshToken);
        data.put("extendInfo", extendInfo);
        return data;
    }

    private static synchronized String login(StubServer.Exchange ex, boolean v2) {
        JSONObject request = checksumJson(ex);
        if (request == null) {
            return fail("checksum error", v2);
        }
        if (request.getString("appKey") == null || request.getString("appKey").isEmpty()) {
            return fail("app key error", v2);
        }
        String type = request.getString("type");
        if ("AUTO".equals(type)) {
            String deviceId = request.getString("deviceId");
            if (deviceId == null || deviceId.isEmpty()) {
                return fail("device id is empty", v2);
            }
            String key = request.getString("appKey") + "/" + deviceId;
            Account account = byDevice.get(key);
            if (account == null) {
                account = newAccount("游客" + nextUserId);
                byDevice.put(key, account);
            }
            return ok(session(account), v2);
        }
        if ("THIRD".equals(type)) {
            String thirdId = request.getString("thirdId");
            // The channel's login result: its account id ("sid") must be the one logging in, with a session.
            JSONObject extension = request.getString("extension") == null ? new JSONObject() : JSON.parseObject(request.getString("extension"));
            if (thirdId == null || thirdId.isEmpty() || !thirdId.equals(extension.getString("sid"))
                    || extension.getString("token") == null || extension.getString("token").isEmpty()) {
                return fail("third account verify failed", v2);
            }
            String key = request.getString("thirdPlat") + "/" + thirdId;
            Account account = byThird.get(key);
            if (account == null) {
                String nickName = request.getString("nickName");
                account = newAccount(nickName == null || nickName.isEmpty() ? thirdId : nickName);
                account.thirdId = thirdId;
                byThird.put(key, account);
            }
            return ok(session(account), v2);
        }
        return fail("login type error", v2);
    }

    private static synchronized String refresh(StubServer.Exchange ex, boolean phone, boolean v2) {
        String refreshToken = ex.param("refreshToken");
        Account account = refreshToken == null ? null : byRefreshToken.get(refreshToken);
        // Phone sessions refresh only at phone_user_refresh, the others only at user_refresh*.
        if (account == null || account.phoneLogin != phone) {
            return fail("refresh token invalid", v2);
        }
        JSONObject session = session(account);
        JSONObject data = new JSONObject();
        data.put("accessToken", session.getString("token"));
        data.put("refreshToken", session.getString("refreshToken"));
        return ok(data, v2);
    }

    private static boolean isPhone(String phone) {
        return phone != null && phone.matches("1[0-9]{10}");
    }

    private static synchronized String sendCode(StubServer.Exchange ex) {
        String phone = checksum(ex);
        if (!isPhone(phone)) {
            return fail("手机号码不正确", false);
        }
        smsCodes.put(phone, String.format("%06d", RANDOM.nextInt(1000000)));
        return ok("", false);
    }

    /** Checks and uses up the SMS code sent to the phone. */
    private static boolean useCode(String phone, String code) {
        String sent = smsCodes.get(phone);
        if (sent == null || !sent.equals(code)) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private static synchronized String phoneLogin(StubServer.Exchange ex) {
        JSONObject request = checksumJson(ex);
        if (request == null) {
            return fail("checksum error", false);
        }
        String phone = request.getString("thirdId");
        if (!isPhone(phone)) {
            return fail("手机号码不正确", false);
        }
        Account account = byPhone.get(phone);
        if ("PHONE_PWD".equals(request.getString("type"))) {
            if (account == null || account.passwordMd5 == null) {
                return fail("账号未设置密码", false);
            }
            if (!account.passwordMd5.equals(request.getString("password"))) {
                return fail("密码错误", false);
            }
            return ok(session(account), false);
        }
        JSONObject extension = request.getJSONObject("extension");
        if (extension == null || !useCode(phone, extension.getString("captcha"))) {
            return fail("验证码错误", false);
        }
        if (account == null) {
            // Binding: the account logged in before (by its app user id) takes the phone number.
            long bindUid = extension.getLongValue("userId");
            for (Account a : accounts) {
                if (bindUid > 0 && a.appUserId == bindUid && a.phone == null) {
                    account = a;
                }
            }
            if (account == null) {
                account = newAccount(phone);
            }
            account.phone = phone;
            byPhone.put(phone, account);
        }
        account.phoneLogin = true;
        return ok(session(account), false);
    }

    private static synchronized String updatePassword(StubServer.Exchange ex) {
        JSONObject request = checksumJson(ex);
        if (request == null) {
            return fail("checksum error", false);
        }
        String phone = request.getString("thirdId");
        Account account = byPhone.get(phone);
        JSONObject extension = request.getJSONObject("extension");
        if (account == null) {
            return fail("账号不存在", false);
        }
        if (extension == null || !useCode(phone, extension.getString("captcha"))) {
            return fail("验证码错误", false);
        }
        account.passwordMd5 = request.getString("password");
        return ok("密码设置成功", false);
    }

    private static synchronized String gameAccount(StubServer.Exchange ex, boolean register) {
        JSONObject request = JSON.parseObject(ex.body);
        String name = request.getString("name");
        String password = request.getString("password");
        if (name == null || name.isEmpty() || password == null || password.isEmpty()) {
            return "{\"code\":0,\"msg\":\"账号或密码为空\"}";
        }
        if (register) {
            if (gameAccounts.containsKey(name)) {
                return "{\"code\":0,\"msg\":\"账号已存在\"}";
            }
            gameAccounts.put(name, password);
        } else if (!password.equals(gameAccounts.get(name))) {
            return "{\"code\":0,\"msg\":\"账号或密码错误\"}";
        }
        JSONObject answer = new JSONObject();
        answer.put("code", 1);
        answer.put("msg", "ok");
        answer.put("data", name);
        return answer.toJSONString();
    }

    private static synchronized String destroy(StubServer.Exchange ex) {
        JSONObject request = checksumJson(ex);
        if (request == null) {
            return fail("checksum error", false);
        }
        Account account = byToken.get(ex.headers.get("token"));
        if (account == null || !String.valueOf(account.appUserId).equals(request.getString("userId"))) {
            return fail("账号不存在", false);
        }
        accounts.remove(account);
        byDevice.values().removeIf(a -> a == account);
        byThird.values().removeIf(a -> a == account);
        byPhone.values().removeIf(a -> a == account);
        byToken.values().removeIf(a -> a == account);
        byRefreshToken.values().removeIf(a -> a == account);
        JSONObject answer = new JSONObject();
        answer.put("success", true);
        answer.put("message", "注销成功");
        return answer.toJSONString();
    }

    private static synchronized String portrait(StubServer.Exchange ex) {
        Account account = byToken.get(ex.headers.get("token"));
        if (account == null) {
            return fail("token invalid", false);
        }
        JSONObject data = new JSONObject();
        int paid = payments.getOrDefault(account.appUserId, 0);
        data.put("hasPaid", paid > 0);
        data.put("payAmount", paid);
        data.put("suspect", suspects.contains(account.appUserId));
        data.put("white", whiteList.contains(account.appUserId));
        data.put("tags", "");
        return ok(data, false);
    }
}
