/*
 * Checks that MainActivity warns when a new media-store image sits in a screenshots folder, and
 * that the screen-capture flag follows its argument. The nested provider is registered under the
 * "media" authority and answers every query with one row: the static path and the current time.
 * The test posts a change on an image URI twice. The first time the path is an ordinary photo
 * folder and no dialog may appear. The second time it is a Screenshots folder and the warning
 * dialog must show. UiJobsTest reuses the same provider for its path lookups.
 */
package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.WindowManager;
import android.widget.TextView;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.engine.ScreenshotDetector;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The screenshot warning on MainActivity and the screen-capture flag. */
public class ScreenshotDetectorTest extends AppTestBase {

    /** The media store: one image row (its path and the time now), as a new screenshot or a picked image gives it. */
    public static class Media extends ContentProvider {
        /**
         * Static and read at query time, so a test must set it before the notification or path
         * lookup that triggers the query.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, selection and order and fills the caller's projection. MatrixCursor
         * drops values for columns the projection lacks. DATE_ADDED is in seconds, so the row
         * always looks just added.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.newRow().add(MediaStore.MediaColumns.DATA, path).add(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
            return c;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        /**
         * The tests never write through this provider, so inserts, deletes and updates do nothing.
         */
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void newScreenshotWarnsOnMainActivityAndCaptureFlagFollowsTheSetting() {
        // Registered before MainActivity is built, so the provider is in place from the activity's
        // first setup.
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Media.path = "/sdcard/Pictures/Photos/p1.png";
        // Image id 7 only shapes the notified URI. The provider's answer does not depend on it.
        Uri image = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        CCPApplication.getInstance().getContentResolver().notifyChange(image, null);
        waitFor(() -> true);
        // An image outside a screenshots folder must leave no dialog shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        Media.path = "/sdcard/Pictures/Screenshots/Screenshot_2026.png";
        CCPApplication.getInstance().getContentResolver().notifyChange(image, null);
        // Same URI, but the provider now reports a screenshots-folder path, so the warning dialog
        // is expected. Its title is checked on the next line.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null));
        assertEquals("申明", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());

        // A selected hospital with a default-constructed organization config is in the cache while
        // the flag calls run.
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrganizationConfig(new NewHospitalBean.OrganizationConfig());
        DataCache.getInstance().getHospitalCache().setSelectedHospital(hospital);
        ScreenshotDetector.applyScreenCaptureFlag(main, true);
        // FLAG_SECURE is a single bit in the window flags, so the mask isolates it. true must set
        // it and false must clear it.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        ScreenshotDetector.applyScreenCaptureFlag(main, false);
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        // The hospital cache outlives this test, so the selection is cleared for later tests.
        DataCache.getInstance().getHospitalCache().clear();
    }
}
