/*
 * Runs one route selection on its own thread through a native selector handle and turns the
 * outcome into a callback. start creates the thread; run creates the selector from the URL,
 * performs the selection and then destroys the handle. Results pass through
 * dispatchSelectLineSuccess or dispatchSelectLineFailed, which call the Callback directly when no
 * Handler was given, or otherwise store the result and post a shared Runnable. cancel sets a flag
 * checked under the object lock before delivery, removes a pending posted callback and asks native
 * code to stop a live selector. A task can be started only once.
 */
package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.ssl.service.netmonitor.NetworkBean;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.logger.Log;

import java.util.Arrays;

/**
 * 选路任务类
 * 执行一次线路选择，选择完成后调用回调方法
 */
public class LineSelectionTask {
    private static final String TAG = "LineSelectionTask";

    static {
        // Loaded at class initialization, because every native method below depends on this
        // library.
        System.loadLibrary("garsadex");
    }

    interface Callback {
        /**
         * 选路成功回调
         *
         * @param selectResult 选路结果
         * @param isLineChanged 选路结果是否改变
         * @param userTaskInfo 用户任务信息
         */
        void onSelectLineSuccess(LineResult selectResult, boolean isLineChanged, LineSelectManager.UserTaskInfo userTaskInfo);

        /**
         * 选路失败回调
         *
         * @param errorCode 错误码, 详见{@link ErrorCode}
         * @param userTaskInfo 用户任务信息
         */
        void onSelectLineFailed(int errorCode, LineSelectManager.UserTaskInfo userTaskInfo);
    }

    public enum TaskType {
        CONNECT,  // 连接
        LOGIN_FAILED, // 登录失败重连
        NETWORK_CHANGE, // 网络环境发生改变
        CONNECT_FAILED, // 连接失败
        OTHER, // 其它选路情况
    }

    /**
     * 错误码
     */
    public static class ErrorCode {
        public static final int NONE = 0; // 选路成功
        public static final int URL_EMPTY = -1; // url为空
        public static final int NOT_CONN = -2; // 网络连接失败（网络不通或者网络被劫持）
        public static final int NOT_ADDR = -3; // 未输入地址或地址转换失败（SDK内部错误，请提交case）
        public static final int ADDR_FORMAT_ERROR = -4; // url地址格式错误
        public static final int OUT_OF_MEMORY = -5; // 创建选路器失败
        public static final int NAME_RESOLVING_FAILED = -6; // 域名解析失败
    }

    private final String mInputUrl;
    private final Handler mHandler;
    private final Callback mCallback;
    private final NetworkBean mNetworkBean;

    /**
     * Non-zero only while a selector exists; it is written under the object lock so cancel and run
     * agree on whether the handle is live.
     */
    private long mNativeSelector;
    private Thread mThread;
    private LineResult mLineResult;
    private boolean mLineChanged;
    /**
     * Read by mCallbackRunnable on the Handler's thread and set just before each post.
     */
    private int mErrorCode = ErrorCode.NONE;
    private boolean mCanceled;
    private LineSelectManager.UserTaskInfo mUserTaskInfo;

    /**
     * Kept as one instance so cancel can remove a queued delivery from the Handler by identity.
     */
    private final Runnable mCallbackRunnable = new Runnable() {
        @Override
        public void run() {
            if (mErrorCode != ErrorCode.NONE) {
                mCallback.onSelectLineFailed(mErrorCode, mUserTaskInfo);
            } else {
                mCallback.onSelectLineSuccess(mLineResult, mLineChanged, mUserTaskInfo);
            }
        }
    };

    public LineSelectionTask(LineSelectManager.UserTaskInfo userTaskInfo, Callback callback, NetworkBean networkBean) {
        if (userTaskInfo == null || callback == null || networkBean == null) {
            throw new IllegalArgumentException("callback cannot be empty/null");
        }

        mUserTaskInfo = userTaskInfo;
        mInputUrl = userTaskInfo.inputUrl;
        mHandler = userTaskInfo.handler;
        mCallback = callback;
        mNetworkBean = networkBean;
    }

