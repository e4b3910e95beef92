package com.garsadex.ssl.service.https;

/**
 * 交给{@link CertificateVerifier}校验的会话信息。
 */
public class SSLSession {
    /** 服务器证书（PEM），native未提供时为null */
    public String peerCertificate;
}
