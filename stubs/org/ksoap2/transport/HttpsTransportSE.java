/*
 * Stand-in for ksoap2's HttpsTransportSE. ksoap2 is served by no package registry, so this small
 * replacement was written from this app's callers (WebServices, DocumentConverter). call() POSTs
 * the envelope to https://host:port/file with HttpsURLConnection (SOAP 1.2: Content-Type
 * application/soap+xml with the action; SOAP 1.1: text/xml and a SOAPAction header), with the
 * timeout given for both connecting and reading, and parses the answer (also the error stream of
 * an HTTP error, where a SOAP Fault comes back) into the envelope. Connection, timeout, SSL and
 * host errors are thrown as HttpsURLConnection throws them.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsTransportSE {

    private final String host;
    private final int port;
    private final String file;
    private final int timeout;

    /** timeout in milliseconds. */
    public HttpsTransportSE(String host, int port, String file, int timeout) {
        this.host = host;
        this.port = port;
        this.file = file;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.createRequestData();

        URL url = new URL("https", host, port, file);
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(false);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            if (envelope.version == SoapEnvelope.VER12) {
                connection.setRequestProperty("Content-Type",
                        "application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
            } else {
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            }
            connection.setFixedLengthStreamingMode(request.length);

            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            byte[] response = readAll(in);

            try {
                envelope.parse(new ByteArrayInputStream(response));
            } catch (XmlPullParserException e) {
                if (status >= 400) {
                    throw new IOException("HTTP request failed, HTTP status: " + status);
                }
                throw e;
            }
            // An HTTP error whose answer is an envelope but no Fault.
            if (status >= 400) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
