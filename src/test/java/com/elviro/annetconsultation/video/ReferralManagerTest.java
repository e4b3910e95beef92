/*
 * Exercises ReferralManager's list, create, read, modify, opinion, attachment and delete calls
 * against the test server. Results are checked both through the callbacks and in the referrals
 * array of server.data. Each call gets a fresh Answer that is waited on. The failure test points
 * ServerConfig.apiBaseUrl first at a port with nothing listening, then at an extra route that
 * answers without data.
 */
package com.elviro.annetconsultation.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.engine.ReferralManager;
import com.elviro.annetconsultation.util.ServerConfig;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import stubserver.StubServer;

public class ReferralManagerTest extends AppTestBase {
    private final ReferralManager referrals = ReferralManager.getInstance();

    /**
     * Builds a referral from H001 to H002 with no id set. The server derives the title from the
     * patient name, and clearing that name makes creation fail.
     */
    private Consultation newReferral() {
        Consultation c = new Consultation();
        c.setUserId("doc001");
        c.setPatientName("孙丽");
        c.setPatientSno("P1002");
        c.setOrgCode("H001");
        c.setReferralOrgCode("H002");
        c.setReferralOrgName("示例第二医院");
        c.setReferralDepartmentName("神经外科");
        c.setDepartmentName("心内科");
        return c;
    }

    @SuppressWarnings("unchecked")
    private List<Consultation> list(int method, String doctorId, int offset, int filterRole, String patientId) {
        Answer a = new Answer();
        referrals.loadReferrals(method, doctorId, offset, 10, filterRole, patientId, a);
        assertTrue(a.waitDone().ok);
        return (List<Consultation>) a.value;
    }

    @Test
    public void listsByRoleAndPatientWithMemberNamesFilledIn() {
        // doc003 finds one referral with filterRole 1 and none with 0, and the member names arrive
        // already filled in.
        List<Consultation> invited = list(0, "doc003", 0, 1, "");
        assertEquals(1, invited.size());
        assertEquals("赵明", invited.get(0).getPatientName());
        assertEquals("王强", invited.get(0).getMemberNames());
        assertEquals(0, list(0, "doc003", 0, 0, "").size());
        // With method 1 the patient id narrows the list: P1001 matches one referral, P9999 none.
        assertEquals(1, list(1, "doc001", 0, 0, "P1001").size());
        assertEquals(0, list(1, "doc001", 0, 0, "P9999").size());
        assertEquals(1, list(2, "doc001", 0, 0, "").size());
        // Offset 1 on a one-entry list gives an empty page rather than a failure.
        assertEquals(0, list(2, "doc001", 1, 0, "").size());
    }

    @Test
    public void createModifyOpinionAttachDeleteRoundTrip() {
        Answer created = new Answer();
        referrals.createReferral(newReferral(), created);
        assertTrue(created.waitDone().ok);
        // A successful create answers with the new referral's id, which is used to look up the
        // stored entry.
        String id = (String) created.value;
        JsonObject stored = find(id);
        assertEquals("H002", stored.get("referralOrgCode").getAsString());
        assertEquals("示例第二医院", stored.get("referralOrgName").getAsString());
        assertEquals("神经外科", stored.get("referralDepartmentName").getAsString());
        // The title was never set by the test; the server stores it as the patient name followed
        // by 的转诊.
        assertEquals("孙丽的转诊", stored.get("title").getAsString());

        Answer info = new Answer();
        referrals.loadReferralInfo(id, info);
        // The loaded referral carries its id, so modifying it after changing the title updates the
        // same stored entry.
        Consultation c = (Consultation) info.waitDone().value;
        assertEquals("孙丽", c.getPatientName());
        c.setTitle("改后的标题");
        Answer modified = new Answer();
        referrals.modifyReferral(c, modified);
        assertTrue(modified.waitDone().ok);
        assertEquals("改后的标题", find(id).get("title").getAsString());

        Answer opinion = new Answer();
        // The state passed with the opinion, 2, is stored as the referral's state string.
        referrals.uploadOpinion(id, "doc003", "同意接收", "2", opinion);
        assertTrue(opinion.waitDone().ok);
        assertEquals("2", find(id).get("state").getAsString());

        Attachment attachment = new Attachment();
        // The attachment is tied to the referral only through its referral id.
        attachment.setReferralId(id);
        attachment.setFileName("ct.jpg");
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        Answer attached = new Answer();
        referrals.addAttachments(attachments, attached);
        assertTrue(attached.waitDone().ok);
        assertEquals("ct.jpg", find(id).getAsJsonArray("attachments").get(0).getAsJsonObject().get("fileName").getAsString());

        Answer deleted = new Answer();
        referrals.deleteReferral(id, deleted);
        assertTrue(deleted.waitDone().ok);
        // Once deleted, find returns null because no stored entry has the id.
        assertEquals(null, find(id));
    }

    @Test
    public void everyRefusalAndNetworkErrorReachesOnFailure() {
        // Each call is built to be refused: a missing patient name, an unknown id, or an
        // attachment for no referral.
        Consultation noPatient = newReferral();
        noPatient.setPatientName(null);
        Consultation unknown = newReferral();
        unknown.setTransConsultationId("nope");
        Attachment stray = new Attachment();
        stray.setReferralId("nope");
        List<Consumer<Answer>> calls = new ArrayList<>(Arrays.asList(
                a -> referrals.createReferral(noPatient, a),
                a -> referrals.modifyReferral(unknown, a),
                a -> referrals.uploadOpinion("nope", "doc003", "同意接收", "2", a),
                a -> referrals.addAttachments(new ArrayList<>(Arrays.asList(stray)), a),
                a -> referrals.deleteReferral("nope", a),
                a -> referrals.loadReferralInfo("nope", a)));
        for (int round = 0; round < 2; round++) { // refused by the server, then no server at all
            for (Consumer<Answer> call : calls) {
                Answer a = new Answer();
                call.accept(a);
                // Every call must reach onFailure in both rounds.
                assertFalse(a.waitDone().ok);
            }
            // Set after the first round so that the second finds no server. loadMedicalReferrals
            // is added here, so it runs only against the missing server.
            ServerConfig.apiBaseUrl = "http://127.0.0.1:1/v1";
            calls.add(a -> referrals.loadMedicalReferrals("doc001", 0, 10, a));
        }

        // A create the server answers without data still answers the caller.
        server.route("/bare/referral/createReferral", r -> StubServer.ok(null));
        // Points the client at the extra route, whose reply carries no data; the caller still gets
        // success, with a null value.
        ServerConfig.apiBaseUrl = server.url() + "/bare";
        Answer bare = new Answer();
        referrals.createReferral(newReferral(), bare);
        assertTrue(bare.waitDone().ok);
        assertNull(bare.value);
    }

    /**
     * Scans the stored referrals for a matching transConsultationId and returns null when none
     * matches; each entry is expected to carry that field.
     */
    private JsonObject find(String id) {
        for (com.google.gson.JsonElement e : server.data.getAsJsonObject("video").getAsJsonArray("referrals")) {
            if (id.equals(e.getAsJsonObject().get("transConsultationId").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
