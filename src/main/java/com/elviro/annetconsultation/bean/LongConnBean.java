/*
 * Serializable parameter set for opening a long-lived server connection; the getInstance factory
 * fills host, port, token, organization and user, and the getters read them back.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * 长连接参数
 */
public class LongConnBean implements Serializable {
    private String strSvrIp;
    private int nSvrPort;
    private String strToken;
    private String strOrgCode;
    private String strUserID;
    private boolean openLongConn;
    private boolean closeLongConn;

    /**
     * Always sets openLongConn to true, and closeLongConn stays false because no code here assigns
     * it; the implicit public constructor instead gives null strings, port 0 and both flags false.
     */
    public static LongConnBean getInstance(String host, int port, String token, String orgCode, String userId) {
        LongConnBean bean = new LongConnBean();
        bean.strSvrIp = host;
        bean.nSvrPort = port;
        bean.strToken = token;
        bean.strOrgCode = orgCode;
        bean.strUserID = userId;
        bean.openLongConn = true;
        return bean;
    }

    public String getStrSvrIp() {
        return strSvrIp;
    }

    public int getnSvrPort() {
        return nSvrPort;
    }

    public String getStrToken() {
        return strToken;
    }

    public String getStrOrgCode() {
        return strOrgCode;
    }

    public String getStrUserID() {
        return strUserID;
    }

    public boolean isOpenLongConn() {
        return openLongConn;
    }

    public boolean isCloseLongConn() {
        return closeLongConn;
    }

    /**
     * Leaves strToken out of the string form.
     */
    @Override
    public String toString() {
        return "LongConnBean{strSvrIp='" + strSvrIp + "', nSvrPort=" + nSvrPort + ", strOrgCode='" + strOrgCode
                + "', strUserID='" + strUserID + "', openLongConn=" + openLongConn + ", closeLongConn=" + closeLongConn + "}";
    }
}
