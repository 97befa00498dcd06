/*
 * Stand-in for the office server, written from the app's calls (WebServices, FMPDatabase): the
 * app's office server cannot be had, so this small program on the JDK alone takes its place.
 * This file: the data folder. server.json (password key, global settings, weather table), one
 * <CUSTOMERID>.json per company (logins, settings, tables, change counter), files the office
 * provides under <CUSTOMERID>/<kind>/, and everything received under received/.
 *
 * Change tracking: a company file holds its counter "lastTS" and a "ts" per table. When the file
 * changes on disk (someone edited it), it is read again and every table whose columns, key or rows
 * differ from what the server had, and the settings, count as changed: they get ts = counter + 1
 * and the counter moves on; the file is written back with the new numbers. Transfers do the same
 * for the tables they write.
 */
package officeserver;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Stream;

final class Store {

    /** A company: its file, the data read from it, and what the file held when last seen. */
    static final class Company {
        final File file;
        Map<String, Object> root;
        String text;
        long modified = -1;
        long size = -1;

        Company(File file) {
            this.file = file;
        }

        String id() {
            return str(root.get("customerID"));
        }

        String name() {
            return str(root.get("name"));
        }

        int counter() {
            return intOf(root.get("lastTS"), 0);
        }

        Map<String, Object> tables() {
            Map<String, Object> tables = map(root.get("tables"));
            if (tables == null) {
                tables = new LinkedHashMap<String, Object>();
                root.put("tables", tables);
            }
            return tables;
        }

        Map<String, Object> settings() {
            Map<String, Object> settings = map(root.get("settings"));
            return settings == null ? new LinkedHashMap<String, Object>() : settings;
        }

        boolean hasSerial(String serial) {
            for (Object known : list(root.get("serialNumbers"))) {
                if (serial != null && serial.trim().equalsIgnoreCase(str(known))) {
                    return true;
                }
            }
            return false;
        }

        /** The login record of an employee, or null. */
        Map<String, Object> employee(String employeeID) {
            for (Object item : list(root.get("employees"))) {
                Map<String, Object> employee = map(item);
                if (employee != null && employeeID != null
                        && employeeID.trim().equalsIgnoreCase(str(employee.get("EmployeeID")))) {
                    return employee;
                }
            }
            return null;
        }
    }

    final File data;
    final File received;
    private final File serverFile;
    private Map<String, Object> server = new LinkedHashMap<String, Object>();
    private long serverModified = -1;
    private long serverSize = -1;
    /** Companies by upper-case customer ID. */
    private final Map<String, Company> companies = new LinkedHashMap<String, Company>();

    Store(File seed, File data) throws IOException {
        this.data = data;
        this.serverFile = new File(data, "server.json");
        if (!serverFile.exists()) {
            copyTree(seed.toPath(), data.toPath());
        }
        received = new File(data, "received");
        if (!received.isDirectory() && !received.mkdirs()) {
            throw new IOException("Cannot make " + received);
        }
        server();
        scan();
    }

    private static void copyTree(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) {
            throw new IOException("No seed folder " + from);
        }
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

    // ---------------------------------------------------------------- server.json

    /** server.json, read again when it changed on disk. */
    synchronized Map<String, Object> server() throws IOException {
        if (serverFile.lastModified() != serverModified || serverFile.length() != serverSize) {
            serverModified = serverFile.lastModified();
            serverSize = serverFile.length();
            try {
                server = map(Json.parse(read(serverFile)));
            } catch (RuntimeException e) {
                OfficeServer.log("cannot read " + serverFile + ": " + e.getMessage());
            }
        }
        return server;
    }

    // ---------------------------------------------------------------- companies

    /** The company with this customer ID (any case), brought up to date with its file; or null. */
    synchronized Company company(String customerID) throws IOException {
        if (customerID == null || customerID.trim().isEmpty()) {
            return null;
        }
        String key = customerID.trim().toUpperCase(Locale.ROOT);
        Company company = companies.get(key);
        if (company == null) {
            scan();
            company = companies.get(key);
        } else {
            refresh(company);
        }
        return company != null && key.equalsIgnoreCase(company.id()) ? company : null;
    }

    /** Reads the company files not known yet. */
    private void scan() throws IOException {
        File[] files = data.listFiles((dir, name) -> name.endsWith(".json") && !name.equals("server.json"));
        if (files == null) {
            return;
        }
        for (File file : files) {
            boolean known = false;
            for (Company company : companies.values()) {
                known |= company.file.equals(file);
            }
            if (!known) {
                Company company = new Company(file);
                refresh(company);
                if (company.root != null && company.id() != null) {
                    companies.put(company.id().toUpperCase(Locale.ROOT), company);
                }
            }
        }
    }

