/*
 * Uploads a local file asynchronously to an object-storage bucket with the OSS SDK. The short
 * overload uses the photo bucket. The full overload builds a new client on every call: its
 * endpoint is ServerConfig.serverUrl, and the bucket's host name goes into the Host header.
 * Progress and the final outcome reach the caller only through the two callbacks it passes.
 */
package com.elviro.annetconsultation.util;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.elviro.annetconsultation.CCPApplication;

/**
 * 阿里云OSS文件上传（服务地址取自 ServerConfig.serverUrl，存储空间由 Host 头指明）
 */
public class FileUploader {

    /** 拍照附件默认存储空间 */
    private static final String PHOTO_BUCKET = "photo-attachment";
    private static final String OSS_HOST = "oss-cn-hangzhou.aliyuncs.com";
    private static final String ACCESS_KEY_ID = "annet-app";
    private static final String ACCESS_KEY_SECRET = "annet-app-secret";

    /**
     * Same as the full overload with PHOTO_BUCKET as the bucket.
     */
    public static void upload(String key, String localPath, OSSProgressCallback<PutObjectRequest> progressCallback,
                              OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        upload(PHOTO_BUCKET, key, localPath, progressCallback, completedCallback);
    }

    public static void upload(String bucket, String key, String localPath, OSSProgressCallback<PutObjectRequest> progressCallback,
                              OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback) {
        ClientConfiguration conf = new ClientConfiguration();
        // The connection goes to serverUrl, while the Host header carries the bucket name joined
        // to OSS_HOST by a dot.
        conf.setIpWithHeader(bucket + "." + OSS_HOST);
        OSSClient client = new OSSClient(CCPApplication.getInstance(), ServerConfig.serverUrl,
                new OSSPlainTextAKSKCredentialProvider(ACCESS_KEY_ID, ACCESS_KEY_SECRET), conf);
        // key is the object's path inside the bucket; localPath is the file that is read and sent.
        PutObjectRequest request = new PutObjectRequest(bucket, key, localPath);
        request.setProgressCallback(progressCallback);
        // Returns at once; success or failure arrives later in completedCallback.
        client.asyncPutObject(request, completedCallback);
    }
}
