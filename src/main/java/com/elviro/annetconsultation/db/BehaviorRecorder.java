/*
 * Records user actions in the background and turns them into report files for upload. record()
 * ignores the call when recording is off or no user is signed in; otherwise it queues a
 * BehaviorEntry and makes sure a live RecordWriter is awake. The writer drains the shared queue
 * into the database, one UserBehavior row per entry. After operation 1, or once the signed-in user
 * has 1000 or more stored rows, it builds a JSON report of that user's rows, deletes the rows once
 * a file came back, and uploads the files in the temp directory. A temp file is deleted only after
 * its upload succeeds, so files that fail stay for a later pass.
 */
package com.elviro.annetconsultation.db;

import android.os.Build;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.TargetPointBean;
import com.elviro.annetconsultation.bean.UserBehavior;
import com.elviro.annetconsultation.session.UserSession;
import com.elviro.annetconsultation.tools.DeviceUtils;
import com.elviro.annetconsultation.util.FileUploader;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util2.JsonUtil;
import com.elviro.annetconsultation.util2.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.litepal.crud.DataSupport;

/**
 * 用户行为日志记录
 */
public class BehaviorRecorder {

    private static final String TAG = BehaviorRecorder.class.getSimpleName();

    /**
     * Checked first by record(); while false, calls return without queueing anything.
     */
    private static boolean enabled = true;

    /**
     * Entries wait here between record(), which offers them, and the writer thread, which polls
     * them into the database: a queue that both threads may use at once.
     */
    private static Queue<BehaviorEntry> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * The current writer thread, started by the static block when the class loads; record() swaps
     * in a new one if this one has ended.
     */
    private static RecordWriter writer = new RecordWriter();

    static {
        // 启动日志记录线程
        writer.start();
    }

    /**
     * 重试临时文件上传
     */
    static void retryTempUpload() { uploadTempFiles(); }

    /**
     * 生成行为指标文件
     * @return 指标临时文件
     */
    private static File buildReportFile() {
        long currentTime = System.currentTimeMillis();

        // Loads every stored row of the signed-in user; clearUserBehaviors deletes rows by the
        // same user id once the file exists.
        List<UserBehavior> storedBehaviors = DataSupport.where("userId = ?",
                UserSession.getUserId()).find(UserBehavior.class);

        // The report wraps the rows with app version name and code, device id, user id and system
        // details, then is serialized to JSON and written out.
        TargetPointBean targetPoint = new TargetPointBean();
        targetPoint.setAppVersionName(StringUtil.getVersionName(CCPApplication.getInstance()));
        targetPoint.setAppVersionCode(StringUtil.getVersionCode(CCPApplication.getInstance()));
        targetPoint.setDeviceId(DeviceUtils.getDeviceId(CCPApplication.getInstance()));
        targetPoint.setUserId(UserSession.getUserId());
        targetPoint.setSystemType("Android");
        // Model and OS release joined by a dash, e.g. model X with release 10 gives X-10.
        targetPoint.setSystemVersion(Build.MODEL + '-' + Build.VERSION.RELEASE);
        targetPoint.setOperationList(storedBehaviors);
        String fileContent = JsonUtil.toJson(targetPoint);
        // A null return means no report file; the caller then keeps the stored rows.
        return FileUtils.writeDebugLog(fileContent);
    }

