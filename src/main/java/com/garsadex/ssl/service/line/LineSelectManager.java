/*
 * Coordinates route selection so that at most one LineSelectionTask per TaskType is tracked in a
 * concurrent map, and starting another task of the same type cancels and replaces the tracked one.
 * doLineSelectTask first reads the current network from NetworkMonitor. For CONNECT and
 * NETWORK_CHANGE it may answer straight from the cached line and candidates; otherwise it packs
 * the request into a UserTaskInfo and starts a task. The task reports back through the Callback
 * methods here, which drop the map entry and forward the result to the caller's
 * SelectLineCallback. A background HandlerThread also runs reconnect Runnables that callers post.
 */
package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.garsadex.ssl.service.line.LineSelectionTask.TaskType;
import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.concurrent.ConcurrentHashMap;

public class LineSelectManager implements LineSelectionTask.Callback {
    private static final String TAG = "LineSelectManager";

    private static final String RECONNECT_THREAD = "RECONNECT_THREAD";
    /**
     * Keyed by task type, holding tasks that have been started and not yet finished or cancelled
     * through this manager.
     */
    private ConcurrentHashMap<TaskType, LineSelectionTask> mSelectTaskMap;
    /**
     * Bound to the looper of the RECONNECT_THREAD created in the constructor, so every posted
     * reconnect task runs on that one thread.
     */
    private Handler mReconnectHandler = null;

    private boolean inited = false;

    /**
     * Reached only through SingletonHolder, so the map and the reconnect thread exist before
     * getInstance first returns.
     */
    private LineSelectManager() {
        if (!inited) {
            mSelectTaskMap = new ConcurrentHashMap<>();
            initReconnectThread();
            inited = true;
        }
    }

    public static final LineSelectManager getInstance() {
        return LineSelectManager.SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: JVM class initialization creates the single instance lazily and thread-safely
     * on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final LineSelectManager INSTANCE = new LineSelectManager();
    }

    /**
     * The map entry is cleared before the user callback runs, so a callback that starts a new task
     * of the same type is not treated as a duplicate and cancelled.
     */
    @Override
    public void onSelectLineSuccess(LineResult lineResult, boolean isLineChanged, UserTaskInfo userTaskInfo) {
        Log.debug(TAG, "select line success, and this line changed:" + isLineChanged);

        // selection task finished
        removeSelectTask(userTaskInfo.type);
        userTaskInfo.callback.onSelectLineSuccess(lineResult, isLineChanged);
    }

    @Override
    public void onSelectLineFailed(int errorCode, UserTaskInfo userTaskInfo) {
        Log.error(TAG, "select line failed, error:" + errorCode);

        // selection task finished
        removeSelectTask(userTaskInfo.type);
        userTaskInfo.callback.onSelectLineFailed(errorCode);
    }

    /**
     * 选路
     *
     * @param inputUrl URL，合法的HTTP/HTTPS URL
     * @param taskType 选路类型，详见TaskType
     * @param callback 选路回调，详见SelectLineCallback
     * @param handler  选路线程回调到handler的UI线程，若不提供则直接回调到选路线程
     * @return 无法获取当前网络信息时返回false，否则返回true
     */
    public boolean doLineSelectTask(final String inputUrl, TaskType taskType, SelectLineCallback callback, Handler handler) {
        // Becomes true only when a task will be started; the cache path returns true on its own.
        boolean hasPerformed = false;
        if (taskType == null || TextUtils.isEmpty(inputUrl) || callback == null) {
            throw new IllegalArgumentException("inputUrl/callback cannot be empty/null");
        }

        Log.info(TAG, "start line selection, task type:" + taskType);
        // 获取当前网络环境
        NetworkMonitor networkMonitor = NetworkMonitor.getInstance();
        NetworkBean networkBean = networkMonitor.buildNetworkInformation();
        // Without network information no task starts and no callback fires; the caller just gets
        // false.
        if (networkBean == null) {
            return hasPerformed;
        }

        // 判断是否需要走选路
        switch (taskType) {
            // Failure-driven and OTHER requests ignore the cache and always run a fresh selection.
            case LOGIN_FAILED:
            case CONNECT_FAILED:
            case OTHER:
                hasPerformed = true;
                break;
            case CONNECT:
            case NETWORK_CHANGE:
                if (!networkMonitor.isNeedSelectLine(inputUrl)) {
                    String[] cacheLine = networkMonitor.getCacheSelectLineWithAddress(networkBean.networkType);
                    String[] cacheCandidate = networkMonitor.getCacheCandidates(networkBean.networkType);

                    // Reuse needs at least two cached entries (line and address) plus a non-empty
                    // candidate list; anything less falls through to a real selection.
                    if (cacheLine != null && cacheLine.length > 1
                            && cacheCandidate.length > 0) {
                        // Scheme 2 matches the only scheme that LineSelectionTask writes to the
                        // cache; cacheLine[1] fills the ipUrl slot.
                        LineResult lineResult = new LineResult(cacheLine[0],
                                2,
                                cacheLine[1], cacheCandidate);
                        Log.info(TAG, "Do not need select line again.");
                        // Delivered synchronously on the caller's thread, ignoring any Handler,
                        // with isLineChanged false since the cached line is reused.
                        callback.onSelectLineSuccess(lineResult, false);
                        return true;
                    } else {
                        hasPerformed = true;
                    }
                } else {
                    hasPerformed = true;
                }
                break;
        }

        if (hasPerformed) {
            LineSelectionTask selectTask = mSelectTaskMap.get(taskType);
            if (selectTask != null) {
                // 已存在选路任务，取消原任务
                Log.warn(TAG, "Reduplicate line selection task.");
                // Cancelling suppresses the old task's callbacks, so the caller hears only from
                // the new one.
                selectTask.cancel();
                removeSelectTask(taskType);
            }

            UserTaskInfo userTaskInfo = new UserTaskInfo(inputUrl, taskType, callback, handler);
            selectTask = new LineSelectionTask(userTaskInfo, this, networkBean);
            selectTask.start();
            putSelectTask(taskType, selectTask);
        }
        return hasPerformed;
    }

    /**
     * 取消TaskType所对应的选路任务
     *
     * @param taskType 选路类型，详见TaskType
     */
    public void doCancelLineTask(TaskType taskType) {
        // Unknown or already finished types are a no-op; a cancelled task delivers no callback.
        LineSelectionTask selectTask = mSelectTaskMap.get(taskType);
        if (selectTask != null) {
            selectTask.cancel();
            removeSelectTask(taskType);
        }
    }

    private void putSelectTask(TaskType taskType, LineSelectionTask selectTask) {
        mSelectTaskMap.put(taskType, selectTask);
    }

    private void removeSelectTask(TaskType taskType) {
        mSelectTaskMap.remove(taskType);
    }

    private void initReconnectThread() {
        HandlerThread handlerThread = new HandlerThread(RECONNECT_THREAD);
        handlerThread.start();
        mReconnectHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Null tasks are ignored; posted tasks run one at a time in posting order on the reconnect
     * thread.
     */
    public void postReconnectTask(Runnable task) {
        if (task != null) {
            mReconnectHandler.post(task);
        }
    }

    /**
     * Carries the request through the task and back into this manager's callbacks, which use type
     * to clear the map entry and callback to reach the caller.
     */
    static class UserTaskInfo {
        String inputUrl;
        TaskType type;
        SelectLineCallback callback;
        Handler handler;

        UserTaskInfo(String inputUrl, TaskType type, SelectLineCallback callback, Handler handler) {
            this.inputUrl = inputUrl;
            this.type = type;
            this.callback = callback;
            this.handler = handler;
        }
    }
}
