/*
 * Checks PhotoService against the server's photo routes and OSS objects, the behaviour recorder
 * and UserCertificationDao. Photo calls go through Calls.await and are read back in order. A saved
 * label follows the existing one, an attachment keeps its label links, and new links change its
 * first label. Deletion empties the user's photos, and an upload stores the local file's bytes
 * under a photo-attachment key. Behaviour tests count LitePal rows per user and use
 * uploadedReport, which waits for the rows and temp files to be gone and then finds the uploaded
 * report.
 */
package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.bean.PhotoLabel;
import com.elviro.annetconsultation.bean.PhotoModeAttachment;
import com.elviro.annetconsultation.bean.UserBehavior;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.db.BehaviorRecorder;
import com.elviro.annetconsultation.db.UserCertificationDao;
import com.elviro.annetconsultation.engine.PhotoService;
import com.elviro.annetconsultation.session.UserSession;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.SharedRoutes;

/** Photos through PhotoService and OSS, the behaviour log and the certification store. */
public class PhotoAndRecordTest extends AppTestBase {

    private final PhotoService photos = PhotoService.getInstance();

    @Test
    @SuppressWarnings("unchecked")
    public void labelsTemplatesAndAttachmentsAreStoredAndReadBack() throws Exception {
        PhotoLabel label = new PhotoLabel();
        label.setUserId("doc002");
        label.setName("皮疹");
        label.setIsPublic("0");
        // The saved label comes back from onSuccess and carries the id the server assigned.
        PhotoLabel saved = (PhotoLabel) Calls.await(cb -> photos.savePhotoLabel(label, cb)).value;
        List<PhotoLabel> labels = (List<PhotoLabel>) Calls.await(cb -> photos.getPhotoLabels("doc002", cb)).value;
        // doc002 already has one label, so the saved one is expected second.
        assertEquals(2, labels.size());
        assertEquals(saved.getId(), labels.get(1).getId());
        // The server is expected to hold two templates.
        assertEquals(2, ((List<?>) Calls.await(cb -> photos.getPhotoTemplates(cb)).value).size());

        PhotoModeAttachment a = new PhotoModeAttachment();
        a.setAttachmentOwner("doc002");
        a.setOrgCode("H001");
        a.setPatientSno("P2002");
        a.setAttachmentUrl("20261216/photo_2.png");
        a.setPhotoLabels(new ArrayList<>(Collections.singletonList(saved)));
        // The created attachment must come back with an id, which the later link update and delete
        // use.
        PhotoModeAttachment created = (PhotoModeAttachment) Calls.await(cb -> photos.createPhotoAttachment(a, cb)).value;
        assertNotNull(created.getId());
        List<PhotoModeAttachment> byPatient = (List<PhotoModeAttachment>) Calls.await(cb -> photos.getPhotoAttachmentsByPatient("H001", "P2002", cb)).value;
        assertEquals("皮疹", byPatient.get(0).getPhotoLabels().get(0).getName());
        // Putting the existing label first and saving links makes the readback's first label that
        // one instead of the saved label.
        created.getPhotoLabels().add(0, labels.get(0));
        assertNull(Calls.await(cb -> photos.savePhotoAttachmentLinks(created, cb)).failure);
        byPatient = (List<PhotoModeAttachment>) Calls.await(cb -> photos.getPhotoAttachmentsByPatient("H001", "P2002", cb)).value;
        assertEquals("体表照片", byPatient.get(0).getPhotoLabels().get(0).getName());
        // doc002 has exactly one photo before the delete, and none after it.
        assertEquals(1, ((List<?>) Calls.await(cb -> photos.getPhotos("doc002", cb)).value).size());
        Calls.await(cb -> photos.deletePhotoAttachment(created.getId(), cb));
        assertEquals(0, ((List<?>) Calls.await(cb -> photos.getPhotos("doc002", cb)).value).size());

        File local = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        // Three known bytes are written so the uploaded object can be compared byte for byte.
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        a.setLocalPath(local.getPath());
        assertNull(Calls.await(cb -> photos.uploadPhotoAttachment(a, cb)).failure);
        // The object key is photo-attachment/ followed by the attachment URL; the message lists
        // the stored keys if it is missing.
        assertArrayEquals(String.valueOf(SharedRoutes.OSS_OBJECTS.keySet()), new byte[] {1, 2, 3}, SharedRoutes.OSS_OBJECTS.get("photo-attachment/20261216/photo_2.png"));
    }

    private static int rows(String user) {
        // Counts the LitePal rows of UserBehavior stored for this user.
        return DataSupport.where("userId = ?", user).count(UserBehavior.class);
    }

    /** The report of user once it is uploaded: its rows are gone and the temp dir has no file left. */
    private static String uploadedReport(String user) {
        // The temp dir lies under external storage, which each behaviour test marks as mounted
        // first.
        File temp = new File(Environment.getExternalStorageDirectory(), "AnnetConsultation/tem");
        // Waits until the user's rows are deleted and the temp dir exists and is empty; list
        // returns null while the dir is missing.
        assertTrue(waitFor(() -> rows(user) == 0 && temp.list() != null && temp.list().length == 0));
        // Matches the report key for this user by pattern and returns an empty string if none
        // exists, so the caller's assertion fails showing the report.
        return SharedRoutes.OSS_OBJECTS.entrySet().stream().filter(e -> e.getKey().matches("behave-record/\\d{8}/" + user + "/Android\\d+\\.txt"))
                .map(e -> new String(e.getValue(), StandardCharsets.UTF_8)).findFirst().orElse("");
    }

    @Test
    public void behaviourRowsAreStoredAndALoginReportIsUploaded() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The writer thread and its queue outlive a test: a user of our own keeps other tests' rows apart.
        String user = "doc" + System.nanoTime();
        UserSession.setUserId(user);
        // Operation 2 is stored as one row; recording operation 1 afterwards is expected to send a
        // report holding both rows.
        BehaviorRecorder.record(2, "Phone");
        assertTrue(waitFor(() -> rows(user) == 1));
        BehaviorRecorder.record(1, "Phone");
        String report = uploadedReport(user);
        assertTrue(report, report.contains("\"operationId\":2") && report.contains("\"operationId\":1") && report.contains(user));
    }

    @Test
    public void theThousandthRowSendsAReport() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String user = "doc" + System.nanoTime();
        UserSession.setUserId(user);
        // 999 rows are saved directly, so the one recorded next makes 1000, which is expected to
        // send the report.
        for (int i = 0; i < 999; i++) {
            new UserBehavior(user, 76, "", i).save();
        }
        BehaviorRecorder.record(75);
        String report = uploadedReport(user);
        // Splitting on the key gives one piece more than its count, so this counts the rows in the
        // report.
        assertEquals(1000, report.split("\"operationId\"").length - 1);
    }

    @Test
    public void certificationIsKeptOneRowPerUser() {
        UserCertificationDao dao = new UserCertificationDao(RuntimeEnvironment.getApplication());
        UserCertificationBean bean = new UserCertificationBean();
        bean.setUserId("doc001");
        bean.setState("0");
        assertTrue(!dao.exists(bean));
        // Saving the same user twice is expected to keep one row, updated to state 1.
        dao.save(bean);
        bean.setState("1");
        dao.save(bean);
        assertTrue(dao.exists(bean));
        assertEquals("1", dao.findByUserId("doc001").getState());
        // An unknown user gives a bean with a null userId rather than null itself.
        assertNull(dao.findByUserId("doc009").getUserId());
    }
}