    /**
     * 上传临时目录中的文件，上传成功后删除
     */
    private static void uploadTempFiles() {
        // Fixed directory under external storage; if it doesn't exist it is created and this pass
        // uploads nothing.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AnnetConsultation/tem/";
        File tempDir = new File(filePath);
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        } else {
            // listFiles gives null when the directory can't be read; then nothing is uploaded.
            File[] files = tempDir.listFiles();
            for (File tempFile : files != null ? files : new File[0]) {
                String fileName = tempFile.getName();
                // The object key is the current day in yyyyMMdd form, then the user id, then the
                // file name, separated by slashes.
                String ossFileName = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + UserSession.getUserId()
                        + "/" + fileName;
                // The upload is asynchronous: progress is ignored, a failure leaves the file in
                // place for the next call, and only onSuccess removes it.
                FileUploader.upload("behave-record", ossFileName, tempFile.toString(),
                        (request, currentSize, totalSize) -> { },
                        new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                            @Override
                            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                            }

                            @Override
                            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                                // Removing the local copy keeps the next pass from uploading it
                                // again.
                                tempFile.delete();
                            }
                        });
            }
        }
    }

    /**
     * 记录用户行为
     * @param operationId Operation
     */
    public static void record(int operationId) {
        // Delegates with an empty description.
        record(operationId, "");
    }

    /**
     * 记录用户行为
     * @param operationId Operation
     * @param extraInfo 描述信息（自定义描述）
     */
    public static void record(int operationId, String extraInfo) {
        // Stamps the action with the current time in milliseconds.
        record(operationId, extraInfo, System.currentTimeMillis());
    }

    /**
     * 记录用户行为
     * @param operationId Operation
     * @param extraInfo 描述信息（自定义描述）
     * @param operationTs 操作时间戳
     */
    public static void record(int operationId, String extraInfo, long operationTs) {
        if (!enabled) {
            return;
        }
        // Each entry carries the user signed in at call time; with no user, the action is not
        // recorded at all.
        String userId = UserSession.getUserId();
        if (StringUtil.isEmpty(userId)) {
            return;
        }
        // Offering to this unbounded queue never blocks, and the entry is queued before the writer
        // is checked, so a replacement writer started below finds it.
        pendingQueue.offer(new BehaviorEntry(userId, operationId, extraInfo, operationTs));
        if (!writer.isAlive()) {
            // A thread that has ended can't be started again: a new writer takes its place.
            writer = new RecordWriter();
            writer.start();
        }
        // This wakes a writer that is waiting on an empty queue, or keeps one that is about to wait from waiting.
        writer.setPaused(false);
    }

    /**
     * 从队列读取日志记录写到数据库
     */
    static class RecordWriter extends Thread {

        /**
         * Monitor for the wait/notify handshake between run() and setPaused(); paused is changed
         * only while holding it.
         */
        private String lock = "";

        /**
         * True while the writer should sleep; run() sets it whenever the queue is empty, and
         * setPaused(false) clears it.
         */
        private boolean paused = false;

        @Override
        public void run() {
            // Runs for the life of the thread: sleep while the queue is empty, then drain
            // everything queued, then check again.
            while (true) {
                synchronized (lock) {
                    // Checked under the lock, so an entry offered before setPaused(false) is seen here.
                    if (pendingQueue.size() <= 0) {
                        paused = true;
                    }
                    if (paused) {
                        try {
                            // After a wake-up the loop re-checks the queue from the top. If the
                            // wait is interrupted, the stack trace is printed and the thread falls
                            // through to the drain, which may find nothing, then loops.
                            lock.wait();
                            continue;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                BehaviorEntry entry;
                // Drains until poll returns null, so entries offered during the drain are saved in
                // the same pass.
                while ((entry = pendingQueue.poll()) != null) {
                    UserBehavior behavior = new UserBehavior(entry.userId, entry.operationId,
                            entry.content, entry.timestamp);
                    // Each entry is saved as its own row before counting, so the row just saved
                    // counts toward the limit.
                    behavior.save();
                    // The report and the count use the user signed in now, not the entry's own
                    // userId.
                    String userId = UserSession.getUserId();
                    int operationId = behavior.getOperationId();
                    if (1 == operationId) {
                        // 操作编号为1时立即生成报告并上传
                        clearUserBehaviors(userId);
                    }
                    // Checked after every save: with 999 rows stored, the next save makes 1000, a
                    // report is built and the rows deleted, so counting starts again from zero.
                    int userBehaviorCount = DataSupport.where("userId = ?", userId).count(UserBehavior.class);
                    if (userBehaviorCount >= 1000) {
                        // 用户行为达到1000条时生成报告并上传
                        clearUserBehaviors(userId);
                    }
                }
            }
        }

        /**
         * 生成报告文件成功后清空该用户的行为记录并上传临时文件
         */
        private void clearUserBehaviors(String userId) {
            // Rows are deleted only when the report file came back, so a failed build keeps them
            // for the next trigger.
            File reportFile = buildReportFile();
            if (null != reportFile) {
                DataSupport.deleteAll(UserBehavior.class, "userId = ?", userId);
                // Then tries to upload every file in the temp directory.
                retryTempUpload();
            }
        }

        /**
         * Clearing the flag calls notifyAll under the lock, which wakes a writer blocked in
         * wait(); setting it to true only takes effect at the writer's next check.
         */
        public void setPaused(boolean paused) {
            synchronized (lock) {
                this.paused = paused;
                if (!paused) {
                    lock.notifyAll();
                }
            }
        }

        public boolean isPaused() {
            return this.paused;
        }
    }

    /**
     * Carries one record() call from the caller's thread to the writer, which turns it into a
     * UserBehavior row; content holds the extra description.
     */
    static class BehaviorEntry {

        String userId;

        int operationId;

        String content;

        long timestamp;

        public BehaviorEntry(String userId, int operationId, String content, long timestamp) {
            this.userId = userId;
            this.operationId = operationId;
            this.content = content;
            this.timestamp = timestamp;
        }
    }

}
