/*
 * Stand-in for the Dropbox API server and its sign-in page, written from the app's calls (Dropbox,
 * DropboxView, WorkOrderDropbox, through dropbox-core-sdk 5.4.6): Dropbox's servers cannot be had,
 * so this small program on the JDK alone takes their place for one Dropbox account whose files are
 * real files in a folder. This file: start-up, HTTPS, the sign-in page and the access tokens.
 *
 *   java -cp target/classes dropboxserver.DropboxServer <seedFolder> <dataFolder> [port]
 *
 * When <dataFolder> has no account.properties, <seedFolder> (stubs/dropboxserver/data) is copied
 * into it: account.properties (the account) and files/ (the account's Dropbox). The HTTPS key is
 * made with keytool (self-signed, SAN dns:localhost) into <dataFolder>/server.p12, or reused; its
 * certificate is written as PEM to <dataFolder>/server.crt. It then listens on
 * https://localhost:<port> (9443 unless given) and prints one line saying so.
 *
 * Sign-in (what the SDK's AuthActivity opens in the browser): GET /1/connect?k=<app key>&state=..
 * shows a plain page with the account and an Allow button; POST /1/connect (k, state) issues a new
 * access token, keeps it in <dataFolder>/tokens, and redirects to the app's
 * db-<app key>://1/connect?oauth_token=oauth2:&oauth_token_secret=<token>&uid=<uid>&state=<state>.
 * Every /2/ call must carry "Authorization: Bearer <token>" with a token issued here; others get
 * 401 invalid_access_token. The API calls themselves are in Api.java.
 */
package dropboxserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts an HTTPS server on localhost for one account. main seeds the data folder if it has no
 * account.properties, loads the account, and makes or reuses the keytool key. It then routes
 * /1/connect to the sign-in page, and /2/ to Api once the bearer token is found in the tokens
 * file. Tokens live only in that file: the sign-in POST appends them and each API call reads them
 * back line by line, so they outlast a restart.
 */
public final class DropboxServer {

    /** The key store only guards this machine's throw-away test key. */
    private static final String KEY_ALIAS = "dropboxserver";
    private static final char[] KEY_PASSWORD = "dropboxserver".toCharArray();

    final File data;
    final Properties account = new Properties();
    private final Api api;

    private DropboxServer(File data) throws IOException {
        this.data = data;
        try (Reader in = Files.newBufferedReader(new File(data, "account.properties").toPath(), StandardCharsets.UTF_8)) {
            account.load(in);
        }
        this.api = new Api(this, new File(data, "files"));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: java dropboxserver.DropboxServer <seedFolder> <dataFolder> [port]");
            System.exit(2);
        }
        File data = new File(args[1]);
        if (!new File(data, "account.properties").exists()) {
            copy(new File(args[0]).toPath(), data.toPath());
        }
        int port = args.length > 2 ? Integer.parseInt(args[2]) : 9443;
        DropboxServer dropbox = new DropboxServer(data);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext(data)));
        server.createContext("/1/connect", exchange -> dropbox.handle(exchange, false));
        server.createContext("/2/", exchange -> dropbox.handle(exchange, true));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();

        System.out.println("DropboxServer listening on https://localhost:" + server.getAddress().getPort());
        System.out.flush();
    }

    private void handle(HttpExchange exchange, boolean apiCall) throws IOException {
        try {
            if (!apiCall) {
                signIn(exchange);
            } else if (!tokenIssued(exchange.getRequestHeaders().getFirst("Authorization"))) {
                send(exchange, 401, "application/json", "{\"error_summary\": \"invalid_access_token/\", "
                        + "\"error\": {\".tag\": \"invalid_access_token\"}}");
            } else {
                // All API calls run one at a time under this lock, even though the executor has
                // four threads; the real service answers calls concurrently.
                synchronized (this) {
                    api.call(exchange);
                }
            }
        } catch (Exception e) {
            log(exchange.getRequestURI().getPath() + " failed: " + e);
            send(exchange, 500, "text/plain; charset=utf-8", "Internal server error: " + e);
        } finally {
            exchange.close();
        }
    }

    static void log(String line) {
        System.err.println("DropboxServer: " + line);
    }

    // ---------------------------------------------------------------- sign-in and tokens

    private void signIn(HttpExchange exchange) throws IOException {
        if (exchange.getRequestMethod().equals("GET")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String page = "<!DOCTYPE html><html><head><title>Sign in - Dropbox</title></head><body>"
                    + "<h1>Dropbox</h1><p>An app asks to reach the Dropbox of " + html(account.getProperty("email")) + ".</p>"
                    + "<form method=\"post\" action=\"/1/connect\">"
                    + "<input type=\"hidden\" name=\"k\" value=\"" + html(query.get("k")) + "\">"
                    + "<input type=\"hidden\" name=\"state\" value=\"" + html(query.get("state")) + "\">"
                    + "<button type=\"submit\">Allow</button></form></body></html>";
            send(exchange, 200, "text/html; charset=utf-8", page);
            return;
        }
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String appKey = form.get("k");
        String state = form.get("state");
        // No password or account choice is asked, and the app key is not checked against any
        // registered app; on Dropbox the user signs in and the key must name a real app.
        if (appKey == null || appKey.isEmpty() || state == null || state.isEmpty()) {
            send(exchange, 400, "text/plain; charset=utf-8", "The sign-in needs the app key and the state.");
            return;
        }
        byte[] random = new byte[48];
        new SecureRandom().nextBytes(random);
        String token = Base64.getUrlEncoder().withoutPadding().encodeToString(random);
        // Tokens kept here never expire and cannot be revoked from this server; Dropbox can revoke
        // tokens, and its short-lived ones expire.
        Files.write(new File(data, "tokens").toPath(), (token + "\n").getBytes(StandardCharsets.US_ASCII),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        String location = "db-" + appKey + "://1/connect?oauth_token=" + url("oauth2:") + "&oauth_token_secret=" + url(token)
                + "&uid=" + url(account.getProperty("uid")) + "&state=" + url(state);
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        log("signed in for app " + appKey);
    }

    private boolean tokenIssued(String authorization) throws IOException {
        File tokens = new File(data, "tokens");
        if (authorization == null || !authorization.startsWith("Bearer ") || !tokens.exists()) {
            return false;
        }
        String token = authorization.substring("Bearer ".length()).trim();
        try (Stream<String> lines = Files.lines(tokens.toPath(), StandardCharsets.US_ASCII)) {
            return !token.isEmpty() && lines.anyMatch(token::equals);
        }
    }

    // ---------------------------------------------------------------- HTTPS key

    private static SSLContext sslContext(File data) throws Exception {
        File keyStoreFile = new File(data, "server.p12");
        if (!keyStoreFile.exists()) {
            File keytool = new File(System.getProperty("java.home"), "bin/keytool");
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

    // ---------------------------------------------------------------- helpers

    static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String url(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