    /**
     * 启动本次选路任务
     */
    public synchronized void start() {
        if (mThread != null) {
            throw new IllegalStateException("cannot start LineSelectionTask twice");
        }

        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LineSelectionTask.this.run();
            }
        });
        mThread.start();
    }

    /**
     * 取消本次选路任务
     *
     * @remarks 取消选路后，将不触发回调
     */
    public synchronized void cancel() {
        mCanceled = true;

        if (mHandler != null) {
            // 删除尚未执行的任务
            mHandler.removeCallbacks(mCallbackRunnable);
        }

        // Zero means no selector was created yet or it was already destroyed, so there is nothing
        // native to stop.
        if (mNativeSelector != 0) {
            // 取消选路任务
            cancelSelectorNative(mNativeSelector);
        }
    }

    private void run() {
        synchronized (this) {
            // If cancel ran before the thread got here, no selector is created and nothing is
            // delivered.
            if (mCanceled) {
                return;
            }
            mNativeSelector = createSelectorNative(mInputUrl);
            // A zero handle means creation failed, reported as OUT_OF_MEMORY.
            if (mNativeSelector == 0L) {
                dispatchSelectLineFailed(ErrorCode.OUT_OF_MEMORY);
                return;
            }
        }
        try {
            // Runs outside the lock so cancel can take the lock and call cancelSelectorNative
            // while selection is in progress; a false return is also reported as OUT_OF_MEMORY.
            boolean success = performLineSelectionNative(mNativeSelector);
            if (!success) {
                Log.error(TAG, "native callback failed");
                dispatchSelectLineFailed(ErrorCode.OUT_OF_MEMORY);
            }
        } finally {
            // 销毁选路任务
            synchronized (this) {
                // Destroying and zeroing under the lock means a concurrent cancel sees either the
                // live handle or zero.
                destroySelectorNative(mNativeSelector);
                mNativeSelector = 0L;
            }
        }
    }

    /**
     * 选路失败
     *
     * @param errorCode 错误码
     */
    private void dispatchSelectLineFailed(int errorCode) {
        Log.error(TAG, "dispatchSelectLineFailed() called with: code = [" + errorCode + "]");

        synchronized (this) {
            // A task cancelled before this point delivers nothing.
            if (mCanceled) {
                return;
            }
        }

        if (mHandler == null) {
            mCallback.onSelectLineFailed(errorCode, mUserTaskInfo);
        } else {
            mErrorCode = errorCode;
            mHandler.post(mCallbackRunnable);
        }
    }

    /**
     * 选路成功
     *
     * @param selectedUrl 选路成功的HTTP URL
     * @param ipUrl 选路成功的HTTP URL，使用IP地址
     * @param type 选路方案
     * @param candidates 所有候选路径
     */
    private void dispatchSelectLineSuccess(String selectedUrl, String ipUrl, int type, String[] candidates) {
        Log.debug(TAG, "dispatchSelectLineSuccess() called with: selectedUrl = [" + selectedUrl + "], ipUrl = [" + ipUrl + "], type = [" + type + "], candidates = [" + Arrays.toString(candidates) + "]");

        // Compared with the cached line before any cache update: cached "a" and selected "b" give
        // true, same string gives false.
        boolean isLineChanged = !TextUtils.equals(selectedUrl,
                NetworkMonitor.getInstance().getCacheSelectLine(mNetworkBean.networkType));
        LineResult lineResult = new LineResult(selectedUrl, type, ipUrl, candidates);

        // Only scheme 2 results enter the cache, and this happens before the cancel check, so a
        // cancelled task can still update it.
        if (type == 2) {
            NetworkMonitor.getInstance().updateCacheNetworkInfo(mInputUrl, lineResult, mNetworkBean);
        }

        synchronized (this) {
            if (mCanceled) {
                return;
            }
        }

        if (mHandler == null) {
            mCallback.onSelectLineSuccess(lineResult, isLineChanged, mUserTaskInfo);
        } else {
            // Fields are set before posting so the shared Runnable takes the success branch with
            // this result.
            mErrorCode = ErrorCode.NONE;
            mLineResult = lineResult;
            mLineChanged = isLineChanged;
            mHandler.post(mCallbackRunnable);
        }
    }

    /**
     * Returns a native handle, or zero when the selector cannot be created.
     */
    private native long createSelectorNative(String inputUrl);

    private native boolean performLineSelectionNative(long nativeSelector);

    private native void cancelSelectorNative(long nativeSelector);

    private native void destroySelectorNative(long nativeSelector);
}
