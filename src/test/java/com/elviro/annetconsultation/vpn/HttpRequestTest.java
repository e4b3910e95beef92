/*
 * Exercises the SDK's HttpRequest against the test server's gateway pages in three cases. The
 * first posts form parameters to log in, takes the twfid from the JSON reply and sends it as a
 * cookie with a JSON-bodied logout. The second is a GET with query parameters whose PNG body is
 * read as a stream. The third targets a closed port. The first test checks the server's recorded
 * sessions before and after, which shows the cookie actually reached the gateway.
 */
package com.elviro.annetconsultation.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.AppTestBase;
import com.garsadex.ssl.service.https.HttpRequest;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** D9: the SDK's HTTP client (native, over libcurl) against the stand-in gateway pages. */
public class HttpRequestTest extends AppTestBase {

    @Test
    public void postParamsThenBodyWithHeaderAndCookie() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("NamePasswordAuth.name", "doctor");
        params.put("NamePasswordAuth.password", "vpn123");
        String twfid;
        try (HttpRequest login = HttpRequest.post(server.url() + "/por/login_auth.csp", params)) {
            login.setConnectTimeout(5).setReadTimeout(5).setKeepAlive(false);
            assertEquals(200, login.getResponseCode());
            // The whole response is passed as the assertion message, so a refused login shows the
            // gateway's reply in the failure.
            assertTrue(login.getResponse(), login.getResponse().contains("\"code\":0"));
            assertTrue(login.getHeaderList().get("Content-type").get(0).startsWith("application/json"));
            // The regex keeps only the characters of the twfid value up to the next quote. If the
            // body has no twfid field, replaceAll leaves the whole body unchanged, and the session
            // check below then fails.
            twfid = login.getResponse().replaceAll(".*\"twfid\":\"([^\"]+)\".*", "$1");
        }
        // The login must have created a server-side session keyed by that twfid; the logout is
        // later checked by that key disappearing.
        assertTrue(server.data.getAsJsonObject("vpn").getAsJsonObject("sessions").has(twfid));

        try (HttpRequest logout = HttpRequest.post(server.url() + "/por/logout.csp")) {
            // This post goes out with an explicit JSON body and content type instead of form
            // parameters, and the gateway answers with the plain text 0.
            logout.setRequestHeader("Content-Type", "application/json").setPostBody("{\"reason\":\"test\"}");
            logout.setCookies(Collections.singletonMap("TWFID", twfid));
            assertEquals("0", logout.getResponse());
        }
        assertFalse(server.data.getAsJsonObject("vpn").getAsJsonObject("sessions").has(twfid));
    }

    @Test
    public void getWithParamsReadsBinaryBody() throws Exception {
        try (HttpRequest request = HttpRequest.get(server.url() + "/por/rand_code.csp",
                Collections.singletonMap("name", "randdoc"))) {
            assertEquals(200, request.getResponseCode());
            assertTrue(request.getHeaders().contains("image/png"));
            InputStream in = request.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[100];
            // Reads 100 bytes at a time until read returns 0 or -1, so any image longer than 100
            // bytes needs several reads.
            for (int n; (n = in.read(buf, 0, buf.length)) > 0; ) {
                out.write(buf, 0, n);
            }
            byte[] png = out.toByteArray();
            // A PNG starts with 0x89 then 'P'. Java bytes are signed, so 0x89 reads as -119, and
            // the mask turns it back into 137 before comparing.
            assertEquals(0x89, png[0] & 0xff);
            assertEquals('P', png[1]);
        }
    }

    @Test
    public void unreachableServerGivesNoResponse() {
        // Port 1 on loopback is expected to refuse the connection. The client must report this as
        // a null body and response code 0 rather than throwing.
        try (HttpRequest request = HttpRequest.get("http://127.0.0.1:1/por/login_auth.csp")) {
            request.setConnectTimeout(2);
            assertNull(request.getResponse());
            assertEquals(0, request.getResponseCode());
        }
    }
}