    /** Reads a company file again when it changed on disk, and gives changed tables a new ts. */
    private void refresh(Company company) throws IOException {
        File file = company.file;
        if (file.lastModified() == company.modified && file.length() == company.size) {
            return;
        }
        company.modified = file.lastModified();
        company.size = file.length();
        String text = read(file);
        if (text.equals(company.text)) {
            return;
        }
        company.text = text;
        Map<String, Object> fresh;
        try {
            fresh = map(Json.parse(text));
        } catch (RuntimeException e) {
            OfficeServer.log("cannot read " + file + ": " + e.getMessage());
            return;
        }
        if (fresh == null) {
            OfficeServer.log("cannot read " + file + ": not a JSON object");
            return;
        }

        boolean first = company.root == null;
        Map<String, Object> oldTables = first ? new LinkedHashMap<String, Object>() : company.tables();
        int counter = Math.max(intOf(fresh.get("lastTS"), 0), first ? 0 : company.counter());
        int next = counter + 1;
        boolean changed = false;

        Map<String, Object> tables = map(fresh.get("tables"));
        if (tables != null) {
            for (Map.Entry<String, Object> entry : tables.entrySet()) {
                Map<String, Object> table = map(entry.getValue());
                if (table == null) {
                    continue;
                }
                Map<String, Object> before = map(oldTables.get(entry.getKey()));
                boolean same = first ? table.containsKey("ts")
                        : before != null && content(before).equals(content(table));
                if (!same) {
                    table.put("ts", num(next));
                    changed = true;
                } else if (!first) {
                    table.put("ts", before.get("ts"));
                }
            }
        }
        if (!first && !Json.write(company.root.get("settings")).equals(Json.write(fresh.get("settings")))) {
            changed = true;
        }
        for (Object item : list(fresh.get("notifications"))) {
            Map<String, Object> notification = map(item);
            if (notification != null && !notification.containsKey("ts")) {
                notification.put("ts", num(next));
                changed = true;
            }
        }

        fresh.put("lastTS", num(changed ? next : counter));
        company.root = fresh;
        if (changed) {
            save(company);
        }
    }

    private static String content(Map<String, Object> table) {
        return Json.write(table.get("key")) + Json.write(table.get("columns")) + Json.write(table.get("rows"));
    }

