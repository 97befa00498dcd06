/*
 * Stand-in for ksoap2's SoapEnvelope. ksoap2 is served by no package registry, so this small
 * replacement was written from this app's callers (WebServices, DocumentConverter). It writes a
 * SOAP 1.1 or 1.2 envelope around the body that a subclass writes, and reads the answer's
 * envelope, turning a SOAP Fault into an IOException whose message holds "SoapFault", the fault
 * code and the fault text.
 */
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {

    public static final int VER11 = 110;
    public static final int VER12 = 120;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENV2003 = "http://www.w3.org/2003/05/soap-envelope";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** VER11 or VER12. */
    public final int version;
    /** Envelope namespace of the version. */
    public final String env;
    /** Written as v:encodingStyle on the request element when set. */
    public String encodingStyle;
    /** The request object, written into the Body. */
    public Object bodyOut;
    /** The first element of the answer's Body, or null when the Body is empty. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
        this.env = version == VER12 ? ENV2003 : ENV;
    }

    /** Writes the element(s) that go into the Body. */
    protected abstract void writeBody(StringBuilder xml) throws IOException;

    /** Reads the Body's first element; the parser stands on its start tag. */
    protected abstract Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException;

    /** The whole request document, UTF-8 encoded. */
    public byte[] createRequestData() throws IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:v=\"").append(env)
                .append("\" xmlns:i=\"").append(XSI)
                .append("\" xmlns:d=\"").append(XSD)
                .append("\" xmlns:c=\"").append(ENC).append("\">");
        xml.append("<v:Header />");
        xml.append("<v:Body>");
        writeBody(xml);
        xml.append("</v:Body></v:Envelope>");
        return xml.toString().getBytes("UTF-8");
    }

    /** Reads an answer document into bodyIn; a Fault is thrown as an IOException. */
    public void parse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(in, null);

        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, env, "Envelope");
        parser.nextTag();
        if (parser.getEventType() == XmlPullParser.START_TAG && env.equals(parser.getNamespace())
                && "Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, env, "Body");

        bodyIn = null;
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            if (env.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
                throw readFault(parser);
            }
            bodyIn = readBody(parser);
        }
    }

    /** SOAP 1.1 faultcode/faultstring, SOAP 1.2 Code/Value and Reason/Text. */
    private IOException readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
        String code = null;
        String reason = null;
        int depth = parser.getDepth();
        String element = null;
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                element = parser.getName();
            } else if (parser.getEventType() == XmlPullParser.END_TAG) {
                element = null;
            } else if (parser.getEventType() == XmlPullParser.TEXT && element != null) {
                String text = parser.getText().trim();
                if (code == null && ("faultcode".equals(element) || "Value".equals(element))) {
                    code = text;
                } else if (reason == null && ("faultstring".equals(element) || "Text".equals(element))) {
                    reason = text;
                }
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
        return new IOException("SoapFault " + code + ": " + reason);
    }

    /** Skips the element the parser stands on, with everything inside it. */
    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        while (!(parser.next() == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
    }

    /** XML text and attribute escaping. */
    protected static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
