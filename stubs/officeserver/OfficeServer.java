/*
 * Stand-in for the office server, written from the app's calls (WebServices, DocumentConverter,
 * the ksoap2 stand-in in stubs/org/ksoap2, FMPDatabase): the app's office server cannot be had,
 * so this small program on the JDK alone takes its place. This file: start-up, HTTPS and the SOAP
 * shell.
 *
 *   java -cp target/classes officeserver.OfficeServer <seedFolder> <dataFolder> [port]
 *
 * When <dataFolder> has no server.json, <seedFolder> (stubs/officeserver/data) is copied into it.
 * The HTTPS key is made with keytool (self-signed, SAN dns:localhost) into <dataFolder>/server.p12,
 * or reused; its certificate is written as PEM to <dataFolder>/server.crt. It then listens on
 * https://localhost:<port> (8443 unless given) and prints one line saying so.
 *
 * POST /MobileWebService-8.1.0/Mobile.asmx takes SOAP 1.2, POST /DocumentConverter/Converter.asmx
 * SOAP 1.1; the method is the local name of the Body's first element, its parameters the text of
 * that element's children (i:nil is null). Answers are untyped result elements in the request
 * element's namespace; errors are SOAP Faults (HTTP 500) whose Reason text the app reads.
 */
package officeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

public final class OfficeServer implements HttpHandler {

    static final String MOBILE = "/MobileWebService-8.1.0/Mobile.asmx";
    static final String CONVERTER = "/DocumentConverter/Converter.asmx";
    static final String SOAP12 = "http://www.w3.org/2003/05/soap-envelope";
    static final String SOAP11 = "http://schemas.xmlsoap.org/soap/envelope/";
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    static final String XSD = "http://www.w3.org/2001/XMLSchema";

    /** The key store only guards this machine's throw-away test key. */
    private static final String KEY_ALIAS = "officeserver";
    private static final char[] KEY_PASSWORD = "officeserver".toCharArray();

    private final Store store;
    private final Methods methods;

