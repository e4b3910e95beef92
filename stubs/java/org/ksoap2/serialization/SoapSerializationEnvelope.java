/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by a registry): writes the outgoing
 * SoapObject as an RPC-encoded SOAP body and reads the answer's body into SoapObjects.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET style: the parameters are qualified with the operation's namespace and the root attributes left out. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request document. */
    public String write() {
        SoapObject body = (SoapObject) bodyOut;
        StringBuilder b = new StringBuilder("<v:Envelope xmlns:i=\"").append(xsi).append("\" xmlns:d=\"").append(xsd)
                .append("\" xmlns:c=\"").append(enc).append("\" xmlns:v=\"").append(env).append("\"><v:Header /><v:Body>");
        if (dotNet) {
            b.append('<').append(body.name).append(" xmlns=\"").append(body.namespace).append("\">");
        } else {
            b.append("<n0:").append(body.name).append(" id=\"o0\" c:root=\"1\" xmlns:n0=\"").append(body.namespace).append("\">");
        }
        for (int i = 0; i < body.names.size(); i++) {
            String n = body.names.get(i);
            Object v = body.values.get(i);
            if (v == null) {
                b.append('<').append(n).append(" i:null=\"true\" />");
            } else {
                // Every non-null value is written as an xsd string of its String.valueOf text, so
                // a nested SoapObject or a number gets neither child elements nor a numeric type,
                // unlike ksoap2, which serializes each value by its type.
                b.append('<').append(n).append(" i:type=\"d:string\">").append(escape(String.valueOf(v))).append("</").append(n).append('>');
            }
        }
        b.append(dotNet ? "</" + body.name + ">" : "</n0:" + body.name + ">");
        return b.append("</v:Body></v:Envelope>").toString();
    }

    /** Reads the answer's Envelope element: bodyIn becomes the first body element, or a SoapFault. */
    public void parse(Element envelope) {
        for (Node n = envelope.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "Body".equals(n.getLocalName())) {
                Element first = firstElement(n);
                if (first == null) {
                    bodyIn = null;
                } else if ("Fault".equals(first.getLocalName())) {
                    bodyIn = new SoapFault(childText(first, "faultcode"), childText(first, "faultstring"));
                } else {
                    bodyIn = read(first);
                }
            }
        }
    }

    private static Object read(Element e) {
        if (firstElement(e) == null) {
            // A leaf element comes back here as a plain String, where ksoap2 gives a
            // SoapPrimitive.
            return e.getTextContent();
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                o.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return o;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String childText(Element e, String name) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && name.equals(n.getLocalName())) {
                return n.getTextContent();
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
