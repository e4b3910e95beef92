/*
 * Stand-in server routes of the patient panorama (CDS data link) and PACS: the patient's CDS records by cached key,
 * record documents, share tokens, custom medical records, consultations created from them, PACS series, AI results,
 * the DICOM guide and the web report. Data under the "holo" key of data.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.UUID;

public class HoloRoutes {

    public static void register(StubServer s) {
        JsonObject holo = s.data.getAsJsonObject("holo");
        s.route("/cds/", r -> cds(holo, r));
        s.route("/v1/patient/data", r -> {
            JsonObject patient = holo.getAsJsonObject("cds").getAsJsonObject(r.param("patientSno"));
            if (patient == null || !patient.has("records")) {
                return StubServer.error("NOT_FOUND", "没有该病人的病历");
            }
            JsonElement text = patient.getAsJsonObject("records").get(r.param("type"));
            return StubServer.ok(text == null ? "" : text.getAsString());
        });
        s.route("/v1/patient/shareToken", r -> {
            if (holo.getAsJsonObject("cds").get(r.param("patientSno")) == null) {
                return StubServer.error("NOT_FOUND", "病人不存在");
            }
            String token = UUID.randomUUID().toString();
            JsonObject t = new JsonObject();
            t.addProperty("token", token);
            t.addProperty("orgCode", r.param("orgCode"));
            t.addProperty("patientSno", r.param("patientSno"));
            holo.getAsJsonArray("shareTokens").add(t);
            return StubServer.ok(token);
        });
        s.route("/v1/medicalRecord/get", r -> {
            JsonObject record = find(holo.getAsJsonArray("medicalRecords"), "medicalId", r.param("medicalId"));
            return record == null ? StubServer.error("NOT_FOUND", "病历不存在") : StubServer.ok(record);
        });
        s.route("/v1/medicalRecord/createConsultation", r -> {
            JsonObject record = find(holo.getAsJsonArray("medicalRecords"), "medicalId", r.param("medicalId"));
            if (record == null) {
                return StubServer.error("NOT_FOUND", "病历不存在");
            }
            JsonObject detail = record.getAsJsonObject("detail");
            return StubServer.ok(newConsultation(holo, record.get("medicalId").getAsString(),
                    record.get("patientName").getAsString(), detail.get("treatDepart").getAsString(), ""));
        });
        s.route("/v1/consultation/create", r -> {
            if (empty(r.param("orgCode")) || empty(r.param("patientSno"))) {
                return StubServer.error("PARAM_ERROR", "缺少机构或病人");
            }
            JsonObject c = newConsultation(holo, r.param("patientSno"), r.param("patientName"), r.param("deptName"),
                    r.param("deptNo"));
            c.addProperty("orgCode", r.param("orgCode"));
            c.addProperty("userId", r.param("creator"));
            c.addProperty("diagnosis", r.param("firstCourse"));
            return StubServer.ok(c);
        });
        s.route("/v1/pacs/images", r -> {
            JsonElement images = holo.getAsJsonObject("pacsImages").get(r.param("examId"));
            return images == null ? StubServer.error("NOT_FOUND", "该检查没有影像") : StubServer.ok(images);
        });
        s.route("/v1/photo/notifyUploaded", r -> {
            if (empty(r.param("orgCode")) || empty(r.param("patientSno"))) {
                return StubServer.error("PARAM_ERROR", "缺少机构或病人");
            }
            holo.getAsJsonObject("photoMarks").addProperty(r.param("orgCode") + "/" + r.param("patientSno"), true);
            return StubServer.ok(true);
        });
        s.route("/v1/ai/dicom", r -> {
            JsonElement ai = holo.getAsJsonObject("aiDicom").get(r.param("examId"));
            return StubServer.ok(ai == null ? JsonNull.INSTANCE : ai);
        });
        s.route("/v1/academic/publish", r -> {
            if (empty(r.param("creator")) || empty(r.param("patientSno"))) {
                return StubServer.error("PARAM_ERROR", "发布内容不完整");
            }
            JsonObject post = r.json();
            post.addProperty("id", UUID.randomUUID().toString());
            holo.getAsJsonArray("academic").add(post);
            return StubServer.ok(post);
        });
        s.route("/guide/dicomGuide", r -> StubServer.ok(holo.get("guide")));
        s.route("/pacs/report", r -> {
            StubServer.Reply reply = StubServer.Reply.text("<html><body>" + report(holo, r.param("examId")) + "</body></html>");
            reply.type = "text/html; charset=utf-8";
            return reply;
        });
    }

    private static StubServer.Reply cds(JsonObject holo, StubServer.Request r) {
        String kind = r.rest;
        if ("diseaseRound".equals(kind)) {
            StubServer.Reply reply = StubServer.Reply.text("<html><body>慢病查房 " + r.param("depCode") + "</body></html>");
            reply.type = "text/html; charset=utf-8";
            return reply;
        }
        JsonObject out = new JsonObject();
        JsonObject patient = holo.getAsJsonObject("cds").getAsJsonObject(String.valueOf(r.param("key")));
        if (patient == null) {
            out.addProperty("code", 1);
            out.addProperty("message", "无此病人数据");
        } else if (patient.has("error")) {
            out.addProperty("code", 57);
            out.add("message", patient.get("error"));
        } else {
            out.addProperty("code", 0);
            out.addProperty("message", "");
            JsonElement data = "record".equals(kind)
                    ? patient.getAsJsonObject("records").get(r.param("type")) : patient.get(kind);
            out.add("data", data == null ? JsonNull.INSTANCE : data);
        }
        return StubServer.Reply.json(out);
    }

    private static String report(JsonObject holo, String examId) {
        for (java.util.Map.Entry<String, JsonElement> p : holo.getAsJsonObject("cds").entrySet()) {
            JsonElement pacs = p.getValue().getAsJsonObject().get("pacs");
            if (pacs == null) {
                continue;
            }
            for (java.util.Map.Entry<String, JsonElement> type : pacs.getAsJsonObject().entrySet()) {
                JsonObject exam = find(type.getValue().getAsJsonArray(), "FEXAMID", examId);
                if (exam != null) {
                    return exam.get("FEXAM_SEE").getAsString() + "<br/>" + exam.get("FEXAM_RESULT").getAsString();
                }
            }
        }
        return "无报告";
    }

    private static JsonObject newConsultation(JsonObject holo, String patientSno, String patientName, String dept,
                                              String deptCode) {
        JsonObject c = new JsonObject();
        c.addProperty("consultationId", "C" + (holo.getAsJsonArray("consultations").size() + 1));
        c.addProperty("sessionId", "S" + (holo.getAsJsonArray("consultations").size() + 1));
        c.addProperty("patientSno", patientSno);
        c.addProperty("patientName", patientName);
        c.addProperty("patientDepartment", dept);
        c.addProperty("patientDeptCode", deptCode);
        holo.getAsJsonArray("consultations").add(c);
        return c;
    }

    private static JsonObject find(JsonArray list, String field, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
