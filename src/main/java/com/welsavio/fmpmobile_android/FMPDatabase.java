package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

/**
 * The app's local SQLite store: the office data downloaded by CheckForUpdates and everything the
 * user enters until it is transferred. Each company (the global CustomerID setting, the same key
 * that names the company settings file) has its own database file, so switching companies keeps
 * the other company's untransmitted data. Instances are cheap and short-lived: every instance of
 * one file shares one open connection (GetDatabase hands out a separate one for raw SQL).
 * <p>
 * Table names are the ones the screens already use in raw SQL (Employees, Vendors, VendorContacts,
 * ProjectVendorContacts, DailyDiaryDetails, TimeCardEmployees, QuantityEntries, ...). Every table
 * that can hold data entered on the device has a Transmitted column: 0 until the row has been sent
 * to the server, 1 for rows that came from the server or have been sent.
 */
public class FMPDatabase {

	/**
	 * Version of the schema below. Raise it when a table or column is added; opening an older file
	 * then adds what is missing.
	 */
	public static final int DATABASE_VERSION = 1;

	/**
	 * The Context given to the constructor. The database itself does not depend on it, so callers
	 * may clear it once they are done.
	 */
	public Context _parent;

	private final DatabaseHelper _helper;

	/**
	 * One shared helper (and so one connection) per database file, keyed by the file's path.
	 */
	private static final HashMap<String, DatabaseHelper> _helpers = new HashMap<String, DatabaseHelper>();

	/**
	 * The schema: each entry is a table name followed by its column definitions and, last, its
	 * PRIMARY KEY constraint when the key spans several columns.
	 */
	private static final String[][] TABLES = {
		// Sign-in, sync and the main menu
		{ "Projects", "ProjectID TEXT PRIMARY KEY", "ProjectName TEXT", "Address TEXT", "City TEXT", "State TEXT",
			"Zip TEXT", "PhoneNumber TEXT", "Notes TEXT", "StartDate TEXT", "StartTime TEXT", "StopTime TEXT",
			"DefaultInspector TEXT", "EquipmentServiceProject INTEGER NOT NULL DEFAULT 0", "OwnerID TEXT",
			"EngineerID TEXT", "DesignerID TEXT", "OriginalDays INTEGER", "RevisedDays INTEGER", "ActualDays INTEGER" },
		{ "Messages", "MessageID TEXT", "MessageType TEXT", "MessageText TEXT", "Shown INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (MessageID, MessageType)" },
		{ "MenuButtons", "Menu TEXT", "ButtonIndex INTEGER", "Enabled INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (Menu, ButtonIndex)" },

		// Daily diary
		{ "DailyDiary", "DailyDiaryID TEXT PRIMARY KEY", "ProjectID TEXT", "DiaryDate TEXT", "ForemanID TEXT",
			"DiaryTransferred INTEGER NOT NULL DEFAULT 0", "TimeCardTransferred INTEGER NOT NULL DEFAULT 0",
			"QuantitiesTransferred INTEGER NOT NULL DEFAULT 0", "MaterialsTransferred INTEGER NOT NULL DEFAULT 0" },
		{ "ServerDailyDiaries", "DailyDiaryID TEXT PRIMARY KEY", "ProjectID TEXT", "DiaryDate TEXT", "ForemanID TEXT" },
		{ "DailyDiaryDetails", "DailyDiaryID TEXT PRIMARY KEY", "StartTime TEXT", "StopTime TEXT", "AMWeather TEXT",
			"PMWeather TEXT", "LowTemperature TEXT", "HighTemperature TEXT", "Precipitation TEXT",
			"GroundConditions TEXT", "DayType TEXT", "Inspector TEXT", "Notes TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "DailyDiaryEntries", "DailyDiaryID TEXT", "EntryType TEXT", "EntryIndex INTEGER", "Entry TEXT",
			"Hidden INTEGER NOT NULL DEFAULT 0", "Transmitted INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (DailyDiaryID, EntryType, EntryIndex)" },
		{ "DailyDiaryImages", "ImageID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "ImageDescription TEXT",
			"ImageDate TEXT", "ImageTakenOn TEXT", "ImageLatitudeDegrees REAL", "ImageLatitudeMinutes REAL", "ImageLatitudeSeconds REAL", "ImageLongitudeDegrees REAL",
			"ImageLongitudeMinutes REAL", "ImageLongitudeSeconds REAL", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "WeatherConditions", "Description TEXT PRIMARY KEY", "SortOrder INTEGER" },
		{ "GroundConditions", "Description TEXT PRIMARY KEY", "SortOrder INTEGER" },
		{ "DayTypes", "Description TEXT PRIMARY KEY", "SortOrder INTEGER" },

		// Time card
		{ "Employees", "EmployeeID TEXT PRIMARY KEY", "UniqueID TEXT", "FirstName TEXT", "LastName TEXT",
			"PhoneNumber TEXT", "EmailAddress TEXT", "CellPhoneNumber TEXT", "DefaultWorkClassID TEXT",
			"IsMechanic INTEGER NOT NULL DEFAULT 0" },
		{ "WorkClasses", "WorkClassID TEXT PRIMARY KEY", "Description TEXT" },
		{ "ProjectWorkClasses", "ProjectID TEXT", "WorkClassID TEXT", "PRIMARY KEY (ProjectID, WorkClassID)" },
		{ "Equipment", "UniqueID TEXT PRIMARY KEY", "EquipmentID TEXT", "EquipmentDescription TEXT",
			"EquipmentStatus TEXT", "LastLocation TEXT", "EquipmentClassID TEXT", "Make TEXT", "Model TEXT",
			"YearManufactured TEXT", "VIN TEXT", "Notes TEXT", "TagNumber TEXT", "CompanyID TEXT", "Latitude TEXT",
			"Longitude TEXT", "RentalCompany TEXT", "RentalTerm TEXT", "PurchaseDate TEXT", "RentalStart TEXT",
			"DeActivatedDate TEXT", "LastSubmitted TEXT", "LatLongUpdated TEXT", "TagRenewalDate TEXT",
			"LastTriggerDate TEXT", "RentalEnd TEXT", "Rental INTEGER NOT NULL DEFAULT 0",
			"MoveScheduled INTEGER NOT NULL DEFAULT 0", "Imported INTEGER NOT NULL DEFAULT 0",
			"ExcludeFromCrew INTEGER NOT NULL DEFAULT 0", "DropBoxFiles INTEGER NOT NULL DEFAULT 0", "Weight REAL",
			"LastMeterReading REAL", "OwnershipCost REAL", "OperationalCost REAL", "LastMonthsMeterReading REAL",
			"LastTriggerHours REAL", "RentalRate REAL", "BillingRate1 REAL", "BillingRate2 REAL", "StartingMeter REAL",
			"Available INTEGER NOT NULL DEFAULT 0", "SetAvailableBy TEXT", "SetAvailableOn TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "ReconciledTimes", "DailyDiaryID TEXT", "EmployeeID TEXT", "StartTime TEXT", "StopTime TEXT",
			"PRIMARY KEY (DailyDiaryID, EmployeeID)" },
		{ "TimeCardEmployees", "DailyDiaryID TEXT", "EmployeeID TEXT", "StartTime TEXT", "StopTime TEXT",
			"PerDiem INTEGER NOT NULL DEFAULT 0", "Respiratory INTEGER NOT NULL DEFAULT 0", "Mileage REAL",
			"Notes TEXT", "VerificationStatus TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (DailyDiaryID, EmployeeID)" },
		{ "TimeCardEmployeeTime", "DailyDiaryID TEXT", "EmployeeID TEXT", "WorkClassID TEXT", "CostCodeID TEXT",
			"RegularHours REAL", "OvertimeHours REAL", "DoubleTimeHours REAL", "Transmitted INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (DailyDiaryID, EmployeeID, WorkClassID, CostCodeID)" },
		{ "TimeCardWorkClasses", "DailyDiaryID TEXT", "EmployeeID TEXT", "WorkClassID TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 0", "PRIMARY KEY (DailyDiaryID, EmployeeID, WorkClassID)" },
		{ "TimeCardCostCodes", "DailyDiaryID TEXT", "CostCodeID TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (DailyDiaryID, CostCodeID)" },
		{ "TimeCardEquipment", "DailyDiaryID TEXT", "EquipmentID TEXT", "MeterHours REAL",
			"BeginningMeterReading REAL", "Notes TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0",
			"PRIMARY KEY (DailyDiaryID, EquipmentID)" },
		{ "TimeCardEquipmentOperators", "DailyDiaryID TEXT", "EquipmentID TEXT", "OperatorID TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 0", "PRIMARY KEY (DailyDiaryID, EquipmentID, OperatorID)" },
		{ "TimeCardEquipmentTime", "UniqueID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "EquipmentID TEXT",
			"CostCodeID TEXT", "OperatorID TEXT", "WorkTime REAL", "StandbyTime REAL", "DownTime REAL",
			"Transmitted INTEGER NOT NULL DEFAULT 0" },

		// Quantities, change orders and materials
		{ "CostCodes", "ProjectID TEXT", "CostCodeID TEXT", "Description TEXT", "Unit TEXT", "PlanQuantity REAL",
			"ActualQuantity REAL", "PreviousQuantity REAL", "Notes TEXT", "CrewProductionRate REAL",
			"ChangeOrder INTEGER NOT NULL DEFAULT 0", "PRIMARY KEY (ProjectID, CostCodeID)" },
		{ "Units", "Unit TEXT PRIMARY KEY", "Description TEXT" },
		{ "QuantityEntries", "UniqueID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "CostCodeID TEXT", "QuantityUsed REAL",
			"Notes TEXT", "MeterHours REAL", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "QuantityEntryDetails", "UniqueID TEXT PRIMARY KEY", "QuantityEntryID TEXT", "Description TEXT",
			"Quantity REAL", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "ChangeOrders", "UniqueID TEXT PRIMARY KEY", "ProjectID TEXT", "DailyDiaryID TEXT", "CostCodeID TEXT",
			"Description TEXT", "Quantity REAL", "Unit TEXT", "RequestedBy TEXT", "Reason TEXT", "Signature BLOB",
			"VIN TEXT", "EquipmentClassID TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "Materials", "ProjectID TEXT", "MaterialID TEXT", "Description TEXT", "Unit TEXT", "Supplier TEXT",
			"PONumber TEXT", "CostCodeID TEXT", "PlanQuantity REAL", "PreviousReceived REAL", "PreviousUsed REAL",
			"PRIMARY KEY (ProjectID, MaterialID)" },
		{ "MaterialEntries", "UniqueID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "MaterialID TEXT", "Received REAL",
			"Used REAL", "Notes TEXT", "ReceivedBy TEXT", "DeliveryTicket TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 0" },

		// Forms and documents
		{ "Forms", "FormID TEXT PRIMARY KEY", "FormName TEXT", "FormType TEXT", "Instructions TEXT",
			"AlwaysShowNotes INTEGER NOT NULL DEFAULT 0" },
		{ "FormFieldGroups", "GroupID TEXT PRIMARY KEY", "FormID TEXT", "GroupName TEXT", "Instructions TEXT", "SortOrder INTEGER" },
		{ "FormFields", "FormFieldID TEXT PRIMARY KEY", "FormID TEXT", "GroupID TEXT", "FieldType TEXT", "Label TEXT",
			"Instructions TEXT", "Required INTEGER NOT NULL DEFAULT 0", "RequiredMessage TEXT", "Settings TEXT",
			"SortOrder INTEGER" },
		{ "FormEntries", "FormEntryID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "FormID TEXT", "ListItem TEXT",
			"Copied INTEGER NOT NULL DEFAULT 0", "TransferredOn TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "FormFieldEntries", "FormFieldEntryID TEXT PRIMARY KEY", "FormEntryID TEXT", "FormFieldID TEXT",
			"Value TEXT", "FieldAttributes TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "FormFieldImageEntries", "ImageID TEXT PRIMARY KEY", "FormFieldEntryID TEXT", "ImageDescription TEXT",
			"ImageDate TEXT", "ImageTakenOn TEXT", "ImageLatitudeDegrees REAL",
			"ImageLatitudeMinutes REAL", "ImageLatitudeSeconds REAL", "ImageLongitudeDegrees REAL",
			"ImageLongitudeMinutes REAL", "ImageLongitudeSeconds REAL", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "Documents", "DocumentID TEXT PRIMARY KEY", "Description TEXT", "Extension TEXT", "Category TEXT",
			"RequireSignature INTEGER NOT NULL DEFAULT 0" },
		{ "ProjectRequiredDocuments", "ProjectID TEXT", "DocumentID TEXT", "PRIMARY KEY (ProjectID, DocumentID)" },
		{ "DocumentEntries", "DocumentEntryID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "DocumentID TEXT", "Notes TEXT",
			"Completed INTEGER NOT NULL DEFAULT 0", "TransferredOn TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "DocumentAttendees", "DocumentEntryID TEXT", "EmployeeID TEXT", "Signature BLOB", "SignedOn TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 0", "PRIMARY KEY (DocumentEntryID, EmployeeID)" },
		{ "DistributionList", "Name TEXT PRIMARY KEY", "EmailAddress TEXT" },

		// Crew schedule
		{ "CrewSchedules", "UniqueID TEXT PRIMARY KEY", "ProjectID TEXT", "ForemanID TEXT", "ScheduleDate TEXT",
			"StartTime TEXT", "EndTime TEXT", "Description TEXT" },
		{ "CrewScheduleEmployees", "CrewUniqueID TEXT", "EmployeeID TEXT", "PRIMARY KEY (CrewUniqueID, EmployeeID)" },
		{ "CrewScheduleEquipment", "CrewUniqueID TEXT", "EquipmentID TEXT", "PRIMARY KEY (CrewUniqueID, EquipmentID)" },
		{ "CrewScheduleCostCodes", "CrewUniqueID TEXT", "CostCodeID TEXT", "ScheduledQuantity REAL",
			"PRIMARY KEY (CrewUniqueID, CostCodeID)" },

		// Project menu: photos, contacts, owner
		{ "Images", "ImageID TEXT PRIMARY KEY", "ImageType TEXT", "ParentID TEXT", "ImageDescription TEXT",
			"ImageFile BLOB", "ImageDate TEXT", "ImageTakenOn TEXT", "ImageLatitudeDegrees REAL",
			"ImageLatitudeMinutes REAL", "ImageLatitudeSeconds REAL", "ImageLongitudeDegrees REAL",
			"ImageLongitudeMinutes REAL", "ImageLongitudeSeconds REAL", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "Vendors", "VendorID TEXT PRIMARY KEY", "VendorType TEXT", "VendorName TEXT", "Address1 TEXT",
			"Address2 TEXT", "City TEXT", "State TEXT", "Zip TEXT", "Website TEXT", "Notes TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "VendorContacts", "ID TEXT PRIMARY KEY", "VendorID TEXT", "Contact TEXT", "Title TEXT", "Phone TEXT",
			"Fax TEXT", "Email TEXT", "Mobile TEXT", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "ProjectVendorContacts", "ProjectID TEXT", "VendorContactID TEXT", "Notes TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1", "PRIMARY KEY (ProjectID, VendorContactID)" },
		{ "Owners", "OwnerID TEXT PRIMARY KEY", "OwnerName TEXT", "Address TEXT", "City TEXT", "State TEXT", "Zip TEXT",
			"Contact TEXT", "PhoneNumber TEXT", "MobileNumber TEXT" },

		// Project equipment, dispatch and haul
		{ "EquipmentClasses", "EquipmentClassID TEXT PRIMARY KEY", "UniqueID TEXT", "Description TEXT", "Icon BLOB" },
		{ "EquipmentMoves", "UniqueID TEXT PRIMARY KEY", "EquipmentID TEXT", "FromProjectID TEXT",
			"FromProjectName TEXT", "FromAddress TEXT", "FromCity TEXT", "FromState TEXT", "FromZip TEXT",
			"ToProjectID TEXT", "ToProjectName TEXT", "ToAddress TEXT", "ToCity TEXT", "ToState TEXT", "ToZip TEXT",
			"DriverID TEXT", "ScheduledDate TEXT", "MoveStatus INTEGER NOT NULL DEFAULT 0", "Notes TEXT",
			"AcknowledgedDate TEXT", "PickedUpDate TEXT", "CompletedDate TEXT", "FromPhone TEXT", "ToPhone TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "EquipmentMoveRequests", "UniqueID TEXT PRIMARY KEY", "ProjectID TEXT", "EquipmentClassID TEXT",
			"EquipmentClass TEXT", "DateNeeded TEXT", "Notes TEXT", "RequestedOn TEXT", "RequestedBy TEXT",
			"EquipmentID TEXT", "ScheduledDate TEXT", "MoveStatus INTEGER NOT NULL DEFAULT 0",
			"MoveAcknowledgedDate TEXT", "MovePickedUpDate TEXT", "MoveCompletedDate TEXT", "MoveNotes TEXT",
			"Cancelled INTEGER NOT NULL DEFAULT 0", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaterialMoves", "UniqueID TEXT PRIMARY KEY", "DriverID TEXT", "MaterialID TEXT", "MaterialDescription TEXT",
			"Unit TEXT", "FromProjectID TEXT", "FromProjectName TEXT", "FromProjectAddress TEXT",
			"FromProjectCity TEXT", "FromProjectState TEXT", "FromProjectZipCode TEXT", "FromProjectPhoneNumber TEXT",
			"ToProjectID TEXT", "ToProjectName TEXT", "ToProjectAddress TEXT", "ToProjectCity TEXT",
			"ToProjectState TEXT", "ToProjectZipCode TEXT", "ToProjectPhoneNumber TEXT", "ScheduledDate TEXT",
			"Notes TEXT", "AllLoads REAL", "AllTotal REAL" },
		{ "MaterialMoveDetails", "UniqueID TEXT PRIMARY KEY", "MaterialMoveID TEXT", "DriverID TEXT",
			"MoveStatus INTEGER NOT NULL DEFAULT 0", "StartedOn TEXT", "PickedUpOn TEXT", "DroppedOffOn TEXT",
			"QuantityPickedUp REAL", "Transmitted INTEGER NOT NULL DEFAULT 1" },

		// Maintenance
		{ "MaintenanceWorkOrders", "mwo_id TEXT PRIMARY KEY", "eq_id TEXT", "mit_id TEXT", "mtr_id TEXT", "emp_id TEXT",
			"qty_id TEXT", "updatedby_usr_id TEXT", "notes TEXT", "triggerType TEXT", "status TEXT", "priority TEXT",
			"triggeredOn TEXT", "completedOn TEXT", "updatedOn TEXT", "onSite INTEGER NOT NULL DEFAULT 0",
			"workOrderNumber INTEGER NOT NULL DEFAULT 0", "startMeterHours REAL", "endMeterHours REAL", "time REAL",
			"maw_id TEXT", "createdby_usr_id TEXT", "createdOn TEXT", "vendor_id TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceWorkOrderMechanics", "mwo_id TEXT", "emp_id TEXT", "Transmitted INTEGER NOT NULL DEFAULT 1",
			"PRIMARY KEY (mwo_id, emp_id)" },
		{ "MaintenanceItems", "mit_id TEXT PRIMARY KEY", "workType TEXT", "description TEXT", "mig_id TEXT",
			"onSite INTEGER NOT NULL DEFAULT 0", "mca_id TEXT", "inactive INTEGER NOT NULL DEFAULT 0", "notes TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceItemParts", "mit_id TEXT", "mpm_id TEXT", "quantity REAL", "Transmitted INTEGER NOT NULL DEFAULT 1",
			"PRIMARY KEY (mit_id, mpm_id)" },
		{ "MaintenanceItemGroups", "mig_id TEXT PRIMARY KEY", "groupName TEXT", "notes TEXT" },
		{ "MaintenanceParts", "mpm_id TEXT PRIMARY KEY", "partID TEXT", "description TEXT", "workType TEXT",
			"unitOfMeasure TEXT", "updatedOn TEXT", "updatedBy TEXT", "notes TEXT", "mig_id TEXT", "scanID TEXT",
			"mca_id TEXT", "vendorID TEXT", "inactive INTEGER NOT NULL DEFAULT 0", "inventory REAL",
			"defaultUnitPrice REAL", "minimumQuantity REAL", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenancePartEntries", "mpe_id TEXT PRIMARY KEY", "mpm_id TEXT", "mwo_id TEXT", "type TEXT",
			"quantity REAL", "notes TEXT", "updatedOn TEXT", "updatedBy TEXT", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceTriggers", "mtr_id TEXT PRIMARY KEY", "mit_id TEXT", "eq_id TEXT", "equipmentClassID TEXT",
			"triggerType TEXT", "notes TEXT", "workType TEXT" },
		{ "MaintenanceTriggeredItems", "mti_id TEXT PRIMARY KEY", "mtr_id TEXT", "eq_id TEXT", "triggeredOn TEXT",
			"triggeredBy TEXT", "triggerType TEXT", "mwo_id TEXT", "notes TEXT", "isTriggered TEXT",
			"triggeredDate TEXT", "triggeredHours REAL", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceRequests", "mre_id TEXT PRIMARY KEY", "eq_id TEXT", "requestedBy TEXT", "requestedOn TEXT",
			"notes TEXT", "projectID TEXT", "mwo_id TEXT", "approvedBy TEXT", "approvedOn TEXT",
			"rejected INTEGER NOT NULL DEFAULT 0", "rejectedReason TEXT", "priority TEXT", "mit_id TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceWarranties", "mwa_id TEXT PRIMARY KEY", "warrantyDescription TEXT", "warrantyType TEXT",
			"milesHours REAL", "notes TEXT", "vendorID TEXT", "inactive INTEGER NOT NULL DEFAULT 0", "duration TEXT" },
		{ "MaintenanceAssignedWarranties", "maw_id TEXT PRIMARY KEY", "eq_id TEXT", "mwa_id TEXT", "startDate TEXT",
			"expirationDate TEXT", "notes TEXT", "warrantyExpired INTEGER NOT NULL DEFAULT 0", "createdOn TEXT",
			"createdBy TEXT", "updatedOn TEXT", "updatedBy TEXT", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceWOImage", "UniqueID TEXT PRIMARY KEY", "mwo_id TEXT", "ImageID TEXT", "Description TEXT",
			"ImageTakenOn TEXT", "ImageLatitudeDegrees REAL", "ImageLatitudeMinutes REAL", "ImageLatitudeSeconds REAL",
			"ImageLongitudeDegrees REAL", "ImageLongitudeMinutes REAL", "ImageLongitudeSeconds REAL",
			"ImageFile BLOB", "Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "MaintenanceEmployeeTime", "UniqueID TEXT PRIMARY KEY", "entryDate TEXT", "employeeID TEXT",
			"foremanID TEXT", "dataID TEXT", "dataType TEXT", "workClassification TEXT", "equipmentID TEXT",
			"regTime REAL", "otTime REAL", "dtTime REAL", "mileage REAL", "perDiem INTEGER NOT NULL DEFAULT 0",
			"respProt INTEGER NOT NULL DEFAULT 0", "notes TEXT", "untransmit INTEGER NOT NULL DEFAULT 0",
			"approvedOn TEXT", "approvedBy TEXT", "transmittedOn TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "MaintenanceTimeCardSignatures", "foremanID TEXT", "entryDate TEXT", "signature BLOB",
			"Transmitted INTEGER NOT NULL DEFAULT 0", "PRIMARY KEY (foremanID, entryDate)" },
	};

	public FMPDatabase(Context parent) {
		_parent = parent;
		_helper = GetHelper(parent, Utility.GlobalSettings(parent).getString("CustomerID", ""));
	}

	/**
	 * Creates the tables of {@link #TABLES} when the file is new, and adds the missing tables and
	 * columns when it was made by an older version.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			CreateSchema(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			CreateSchema(db);
		}
	}

	/**
	 * The database file of a company is named by its CustomerID (About e-mails the file of that
	 * name); FMPMobile before any company is known.
	 */
	private static String DatabaseName(String customerID) {
		return customerID.length() == 0 ? "FMPMobile" : customerID;
	}

	private static synchronized DatabaseHelper GetHelper(Context context, String customerID) {
		String name = DatabaseName(customerID);
		String path = context.getDatabasePath(name).getPath();
		DatabaseHelper helper = _helpers.get(path);
		if (helper == null) {
			helper = new DatabaseHelper(context.getApplicationContext(), name);
			_helpers.put(path, helper);
		}
		return helper;
	}

	/**
	 * Creates every table that does not exist yet and adds every column a table lacks. Returns one
	 * message per failed table, so an empty list means the schema is complete.
	 */
	private static List<String> CreateSchema(SQLiteDatabase db) {
		List<String> errors = new ArrayList<String>();

		for (String[] table : TABLES) {
			try {
				StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + table[0] + " (");
				for (int i = 1; i < table.length; i++) {
					sql.append(i == 1 ? "" : ", ").append(table[i]);
				}
				db.execSQL(sql.append(")").toString());

				List<String> columns = new ArrayList<String>();
				Cursor cursor = db.rawQuery("PRAGMA table_info(" + table[0] + ")", null);
				try {
					while (cursor.moveToNext()) {
						columns.add(cursor.getString(cursor.getColumnIndex("name")).toLowerCase());
					}
				} finally {
					cursor.close();
				}

				for (int i = 1; i < table.length; i++) {
					String column = table[i].split(" ")[0];
					if (!table[i].startsWith("PRIMARY KEY") && !columns.contains(column.toLowerCase())) {
						db.execSQL("ALTER TABLE " + table[0] + " ADD COLUMN " + table[i]);
					}
				}
			} catch (SQLException e) {
				errors.add(table[0] + ": " + e.getMessage());
			}
		}

		return errors;
	}

