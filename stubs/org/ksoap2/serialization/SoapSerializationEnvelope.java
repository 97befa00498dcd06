/*
 * Stand-in for ksoap2's SoapSerializationEnvelope. ksoap2 is served by no package registry, so
 * this small replacement was written from this app's callers (WebServices, DocumentConverter).
 * It writes the SoapObject request with typed parameters (xsi types; byte[] through a registered
 * MarshalBase64; null as i:nil) and reads the answer into SoapObject / SoapPrimitive trees:
 * an element with child elements becomes a SoapObject, one with text a SoapPrimitive, an empty
 * one an empty SoapObject, an i:nil one null.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /**
     * .NET (ASMX) style: the request element declares its namespace as the default one, so the
     * parameters are qualified with it. Otherwise the request element carries a prefix and the
     * parameters have no namespace.
     */
    public boolean dotNet;

    final List<MarshalBase64> marshals = new ArrayList<MarshalBase64>();

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The answer's result: null when the response element is empty, its only child when it has
     * one, the whole response element when it has several.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return bodyIn;
        }
        SoapObject response = (SoapObject) bodyIn;
        if (response.getPropertyCount() == 0) {
            return null;
        }
        if (response.getPropertyCount() == 1) {
            return response.getProperty(0);
        }
        return response;
    }

    @Override
    protected void writeBody(StringBuilder xml) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        String tag = dotNet ? request.name : "n0:" + request.name;
        xml.append('<').append(tag);
        xml.append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append('"');
        if (encodingStyle != null) {
            xml.append(" v:encodingStyle=\"").append(escape(encodingStyle)).append('"');
        }
        xml.append('>');
        for (int i = 0; i < request.getPropertyCount(); i++) {
            writeProperty(xml, request.propertyNames.get(i), request.propertyValues.get(i));
        }
        xml.append("</").append(tag).append('>');
    }

    private void writeProperty(StringBuilder xml, String name, Object value) throws IOException {
        if (value == null) {
            xml.append('<').append(name).append(" i:nil=\"true\" />");
            return;
        }
        String type;
        String text;
        if (value instanceof String) {
            type = "string";
            text = (String) value;
        } else if (value instanceof Integer) {
            type = "int";
            text = value.toString();
        } else if (value instanceof Long) {
            type = "long";
            text = value.toString();
        } else if (value instanceof Boolean) {
            type = "boolean";
            text = value.toString();
        } else if (value instanceof Double) {
            type = "double";
            text = value.toString();
        } else if (value instanceof Float) {
            type = "float";
            text = value.toString();
        } else {
            MarshalBase64 marshal = null;
            for (MarshalBase64 m : marshals) {
                if (marshal == null && m.canWrite(value)) {
                    marshal = m;
                }
            }
            if (marshal == null) {
                throw new IOException("Cannot serialize " + name + ": " + value.getClass().getName());
            }
            type = marshal.typeName();
            text = marshal.write(value);
        }
        xml.append('<').append(name).append(" i:type=\"d:").append(type).append("\">");
        xml.append(escape(text));
        xml.append("</").append(name).append('>');
    }

    @Override
    protected Object readBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        return readElement(parser);
    }

    private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
        String namespace = parser.getNamespace();
        String name = parser.getName();
        if ("true".equals(parser.getAttributeValue(XSI, "nil"))) {
            skip(parser);
            return null;
        }
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(namespace, name);
                }
                String childName = parser.getName();
                object.addProperty(childName, readElement(parser));
            } else if (parser.getEventType() == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document", parser, null);
            }
        }
        if (object != null) {
            return object;
        }
        if (text.length() == 0) {
            return new SoapObject(namespace, name);
        }
        return new SoapPrimitive(text.toString());
    }
}
