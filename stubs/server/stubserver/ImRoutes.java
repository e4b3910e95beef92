/*
 * Stand-in server routes of the IM area: user search (S8), organisation contact detail (S9) and the user's data
 * accounts (the hospitals the org codes come from, with the data-link config of "patients"' hospitals), answered
 * from data.json's "im" object.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ImRoutes {

    public static void register(StubServer s) {
        JsonObject im = s.data.getAsJsonObject("im");
        s.route("/v1/users/searchUser", r -> {
            JsonObject u = find(im.getAsJsonArray("users"), "userId", r.param("userId"));
            if (u == null) {
                u = find(im.getAsJsonArray("users"), "phone", r.param("phone"));
            }
            return u == null ? StubServer.error("USER_NOT_EXIST", "用户不存在") : StubServer.ok(u);
        });
        s.route("/v1/users/getOrgCodeContactDetail", r -> {
            for (JsonElement e : im.getAsJsonArray("orgContacts")) {
                JsonObject c = e.getAsJsonObject();
                if (c.get("userId").getAsString().equals(r.param("userId"))
                        && c.get("orgCode").getAsString().equals(r.param("orgCode"))) {
                    return StubServer.ok(c);
                }
            }
            return StubServer.error("USER_NOT_EXIST", "联系人不存在");
        });
        // each data account as the app's NewHospitalBean: the hospital, its data account and its data-link config
        s.route("/v1/users/selectAllDataAccount", r -> {
            JsonElement list = im.getAsJsonObject("dataAccounts").get(String.valueOf(r.param("userId")));
            JsonObject hospitals = s.data.getAsJsonObject("patients").getAsJsonObject("hospitals");
            JsonArray out = new JsonArray();
            for (JsonElement e : list == null ? new JsonArray() : list.getAsJsonArray()) {
                JsonObject a = e.getAsJsonObject(), h = new JsonObject(), account = new JsonObject();
                h.add("orgCode", a.get("orgCode"));
                h.add("orgName", a.get("orgName"));
                for (String k : new String[]{"dataAccount", "dataToken", "name", "deptName"}) {
                    account.add(k, a.get(k));
                }
                account.add("depCode", a.get("deptCode"));
                h.add("userDataAccount", account);
                JsonObject hospital = hospitals.getAsJsonObject(a.get("orgCode").getAsString());
                h.add("organizationConfig", hospital == null ? null : hospital.get("organizationConfig"));
                out.add(h);
            }
            return StubServer.ok(out);
        });
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }
}