    /** Writes a company file back (through a temporary file, so a reader never sees half of it). */
    synchronized void save(Company company) throws IOException {
        String text = Json.pretty(company.root);
        File temp = new File(company.file.getParentFile(), "." + company.file.getName() + ".tmp");
        Files.write(temp.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Files.move(temp.toPath(), company.file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                StandardCopyOption.ATOMIC_MOVE);
        company.text = text;
        company.modified = company.file.lastModified();
        company.size = company.file.length();
    }

    /**
     * Writes rows into a company's table: a row replaces the row with the same key (the table's
     * "key" columns, else its first column), else it is added. Columns the table lacks are added;
     * Transmitted is the app's own flag and is not kept. The table gets ts. Returns the rows written.
     */
    synchronized int upsert(Company company, String name, List<Object> columns, List<Object> rows, int ts) {
        Map<String, Object> tables = company.tables();
        Map<String, Object> table = map(tables.get(name));
        if (table == null) {
            table = new LinkedHashMap<String, Object>();
            table.put("ts", num(ts));
            table.put("columns", new ArrayList<Object>());
            table.put("rows", new ArrayList<Object>());
            tables.put(name, table);
        }
        List<Object> known = list(table.get("columns"));
        List<Object> have = list(table.get("rows"));
        table.put("columns", known);
        table.put("rows", have);

        int[] at = new int[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            String column = str(columns.get(i));
            at[i] = column == null || column.equalsIgnoreCase("Transmitted") ? -1 : column(known, column);
            if (at[i] < 0 && column != null && !column.equalsIgnoreCase("Transmitted")) {
                known.add(column);
                for (Object row : have) {
                    list(row).add(null);
                }
                at[i] = known.size() - 1;
            }
        }
        List<Integer> key = new ArrayList<Integer>();
        for (Object column : list(table.get("key"))) {
            int index = column(known, str(column));
            if (index >= 0) {
                key.add(index);
            }
        }
        if (key.isEmpty()) {
            key.add(0);
        }

        int written = 0;
        for (Object item : rows) {
            List<Object> row = list(item);
            List<Object> values = new ArrayList<Object>(Collections.nCopies(known.size(), null));
            for (int i = 0; i < at.length && i < row.size(); i++) {
                if (at[i] >= 0) {
                    values.set(at[i], text(row.get(i)));
                }
            }
            List<Object> target = null;
            for (Object existing : have) {
                List<Object> old = list(existing);
                boolean match = true;
                for (int index : key) {
                    match &= Objects.equals(text(index < old.size() ? old.get(index) : null), values.get(index));
                }
                if (match) {
                    target = old;
                    break;
                }
            }
            if (target == null) {
                have.add(values);
            } else {
                while (target.size() < known.size()) {
                    target.add(null);
                }
                for (int i = 0; i < at.length && i < row.size(); i++) {
                    if (at[i] >= 0) {
                        target.set(at[i], values.get(at[i]));
                    }
                }
            }
            written++;
        }
        // A table whose data file names a "counter" column numbers the rows that came without a
        // number (0 or none): a work order made on a phone gets the company's next number here.
        int counter = column(known, str(table.get("counter")));
        if (counter >= 0) {
            int last = 0;
            for (Object row : have) {
                last = Math.max(last, intOf(list(row).get(counter), 0));
            }
            for (Object row : have) {
                if (intOf(list(row).get(counter), 0) == 0) {
                    list(row).set(counter, Integer.toString(++last));
                }
            }
        }
        table.put("ts", num(ts));
        return written;
    }

    private static int column(List<Object> columns, String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (name != null && name.equalsIgnoreCase(str(columns.get(i)))) {
                return i;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- files

    /**
     * Saves a request under received/ as <method>-<customer>-<n>.txt, one "name=value" line per
     * field, n the first number not used yet. Returns the file.
     */
    synchronized File record(String method, String customer, Map<String, String> fields) throws IOException {
        String prefix = method + "-" + safe(customer == null || customer.isEmpty() ? "none" : customer) + "-";
        int n = 1;
        while (new File(received, prefix + n + ".txt").exists()) {
            n++;
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue() == null ? "" : field.getValue()).append('\n');
        }
        File file = new File(received, prefix + n + ".txt");
        Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Saves received bytes under received/<name>. */
    synchronized File saveReceived(String name, byte[] bytes) throws IOException {
        File file = new File(received, safe(name));
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Saves an upload as received/<CUSTOMER>/<kind>/<name>. With append the bytes go on the end of
     * what is there (later segments of one document).
     */
    synchronized File saveUpload(Company company, String kind, String name, byte[] bytes, boolean append)
            throws IOException {
        File folder = new File(new File(received, safe(company.id())), kind);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        File file = new File(folder, safe(name));
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            if (!append) {
                out.setLength(0);
            }
            out.seek(out.length());
            out.write(bytes);
        }
        return file;
    }

    /**
     * A file of a company: received/<CUSTOMER>/<kind>/<name> (uploads), else
     * <CUSTOMER>/<kind>/<name> in the data folder (files the office provides); when neither
     * exists, a file there with the same name before its extension. Null when there is none.
     */
    synchronized File find(Company company, String kind, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File[] folders = {
                new File(new File(received, safe(company.id())), kind),
                new File(new File(data, safe(company.id())), kind) };
        String wanted = safe(name);
        for (File folder : folders) {
            File file = new File(folder, wanted);
            if (file.isFile()) {
                return file;
            }
        }
        String base = baseName(wanted);
        for (File folder : folders) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && baseName(file.getName()).equals(base)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    private static String baseName(String name) {
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** A file name made of the name's letters, digits and . _ - ~ (others become _). */
    static String safe(String name) {
        StringBuilder out = new StringBuilder();
        for (char c : (name == null ? "" : name).toCharArray()) {
            out.append(Character.isLetterOrDigit(c) || c == '.' || c == '_' || c == '-' || c == '~' ? c : '_');
        }
        String safe = out.toString();
        return safe.isEmpty() || safe.startsWith(".") ? "_" + safe : safe;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- JSON helpers

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object value) {
        return value instanceof List ? (List<Object>) value : new ArrayList<Object>();
    }

    static String str(Object value) {
        return value == null ? null : value.toString();
    }

    /** A table value as the app receives it: a string, or null. */
    static String text(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return str(value);
    }

    static int intOf(Object value, int otherwise) {
        try {
            return value == null ? otherwise : (int) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    static Json.Num num(int value) {
        return new Json.Num(Integer.toString(value));
    }
}
