/*
 * Stand-in server routes of the app start (see StubServer): the version check and the APK download it offers.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StartRoutes {

    public static void register(StubServer s) {
        JsonObject start = s.data.getAsJsonObject("start");
        // version/getInfo: the newest version published for the system type and app name asked for
        s.route("/v1/version/getInfo", r -> {
            String systemType = r.param("systemType");
            String appName = r.param("appName");
            if (systemType == null || appName == null) {
                return StubServer.error("PARAM_ERROR", "systemType and appName are required");
            }
            JsonObject newest = null;
            for (JsonElement e : start.getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (systemType.equals(v.get("systemType").getAsString()) && appName.equals(v.get("appName").getAsString())
                        && (newest == null || v.get("versionCode").getAsInt() > newest.get("versionCode").getAsInt())) {
                    newest = v;
                }
            }
            if (newest == null) {
                return StubServer.ok(null);
            }
            JsonObject reply = newest.deepCopy();
            reply.addProperty("address", s.url() + "/download/" + newest.get("apkName").getAsString());
            return StubServer.ok(reply);
        });
        // the APK of a published version
        s.route("/download/", r -> {
            for (JsonElement e : start.getAsJsonArray("versions")) {
                JsonObject v = e.getAsJsonObject();
                if (r.rest.equals(v.get("apkName").getAsString())) {
                    // The body is only a short text line naming the version, not an APK (a ZIP
                    // archive), though it is sent with the APK content type.
                    StubServer.Reply reply = StubServer.Reply.text("APK " + v.get("versionName").getAsString());
                    reply.type = "application/vnd.android.package-archive";
                    return reply;
                }
            }
            return StubServer.Reply.status(404, "no such file");
        });
    }
}