	/**
	 * True when any table with a Transmitted column holds a row that has not been sent yet.
	 */
	private static boolean HasUntransmittedData(SQLiteDatabase db) {
		for (String[] table : TABLES) {
			for (int i = 1; i < table.length; i++) {
				if (table[i].startsWith("Transmitted ")) {
					Cursor cursor = db.rawQuery("select 1 from " + table[0] + " where Transmitted = ? limit 1",
							new String[] { "0" });
					try {
						if (cursor.moveToFirst()) {
							return true;
						}
					} finally {
						cursor.close();
					}
				}
			}
		}
		return false;
	}

	/**
	 * The tables sent by TransferDataContacts.
	 */
	private static final String[] CONTACT_TABLES = { "Vendors", "VendorContacts", "ProjectVendorContacts" };

	/**
	 * Maintenance tables with a Transmitted column that FMPMaintenanceTransferData does not send:
	 * the time card goes with TransferDataMaintenanceEmployeeTime, the work order images one by one.
	 */
	private static final String[] MAINTENANCE_TABLES_SENT_APART = { "MaintenanceEmployeeTime",
		"MaintenanceTimeCardSignatures", "MaintenanceWOImage" };

	/**
	 * One transfer method of WebServices; it answers "Success:True" first when the server took the data.
	 */
	private interface DataSender {
		String[] Send(String data) throws Exception;
	}

	private static boolean HasTransmittedColumn(String[] table) {
		for (int i = 1; i < table.length; i++) {
			if (table[i].startsWith("Transmitted ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The schema's spelling of a table name, or null when the schema has no such table.
	 */
	private static String SchemaTableName(String name) {
		for (String[] table : TABLES) {
			if (table[0].equalsIgnoreCase(name)) {
				return table[0];
			}
		}
		return null;
	}

	/**
	 * The columns of a table of the schema as the file has them, by lower-case name.
	 */
	private static Map<String, String> TableColumns(SQLiteDatabase db, String schemaTable) {
		Map<String, String> columns = new HashMap<String, String>();
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + schemaTable + ")", null);
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex("name"));
				columns.put(name.toLowerCase(), name);
			}
		} finally {
			cursor.close();
		}
		return columns;
	}

