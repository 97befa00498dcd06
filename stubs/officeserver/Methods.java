/*
 * Stand-in for the office server, written from the app's calls (WebServices, DocumentConverter,
 * Login.EncryptPassword, FMPDatabase): the app's office server cannot be
 * had, so this small program on the JDK alone takes its place. This file: the SOAP methods, each
 * answering from the data folder (Store) or from what was received before.
 *
 * An answer is null (void), a String (a primitive), a String[] (an array of strings) or a byte[]
 * (base64; an empty one is void). A Fault becomes a SOAP Fault whose text the app reads.
 */
package officeserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static officeserver.Store.intOf;
import static officeserver.Store.list;
import static officeserver.Store.map;
import static officeserver.Store.str;
import static officeserver.Store.text;

final class Methods {

    /** An error the app is told about in a SOAP Fault (Reason text = the message). */
    static final class Fault extends RuntimeException {
        Fault(String message) {
            super(message);
        }
    }

    /** The parameters of a call: the text of each child element of the method element. */
    static final class Params {
        final Map<String, String> values = new LinkedHashMap<String, String>();
        final Set<String> binary = new HashSet<String>();

        /** The text as sent (null for i:nil or a missing parameter). */
        String raw(String name) {
            return values.get(name);
        }

        /** The text percent-decoded (the app Uri.encodes it). */
        String dec(String name) {
            return percentDecode(raw(name));
        }

        /** The base64 text decoded, whitespace ignored; null for i:nil. */
        byte[] bytes(String name) {
            String text = raw(name);
            return text == null ? null : Base64.getMimeDecoder().decode(text);
        }
    }

    /** Login.EncryptPassword's fixed IV. */
    private static final String PASSWORD_IV = "5BE9C999471D1043";
    private static final int SEGMENT = 1000000;
    private static final DateTimeFormatter DIARY_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy");

    private final Store store;

    Methods(Store store) {
        this.store = store;
    }

