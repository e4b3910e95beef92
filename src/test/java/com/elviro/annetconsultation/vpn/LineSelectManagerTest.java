/*
 * Drives the SDK's LineSelectManager singleton with one callback that turns every outcome into a
 * string on a bounded queue; each check then polls that queue. The tests cover a first selection
 * followed by a cached reuse, error codes for an unreachable and an unparseable address, and a
 * cancelled task whose result would have gone to the main looper. They also check the name of the
 * thread that reconnect tasks run on.
 */
package com.elviro.annetconsultation.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.elviro.annetconsultation.AppTestBase;
import com.garsadex.ssl.service.line.LineResult;
import com.garsadex.ssl.service.line.LineSelectManager;
import com.garsadex.ssl.service.line.LineSelectionTask.TaskType;
import com.garsadex.ssl.service.line.SelectLineCallback;

import org.junit.Test;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** D8: line selection through the SDK's selector (native probe) and its cache. */
public class LineSelectManagerTest extends AppTestBase {

    /**
     * With a capacity of 4, add throws IllegalStateException if a fifth result arrives before the
     * test has polled any.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
    private final SelectLineCallback callback = new SelectLineCallback() {
        @Override
        public void onSelectLineSuccess(LineResult lineResult, boolean isLineChanged) {
            results.add(lineResult.selectedUrl + " " + lineResult.ipUrl + " " + lineResult.type + " " + isLineChanged);
        }

        @Override
        public void onSelectLineFailed(int errorCode) {
            results.add("failed " + errorCode);
        }
    };

    @Test
    public void selectsReachableLineThenReusesTheCache() throws Exception {
        String url = "http://localhost:" + server.port();
        LineSelectManager manager = LineSelectManager.getInstance();
        assertTrue(manager.doLineSelectTask(url, TaskType.CONNECT, callback, null));
        assertEquals(url + " http://127.0.0.1:" + server.port() + " 2 true", results.poll(10, TimeUnit.SECONDS));

        assertTrue(manager.doLineSelectTask(url, TaskType.NETWORK_CHANGE, callback, null));
        // poll without a timeout returns null on an empty queue. The test therefore requires the
        // reused line, now with isLineChanged false, to be delivered before doLineSelectTask
        // returns.
        assertEquals(url + " http://127.0.0.1:" + server.port() + " 2 false", results.poll());
    }

    @Test
    public void failuresAndCancel() throws Exception {
        LineSelectManager manager = LineSelectManager.getInstance();
        manager.doLineSelectTask("http://127.0.0.1:1", TaskType.CONNECT_FAILED, callback, null);
        // A closed port must fail with -2, while a string that is not a URL must fail with -4.
        assertEquals("failed -2", results.poll(10, TimeUnit.SECONDS));
        manager.doLineSelectTask("no address", TaskType.OTHER, callback, null);
        assertEquals("failed -4", results.poll(10, TimeUnit.SECONDS));

        manager.doLineSelectTask("http://127.0.0.1:" + server.port(), TaskType.LOGIN_FAILED, callback,
                new Handler(Looper.getMainLooper()));
        // The task is cancelled right after it starts. The sleep lets the probe finish, and idle
        // runs whatever was posted to the paused main looper, so an empty queue shows the
        // cancelled task delivered nothing.
        manager.doCancelLineTask(TaskType.LOGIN_FAILED);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        BlockingQueue<String> thread = new ArrayBlockingQueue<>(1);
        manager.postReconnectTask(() -> thread.add(Thread.currentThread().getName()));
        // Reconnect tasks must run on a thread named RECONNECT_THREAD, not on the calling test
        // thread.
        assertEquals("RECONNECT_THREAD", thread.poll(5, TimeUnit.SECONDS));
    }
}
