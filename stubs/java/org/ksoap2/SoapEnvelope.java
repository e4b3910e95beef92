/*
 * Stand-in for ksoap2-android's SoapEnvelope (not served by a registry): the envelope version and its body,
 * written as SOAP XML and read back from the answer.
 */
package org.ksoap2;

public class SoapEnvelope {
    public static final int VER10 = 100;
    public static final int VER11 = 110;
    public static final int VER12 = 120;
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI1999 = "http://www.w3.org/1999/XMLSchema-instance";
    public static final String XSD1999 = "http://www.w3.org/1999/XMLSchema";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENC2003 = "http://www.w3.org/2003/05/soap-encoding";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The body read from the answer: the first element of the SOAP Body, or a SoapFault. */
    public Object bodyIn;
    public Object bodyOut;
    public final int version;
    public final String env;
    public final String enc;
    public final String xsi;
    public final String xsd;

    public SoapEnvelope(int version) {
        this.version = version;
        if (version == VER10) {
            xsi = XSI1999;
            xsd = XSD1999;
        } else {
            xsi = XSI;
            xsd = XSD;
        }
        if (version < VER12) {
            env = ENV;
            enc = ENC;
        } else {
            env = ENV2003;
            enc = ENC2003;
        }
    }
}
