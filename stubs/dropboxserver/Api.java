/*
 * Stand-in for the Dropbox API server, written from the app's calls (DropboxView through
 * dropbox-core-sdk 5.4.6): Dropbox's servers cannot be had, so this small program on the JDK alone
 * takes their place. This file: the API v2 calls the app makes, on real files under
 * <dataFolder>/files (the account's Dropbox; the account has this one namespace, which the app's
 * Dropbox-API-Path-Root header names).
 *
 *   POST /2/users/get_current_account    the account (account.properties) with its root_info
 *   POST /2/files/list_folder            {"path"}: the files and folders in it (has_more false)
 *   POST /2/files/create_folder_v2       {"path"}: makes the folder; 409 path/conflict if it is there
 *   POST /2/files/download               Dropbox-API-Arg {"path","rev"}: the bytes, the metadata in
 *                                        the Dropbox-API-Result header; 409 path/not_found
 *   POST /2/files/upload                 Dropbox-API-Arg {"path","mode":"overwrite"}: writes the
 *                                        body, making the folders on the way (the app's one mode)
 *
 * Paths are case-insensitive as on Dropbox ("/WelsaVio/P-100/a.txt" and its path_lower name one
 * file). A file's rev is its modification time in microseconds and the start of its content's
 * SHA-256, in hex, so every upload of new content gives a new rev; a download naming another rev
 * finds nothing. Route errors are HTTP 409 with
 * {"error_summary", "error"}; malformed calls HTTP 400 with a plain text.
 */
package dropboxserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves the five API v2 routes on real files under the root folder. call checks that the request
 * is a POST, parses the JSON argument from the body or the Dropbox-API-Arg header, and dispatches
 * on the route. Route errors come back as HTTP 409 unions built by tags, and malformed calls as
 * 400. The calls keep no state of their own beyond the files themselves.
 */
final class Api {

    private final DropboxServer server;
    private final File root;

    Api(DropboxServer server, File root) {
        this.server = server;
        this.root = root;
    }

    /** A call the client made wrongly: HTTP 400 with the text. */
    static final class BadRequest extends Exception {
        BadRequest(String message) {
            super(message);
        }
    }

