/*
 * Stand-in server routes of the shared layers: the SOAP services under /MedicalServer/services/, the photo labels,
 * templates and attachments, the screen info, the removal of a hospital data account, the OSS object store (PUT of
 * /<key>, the bucket named by the Host header) and the long connection of the hospital data link (/dicom/CreateLongConn,
 * /dicom/CloseLongConn). Answered from data.json's "shared" object.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SharedRoutes {

    /** Objects PUT to the OSS stand-in, by "bucket/key". */
    public static final Map<String, byte[]> OSS_OBJECTS = new LinkedHashMap<>();

    public static void register(StubServer s) {
        JsonObject d = s.data.getAsJsonObject("shared");
        OSS_OBJECTS.clear();
        s.route("/MedicalServer/services/", r -> soap(d, r));
        s.route("/v1/photo/savePhotoLabel", r -> {
            JsonObject label = r.json();
            label.addProperty("id", nextId(d));
            d.getAsJsonArray("photoLabels").add(label);
            return StubServer.ok(label);
        });
        s.route("/v1/photo/getPhotoLabels/", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : d.getAsJsonArray("photoLabels")) {
                JsonObject l = e.getAsJsonObject();
                if ("1".equals(str(l, "isPublic")) || r.rest.equals(str(l, "userId"))) {
                    list.add(l);
                }
            }
            return StubServer.ok(list);
        });
        s.route("/v1/photo/getPhotoTemplate", r -> StubServer.ok(d.get("photoTemplates")));
        s.route("/v1/photo/createPhotoAttachment", r -> {
            JsonObject a = r.json();
            a.addProperty("id", nextId(d));
            d.getAsJsonArray("photoAttachments").add(a);
            return StubServer.ok(a);
        });
        s.route("/v1/photo/getPhotoAttachmentByPatient/", r -> {
            String[] p = r.rest.split("/", -1);
            return StubServer.ok(filter(d, "orgCode", p[0], "patientSno", p.length > 1 ? p[1] : ""));
        });
        s.route("/v1/photo/getPhotos/", r -> StubServer.ok(filter(d, "attachmentOwner", r.rest, null, null)));
        s.route("/v1/photo/savePhotoAttachmentLinks/", r -> {
            JsonObject a = attachment(d, r.rest);
            if (a == null) {
                return StubServer.error("NOT_FOUND", "附件不存在");
            }
            JsonArray labels = new JsonArray();
            for (JsonElement e : JsonParser.parseString(r.bodyText()).getAsJsonArray()) {
                String labelId = str(e.getAsJsonObject(), "photoLabelId");
                for (JsonElement l : d.getAsJsonArray("photoLabels")) {
                    if (labelId.equals(str(l.getAsJsonObject(), "id"))) {
                        labels.add(l);
                    }
                }
            }
            a.add("photoLabels", labels);
            return StubServer.ok(null);
        });
        s.route("/v1/photo/deletePhotoAttachment/", r -> {
            JsonObject a = attachment(d, r.rest);
            if (a == null) {
                return StubServer.error("NOT_FOUND", "附件不存在");
            }
            d.getAsJsonArray("photoAttachments").remove(a);
            return StubServer.ok(null);
        });
        s.route("/v1/version/getScreen/", r -> {
            JsonElement screen = d.getAsJsonObject("screens").get(r.rest);
            return screen == null ? StubServer.error("NOT_FOUND", "大屏不存在") : StubServer.ok(screen);
        });
        s.route("/v1/users/deleteDataAccount", r -> {
            JsonArray accounts = s.data.getAsJsonObject("im").getAsJsonObject("dataAccounts").getAsJsonArray(r.param("userId"));
            if (accounts != null) {
                for (JsonElement e : accounts) {
                    if (str(e.getAsJsonObject(), "orgCode").equals(r.param("orgCode"))) {
                        accounts.remove(e);
                        return StubServer.ok(null);
                    }
                }
            }
            return StubServer.error("NOT_FOUND", "数据账号不存在");
        });
        // OSS object PUT: the path is the key, the bucket leads the Host header (bucket.oss-…); an unknown bucket is refused
        s.route("/", r -> {
            // Only PUT is handled: a GET, HEAD or DELETE on an object path gets a plain 404 here,
            // where OSS would serve or process it.
            if (!"PUT".equals(r.method)) {
                return StubServer.Reply.status(404, "no route for " + r.path);
            }
            // No Authorization signature is checked, so any PUT to a listed bucket is stored,
            // while OSS refuses an unsigned PUT to a private bucket.
            String bucket = r.headers.getOrDefault("host", "").split("\\.")[0];
            if (!d.getAsJsonArray("ossBuckets").contains(new JsonPrimitive(bucket))) {
                // OSS's NoSuchBucket error body also carries RequestId and HostId elements; this
                // one has only Code, Message and BucketName.
                StubServer.Reply refused = StubServer.Reply.status(404, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>NoSuchBucket</Code>"
                        + "<Message>The specified bucket does not exist.</Message><BucketName>" + bucket + "</BucketName></Error>");
                refused.type = "application/xml";
                return refused;
            }
            OSS_OBJECTS.put(bucket + r.path.replaceFirst("^/+", "/"), r.body);
            StubServer.Reply reply = StubServer.Reply.status(200, "");
            // For a simple PUT, OSS gives the body's MD5 in upper-case hex as the ETag; here it is
            // the hex of Java's Arrays.hashCode of the body, so it matches no MD5 a client might
            // compare it with.
            reply.headers.put("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(r.body)) + "\"");
            // A fixed request id for every PUT, where OSS gives each request its own.
            reply.headers.put("x-oss-request-id", "stand-in");
            return reply;
        });
        s.route("/dicom/CreateLongConn", r -> {
            JsonArray a = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            return longConnReply(createLongConn(d, a.get(0).getAsString(), a.get(1).getAsInt(), a.get(2).getAsString(),
                    a.get(4).getAsString(), a.get(5).getAsString()));
        });
        s.route("/dicom/CloseLongConn", r -> {
            JsonArray a = JsonParser.parseString(r.bodyText()).getAsJsonArray();
            JsonObject open = d.getAsJsonObject("longConnections");
            return longConnReply(open.remove(a.get(0).getAsString()) == null ? -1 : 0);
        });
    }

    /** 0 opened; -5 the token's connection is open to the same place already; -2 no such server; -3 no user. */
    private static int createLongConn(JsonObject d, String ip, int port, String token, String orgCode, String userId) {
        boolean known = false;
        for (JsonElement e : d.getAsJsonArray("longConnServers")) {
            JsonObject srv = e.getAsJsonObject();
            known |= str(srv, "ip").equals(ip) && srv.get("port").getAsInt() == port;
        }
        if (!known) {
            return -2;
        }
        if (userId == null || userId.isEmpty() || token == null || token.isEmpty()) {
            return -3;
        }
        JsonObject conn = new JsonObject();
        conn.addProperty("ip", ip);
        conn.addProperty("port", port);
        conn.addProperty("orgCode", orgCode);
        conn.addProperty("userId", userId);
        JsonObject open = d.getAsJsonObject("longConnections");
        if (conn.equals(open.get(token))) {
            return -5;
        }
        open.add(token, conn);
        return 0;
    }

    private static StubServer.Reply longConnReply(int result) {
        JsonObject o = new JsonObject();
        o.addProperty("result", result);
        o.addProperty("code", result);
        return StubServer.Reply.json(o);
    }

    /** One SOAP call: the operation is the body's first element, its parameters the children. */
    private static StubServer.Reply soap(JsonObject d, StubServer.Request r) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Element env = f.newDocumentBuilder().parse(new ByteArrayInputStream(r.body)).getDocumentElement();
        Element op = first(first(env, "Body"), null);
        Map<String, String> params = new LinkedHashMap<>();
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                params.put(n.getLocalName(), n.getTextContent());
            }
        }
        String service = r.rest;
        String operation = op.getLocalName();
        JsonObject result;
        if ("OrgWebService".equals(service) && "getAllOrgs".equals(operation)) {
            result = envelope(d.getAsJsonArray("orgs"));
        } else if ("OrgWebService".equals(service) && "searchByLikeOrgName".equals(operation)) {
            JsonArray list = new JsonArray();
            String name = params.getOrDefault("orgName", "");
            for (JsonElement e : d.getAsJsonArray("orgs")) {
                if (str(e.getAsJsonObject(), "orgName").contains(name)) {
                    list.add(e);
                }
            }
            result = envelope(list);
        } else {
            return StubServer.Reply.status(500, "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Cannot find dispatch method for {"
                    + op.getNamespaceURI() + "}" + operation + "</faultstring></soap:Fault></soap:Body></soap:Envelope>");
        }
        StubServer.Reply reply = StubServer.Reply.text("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<ns2:" + operation + "Response xmlns:ns2=\"" + op.getNamespaceURI() + "\"><return>"
                + result.toString().replace("&", "&amp;").replace("<", "&lt;") + "</return></ns2:" + operation
                + "Response></soap:Body></soap:Envelope>");
        reply.type = "text/xml; charset=utf-8";
        return reply;
    }

    private static JsonObject envelope(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "OK");
        o.addProperty("message", "success");
        o.add("data", data);
        return o;
    }

    private static Element first(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static JsonArray filter(JsonObject d, String k1, String v1, String k2, String v2) {
        JsonArray list = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("photoAttachments")) {
            JsonObject a = e.getAsJsonObject();
            if (v1.equals(str(a, k1)) && (k2 == null || v2.equals(str(a, k2)))) {
                list.add(a);
            }
        }
        return list;
    }

    private static JsonObject attachment(JsonObject d, String id) {
        for (JsonElement e : d.getAsJsonArray("photoAttachments")) {
            if (id.equals(str(e.getAsJsonObject(), "id"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String nextId(JsonObject d) {
        int id = d.get("nextId").getAsInt();
        d.addProperty("nextId", id + 1);
        return String.valueOf(id);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
