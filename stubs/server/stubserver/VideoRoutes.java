/*
 * Stand-in server routes of remote rounds, referrals, the hospital data account (backend record and the CDS data
 * link's account checks and password changes, reached through the DcmtkJni stand-in) and the academic circle
 * (posts shared with the patient tab's publish, comments, likes, specialty alliances). Data under the "video" key.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.UUID;

public class VideoRoutes {

    /** Request keys of referral create/modify → the referral record's (Consultation's) names; others keep theirs. */
    private static final Map<String, String> REFERRAL_KEYS = Map.ofEntries(
            Map.entry("applyUserId", "userId"), Map.entry("applyName", "memberNames"),
            Map.entry("applyOrgCode", "orgCode"), Map.entry("applyOrgName", "orgName"),
            Map.entry("applyDepartmentNo", "departmentNo"), Map.entry("applyDepartmentName", "departmentName"),
            Map.entry("patientDepartmentName", "patientDepartment"), Map.entry("patientOrgName", "patientHospital"),
            Map.entry("referralId", "transConsultationId"), Map.entry("referralPurpose", "purpose"),
            Map.entry("referralType", "transConsultationType"), Map.entry("referralBelongs", "referralCenterBelongs"));

    public static void register(StubServer s) {
        JsonObject video = s.data.getAsJsonObject("video");
        JsonArray rounds = video.getAsJsonArray("remoteRounds");
        JsonArray referrals = video.getAsJsonArray("referrals");

        s.route("/v1/remoteRound/getRemoteRoundList/", r -> {
            String[] p = r.rest.split("/");
            JsonArray list = new JsonArray();
            for (JsonElement e : rounds) {
                if (p.length == 2 && p[0].equals(str(e, "hospitalId"))) {
                    list.add(e);
                }
            }
            return StubServer.ok(list);
        });
        s.route("/v1/remoteRound/addRemoteRound", r -> {
            JsonObject round = r.json();
            if (empty(str(round, "hospitalId")) || empty(str(round, "userId")) || empty(str(round, "content"))) {
                return StubServer.error("PARAM_ERROR", "缺少医院、医生或查房内容");
            }
            round.addProperty("id", UUID.randomUUID().toString());
            round.addProperty("roundTime", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            rounds.add(round);
            return StubServer.ok(round);
        });
        s.route("/v1/remoteRound/deleteRemoteRound/", r -> remove(rounds, "id", r.rest)
                ? StubServer.ok(null) : StubServer.error("NOT_FOUND", "查房记录不存在"));

        s.route("/v1/referral/getReferral/", r -> {
            String[] p = r.rest.split("/", -1);
            return page(referrals, p[0], p[1], null, p[2], p[3]);
        });
        s.route("/v1/referral/getMedicalReferral/", r -> {
            String[] p = r.rest.split("/", -1);
            return page(referrals, p[0], "", null, p[1], p[2]);
        });
        s.route("/v1/referral/getPatientReferral/", r -> {
            String[] p = r.rest.split("/", -1);
            return page(referrals, p[0], "", p[1], p[2], p[3]);
        });
        s.route("/v1/referral/getReferralInfo/", r -> {
            JsonObject referral = find(referrals, "transConsultationId", r.rest);
            return referral == null ? StubServer.error("NOT_FOUND", "转诊不存在") : StubServer.ok(referral);
        });
        s.route("/v1/referral/createReferral", r -> {
            JsonObject body = r.json();
            if (empty(str(body, "applyUserId")) || empty(str(body, "patientName"))) {
                return StubServer.error("PARAM_ERROR", "缺少申请医生或病人");
            }
            JsonObject referral = new JsonObject();
            copyReferral(body, referral);
            if (empty(str(referral, "transConsultationId"))) {
                referral.addProperty("transConsultationId", UUID.randomUUID().toString());
            }
            referral.add("opinions", new JsonArray());
            referral.add("attachments", new JsonArray());
            referrals.add(referral);
            JsonObject data = new JsonObject();
            data.add("referralId", referral.get("transConsultationId"));
            return StubServer.ok(data);
        });
        s.route("/v1/referral/modifyReferral", r -> {
            JsonObject body = r.json();
            JsonObject referral = find(referrals, "transConsultationId", str(body, "referralId"));
            if (referral == null) {
                return StubServer.error("NOT_FOUND", "转诊不存在");
            }
            copyReferral(body, referral);
            return StubServer.ok(null);
        });
        s.route("/v1/referral/uploadOpinion", r -> {
            JsonObject referral = find(referrals, "transConsultationId", r.param("referralId"));
            if (referral == null || empty(r.param("userId"))) {
                return StubServer.error("NOT_FOUND", "转诊不存在");
            }
            JsonObject opinion = new JsonObject();
            opinion.addProperty("userId", r.param("userId"));
            opinion.addProperty("referralOpinion", r.param("referralOpinion"));
            referral.getAsJsonArray("opinions").add(opinion);
            referral.addProperty("state", r.param("state"));
            return StubServer.ok(null);
        });
        s.route("/v1/referral/addReferralAttachments", r -> {
            JsonArray attachments = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            for (JsonElement a : attachments) {
                if (find(referrals, "transConsultationId", str(a, "referralId")) == null) {
                    return StubServer.error("NOT_FOUND", "转诊不存在");
                }
            }
            for (JsonElement a : attachments) {
                find(referrals, "transConsultationId", str(a, "referralId")).getAsJsonArray("attachments").add(a);
            }
            return StubServer.ok(null);
        });
        s.route("/v1/referral/deleteReferral", r -> remove(referrals, "transConsultationId", r.param("referralId"))
                ? StubServer.ok(null) : StubServer.error("NOT_FOUND", "转诊不存在"));

        s.route("/v1/users/addDataAccount", r -> {
            JsonObject body = r.json();
            if (empty(str(body, "userId")) || empty(str(body, "orgCode")) || empty(str(body, "dataAccount"))) {
                return StubServer.error("PARAM_ERROR", "缺少用户、机构或数据账号");
            }
            JsonObject accounts = s.data.getAsJsonObject("im").getAsJsonObject("dataAccounts");
            if (!accounts.has(str(body, "userId"))) {
                accounts.add(str(body, "userId"), new JsonArray());
            }
            JsonArray list = accounts.getAsJsonArray(str(body, "userId"));
            remove(list, "orgCode", str(body, "orgCode"));
            list.add(body);
            return StubServer.ok(null);
        });

        JsonArray academic = s.data.getAsJsonObject("holo").getAsJsonArray("academic");
        s.route("/v1/academic/list/", r -> {
            String[] p = r.rest.split("/");
            int from = Math.max(Integer.parseInt(p[1]) - 1, 0) * Integer.parseInt(p[2]);
            JsonArray list = new JsonArray();
            int n = 0;
            for (JsonElement e : academic) {
                if (p[0].equals(str(e, "deptNo")) && n++ >= from && list.size() < Integer.parseInt(p[2])) {
                    list.add(e);
                }
            }
            return StubServer.ok(list);
        });
        s.route("/v1/academic/comment/create/", r -> {
            JsonObject post = find(academic, "id", r.param("academicId"));
            if (post == null || empty(r.param("userId")) || empty(r.param("content"))) {
                return StubServer.error("PARAM_ERROR", post == null ? "学术圈不存在" : "评论内容为空");
            }
            if (!post.has("comments")) {
                post.add("comments", new JsonArray());
            }
            post.getAsJsonArray("comments").add(r.json());
            return StubServer.ok(null);
        });
        s.route("/v1/academic/likes/", r -> {
            JsonObject post = find(academic, "id", r.param("academicId"));
            if (post == null || empty(r.param("userId"))) {
                return StubServer.error("NOT_FOUND", "学术圈不存在");
            }
            if (!post.has("likeUsers")) {
                post.add("likeUsers", new JsonArray());
            }
            JsonArray users = post.getAsJsonArray("likeUsers");
            JsonElement user = JsonParser.parseString("\"" + r.param("userId") + "\"");
            if (!users.remove(user)) {
                users.add(user);
            }
            JsonObject likes = new JsonObject();
            likes.addProperty("academicId", r.param("academicId"));
            likes.addProperty("userId", r.param("userId"));
            likes.addProperty("likes", users.size());
            return StubServer.ok(likes);
        });
        s.route("/videoList/union.json", r -> StubServer.ok(video.get("unions")));

        JsonObject cds = video.getAsJsonObject("cdsAccounts");
        s.route("/dicom/VerifyDataTokenD", r -> {
            JsonArray a = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            JsonObject account = cds.getAsJsonObject(a.get(6).getAsString());
            String token = a.get(7).isJsonNull() ? "" : md5(a.get(7).getAsString());
            return verify(account, token, a.get(3).getAsString(), a.get(6).getAsString());
        });
        s.route("/dicom/VerifyDataTokenC", r -> {
            JsonArray a = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            JsonObject account = cds.getAsJsonObject(a.get(6).getAsString());
            return verify(account, account == null ? "" : str(account, "dataToken"), a.get(3).getAsString(), a.get(6).getAsString());
        });
        s.route("/dicom/ModifyUserPasswordA", r -> {
            JsonArray a = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            return modifyPassword(cds.getAsJsonObject(a.get(5).getAsString()), a.get(6).getAsString(), a.get(7).getAsString());
        });
        s.route("/dicom/ModifyUserPassword", r -> {
            JsonArray a = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            return modifyPassword(cds.getAsJsonObject(a.get(4).getAsString()), a.get(5).getAsString(), a.get(6).getAsString());
        });
    }

    /** The CDS account check: 1001 unknown account, 1002 wrong password, 1003 bad signature; else the doctor. */
    private static StubServer.Reply verify(JsonObject account, String token, String sign, String name) {
        int code = account == null ? 1001 : !token.equals(str(account, "dataToken")) ? 1002
                : !sign.equals(md5(name + ";" + token + ";")) ? 1003 : 0;
        return native_(code == 0 ? account.getAsJsonObject("doctor").toString() : "", code);
    }

    private static StubServer.Reply modifyPassword(JsonObject account, String oldToken, String newToken) {
        int result = account == null ? 1001 : !oldToken.equals(str(account, "dataToken")) ? 1002 : 0;
        if (result == 0) {
            account.addProperty("dataToken", newToken);
        }
        return native_(result, result);
    }

    private static StubServer.Reply native_(Object result, int code) {
        JsonObject o = new JsonObject();
        o.add("result", StubServer.GSON.toJsonTree(result));
        o.addProperty("code", code);
        return StubServer.Reply.json(o);
    }

    private static void copyReferral(JsonObject body, JsonObject referral) {
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            if (!"token".equals(e.getKey())) {
                referral.add(REFERRAL_KEYS.getOrDefault(e.getKey(), e.getKey()), e.getValue());
            }
        }
    }

    /** A doctor's referrals, created ("create"), invited to ("invited") or both (""), of one patient if given. */
    private static StubServer.Reply page(JsonArray referrals, String doctorId, String role, String patientSno,
                                         String offset, String count) {
        JsonArray list = new JsonArray();
        int skip = Integer.parseInt(offset);
        for (JsonElement e : referrals) {
            boolean created = doctorId.equals(str(e, "userId"));
            boolean invited = e.getAsJsonObject().has("members") && find(e.getAsJsonObject().getAsJsonArray("members"), "userId", doctorId) != null;
            boolean match = "create".equals(role) ? created : "invited".equals(role) ? invited : created || invited;
            if (match && (patientSno == null || patientSno.equals(str(e, "patientSno"))) && skip-- <= 0
                    && list.size() < Integer.parseInt(count)) {
                list.add(e);
            }
        }
        return StubServer.ok(list);
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (value != null && value.equals(str(e, key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean remove(JsonArray list, String key, String value) {
        JsonObject o = find(list, key, value);
        return o != null && list.remove(o);
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String s) throws RuntimeException {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