    Object call(boolean converter, String method, Params p) throws Exception {
        if (converter) {
            if (method.equals("FlattenPDFFile")) {
                record(method, p.raw("customerID"), p);
                return null;
            }
            throw new Fault("Unknown method " + method);
        }
        switch (method) {
            case "Login": return login(p);
            case "CheckConnection": return "true";
            case "CheckForUpdatesJSON": return checkForUpdates(p);
            case "CheckForAvailableUpdates": {
                Store.Company c = company(p);
                foreman(c, p.dec("foremanID"));
                return c.counter() > intOf(p.raw("lastTS"), 0) ? "true" : "false";
            }
            case "CheckIfReloadIsFaster": {
                // Only when the phone's counter is ahead of the server's (its data came from
                // data this server no longer has) is a whole reload the way to go.
                Store.Company c = company(p);
                foreman(c, p.dec("foremanID"));
                return intOf(p.raw("lastTS"), 0) > c.counter() ? "true" : "false";
            }

            case "TransferData": return transferDiary(p);
            case "FMPMobileDispatchTransferData":
            case "FMPMaintenanceEmployeeTimeTransferData":
            case "FMPMaintenanceTransferData":
            case "FMPMobileHaulTransferData":
            case "FMPMobileDispatchEquipmentRequestsTransferData":
            case "FMPMobileDispatchEquipmentAvailabilityTransferData":
            case "TransferDataContacts":
                return transferTables(method, p);

            case "UploadImage": return uploadImage(p);
            case "UploadMaintenanceWorkOrderImage": return uploadWorkOrderImage(p);
            case "UploadDailyDiaryImage": return upload(p, "DailyDiaryImages", p.raw("imageID"), "imageBytes", false);
            case "UploadFormFieldImageEntries": return upload(p, "FormFieldImages", p.raw("imageID"), "imageBytes", false);
            case "UploadDailyDiaryDocument":
                // segment 0 starts the file, later segments go on its end.
                return upload(p, "DailyDiaryDocuments", p.raw("documentEntryID") + nz(p.raw("fileExtension")),
                        "fileBytes", intOf(p.raw("segment"), 0) > 0);
            case "SaveDocumentSignature":
                return upload(p, "DocumentSignatures", p.raw("documentEntryID") + "-" + p.dec("employeeID"),
                        "signature", false);
            case "UploadChangeOrderSignature": {
                Object answer = upload(p, "ChangeOrderSignatures", p.raw("uniqueID"), "signatureBytes", false);
                record(method, p.raw("customerID"), p, "foremanID", "projectID", "costCodeID", "costCodeDescription",
                        "unit", "reason", "changeOrderRequestedBy");
                if ("true".equals(answer)) {
                    // The office adds the signed change order's cost code to the project.
                    Store.Company c = company(p);
                    int ts = c.counter() + 1;
                    store.upsert(c, "CostCodes", columns("ProjectID", "CostCodeID", "Description", "Unit", "PlanQuantity",
                            "PreviousQuantity", "ChangeOrder"), rows(row(p.dec("projectID"), p.dec("costCodeID"),
                            p.dec("costCodeDescription"), p.dec("unit"), number(p.raw("planQuantity")), "0", "1")), ts);
                    c.root.put("lastTS", Store.num(ts));
                    store.save(c);
                }
                return answer;
            }
            case "SaveMaintenanceEmployeeTimeSignature": {
                // foremanID carries the mechanic whose time card is signed.
                Store.Company c = company(p);
                byte[] bytes = p.bytes("signature");
                if (bytes == null || bytes.length == 0) {
                    return "false";
                }
                store.saveUpload(c, "MaintenanceTimeCardSignatures", p.dec("foremanID") + "-" + p.dec("entryDate"),
                        bytes, false);
                return "true";
            }

            case "GetImage": return download(p, "Images", p.raw("fileName"));
            case "GetDailyDiaryImage": return download(p, "DailyDiaryImages", p.raw("fileName"));
            case "GetFormFieldImage": return download(p, "FormFieldImages", p.raw("fileName"));
            case "GetMaintenanceWOImage": return download(p, "MaintenanceWOImages", p.raw("fileName"));
            case "GetDocument":
                return segment(download(p, "Documents", p.raw("fileName")), intOf(p.raw("segment"), 0));
            case "GetDailyDiaryDocument":
                return segment(download(p, "DailyDiaryDocuments", p.raw("fileName")), intOf(p.raw("segment"), 0));
            case "GetDocumentSignature":
                return download(p, "DocumentSignatures", p.raw("documentEntryID") + "-" + p.dec("employeeID"));
            case "GetEquipmentClassIcon": return download(p, "EquipmentClassIcons", p.raw("equipmentClassUniqueID"));

            case "PopulateProductionSummary": return productionSummary(p);
            case "GetWeather":
            case "GetHistoricWeather":
                return weather(p);

            case "SendErrorWithLogAndroid":
                record(method, p.raw("customerID"), p, "productID", "userID", "version", "errorDescription",
                        "errorMessage", "log");
                return null;
            case "SendUntransmitRequest": {
                Store.Company c = company(p);
                foreman(c, p.dec("foremanID"));
                record(method, c.id(), p, "dailyDiaryID", "projectID", "foremanID");
                return null;
            }
            case "SendEmailWithAttachment": {
                byte[] attachment = p.bytes("attachment");
                if (attachment != null) {
                    store.saveReceived(p.raw("attachmentName"), attachment);
                }
                record(method, p.raw("customerID"), p, "foremanID", "toEmailAddress", "fromEmailAddress", "subject",
                        "message");
                return null;
            }
            case "RegisterDemoEmail":
                record(method, null, p, "email");
                return null;
            case "RegisterDeviceToken":
                record(method, p.raw("customerID"), p, "employeeID");
                return null;
            case "UpdateEmployeeIDLocation":
                record(method, p.raw("customerID"), p);
                return "true";
            default:
                throw new Fault("Unknown method " + method);
        }
    }

    // ---------------------------------------------------------------- login

    private String[] login(Params p) throws IOException {
        Store.Company c = store.company(p.dec("customerID"));
        if (c == null) {
            return answer("false", "Unknown customer ID.");
        }
        if (!c.hasSerial(p.dec("serialNumber"))) {
            return answer("false", "The serial number does not belong to this customer.");
        }
        Map<String, Object> employee = c.employee(p.dec("userID"));
        String password = decryptPassword(p.dec("password"));
        if (employee == null || password == null || !password.equals(str(employee.get("password")))) {
            return answer("false", "Invalid employee ID or password.");
        }
        if (!Boolean.TRUE.equals(employee.get("active"))) {
            return answer("false", "This user is not active any more. Please contact your administrator.");
        }
        if (!Boolean.TRUE.equals(employee.get("foreman"))) {
            return answer("false", "This user is not set up as a foreman.");
        }
        return answer("true", str(employee.get("name")), Integer.toString(intOf(employee.get("firstDayOfWeek"), 1)),
                c.name());
    }

