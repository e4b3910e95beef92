/*
 * Covers the shared utility classes through their public calls: app directories and file helpers,
 * the progress file, the serialised object cache, the ActivityStack registry, DateUtil formats,
 * ToastUtil threading and reuse, HomeKeyWatcher's broadcast handling and WatermarkHelper. Each
 * test builds its own inputs. The hospital selection and registry contents, which live beyond one
 * test, are cleared where they are used.
 */
package com.elviro.annetconsultation.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Toast;

import com.elviro.annetconsultation.AppTestBase;
import com.elviro.annetconsultation.adapter.PackageAdapter;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.data.DataCache;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.AppDirs;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.DateUtil;
import com.elviro.annetconsultation.util2.HomeKeyWatcher;
import com.elviro.annetconsultation.util2.ToastUtil;
import com.elviro.annetconsultation.util2.WatermarkHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/** Files and directories, the object cache, the activity registry, dates, toasts, the home key and the watermark. */
public class UtilitiesTest extends AppTestBase {

    @Test
    public void filesProgressAndCache() {
        // The temp-image and APK directories must already exist when the test starts.
        assertTrue(new File(AppDirs.IMAGE_TEMP_PATH).isDirectory());
        assertTrue(new File(AppDirs.APK_PATH).isDirectory());
        String progress = new File(AppDirs.IMAGE_TEMP_PATH, "p.txt").getPath();
        // Saving 5 and 5 reads back with a third value of 1 when the two counts match.
        FileUtils.saveProgress(progress, 5, 5);
        assertArrayEquals(new int[] {5, 5, 1}, FileUtils.readProgress(progress));
        FileUtils.stepProgress(progress, true);
        assertArrayEquals(new int[] {5, 5, 1}, FileUtils.readProgress(progress));
        // A step with true leaves the file unchanged. A step with false drops the second count to
        // 4 and the third value to 0.
        FileUtils.stepProgress(progress, false);
        assertArrayEquals(new int[] {5, 4, 0}, FileUtils.readProgress(progress));
        // Deleting the parent "a" must take the nested "a/b" with it.
        String nested = FileUtils.ensureDirectory(AppDirs.APK_PATH, "a/b");
        assertTrue(FileUtils.deleteRecursively(new File(AppDirs.APK_PATH, "a").getPath()));
        assertFalse(FileUtils.fileExists(nested));
        // The extension comes back with its leading dot.
        assertEquals(".png", FileUtils.getFileExtension("x/y.png"));
        // External storage is marked mounted before the writes below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(FileUtils.writeBytesToFile(AppDirs.CHAT_IMAGE_PATH, "w.bin", new byte[] {7}));
        // The file name is appended to the directory constant directly, so the constant must end
        // with a separator.
        assertTrue(FileUtils.fileExists(AppDirs.CHAT_IMAGE_PATH + "w.bin"));
        assertEquals(1, new File(AppDirs.CHAT_IMAGE_PATH, "w.bin").length());
        assertTrue(FileUtils.writeBytesToFile(AppDirs.CHAT_AVATAR_PATH, "w.bin", new byte[] {7, 8}));
        assertEquals(2, new File(AppDirs.CHAT_AVATAR_PATH, "w.bin").length());

        // An ArrayList is Serializable. The loaded copy must be equal, and after deletion the load
        // gives null.
        CacheUtil.saveObject(new ArrayList<>(List.of("a")), "list");
        assertEquals(List.of("a"), CacheUtil.loadObject("list"));
        CacheUtil.deleteObject("list");
        assertNull(CacheUtil.loadObject("list"));
    }

    @Test
    public void registryFinishesByNameAndKeepsOneInstancePerClass() {
        PackageAdapter first = Robolectric.buildActivity(PackageAdapter.class).setup().get();
        PackageAdapter second = Robolectric.buildActivity(PackageAdapter.class).setup().get();
        ActivityStack stack = ActivityStack.getInstance();
        // Empties the registry of activities left by earlier tests before counting on its
        // contents.
        stack.finishAllActivity();
        stack.addActivity(first);
        stack.addActivity(second);
        // Two instances of one class are added, and a lookup by simple class name must return the
        // first.
        assertEquals(first, stack.getActivity("PackageAdapter"));
        // Finishing by name must finish only the instance the lookup returns.
        stack.finishActivity("PackageAdapter");
        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
        stack.addActivity(second);
        // removeElseMainActivity must finish everything registered that is not MainActivity.
        stack.removeElseMainActivity();
        assertTrue(second.isFinishing());
    }

