/*
 * Stand-in server routes of the critical-value service (patient list, a patient's values, handling) and of the
 * prescription and diagnosis dictionaries and of the hospital's appointment procedures; data under "critical" in data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class CriticalRoutes {

    public static void register(StubServer s) {
        JsonObject d = s.data.getAsJsonObject("critical");
        s.route("/critical/getPatientList/", r -> patientList(d, r.rest.split("/", -1)));
        s.route("/critical/getPatientCritical/", r -> patientCritical(d, r.rest.split("/", -1)));
        s.route("/critical/handelCritical/", r -> handle(d, r.rest, r.json()));
        s.route("/v1/dictionary/codeNames", r -> StubServer.ok(d.getAsJsonObject("codeNames").get(r.param("type"))));
        s.route("/v1/dictionary/drugs", r -> StubServer.ok(find(d.getAsJsonArray("drugs"), r.param("keyword"), "drugName",
                "classCode", r.param("classCode"), "deptNo", r.param("deptNo"))));
        s.route("/v1/dictionary/nonDrugs", r -> StubServer.ok(find(d.getAsJsonArray("nonDrugs"), r.param("keyword"), "itemName",
                "itemCategory", r.param("category"), null, null)));
        s.route("/v1/dictionary/diagnoses", r -> StubServer.ok(find(d.getAsJsonArray("diagnoses"), r.param("keyword"), "name",
                null, null, null, null)));
        s.route("/v1/diagnosis/submit", r -> submitDiagnoses(d, r.json()));
        s.route("/v1/procedures/", r -> procedure(d, r.rest, r.json()));
    }

    /** The hospital's stored procedures: a doctor's outpatient schedule, and a day's appointments. */
    private static StubServer.Reply procedure(JsonObject d, String name, JsonObject params) {
        String table = "PROC_GET_OUTPATIENT_APPOINTMENT".equals(name) ? "appointments"
                : "PROC_GET_APPOINTMENTINFO".equals(name) ? "appointmentInfos" : null;
        if (table == null || str(params, "DOCTORNO").isEmpty()) {
            return StubServer.error("FAIL", "存储过程或参数错误");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : d.getAsJsonArray(table)) {
            JsonObject row = e.getAsJsonObject();
            boolean match = true;
            for (String key : params.keySet()) {
                match &= str(params, key).equals(str(row, key));
            }
            if (match) {
                rows.add(row);
            }
        }
        return StubServer.ok(rows);
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static StubServer.Reply reply(int code, String error, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (error != null) {
            o.addProperty("error", error);
        }
        if (data != null) {
            o.add("data", data);
        }
        return StubServer.Reply.json(o);
    }

    /** The records of an organisation changed on or after a yyyy-MM-dd date. */
    private static JsonArray records(JsonObject d, String org, String date) {
        JsonArray result = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("records")) {
            JsonObject record = e.getAsJsonObject().getAsJsonObject("pushRecord");
            if (org.equals(str(record, "orgCode")) && str(record, "modifyDate").compareTo(date) >= 0) {
                result.add(e);
            }
        }
        return result;
    }

    /** org/date: every record, flat; org/date/search: one row a patient, {pushRecord: latest, noHandel}. */
    private static StubServer.Reply patientList(JsonObject d, String[] p) {
        if (p.length < 2) {
            return reply(1, "参数错误", null);
        }
        JsonArray list = new JsonArray();
        if (p.length == 2) {
            for (JsonElement e : records(d, p[0], p[1])) {
                list.add(e.getAsJsonObject().get("pushRecord"));
            }
            return reply(0, null, list);
        }
        String search = p[2];
        Map<String, JsonObject> byPatient = new LinkedHashMap<>();
        for (JsonElement e : records(d, p[0], p[1])) {
            JsonObject record = e.getAsJsonObject().getAsJsonObject("pushRecord");
            if (!(str(record, "patientName").contains(search) || str(record, "bedNo").contains(search)
                    || str(record, "patientLid").contains(search))) {
                continue;
            }
            JsonObject row = byPatient.computeIfAbsent(str(record, "patientLid"), k -> {
                JsonObject o = new JsonObject();
                o.add("pushRecord", record);
                o.addProperty("noHandel", 0);
                return o;
            });
            if (str(record, "modifyDate").compareTo(str(row.getAsJsonObject("pushRecord"), "modifyDate")) > 0) {
                row.add("pushRecord", record);
            }
            if (str(record, "hmTypeId").isEmpty()) {
                row.addProperty("noHandel", row.get("noHandel").getAsInt() + 1);
            }
        }
        byPatient.values().forEach(list::add);
        return reply(0, null, list);
    }

    private static StubServer.Reply patientCritical(JsonObject d, String[] p) {
        if (p.length < 3 || p[2].isEmpty()) {
            return reply(1, "患者ID为空", null);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : records(d, p[0], p[1])) {
            if (p[2].equals(str(e.getAsJsonObject().getAsJsonObject("pushRecord"), "patientLid"))) {
                list.add(e);
            }
        }
        return reply(0, null, list);
    }

    private static StubServer.Reply handle(JsonObject d, String org, JsonObject body) {
        if (str(body, "hmTypeId").isEmpty()) {
            return reply(1, "处理方式为空", null);
        }
        for (JsonElement e : d.getAsJsonArray("records")) {
            JsonObject record = e.getAsJsonObject().getAsJsonObject("pushRecord");
            if (org.equals(str(record, "orgCode")) && str(record, "id").equals(str(body, "id"))) {
                for (String key : new String[]{"hmTypeId", "hmMemo", "oprnTs", "oprnType", "oprnStfCode", "oprnStfName"}) {
                    record.add(key, body.get(key));
                }
                return reply(0, null, record);
            }
        }
        return reply(1, "记录不存在", null);
    }

    /** Entries whose text field holds the keyword and whose filter fields (when given) match. */
    private static JsonArray find(JsonArray all, String keyword, String textField, String field1, String value1,
                                  String field2, String value2) {
        JsonArray result = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (keyword != null && !str(o, textField).contains(keyword)) {
                continue;
            }
            if (field1 != null && value1 != null && !value1.equals(str(o, field1))) {
                continue;
            }
            if (field2 != null && value2 != null && o.has(field2) && !value2.equals(str(o, field2))) {
                continue;
            }
            result.add(o);
        }
        return result;
    }

    private static StubServer.Reply submitDiagnoses(JsonObject d, JsonObject body) {
        JsonArray diagnoses = body.getAsJsonArray("diagnoses");
        if (str(body, "userId").isEmpty() || diagnoses == null || diagnoses.size() == 0) {
            return StubServer.error("FAIL", "用户或诊断为空");
        }
        boolean hasMain = false;
        for (JsonElement e : diagnoses) {
            hasMain |= "1".equals(str(e.getAsJsonObject(), "main_flag"));
        }
        if (!hasMain) {
            return StubServer.error("FAIL", "没有主诊断");
        }
        d.getAsJsonArray("submittedDiagnoses").add(body);
        return StubServer.ok(diagnoses.size());
    }
}