    /** URL-decoded base64 of DESede/CBC/PKCS5Padding, as Login.EncryptPassword makes it; null if it is not. */
    private String decryptPassword(String base64) throws IOException {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] key = hex(str(store.server().get("passwordKey")));
            if (key.length == 16) {
                key = Arrays.copyOf(key, 24);
                System.arraycopy(key, 0, key, 16, 8);
            }
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"), new IvParameterSpec(hex(PASSWORD_IV)));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    private static byte[] hex(String text) {
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    // ---------------------------------------------------------------- checks

    private Store.Company company(Params p) throws IOException {
        Store.Company c = store.company(p.raw("customerID"));
        if (c == null) {
            throw new Fault("Unknown customer ID '" + p.raw("customerID") + "'");
        }
        return c;
    }

    /** The login record of an active foreman; otherwise the fault that logs the app's user out. */
    private Map<String, Object> foreman(Store.Company c, String foremanID) {
        Map<String, Object> employee = c.employee(foremanID);
        if (employee == null || !Boolean.TRUE.equals(employee.get("active"))
                || !Boolean.TRUE.equals(employee.get("foreman"))) {
            throw new Fault("Foreman is no longer active");
        }
        return employee;
    }

    // ---------------------------------------------------------------- sync

    /** The JSON array that FMPDatabase.CheckForUpdates applies: meta, settings, tables changed after lastTS, notifications. */
    private String checkForUpdates(Params p) throws IOException {
        Store.Company c = company(p);
        String foremanID = p.dec("foremanID");
        foreman(c, foremanID);
        Map<String, Object> tables = c.tables();
        Map<String, Object> projects = map(tables.get("Projects"));
        if (projects == null || list(projects.get("rows")).isEmpty()) {
            throw new Fault("Foreman has no projects");
        }

        int counter = c.counter();
        int lastTS = intOf(p.raw("lastTS"), 0);
        if (lastTS > counter) {
            lastTS = 0; // the phone's data came from data this server no longer has
        }
        Set<String> upgrades = new HashSet<String>();
        if ("true".equals(p.raw("upgradeToProjectWorkClasses"))) {
            upgrades.add("ProjectWorkClasses");
        }
        if ("true".equals(p.raw("upgradeToProjectRequiredDocuments"))) {
            upgrades.add("ProjectRequiredDocuments");
        }
        if ("true".equals(p.raw("upgradeToEquipmentClasses"))) {
            upgrades.add("EquipmentClasses");
        }

        List<Object> answer = new ArrayList<Object>();
        answer.add(object("kind", "meta", "lastTS", Store.num(counter)));
        Map<String, Object> global = map(store.server().get("settings"));
        answer.add(object("kind", "settings", "scope", "global", "values",
                global == null ? new LinkedHashMap<String, Object>() : global));
        answer.add(object("kind", "settings", "scope", "company", "values", c.settings()));

        for (Map.Entry<String, Object> entry : tables.entrySet()) {
            Map<String, Object> table = map(entry.getValue());
            if (table == null) {
                continue;
            }
            if (lastTS == 0 || intOf(table.get("ts"), 0) > lastTS || upgrades.contains(entry.getKey())) {
                answer.add(tableAnswer(entry.getKey(), table, foremanID));
            }
        }

        for (Object item : list(c.root.get("notifications"))) {
            Map<String, Object> notification = map(item);
            if (notification == null || intOf(notification.get("ts"), 0) <= lastTS) {
                continue;
            }
            String employeeID = str(notification.get("EmployeeID"));
            if (employeeID == null || employeeID.equalsIgnoreCase(foremanID)) {
                answer.add(object("kind", "notification", "text", str(notification.get("text"))));
            }
        }
        return Json.write(answer);
    }

