/*
 * Stand-in server routes for the patient screens: the hospital data link's personalized patient list and overview
 * (POST /dicom/GetPersonalizedPatientListInfo and /dicom/GetPersonalizedData, body = the native method's arguments as
 * a JSON array, reply {"result", "code"}), and the app backend's department list, patient search and follow calls
 * (/v1/patients/...). Everything is computed from data.json's "patients" key: departments, patients (with their lab
 * results, EMR and exams) and each user's followed patients; the data link checks the user's data account at the
 * hospital as the backend holds it ("im" dataAccounts, served by selectAllDataAccount).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.Base64;

public class PatientRoutes {
    /** Error codes of the data link: 0 ok, 1 unknown user or bad token, 2 bad signature or password, 3 bad request. */
    static final int OK = 0, NO_USER = 1, BAD_SIGN = 2, BAD_REQUEST = 3;

    public static void register(StubServer s) {
        JsonObject d = s.data.getAsJsonObject("patients");
        JsonObject accounts = s.data.getAsJsonObject("im").getAsJsonObject("dataAccounts");
        s.route("/dicom/GetPersonalizedPatientListInfo", r -> patientList(d, accounts, JsonParser.parseString(r.bodyText()).getAsJsonArray()));
        s.route("/dicom/GetPersonalizedData", r -> overview(d, accounts, JsonParser.parseString(r.bodyText()).getAsJsonArray()));
        s.route("/v1/patients/departments", r -> departments(d, r.param("orgCode"), r.param("userId")));
        s.route("/v1/patients/search", r -> search(d, r));
        s.route("/v1/patients/concern", r -> concern(d, accounts, r));
    }

    static String encode(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    static StubServer.Reply link(Object result, int code) {
        JsonObject o = new JsonObject();
        o.add("result", StubServer.GSON.toJsonTree(result));
        o.addProperty("code", code);
        return StubServer.Reply.json(o);
    }

    /** The user's data account at the hospital org. */
    static JsonObject account(JsonObject accounts, String userId, String org) {
        JsonElement list = accounts.get(userId);
        for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
            if (str(e.getAsJsonObject(), "orgCode").equals(org)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data link's token of an account: md5("dataAccount;dataToken;"). */
    static String token(JsonObject acc) throws Exception {
        return md5(str(acc, "dataAccount") + ";" + str(acc, "dataToken") + ";");
    }

    static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static JsonArray concerns(JsonObject d, String userId) {
        JsonObject all = d.getAsJsonObject("concerns");
        if (!all.has(userId)) {
            all.add(userId, new JsonArray());
        }
        return all.getAsJsonArray(userId);
    }

    /** args: code, sign, timeStamp, token, userId, orgCode, depCode. A depCode starting GZBR lists the followed patients. */
    static StubServer.Reply patientList(JsonObject d, JsonObject accounts, JsonArray a) throws Exception {
        if (a.size() < 7 || a.get(0).getAsInt() != 24567) {
            return link("", BAD_REQUEST);
        }
        String userId = a.get(4).getAsString(), org = a.get(5).getAsString(), dep = a.get(6).getAsString();
        JsonObject acc = account(accounts, userId, org);
        if (acc == null || !token(acc).equals(a.get(3).getAsString())) {
            return link("", NO_USER);
        }
        if (!md5(userId + ";" + str(acc, "dataToken") + ";").equals(a.get(1).getAsString())) {
            return link("", BAD_SIGN);
        }
        JsonArray followed = concerns(d, userId), list = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            boolean match = dep.startsWith("GZBR") ? followed.contains(p.get("PATIENTNO")) : str(p, "DEPTCODE").equals(dep)
                    && "InHospital".equals(str(p, "status"));
            if (str(p, "orgCode").equals(org) && match) {
                JsonObject card = new JsonObject();
                for (String k : new String[]{"AGE", "NAME", "GENDER", "BEDNO", "DEPTNAME", "DEPTCODE", "TREATMENTDOCTOR",
                        "TUBEBEDDOCTOR", "PATIENTSNO", "PATIENTNO"}) {
                    card.addProperty(k, str(p, k));
                }
                card.add("LAB", p.has("LAB") ? p.get("LAB") : new JsonArray());
                list.add(card);
            }
        }
        return link(list.size() == 0 ? "" : encode(list.toString()), OK);
    }

    /** args: code, pwd (encoded "userId;password;"), time, token, userNo, "orgCode,patientSno", EMR|LAB|EXAM. */
    static StubServer.Reply overview(JsonObject d, JsonObject accounts, JsonArray a) throws Exception {
        if (a.size() < 7 || a.get(0).getAsInt() != 24567) {
            return link("", BAD_REQUEST);
        }
        String userId = a.get(4).getAsString();
        String[] orgAndSno = a.get(5).getAsString().split(",", 2);
        JsonObject acc = account(accounts, userId, orgAndSno[0]);
        if (acc == null || !token(acc).equals(a.get(3).getAsString())) {
            return link("", NO_USER);
        }
        String pwd = new String(Base64.getDecoder().decode(a.get(1).getAsString()), StandardCharsets.UTF_8);
        if (!pwd.equals(userId + ";" + str(acc, "dataToken") + ";")) {
            return link("", BAD_SIGN);
        }
        String type = a.get(6).getAsString();
        for (JsonElement e : d.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (orgAndSno.length == 2 && str(p, "orgCode").equals(orgAndSno[0]) && str(p, "PATIENTSNO").equals(orgAndSno[1])) {
                if (!type.equals("EMR") && !type.equals("LAB") && !type.equals("EXAM")) {
                    return link("", BAD_REQUEST);
                }
                JsonObject o = new JsonObject();
                if (type.equals("LAB")) {
                    JsonArray labs = new JsonArray();
                    for (JsonElement l : p.has("LAB") ? p.getAsJsonArray("LAB") : new JsonArray()) {
                        JsonObject lab = l.getAsJsonObject(), row = new JsonObject();
                        row.addProperty("ITEMCNNAME", str(lab, "CNNAME"));
                        row.addProperty("ITEMENNAME", str(lab, "ENNAME"));
                        row.addProperty("REFERENCE", str(lab, "REF"));
                        row.addProperty("UNIT", str(lab, "UNIT"));
                        row.addProperty("VALUE", str(lab, "VALUE"));
                        row.add("REPORTTIME", lab.get("REPORTTIME")); // as the link holds it: null when missing
                        labs.add(row);
                    }
                    o.add("LAB", labs);
                } else if (p.has(type)) {
                    o.add(type, p.get(type));
                }
                return link(o.toString(), OK);
            }
        }
        return link("", OK);
    }

    static StubServer.Reply departments(JsonObject d, String org, String userId) {
        JsonObject hospitals = d.getAsJsonObject("hospitals");
        if (org == null || !hospitals.has(org)) {
            return StubServer.error("ORG_NOT_FOUND", "该医院未开通科室数据");
        }
        JsonArray out = new JsonArray();
        JsonObject mine = new JsonObject();
        mine.addProperty("depCode", "GZBR" + userId);
        mine.addProperty("departmentName", "我的关注病人");
        mine.addProperty("patientNum", userId == null ? 0 : concerns(d, userId).size());
        out.add(mine);
        for (JsonElement e : hospitals.getAsJsonObject(org).getAsJsonArray("departments")) {
            JsonObject dep = e.getAsJsonObject().deepCopy();
            JsonArray codes = dep.has("members") ? dep.remove("members").getAsJsonArray() : new JsonArray();
            codes.add(dep.get("depCode"));
            int n = 0;
            for (JsonElement pe : d.getAsJsonArray("patients")) {
                JsonObject p = pe.getAsJsonObject();
                n += str(p, "orgCode").equals(org) && "InHospital".equals(str(p, "status")) && codes.contains(p.get("DEPTCODE")) ? 1 : 0;
            }
            dep.addProperty("patientNum", n);
            out.add(dep);
        }
        return StubServer.ok(out);
    }

    static JsonObject bean(JsonObject d, JsonObject p, String userId) {
        JsonObject b = new JsonObject();
        String[][] names = {{"patientName", "NAME"}, {"age", "AGE"}, {"gender", "GENDER"}, {"bedNo", "BEDNO"},
                {"deptNo", "DEPTCODE"}, {"deptName", "DEPTNAME"}, {"treatmentDoctor", "TREATMENTDOCTOR"},
                {"bedDoctor", "TUBEBEDDOCTOR"}, {"doctorCode", "doctorCode"}, {"patientSno", "PATIENTSNO"},
                {"patientNo", "PATIENTNO"}};
        for (String[] n : names) {
            b.addProperty(n[0], str(p, n[1]));
        }
        b.addProperty("concerned", concerns(d, userId).contains(p.get("PATIENTNO")));
        return b;
    }

    /** type InHospital (key in name, bed or admission number) or Outpatient / LeaveHospital with condition and time span. */
    static StubServer.Reply search(JsonObject d, StubServer.Request r) {
        String org = r.param("orgCode"), userId = r.param("userId"), type = r.param("type"), key = r.param("key");
        if (key == null || key.trim().isEmpty() || type == null) {
            return StubServer.error("EMPTY_KEY", "搜索内容不能为空");
        }
        String field = null;
        if (!type.equals("InHospital")) {
            String[][] conditions = {{"姓名", "NAME"}, {"住院号", "PATIENTSNO"}, {"病人号", "PATIENTNO"}, {"身份证号", "idNumber"}, {"手机号", "phone"}};
            for (String[] c : conditions) {
                field = c[0].equals(r.param("condition")) ? c[1] : field;
            }
            if (field == null) {
                return StubServer.error("BAD_CONDITION", "不支持的搜索条件");
            }
        }
        int[] months = {6, 12, 24};
        int time = r.param("time") == null ? 4 : Integer.parseInt(r.param("time"));
        LocalDate since = time >= 1 && time <= 3 ? LocalDate.now().minusMonths(months[time - 1]) : LocalDate.MIN;
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (!str(p, "orgCode").equals(org) || !str(p, "status").equals(type)) {
                continue;
            }
            boolean match = field == null
                    ? str(p, "NAME").contains(key) || str(p, "BEDNO").equals(key) || str(p, "PATIENTSNO").contains(key)
                    : (field.equals("NAME") ? str(p, field).contains(key) : str(p, field).equals(key))
                    && !LocalDate.parse(str(p, "visitDate")).isBefore(since);
            if (match) {
                out.add(bean(d, p, userId));
            }
        }
        return StubServer.ok(out);
    }

    static StubServer.Reply concern(JsonObject d, JsonObject accounts, StubServer.Request r) {
        String userId = r.param("userId"), patientNo = r.param("patientNo");
        if (userId == null || account(accounts, userId, r.param("orgCode")) == null) {
            return StubServer.error("NO_USER", "用户不存在");
        }
        for (JsonElement e : d.getAsJsonArray("patients")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "orgCode").equals(r.param("orgCode")) && str(p, "PATIENTNO").equals(patientNo)) {
                JsonArray followed = concerns(d, userId);
                followed.remove(p.get("PATIENTNO"));
                if (Boolean.parseBoolean(r.param("concerned"))) {
                    followed.add(p.get("PATIENTNO"));
                }
                return StubServer.ok(bean(d, p, userId));
            }
        }
        return StubServer.error("NO_PATIENT", "患者不存在");
    }
}