    void call(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring("/2/".length());
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                throw new BadRequest("Calls are POSTed.");
            }
            switch (route) {
                case "users/get_current_account":
                    json(exchange, 200, account());
                    break;
                case "files/list_folder":
                    listFolder(exchange, path(arg(body(exchange))));
                    break;
                case "files/create_folder_v2":
                    createFolder(exchange, path(arg(body(exchange))));
                    break;
                case "files/download":
                    download(exchange, arg(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
                    break;
                case "files/upload":
                    upload(exchange, arg(exchange.getRequestHeaders().getFirst("Dropbox-API-Arg")));
                    break;
                default:
                    DropboxServer.send(exchange, 404, "text/plain; charset=utf-8", "Unknown API function: \"" + route + "\"");
                    return;
            }
            DropboxServer.log(route + " ok");
        } catch (BadRequest e) {
            DropboxServer.send(exchange, 400, "text/plain; charset=utf-8", "Error in call to API function \"" + route + "\": " + e.getMessage());
            DropboxServer.log(route + " bad request: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- the calls

    private Map<String, Object> account() {
        java.util.Properties account = server.account;
        Map<String, Object> name = new LinkedHashMap<>();
        name.put("given_name", account.getProperty("given_name"));
        name.put("surname", account.getProperty("surname"));
        name.put("familiar_name", account.getProperty("given_name"));
        name.put("display_name", account.getProperty("given_name") + " " + account.getProperty("surname"));
        name.put("abbreviated_name", account.getProperty("given_name").substring(0, 1) + account.getProperty("surname").substring(0, 1));
        Map<String, Object> rootInfo = new LinkedHashMap<>();
        rootInfo.put(".tag", "user");
        rootInfo.put("root_namespace_id", account.getProperty("namespace_id"));
        rootInfo.put("home_namespace_id", account.getProperty("namespace_id"));
        Map<String, Object> full = new LinkedHashMap<>();
        full.put("account_id", account.getProperty("account_id"));
        full.put("name", name);
        full.put("email", account.getProperty("email"));
        full.put("email_verified", true);
        full.put("disabled", false);
        full.put("locale", account.getProperty("locale"));
        full.put("referral_link", "https://localhost/referrals/" + account.getProperty("uid"));
        full.put("is_paired", false);
        full.put("account_type", Map.of(".tag", "basic"));
        full.put("root_info", rootInfo);
        full.put("country", account.getProperty("country"));
        return full;
    }

    private void listFolder(HttpExchange exchange, String path) throws IOException {
        File folder = resolve(path);
        if (!folder.exists()) {
            error(exchange, "path", "not_found");
            return;
        }
        if (!folder.isDirectory()) {
            error(exchange, "path", "not_folder");
            return;
        }
        File[] children = folder.listFiles();
        Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        List<Object> entries = new ArrayList<>();
        for (File child : children) {
            entries.add(metadata(child, true));
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("entries", entries);
        result.put("cursor", java.util.Base64.getUrlEncoder().withoutPadding()
                .encodeToString(display(folder).toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8)) + "." + entries.size());
        // has_more is always false here, so the cursor is never continued; Dropbox itself pages
        // long folders and expects list_folder/continue.
        result.put("has_more", false);
        json(exchange, 200, result);
    }

    private void createFolder(HttpExchange exchange, String path) throws IOException, BadRequest {
        File folder = resolve(path);
        if (path.isEmpty()) {
            throw new BadRequest("the root folder cannot be made");
        }
        if (folder.exists()) {
            error(exchange, "path", "conflict", folder.isDirectory() ? "folder" : "file");
            return;
        }
        if (!folder.getParentFile().isDirectory() && folder.getParentFile().exists()) {
            error(exchange, "path", "conflict", "file");
            return;
        }
        if (!folder.mkdirs()) {
            throw new IOException("could not make " + folder);
        }
        json(exchange, 200, Map.of("metadata", metadata(folder, false)));
    }

    private void download(HttpExchange exchange, Map<String, Object> arg) throws IOException, BadRequest {
        File file = resolve(path(arg));
        Object rev = arg.get("rev");
        // Only the file's current rev is found. Dropbox also serves earlier revisions of a file by
        // rev, and this stub keeps none of them, so an older rev gives path/not_found.
        if (!file.isFile() || (rev != null && !rev.equals(rev(file)))) {
            error(exchange, "path", file.isDirectory() ? "not_file" : "not_found");
            return;
        }
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Dropbox-API-Result", Json.write(metadata(file, false)));
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private void upload(HttpExchange exchange, Map<String, Object> arg) throws IOException, BadRequest {
        String path = path(arg);
        File file = resolve(path);
        // Dropbox's upload also takes the modes add and update; here any mode but overwrite is a
        // 400. The other upload arguments, such as autorename, client_modified and mute, are
        // ignored.
        if (!"overwrite".equals(arg.get("mode"))) {
            throw new BadRequest("only the mode \"overwrite\" is taken here");
        }
        File temp = new File(root.getParentFile(), "upload.tmp");
        try (InputStream in = exchange.getRequestBody()) {
            Files.copy(in, temp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        File blocking = path.isEmpty() || file.isDirectory() ? file : null;
        for (File parent = file.getParentFile(); blocking == null && !parent.equals(root); parent = parent.getParentFile()) {
            blocking = parent.isFile() ? parent : null;
        }
        if (blocking != null) {
            temp.delete();
            // UploadError.path is a struct (UploadWriteFailed), so its fields sit beside the tag.
            Map<String, Object> error = new LinkedHashMap<>();
            error.put(".tag", "path");
            error.put("reason", tags("conflict", blocking.isDirectory() ? "folder" : "file"));
            error.put("upload_session_id", "none");
            error(exchange, "path/conflict/" + (blocking.isDirectory() ? "folder" : "file"), error);
            return;
        }
        file.getParentFile().mkdirs();
        Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        file.setLastModified(System.currentTimeMillis());
        json(exchange, 200, metadata(file, false));
    }

    // ---------------------------------------------------------------- files and metadata

    /** The file a Dropbox path names: each part matched without regard to case, else as written. */
    private File resolve(String path) {
        File file = root;
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            File match = new File(file, part);
            String[] names = file.list();
            if (names != null) {
                for (String name : names) {
                    if (name.equalsIgnoreCase(part)) {
                        match = new File(file, name);
                    }
                }
            }
            file = match;
        }
        return file;
    }

    private String display(File file) {
        String relative = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        return relative.isEmpty() ? "" : "/" + relative;
    }

    private Map<String, Object> metadata(File file, boolean tagged) throws IOException {
        Map<String, Object> metadata = new LinkedHashMap<>();
        if (tagged) {
            metadata.put(".tag", file.isDirectory() ? "folder" : "file");
        }
        String display = display(file);
        metadata.put("name", file.getName());
        metadata.put("path_lower", display.toLowerCase(Locale.ROOT));
        metadata.put("path_display", display);
        metadata.put("id", "id:" + hash(display.toLowerCase(Locale.ROOT)).substring(0, 22));
        if (!file.isDirectory()) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String modified = format.format(new Date(file.lastModified()));
            // client_modified is the file's own modification time, the same as server_modified; on
            // Dropbox it is the time the uploading client gave.
            metadata.put("client_modified", modified);
            metadata.put("server_modified", modified);
            metadata.put("rev", rev(file));
            metadata.put("size", file.length());
            metadata.put("is_downloadable", true);
        }
        return metadata;
    }

    private static String rev(File file) throws IOException {
        return String.format("%012x", Files.getLastModifiedTime(file.toPath()).to(TimeUnit.MICROSECONDS))
                + hash(file.toPath()).substring(0, 8);
    }

    private static String hash(java.nio.file.Path file) throws IOException {
        return hash(Files.readAllBytes(file));
    }

    private static String hash(String text) {
        return hash(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String hash(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- requests and answers

    private static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> arg(String json) throws BadRequest {
        if (json == null) {
            throw new BadRequest("the call's argument is missing");
        }
        Object arg = Json.read(json);
        if (!(arg instanceof Map)) {
            throw new BadRequest("the call's argument is not a JSON object");
        }
        return (Map<String, Object>) arg;
    }

    private static String path(Map<String, Object> arg) throws BadRequest {
        Object path = arg.get("path");
        if (!(path instanceof String) || !(((String) path).isEmpty() || ((String) path).startsWith("/"))) {
            throw new BadRequest("\"path\" must be \"\" or start with \"/\"");
        }
        return (String) path;
    }

    private static void json(HttpExchange exchange, int status, Object value) throws IOException {
        DropboxServer.send(exchange, status, "application/json", Json.write(value));
    }

    /** A route error whose unions nest, e.g. ("path", "not_found"): error_summary "path/not_found/". */
    private static void error(HttpExchange exchange, String... tags) throws IOException {
        error(exchange, String.join("/", tags) + "/", tags(tags));
    }

    private static void error(HttpExchange exchange, String summary, Map<String, Object> error) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_summary", summary);
        answer.put("error", error);
        json(exchange, 409, answer);
    }

    /** Nested unions from the outside in: ("path", "not_found") gives {".tag": "path", "path": {".tag": "not_found"}}. */
    private static Map<String, Object> tags(String... tags) {
        Map<String, Object> union = new LinkedHashMap<>();
        union.put(".tag", tags[tags.length - 1]);
        for (int i = tags.length - 2; i >= 0; i--) {
            Map<String, Object> outer = new LinkedHashMap<>();
            outer.put(".tag", tags[i]);
            outer.put(tags[i], union);
            union = outer;
        }
        return union;
    }
}