    private OfficeServer(Store store) {
        this.store = store;
        this.methods = new Methods(store);
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java officeserver.OfficeServer <seedFolder> <dataFolder> [port]");
            System.exit(2);
        }
        File data = new File(args[1]);
        Store store = new Store(new File(args[0]), data);
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 8443;

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(data)));
        OfficeServer handler = new OfficeServer(store);
        server.createContext(MOBILE, handler);
        server.createContext(CONVERTER, handler);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();

        System.out.println("OfficeServer listening on https://localhost:" + server.getAddress().getPort());
        System.out.flush();
    }

    static void log(String line) {
        System.err.println("OfficeServer: " + line);
    }

    // ---------------------------------------------------------------- HTTPS key

    private static SSLContext sslContext(File data) throws Exception {
        File keyStoreFile = new File(data, "server.p12");
        if (!keyStoreFile.exists()) {
            File keytool = new File(System.getProperty("java.home"), "bin/keytool");
            if (!keytool.canExecute() && System.getenv("JAVA_HOME") != null) {
                keytool = new File(System.getenv("JAVA_HOME"), "bin/keytool");
            }
            ProcessBuilder builder = new ProcessBuilder(keytool.canExecute() ? keytool.getPath() : "keytool",
                    "-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-storetype", "PKCS12",
                    "-keystore", keyStoreFile.getPath(), "-storepass", new String(KEY_PASSWORD),
                    "-keypass", new String(KEY_PASSWORD));
            builder.redirectErrorStream(true);
            Process process = builder.start();
            String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, KEY_PASSWORD);
        }
        Certificate certificate = keyStore.getCertificate(KEY_ALIAS);
        String pem = "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        Files.write(new File(data, "server.crt").toPath(), pem.getBytes(StandardCharsets.US_ASCII));

        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, KEY_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---------------------------------------------------------------- SOAP shell

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            boolean converter = exchange.getHttpContext().getPath().equals(CONVERTER);
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain; charset=utf-8", "SOAP requests are POSTed.");
                return;
            }
            byte[] request = exchange.getRequestBody().readAllBytes();

            Element call;
            boolean soap12;
            Methods.Params params = new Methods.Params();
            try {
                Element envelope = parse(request).getDocumentElement();
                soap12 = SOAP12.equals(envelope.getNamespaceURI());
                if (!"Envelope".equals(envelope.getLocalName()) || !(soap12 || SOAP11.equals(envelope.getNamespaceURI()))) {
                    throw new IOException("not a SOAP envelope");
                }
                Element body = null;
                for (Element child = first(envelope); child != null; child = next(child)) {
                    if ("Body".equals(child.getLocalName()) && envelope.getNamespaceURI().equals(child.getNamespaceURI())) {
                        body = child;
                    }
                }
                call = body == null ? null : first(body);
                if (call == null) {
                    throw new IOException("the Body holds no call");
                }
                for (Element parameter = first(call); parameter != null; parameter = next(parameter)) {
                    String name = parameter.getLocalName();
                    boolean nil = "true".equals(parameter.getAttributeNS(XSI, "nil"));
                    params.values.put(name, nil ? null : parameter.getTextContent());
                    if (parameter.getAttributeNS(XSI, "type").endsWith("base64Binary")) {
                        params.binary.add(name);
                    }
                }
            } catch (Exception e) {
                send(exchange, 400, (converter ? "text/xml" : "application/soap+xml") + "; charset=utf-8",
                        envelope(!converter, fault(!converter, "Sender", "Bad request: " + e.getMessage())));
                log("bad request: " + e.getMessage());
                return;
            }

            String method = call.getLocalName();
            String namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            String contentType = (soap12 ? "application/soap+xml" : "text/xml") + "; charset=utf-8";
            try {
                Object answer;
                synchronized (store) {
                    answer = methods.call(converter, method, params);
                }
                send(exchange, 200, contentType, envelope(soap12, answer(method, namespace, answer)));
                log(method + " " + nz(params.raw("customerID")) + " ok");
            } catch (Methods.Fault e) {
                send(exchange, 500, contentType, envelope(soap12, fault(soap12, "Receiver", e.getMessage())));
                log(method + " " + nz(params.raw("customerID")) + " fault: " + e.getMessage());
            } catch (Exception e) {
                send(exchange, 500, contentType, envelope(soap12, fault(soap12, "Receiver",
                        "Server was unable to process request. ---> " + e)));
                log(method + " " + nz(params.raw("customerID")) + " failed: " + e);
                e.printStackTrace();
            }
        } finally {
            exchange.close();
        }
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static Element first(Node parent) {
        Node node = parent.getFirstChild();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static Element next(Node sibling) {
        Node node = sibling.getNextSibling();
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    /** <MResponse xmlns="ns"><MResult>...</MResult></MResponse>, or an empty MResponse for void. */
    private static String answer(String method, String namespace, Object answer) {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(method).append("Response xmlns=\"").append(escape(namespace).replace("\"", "&quot;")).append('"');
        String result = null;
        if (answer instanceof String && !((String) answer).isEmpty()) {
            result = escape((String) answer);
        } else if (answer instanceof String[]) {
            StringBuilder items = new StringBuilder();
            for (String item : (String[]) answer) {
                items.append("<string>").append(escape(item)).append("</string>");
            }
            result = items.toString();
        } else if (answer instanceof byte[] && ((byte[]) answer).length > 0) {
            result = Base64.getEncoder().encodeToString((byte[]) answer);
        }
        if (result == null) {
            return xml.append("/>").toString();
        }
        return xml.append("><").append(method).append("Result>").append(result)
                .append("</").append(method).append("Result></").append(method).append("Response>").toString();
    }

    private static String fault(boolean soap12, String code, String text) {
        if (soap12) {
            return "<soap:Fault><soap:Code><soap:Value>soap:" + code + "</soap:Value></soap:Code>"
                    + "<soap:Reason><soap:Text xml:lang=\"en\">" + escape(text) + "</soap:Text></soap:Reason></soap:Fault>";
        }
        return "<soap:Fault><faultcode>soap:" + (code.equals("Sender") ? "Client" : "Server") + "</faultcode>"
                + "<faultstring>" + escape(text) + "</faultstring></soap:Fault>";
    }

    private static String envelope(boolean soap12, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + (soap12 ? SOAP12 : SOAP11)
                + "\" xmlns:xsi=\"" + XSI + "\" xmlns:xsd=\"" + XSD + "\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>";
    }

    /** XML text escaping (a carriage return kept as a character reference). */
    private static String escape(String text) {
        StringBuilder out = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '\r': out.append("&#13;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }
}