	/**
	 * Rows of a query, each with its columns joined by "~" (null as "").
	 */
	private String[] PopulateRows(String sql, String[] args) {
		List<String> rows = new ArrayList<String>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				StringBuilder row = new StringBuilder();
				for (int c = 0; c < cursor.getColumnCount(); c++) {
					row.append(c == 0 ? "" : "~").append(cursor.isNull(c) ? "" : cursor.getString(c));
				}
				rows.add(row.toString());
			}
		} finally {
			cursor.close();
		}
		return rows.toArray(new String[0]);
	}

	/**
	 * True when one of the tables holds a row that has not been sent yet.
	 */
	private boolean HasPendingRows(String... tables) {
		SQLiteDatabase db = _helper.getReadableDatabase();
		for (String table : tables) {
			Cursor cursor = db.rawQuery("select 1 from " + table + " where Transmitted = ? limit 1", new String[] { "0" });
			try {
				if (cursor.moveToFirst()) {
					return true;
				}
			} finally {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Writes the values of a settings element of CheckForUpdatesJSON with the type of each JSON
	 * value: boolean, int for a whole number, float for any other number, string.
	 */
	private static void SaveSettings(SharedPreferences settings, JSONObject values) throws JSONException {
		SharedPreferences.Editor editor = settings.edit();
		Iterator<String> keys = values.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = values.get(key);
			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer || value instanceof Long) {
				editor.putInt(key, ((Number) value).intValue());
			} else if (value instanceof Number) {
				editor.putFloat(key, ((Number) value).floatValue());
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			}
		}
		editor.apply();
	}

	/**
	 * Replaces the downloaded rows of a table with those of a table element of CheckForUpdatesJSON.
	 * Rows entered here and not sent yet (Transmitted=0) stay, and win over a server row with the
	 * same key until they have been sent. Columns the table lacks are ignored; a null leaves the
	 * column at its default.
	 */
	private void ReplaceTable(SQLiteDatabase db, JSONObject update) throws JSONException {
		String table = SchemaTableName(update.getString("name"));
		if (table == null) {
			Log.w("FMPDatabase", "CheckForUpdates: no table " + update.getString("name"));
			return;
		}

		Map<String, String> tableColumns = TableColumns(db, table);
		JSONArray columns = update.getJSONArray("columns");
		String[] names = new String[columns.length()];
		for (int c = 0; c < names.length; c++) {
			names[c] = tableColumns.get(columns.getString(c).toLowerCase());
		}
		boolean hasTransmitted = tableColumns.containsKey("transmitted");

		// The server does not know which company messages were shown here.
		String[] shownMessages = table.equals("Messages")
				? PopulateRows("select MessageID, MessageType from Messages where Shown <> ?", new String[] { "0" })
				: new String[0];

		if (hasTransmitted) {
			db.delete(table, "Transmitted <> ?", new String[] { "0" });
		} else {
			db.delete(table, null, null);
		}

		JSONArray rows = update.getJSONArray("rows");
		for (int r = 0; r < rows.length(); r++) {
			JSONArray row = rows.getJSONArray(r);
			ContentValues values = new ContentValues();
			if (hasTransmitted) {
				values.put("Transmitted", "1");
			}
			for (int c = 0; c < names.length && c < row.length(); c++) {
				if (names[c] != null && !row.isNull(c)) {
					values.put(names[c], row.getString(c));
				}
			}
			db.insertWithOnConflict(table, null, values,
					hasTransmitted ? SQLiteDatabase.CONFLICT_IGNORE : SQLiteDatabase.CONFLICT_REPLACE);
		}

		for (String message : shownMessages) {
			String[] key = Utility.SplitString(message);
			db.execSQL("update Messages set Shown = ? where MessageID = ? and MessageType = ?",
					new Object[] { 1, key[0], key[1] });
		}
	}

	/**
	 * Sends the rows of the tables not sent yet (Transmitted=0) through one transfer method as
	 * {"tables":{"Name":{"columns":[...],"rows":[[...],...]},...}} (every column but Transmitted,
	 * values as strings or null), and marks those rows sent when the server answers "Success:True".
	 * Returns null when there was nothing to send, else the server's answer (empty when the call
	 * failed).
	 */
	private String[] TransferTables(DataSender sender, String... tables) throws Exception {
		SQLiteDatabase db = _helper.getWritableDatabase();
		JSONObject payload = new JSONObject();
		Map<String, List<Long>> sentRows = new HashMap<String, List<Long>>();

		for (String table : tables) {
			Cursor cursor = db.rawQuery("select rowid, * from " + table + " where Transmitted = ?", new String[] { "0" });
			try {
				int transmitted = cursor.getColumnIndex("Transmitted");
				JSONArray columns = new JSONArray();
				for (int c = 1; c < cursor.getColumnCount(); c++) {
					if (c != transmitted) {
						columns.put(cursor.getColumnName(c));
					}
				}
				JSONArray rows = new JSONArray();
				List<Long> rowIDs = new ArrayList<Long>();
				while (cursor.moveToNext()) {
					JSONArray row = new JSONArray();
					for (int c = 1; c < cursor.getColumnCount(); c++) {
						if (c != transmitted) {
							row.put(cursor.isNull(c) ? JSONObject.NULL : cursor.getString(c));
						}
					}
					rows.put(row);
					rowIDs.add(cursor.getLong(0));
				}
				if (rowIDs.size() > 0) {
					payload.put(table, new JSONObject().put("columns", columns).put("rows", rows));
					sentRows.put(table, rowIDs);
				}
			} finally {
				cursor.close();
			}
		}

		if (sentRows.isEmpty()) {
			return null;
		}

		String[] result = sender.Send(new JSONObject().put("tables", payload).toString());

		if (result.length > 0 && result[0].equals("Success:True")) {
			db.beginTransaction();
			try {
				for (Map.Entry<String, List<Long>> entry : sentRows.entrySet()) {
					for (Long rowID : entry.getValue()) {
						db.execSQL("update " + entry.getKey() + " set Transmitted = ? where rowid = ?", new Object[] { 1, rowID });
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return result;
	}

	/**
	 * The Diary (count 6: all, diary, time card, quantities, materials, documents) or Project
	 * (count 5: all, images, contacts, cost codes, status) buttons the company enabled.
	 */
	private boolean[] PopulateEnabledButtons(String menu, int count) {
		boolean[] enabled = new boolean[count];
		Cursor cursor = _helper.getReadableDatabase().rawQuery(
				"select ButtonIndex from MenuButtons where Menu = ? and Enabled <> ?", new String[] { menu, "0" });
		try {
			while (cursor.moveToNext()) {
				int index = cursor.getInt(0);
				if (index >= 0 && index < count) {
					enabled[index] = true;
				}
			}
		} finally {
			cursor.close();
		}
		return enabled;
	}

	//region Sign-in, sync and the main menu

	public boolean CheckForDataToTransferContacts() {
		return HasPendingRows(CONTACT_TABLES);
	}

	public boolean CheckForDataToTransferDispatch() {
		return HasPendingRows("EquipmentMoves");
	}

	public boolean CheckForDataToTransferDispatchEquipmentRequests() {
		return HasPendingRows("EquipmentMoveRequests");
	}

	public boolean CheckForDataToTransferHaul() {
		return HasPendingRows("MaterialMoveDetails");
	}

	/**
	 * Brings the database up to date with the office server. reloadData first clears the database
	 * (keeping the rows not sent yet when keepUntransmittedData is set), so that the server sends
	 * everything. The answer of CheckForUpdatesJSON is applied in order: settings into the global
	 * and company settings, tables replaced, and the server's LastTS stored last. Returns the
	 * server's notifications (none on a normal sync), or null when the server did not answer.
	 */
	public String[] CheckForUpdates(boolean includeGraphData, boolean reloadData, boolean keepUntransmittedData) throws Exception {
		if (reloadData) {
			ClearDatabase(false, keepUntransmittedData);
		}

		JSONArray updates = new WebServices((Activity) _parent).CheckForUpdatesJSON(includeGraphData);
		if (updates == null) {
			return null;
		}

		List<String> notifications = new ArrayList<String>();
		Integer lastTS = null;
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < updates.length(); i++) {
				JSONObject update = updates.getJSONObject(i);
				String kind = update.optString("kind");
				if (kind.equals("meta")) {
					lastTS = update.getInt("lastTS");
				} else if (kind.equals("settings")) {
					SaveSettings(update.getString("scope").equals("global") ? Utility.GlobalSettings(_parent)
							: Utility.CompanySettings(_parent), update.getJSONObject("values"));
				} else if (kind.equals("table")) {
					ReplaceTable(db, update);
				} else if (kind.equals("notification")) {
					notifications.add(update.getString("text"));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		if (lastTS != null) {
			Utility.CompanySettings(_parent).edit().putInt("LastTS", lastTS).apply();
		}
		return notifications.toArray(new String[0]);
	}

	/**
	 * Empties the database and sets LastTS back to 0, so that the next CheckForUpdates downloads
	 * everything. dropTables drops the tables themselves (VerifyDatabase makes them again), as when
	 * the schema is upgraded or another user logs in; otherwise only the rows go. With
	 * keepUntransmittedData the rows not sent yet stay, and so do the diary days (DailyDiary) they
	 * belong to.
	 */
	public void ClearDatabase(boolean dropTables, boolean keepUntransmittedData) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String[] table : TABLES) {
				if (keepUntransmittedData && HasTransmittedColumn(table)) {
					db.delete(table[0], "Transmitted <> ?", new String[] { "0" });
				} else if (keepUntransmittedData && table[0].equals("DailyDiary")) {
					continue;
				} else if (dropTables) {
					db.execSQL("DROP TABLE IF EXISTS " + table[0]);
				} else {
					db.delete(table[0], null, null);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		Utility.CompanySettings(_parent).edit().putInt("LastTS", 0).apply();
	}

	/**
	 * Closes a connection from GetDatabase. Null, as left by a GetDatabase that failed, is ignored.
	 */
	public void CloseDatabase(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.close();
		}
	}

	/**
	 * A connection of its own, for running raw SQL on the tables; hand it back to CloseDatabase.
	 */
	public SQLiteDatabase GetDatabase() {
		// Opening through the helper first creates the file and its tables when they are missing.
		String path = _helper.getWritableDatabase().getPath();
		return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Marks a company message shown, so that PopulateMessages leaves it out.
	 */
	public void MessageShown(String messageID, String messageType) {
		_helper.getWritableDatabase().execSQL("update Messages set Shown = ? where MessageID = ? and MessageType = ?",
				new Object[] { 1, messageID, messageType });
	}

	/**
	 * Names of the companies of the login history (the global previousCustomerIDs and
	 * previousCustomerNames settings) whose database on this device still holds data that has not
	 * been sent.
	 */
	public Vector<String> PopulateCompaniesWithUntransmittedData() {
		Vector<String> companies = new Vector<String>();

		SharedPreferences settings = Utility.GlobalSettings(_parent);
		String[] customerIDs = Utility.SplitString(settings.getString("previousCustomerIDs", ""), "|");
		String[] customerNames = Utility.SplitString(settings.getString("previousCustomerNames", ""), "|");

		for (int x = 0; x < customerIDs.length && x < customerNames.length; x++) {
			// A company never opened on this device has no file, and so nothing to send.
			File file = _parent.getDatabasePath(DatabaseName(customerIDs[x]));
			if (customerIDs[x].length() == 0 || !file.exists()) {
				continue;
			}
			if (HasUntransmittedData(GetHelper(_parent, customerIDs[x]).getReadableDatabase())) {
				companies.add(customerNames[x]);
			}
		}

		return companies;
	}

	public boolean[] PopulateEnabledDiaryButtons() {
		return PopulateEnabledButtons("Diary", 6);
	}

	public boolean[] PopulateEnabledProjectButtons() {
		return PopulateEnabledButtons("Project", 5);
	}

	/**
	 * Company messages not shown yet, "id~type~text".
	 */
	public String[] PopulateMessages() {
		return PopulateRows("select MessageID, MessageType, MessageText from Messages where Shown = ? order by rowid",
				new String[] { "0" });
	}

	/**
	 * The foreman's projects, "ID~Name".
	 */
	public String[] PopulateProjects() {
		return PopulateRows("select ProjectID, ProjectName from Projects order by ProjectID", null);
	}

	/**
	 * Makes project ("ID~Name") the current one: stores it as the company ProjectID, with its start
	 * date, start and stop times, default inspector and EquipmentServiceProject flag. Values the
	 * project lacks are removed, so readers use their defaults.
	 */
	public void SetProjectInfo(String project) {
		String[] keys = { "ProjectStartDate", "ProjectStartTime", "ProjectStopTime", "ProjectDefaultInspector" };
		SharedPreferences.Editor editor = Utility.CompanySettings(_parent).edit();
		editor.putString("ProjectID", project);

		Cursor cursor = _helper.getReadableDatabase().rawQuery(
				"select StartDate, StartTime, StopTime, DefaultInspector, EquipmentServiceProject from Projects where ProjectID = ?",
				new String[] { Utility.SplitString(project)[0] });
		try {
			boolean found = cursor.moveToFirst();
			for (int i = 0; i < keys.length; i++) {
				if (found && !cursor.isNull(i)) {
					editor.putString(keys[i], cursor.getString(i));
				} else {
					editor.remove(keys[i]);
				}
			}
			editor.putBoolean("EquipmentServiceProject", found && cursor.getInt(4) != 0);
		} finally {
			cursor.close();
		}
		editor.apply();
	}

	/**
	 * Sends what is waiting of contacts, dispatch moves, equipment requests, equipment availability,
	 * haul and maintenance, each through its transfer method. NoDataToTransfer when nothing was
	 * waiting; Success when every method sent took it. Stops at a call that got no answer (no
	 * connection, already told to the user).
	 */
	public DataTransferResult TransferOtherData() throws Exception {
		WebServices webServices = new WebServices((Activity) _parent);

		List<String> maintenanceTables = new ArrayList<String>();
		for (String[] table : TABLES) {
			if (table[0].startsWith("Maintenance") && HasTransmittedColumn(table)
					&& !Arrays.asList(MAINTENANCE_TABLES_SENT_APART).contains(table[0])) {
				maintenanceTables.add(table[0]);
			}
		}

		DataSender[] senders = { webServices::TransferDataContacts, webServices::FMPMobileDispatchTransferData,
				webServices::FMPMobileDispatchEquipmentRequestsTransferData,
				webServices::FMPMobileDispatchEquipmentAvailabilityTransferData, webServices::FMPMobileHaulTransferData,
				webServices::FMPMaintenanceTransferData };
		String[][] tables = { CONTACT_TABLES, { "EquipmentMoves" }, { "EquipmentMoveRequests" }, { "Equipment" },
				{ "MaterialMoveDetails" }, maintenanceTables.toArray(new String[0]) };

		List<String> errors = new ArrayList<String>();
		boolean noDataToTransfer = true;
		boolean success = true;
		for (int i = 0; i < senders.length; i++) {
			String[] result = TransferTables(senders[i], tables[i]);
			if (result == null) {
				continue;
			}
			noDataToTransfer = false;
			if (result.length == 0 || !result[0].equals("Success:True")) {
				success = false;
				errors.addAll(Arrays.asList(result));
			}
			if (result.length == 0) {
				break;
			}
		}

		return new DataTransferResult(errors.toArray(new String[0]), noDataToTransfer, success);
	}

	/**
	 * True when the company's database file was made by an older version of the schema; the caller
	 * then clears it and downloads everything again. Read from the file itself, since opening it
	 * through the helper upgrades it.
	 */
	public boolean UpgradeNeeded() {
		File file = _parent.getDatabasePath(_helper.getDatabaseName());
		if (!file.exists()) {
			return false;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try {
			return db.getVersion() < DATABASE_VERSION;
		} finally {
			db.close();
		}
	}

	public boolean UserHasUntransmittedData() {
		return HasUntransmittedData(_helper.getReadableDatabase());
	}

	/**
	 * Makes sure every table and column of the schema exists, creating what is missing. Returns the
	 * problems found, one per table; an empty array when the schema is complete.
	 */
	public String[] VerifyDatabase() {
		List<String> errors = CreateSchema(_helper.getWritableDatabase());
		return errors.toArray(new String[0]);
	}

	//endregion

	//region Daily diary hub, report and photos

	/**
	 * The tables of each part of a day that DataEntry transfers on its own (diary, time card,
	 * quantities, materials, documents), with the condition that picks a day's rows (its one
	 * parameter is the DailyDiaryID). Parents come before the rows that hang on them.
	 */
	private static final String[][][] DIARY_SECTIONS = {
		{ { "DailyDiaryDetails", "DailyDiaryID = ?" }, { "DailyDiaryEntries", "DailyDiaryID = ?" },
			{ "DailyDiaryImages", "DailyDiaryID = ?" } },
		{ { "TimeCardEmployees", "DailyDiaryID = ?" }, { "TimeCardEmployeeTime", "DailyDiaryID = ?" },
			{ "TimeCardWorkClasses", "DailyDiaryID = ?" }, { "TimeCardCostCodes", "DailyDiaryID = ?" },
			{ "TimeCardEquipment", "DailyDiaryID = ?" }, { "TimeCardEquipmentOperators", "DailyDiaryID = ?" },
			{ "TimeCardEquipmentTime", "DailyDiaryID = ?" } },
		{ { "QuantityEntries", "DailyDiaryID = ?" },
			{ "QuantityEntryDetails", "QuantityEntryID in (select UniqueID from QuantityEntries where DailyDiaryID = ?)" },
			{ "ChangeOrders", "DailyDiaryID = ?" } },
		{ { "MaterialEntries", "DailyDiaryID = ?" } },
		{ { "FormEntries", "DailyDiaryID = ?" },
			{ "FormFieldEntries", "FormEntryID in (select FormEntryID from FormEntries where DailyDiaryID = ?)" },
			{ "FormFieldImageEntries", "FormFieldEntryID in (select FormFieldEntryID from FormFieldEntries where FormEntryID in (select FormEntryID from FormEntries where DailyDiaryID = ?))" },
			{ "DocumentEntries", "DailyDiaryID = ?" },
			{ "DocumentAttendees", "DocumentEntryID in (select DocumentEntryID from DocumentEntries where DailyDiaryID = ?)" } },
	};

	/**
	 * The names of the parts in the TransferData payload, and the DailyDiary flags of the first four.
	 */
	private static final String[] DIARY_SECTION_NAMES = { "Diary", "TimeCard", "Quantities", "Materials", "Documents" };
	private static final String[] DIARY_SECTION_FLAGS = { "DiaryTransferred", "TimeCardTransferred",
		"QuantitiesTransferred", "MaterialsTransferred" };

	/**
	 * Photos (diary and project ones) are kept as files named by their ImageID in the app's Images
	 * folder, where EditImage draws on them.
	 */
	private File ImageFile(String imageID) {
		return new File(new File(_parent.getFilesDir(), "Images"), imageID);
	}

	private static byte[] ReadBytes(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	private void WriteImageFile(String imageID, byte[] bytes) throws IOException {
		File file = ImageFile(imageID);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}

	/**
	 * The bytes of a photo: its file, else (with fetch, for a photo already on the server, as after
	 * a reload) the server's copy, which is then kept as the file. Null when neither has it.
	 */
	private byte[] ImageBytes(String imageID, boolean diaryImage, boolean fetch) throws IOException {
		File file = ImageFile(imageID);
		if (!file.exists()) {
			if (!fetch) {
				return null;
			}
			WebServices webServices = new WebServices((Activity) _parent);
			byte[] bytes = diaryImage ? webServices.GetDailyDiaryImage(imageID) : webServices.GetImage(imageID);
			if (bytes == null || bytes.length == 0) {
				return null;
			}
			WriteImageFile(imageID, bytes);
		}
		return ReadBytes(new FileInputStream(file));
	}

	/**
	 * Text stored in a field of a "~"-joined row loses the separators, as the screens show it.
	 */
	private static String Clean(String text) {
		return text == null ? "" : text.replace("|", " ").replace("~", " ");
	}

	/**
	 * The diary's ID is projectID + MMddyyyy + foremanID (DataEntry.RefreshData); its record
	 * (DailyDiary) is made with the first thing entered for the day.
	 */
	private void VerifyDailyDiary(SQLiteDatabase db, String dailyDiaryID, String diaryDate) {
		String foremanID = Utility.GlobalSettings(_parent).getString("EmployeeID", "");
		String projectID = dailyDiaryID.length() >= 8 + foremanID.length()
				? dailyDiaryID.substring(0, dailyDiaryID.length() - 8 - foremanID.length()) : "";
		db.execSQL("insert or ignore into DailyDiary (DailyDiaryID, ProjectID, DiaryDate, ForemanID) values (?, ?, ?, ?)",
				new Object[] { dailyDiaryID, projectID, diaryDate, foremanID });
	}

	/**
	 * The EntryIndex of the row-th entry (0 = first, as the screen lists them) of one type, or null.
	 */
	private String EntryIndexAt(String dailyDiaryID, String entryType, int row) {
		String[] index = PopulateRows("select EntryIndex from DailyDiaryEntries where DailyDiaryID = ? and EntryType = ? "
				+ "order by EntryIndex limit 1 offset ?", new String[] { dailyDiaryID, entryType, Integer.toString(row) });
		return index.length == 0 ? null : index[0];
	}

	private int Count(String sql, String... args) {
		Cursor cursor = _helper.getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * A pick list of the office's descriptions, after an empty first choice (a screen saves the
	 * first position as "none").
	 */
	private String[] PopulateChoices(String table) {
		List<String> choices = new ArrayList<String>();
		choices.add("");
		choices.addAll(Arrays.asList(PopulateRows("select Description from " + table + " order by SortOrder, Description", null)));
		return choices.toArray(new String[0]);
	}

	/**
	 * {"columns":[...],"rows":[[...],...]} of a table's rows not sent yet that match the condition,
	 * without Transmitted and the pictures (BLOB columns, which go by their own upload methods);
	 * null when there are none.
	 */
	private JSONObject UnsentRows(SQLiteDatabase db, String table, String where, String dailyDiaryID) throws JSONException {
		List<String> skipped = new ArrayList<String>();
		skipped.add("transmitted");
		for (String[] definition : TABLES) {
			for (int i = 1; definition[0].equals(table) && i < definition.length; i++) {
				if (definition[i].contains(" BLOB")) {
					skipped.add(definition[i].split(" ")[0].toLowerCase());
				}
			}
		}
		Cursor cursor = db.rawQuery("select * from " + table + " where (" + where + ") and Transmitted = ?",
				new String[] { dailyDiaryID, "0" });
		try {
			JSONArray columns = new JSONArray();
			for (int c = 0; c < cursor.getColumnCount(); c++) {
				if (!skipped.contains(cursor.getColumnName(c).toLowerCase())) {
					columns.put(cursor.getColumnName(c));
				}
			}
			JSONArray rows = new JSONArray();
			while (cursor.moveToNext()) {
				JSONArray row = new JSONArray();
				for (int c = 0; c < cursor.getColumnCount(); c++) {
					if (!skipped.contains(cursor.getColumnName(c).toLowerCase())) {
						row.put(cursor.isNull(c) ? JSONObject.NULL : cursor.getString(c));
					}
				}
				rows.put(row);
			}
			return rows.length() == 0 ? null : new JSONObject().put("columns", columns).put("rows", rows);
		} finally {
			cursor.close();
		}
	}

	public void AddDailyDiaryEntry(String dailyDiaryID, String entryType, String entry, String diaryDate) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.execSQL("insert into DailyDiaryEntries (DailyDiaryID, EntryType, EntryIndex, Entry, Hidden, Transmitted) "
					+ "select ?, ?, ifnull(max(EntryIndex), -1) + 1, ?, 0, 0 from DailyDiaryEntries where DailyDiaryID = ? and EntryType = ?",
					new Object[] { dailyDiaryID, entryType, Clean(entry), dailyDiaryID, entryType });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores a photo (from the camera's file or the gallery) with the diary: scaled down (less so
	 * for a high quality one) and turned upright, with when and where it was taken.
	 */
	public void AddDiaryImage(String dailyDiaryID, Uri imageUri, String diaryDate, boolean highQuality, Location location) throws IOException {
		byte[] original = ReadBytes(_parent.getContentResolver().openInputStream(imageUri));
		int rotation = 0;
		switch (new ExifInterface(new ByteArrayInputStream(original)).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
			case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
			case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
		}
		String imageID = UUID.randomUUID().toString();
		WriteImageFile(imageID, Utility.ResizeAndRotateImage(original, highQuality, rotation));

		ContentValues values = new ContentValues();
		values.put("ImageID", imageID);
		values.put("DailyDiaryID", dailyDiaryID);
		values.put("ImageDescription", "");
		values.put("ImageDate", diaryDate);
		values.put("ImageTakenOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		if (location != null) {
			double[][] parts = { DegreesMinutesSeconds(location.getLatitude()), DegreesMinutesSeconds(location.getLongitude()) };
			String[] names = { "ImageLatitude", "ImageLongitude" };
			for (int i = 0; i < 2; i++) {
				values.put(names[i] + "Degrees", parts[i][0]);
				values.put(names[i] + "Minutes", parts[i][1]);
				values.put(names[i] + "Seconds", parts[i][2]);
			}
		}
		values.put("Transmitted", 0);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.insert("DailyDiaryImages", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 41.5 gives 41, 30, 0; the sign stays on the degrees.
	 */
	private static double[] DegreesMinutesSeconds(double value) {
		double degrees = (long) value;
		double minutes = Math.floor((Math.abs(value) - Math.abs(degrees)) * 60);
		double seconds = ((Math.abs(value) - Math.abs(degrees)) * 60 - minutes) * 60;
		return new double[] { degrees, minutes, seconds };
	}

	/**
	 * The documents of the day not sent yet that are not marked completed.
	 */
	public String[] CheckDocumentsNotCompleted(String dailyDiaryID) {
		return PopulateRows("select DocumentEntryID from DocumentEntries where DailyDiaryID = ? and Transmitted = ? and Completed = ? "
				+ "order by rowid", new String[] { dailyDiaryID, "0", "0" });
	}

	/**
	 * The documents of the day not sent yet that need signatures and lack an attendee or the
	 * signature of one.
	 */
	public String[] CheckDocumentsNotSigned(String dailyDiaryID) {
		return PopulateRows("select e.DocumentEntryID from DocumentEntries e join Documents d on d.DocumentID = e.DocumentID "
				+ "where e.DailyDiaryID = ? and e.Transmitted = ? and d.RequireSignature <> ? and (not exists "
				+ "(select 1 from DocumentAttendees a where a.DocumentEntryID = e.DocumentEntryID) or exists "
				+ "(select 1 from DocumentAttendees a where a.DocumentEntryID = e.DocumentEntryID and a.Signature is null)) "
				+ "order by e.rowid", new String[] { dailyDiaryID, "0", "0" });
	}

	/**
	 * The forms of the day not sent yet that have a required field left empty (the form's own
	 * check, CheckFormMissingRequiredFields).
	 */
	public String[] CheckFormsMissingRequiredFields(String dailyDiaryID) {
		List<String> forms = new ArrayList<String>();
		for (String formEntryID : PopulateRows("select FormEntryID from FormEntries where DailyDiaryID = ? and Transmitted = ? "
				+ "order by rowid", new String[] { dailyDiaryID, "0" })) {
			if (CheckFormMissingRequiredFields(dailyDiaryID, formEntryID).length > 0) {
				forms.add(formEntryID);
			}
		}
		return forms.toArray(new String[0]);
	}

	/**
	 * True when the day's time card has no cost code to put hours on.
	 */
	public boolean CheckNoCostCodes(String dailyDiaryID) {
		return Count("select count(*) from TimeCardCostCodes where DailyDiaryID = ?", dailyDiaryID) == 0;
	}

	/**
	 * The equipment on the day's time card without an operator.
	 */
	public String[] CheckNoOperator(String dailyDiaryID) {
		return PopulateRows("select e.EquipmentID from TimeCardEquipment e where e.DailyDiaryID = ? and not exists "
				+ "(select 1 from TimeCardEquipmentOperators o where o.DailyDiaryID = e.DailyDiaryID and o.EquipmentID = e.EquipmentID) "
				+ "order by e.rowid", new String[] { dailyDiaryID });
	}

	/**
	 * The employees on the day's time card without a work class.
	 */
	public String[] CheckNoWorkClasses(String dailyDiaryID) {
		return PopulateRows("select e.EmployeeID from TimeCardEmployees e where e.DailyDiaryID = ? and not exists "
				+ "(select 1 from TimeCardWorkClasses w where w.DailyDiaryID = e.DailyDiaryID and w.EmployeeID = e.EmployeeID) "
				+ "order by e.rowid", new String[] { dailyDiaryID });
	}

	public void DeleteDailyDiaryEntry(String dailyDiaryID, String entryType, int row) {
		String index = EntryIndexAt(dailyDiaryID, entryType, row);
		if (index != null) {
			_helper.getWritableDatabase().delete("DailyDiaryEntries", "DailyDiaryID = ? and EntryType = ? and EntryIndex = ?",
					new String[] { dailyDiaryID, entryType, index });
		}
	}

	public void DeleteDailyDiaryImage(String imageID, String diaryDate) {
		_helper.getWritableDatabase().delete("DailyDiaryImages", "ImageID = ?", new String[] { imageID });
		ImageFile(imageID).delete();
	}

	/**
	 * Deletes what of the day has not been transferred: every part not transferred yet, and the
	 * forms and documents not sent; the day itself goes when nothing of it was transferred.
	 */
	public void DeleteDay(String dailyDiaryID) {
		String[] transferred = Utility.SplitString(PopulateDailyDiary(dailyDiaryID));
		SQLiteDatabase db = _helper.getWritableDatabase();
		List<String> images = Arrays.asList(PopulateRows("select ImageID from DailyDiaryImages where DailyDiaryID = ? and Transmitted = ?",
				new String[] { dailyDiaryID, "0" }));
		db.beginTransaction();
		try {
			for (int section = 0; section < DIARY_SECTIONS.length; section++) {
				if (section < 4 && transferred.length > section && transferred[section].equals("1")) {
					continue;
				}
				for (int t = DIARY_SECTIONS[section].length - 1; t >= 0; t--) {
					db.delete(DIARY_SECTIONS[section][t][0], "(" + DIARY_SECTIONS[section][t][1] + ") and Transmitted = ?",
							new String[] { dailyDiaryID, "0" });
				}
			}
			if (!PopulateDailyDiary(dailyDiaryID).contains("1") && !HasTransferredForms(dailyDiaryID)) {
				db.delete("DailyDiary", "DailyDiaryID = ?", new String[] { dailyDiaryID });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		for (String imageID : images) {
			ImageFile(imageID).delete();
		}
	}

	/**
	 * True when the day holds forms or documents not sent yet.
	 */
	public boolean DocumentsEntered(String dailyDiaryID) {
		return DocumentsRemaining(dailyDiaryID) > 0;
	}

	/**
	 * How many of the day's forms and documents have not been sent.
	 */
	public int DocumentsRemaining(String dailyDiaryID) {
		return Count("select count(*) from FormEntries where DailyDiaryID = ? and Transmitted = ?", dailyDiaryID, "0")
				+ Count("select count(*) from DocumentEntries where DailyDiaryID = ? and Transmitted = ?", dailyDiaryID, "0");
	}

	/**
	 * A diary or project photo scaled to fit width x height.
	 */
	public Bitmap GetImage(String imageID, int width, int height) throws IOException {
		byte[] bytes = ImageBytes(imageID, Count("select count(*) from DailyDiaryImages where ImageID = ?", imageID) > 0, true);
		Bitmap bitmap = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		Bitmap scaled = Utility.GetResizedBitmap(bitmap, height, width);
		bitmap.recycle();
		return scaled;
	}

	/**
	 * The number of the day's rows in one of the time card, quantities or materials tables.
	 */
	public int GetSelectedCount(String dailyDiaryID, String tableName) {
		return Count("select count(*) from " + SchemaTableName(tableName) + " where DailyDiaryID = ?", dailyDiaryID);
	}

	/**
	 * True when a form or document of the day has been sent.
	 */
	public boolean HasTransferredForms(String dailyDiaryID) {
		return Count("select count(*) from FormEntries where DailyDiaryID = ? and Transmitted <> ?", dailyDiaryID, "0")
				+ Count("select count(*) from DocumentEntries where DailyDiaryID = ? and Transmitted <> ?", dailyDiaryID, "0") > 0;
	}

	/**
	 * Hides (or shows again) an entry text in the list of previous entries of its type.
	 */
	public void HideDiaryEntry(String entryType, String entry, boolean hide) {
		_helper.getWritableDatabase().execSQL("update DailyDiaryEntries set Hidden = ? where EntryType = ? and Entry = ?",
				new Object[] { hide ? 1 : 0, entryType, entry });
	}

	/**
	 * "diary~time card~quantities~materials", each "1" once that part of the day was transferred;
	 * "" when nothing has been entered for the day.
	 */
	public String PopulateDailyDiary(String dailyDiaryID) {
		String[] rows = PopulateRows("select DiaryTransferred, TimeCardTransferred, QuantitiesTransferred, MaterialsTransferred "
				+ "from DailyDiary where DailyDiaryID = ?", new String[] { dailyDiaryID });
		return rows.length == 0 ? "" : rows[0];
	}

	/**
	 * The eleven fields EditDiary reads: start, stop, AM and PM weather, low and high temperature,
	 * precipitation, ground conditions, day type, inspector, notes; "" when none were saved.
	 */
	public String PopulateDailyDiaryDetail(String dailyDiaryID) {
		String[] rows = PopulateRows("select StartTime, StopTime, AMWeather, PMWeather, LowTemperature, HighTemperature, "
				+ "Precipitation, GroundConditions, DayType, Inspector, Notes from DailyDiaryDetails where DailyDiaryID = ?",
				new String[] { dailyDiaryID });
		return rows.length == 0 ? "" : rows[0];
	}

	/**
	 * The day's entries, "type~text", in the order they were added.
	 */
	public String[] PopulateDailyDiaryEntries(String dailyDiaryID) {
		return PopulateRows("select EntryType, Entry from DailyDiaryEntries where DailyDiaryID = ? order by EntryType, EntryIndex",
				new String[] { dailyDiaryID });
	}

	/**
	 * The day's photos, each scaled to fit width x height. A photo that is only on the server is
	 * fetched from it (UnknownHostException without a connection); one that cannot be had has no
	 * ImageFile.
	 */
	public ImageInfo[] PopulateDailyDiaryImages(String dailyDiaryID, int width, int height) throws Exception {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageID, ImageDescription, ImageDate, Transmitted, ImageTakenOn, "
				+ "ImageLatitudeDegrees, ImageLatitudeMinutes, ImageLatitudeSeconds, ImageLongitudeDegrees, ImageLongitudeMinutes, "
				+ "ImageLongitudeSeconds from DailyDiaryImages where DailyDiaryID = ? order by ImageTakenOn, rowid",
				new String[] { dailyDiaryID });
		try {
			while (cursor.moveToNext()) {
				Date takenOn = null;
				try {
					takenOn = cursor.isNull(4) ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(cursor.getString(4));
				} catch (java.text.ParseException e) {
					takenOn = null;
				}
				byte[] bytes = ImageBytes(cursor.getString(0), true, cursor.getInt(3) != 0);
				images.add(new ImageInfo(cursor.getString(0), "DailyDiary", cursor.isNull(1) ? "" : cursor.getString(1),
						bytes == null ? null : Utility.ResizeImage(bytes, height, width), cursor.getString(2), cursor.getInt(3) != 0,
						takenOn, cursor.getDouble(5), cursor.getDouble(6), cursor.getDouble(7), cursor.getDouble(8),
						cursor.getDouble(9), cursor.getDouble(10)));
			}
		} finally {
			cursor.close();
		}
		return images.toArray(new ImageInfo[0]);
	}

	public String[] PopulateDayTypes() {
		return PopulateChoices("DayTypes");
	}

	/**
	 * The dates (MM/dd/yyyy) of the current project's diaries of this foreman: those kept here, or
	 * those the office has.
	 */
	public String[] PopulateDiaryDates(boolean serverDates) {
		return PopulateRows("select distinct DiaryDate from " + (serverDates ? "ServerDailyDiaries" : "DailyDiary")
				+ " where ProjectID = ? and ForemanID = ? order by DiaryDate",
				new String[] { Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0],
					Utility.GlobalSettings(_parent).getString("EmployeeID", "") });
	}

	public String[] PopulateGroundConditions() {
		return PopulateChoices("GroundConditions");
	}

	/**
	 * The current project's materials, "ID~Description".
	 */
	public String[] PopulateMaterialSelectionList() {
		return PopulateRows("select MaterialID, Description from Materials where ProjectID = ? order by MaterialID",
				new String[] { Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0] });
	}

	/**
	 * The texts entered before for one entry type, either those shown or those hidden.
	 */
	public String[] PopulatePreviousDiaryEntries(String entryType, boolean hidden) {
		return PopulateRows("select Entry from DailyDiaryEntries where EntryType = ? and Entry <> ? group by Entry "
				+ "having max(Hidden) " + (hidden ? "<> 0" : "= 0") + " order by Entry", new String[] { entryType, "" });
	}

	/**
	 * ID, name, address, city, state, zip, phone, notes of a project.
	 */
	public String[] PopulateProjectInfo(String projectID) {
		String[] rows = PopulateRows("select ProjectID, ProjectName, Address, City, State, Zip, PhoneNumber, Notes from Projects "
				+ "where ProjectID = ?", new String[] { projectID });
		return rows.length == 0 ? new String[0] : Utility.SplitString(rows[0]);
	}

	public String[] PopulateWeatherConditions() {
		return PopulateChoices("WeatherConditions");
	}

	/**
	 * Saves the general page: the first ten fields of EditDiary's record.
	 */
	public void SaveDailyDiaryDetailGeneral(String dailyDiaryID, String detail, String diaryDate) {
		String[] fields = Utility.SplitString(detail);
		String[] columns = { "StartTime", "StopTime", "AMWeather", "PMWeather", "LowTemperature", "HighTemperature",
			"Precipitation", "GroundConditions", "DayType", "Inspector" };
		ContentValues values = new ContentValues();
		for (int i = 0; i < columns.length; i++) {
			values.put(columns[i], i < fields.length ? fields[i] : "");
		}
		SaveDailyDiaryDetail(dailyDiaryID, diaryDate, values);
	}

	public void SaveDailyDiaryDetailNotes(String dailyDiaryID, String notes, String diaryDate) {
		ContentValues values = new ContentValues();
		values.put("Notes", Clean(notes));
		SaveDailyDiaryDetail(dailyDiaryID, diaryDate, values);
	}

	private void SaveDailyDiaryDetail(String dailyDiaryID, String diaryDate, ContentValues values) {
		values.put("Transmitted", 0);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			if (db.update("DailyDiaryDetails", values, "DailyDiaryID = ?", new String[] { dailyDiaryID }) == 0) {
				values.put("DailyDiaryID", dailyDiaryID);
				db.insert("DailyDiaryDetails", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * True when the table holds a row of the day.
	 */
	public boolean TableHasDiaryData(String dailyDiaryID, String tableName) {
		return Count("select count(*) from " + SchemaTableName(tableName) + " where DailyDiaryID = ?", dailyDiaryID) > 0;
	}

	/**
	 * True when the table holds a row of the day whose value (a column or an expression of its
	 * columns) is not zero.
	 */
	public boolean TableHasDiaryData(String dailyDiaryID, String tableName, String valueExpression) {
		return Count("select count(*) from " + SchemaTableName(tableName) + " where DailyDiaryID = ? and ifnull("
				+ valueExpression + ", 0) <> 0", dailyDiaryID) > 0;
	}

	/**
	 * Sends the chosen parts of the current project's day. The diary's photos and the change orders'
	 * signatures are uploaded first; then TransferData gets
	 * {"dailyDiaryID":..,"diaryDate":..,"sections":[..],"tables":{"Name":{"columns":[..],"rows":[[..]]}}}
	 * with the rows of those parts not sent yet (as tools/SYNC.md lays tables out); the forms and
	 * documents go one by one (TransferFormEntry, TransferDocumentEntry). What the server took is
	 * marked sent, and each part sent is marked transferred. Returns ["Success:True"], or the error
	 * lines (an empty array when there was no connection, already told).
	 */
	public String[] TransferData(String diaryDate, boolean transferDiary, boolean transferTimeCard, boolean transferQuantities,
			boolean transferMaterials, boolean transferDocuments, byte[] electronicSignature) throws Exception {
		String dailyDiaryID = Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0]
				+ diaryDate.replace("/", "") + Utility.GlobalSettings(_parent).getString("EmployeeID", "");
		boolean[] sections = { transferDiary, transferTimeCard, transferQuantities, transferMaterials };
		WebServices webServices = new WebServices((Activity) _parent);
		SQLiteDatabase db = _helper.getWritableDatabase();
		List<String> errors = new ArrayList<String>();

		if (transferDiary || transferTimeCard || transferQuantities || transferMaterials) {
			if (transferDiary) {
				for (String image : PopulateRows("select ImageID, ImageDescription from DailyDiaryImages where DailyDiaryID = ? "
						+ "and Transmitted = ?", new String[] { dailyDiaryID, "0" })) {
					String[] info = Utility.SplitString(image);
					byte[] bytes = ImageBytes(info[0], true, false);
					if (bytes == null || !webServices.UploadDailyDiaryImage(info[0], bytes)) {
						return new String[] { "Success:False", "The picture \"" + info[1] + "\" could not be sent." };
					}
				}
			}
			if (transferQuantities) {
				Cursor cursor = db.rawQuery("select o.CostCodeID, o.Description, o.Quantity, o.Unit, o.Reason, o.RequestedBy, "
						+ "o.UniqueID, o.Signature from ChangeOrders o where o.DailyDiaryID = ? and o.Transmitted = ? "
						+ "and o.Signature is not null", new String[] { dailyDiaryID, "0" });
				try {
					while (cursor.moveToNext()) {
						if (!webServices.UploadChangeOrderSignature(cursor.getString(0), cursor.getString(1), cursor.getString(2),
								cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getBlob(7))) {
							return new String[] { "Success:False", "The signature of change order " + cursor.getString(0)
									+ " could not be sent." };
						}
					}
				} finally {
					cursor.close();
				}
			}

			JSONObject tables = new JSONObject();
			JSONArray names = new JSONArray();
			for (int section = 0; section < sections.length; section++) {
				if (sections[section]) {
					names.put(DIARY_SECTION_NAMES[section]);
					for (String[] table : DIARY_SECTIONS[section]) {
						JSONObject rows = UnsentRows(db, table[0], table[1], dailyDiaryID);
						if (rows != null) {
							tables.put(table[0], rows);
						}
					}
				}
			}
			JSONObject data = new JSONObject().put("dailyDiaryID", dailyDiaryID).put("diaryDate", diaryDate)
					.put("sections", names).put("tables", tables);

			String[] result = webServices.TransferData(diaryDate, data.toString(), electronicSignature);
			if (result.length == 0 || !result[0].equals("Success:True")) {
				return result;
			}

			db.beginTransaction();
			try {
				VerifyDailyDiary(db, dailyDiaryID, diaryDate);
				for (int section = 0; section < sections.length; section++) {
					if (sections[section]) {
						for (String[] table : DIARY_SECTIONS[section]) {
							db.execSQL("update " + table[0] + " set Transmitted = ? where (" + table[1] + ") and Transmitted = ?",
									new Object[] { 1, dailyDiaryID, 0 });
						}
						db.execSQL("update DailyDiary set " + DIARY_SECTION_FLAGS[section] + " = ? where DailyDiaryID = ?",
								new Object[] { 1, dailyDiaryID });
					}
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}

		if (transferDocuments) {
			List<String> sent = new ArrayList<String>();
			for (String formEntryID : PopulateRows("select FormEntryID from FormEntries where DailyDiaryID = ? and Transmitted = ?",
					new String[] { dailyDiaryID, "0" })) {
				sent.addAll(Arrays.asList(TransferFormEntry(diaryDate, formEntryID)));
			}
			for (String documentEntryID : PopulateRows("select DocumentEntryID from DocumentEntries where DailyDiaryID = ? "
					+ "and Transmitted = ?", new String[] { dailyDiaryID, "0" })) {
				sent.addAll(Arrays.asList(TransferDocumentEntry(diaryDate, documentEntryID)));
			}
			for (String line : sent) {
				if (!line.equals("Success:True")) {
					errors.add(line);
				}
			}
		}

		if (!errors.isEmpty()) {
			errors.add(0, "Success:False");
			return errors.toArray(new String[0]);
		}
		return new String[] { "Success:True" };
	}

	/**
	 * Sends the vendors and contacts added here and not sent yet (see TransferOtherData).
	 */
	public void TransferDataContacts() throws Exception {
		TransferTables(new WebServices((Activity) _parent)::TransferDataContacts, CONTACT_TABLES);
	}

	/**
	 * Sends the dispatch moves changed here and not sent yet (see TransferOtherData).
	 */
	public void TransferDataDispatch() throws Exception {
		TransferTables(new WebServices((Activity) _parent)::FMPMobileDispatchTransferData, "EquipmentMoves");
	}

	public void UpdateDailyDiaryEntry(String dailyDiaryID, String entryType, int row, String entry) {
		String index = EntryIndexAt(dailyDiaryID, entryType, row);
		if (index != null) {
			_helper.getWritableDatabase().execSQL("update DailyDiaryEntries set Entry = ?, Transmitted = ? where DailyDiaryID = ? "
					+ "and EntryType = ? and EntryIndex = ?", new Object[] { Clean(entry), 0, dailyDiaryID, entryType, index });
		}
	}

	/**
	 * Replaces a diary photo (turned or drawn on in ViewImage).
	 */
	public void UpdateDailyDiaryImage(String imageID, byte[] imageFile) throws IOException {
		WriteImageFile(imageID, imageFile);
		_helper.getWritableDatabase().execSQL("update DailyDiaryImages set Transmitted = ? where ImageID = ?", new Object[] { 0, imageID });
	}

	public void UpdateDailyDiaryImageDescription(String imageID, String description) {
		_helper.getWritableDatabase().execSQL("update DailyDiaryImages set ImageDescription = ?, Transmitted = ? where ImageID = ?",
				new Object[] { Clean(description), 0, imageID });
	}

	/**
	 * Replaces a project photo (turned or drawn on in ViewImage).
	 */
	public void UpdateImage(String imageID, byte[] imageFile) throws IOException {
		WriteImageFile(imageID, imageFile);
		_helper.getWritableDatabase().execSQL("update Images set Transmitted = ? where ImageID = ?", new Object[] { 0, imageID });
	}

	//endregion

	//region Time card

	public void AddAdditionalMechanicToWorkOrder(String mwo_id, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddEmployeeToTimeCard(String dailyDiaryID, String diaryDate, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddScheduledCostCodesToTimeCard(String dailyDiaryID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddScheduledEmployees(String dailyDiaryID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddScheduledEquipment(String dailyDiaryID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddSelectedEmployeesToMaintenanceTimeCard(String diaryDate, String foremanID, ArrayList<String[]> employeesAndClasses, ArrayList<String[]> maintenanceTimeCardData) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean[] CheckMultipleWorkClasses(String dailyDiaryID, String copyFromType, String copyFromID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean CheckNoOperator(String dailyDiaryID, String equipmentName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void ClearUnusedEquipmentTimeCards(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void CopyPreviousTimeCard(String copyFromProjectID, String projectID, String copyDate, String dailyDiaryID, String diaryDate, boolean copyCostCodes, boolean copyTime, boolean copyOperators) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void CopyTimeFromEmployeeTo(String dailyDiaryID, String diaryDate, String employeeID, String[] costCodeIDs, String[] regularHours, String[] overtimeHours, String[] doubleTimeHours, boolean toEmployees, boolean toEquipment, boolean allCostCodesSelected) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void CopyTimeFromEquipmentTo(String dailyDiaryID, String diaryDate, String equipmentID, String[] costCodeIDs, String[] regularHours, String[] overtimeHours, String[] doubleTimeHours, boolean toEmployees, boolean toEquipment, boolean allCostCodesSelected) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteAdditionalMechanicFromWorkOrder(String mwo_id, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteEmployeeFromMaintenanceTimeCard(String diaryDate, String foremanID, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteTimeCard(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteTimeCardCostCode(String dailyDiaryID, String costCodeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteTimeCardEmployee(String dailyDiaryID, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteTimeCardEquipment(String dailyDiaryID, String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteTimeCardWorkClass(String dailyDiaryID, String employeeID, String workClassID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String EmployeeDefaultWorkClass(String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String[]> GetMaintenanceDataTypes(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetReconciledTimeVariance(String dailyDiaryID, String employeeID, String totalHours) {
		throw new UnsupportedOperationException("not written yet");
	}

	public TimeCardEquipment getTimeCardEquipment(String dailyDiaryID, String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean ItemScheduled(String diaryDate, String itemType) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateCostCodeDescription(String costCodeID, String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCostCodeSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEmployeeCostCodesTime(String dailyDiaryID, String employeeID, String[] costCodeIDs) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateEmployeeName(String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEmployeeSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEmployeeTime(String diaryDate, String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEquipmentCostCodesTime(String dailyDiaryID, String equipmentID, String[] costCodeIDs) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateEquipmentDescription(String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEquipmentSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateMechanicSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulatePreviousTimeCardDates(String projectID, String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateProjectsWithTimeCards() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateReconciledTime(String dailyDiaryID, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateSelectedCostCodes(String dailyDiaryID, String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateTimeCardEmployees(String diaryDate, String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String> PopulateTimeCardEmployeesSelectionList(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateTimeCardEquipment2(String diaryDate, String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String> PopulateTimeCardEquipmentIDList(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String> PopulateTimeCardEquipmentOperators(String dailyDiaryID, String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<TimeCardEquipment> PopulateTimeCardEquipments(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<Double> PopulateWeeklyEquipmentTime(String dailyDiaryID, String diaryDate, String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateWorkClassSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEmployeeTime(String dailyDiaryID, String diaryDate, String employeeID, String workClassID, String costCodeID, double regularHours, double overtimeHours, double doubleTimeHours) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentTime(String dailyDiaryID, String diaryDate, String equipmentID, String costCodeID, String operatorID, double workTime, double standbyTime, double downTime) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardCostCode(String dailyDiaryID, String costCodeID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEmployeeDayStartTime(String dailyDiaryID, String employeeID, String startTime) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEmployeeDayStopTime(String dailyDiaryID, String employeeID, String stopTime) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEmployeeMileage(String dailyDiaryID, String diaryDate, String employeeID, String mileage) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEmployeeNotes(String dailyDiaryID, String diaryDate, String employeeID, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEmployeePerDiem(String dailyDiaryID, String diaryDate, String employeeID, boolean perDiem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEmployeeRespiratory(String dailyDiaryID, String diaryDate, String employeeID, boolean respiratory) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEquipmentMeterHours(String dailyDiaryID, String equipmentID, String meterHours) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEquipmentNotes(String dailyDiaryID, String diaryDate, String equipmentID, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardEquipmentOperators(String dailyDiaryID, String equipmentID, String[] operatorIDs) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveTimeCardWorkClass(String dailyDiaryID, String employeeID, String workClassID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * Offers the equipment for pickup (or takes the offer back), noting who did it and when; sent
	 * with FMPMobileDispatchEquipmentAvailabilityTransferData.
	 */
	public void SetEquipmentAvailable(String equipmentID, boolean available) {
		_helper.getWritableDatabase().execSQL("update Equipment set Available = ?, SetAvailableBy = ?, SetAvailableOn = ?, "
				+ "Transmitted = ? where EquipmentID = ?", new Object[] { available ? 1 : 0,
				Utility.GlobalSettings(_parent).getString("EmployeeID", ""), DispatchNow(), 0, equipmentID });
	}

	public void TimeCardAddEquipmentFromProject(String dailyDiaryID, String diaryDate, String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean TimeCardExists(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Quantities, change orders and materials

	public void AddChangeOrder(String uniqueID, String costCodeID, String description, String quantity, String unit, String requestedBy, String reason, byte[] signature) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddEquipmentServiceChangeOrder(String costCodeID, String description, String vin, String equipmentClassID, String reason) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddScheduledCostCodesToQuantityEntries(String dailyDiaryID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteChangeOrderImages(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteMaterialEntry(String dailyDiaryID, String materialID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteQuantityEntry(String dailyDiaryID, String costCodeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteQuantityEntryDetail(String quantityEntryDetailID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteQuantityEntryDetails(String quantityEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void EquipmentServiceQuantitiesAddEquipmentFromProject(String dailyDiaryID, String diaryDate, String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public int GetChangeOrderImageCount(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCostCodeSelectionList(boolean includeChangeOrders) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * The equipment classes, "Description ~ EquipmentClassID" (callers keep the part after " ~ ").
	 */
	public String[] PopulateEquipmentClasses() {
		return PopulateRows("select ifnull(Description, '') || ' ~ ' || EquipmentClassID from EquipmentClasses "
				+ "order by Description", null);
	}

	public String[] PopulateMaterialDetail(String dailyDiaryID, String materialID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateMaterialEntries(String diaryDate, String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateQuantityEntries(String diaryDate, String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateQuantityEntryDetails(String quantityEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateUnits() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveDocumentSignature(String documentEntryID, String employeeID, byte[] signature) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaterialEntry(String dailyDiaryID, String diaryDate, String materialID, String received, String used, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaterialEntryDetail(String dailyDiaryID, String materialID, String receivedBy, String deliveryTicket) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveQuantityEntry(String dailyDiaryID, String diaryDate, String costCodeID, String quantityUsed, String notes, String meterHours) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveQuantityEntryDetailDescription(String quantityEntryID, String quantityEntryDetailID, String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveQuantityEntryDetailQuantity(String quantityEntryID, String quantityEntryDetailID, String quantity) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Forms and documents

	/**
	 * The lists a Dropdown or Spinner field's settings can name, in the order FormEntry.GetSpinner
	 * looks for them.
	 */
	private static final String[] FORM_FIELD_LISTS = { "customlist", "employeelist", "equipmentlist", "vendorlist",
		"costcodelist", "materiallist", "projectlist", "distributionlist" };

	/**
	 * A day's date (MM/dd/yyyy, as DailyDiary keeps it) of the diary d, as yyyyMMdd for ordering.
	 */
	private static final String DAY_ORDER = "(substr(d.DiaryDate, 7, 4) || substr(d.DiaryDate, 1, 2) || substr(d.DiaryDate, 4, 2))";

	private String CurrentProjectID() {
		return Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0];
	}

	private static String Now() {
		return new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.US).format(new Date());
	}

	/**
	 * The fields of a form entry, in the order the form shows them (by group, then field), each as
	 * FormEntry reads a field record: FormFieldEntryID, GroupID, FieldType, Label, Instructions,
	 * Required ("1"), RequiredMessage, settings JSON, Value; only the one field when
	 * formFieldEntryID is given. The settings are the field's own (from the office) with what was
	 * saved for this entry: an AdvancedCheckBox's attributes (SaveAdvancedCheckboxAttributes), an
	 * AdvancedToggleButton's text as "textValue"; a total's "numberfields" and "operator", which
	 * name FormFieldIDs, name this entry's fields instead (FormEntry finds them by their entry ID).
	 */
	private List<String[]> FormFieldEntryRows(String formEntryID, String formFieldEntryID) {
		List<String[]> rows = new ArrayList<String[]>();
		List<String> attributes = new ArrayList<String>();
		Map<String, String> entryIDs = new HashMap<String, String>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select e.FormFieldEntryID, f.GroupID, f.FieldType, f.Label, "
				+ "f.Instructions, f.Required, f.RequiredMessage, f.Settings, e.Value, f.FormFieldID, e.FieldAttributes "
				+ "from FormFieldEntries e join FormFields f on f.FormFieldID = e.FormFieldID left join FormFieldGroups g "
				+ "on g.GroupID = f.GroupID where e.FormEntryID = ? order by g.SortOrder, f.SortOrder, f.rowid",
				new String[] { formEntryID });
		try {
			while (cursor.moveToNext()) {
				String[] row = new String[10];
				for (int c = 0; c < row.length; c++) {
					row[c] = cursor.isNull(c) ? "" : cursor.getString(c);
				}
				rows.add(row);
				attributes.add(cursor.isNull(10) ? null : cursor.getString(10));
				entryIDs.put(row[9], row[0]);
			}
		} finally {
			cursor.close();
		}

		List<String[]> fields = new ArrayList<String[]>();
		for (int r = 0; r < rows.size(); r++) {
			String[] row = rows.get(r);
			if (formFieldEntryID == null || row[0].equals(formFieldEntryID)) {
				row[7] = FieldSettings(row[2], row[7], attributes.get(r), entryIDs);
				fields.add(Arrays.copyOf(row, 9));
			}
		}
		return fields;
	}

	private static String FieldSettings(String fieldType, String settings, String attributes, Map<String, String> entryIDs) {
		try {
			JSONObject json = new JSONObject(settings.trim().length() == 0 ? "{}" : settings);
			if (attributes != null && fieldType.equalsIgnoreCase("AdvancedToggleButton")) {
				json.put("textValue", attributes);
			} else if (attributes != null && attributes.trim().startsWith("{")) {
				JSONObject saved = new JSONObject(attributes);
				for (Iterator<String> keys = saved.keys(); keys.hasNext(); ) {
					String key = keys.next();
					json.put(key, saved.get(key));
				}
			}
			JSONArray numberFields = json.optJSONArray("numberfields");
			for (int i = 0; numberFields != null && i < numberFields.length(); i++) {
				if (entryIDs.containsKey(numberFields.optString(i))) {
					numberFields.put(i, entryIDs.get(numberFields.optString(i)));
				}
			}
			if (entryIDs.containsKey(json.optString("operator"))) {
				json.put("operator", entryIDs.get(json.optString("operator")));
			}
			return json.toString();
		} catch (JSONException e) {
			return settings;
		}
	}

	/**
	 * True when a field of a form entry still wants something, by FormEntry's rules: a required
	 * field left empty (a Dropdown on its prompt, a CheckBox not ticked, an image field without
	 * pictures, a signature field not signed by all its attendees), an AdvancedCheckBox ticked
	 * without its text, an AdvancedToggleButton on a button that asks for text without it.
	 */
	private boolean FieldMissing(String[] field) {
		String type = field[2];
		String value = field[8];
		boolean required = field[5].equals("1");
		boolean empty = value.length() == 0 || value.equalsIgnoreCase("null");
		JSONObject settings;
		try {
			settings = new JSONObject(field[7].trim().length() == 0 ? "{}" : field[7]);
		} catch (JSONException e) {
			settings = new JSONObject();
		}

		if (type.equalsIgnoreCase("ImageSelector")) {
			return required && CheckForFormFieldImageEntries(field[0]);
		} else if (type.equalsIgnoreCase("Signature")) {
			return required && CheckForSignatureEntries(field[0]);
		} else if (type.equalsIgnoreCase("AdvancedCheckBox")) {
			boolean checked = settings.optBoolean("Checked", false);
			return (required && !checked) || (checked && settings.optString("requiretextifchecked").equalsIgnoreCase("Yes") && empty);
		} else if (type.equalsIgnoreCase("AdvancedToggleButton")) {
			if (value.length() == 0) {
				return required;
			}
			JSONArray textOptions = settings.optJSONArray("buttontextoptions");
			boolean asksText = false;
			for (int i = 0; textOptions != null && i < textOptions.length(); i++) {
				asksText |= value.equals(textOptions.optString(i));
			}
			return asksText && settings.optString("requiretextifshown").equalsIgnoreCase("Yes")
					&& settings.optString("textValue").trim().length() == 0;
		}
		return required && (empty || (type.equalsIgnoreCase("CheckBox") && value.equals("0"))
				|| (type.equalsIgnoreCase("Dropdown") && (value.equalsIgnoreCase("Select an Employee")
						|| value.equalsIgnoreCase("Select Equipment") || value.equalsIgnoreCase("Select an Item"))));
	}

	/**
	 * The file of a document entry: the copy of the office's document that the user fills, named
	 * by the entry's ID and the document's extension in the DocumentEntries folder.
	 */
	private File DocumentEntryFile(String documentEntryID) {
		String[] extension = PopulateRows("select d.Extension from DocumentEntries e join Documents d on d.DocumentID = e.DocumentID "
				+ "where e.DocumentEntryID = ?", new String[] { documentEntryID });
		return new File(Utility.GetDocumentEntriesPath((Activity) _parent), documentEntryID + (extension.length == 0 ? "" : extension[0]));
	}

	/**
	 * "EmployeeID|name|signed" of the attendees of a document entry or of a form's signature field
	 * (signed "1" once they signed), in the order they were added; a signer not on the company's
	 * list is named by what SignHere took as the ID.
	 */
	private String[] PopulateAttendees(String documentEntryID, String employeeID) {
		return PopulateRows("select a.EmployeeID || '|' || ifnull(nullif(trim(ifnull(e.FirstName, '') || ' ' || ifnull(e.LastName, '')), ''), "
				+ "a.EmployeeID) || '|' || (case when a.Signature is null then '0' else '1' end) from DocumentAttendees a "
				+ "left join Employees e on e.EmployeeID = a.EmployeeID where a.DocumentEntryID = ? and (? = '' or a.EmployeeID = ?) "
				+ "order by a.rowid", new String[] { documentEntryID, employeeID, employeeID });
	}

	/**
	 * Sends one form or document of a day: first the signatures of its attendees not sent yet
	 * (SaveDocumentSignature, the attendee rows' DocumentEntryID being the document entry or the
	 * form's signature field), then through TransferData
	 * {"dailyDiaryID":..,"diaryDate":..,"sections":["Documents"],"tables":{"Name":{"columns":[..],"rows":[[..]]}}}
	 * with its rows not sent yet, each table picked by a condition whose one parameter is the
	 * entry's ID (the entry's own table first). What the server took is marked sent, and the entry
	 * transferred now. Returns ["Success:True"] or the error lines; an empty array when there was
	 * no connection.
	 */
	private String[] TransferEntry(String diaryDate, String entryID, String[][] tables, WebServices webServices) throws Exception {
		SQLiteDatabase db = _helper.getWritableDatabase();
		String dailyDiaryID = PopulateRows("select DailyDiaryID from " + tables[0][0] + " where " + tables[0][1],
				new String[] { entryID })[0];

		Cursor cursor = db.rawQuery("select a.DocumentEntryID, a.EmployeeID, a.Signature, a.SignedOn from DocumentAttendees a "
				+ "where (" + tables[tables.length - 1][1] + ") and a.Transmitted = ? and a.Signature is not null",
				new String[] { entryID, "0" });
		try {
			while (cursor.moveToNext()) {
				if (!webServices.SaveDocumentSignature(cursor.getString(0), cursor.getString(1), cursor.getBlob(2),
						cursor.isNull(3) ? Now() : cursor.getString(3), entryID)) {
					return new String[] { "Success:False", "The signature of " + cursor.getString(1) + " could not be sent." };
				}
			}
		} finally {
			cursor.close();
		}

		JSONObject rows = new JSONObject();
		for (String[] table : tables) {
			JSONObject unsent = UnsentRows(db, table[0], table[1], entryID);
			if (unsent != null) {
				rows.put(table[0], unsent);
			}
		}
		JSONObject data = new JSONObject().put("dailyDiaryID", dailyDiaryID).put("diaryDate", diaryDate)
				.put("sections", new JSONArray().put(DIARY_SECTION_NAMES[4])).put("tables", rows);
		String[] result = webServices.TransferData(diaryDate, data.toString(), null);
		if (result.length == 0 || !result[0].equals("Success:True")) {
			return result;
		}

		db.beginTransaction();
		try {
			for (String[] table : tables) {
				db.execSQL("update " + table[0] + " set Transmitted = ? where (" + table[1] + ") and Transmitted = ?",
						new Object[] { 1, entryID, 0 });
			}
			db.execSQL("update " + tables[0][0] + " set TransferredOn = ? where " + tables[0][1], new Object[] { Now(), entryID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return result;
	}

	/**
	 * Puts the employees of the day's time card on a document entry or a form's signature field.
	 */
	public void AddAttendeesFromTimeCard(String dailyDiaryID, String documentEntryID) {
		_helper.getWritableDatabase().execSQL("insert or ignore into DocumentAttendees (DocumentEntryID, EmployeeID, Transmitted) "
				+ "select ?, EmployeeID, ? from TimeCardEmployees where DailyDiaryID = ? order by rowid",
				new Object[] { documentEntryID, 0, dailyDiaryID });
	}

	/**
	 * Adds a document of the office's library to the day: a new entry with its own copy of the
	 * downloaded document (in the DocumentEntries folder, named by the entry's ID), which the user
	 * fills in another app and shares back (SaveDocumentEntry).
	 */
	public void AddDocumentEntry(String dailyDiaryID, String diaryDate, String documentID) {
		String documentEntryID = UUID.randomUUID().toString();
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.execSQL("insert into DocumentEntries (DocumentEntryID, DailyDiaryID, DocumentID, Notes, Completed, Transmitted) "
					+ "values (?, ?, ?, ?, ?, ?)", new Object[] { documentEntryID, dailyDiaryID, documentID, "", 0, 0 });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		File entryFile = DocumentEntryFile(documentEntryID);
		File library = new File(Utility.GetDocumentsPath((Activity) _parent), entryFile.getName().replace(documentEntryID, documentID));
		try {
			byte[] bytes = ReadBytes(new FileInputStream(library));
			FileOutputStream out = new FileOutputStream(entryFile);
			try {
				out.write(bytes);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w("FMPDatabase", "AddDocumentEntry: no copy of " + library, e);
		}
	}

	/**
	 * Adds a form to the day: an entry with one field entry per field of the form. A listItem (an
	 * employee, piece of equipment, cost code or material of the day, as the form's first field
	 * lists it) goes into the first field. With copied, the values come from the form's latest
	 * entry on an earlier day of this project and foreman (the one whose first field holds the
	 * listItem, when one is given); pictures and signatures are not copied.
	 */
	public void AddFormEntry(String dailyDiaryID, String diaryDate, String formID, String listItem, boolean copied) {
		String item = Clean(listItem);
		Map<String, String[]> previousValues = new HashMap<String, String[]>();
		if (copied) {
			for (String previous : PopulateRows("select e.FormEntryID from FormEntries e join DailyDiary d on d.DailyDiaryID = e.DailyDiaryID "
					+ "join DailyDiary c on c.DailyDiaryID = ? where e.FormID = ? and d.ProjectID = c.ProjectID and d.ForemanID = c.ForemanID "
					+ "and " + DAY_ORDER + " < (substr(c.DiaryDate, 7, 4) || substr(c.DiaryDate, 1, 2) || substr(c.DiaryDate, 4, 2)) "
					+ "order by " + DAY_ORDER + " desc, e.rowid desc", new String[] { dailyDiaryID, formID })) {
				List<String[]> fields = FormFieldEntryRows(previous, null);
				if (item.length() == 0 || (fields.size() > 0 && fields.get(0)[8].equals(item))) {
					Cursor cursor = _helper.getReadableDatabase().rawQuery("select FormFieldID, Value, FieldAttributes from FormFieldEntries "
							+ "where FormEntryID = ?", new String[] { previous });
					try {
						while (cursor.moveToNext()) {
							previousValues.put(cursor.getString(0), new String[] { cursor.getString(1), cursor.getString(2) });
						}
					} finally {
						cursor.close();
					}
					break;
				}
			}
		}

		String formEntryID = UUID.randomUUID().toString();
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.execSQL("insert into FormEntries (FormEntryID, DailyDiaryID, FormID, ListItem, Copied, Transmitted) values (?, ?, ?, ?, ?, ?)",
					new Object[] { formEntryID, dailyDiaryID, formID, item, copied ? 1 : 0, 0 });
			String[] formFields = PopulateRows("select f.FormFieldID from FormFields f left join FormFieldGroups g on g.GroupID = f.GroupID "
					+ "where f.FormID = ? order by g.SortOrder, f.SortOrder, f.rowid", new String[] { formID });
			for (int i = 0; i < formFields.length; i++) {
				String[] values = previousValues.containsKey(formFields[i]) ? previousValues.get(formFields[i]) : new String[2];
				db.execSQL("insert into FormFieldEntries (FormFieldEntryID, FormEntryID, FormFieldID, Value, FieldAttributes, Transmitted) "
						+ "values (?, ?, ?, ?, ?, ?)", new Object[] { UUID.randomUUID().toString(), formEntryID, formFields[i],
							i == 0 && item.length() > 0 ? item : values[0], values[1], 0 });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Adds a picture (from the camera's file or the gallery) to a form's image field: scaled down
	 * (less so for a high quality one) and turned upright, kept as a file like the diary's photos,
	 * with when and where it was taken.
	 */
	public void AddImageFormFieldImageEntries(Uri imageUri, boolean highQuality, Location location, String formFieldEntryID) throws IOException {
		byte[] original = ReadBytes(_parent.getContentResolver().openInputStream(imageUri));
		int rotation = 0;
		switch (new ExifInterface(new ByteArrayInputStream(original)).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
			case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
			case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
		}
		String imageID = UUID.randomUUID().toString();
		WriteImageFile(imageID, Utility.ResizeAndRotateImage(original, highQuality, rotation));

		String[] diaryDate = PopulateRows("select d.DiaryDate from FormFieldEntries f join FormEntries e on e.FormEntryID = f.FormEntryID "
				+ "join DailyDiary d on d.DailyDiaryID = e.DailyDiaryID where f.FormFieldEntryID = ?", new String[] { formFieldEntryID });
		ContentValues values = new ContentValues();
		values.put("ImageID", imageID);
		values.put("FormFieldEntryID", formFieldEntryID);
		values.put("ImageDescription", "");
		values.put("ImageDate", diaryDate.length == 0 ? "" : diaryDate[0]);
		values.put("ImageTakenOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		if (location != null) {
			double[][] parts = { DegreesMinutesSeconds(location.getLatitude()), DegreesMinutesSeconds(location.getLongitude()) };
			String[] names = { "ImageLatitude", "ImageLongitude" };
			for (int i = 0; i < 2; i++) {
				values.put(names[i] + "Degrees", parts[i][0]);
				values.put(names[i] + "Minutes", parts[i][1]);
				values.put(names[i] + "Seconds", parts[i][2]);
			}
		}
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insert("FormFieldImageEntries", null, values);
	}

	public boolean CheckAlwaysShowNotes(String formEntryID) {
		return Count("select count(*) from FormEntries e join Forms f on f.FormID = e.FormID where e.FormEntryID = ? "
				+ "and f.AlwaysShowNotes <> ?", formEntryID, "0") > 0;
	}

	/**
	 * True when the document entry may be sent as far as signatures go: its document needs none,
	 * or it has attendees and all of them signed.
	 */
	public boolean CheckDocumentSigned(String documentEntryID) {
		return Count("select count(*) from DocumentEntries e join Documents d on d.DocumentID = e.DocumentID "
				+ "where e.DocumentEntryID = ? and d.RequireSignature <> ?", documentEntryID, "0") == 0
				|| SignatureRequirementMet(documentEntryID);
	}

	/**
	 * True when an image field has no pictures yet (FormEntry then counts a required one empty).
	 */
	public boolean CheckForFormFieldImageEntries(String formFieldEntryID) {
		return Count("select count(*) from FormFieldImageEntries where FormFieldEntryID = ?", formFieldEntryID) == 0;
	}

	/**
	 * The labels of the fields of a form entry that still want something (see FieldMissing); none
	 * when the form may be sent.
	 */
	public String[] CheckFormMissingRequiredFields(String dailyDiaryID, String formEntryID) {
		List<String> missing = new ArrayList<String>();
		for (String[] field : FormFieldEntryRows(formEntryID, null)) {
			if (FieldMissing(field)) {
				missing.add(field[3]);
			}
		}
		return missing.toArray(new String[0]);
	}

	/**
	 * True when a signature field is not signed yet: it has no attendee, or one of them has not
	 * signed (FormEntry then counts a required one empty).
	 */
	public boolean CheckForSignatureEntries(String formFieldEntryID) {
		return !SignatureRequirementMet(formFieldEntryID);
	}

	public void DeleteDocumentAttendee(String documentEntryID, String employeeID) {
		_helper.getWritableDatabase().delete("DocumentAttendees", "DocumentEntryID = ? and EmployeeID = ?",
				new String[] { documentEntryID, employeeID });
	}

	public void DeleteImageFormFieldImageEntries(String imageID) {
		_helper.getWritableDatabase().delete("FormFieldImageEntries", "ImageID = ?", new String[] { imageID });
		ImageFile(imageID).delete();
	}

	/**
	 * True while the document entry is here and not sent, so an edited file may be saved back to it.
	 */
	public boolean DocumentEntryIsWriteable(String documentEntryID) {
		return Count("select count(*) from DocumentEntries where DocumentEntryID = ? and Transmitted = ?", documentEntryID, "0") > 0;
	}

	/**
	 * What the form's first field is: the list its settings name (employeelist, equipmentlist,
	 * costcodelist, materiallist, ...), else its field type; "" for a form without fields.
	 */
	public String FormFirstLineType(String formID) {
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select f.FieldType, f.Settings from FormFields f left join FormFieldGroups g "
				+ "on g.GroupID = f.GroupID where f.FormID = ? order by g.SortOrder, f.SortOrder, f.rowid limit 1", new String[] { formID });
		try {
			if (!cursor.moveToFirst()) {
				return "";
			}
			String settings = cursor.isNull(1) ? "" : cursor.getString(1).toLowerCase(Locale.US);
			for (String list : FORM_FIELD_LISTS) {
				if (settings.contains(list)) {
					return list;
				}
			}
			return cursor.isNull(0) ? "" : cursor.getString(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * An attendee's signature: as signed here, else (with transmitted, for an entry already sent
	 * whose signature this device no longer holds) the office's copy. Null when there is none.
	 */
	public byte[] GetDocumentSignature(String documentEntryID, String employeeID, boolean transmitted) {
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select Signature from DocumentAttendees where DocumentEntryID = ? "
				+ "and EmployeeID = ? and Signature is not null", new String[] { documentEntryID, employeeID });
		try {
			if (cursor.moveToFirst()) {
				return cursor.getBlob(0);
			}
		} finally {
			cursor.close();
		}
		if (!transmitted) {
			return null;
		}
		try {
			byte[] signature = new WebServices((Activity) _parent).GetDocumentSignature(documentEntryID, employeeID);
			return signature == null || signature.length == 0 ? null : signature;
		} catch (IOException e) {
			return null;
		}
	}

	public int GetTimeCardEmployeeCount(String dailyDiaryID) {
		return Count("select count(*) from TimeCardEmployees where DailyDiaryID = ?", dailyDiaryID);
	}

	/**
	 * The current project's cost codes, "CostCodeID - Description".
	 */
	public String[] PopulateCostCodeNameList() {
		return PopulateRows("select CostCodeID || ' - ' || ifnull(Description, ?) from CostCodes where ProjectID = ? order by CostCodeID",
				new String[] { "", CurrentProjectID() });
	}

	public String[] PopulateDistributionList() {
		return PopulateRows("select Name from DistributionList order by Name", null);
	}

	/**
	 * The attendees of a form's signature field, "EmployeeID|name|signed".
	 */
	public String[] PopulateDocumentAttendeeNames(String documentEntryID) {
		return PopulateAttendees(documentEntryID, "");
	}

	/**
	 * The employee IDs of the attendees of a document entry or a form's signature field.
	 */
	public String[] PopulateDocumentAttendees(String documentEntryID) {
		return PopulateRows("select EmployeeID from DocumentAttendees where DocumentEntryID = ? order by rowid",
				new String[] { documentEntryID });
	}

	/**
	 * The fields DocumentEntry reads: DailyDiaryID, DocumentID, extension, description, the
	 * attendees ("EmployeeID|name|signed" joined by "^"), notes, the entry's ID, completed ("1"),
	 * signature required ("1"), the document's category; none when there is no such entry.
	 */
	public String[] PopulateDocumentEntry(String documentEntryID) {
		String[] rows = PopulateRows("select e.DailyDiaryID, e.DocumentID, ifnull(d.Extension, ?), ifnull(d.Description, ?), ?, "
				+ "ifnull(e.Notes, ?), e.DocumentEntryID, e.Completed, ifnull(d.RequireSignature, ?), ifnull(d.Category, ?) "
				+ "from DocumentEntries e left join Documents d on d.DocumentID = e.DocumentID where e.DocumentEntryID = ?",
				new String[] { "", "", "", "", "0", "", documentEntryID });
		if (rows.length == 0) {
			return new String[0];
		}
		String[] entry = Utility.SplitString(rows[0]);
		entry[4] = android.text.TextUtils.join("^", PopulateAttendees(documentEntryID, ""));
		return entry;
	}

	/**
	 * The foreman on a form's foreman signature field, "EmployeeID|name|signed".
	 */
	public String[] PopulateDocumentForemanName(String documentEntryID, String foremanID) {
		return PopulateAttendees(documentEntryID, foremanID == null ? "" : foremanID);
	}

	/**
	 * The office's document library, "Description~DocumentID~Extension~Category", by category.
	 */
	public String[] PopulateDocumentSelectionList() {
		return PopulateRows("select ifnull(Description, ?), DocumentID, ifnull(Extension, ?), ifnull(Category, ?) from Documents "
				+ "order by Category, Description", new String[] { "", "", "" });
	}

	/**
	 * The company's employees, "FirstName LastName".
	 */
	public String[] PopulateEmployeeNameList() {
		return PopulateRows("select trim(ifnull(FirstName, ?) || ' ' || ifnull(LastName, ?)) from Employees order by LastName, FirstName",
				new String[] { "", "" });
	}

	/**
	 * Every piece of equipment, "EquipmentID - Description", by EquipmentID.
	 */
	public String[] PopulateEquipmentNameList() {
		return PopulateRows("select EquipmentID || ' - ' || ifnull(EquipmentDescription, ?) from Equipment order by EquipmentID",
				new String[] { "" });
	}

	/**
	 * The form's name, its instructions, and "1" once the entry was sent; none when there is no
	 * such entry.
	 */
	public String[] PopulateFormEntry(String formEntryID) {
		String[] rows = PopulateRows("select ifnull(f.FormName, ?), ifnull(f.Instructions, ?), e.Transmitted from FormEntries e "
				+ "left join Forms f on f.FormID = e.FormID where e.FormEntryID = ?", new String[] { "", "", formEntryID });
		return rows.length == 0 ? new String[0] : Utility.SplitString(rows[0]);
	}

	/**
	 * The field records of a form entry (see FormFieldEntryRows), "~"-joined.
	 */
	public String[] PopulateFormFieldEntries(String formEntryID) {
		List<String> rows = new ArrayList<String>();
		for (String[] field : FormFieldEntryRows(formEntryID, null)) {
			rows.add(android.text.TextUtils.join("~", field));
		}
		return rows.toArray(new String[0]);
	}

	/**
	 * One field record (see FormFieldEntryRows), "~"-joined, as the only item; none when there is
	 * no such field entry.
	 */
	public String[] PopulateFormFieldEntry(String formFieldEntryID) {
		String[] formEntryID = PopulateRows("select FormEntryID from FormFieldEntries where FormFieldEntryID = ?",
				new String[] { formFieldEntryID });
		if (formEntryID.length == 0) {
			return new String[0];
		}
		List<String[]> fields = FormFieldEntryRows(formEntryID[0], formFieldEntryID);
		return fields.isEmpty() ? new String[0] : new String[] { android.text.TextUtils.join("~", fields.get(0)) };
	}

	/**
	 * The groups of the form entry's fields, "GroupID~name~instructions", in the form's order.
	 */
	public String[] PopulateFormFieldGroupEntries(String formEntryID) {
		return PopulateRows("select g.GroupID, ifnull(g.GroupName, ?), ifnull(g.Instructions, ?) from FormFieldGroups g where g.GroupID in "
				+ "(select f.GroupID from FormFieldEntries e join FormFields f on f.FormFieldID = e.FormFieldID where e.FormEntryID = ?) "
				+ "order by g.SortOrder, g.rowid", new String[] { "", "", formEntryID });
	}

	/**
	 * The company's forms, "FormName~FormID~FormType", by type.
	 */
	public String[] PopulateFormSelectionList() {
		return PopulateRows("select ifnull(FormName, ?), FormID, ifnull(FormType, ?) from Forms order by FormType, FormName",
				new String[] { "", "" });
	}

	/**
	 * The pictures of an image field, with their bytes. With preload, a picture already sent that
	 * this device no longer holds is fetched from the office (GetFormFieldImage) and kept; without
	 * it (on the screen's thread) such a picture has no ImageFile.
	 */
	public ImageInfo[] PopulateImageFieldImageList(String formFieldEntryID, boolean preload) {
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageID, ImageDescription, ImageDate, Transmitted from FormFieldImageEntries "
				+ "where FormFieldEntryID = ? order by ImageTakenOn, rowid", new String[] { formFieldEntryID });
		try {
			while (cursor.moveToNext()) {
				String imageID = cursor.getString(0);
				byte[] bytes = null;
				try {
					if (!ImageFile(imageID).exists() && preload && cursor.getInt(3) != 0) {
						byte[] fetched = new WebServices((Activity) _parent).GetFormFieldImage(imageID);
						if (fetched != null && fetched.length > 0) {
							WriteImageFile(imageID, fetched);
						}
					}
					bytes = ImageBytes(imageID, false, false);
				} catch (IOException e) {
					bytes = null;
				}
				images.add(new ImageInfo(imageID, "FormField", cursor.isNull(1) ? "" : cursor.getString(1), bytes,
						cursor.getString(2), formFieldEntryID, cursor.getInt(3) != 0));
			}
		} finally {
			cursor.close();
		}
		return images.toArray(new ImageInfo[0]);
	}

	/**
	 * The current project's materials, "MaterialID - Description".
	 */
	public String[] PopulateMaterialNameList() {
		return PopulateRows("select MaterialID || ' - ' || ifnull(Description, ?) from Materials where ProjectID = ? order by MaterialID",
				new String[] { "", CurrentProjectID() });
	}

	/**
	 * The earlier days of this diary's project and foreman that hold forms or documents, newest
	 * first, "MM/dd/yyyy~Monday, June 02, 2025".
	 */
	public String[] PopulatePreviousFormEntryDates(String dailyDiaryID) {
		String[] dates = PopulateRows("select distinct d.DiaryDate from DailyDiary d join DailyDiary c on c.DailyDiaryID = ? "
				+ "where d.ProjectID = c.ProjectID and d.ForemanID = c.ForemanID and " + DAY_ORDER
				+ " < (substr(c.DiaryDate, 7, 4) || substr(c.DiaryDate, 1, 2) || substr(c.DiaryDate, 4, 2)) "
				+ "and (exists (select 1 from FormEntries e where e.DailyDiaryID = d.DailyDiaryID) "
				+ "or exists (select 1 from DocumentEntries e where e.DailyDiaryID = d.DailyDiaryID)) order by " + DAY_ORDER + " desc",
				new String[] { dailyDiaryID });
		List<String> rows = new ArrayList<String>();
		for (String date : dates) {
			try {
				rows.add(date + "~" + new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.US).format(
						new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(date)));
			} catch (java.text.ParseException e) {
				Log.w("FMPDatabase", "PopulatePreviousFormEntryDates: " + date, e);
			}
		}
		return rows.toArray(new String[0]);
	}

	/**
	 * The company's projects, "ProjectID - ProjectName".
	 */
	public String[] PopulateProjectNameList() {
		return PopulateRows("select ProjectID || ' - ' || ifnull(ProjectName, ?) from Projects order by ProjectID", new String[] { "" });
	}

	/**
	 * The cost codes of the day's quantities; formatted as PopulateCostCodeNameList lists them,
	 * else their IDs.
	 */
	public String[] PopulateSelectedCostCodes(String dailyDiaryID, boolean formatted) {
		return PopulateRows("select " + (formatted ? "q.CostCodeID || ' - ' || ifnull(c.Description, '')" : "q.CostCodeID")
				+ " from QuantityEntries q left join DailyDiary d on d.DailyDiaryID = q.DailyDiaryID left join CostCodes c "
				+ "on c.CostCodeID = q.CostCodeID and c.ProjectID = d.ProjectID where q.DailyDiaryID = ? order by q.rowid",
				new String[] { dailyDiaryID });
	}

	/**
	 * The employees of the day's time card; formatted as PopulateEmployeeNameList lists them,
	 * else their IDs.
	 */
	public String[] PopulateSelectedEmployees(String dailyDiaryID, boolean formatted) {
		return PopulateRows("select " + (formatted ? "trim(ifnull(e.FirstName, '') || ' ' || ifnull(e.LastName, ''))" : "t.EmployeeID")
				+ " from TimeCardEmployees t left join Employees e on e.EmployeeID = t.EmployeeID where t.DailyDiaryID = ? order by t.rowid",
				new String[] { dailyDiaryID });
	}

	/**
	 * The equipment of the day's time card; formatted as PopulateEquipmentNameList lists it, else
	 * their IDs.
	 */
	public String[] PopulateSelectedEquipment(String dailyDiaryID, boolean formatted) {
		return PopulateRows("select " + (formatted ? "t.EquipmentID || ' - ' || ifnull((select q.EquipmentDescription from Equipment q "
				+ "where q.EquipmentID = t.EquipmentID), '')" : "t.EquipmentID") + " from TimeCardEquipment t where t.DailyDiaryID = ? "
				+ "order by t.rowid", new String[] { dailyDiaryID });
	}

	/**
	 * The day's forms, then its documents, as EditDiaryForms and CopyPreviousForms read them:
	 * "Form" or "Document", the entry's ID, the document's extension, the name, completed ("1"),
	 * transferred ("1"), when it was transferred, the DocumentID (a form: its first field's label),
	 * a form's first field's value, the FormID.
	 */
	public Vector<String> PopulateSelectedForms(String dailyDiaryID) {
		Vector<String> entries = new Vector<String>();
		for (String form : PopulateRows("select e.FormEntryID, ifnull(f.FormName, ?), e.Transmitted, ifnull(e.TransferredOn, ?), e.FormID "
				+ "from FormEntries e left join Forms f on f.FormID = e.FormID where e.DailyDiaryID = ? order by e.rowid",
				new String[] { "", "", dailyDiaryID })) {
			String[] info = Utility.SplitString(form);
			List<String[]> fields = FormFieldEntryRows(info[0], null);
			String[] first = fields.isEmpty() ? new String[] { "", "", "", "", "", "", "", "", "" } : fields.get(0);
			entries.add("Form~" + info[0] + "~~" + info[1] + "~0~" + info[2] + "~" + info[3] + "~" + first[3] + "~" + first[8] + "~" + info[4]);
		}
		for (String document : PopulateRows("select 'Document', e.DocumentEntryID, ifnull(d.Extension, ?), ifnull(d.Description, ?), "
				+ "e.Completed, e.Transmitted, ifnull(e.TransferredOn, ?), e.DocumentID, ?, ? from DocumentEntries e left join Documents d "
				+ "on d.DocumentID = e.DocumentID where e.DailyDiaryID = ? order by e.rowid", new String[] { "", "", "", "", "", dailyDiaryID })) {
			entries.add(document);
		}
		return entries;
	}

	/**
	 * The materials of the day; formatted as PopulateMaterialNameList lists them, else their IDs.
	 */
	public String[] PopulateSelectedMaterials(String dailyDiaryID, boolean formatted) {
		return PopulateRows("select " + (formatted ? "m.MaterialID || ' - ' || ifnull(t.Description, '')" : "m.MaterialID")
				+ " from MaterialEntries m left join DailyDiary d on d.DailyDiaryID = m.DailyDiaryID left join Materials t "
				+ "on t.MaterialID = m.MaterialID and t.ProjectID = d.ProjectID where m.DailyDiaryID = ? order by m.rowid",
				new String[] { dailyDiaryID });
	}

	public String[] PopulateVendorNameList() {
		return PopulateRows("select VendorName from Vendors where VendorName is not null order by VendorName", null);
	}

	/**
	 * Removes a document entry not sent yet, its attendees and its file.
	 */
	public void RemoveDocument(String documentEntryID) {
		File file = DocumentEntryFile(documentEntryID);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("DocumentAttendees", "DocumentEntryID = ?", new String[] { documentEntryID });
			db.delete("DocumentEntries", "DocumentEntryID = ?", new String[] { documentEntryID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		file.delete();
	}

	/**
	 * Removes a form entry not sent yet, with its field entries, pictures and signatures.
	 */
	public void RemoveForm(String formEntryID) {
		String[] images = PopulateRows("select ImageID from FormFieldImageEntries where FormFieldEntryID in "
				+ "(select FormFieldEntryID from FormFieldEntries where FormEntryID = ?)", new String[] { formEntryID });
		String fieldEntries = "(select FormFieldEntryID from FormFieldEntries where FormEntryID = ?)";
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("FormFieldImageEntries", "FormFieldEntryID in " + fieldEntries, new String[] { formEntryID });
			db.delete("DocumentAttendees", "DocumentEntryID in " + fieldEntries, new String[] { formEntryID });
			db.delete("FormFieldEntries", "FormEntryID = ?", new String[] { formEntryID });
			db.delete("FormEntries", "FormEntryID = ?", new String[] { formEntryID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		for (String imageID : images) {
			ImageFile(imageID).delete();
		}
	}

	/**
	 * Keeps an AdvancedCheckBox's settings as ticked or not (its JSON with "Checked").
	 */
	public void SaveAdvancedCheckboxAttributes(String formFieldEntryID, String attributes) {
		SaveFormFieldEntry(formFieldEntryID, "FieldAttributes", attributes);
	}

	public void SaveDocumentAttendee(String documentEntryID, String employeeID) {
		_helper.getWritableDatabase().execSQL("insert or ignore into DocumentAttendees (DocumentEntryID, EmployeeID, Transmitted) "
				+ "values (?, ?, ?)", new Object[] { documentEntryID, employeeID, 0 });
	}

	public void SaveDocumentNotes(String documentEntryID, String notes) {
		_helper.getWritableDatabase().execSQL("update DocumentEntries set Notes = ?, Transmitted = ? where DocumentEntryID = ?",
				new Object[] { Clean(notes), 0, documentEntryID });
	}

	public void SaveFormFieldEntries(String formFieldEntryID, String value) {
		SaveFormFieldEntry(formFieldEntryID, "Value", Clean(value));
	}

	/**
	 * Keeps the text typed with an AdvancedToggleButton's button.
	 */
	public void SaveFormFieldEntriesFieldAttributes(String formFieldEntryID, String fieldAttributes) {
		SaveFormFieldEntry(formFieldEntryID, "FieldAttributes", Clean(fieldAttributes));
	}

	/**
	 * Sets a column of a field entry, which counts as not sent once it changed.
	 */
	private void SaveFormFieldEntry(String formFieldEntryID, String column, String value) {
		_helper.getWritableDatabase().execSQL("update FormFieldEntries set " + column + " = ?, Transmitted = ? where FormFieldEntryID = ? "
				+ "and " + column + " is not ?", new Object[] { value, 0, formFieldEntryID, value });
	}

	public void SetDocumentCompleted(String documentEntryID, boolean completed) {
		_helper.getWritableDatabase().execSQL("update DocumentEntries set Completed = ?, Transmitted = ? where DocumentEntryID = ?",
				new Object[] { completed ? 1 : 0, 0, documentEntryID });
	}

	/**
	 * True when a document entry or a form's signature field has attendees and all of them signed.
	 */
	public boolean SignatureRequirementMet(String documentEntryID) {
		return Count("select count(*) from DocumentAttendees where DocumentEntryID = ?", documentEntryID) > 0
				&& Count("select count(*) from DocumentAttendees where DocumentEntryID = ? and Signature is null", documentEntryID) == 0;
	}

	/**
	 * Sends one document of the current project's day (see TransferEntry): first its file as the
	 * user filled it, in segments of 1,000,000 bytes (UploadDailyDiaryDocument), then its
	 * attendees' signatures and its rows.
	 */
	public String[] TransferDocumentEntry(String diaryDate, String documentEntryID) throws Exception {
		WebServices webServices = new WebServices((Activity) _parent);
		File file = DocumentEntryFile(documentEntryID);
		String[] description = PopulateRows("select ifnull(d.Description, e.DocumentID) from DocumentEntries e left join Documents d "
				+ "on d.DocumentID = e.DocumentID where e.DocumentEntryID = ?", new String[] { documentEntryID });
		try {
			if (!file.exists()) {
				return new String[] { "Success:False", "The file of \"" + description[0] + "\" is not on this device." };
			}
			String extension = file.getName().substring(documentEntryID.length());
			for (int segment = 0; ; segment++) {
				byte[] bytes = Utility.LoadFile((Activity) _parent, file.getParent(), file.getName(), segment);
				if (segment > 0 && bytes.length == 0) {
					break;
				}
				if (!webServices.UploadDailyDiaryDocument(documentEntryID, extension, bytes, segment)) {
					return new String[] { "Success:False", "The file of \"" + description[0] + "\" could not be sent." };
				}
				if (bytes.length < 1000000) {
					break;
				}
			}
			return TransferEntry(diaryDate, documentEntryID, new String[][] { { "DocumentEntries", "DocumentEntryID = ?" },
				{ "DocumentAttendees", "DocumentEntryID = ?" } }, webServices);
		} catch (java.net.UnknownHostException e) {
			return new String[0];
		}
	}

	/**
	 * Sends one form of the current project's day (see TransferEntry): first its pictures not sent
	 * yet (UploadFormFieldImageEntries), then the signatures of its signature fields and its rows.
	 */
	public String[] TransferFormEntry(String diaryDate, String formEntryID) throws Exception {
		WebServices webServices = new WebServices((Activity) _parent);
		String fieldEntries = "(select FormFieldEntryID from FormFieldEntries where FormEntryID = ?)";
		try {
			for (String image : PopulateRows("select ImageID, ImageDescription from FormFieldImageEntries where FormFieldEntryID in "
					+ fieldEntries + " and Transmitted = ?", new String[] { formEntryID, "0" })) {
				String[] info = Utility.SplitString(image);
				byte[] bytes = ImageBytes(info[0], false, false);
				if (bytes == null || !webServices.UploadFormFieldImageEntries(info[0], bytes)) {
					return new String[] { "Success:False", "The picture \"" + info[1] + "\" could not be sent." };
				}
			}
			return TransferEntry(diaryDate, formEntryID, new String[][] { { "FormEntries", "FormEntryID = ?" },
				{ "FormFieldEntries", "FormEntryID = ?" }, { "FormFieldImageEntries", "FormFieldEntryID in " + fieldEntries },
				{ "DocumentAttendees", "DocumentEntryID in " + fieldEntries } }, webServices);
		} catch (java.net.UnknownHostException e) {
			return new String[0];
		}
	}

	public void UpdateImageDescriptionFormFieldImageEntries(String imageID, String description) {
		_helper.getWritableDatabase().execSQL("update FormFieldImageEntries set ImageDescription = ?, Transmitted = ? where ImageID = ? "
				+ "and ImageDescription is not ?", new Object[] { Clean(description), 0, imageID, Clean(description) });
	}

	/**
	 * Makes sure the day has its diary record (projectID + MMddyyyy + foremanID); one made here
	 * for a day the office already has (transmitted) counts its parts as transferred.
	 */
	public void VerifyDailyDiaryRecordExists(String dailyDiaryID, String diaryDate, boolean transmitted) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		boolean exists = Count("select count(*) from DailyDiary where DailyDiaryID = ?", dailyDiaryID) > 0;
		VerifyDailyDiary(db, dailyDiaryID, diaryDate);
		if (transmitted && !exists) {
			db.execSQL("update DailyDiary set DiaryTransferred = ?, TimeCardTransferred = ?, QuantitiesTransferred = ?, "
					+ "MaterialsTransferred = ? where DailyDiaryID = ?", new Object[] { 1, 1, 1, 1, dailyDiaryID });
		}
	}

	//endregion

	//region Production summary

	public double[][] PopulateProductionSummaryLocal(Date diaryDate, String costCodeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Crew schedule

	public void AddScheduledCostCodes(Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddScheduledEmployees(Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddScheduledEquipment(Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Date GetProjectStartDate(String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCrewSchedule(String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCrewScheduleCostCodes(String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCrewScheduleEmployees(String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCrewScheduleEquipment(String crewUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCrewScheduleForSelectedDate(Date selectedDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDatesWithCrewData() {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Project menu: photos, contacts, cost codes, status, owner

	public void AddContact(String vendorID, String contact, String title, String phone, String fax, String email, String mobile, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddImage(Uri imageUri, String imageType, String parentID, boolean highQuality, Location location) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddVendor(String vendorType, String vendorID, String vendorName, String address1, String address2, String city, String state, String zip, String website, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteImage(String imageID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetVendorByName(String vendorName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateContacts() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCostCodeList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ImageInfo[] PopulateImages(String imageType, String parentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateOwnerInfo(String ownerID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateOwnerList(String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateProjectStatusDays() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateQuantityDetail(String costCodeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateVendorDropdownList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void UpdateImageDescription(String imageID, String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean UploadImage(String imageID) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Project equipment, dispatch and haul

	/**
	 * Date and time in the form the dispatch and haul tables keep: yyyy-MM-dd HH:mm:ss.
	 */
	private static String DispatchNow() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new Date());
	}

	/**
	 * ID of the project chosen on the main menu (the company ProjectID setting is "ID~Name").
	 */
	private String EquipmentProjectID() {
		return Utility.SplitString(Utility.CompanySettings(_parent).getString("ProjectID", ""))[0];
	}

	/**
	 * Asks dispatch for equipment of a class on the current project. The request waits (move status
	 * -1) until dispatch schedules a move; sent with FMPMobileDispatchEquipmentRequestsTransferData.
	 */
	public void AddEquipmentRequest(String equipmentClass, String dateNeeded, String notes) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		String[] description = PopulateRows("select ifnull(Description, '') from EquipmentClasses where EquipmentClassID = ?",
				new String[] { equipmentClass });
		ContentValues values = new ContentValues();
		values.put("UniqueID", java.util.UUID.randomUUID().toString());
		values.put("ProjectID", EquipmentProjectID());
		values.put("EquipmentClassID", equipmentClass);
		values.put("EquipmentClass", description.length > 0 ? description[0] : equipmentClass);
		values.put("DateNeeded", dateNeeded);
		values.put("Notes", notes);
		values.put("RequestedOn", DispatchNow());
		values.put("RequestedBy", Utility.GlobalSettings(_parent).getString("EmployeeID", ""));
		values.put("MoveStatus", -1);
		values.put("Transmitted", 0);
		db.insertOrThrow("EquipmentMoveRequests", null, values);
	}

	/**
	 * Cancels an equipment request. The row stays, marked cancelled, so that the office learns of
	 * it with the next transfer; the lists leave it out.
	 */
	public void DeleteEquipmentMoveRequest(String uniqueID) {
		_helper.getWritableDatabase().execSQL("update EquipmentMoveRequests set Cancelled = ?, Transmitted = ? where UniqueID = ?",
				new Object[] { 1, 0, uniqueID });
	}

	/**
	 * Ends the trip (status 3): the load is dropped off.
	 */
	public void DropOffMaterialMove(String uniqueID) {
		_helper.getWritableDatabase().execSQL("update MaterialMoveDetails set MoveStatus = ?, DroppedOffOn = ?, Transmitted = ? "
				+ "where UniqueID = ?", new Object[] { 3, DispatchNow(), 0, uniqueID });
	}

	/**
	 * The material move with this unique ID, or null.
	 */
	public ScheduledMaterialMove GetScheduledMaterialMove(String uniqueID) {
		ArrayList<ScheduledMaterialMove> moves = ReadScheduledMaterialMoves("UniqueID = ?", uniqueID);
		return moves.isEmpty() ? null : moves.get(0);
	}

	/**
	 * Takes back the last step of a trip: a drop off (3) or a pick up (2) goes back one status, a
	 * start (1) cancels the trip (status 0, which the trip lists leave out), so the office learns of
	 * each undo.
	 */
	public void HaulUndo(String uniqueID, int moveStatus) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		if (moveStatus == 3) {
			db.execSQL("update MaterialMoveDetails set MoveStatus = ?, DroppedOffOn = null, Transmitted = ? where UniqueID = ?",
					new Object[] { 2, 0, uniqueID });
		} else if (moveStatus == 2) {
			db.execSQL("update MaterialMoveDetails set MoveStatus = ?, PickedUpOn = null, QuantityPickedUp = null, "
					+ "Transmitted = ? where UniqueID = ?", new Object[] { 1, 0, uniqueID });
		} else if (moveStatus == 1) {
			db.execSQL("update MaterialMoveDetails set MoveStatus = ?, Transmitted = ? where UniqueID = ?",
					new Object[] { 0, 0, uniqueID });
		}
	}

	/**
	 * Moves an equipment move on one step: scheduled (0) to acknowledged (1), picked up (2) and
	 * dropped off (3), noting when.
	 */
	public void IncrementMoveStatus(String uniqueID) {
		String now = DispatchNow();
		_helper.getWritableDatabase().execSQL("update EquipmentMoves set MoveStatus = MoveStatus + 1, "
				+ "AcknowledgedDate = case when MoveStatus = 0 then ? else AcknowledgedDate end, "
				+ "PickedUpDate = case when MoveStatus = 1 then ? else PickedUpDate end, "
				+ "CompletedDate = case when MoveStatus = 2 then ? else CompletedDate end, "
				+ "Transmitted = ? where UniqueID = ? and MoveStatus < ?", new Object[] { now, now, now, 0, uniqueID, 3 });
	}

	/**
	 * Starts a trip the driver has picked up (status 2) with this quantity.
	 */
	public void PickUpMaterialMove(String uniqueID, String quantity) {
		_helper.getWritableDatabase().execSQL("update MaterialMoveDetails set MoveStatus = ?, PickedUpOn = ?, QuantityPickedUp = ?, "
				+ "Transmitted = ? where UniqueID = ?", new Object[] { 2, DispatchNow(), Double.parseDouble(quantity), 0, uniqueID });
	}

	/**
	 * Equipment of the current project offered for pickup (EQAFields): MoveScheduled 1 once
	 * dispatch has scheduled its move, with the move's date where this driver's moves hold it.
	 */
	public Vector<String> PopulateAvailableEquipment() {
		return new Vector<String>(Arrays.asList(PopulateRows("select e.EquipmentID, e.EquipmentDescription, "
				+ "ifnull(e.SetAvailableBy, ''), ifnull(e.SetAvailableOn, ''), e.UniqueID, "
				+ "ifnull((select min(m.ScheduledDate) from EquipmentMoves m where m.EquipmentID = e.EquipmentID "
				+ "and m.MoveStatus < 3), ''), case when e.MoveScheduled <> 0 then 1 else 0 end, e.EquipmentClassID, "
				+ "ifnull(e.EquipmentStatus, ''), e.Rental from Equipment e where e.LastLocation = ? and e.Available <> 0 "
				+ "order by e.EquipmentID", new String[] { EquipmentProjectID() })));
	}

	/**
	 * Equipment of the current project that can still be offered for pickup:
	 * "EquipmentID~Description~Status".
	 */
	public String[] PopulateAvailableEquipmentSelectionList() {
		return PopulateRows("select EquipmentID, ifnull(EquipmentDescription, ''), ifnull(EquipmentStatus, '') from Equipment "
				+ "where LastLocation = ? and Available = 0 and MoveScheduled = 0 order by EquipmentID",
				new String[] { EquipmentProjectID() });
	}

	/**
	 * The icons the office gave equipment classes, by class ID.
	 */
	public Hashtable<String,byte[]> PopulateEquipmentClassIcons() {
		Hashtable<String, byte[]> icons = new Hashtable<String, byte[]>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery(
				"select EquipmentClassID, Icon from EquipmentClasses where Icon is not null", null);
		try {
			while (cursor.moveToNext()) {
				icons.put(cursor.getString(0), cursor.getBlob(1));
			}
		} finally {
			cursor.close();
		}
		return icons;
	}

	/**
	 * One equipment move as DispatchMoveDetail reads it: equipment ID and description, from project
	 * ID, name, address, "city, state zip" and phone, the same of the to project, scheduled date,
	 * status, notes, equipment class, equipment status and rental flag. Null when there is no such
	 * move.
	 */
	public String[] PopulateEquipmentMoveDetail(String uniqueID) {
		String[] rows = PopulateRows("select m.EquipmentID, ifnull(e.EquipmentDescription, ''), m.FromProjectID, "
				+ "ifnull(m.FromProjectName, ''), ifnull(m.FromAddress, ''), "
				+ "ifnull(m.FromCity, '') || ', ' || ifnull(m.FromState, '') || ' ' || ifnull(m.FromZip, ''), ifnull(m.FromPhone, ''), "
				+ "m.ToProjectID, ifnull(m.ToProjectName, ''), ifnull(m.ToAddress, ''), "
				+ "ifnull(m.ToCity, '') || ', ' || ifnull(m.ToState, '') || ' ' || ifnull(m.ToZip, ''), ifnull(m.ToPhone, ''), "
				+ "m.ScheduledDate, m.MoveStatus, ifnull(m.Notes, ''), ifnull(e.EquipmentClassID, ''), "
				+ "ifnull(e.EquipmentStatus, ''), ifnull(e.Rental, 0) from EquipmentMoves m "
				+ "left join Equipment e on e.EquipmentID = m.EquipmentID where m.UniqueID = ?", new String[] { uniqueID });
		return rows.length == 0 ? null : Utility.SplitString(rows[0]);
	}

	/**
	 * Open equipment requests of the current project (EMRFields), with the move dispatch scheduled
	 * for each: -1 waiting, 0 scheduled, 1 acknowledged, 2 picked up.
	 */
	public Vector<String> PopulateEquipmentMoveRequests() {
		return new Vector<String>(Arrays.asList(PopulateRows("select ifnull(r.EquipmentClass, ''), r.DateNeeded, "
				+ "ifnull(r.Notes, ''), ifnull(r.RequestedOn, ''), r.UniqueID, ifnull(r.EquipmentID, ''), "
				+ "ifnull(e.EquipmentDescription, ''), ifnull(r.ScheduledDate, ''), r.MoveStatus, "
				+ "ifnull(r.MoveAcknowledgedDate, ''), ifnull(r.MovePickedUpDate, ''), ifnull(r.MoveCompletedDate, ''), "
				+ "ifnull(r.MoveNotes, ''), ifnull(r.EquipmentClassID, ''), ifnull(e.EquipmentStatus, ''), ifnull(e.Rental, 0) "
				+ "from EquipmentMoveRequests r left join Equipment e on e.EquipmentID = r.EquipmentID "
				+ "where r.ProjectID = ? and r.Cancelled = 0 and r.MoveStatus < 3 order by r.DateNeeded",
				new String[] { EquipmentProjectID() })));
	}

	/**
	 * The driver's equipment moves not dropped off yet: equipment ID and description, from project
	 * ID and name, to project ID and name, scheduled date, status, notes, unique ID, equipment class
	 * and rental flag.
	 */
	public String[] PopulateEquipmentMoves() {
		return PopulateRows("select m.EquipmentID, ifnull(e.EquipmentDescription, ''), m.FromProjectID, "
				+ "ifnull(m.FromProjectName, ''), m.ToProjectID, ifnull(m.ToProjectName, ''), m.ScheduledDate, m.MoveStatus, "
				+ "ifnull(m.Notes, ''), m.UniqueID, ifnull(e.EquipmentClassID, ''), ifnull(e.Rental, 0) from EquipmentMoves m "
				+ "left join Equipment e on e.EquipmentID = m.EquipmentID where m.DriverID = ? and m.MoveStatus < 3 "
				+ "order by m.ScheduledDate, m.UniqueID", new String[] { Utility.GlobalSettings(_parent).getString("EmployeeID", "") });
	}

	/**
	 * The driver's trips on a material move, the current (latest) first; trips undone at their start
	 * are left out. A driver without trips gets one entry with no unique ID and status 0.
	 */
	public ArrayList<MaterialMoveDetail> PopulateMaterialMoveDetail(String foremanID, String materialMoveID) {
		ArrayList<MaterialMoveDetail> details = new ArrayList<MaterialMoveDetail>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select UniqueID, MoveStatus, ifnull(QuantityPickedUp, 0) "
				+ "from MaterialMoveDetails where DriverID = ? and MaterialMoveID = ? and MoveStatus <> ? "
				+ "order by StartedOn desc, rowid desc", new String[] { foremanID, materialMoveID, "0" });
		try {
			while (cursor.moveToNext()) {
				details.add(new MaterialMoveDetail(cursor.getString(0), cursor.getInt(1), cursor.getDouble(2)));
			}
		} finally {
			cursor.close();
		}
		if (details.isEmpty()) {
			details.add(new MaterialMoveDetail("", 0, 0));
		}
		return details;
	}

	/**
	 * Equipment on the current project (PEQFields); EquipmentAvailable is 1 when offered for
	 * pickup, -1 once a move is scheduled for it, else 0.
	 */
	public String[] PopulateProjectEquipment() {
		return PopulateRows("select UniqueID, EquipmentID, ifnull(EquipmentDescription, ''), ifnull(EquipmentStatus, ''), "
				+ "case when MoveScheduled <> 0 then -1 when Available <> 0 then 1 else 0 end, ifnull(EquipmentClassID, ''), "
				+ "Rental from Equipment where LastLocation = ? order by EquipmentID", new String[] { EquipmentProjectID() });
	}

	/**
	 * The material moves scheduled for the driver, by date.
	 */
	public ArrayList<ScheduledMaterialMove> PopulateScheduledMaterialMoves(String foremanID) {
		return ReadScheduledMaterialMoves("DriverID = ?", foremanID);
	}

	private ArrayList<ScheduledMaterialMove> ReadScheduledMaterialMoves(String where, String value) {
		ArrayList<ScheduledMaterialMove> moves = new ArrayList<ScheduledMaterialMove>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select UniqueID, MaterialID, MaterialDescription, Unit, "
				+ "FromProjectID, FromProjectName, FromProjectAddress, FromProjectCity, FromProjectState, FromProjectZipCode, "
				+ "FromProjectPhoneNumber, ToProjectID, ToProjectName, ToProjectAddress, ToProjectCity, ToProjectState, "
				+ "ToProjectZipCode, ToProjectPhoneNumber, ScheduledDate, Notes, ifnull(AllLoads, 0), ifnull(AllTotal, 0) "
				+ "from MaterialMoves where " + where + " order by ScheduledDate, UniqueID", new String[] { value });
		try {
			while (cursor.moveToNext()) {
				String[] text = new String[20];
				for (int c = 0; c < text.length; c++) {
					text[c] = cursor.isNull(c) ? "" : cursor.getString(c);
				}
				moves.add(new ScheduledMaterialMove(text[0], text[1], text[2], text[3], text[4], text[5], text[6], text[7],
						text[8], text[9], text[10], text[11], text[12], text[13], text[14], text[15], text[16], text[17],
						text[18], text[19], cursor.getDouble(20), cursor.getDouble(21)));
			}
		} finally {
			cursor.close();
		}
		return moves;
	}

	/**
	 * Sets an equipment move back to scheduled.
	 */
	public void ResetMoveStatus(String uniqueID) {
		_helper.getWritableDatabase().execSQL("update EquipmentMoves set MoveStatus = ?, AcknowledgedDate = null, "
				+ "PickedUpDate = null, CompletedDate = null, Transmitted = ? where UniqueID = ?", new Object[] { 0, 0, uniqueID });
	}

	/**
	 * Starts a new trip of the driver on the material move (status 1).
	 */
	public void StartMaterialMove(String materialMoveID, String foremanID) {
		ContentValues values = new ContentValues();
		values.put("UniqueID", java.util.UUID.randomUUID().toString());
		values.put("MaterialMoveID", materialMoveID);
		values.put("DriverID", foremanID);
		values.put("MoveStatus", 1);
		values.put("StartedOn", DispatchNow());
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaterialMoveDetails", null, values);
	}

	/**
	 * One trip of a material move by one driver. The move status is 1 started, 2 picked up and 3
	 * dropped off; 0 with an empty unique ID when the driver has no trip on the move yet.
	 */
	public static class MaterialMoveDetail {

		private String uniqueID;
		private int moveStatus;
		private double quantityPickedUp;

		public MaterialMoveDetail(String uniqueID, int moveStatus, double quantityPickedUp) {
			this.uniqueID = uniqueID;
			this.moveStatus = moveStatus;
			this.quantityPickedUp = quantityPickedUp;
		}

		public String getUniqueID() {
			return uniqueID;
		}

		public int getMoveStatus() {
			return moveStatus;
		}

		public double getQuantityPickedUp() {
			return quantityPickedUp;
		}

		@Override
		public String toString() {
			return "MaterialMoveDetail{" +
					"uniqueID='" + uniqueID + '\'' +
					", moveStatus=" + moveStatus +
					", quantityPickedUp=" + quantityPickedUp +
					'}';
		}
	}

	/**
	 * A material move scheduled for a driver: what to haul from which project to which. It travels
	 * between Haul and HaulDetail as an Intent extra, hence Parcelable. The scheduled date is text
	 * in the form yyyy-MM-dd hh:mm:ss; the loads and total count every driver's trips.
	 */
	public static class ScheduledMaterialMove implements Parcelable {

		private String uniqueID;
		private String materialID;
		private String materialDescription;
		private String unit;
		private String fromProjectID;
		private String fromProjectName;
		private String fromProjectAddress;
		private String fromProjectCity;
		private String fromProjectState;
		private String fromProjectZipCode;
		private String fromProjectPhoneNumber;
		private String toProjectID;
		private String toProjectName;
		private String toProjectAddress;
		private String toProjectCity;
		private String toProjectState;
		private String toProjectZipCode;
		private String toProjectPhoneNumber;
		private String scheduledDate;
		private String notes;
		private double allLoads;
		private double allTotal;

		/**
		 * Arguments are in the order of the MaterialMoves columns after DriverID.
		 */
		public ScheduledMaterialMove(String uniqueID, String materialID, String materialDescription, String unit,
				String fromProjectID, String fromProjectName, String fromProjectAddress, String fromProjectCity,
				String fromProjectState, String fromProjectZipCode, String fromProjectPhoneNumber,
				String toProjectID, String toProjectName, String toProjectAddress, String toProjectCity,
				String toProjectState, String toProjectZipCode, String toProjectPhoneNumber,
				String scheduledDate, String notes, double allLoads, double allTotal) {
			this.uniqueID = uniqueID;
			this.materialID = materialID;
			this.materialDescription = materialDescription;
			this.unit = unit;
			this.fromProjectID = fromProjectID;
			this.fromProjectName = fromProjectName;
			this.fromProjectAddress = fromProjectAddress;
			this.fromProjectCity = fromProjectCity;
			this.fromProjectState = fromProjectState;
			this.fromProjectZipCode = fromProjectZipCode;
			this.fromProjectPhoneNumber = fromProjectPhoneNumber;
			this.toProjectID = toProjectID;
			this.toProjectName = toProjectName;
			this.toProjectAddress = toProjectAddress;
			this.toProjectCity = toProjectCity;
			this.toProjectState = toProjectState;
			this.toProjectZipCode = toProjectZipCode;
			this.toProjectPhoneNumber = toProjectPhoneNumber;
			this.scheduledDate = scheduledDate;
			this.notes = notes;
			this.allLoads = allLoads;
			this.allTotal = allTotal;
		}

		/**
		 * Reads the values in the order writeToParcel writes them.
		 */
		protected ScheduledMaterialMove(Parcel in) {
			uniqueID = in.readString();
			materialID = in.readString();
			materialDescription = in.readString();
			unit = in.readString();
			fromProjectID = in.readString();
			fromProjectName = in.readString();
			fromProjectAddress = in.readString();
			fromProjectCity = in.readString();
			fromProjectState = in.readString();
			fromProjectZipCode = in.readString();
			fromProjectPhoneNumber = in.readString();
			toProjectID = in.readString();
			toProjectName = in.readString();
			toProjectAddress = in.readString();
			toProjectCity = in.readString();
			toProjectState = in.readString();
			toProjectZipCode = in.readString();
			toProjectPhoneNumber = in.readString();
			scheduledDate = in.readString();
			notes = in.readString();
			allLoads = in.readDouble();
			allTotal = in.readDouble();
		}

		public static final Creator<ScheduledMaterialMove> CREATOR = new Creator<ScheduledMaterialMove>() {
			@Override
			public ScheduledMaterialMove createFromParcel(Parcel in) {
				return new ScheduledMaterialMove(in);
			}

			@Override
			public ScheduledMaterialMove[] newArray(int size) {
				return new ScheduledMaterialMove[size];
			}
		};

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uniqueID);
			dest.writeString(materialID);
			dest.writeString(materialDescription);
			dest.writeString(unit);
			dest.writeString(fromProjectID);
			dest.writeString(fromProjectName);
			dest.writeString(fromProjectAddress);
			dest.writeString(fromProjectCity);
			dest.writeString(fromProjectState);
			dest.writeString(fromProjectZipCode);
			dest.writeString(fromProjectPhoneNumber);
			dest.writeString(toProjectID);
			dest.writeString(toProjectName);
			dest.writeString(toProjectAddress);
			dest.writeString(toProjectCity);
			dest.writeString(toProjectState);
			dest.writeString(toProjectZipCode);
			dest.writeString(toProjectPhoneNumber);
			dest.writeString(scheduledDate);
			dest.writeString(notes);
			dest.writeDouble(allLoads);
			dest.writeDouble(allTotal);
		}

		public String getUniqueID() {
			return uniqueID;
		}

		public String getMaterialID() {
			return materialID;
		}

		public String getMaterialDescription() {
			return materialDescription;
		}

		public String getUnit() {
			return unit;
		}

		public String getFromProjectID() {
			return fromProjectID;
		}

		public String getFromProjectName() {
			return fromProjectName;
		}

		public String getFromProjectAddress() {
			return fromProjectAddress;
		}

		public String getFromProjectCity() {
			return fromProjectCity;
		}

		public String getFromProjectState() {
			return fromProjectState;
		}

		public String getFromProjectZipCode() {
			return fromProjectZipCode;
		}

		public String getFromProjectPhoneNumber() {
			return fromProjectPhoneNumber;
		}

		public String getToProjectID() {
			return toProjectID;
		}

		public String getToProjectName() {
			return toProjectName;
		}

		public String getToProjectAddress() {
			return toProjectAddress;
		}

		public String getToProjectCity() {
			return toProjectCity;
		}

		public String getToProjectState() {
			return toProjectState;
		}

		public String getToProjectZipCode() {
			return toProjectZipCode;
		}

		public String getToProjectPhoneNumber() {
			return toProjectPhoneNumber;
		}

		public String getScheduledDate() {
			return scheduledDate;
		}

		public String getNotes() {
			return notes;
		}

		public double getAllLoads() {
			return allLoads;
		}

		public double getAllTotal() {
			return allTotal;
		}

		@Override
		public String toString() {
			return "ScheduledMaterialMove{" +
					"uniqueID='" + uniqueID + '\'' +
					", materialID='" + materialID + '\'' +
					", materialDescription='" + materialDescription + '\'' +
					", unit='" + unit + '\'' +
					", fromProjectID='" + fromProjectID + '\'' +
					", fromProjectName='" + fromProjectName + '\'' +
					", fromProjectAddress='" + fromProjectAddress + '\'' +
					", fromProjectCity='" + fromProjectCity + '\'' +
					", fromProjectState='" + fromProjectState + '\'' +
					", fromProjectZipCode='" + fromProjectZipCode + '\'' +
					", fromProjectPhoneNumber='" + fromProjectPhoneNumber + '\'' +
					", toProjectID='" + toProjectID + '\'' +
					", toProjectName='" + toProjectName + '\'' +
					", toProjectAddress='" + toProjectAddress + '\'' +
					", toProjectCity='" + toProjectCity + '\'' +
					", toProjectState='" + toProjectState + '\'' +
					", toProjectZipCode='" + toProjectZipCode + '\'' +
					", toProjectPhoneNumber='" + toProjectPhoneNumber + '\'' +
					", scheduledDate='" + scheduledDate + '\'' +
					", notes='" + notes + '\'' +
					", allLoads=" + allLoads +
					", allTotal=" + allTotal +
					'}';
		}
	}

	//endregion

	//region Maintenance work orders

	public void AddMaintenanceAssignedWarranty(String maw_id, String eq_id, String mwa_id, String foremanUniqueID, String notes, String startDate, String expirationDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddMaintenanceItem(String mit_id, String workType, String description, String mig_id, int onSite, String mca_id, int inactive, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddMaintenanceWOImage(Uri imageUri, String mwo_id, boolean applyTimeStamp, Location location) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddNewWorkOrder(String mwo_id, String eq_id, String mit_id, int onSite, String foremanUniqueID, String priority, String status) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddWorkOrderItemPartToMaintenanceItem(String foremanUniqueID, String mit_id, String mpm_id, Double quantity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteMaintenanaceWOImage(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEmployee(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEmployeeNoID(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentClass(String equipmentClassID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentClassID(String eq_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentClassUniqueID(String equipmentClassID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentID(String eq_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentUniqueIDFromMaintenanceSelect(String selectedItem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetGroupNameFromMaintenanceSelect(String mig_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public byte[] GetImageBytes(String id, String tableName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public WorkOrder GetMaintenanceWorkOrder(String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public int GetMaintenanceWorkOrderNumber(String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetUniqueIDFromEmployeeID(String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] GetVendor(String vendorID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetVendorIDFromMaintenanceSelect(String selectedItem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetWarrantyName(String maw_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Object[] PopulateAssignedWarrantyLists(String eq_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateEquipmentNameFromUniqueID(String eq_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public MaintenancePart PopulateMaintenacePart(String mpm_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Object[] PopulateMaintenacePartsForNewItem(String mig_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateMaintenanceAssignedMechanics(String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String> PopulateMaintenanceAssignedMechanicsEmployeeIDs(String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Object[] PopulateMaintenanceItemGroupsLists() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<WorkOrder> PopulateMaintenanceMyWorkOrders(String foremanID, String foremanUniqueID, boolean showCompleted, String timeframe) {
		throw new UnsupportedOperationException("not written yet");
	}

	public List<WorkOrder> PopulateMaintenanceOpenWorkOrders(String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<MaintenanceWOImage> PopulateMaintenanceWOImages(String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<WorkOrder> PopulateMaintenanceWorkOrderHistory(String eq_id, String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateVendorList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Warranty PopulateWarranty(String mwa_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Object[] PopulateWarrantyLists() {
		throw new UnsupportedOperationException("not written yet");
	}

	public WOEquipment PopulateWorkOrderEquipment(String eq_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateWorkOrderItemDescription(String mit_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Object[] PopulateWorkOrderItemsLists(String eq_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceWorkOrderAssignedToEmployee(String mwo_id, String emp_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetMaintenanaceWOImageDescriptionSQL(String uniqueID, String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderBeginMeterHours(String foremanUniqueID, String mwo_id, String startMeterHours) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderEndMeterHours(String foremanUniqueID, String mwo_id, String endMeterHours) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderEquipmentUniqueID(String foremanUniqueID, String mwo_id, String eq_id, String mit_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderItemID(String foremanUniqueID, String mwo_id, String mit_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderNotes(String foremanUniqueID, String mwo_id, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderOnSite(String foremanUniqueID, String mwo_id, int onSite) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderPriority(String foremanUniqueID, String mwo_id, String priority) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderStatus(String foremanUniqueID, String mwo_id, String status) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderStatusCompleted(String foremanUniqueID, String mwo_id, String status) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderVendorID(String foremanUniqueID, String mwo_id, String vendor_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderWarrantyID(String foremanUniqueID, String mwo_id, String maw_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean UploadMaintenanceWOImage(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Maintenance parts, equipment records, action items, rentals

	public void CreateNewMaintenancePart(String foremanUniqueID, String mpm_id, String partID, String description, int inactive, String workType, String unitOfMeasure, String mig_id, String vendorID, double inventory, double defaultUnitPrice, double minimumQuantity, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void CreateWorkOrderPartQuantity(String foremanUniqueID, String mpm_id, String mwo_id, String quantity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteTriggeredItem(String mti_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteWorkOrderPart(String mpe_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentClassIDFromMaintenanceSelect(String selectedItem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEquipmentClassList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<WOEquipment> PopulateEquipmentRentals() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<MaintenancePart> PopulateMaintenaceParts() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<MaintenanceAssignedWarranty> PopulateMaintenanceAssignedWarranty() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<MaintenanceRequest> PopulateMaintenanceRequests() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateProjectName(String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<WOEquipment> PopulateTagRenewalEquipment() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<TriggeredItem> PopulateTriggeredItems() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<WOPart> PopulateWorkOrderParts(String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void RejectMaintenanceRequestWorkOrder(String mre_id, String rejectedReason, String foremanUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void ResetTriggeredItem(String mti_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentClass(String eq_id, String equipmentClassID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentDescription(String eq_id, String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentMake(String eq_id, String make) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentModel(String eq_id, String model) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentNotes(String eq_id, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentPurchase(String eq_id, String purchaseDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentRental(String eq_id, int rental) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentRentalCompany(String eq_id, String vendorID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentRentalEndDate(String eq_id, String rentalEnd) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentRentalPrice(String eq_id, String rentalRate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentRentalStartDate(String eq_id, String rentalStart) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentRentalTerm(String eq_id, String rentalTerm) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentStartingMeter(String eq_id, String startingMeter) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentStatus(String eq_id, String equipmentStatus) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentTag(String eq_id, String tagNumber) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentTagRenewalDate(String eq_id, String tagRenewalDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentVIN(String eq_id, String vin) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentWeight(String eq_id, String weight) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveEquipmentYear(String eq_id, String yearManufactured) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetEquipmentLastTrigger(String equipmentID, String triggerType) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetMaintenancePartDefaultUnitPrice(String foremanUniqueID, String mpm_id, String defaultUnitPrice) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetMaintenanceRequestWorkOrder(String mre_id, String mwo_id, String foremanUniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWarrantyExpired(String foremanID, String maw_id, int warrantyExpired) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderPartNotes(String foremanUniqueID, String mpe_id, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetWorkOrderPartQuantity(String foremanUniqueID, String mpe_id, String quantity) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion

	//region Maintenance time card

	public void AddSelectedProjectCostCodesToMaintenanceTimeCard(String diaryDate, String foremanID, String projectID, ArrayList<String[]> employeesAndClasses, ArrayList<String> costCodeIDs) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddSelectedWorkOrdersToMaintenanceTimeCard(String diaryDate, String foremanID, ArrayList<String[]> selectedEmployees, ArrayList<String> selectedWorkOrders) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteProjectCostCodeFromMaintenanceTimeCard(String diaryDate, String projectID, String costCodeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteWorkOrderFromMaintenanceTimeCard(String diaryDate, String mwo_id) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void GenerateMaintenanceTimeCard(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEmployeeIDFromMaintenanceTimeCard(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetEquipmentIDFromMaintenanceSelect(String selectedItem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] GetMaintenanceEmployeeTimeEntriesData(String diaryDate, String employeeID, String dataID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String[]> GetMaintenanceTimeCardData(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String[]> GetMaintenanceTimeCardEmployees(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String> GetMaintenanceTimeCardWorkOrders(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<String> GetSelectedMaintenanceTimeProjectCostCodes(String diaryDate, String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetWorkClassForMaintenanceSelect(String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String GetWorkClassIDFromMaintenanceSelect(String selectedItem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateEquipmentName(String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateMaintenanceEntryDates(String foremanID, boolean transferred) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateProjectCostCodeSelectionList(String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String PopulateWorkClassDescription(String workClassID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateWorkClassSelectionForMaintenanceList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Object[] PopulateWorkOrderList(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTime(String uniqueID, double regTime, double otTime, double dtTime) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTimeCardEmployeeEquipmentID(String uniqueID, String equipmentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTimeCardEmployeeMileage(String uniqueID, double mileage) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTimeCardEmployeeNotes(String uniqueID, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTimeCardEmployeePerDiem(String uniqueID, boolean perDiem) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTimeCardEmployeeSignature(String foremanID, String diaryDate, byte[] signature) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveMaintenanceTimeCardEmployeeWorkClassID(String uniqueID, String workClassID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public DataTransferResult TransferDataMaintenanceEmployeeTime(String diaryDate, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	//endregion
}
