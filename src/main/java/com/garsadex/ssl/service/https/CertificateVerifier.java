/*
 * Callback that receives an SSLSession and returns a boolean verdict on the server certificate.
 */
package com.garsadex.ssl.service.https;

/**
 * 服务器证书校验回调。
 */
public interface CertificateVerifier {
    boolean verify(SSLSession session);
}