    @Test
    public void datesFollowTheirFormats() {
        // 125 s is 2 min 5 s, giving "02:05". 3725 s is 1 h 2 min 5 s, giving "01:02:05". 400000 s
        // exceeds the two-digit hour and caps at "99:59:59".
        assertEquals("02:05", DateUtil.formatDuration(125));
        assertEquals("01:02:05", DateUtil.formatDuration(3725));
        assertEquals("99:59:59", DateUtil.formatDuration(400000));
        assertEquals("07", DateUtil.padTwoDigits(7));
        // formatRelativeDate takes seconds, so the epoch time is divided by 1000 before a day is
        // subtracted.
        long yesterday = System.currentTimeMillis() / 1000 - 24 * 3600;
        assertTrue(DateUtil.formatRelativeDate(yesterday).startsWith("昨天 "));
        // GregorianCalendar uses the default time zone, the same one the formatters are expected
        // to apply.
        long t = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 9, 5, 7).getTimeInMillis();
        assertEquals("2026-12-16 09:05", DateUtil.formatDateTime(t));
        assertEquals("2026-12-16", DateUtil.formatDate(t));
        assertEquals("2026-12-16 09:05:07", DateUtil.formatDateTimeSeconds(t));
        assertEquals("09:05", DateUtil.formatClockTime(t));
        assertEquals("2026年12月16日 09:05:07", DateUtil.formatDateTimeLocalized(t));
        // From 09:05 the next 4 AM is on the following day.
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 4, 0).getTimeInMillis(), (long) DateUtil.getNextFourAm(t));
    }

    @Test
    public void toastIsReusedAndShownOnTheMainThread() throws Exception {
        // The first toast is requested from a background thread, so the test waits for it to
        // appear on the main thread.
        Thread t = new Thread(() -> ToastUtil.showToast("第一条"));
        t.start();
        t.join();
        assertTrue(waitFor(() -> "第一条".equals(ShadowToast.getTextOfLatestToast())));
        Toast toast = ShadowToast.getLatestToast();
        ToastUtil.showToast("第二条");
        assertTrue(waitFor(() -> "第二条".equals(ShadowToast.getTextOfLatestToast())));
        // The second call must reuse the same Toast object, only changing its text.
        assertEquals(toast, ShadowToast.getLatestToast());
    }

    @Test
    public void homeKeyAndRecentsReachTheCallback() {
        List<String> keys = new ArrayList<>();
        HomeKeyWatcher watcher = new HomeKeyWatcher(RuntimeEnvironment.getApplication());
        watcher.setHomePressCallback(new HomeKeyWatcher.HomePressCallback() {
            public void onHomePressed() {
                keys.add("home");
            }

            public void onRecentAppsPressed() {
                keys.add("recent");
            }
        });
        watcher.register();
        // Three close-dialog reasons are sent. Only homekey and recentapps reach the callback, so
        // exactly two entries are expected, in order.
        for (String reason : new String[] {"homekey", "recentapps", "globalactions"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        waitFor(() -> keys.size() == 2);
        assertEquals(List.of("home", "recent"), keys);
    }

    @Test
    public void watermarkOnlyForAHospitalThatAsksForIt() {
        View view = new View(RuntimeEnvironment.getApplication());
        NewHospitalBean hospital = new NewHospitalBean();
        hospital.setOrganizationConfig(new NewHospitalBean.OrganizationConfig());
        // With the watermark setting "0" the view keeps a plain colour background. With "1" it
        // gets a bitmap.
        hospital.getOrganizationConfig().setIsWatermark("0");
        DataCache.getInstance().getHospitalCache().setSelectedHospital(hospital);
        new WatermarkHelper().applyWatermark(view.getContext(), view, "张伟", 300, 300);
        assertTrue(view.getBackground() instanceof ColorDrawable);
        hospital.getOrganizationConfig().setIsWatermark("1");
        new WatermarkHelper().applyWatermark(view.getContext(), view, "张伟", 300, 300);
        assertTrue(view.getBackground() instanceof BitmapDrawable);
        // The hospital cache outlives this test, so the selection is cleared.
        DataCache.getInstance().getHospitalCache().clear();
    }
}
