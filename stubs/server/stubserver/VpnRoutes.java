/*
 * Stand-in server routes for the VPN gateway pages (/por/...), spoken to by the VPN SDK's HttpConnect / HttpRequest
 * and the stand-in engine GarsadexAuth. Users, sessions (twfid) and tickets live under data.json's "vpn" key. A login
 * page answers JSON: code 0 with twfid and ticket when every step the user needs has passed, code n>0 when step n
 * (2 SMS, 6 challenge, 7 token, 18 new password, 22 graphic code) is still to come, code -1 with msg when refused.
 * The password change page answers "0" or the reason as plain text.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import javax.imageio.ImageIO;

public class VpnRoutes {

    public static void register(StubServer s) {
        JsonObject vpn = s.data.getAsJsonObject("vpn");
        s.route("/por/login_auth.csp", r -> StubServer.Reply.json(login(vpn, r)));
        s.route("/por/login_sid.csp", r -> {
            String name = str(vpn.getAsJsonObject("sessions"), r.param("twfid"));
            return StubServer.Reply.json(name == null ? result(-1, "会话已失效") : session(vpn, name));
        });
        s.route("/por/login_ticket.csp", r -> {
            String name = str(vpn.getAsJsonObject("tickets"), r.param("ticket"));
            return StubServer.Reply.json(name == null ? result(-1, "ticket无效") : session(vpn, name));
        });
        s.route("/por/changepwd.csp", r -> {
            JsonObject user = user(vpn, "name", str(vpn.getAsJsonObject("sessions"), twfid(r)));
            if (user == null) {
                return StubServer.Reply.text("未登录");
            }
            if (!str(user, "password").equals(r.param("pripsw"))) {
                return StubServer.Reply.text("原密码错误");
            }
            if (r.param("newpsw") == null || r.param("newpsw").isEmpty()) {
                return StubServer.Reply.text("新密码不能为空");
            }
            user.addProperty("password", r.param("newpsw"));
            return StubServer.Reply.text("0");
        });
        s.route("/por/logout.csp", r -> {
            vpn.getAsJsonObject("sessions").remove(String.valueOf(twfid(r)));
            return StubServer.Reply.text("0");
        });
        s.route("/por/sms_reget.csp", r -> {
            JsonObject user = user(vpn, "name", r.param("NamePasswordAuth.name"));
            if (user == null || !user.has("sms") || !str(user, "password").equals(r.param("NamePasswordAuth.password"))) {
                return StubServer.Reply.json(result(-1, "用户名或密码错误"));
            }
            JsonObject o = result(0, "");
            o.addProperty("phone", str(user, "phone"));
            o.addProperty("countdown", "60");
            return StubServer.Reply.json(o);
        });
        s.route("/por/rand_code.csp", r -> {
            JsonObject user = user(vpn, "name", r.param("name"));
            if (user == null || !user.has("randcode")) {
                return StubServer.Reply.status(404, "");
            }
            // one coloured bar a character of the user's code
            String code = str(user, "randcode");
            BufferedImage img = new BufferedImage(16 * code.length(), 24, BufferedImage.TYPE_INT_RGB);
            for (int i = 0; i < code.length(); i++) {
                for (int x = 0; x < 16; x++) {
                    for (int y = 0; y < 24; y++) {
                        img.setRGB(i * 16 + x, y, code.charAt(i) * 0x10305);
                    }
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            StubServer.Reply reply = new StubServer.Reply();
            reply.type = "image/png";
            reply.body = out.toByteArray();
            return reply;
        });
    }

    /** One login step of type "type"; every step the user needs is checked again from the fields sent. */
    private static JsonObject login(JsonObject vpn, StubServer.Request r) {
        int type = Integer.parseInt(r.param("type"));
        JsonObject user;
        if (type == 0) {
            String path = String.valueOf(r.param("CertAuth.Certs.P12File"));
            user = user(vpn, "cert", path.substring(path.lastIndexOf('/') + 1));
            if (user == null || !str(user, "certPassword").equals(r.param("CertAuth.Certs.PassWord"))) {
                return result(-1, "证书或证书密码错误");
            }
        } else if (type == 11) {
            user = user(vpn, "dingtalk", r.param("DingTalk.Auth.Code"));
            if (user == null) {
                return result(-1, "钉钉授权码无效");
            }
        } else {
            user = user(vpn, "name", r.param("NamePasswordAuth.name"));
            if (user == null || !str(user, "password").equals(r.param("NamePasswordAuth.password"))) {
                return result(-1, "用户名或密码错误");
            }
            JsonObject step = step(user, r, "randcode", "NamePasswordAuth.svpn_rand_code", 22, "图形校验码错误");
            step = step != null ? step : step(user, r, "sms", "Message.Auth.Code", 2, "短信验证码错误");
            step = step != null ? step : step(user, r, "reply", "Challenge.Auth.Reply", 6, "挑战应答错误");
            step = step != null ? step : step(user, r, "token", "Token.Auth.Code", 7, "令牌码错误");
            if (step != null) {
                return step;
            }
            String newPassword = r.param("NamePasswordAuth.password.new");
            if ((type == 18 || type == 20) && newPassword != null && !newPassword.isEmpty()) {
                user.addProperty("password", newPassword);
                user.remove("renew");
            } else if (user.has("renew")) {
                JsonObject o = result(18, "");
                o.addProperty("policy", str(user, "policy"));
                return o;
            }
        }
        return session(vpn, str(user, "name"));
    }

    /** null when the user needs no such step or passed it; else the next-step or refusal answer */
    private static JsonObject step(JsonObject user, StubServer.Request r, String key, String field, int next, String wrong) {
        if (!user.has(key)) {
            return null;
        }
        String given = r.param(field);
        if (given == null || given.isEmpty()) {
            JsonObject o = result(next, "");
            o.addProperty("phone", str(user, "phone"));
            o.addProperty("countdown", "60");
            o.addProperty("challenge", str(user, "challenge"));
            return o;
        }
        return given.equals(str(user, key)) ? null : result(-1, wrong);
    }

    private static JsonObject session(JsonObject vpn, String name) {
        JsonObject sessions = vpn.getAsJsonObject("sessions");
        JsonObject tickets = vpn.getAsJsonObject("tickets");
        int n = sessions.size() + tickets.size() + 1;
        String twfid = "TWF" + System.nanoTime() + n;
        String ticket = "TK" + System.nanoTime() + n;
        sessions.addProperty(twfid, name);
        tickets.addProperty(ticket, name);
        JsonObject o = result(0, "");
        o.addProperty("twfid", twfid);
        o.addProperty("ticket", ticket);
        return o;
    }

    private static String twfid(StubServer.Request r) {
        for (String cookie : r.headers.getOrDefault("cookie", "").split(";")) {
            if (cookie.trim().startsWith("TWFID=")) {
                return cookie.trim().substring(6);
            }
        }
        return null;
    }

    private static JsonObject user(JsonObject vpn, String key, String value) {
        for (JsonElement e : vpn.getAsJsonArray("users")) {
            if (value != null && value.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && key != null && o.has(key) ? o.get(key).getAsString() : null;
    }

    private static JsonObject result(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
