/*
 * Wraps a native HTTP request handle behind a chaining Java API. The static get and post methods
 * build the native request and wrap its pointer. Each setter configures that request and returns
 * this, and each getter reads response data from the native side; every instance method except
 * close first calls ensureNotClosed. An optional DataSource, DataTarget, CertificateVerifier and
 * download listener are registered natively with the weak self reference, and the native side then
 * calls the private dispatch methods, which forward to those Java objects. close frees every
 * native handle once, and finalize closes an instance that was never closed and logs where it was
 * created.
 */
package com.garsadex.ssl.service.https;

import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.text.TextUtils;

import com.garsadex.ssl.service.utils.logger.Log;

import java.io.Closeable;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class HttpRequest implements Closeable {

    private static final String TAG = "HttpRequest";

    static {
        // Loads the native library when the class is initialised, before any native method can
        // run.
        System.loadLibrary("garsadex");
    }
    /**
     * When true, the constructor records a Throwable so finalize can log the creation stack of a
     * leaked instance.
     */
    private static final boolean TRACE_CLOSE = true;

    /**
     * Kind tags passed to destroyObjectNative with each handle. Each pointer field is freed with
     * its matching tag, for example mNativeDataTargetPtr with NATIVE_DATA_TARGET.
     */
    private static final int NATIVE_HTTP_REQUEST = 1;
    private static final int NATIVE_DATA_SOURCE = 2;
    private static final int NATIVE_DATA_TARGET = 3;
    private static final int NATIVE_WEAK_REF = 4;
    private static final int NATIVE_CERT_VERIFY = 5;

    public static final int DEFAULT_CONNECT_TIME = 10;
    public static final int DEFAULT_READ_WRITE_TIME = 15;

    /**
     * Set once by close. After that, ensureNotClosed makes every public instance method throw
     * IllegalStateException.
     */
    private boolean mClosed = false;
    private Throwable mStackTrace = null;

    /**
     * The native request this object owns. It is fixed at construction and freed in close.
     */
    private final long mNativePtr;
    // 本对象的native弱引用，供各个回调分发使用
    private final long mNativeWeakSelfPtr;
    // 输入流对象引用
    private HttpInputStream mInputStream;
    // DataSource对象引用
    private DataSource mDataSource;
    /**
     * Stays 0 until a data source is registered. Each new registration frees the handle it
     * replaces.
     */
    private long mNativeDataSourcePtr;
    // DataTarget对象引用
    private DataTarget mDataTarget;
    private long mNativeDataTargetPtr;
    // 证书校验对象引用
    private CertificateVerifier mVerifier;
    private long mNativeCertVerifyPtr;
    // 下载进度通知对象引用
    private DownloadProgressListener mDownloadProgressListener;

    /**
     * Private, so instances come only from get and post. Each instance creates its own weak global
     * reference, which close releases.
     */
    private HttpRequest(final long ptr) {
        // 保存native HttpRequest对象的引用
        mNativePtr = ptr;
        // 创建新的弱引用
        mNativeWeakSelfPtr = createWeakGlobalRefNative(this);
        // 开始跟踪方法栈（如果跟踪开关打开）
        if (TRACE_CLOSE) {
            mStackTrace = new Throwable();
        }
    }

    private static native long getNative(final String url,
                                         final String[] keys,
                                         final String[] values);

    private static native long postNative(final String url,
                                          final String[] keys,
                                          final String[] values);

    private static native void setPostBodyNative(final long ptr,
                                                 final String body);

    private static native void setPostDataNative(final long ptr,
                                                 final byte[] data);

    private static native void setPostFileNative(final long ptr,
                                                 final String[] fileKeys,
                                                 final String[] fileValues);

    private static native long setDataTargetNative(final long ptr,
                                                   final long weakSelfPtr,
                                                   final boolean clear);

    private static native String getHeadersNative(final long ptr);

    private static native String[][] getHeaderListNative(final long ptr);

    private static native String getResponseNative(final long ptr);

    private static native long getResponseCodeNative(final long ptr);

    private static native long getInputStreamNative(final long ptr);

    private static native long setDataSourceNative(final long ptr,
                                                   final long weakSelfPtr,
                                                   final boolean clear);

    private static native String getCookiesNative(final long ptr);

    private static native void setKeepAliveNative(final long ptr,
                                                  final boolean keepAlive);

    private static native void setCookiesNative(final long ptr,
                                                final String cookies);

    private static native void setCertNative(final long ptr, final String cert,
                                             final String certPsw, final int type);

    private static native void setCipherNative(final long ptr,
                                               final String cipherSuite);

    private static native void setFollowRedirectsNative(final long ptr,
                                                        final boolean followRedirects);

    private static native void setConnectTimeoutNative(final long ptr,
                                                       final int timeout);

    private static native void setReadTimeoutNative(final long ptr,
                                                    final int timeout);

    private static native void setRequestHeaderNative(final long ptr,
                                                      final String key, final String value);

    private static native long setCertificateVerifierNative(final long ptr,
                                                            final long weakSelfPtr,
                                                            final boolean clear);

    private static native long createWeakGlobalRefNative(final Object obj);

    private static native void setGMVersionNative(final long ptr, long ver);

    private static native void setDownloadProgressListenerNative(final long ptr,
                                                                 final long weakSelfPtr,
                                                                 final boolean clear);

    private static native void destroyObjectNative(final long ptr,
                                                   final int type);

    /**
     * 创建指定URL的GET请求
     *
     * @param url 必须是有效的URL
     * @return HttpRequest 返回创建的实例，不会为null
     */
    public static HttpRequest get(final String url) {
        return get(url, null);
    }

    /**
     * 创建指定URL的GET请求
     *
     * @param url 必须是有效的URL
     * @param params HTTP请求参数，可为null
     * @return HttpRequest 返回创建的实例，不会为null
     */
    public static HttpRequest get(final String url,
                                  final Map<String, String> params) {

        // An empty or null URL is rejected before any native object is created.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be empty");
        }
        long ptr = 0;

        // 分离请求参数的key、value
        if (null != params && !params.isEmpty()) {
            // Splits the map into two index-aligned arrays, so keys[i] pairs with values[i], in
            // the map's iteration order.
            final int len = params.size();
            String[] keys = new String[len];
            String[] values = new String[len];
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                // A null value is sent as "": {user=a, pwd=null} becomes keys [user, pwd] and
                // values [a, ""].
                if(values[i] == null)
                {
                    values[i] = "";
                }
                i++;
            }
            // 调用native方法创建新的HttpRequest对象
            ptr = getNative(url, keys, values);
        } else {
            // With no parameters, null arrays are passed instead of empty ones.
            ptr = getNative(url, null, null);
        }

        // 创建提供给外界的HttpRequest实例
        return new HttpRequest(ptr);
    }

    /**
     * 创建指定URL的POST请求
     *
     * @param url 必须是有效的URL
     * @return HttpRequest 返回创建的实例，不会为null
     */
    public static HttpRequest post(final String url) {
        return post(url, null);
    }

    /**
     * 创建指定URL的POST请求
     *
     * @param url 必须是有效的URL
     * @param params HTTP请求参数，可为null
     * @return HttpRequest 返回创建的实例，不会为null
     */
    public static HttpRequest post(final String url,
                                   final Map<String, String> params) {
        // Same validation and key/value splitting as get, but the native request is created by
        // postNative.
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url cannot be empty");
        }
        long ptr = 0;

        if (null != params && !params.isEmpty()) {
            // 分离请求参数的key、value
            final int len = params.size();
            String[] keys = new String[len];
            String[] values = new String[len];
            int i = 0;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                keys[i] = entry.getKey();
                values[i] = entry.getValue();
                if(values[i] == null)
                {
                    values[i] = ""; 
                }
                i++;
            }
            // 调用native方法创建新的HttpRequest对象
            ptr = postNative(url, keys, values);
        } else {
            ptr = postNative(url, null, null);
        }

        // 创建提供给外界的HttpRequest实例
        return new HttpRequest(ptr);
    }

    /**
     * 设置POST请求的HTTP BODY，仅适用于POST方法
     *
     * @param body 请求内容，可为null
     * @return HttpRequest 返回当前实例
     * @see #post(String, Map)
     * @see #setPostData(byte[])
     * @see #setPostFile(FileInfo)
     */
    public HttpRequest setPostBody(final String body) {
        ensureNotClosed();
        // A null body is sent as an empty string.
        setPostBodyNative(mNativePtr, null != body ? body : "");
        return this;
    }

    /**
     * 设置POST请求的HTTP BODY，仅适用于POST方法
     *
     * @param data 请求内容，不可为null
     * @return HttpRequest 返回当前实例
     * @see #post(String, Map)
     * @see #setPostBody(String)
     * @see #setPostFile(FileInfo)
     */
    public HttpRequest setPostData(final byte[] data) {
        // The null check runs before the closed check, so a null argument throws
        // NullPointerException even on a closed request.
        checkNotNull(data, "data cannot be null");
        ensureNotClosed();
        setPostDataNative(mNativePtr, data);
        return this;
    }

    /**
     * 设置POST请求的HTTP BODY，仅适用于POST方法
     *
     * @param file 要上传的文件，不可为null
     * @return HttpRequest 返回当前实例
     * @see #post(String, Map)
     * @see #setPostBody(String)
     * @see #setPostData(byte[])
     */
    public HttpRequest setPostFile(FileInfo file) {
        checkNotNull(file, "fileInfo cannot be null");
        ensureNotClosed();
        String[][] files = file.toArrays();
        // files[0] is passed as the key array and files[1] as the value array.
        setPostFileNative(mNativePtr, files[0], files[1]);
        return this;
    }

    /**
     * Called back from the native side through the weak self reference. Without a registered
     * target it only logs an error.
     */
    private void dispatchDataTargetSetSize(final int size) {
        if (null != mDataTarget) {
            mDataTarget.setSize(size);
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
    }

    private void dispatchDataTargetReset() {
        if (null != mDataTarget) {
            mDataTarget.reset();
        } else {
            Log.error(TAG, "DataTarget not exist");
        }
    }

    /**
     * Returns the target's onWrite result, or -1 when no target is registered.
     */
    private int dispatchDataTargetOnWrite(final ByteBuffer buf) {
        if (null != mDataTarget) {
            return mDataTarget.onWrite(buf);
        }
        Log.error(TAG, "DataTarget not exist");
        return -1;
    }

    /**
     * 设置DataTarget接口，请求响应体写入该对象中
     *
     * @param target 用于接受请求响应内容，如果为null则清除目标接口
     * @return HttpRequest 返回当前实例
     * @see #getInputStream
     * @see #getResponseCode
     * @see #getHeaderList
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setDataTarget(final DataTarget target) {
        ensureNotClosed();
        // The clear flag is true when target is null, so the native side drops its target and the
        // returned handle is stored.
        long dataTargetPtr = setDataTargetNative(mNativePtr, mNativeWeakSelfPtr, null == target);
        // If registration fails, the earlier target and its native handle stay in place.
        if (null != target && 0 == dataTargetPtr) {
            Log.error(TAG, "setDataTargetNative failed");
        } else {
            mDataTarget = target;
            // The replaced native handle is freed before its pointer is overwritten; otherwise
            // nothing would still reference it to free it.
            if (0 != mNativeDataTargetPtr) {
                destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
            }
            mNativeDataTargetPtr = dataTargetPtr;
        }
        return this;
    }

    public String getHeaders() {
        ensureNotClosed();
        return getHeadersNative(mNativePtr);
    }

    public Map<String, List<String>> getHeaderList() {
        ensureNotClosed();
        // Each row holds a header name followed by its values. For example, ["Set-Cookie", "a=1",
        // "b=2"] maps Set-Cookie to [a=1, b=2].
        String[][] headerRows = getHeaderListNative(mNativePtr);
        if (null == headerRows) {
            return null;
        }
        Map<String, List<String>> headers = new HashMap<String, List<String>>(
                headerRows.length);
        for (String[] header : headerRows) {
            // The value list is a view over the row's array, so adding or removing elements is not
            // supported. A later row with the same name replaces the earlier one in the map.
            List<String> values = Arrays.asList(header).subList(1,
                    header.length);
            headers.put(header[0], values);
        }
        return headers;

    }

    public String getResponse() {
        ensureNotClosed();
        return getResponseNative(mNativePtr);
    }

    /**
     * 获取服务器响应状态码
     *
     * @return long 返回服务器响应状态码
     */
    public long getResponseCode() {
        ensureNotClosed();
        return getResponseCodeNative(mNativePtr);
    }

    /**
     * 获取包含服务器响应内容的InputStream对象，多次调用返回同一个对象
     *
     * @return InputStream Https请求返回的输入流
     * @throws SFException 创建native输入流失败时抛出
     */
    public InputStream getInputStream() throws SFException {
        ensureNotClosed();
        // The stream is created once and reused by later calls.
        if (null != mInputStream) {
            return mInputStream;
        }
        long ptr = getInputStreamNative(mNativePtr);
        // A native failure throws and caches nothing, so a later call tries again.
        if (0 == ptr) {
            throw new SFException("getInputStreamNative failed");
        }
        mInputStream = new HttpInputStream(ptr);
        return mInputStream;
    }

    /**
     * Reports the source's size to the native side, or -1 when no source is registered.
     */
    private int dispatchDataSourceGetSize() {
        if (null != mDataSource) {
            return mDataSource.getSize();
        }
        Log.error(TAG, "DataSource not exist");
        return -1;
    }

    private int dispatchDataSourceOnRead(final ByteBuffer buf) {
        if (null != mDataSource) {
            return mDataSource.onRead(buf);
        }
        Log.error(TAG, "DataSource not exist");
        return -1;
    }

    /**
     * 设置DataSource接口，请求体从该对象中读取
     *
     * @param dataSource 提供请求体内容的数据源，如果为null则清除数据源
     * @return HttpRequest 返回当前实例
     * @see #post(String, Map)
     * @see #setPostBody(String)
     * @see #setPostFile(FileInfo)
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setDataSource(final DataSource dataSource) {
        ensureNotClosed();
        // Same replace-and-free pattern as setDataTarget: a failed registration keeps the old
        // source, and a success frees the old native handle.
        long dataSourcePtr = setDataSourceNative(mNativePtr, mNativeWeakSelfPtr,
                null == dataSource);
        if (null != dataSource && 0 == dataSourcePtr) {
            Log.error(TAG, "setDataSourceNative failed");
        } else {
            mDataSource = dataSource;
            if (0 != mNativeDataSourcePtr) {
                destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
            }
            mNativeDataSourcePtr = dataSourcePtr;
        }
        return this;
    }

    /**
     * 设置请求证书
     *
     * @param cert     证书，不可为null
     * @param certPsw  证书的密码，为null时使用空字符串
     * @param certType 证书类型，为null时使用{@link CertType#CERT_TYPE_BUS}
     * @return HttpRequest 返回当前实例
     */
    public HttpRequest setCert(final String cert, String certPsw,
                               CertType certType) {
        checkNotNull(cert, "cert cannot be null");
        ensureNotClosed();
        // A missing password becomes "" and a missing type becomes CERT_TYPE_BUS before the native
        // call.
        if (null == certPsw) {
            certPsw = "";
        }
        if (null == certType) {
            certType = CertType.CERT_TYPE_BUS;
        }
        setCertNative(mNativePtr, cert, certPsw, certType.intValue());
        return this;
    }

    /**
     * 获取请求Cookies
     *
     * @return String 返回Cookies
     */
    public String getCookies() {
        ensureNotClosed();
        return getCookiesNative(mNativePtr);
    }

    /**
     * 设置请求Cookies
     *
     * @param cookies Cookies，可为null
     * @return HttpRequest 返回当前实例
     */
    public HttpRequest setCookies(final String cookies) {
        ensureNotClosed();
        setCookiesNative(mNativePtr, null != cookies ? cookies : "");
        return this;
    }

    /**
     * 设置请求Cookies，拼接格式为：key1=value1;key2=value2;key3=value3
     *
     * @param cookies Cookies
     * @return HttpRequest 返回当前实例
     */
    public HttpRequest setCookies(final Map<String, String> cookies) {
        ensureNotClosed();
        // Builds key=value pairs joined by ';'. {a=1, b=2} yields "a=1;b=2" once the trailing ';'
        // is removed.
        StringBuilder builder = new StringBuilder("");
        if (null != cookies && !cookies.isEmpty()) {
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                builder.append(entry.getKey()).append('=');
                builder.append(entry.getValue());
                builder.append(';');
            }
            // Runs only when at least one pair was appended, so the deletion never acts on an
            // empty builder. A null or empty map sends "".
            builder.deleteCharAt(builder.length() - 1);
        }
        setCookiesNative(mNativePtr, builder.toString());
        return this;
    }

    /**
     * 设置是否保持长连接
     *
     * @param keepAlive 传递true表示保持长连接，false则不会
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setKeepAlive(final boolean keepAlive) {
        ensureNotClosed();
        setKeepAliveNative(mNativePtr, keepAlive);
        return this;
    }

    /**
     * 设置请求的密码算法套件
     *
     * @param cipher
     *            密码算法套件字符串，为null时使用空字符串
     */
    @SuppressWarnings("UnusedReturnValue")
	public HttpRequest setCipher(final String cipher)
	{
		ensureNotClosed();
		setCipherNative(mNativePtr, null != cipher ? cipher : "");
		return this;
	}

    /**
     * 通过native方法调用设置国密版本
     *
     * @param ver 国密参数
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setGMVersion(long ver) {
        ensureNotClosed();
        setGMVersionNative(mNativePtr, ver);
        return this;
    }

    /**
     * 设置是否支持服务器重定向
     *
     * @param followRedirects 传递true则支持重定向，反之不支持重定向
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setFollowRedirects(final boolean followRedirects) {
        ensureNotClosed();
        setFollowRedirectsNative(mNativePtr, followRedirects);
        return this;
    }

    /**
     * 设置连接超时时间
     *
     * @param timeout 连接超时时间
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setConnectTimeout(final int timeout) {
        ensureNotClosed();
        setConnectTimeoutNative(mNativePtr, timeout);
        return this;
    }

    /**
     * 设置读取超时时间
     *
     * @param timeout 读取超时时间
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setReadTimeout(final int timeout) {
        ensureNotClosed();
        setReadTimeoutNative(mNativePtr, timeout);
        return this;
    }

    private boolean dispatchCertificateVerifier(SSLSession session) {
        // native未提供会话时，以空会话对象进行校验
        if(null == session)
        {
            // When the native side passes no session, verification runs against a newly created
            // empty SSLSession.
            return mVerifier.verify(new SSLSession());
        }
        return mVerifier.verify(session);
    }

    /**
     * 设置自定义服务端证书校验实现类
     *
     * @param verifier CertificateVerifier接口实现类，传递null将清除该实现
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setCertificateVerifier(
            final CertificateVerifier verifier) {
        ensureNotClosed();
        // Registration follows the same rule as setDataTarget: on failure the previous verifier is
        // kept, and on success the replaced handle is freed.
        long certVerifyPtr = setCertificateVerifierNative(mNativePtr,
                mNativeWeakSelfPtr, null == verifier);
        if (null != verifier && 0 == certVerifyPtr) {
            Log.error(TAG, "setCertificateVerifierNative failed");
        } else {
            mVerifier = verifier;
            if (0 != mNativeCertVerifyPtr) {
                destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
            }
            mNativeCertVerifyPtr = certVerifyPtr;
        }
        return this;
    }

    /**
     * 设置请求头
     *
     * @param name  请求头名称
     * @param value 请求头内容
     * @return HttpRequest 返回当前实例
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setRequestHeader(final String name, final String value) {
        checkNotNull(name, "name cannot be null");
        ensureNotClosed();
        setRequestHeaderNative(mNativePtr, name, null != value ? value : "");
        return this;
    }

    /**
     * 设置下载进度监听对象
     *
     * @param listener 进度监听对象
     * @return 返回HttpRequest对象，本身
     */
    @SuppressWarnings("UnusedReturnValue")
    public HttpRequest setDownloadProgressListener(
            DownloadProgressListener listener) {
        ensureNotClosed();
        // The listener is stored before the native call, and no native handle is kept for it. A
        // null listener sets the clear flag.
        mDownloadProgressListener = listener;
        setDownloadProgressListenerNative(mNativePtr, mNativeWeakSelfPtr,
                null == listener);
        return this;
    }

    /**
     * Returns -1 when no listener is registered, otherwise the listener's result.
     */
    private int dispatchProgressUpdated(final long completed, final long totalSize) {
        if (null == mDownloadProgressListener) {
            Log.error(TAG, "mDownloadProgressListener not exist");
            return -1;
        }
        return mDownloadProgressListener.onProgressUpdated(completed, totalSize);
    }

    /**
     * 关闭HttpRequest实例，并释放占用的资源
     *
     */
    @Override
    public void close() {
        // A second close does nothing, as Closeable asks.
        if (mClosed) {
            return;
        }
        // mClosed is set before anything is freed, so later calls to close return at once and each
        // handle is destroyed only once.
        mClosed = true;
        mStackTrace = null;

        // Releases the weak reference, the data source and data target handles, the request itself
        // and the verifier handle, each with its kind tag.
        destroyObjectNative(mNativeWeakSelfPtr, NATIVE_WEAK_REF);
        destroyObjectNative(mNativeDataSourcePtr, NATIVE_DATA_SOURCE);
        destroyObjectNative(mNativeDataTargetPtr, NATIVE_DATA_TARGET);
        destroyObjectNative(mNativePtr, NATIVE_HTTP_REQUEST);
        destroyObjectNative(mNativeCertVerifyPtr, NATIVE_CERT_VERIFY);
    }

    @Override
    protected void finalize() throws Throwable {
        // An instance collected while still open logs the stack captured at construction and is
        // then closed here.
        if (!mClosed) {
            Log.warn(TAG, "HttpRequest instance not closed, create by ",
                    mStackTrace);
            close();
        }
        super.finalize();
    }

    private void ensureNotClosed() {
        if (mClosed) {
            throw new IllegalStateException("invoke method on a closed object");
        }
    }

    private void ensureNotOnMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new NetworkOnMainThreadException();
        }
    }

    /**
     * Returns the argument unchanged so it can be used inline, and throws NullPointerException
     * with the given message on null.
     */
    private static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }

    /**
     * 下载进度通知接口
     */
    public interface DownloadProgressListener {
        /**
         * 下载进度监听接口
         *
         * @param completed 已经读取的数据
         * @param total     需要读取的数据
         * @return int 处理结果
         */
        int onProgressUpdated(final long completed, final long total);
    }

    /**
     * 自定义数据源接口，为请求提供请求体数据
     */
    public interface DataSource {
        /**
         * 获取数据源的尺寸
         *
         * @return int 返回数据源尺寸
         */
        int getSize();

        /**
         * 读取数据输入接口
         *
         * @param byteBuffer 字节缓冲区
         * @return int 返回读取到的字节数
         */
        int onRead(final ByteBuffer byteBuffer);
    }

    /**
     * 自定义数据输出接口，用于接收HTTP请求得到的数据
     */
    public interface DataTarget {
        /**
         * 设置数据尺寸
         *
         * @param size 数据尺寸
         */
        void setSize(final int size);

        /**
         * 写入数据接口
         *
         * @param buffer 字节缓冲区
         * @return int 返回处理结果
         */
        int onWrite(final ByteBuffer buffer);

        /**
         * 重置DataTarget对象
         */
        void reset();
    }
}
