/*
 * Stand-in server routes for login and registration: the app backend's users/* and getSignature calls, the
 * data-account auth server (form post, code "0000"), WeChat OAuth (access_token, userinfo) as a plain sign-in
 * stand-in. loginByPhone3 sends the password hash RSA-sealed with the real server's public key, which the stand-in
 * does not hold: it checks the request's sign, the user, lock and device, not the password. Data under "login" in data.json: users (phone,
 * MD5 password hash, bound device, failed tries, data account, WeChat openid), SMS codes it issues, tokens.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LoginRoutes {

    /** The key the app encrypts submitted password hashes with (CryptoUtils). */
    private static final byte[] KEY = "annetconsult2019".getBytes(StandardCharsets.UTF_8);
    private static final int MAX_TRIES = 5;
    private static final String[] PUBLIC = {"userId", "name", "nickName", "headIconUrl", "orgName", "orgCode",
            "departmentName", "phone", "gender", "goodAt", "openId", "role"};
    private static final Random RANDOM = new Random();

    public static void register(StubServer s) {
        JsonObject d = s.data.getAsJsonObject("login");
        s.route("/v1/users/loginByPhone2", r -> loginByPassword(d, r, false));
        s.route("/v1/users/loginByPhone3", r -> loginByPassword(d, r, true));
        s.route("/v1/users/loginByPhoneCode", r -> loginByCode(d, r));
        s.route("/v1/users/getPhoneCode/", r -> issueCode(d, r.rest));
        s.route("/v1/users/verifyPhoneCode", r -> codeMatches(d, r.param("phone"), r.param("securityCode"))
                ? StubServer.ok(null) : StubServer.error("CODE_ERROR", "验证码错误"));
        s.route("/v1/users/registerByPhone", r -> registerByPhone(d, r));
        s.route("/v1/getSignature/", r -> signature(d, r.rest));
        s.route("/wechat-webapp/auth/check2", r -> dataAccountCheck(d, r));
        s.route("/v3/users/loginByPhoneWhxh/", r -> loginByPhoneWhxh(d, r.rest));
        s.route("/sns/oauth2/access_token", r -> wechatToken(d, r));
        s.route("/sns/userinfo", r -> wechatUserInfo(d, r));
        s.route("/v1/users/registerLoginByWechat", r -> registerLoginByWechat(d, r));
    }

    private static StubServer.Reply loginByPassword(JsonObject d, StubServer.Request r, boolean sealed) throws Exception {
        String phone = r.param("phone");
        String password = r.param("password");
        if (empty(phone) || empty(password)) {
            return StubServer.error("PARAM_ERROR", "手机号和密码不能为空");
        }
        if (sealed && !md5(phone + ";" + password + ";" + r.param("device") + ";" + r.param("time") + ";")
                .equals(r.param("sign"))) {
            return StubServer.error("SIGN_ERROR", "签名错误");
        }
        JsonObject user = find(d, "phone", phone);
        if (user == null) {
            return StubServer.error("USER_NOT_EXIST", "用户不存在");
        }
        if (str(user, "failedTries") != null && user.get("failedTries").getAsInt() >= MAX_TRIES) {
            return StubServer.error("USER_LOCKED", "账号已被锁定");
        }
        if (!sealed && !decrypt(password).equalsIgnoreCase(str(user, "passwordHash"))) {
            int tries = (user.has("failedTries") ? user.get("failedTries").getAsInt() : 0) + 1;
            user.addProperty("failedTries", tries);
            return tries >= MAX_TRIES ? StubServer.error("USER_LOCKED", "账号已被锁定")
                    : StubServer.error("PASSWORD_ERROR", "密码错误");
        }
        String device = str(user, "device");
        if (!empty(device) && !device.equals(r.param("device"))) {
            return StubServer.error("DEVICE_CHANGED", "登录设备与上次登录不同");
        }
        user.addProperty("failedTries", 0);
        return loggedIn(d, user, r.param("device"));
    }

    private static StubServer.Reply loginByCode(JsonObject d, StubServer.Request r) {
        JsonObject user = find(d, "phone", r.param("phone"));
        if (user == null) {
            return StubServer.error("USER_NOT_EXIST", "用户不存在");
        }
        if (!codeMatches(d, r.param("phone"), r.param("securityCode"))) {
            return StubServer.error("CODE_ERROR", "验证码错误");
        }
        return loggedIn(d, user, r.param("device"));
    }

    /** Binds the device, issues a token (Authorization header) and answers the user. */
    private static StubServer.Reply loggedIn(JsonObject d, JsonObject user, String device) {
        if (!empty(device)) {
            user.addProperty("device", device);
        }
        String token = UUID.randomUUID().toString();
        obj(d, "tokens").addProperty(token, str(user, "userId"));
        JsonObject data = new JsonObject();
        data.add("userBaseInfoBean", publicFields(user));
        StubServer.Reply reply = StubServer.ok(data);
        reply.headers.put("Authorization", token);
        return reply;
    }

    private static StubServer.Reply issueCode(JsonObject d, String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return StubServer.error("PHONE_ERROR", "手机号格式不正确");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        obj(d, "codes").addProperty(phone, code);
        return StubServer.ok(null);
    }

    private static boolean codeMatches(JsonObject d, String phone, String code) {
        return phone != null && code != null && code.equals(str(obj(d, "codes"), phone));
    }

    private static StubServer.Reply registerByPhone(JsonObject d, StubServer.Request r) {
        String phone = r.param("phone");
        if (empty(phone) || empty(r.param("password"))) {
            return StubServer.error("PARAM_ERROR", "手机号和密码不能为空");
        }
        if (find(d, "phone", phone) != null) {
            return StubServer.error("USER_EXIST", "该手机号已注册");
        }
        JsonObject user = newUser(d, phone);
        user.addProperty("passwordHash", r.param("password"));
        return StubServer.ok(publicFields(user));
    }

    private static JsonObject newUser(JsonObject d, String phone) {
        JsonArray users = d.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("userId", "u" + (1001 + users.size()));
        user.addProperty("phone", phone);
        users.add(user);
        return user;
    }

    private static StubServer.Reply signature(JsonObject d, String userId) throws Exception {
        if (find(d, "userId", userId) == null) {
            return StubServer.error("USER_NOT_EXIST", "用户不存在");
        }
        JsonObject sig = new JsonObject();
        sig.addProperty("accountType", str(d, "accountType"));
        sig.addProperty("sdkAppId", str(d, "sdkAppId"));
        sig.addProperty("powerKey", md5(userId + "powerKey").substring(0, 16));
        sig.addProperty("userSig", md5(userId + ":" + str(d, "sdkAppId") + ":" + System.currentTimeMillis()));
        return StubServer.ok(sig);
    }

    private static StubServer.Reply dataAccountCheck(JsonObject d, StubServer.Request r) throws Exception {
        JsonObject reply = new JsonObject();
        String id = r.param("userId");
        String password = r.param("password");
        String time = r.param("timestamp");
        if (empty(id) || empty(password) || empty(time)) {
            reply.addProperty("code", "1001");
            reply.addProperty("message", "参数不完整");
            return StubServer.Reply.json(reply);
        }
        List<String> parts = new ArrayList<>(List.of(id, password, time));
        Collections.sort(parts);
        String sign = Base64.getEncoder().encodeToString(md5(String.join("", parts)).substring(3)
                .getBytes(StandardCharsets.UTF_8));
        JsonObject user = find(d, "dataAccount", new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8));
        String plain = new String(Base64.getDecoder().decode(password), StandardCharsets.UTF_8);
        if (!sign.equals(r.param("signature"))) {
            reply.addProperty("code", "1002");
            reply.addProperty("message", "签名错误");
        } else if (user == null || !plain.equals(str(user, "dataPassword"))) {
            reply.addProperty("code", "1003");
            reply.addProperty("message", "用户名或密码错误");
        } else {
            JsonObject data = new JsonObject();
            data.addProperty("userId", str(user, "dataAccount"));
            data.addProperty("userName", str(user, "name"));
            data.addProperty("tel", str(user, "phone"));
            reply.addProperty("code", "0000");
            reply.addProperty("message", "成功");
            reply.add("data", data);
        }
        return StubServer.Reply.json(reply);
    }

    private static StubServer.Reply loginByPhoneWhxh(JsonObject d, String rest) {
        String[] parts = rest.split("/");
        JsonObject user = parts.length == 3 ? find(d, "phone", parts[1]) : null;
        return user == null ? StubServer.error("USER_NOT_EXIST", "用户不存在") : loggedIn(d, user, null);
    }

    /**
     * Only the code and appid are checked here. WeChat's access_token endpoint also requires the
     * secret and grant_type parameters, but they are ignored here, and the reply has no
     * refresh_token, which WeChat includes.
     */
    private static StubServer.Reply wechatToken(JsonObject d, StubServer.Request r) {
        JsonObject wechat = obj(d, "wechat");
        String openid = str(obj(wechat, "codes"), r.param("code"));
        if (openid == null || !str(wechat, "appid").equals(r.param("appid"))) {
            return wechatError(40029, "invalid code");
        }
        obj(wechat, "codes").remove(r.param("code"));
        String token = UUID.randomUUID().toString();
        obj(wechat, "tokens").addProperty(token, openid);
        JsonObject reply = new JsonObject();
        reply.addProperty("access_token", token);
        // The 7200 seconds are only reported. Tokens stored under wechat.tokens never expire in
        // this stub, whereas WeChat rejects an access token once that time has passed.
        reply.addProperty("expires_in", 7200);
        reply.addProperty("openid", openid);
        reply.addProperty("scope", "snsapi_userinfo");
        return StubServer.Reply.json(reply);
    }

    private static StubServer.Reply wechatUserInfo(JsonObject d, StubServer.Request r) {
        JsonObject wechat = obj(d, "wechat");
        String openid = str(obj(wechat, "tokens"), r.param("access_token"));
        if (openid == null || !openid.equals(r.param("openid"))) {
            return wechatError(40001, "invalid credential");
        }
        JsonObject info = obj(wechat, "users").getAsJsonObject(openid).deepCopy();
        info.addProperty("openid", openid);
        return StubServer.Reply.json(info);
    }

    private static StubServer.Reply registerLoginByWechat(JsonObject d, StubServer.Request r) {
        JsonObject info = r.json();
        String openid = str(info, "openid");
        if (empty(openid)) {
            return StubServer.error("PARAM_ERROR", "openid为空");
        }
        JsonObject user = find(d, "openId", openid);
        if (user == null) {
            user = newUser(d, null);
            user.addProperty("openId", openid);
            user.addProperty("name", str(info, "nickname"));
            user.addProperty("headIconUrl", str(info, "headimgurl"));
        }
        return loggedIn(d, user, null);
    }

    private static StubServer.Reply wechatError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return StubServer.Reply.json(o);
    }

    private static JsonObject publicFields(JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : PUBLIC) {
            if (user.has(k)) {
                o.add(k, user.get(k));
            }
        }
        return o;
    }

    private static JsonObject find(JsonObject d, String key, String value) {
        for (JsonElement e : d.getAsJsonArray("users")) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String decrypt(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