    /** A table's columns and rows; where it has a ForemanID or DriverID column, only this foreman's rows. */
    private static Map<String, Object> tableAnswer(String name, Map<String, Object> table, String foremanID) {
        List<Object> columns = list(table.get("columns"));
        int owner = -1;
        for (int i = 0; i < columns.size(); i++) {
            String column = str(columns.get(i));
            if ("ForemanID".equalsIgnoreCase(column) || "DriverID".equalsIgnoreCase(column)) {
                owner = i;
            }
        }
        List<Object> rows = new ArrayList<Object>();
        for (Object item : list(table.get("rows"))) {
            List<Object> row = list(item);
            if (owner >= 0 && (owner >= row.size() || !String.valueOf(text(row.get(owner))).equalsIgnoreCase(foremanID))) {
                continue;
            }
            List<Object> values = new ArrayList<Object>();
            for (int i = 0; i < columns.size(); i++) {
                values.add(i < row.size() ? text(row.get(i)) : null);
            }
            rows.add(values);
        }
        return object("kind", "table", "name", name, "columns", columns, "rows", rows);
    }

    private static Map<String, Object> object(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- transfers

    /** A transfer as FMPDatabase.TransferTables sends it: data = {"tables":{name:{"columns":[...],"rows":[[...]]}}}. */
    private String[] transferTables(String method, Params p) throws IOException {
        Store.Company c = company(p);
        foreman(c, p.dec("foremanID"));
        record(method, c.id(), p, "foremanID", "data");

        Map<String, Object> tables;
        try {
            Map<String, Object> data = map(Json.parse(p.dec("data")));
            tables = data == null ? null : map(data.get("tables"));
        } catch (RuntimeException e) {
            return answer("Success:False", "The data could not be read: " + e.getMessage());
        }
        if (tables == null) {
            return answer("Success:False", "The data holds no tables.");
        }
        int ts = c.counter() + 1;
        int written = 0;
        for (Map.Entry<String, Object> entry : tables.entrySet()) {
            Map<String, Object> table = map(entry.getValue());
            if (table == null || !(table.get("columns") instanceof List) || !(table.get("rows") instanceof List)) {
                return answer("Success:False", "Table " + entry.getKey() + " has no columns or rows.");
            }
        }
        for (Map.Entry<String, Object> entry : tables.entrySet()) {
            Map<String, Object> table = map(entry.getValue());
            if (!list(table.get("rows")).isEmpty()) {
                written += store.upsert(c, entry.getKey(), list(table.get("columns")), list(table.get("rows")), ts);
            }
        }
        if (written > 0) {
            applyDriverData(c, method, ts);
            c.root.put("lastTS", Store.num(ts));
            store.save(c);
        }
        return answer("Success:True");
    }

    /**
     * What the office does with a driver's data: equipment dropped off by an equipment move is on
     * the project it went to, no longer offered for pickup nor scheduled to move; the totals of
     * all drivers' trips on each material move count the dropped-off trips.
     */
    private void applyDriverData(Store.Company c, String method, int ts) {
        Map<String, Object> tables = c.tables();
        if (method.equals("FMPMobileDispatchTransferData")) {
            Map<String, Object> moves = map(tables.get("EquipmentMoves"));
            Map<String, Object> equipment = map(tables.get("Equipment"));
            if (moves == null || equipment == null) {
                return;
            }
            List<Object> moveColumns = list(moves.get("columns"));
            List<Object> columns = list(equipment.get("columns"));
            for (Object item : list(moves.get("rows"))) {
                List<Object> move = list(item);
                String equipmentID = value(moveColumns, move, "EquipmentID");
                String to = value(moveColumns, move, "ToProjectID");
                if (!"3".equals(value(moveColumns, move, "MoveStatus")) || equipmentID == null) {
                    continue;
                }
                for (Object row : list(equipment.get("rows"))) {
                    if (equipmentID.equals(value(columns, list(row), "EquipmentID"))
                            && !String.valueOf(to).equals(value(columns, list(row), "LastLocation"))) {
                        store.upsert(c, "Equipment", columns("UniqueID", "LastLocation", "MoveScheduled", "Available"),
                                rows(row(value(columns, list(row), "UniqueID"), to, "0", "0")), ts);
                    }
                }
            }
        } else if (method.equals("FMPMobileHaulTransferData")) {
            Map<String, Object> moves = map(tables.get("MaterialMoves"));
            Map<String, Object> trips = map(tables.get("MaterialMoveDetails"));
            if (moves == null || trips == null) {
                return;
            }
            List<Object> moveColumns = list(moves.get("columns"));
            List<Object> columns = list(trips.get("columns"));
            for (Object move : list(moves.get("rows"))) {
                String moveID = value(moveColumns, list(move), "UniqueID");
                int loads = 0;
                BigDecimal total = BigDecimal.ZERO;
                for (Object trip : list(trips.get("rows"))) {
                    String quantity = value(columns, list(trip), "QuantityPickedUp");
                    if (moveID != null && moveID.equals(value(columns, list(trip), "MaterialMoveID"))
                            && "3".equals(value(columns, list(trip), "MoveStatus"))) {
                        loads++;
                        total = total.add(quantity == null || quantity.isEmpty() ? BigDecimal.ZERO : new BigDecimal(quantity));
                    }
                }
                store.upsert(c, "MaterialMoves", columns("UniqueID", "DriverID", "AllLoads", "AllTotal"),
                        rows(row(moveID, value(moveColumns, list(move), "DriverID"), Integer.toString(loads), plain(total))), ts);
            }
        }
    }

    /**
     * The diary transfer: dataStream is base64 of the percent-encoded data. Stored under received/
     * with the other fields; the diary then counts as one of the server's diaries
     * (ServerDailyDiaries, keyed projectID + MMddyyyy + foremanID), and its quantities and
     * materials count in the office's totals.
     */
    private String[] transferDiary(Params p) throws IOException {
        Store.Company c = company(p);
        String foremanID = p.dec("foremanID");
        foreman(c, foremanID);
        String projectID = p.dec("projectID");
        String diaryDate = p.raw("diaryDate");
        byte[] stream = p.bytes("dataStream");
        if (stream == null || stream.length == 0 || projectID == null || diaryDate == null) {
            return answer("Success:False", "No diary data was received.");
        }
        Map<String, String> fields = fields(p, "foremanID", "projectID");
        fields.put("dataStream", percentDecode(new String(stream, StandardCharsets.UTF_8)));
        store.record("TransferData", c.id(), fields);

        String diaryID = projectID + diaryDate.replace("/", "") + foremanID;
        byte[] signature = p.bytes("electronicSignature");
        if (signature != null && signature.length > 0) {
            store.saveUpload(c, "DiarySignatures", diaryID, signature, false);
        }
        Map<String, Object> data;
        try {
            data = map(Json.parse(fields.get("dataStream")));
        } catch (RuntimeException e) {
            return answer("Success:False", "The diary data could not be read: " + e.getMessage());
        }
        int ts = c.counter() + 1;
        store.upsert(c, "ServerDailyDiaries", columns("DailyDiaryID", "ProjectID", "DiaryDate", "ForemanID"),
                rows(row(diaryID, projectID, diaryDate, foremanID)), ts);
        addToTotals(c, projectID, diaryDate, data == null ? null : map(data.get("tables")), ts);
        c.root.put("lastTS", Store.num(ts));
        store.save(c);
        return answer("Success:True");
    }

    /**
     * What the office does with a day's quantities, materials and hours: each quantity entry adds to
     * its cost code's quantities and is a production record of the day; each material entry adds to
     * the material's received and used figures; each employee's hours on a cost code are a production
     * record of the day's actual man-hours.
     */
    private void addToTotals(Store.Company c, String projectID, String diaryDate, Map<String, Object> tables, int ts) {
        String[][] sums = { { "QuantityEntries", "CostCodes", "CostCodeID", "QuantityUsed", "ActualQuantity", "QuantityUsed", "PreviousQuantity" },
                { "MaterialEntries", "Materials", "MaterialID", "Received", "PreviousReceived", "Used", "PreviousUsed" } };
        for (String[] sum : sums) {
            Map<String, Object> entries = tables == null ? null : map(tables.get(sum[0]));
            Map<String, Object> totals = map(c.tables().get(sum[1]));
            if (entries == null || totals == null) {
                continue;
            }
            List<Object> columns = list(entries.get("columns"));
            List<Object> totalColumns = list(totals.get("columns"));
            for (Object item : list(entries.get("rows"))) {
                List<Object> entry = list(item);
                String id = value(columns, entry, sum[2]);
                for (Object total : list(totals.get("rows"))) {
                    if (projectID.equals(value(totalColumns, list(total), "ProjectID")) && id != null
                            && id.equals(value(totalColumns, list(total), sum[2]))) {
                        store.upsert(c, sum[1], columns("ProjectID", sum[2], sum[4], sum[6]), rows(row(projectID, id,
                                sum(value(totalColumns, list(total), sum[4]), value(columns, entry, sum[3])),
                                sum(value(totalColumns, list(total), sum[6]), value(columns, entry, sum[5])))), ts);
                        break;
                    }
                }
                if (sum[0].equals("QuantityEntries")) {
                    addProduction(c, "Quantity", projectID, id, diaryDate, value(columns, entry, sum[3]));
                }
            }
        }
        Map<String, Object> hours = tables == null ? null : map(tables.get("TimeCardEmployeeTime"));
        if (hours != null) {
            List<Object> columns = list(hours.get("columns"));
            for (Object item : list(hours.get("rows"))) {
                List<Object> entry = list(item);
                addProduction(c, "ActualMH", projectID, value(columns, entry, "CostCodeID"), diaryDate, sum(sum(value(columns, entry,
                        "RegularHours"), value(columns, entry, "OvertimeHours")), value(columns, entry, "DoubleTimeHours")));
            }
        }
    }

    /** A production record of the day: the cost code's figure (Quantity or ActualMH), the other figures empty. */
    private static void addProduction(Store.Company c, String figure, String projectID, String costCodeID, String diaryDate, String value) {
        Map<String, Object> production = map(c.root.get("production"));
        if (production == null) {
            return;
        }
        List<Object> record = new ArrayList<Object>();
        for (Object column : list(production.get("columns"))) {
            int at = Arrays.asList("ProjectID", "CostCodeID", "Date", figure).indexOf(str(column));
            record.add(at < 0 ? null : new String[] { projectID, costCodeID, diaryDate, value }[at]);
        }
        list(production.get("rows")).add(record);
    }

    private static String sum(String total, String added) {
        BigDecimal sum = total == null || total.isEmpty() ? BigDecimal.ZERO : new BigDecimal(total);
        return plain(added == null || added.isEmpty() ? sum : sum.add(new BigDecimal(added)));
    }

    // ---------------------------------------------------------------- uploads and downloads

    private String upload(Params p, String kind, String name, String bytesName, boolean append) throws IOException {
        Store.Company c = company(p);
        foreman(c, p.dec("foremanID"));
        byte[] bytes = p.bytes(bytesName);
        if (bytes == null || bytes.length == 0 || name == null) {
            return "false";
        }
        store.saveUpload(c, kind, name, bytes, append);
        return "true";
    }

    /** A project, material or change-order photo: the file, and a row of Images for later syncs. */
    private String uploadImage(Params p) throws IOException {
        String answer = upload(p, "Images", p.raw("imageID"), "imageBytes", false);
        if (answer.equals("true")) {
            Store.Company c = company(p);
            int ts = c.counter() + 1;
            store.upsert(c, "Images", columns("ImageID", "ImageType", "ParentID", "ImageDescription", "ImageDate",
                    "ImageTakenOn", "ImageLatitudeDegrees", "ImageLatitudeMinutes", "ImageLatitudeSeconds",
                    "ImageLongitudeDegrees", "ImageLongitudeMinutes", "ImageLongitudeSeconds"),
                    rows(row(p.raw("imageID"), p.raw("imageType"), p.dec("parentID"), p.dec("description"),
                            p.raw("imageDate"), p.raw("imageTakenOn"), p.raw("imageLatitudeDegrees"),
                            p.raw("imageLatitudeMinutes"), p.raw("imageLatitudeSeconds"), p.raw("imageLongitudeDegrees"),
                            p.raw("imageLongitudeMinutes"), p.raw("imageLongitudeSeconds"))), ts);
            c.root.put("lastTS", Store.num(ts));
            store.save(c);
        }
        return answer;
    }

    /** A work-order photo: the file (named by imageID), and a row of MaintenanceWOImage. */
    private String uploadWorkOrderImage(Params p) throws IOException {
        String answer = upload(p, "MaintenanceWOImages", p.raw("imageID"), "image", false);
        if (answer.equals("true")) {
            Store.Company c = company(p);
            int ts = c.counter() + 1;
            store.upsert(c, "MaintenanceWOImage", columns("UniqueID", "mwo_id", "ImageID", "Description",
                    "ImageTakenOn", "ImageLatitudeDegrees", "ImageLatitudeMinutes", "ImageLatitudeSeconds",
                    "ImageLongitudeDegrees", "ImageLongitudeMinutes", "ImageLongitudeSeconds"),
                    rows(row(p.raw("uniqueID"), p.raw("mwo_id"), p.raw("imageID"), p.dec("description"),
                            p.raw("imageTakenOn"), number(p.raw("imageLatitudeDegrees")),
                            number(p.raw("imageLatitudeMinutes")), number(p.raw("imageLatitudeSeconds")),
                            number(p.raw("imageLongitudeDegrees")), number(p.raw("imageLongitudeMinutes")),
                            number(p.raw("imageLongitudeSeconds")))), ts);
            c.root.put("lastTS", Store.num(ts));
            store.save(c);
        }
        return answer;
    }

    private byte[] download(Params p, String kind, String name) throws IOException {
        Store.Company c = company(p);
        foreman(c, p.dec("foremanID"));
        File file = store.find(c, kind, name);
        return file == null ? null : Files.readAllBytes(file.toPath());
    }

    /** Segment n (0-based) of 1,000,000 bytes; empty past the end. */
    private static byte[] segment(byte[] bytes, int segment) {
        if (bytes == null || segment < 0 || (long) segment * SEGMENT >= bytes.length) {
            return null;
        }
        int start = segment * SEGMENT;
        return Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + SEGMENT));
    }

    // ---------------------------------------------------------------- production summary, weather

    /**
     * Seven rows (today, yesterday, this week, last week, this month, last month, all to date) of
     * budgeted MH ~ actual MH ~ budgeted cost ~ actual cost ~ budgeted MH per unit ~ quantity,
     * summed over the company's "production" records of the project (and cost code, unless "").
     */
    private String[] productionSummary(Params p) throws IOException {
        Store.Company c = company(p);
        Map<String, Object> employee = foreman(c, p.dec("foremanID"));
        String projectID = p.dec("projectID");
        String costCodeID = p.dec("costCodeID");
        LocalDate day = LocalDate.parse(p.raw("diaryDate"), DIARY_DATE);
        // firstDayOfWeek counts as java.util.Calendar does: 1 Sunday ... 7 Saturday.
        DayOfWeek firstDay = DayOfWeek.of((intOf(employee.get("firstDayOfWeek"), 1) + 5) % 7 + 1);
        LocalDate week = day.with(TemporalAdjusters.previousOrSame(firstDay));
        LocalDate month = day.withDayOfMonth(1);
        LocalDate[][] periods = {
                { day, day }, { day.minusDays(1), day.minusDays(1) }, { week, day },
                { week.minusDays(7), week.minusDays(1) }, { month, day },
                { month.minusMonths(1), month.minusDays(1) }, { LocalDate.MIN, day } };

        Map<String, Object> production = map(c.root.get("production"));
        List<Object> columns = production == null ? new ArrayList<Object>() : list(production.get("columns"));
        List<Object> records = production == null ? new ArrayList<Object>() : list(production.get("rows"));
        String[] names = { "BudgetedMH", "ActualMH", "BudgetedCost", "ActualCost", "Quantity" };

        String[] answer = new String[periods.length];
        for (int period = 0; period < periods.length; period++) {
            BigDecimal[] sums = new BigDecimal[names.length];
            Arrays.fill(sums, BigDecimal.ZERO);
            for (Object item : records) {
                List<Object> record = list(item);
                String date = value(columns, record, "Date");
                if (!String.valueOf(value(columns, record, "ProjectID")).equalsIgnoreCase(projectID)
                        || (costCodeID != null && !costCodeID.isEmpty()
                        && !String.valueOf(value(columns, record, "CostCodeID")).equalsIgnoreCase(costCodeID))
                        || date == null) {
                    continue;
                }
                LocalDate when = LocalDate.parse(date, DIARY_DATE);
                if (when.isBefore(periods[period][0]) || when.isAfter(periods[period][1])) {
                    continue;
                }
                for (int i = 0; i < names.length; i++) {
                    String number = value(columns, record, names[i]);
                    if (number != null && !number.isEmpty()) {
                        sums[i] = sums[i].add(new BigDecimal(number));
                    }
                }
            }
            BigDecimal perUnit = sums[4].signum() == 0 ? BigDecimal.ZERO
                    : sums[0].divide(sums[4], 4, RoundingMode.HALF_UP);
            answer[period] = String.join("~", plain(sums[0]), plain(sums[1]), plain(sums[2]), plain(sums[3]),
                    plain(perUnit), plain(sums[4]));
        }
        return answer(answer);
    }

    private static String value(List<Object> columns, List<Object> row, String column) {
        for (int i = 0; i < columns.size() && i < row.size(); i++) {
            if (column.equalsIgnoreCase(str(columns.get(i)))) {
                return text(row.get(i));
            }
        }
        return null;
    }

    private static String plain(BigDecimal number) {
        return number.signum() == 0 ? "0" : number.stripTrailingZeros().toPlainString();
    }

    /** "low~high~precipitation~AM condition~PM condition" from server.json's weather table, else "No Results". */
    private String weather(Params p) throws IOException {
        Store.Company c = company(p);
        foreman(c, p.dec("foremanID"));
        String date = p.raw("diaryDate");
        String location = p.raw("location") == null ? "" : p.raw("location").trim();
        Map<String, Object> weather = map(store.server().get("weather"));
        List<Object> columns = weather == null ? new ArrayList<Object>() : list(weather.get("columns"));
        for (Object item : weather == null ? new ArrayList<Object>() : list(weather.get("rows"))) {
            List<Object> row = list(item);
            if (String.valueOf(value(columns, row, "Date")).equals(date)
                    && String.valueOf(value(columns, row, "Location")).trim().equalsIgnoreCase(location)) {
                return encode(String.join("~", nz(value(columns, row, "Low")), nz(value(columns, row, "High")),
                        nz(value(columns, row, "Precipitation")), nz(value(columns, row, "AMCondition")),
                        nz(value(columns, row, "PMCondition"))));
            }
        }
        return encode("No Results");
    }

    // ---------------------------------------------------------------- helpers

    /** Saves the call under received/: every parameter, the named ones percent-decoded. */
    private File record(String method, String customer, Params p, String... encoded) throws IOException {
        return store.record(method, customer, fields(p, encoded));
    }

    private static Map<String, String> fields(Params p, String... encoded) {
        List<String> decode = Arrays.asList(encoded);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : p.values.entrySet()) {
            String name = entry.getKey();
            String value = entry.getValue();
            if (p.binary.contains(name) && value != null) {
                value = "(" + p.bytes(name).length + " bytes)";
            } else if (decode.contains(name)) {
                value = percentDecode(value);
            }
            fields.put(name, value);
        }
        return fields;
    }

    /** An array answer; each item percent-encoded, as the app Uri.decodes them. */
    private static String[] answer(String... items) {
        String[] encoded = new String[items.length];
        for (int i = 0; i < items.length; i++) {
            encoded[i] = encode(items[i]);
        }
        return encoded;
    }

    private static List<Object> columns(String... names) {
        return new ArrayList<Object>(Arrays.asList((Object[]) names));
    }

    private static List<Object> row(String... values) {
        return new ArrayList<Object>(Arrays.asList((Object[]) values));
    }

    private static List<Object> rows(List<Object> row) {
        return new ArrayList<Object>(Collections.singletonList(row));
    }

    /** String.valueOf(Double) text from the app; "null" stands for none. */
    private static String number(String text) {
        return text == null || text.equals("null") ? null : text;
    }

    private static String nz(String text) {
        return text == null ? "" : text;
    }

    /** Percent-decoding as Uri.decode does it: %XX sequences are UTF-8 bytes; '+' stays '+'. */
    static String percentDecode(String text) {
        if (text == null || text.indexOf('%') < 0) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '%' && i + 2 < text.length()
                    && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                bytes.write(Character.digit(text.charAt(i + 1), 16) * 16 + Character.digit(text.charAt(i + 2), 16));
                i += 3;
                continue;
            }
            if (bytes.size() > 0) {
                out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            out.append(c);
            i++;
        }
        out.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return out.toString();
    }

    /** Percent-encoding as Uri.encode does it: all but A-Z a-z 0-9 _ - ! . ~ ' ( ) * as UTF-8 %XX. */
    static String encode(String text) {
        StringBuilder out = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "_-!.~'()*".indexOf(c) >= 0) {
                out.append(c);
            } else {
                out.append('%').append(String.format("%02X", b & 0xff));
            }
        }
        return out.toString();
    }
}
