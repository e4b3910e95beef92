/*
 * Reads a response body through a native handle: every read goes to readNative, and close releases
 * the handle once. After close the pointer is 0, and further reads throw IOException.
 */
package com.garsadex.ssl.service.https;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取native请求应答体的输入流。
 */
public class HttpInputStream extends InputStream {
    private long mNativePtr;

    public HttpInputStream(long nativePtr) {
        mNativePtr = nativePtr;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // Masking to 0..255 keeps a 0xFF byte from being mistaken for the end-of-stream value -1.
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (mNativePtr == 0) {
            throw new IOException("stream closed");
        }
        return readNative(mNativePtr, buffer, offset, length);
    }

    @Override
    public void close() {
        // Zeroing the pointer makes a second close do nothing and stops later reads from passing a
        // released handle to native code.
        if (mNativePtr != 0) {
            closeNative(mNativePtr);
            mNativePtr = 0;
        }
    }

    private static native int readNative(long ptr, byte[] buffer, int offset, int length);

    private static native void closeNative(long ptr);
}
