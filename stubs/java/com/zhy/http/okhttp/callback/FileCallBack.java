/*
 * Stand-in for okhttputils' FileCallBack (see com.zhy.http.okhttp.OkHttpUtils): saves the body as destFileDir/
 * destFileName, reporting progress (0..1) on the main thread, and delivers the File.
 */
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class FileCallBack extends Callback {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onResponse(Object response);

    public abstract void onError(Call call, Exception e);

    public abstract void inProgress(float progress);

    @Override
    public Object parse(Response response) throws Exception {
        File dir = new File(destFileDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        long total = response.body().contentLength();
        long sum = 0;
        byte[] buf = new byte[2048];
        try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(file)) {
            for (int len; (len = in.read(buf)) != -1; ) {
                out.write(buf, 0, len);
                sum += len;
                // When the length is unknown, progress stays 0 in this stub; okhttputils divides
                // by the reported length as it is.
                final float progress = total > 0 ? sum * 1.0f / total : 0;
                OkHttpUtils.runOnMain(() -> inProgress(progress));
            }
        }
        return file;
    }

    @Override
    public void deliver(Object result) {
        onResponse(result);
    }

    @Override
    public void fail(Call call, Exception e) {
        onError(call, e);
    }
}
