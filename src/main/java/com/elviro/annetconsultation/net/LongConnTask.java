/*
 * Opens or closes a long-lived connection through the native DcmtkJni calls on an AsyncTask
 * background thread, then reports the outcome on the main thread. startConnect() shows a toast
 * when offline but still executes the task. connect() uses the first bean only: it may close the
 * current connection, then may create a new one, caching the bean under a fixed key when creation
 * returns 0. handleResult() turns the returned code into a message for the optional
 * ResultCallback.
 */
package com.elviro.annetconsultation.net;

import android.content.Context;
import android.os.AsyncTask;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.LongConnBean;
import com.elviro.annetconsultation.callback.ResultCallback;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.LogUtil;
import com.elviro.annetconsultation.util2.NetworkUtil;
import com.elviro.annetconsultation.util2.StringUtil;
import com.elviro.annetconsultation.util2.ToastUtil;

/**
 * 创建长连接类
 */
@SuppressWarnings("rawtypes")
public class LongConnTask<Params> extends AsyncTask<LongConnBean, Void, Integer> {

    /**
     * Optional; when null, codes 500 and -5 are silent and the rest are only logged.
     */
    private ResultCallback callback;

    @Override
    protected Integer doInBackground(LongConnBean... params) {
        return connect(params);
    }

    @Override
    protected void onPostExecute(Integer ret) {
        handleResult(ret);
    }

    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * 初始化长连接
     */
    public final AsyncTask<LongConnBean, Void, Integer> startConnect(LongConnBean... longConnBeans) {
        // Being offline only shows a toast; the task is executed anyway.
        Context context = CCPApplication.getInstance().getApplicationContext();
        if (!NetworkUtil.isConnected(context)) {
            ToastUtil.showToast("网络请求失败");
        }
        // An AsyncTask instance can be executed only once, so each connection attempt needs a new
        // LongConnTask.
        return super.execute(longConnBeans);
    }

    /**
     * 连接
     */
    protected Integer connect(LongConnBean... params) {
        // Stays -1 when the bean asks for neither step or only for closing, because the close
        // result is logged but not returned.
        int ret = -1;
        // params[0] is read without a length check, so at least one argument must be passed.
        LongConnBean longConn = params[0];
        if (longConn == null) {
            ret = 500;
        } else {
            boolean closeLongConn = longConn.isCloseLongConn();
            boolean openLongConn = longConn.isOpenLongConn();
            LogUtil.log("\n" + longConn.toString());
            DcmtkJni dcmtkJni = new DcmtkJni();
            // The same millisecond timestamp string goes to both native calls.
            String timeStamp = "" + System.currentTimeMillis();
            if (closeLongConn) {
                long start = System.currentTimeMillis();
                int result = dcmtkJni.CloseLongConn(longConn.getStrToken(), timeStamp);
                long end = System.currentTimeMillis();
                LogUtil.log("关闭长连接：" + StringUtil.codeToText(result) + "\t耗时：" + (end - start) + "毫秒");
            }
            if (openLongConn) {
                long start = System.currentTimeMillis();
                ret = dcmtkJni.CreateLongConn(longConn.getStrSvrIp(), longConn.getnSvrPort(), longConn.getStrToken(), timeStamp,
                        longConn.getStrOrgCode(), longConn.getStrUserID(), StringUtil.getRandomToken());
                long end = System.currentTimeMillis();
                if (ret == 0) {
                    // Any nonzero create code removes the cached bean, so the cache holds only the
                    // last bean whose create call returned 0.
                    CacheUtil.saveObject(longConn, "lastSuccessLongLink");
                } else {
                    CacheUtil.deleteObject("lastSuccessLongLink");
                }
                LogUtil.log("创建长连接：" + StringUtil.codeToText(ret) + "\t耗时：" + (end - start) + "毫秒");
            }
        }
        return ret;
    }

    /**
     * 处理结果
     */
    protected void handleResult(Integer ret) {
        // 500 comes only from a null bean in connect(); -5 is reported as success without a new
        // connection; otherwise 0 is success and any other code a failure.
        if (500 == ret) {
            // 入参为空
            if (callback != null) {
                callback.onFailure("传入的长连接对象不能为空：" + ret);
            }
        } else if (-5 == ret) {
            // 和当前的长连接相同不需要创建
            if (callback != null) {
                callback.onSuccess("和上次创建的是同一个长连接，不需要再次创建！");
            }
        } else {
            if (callback == null) {
                LogUtil.log("此处切换长连接不需要回调！");
            } else {
                if (ret == 0) {
                    callback.onSuccess("创建长连接成功！");
                } else {
                    callback.onFailure("创建长连接失败！" + ret);
                }
            }
        }
    }
}
