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
import java.util.Calendar;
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
			"TrackInventory INTEGER NOT NULL DEFAULT 0", "PRIMARY KEY (ProjectID, MaterialID)" },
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
			"ImageDate TEXT", "ImageTakenOn TEXT", "ImageLatitudeDegrees REAL",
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
		{ "MaintenanceWorkOrderMechanics", "mwo_id TEXT", "emp_id TEXT", "removed INTEGER NOT NULL DEFAULT 0",
			"Transmitted INTEGER NOT NULL DEFAULT 1", "PRIMARY KEY (mwo_id, emp_id)" },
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
		return TransferTables(sender, "", new String[0], tables);
	}

	/** TransferTables of the rows that also meet the filter (" and ..." with its arguments). */
	private String[] TransferTables(DataSender sender, String filter, String[] filterArgs, String... tables) throws Exception {
		SQLiteDatabase db = _helper.getWritableDatabase();
		String[] args = new String[filterArgs.length + 1];
		args[0] = "0";
		System.arraycopy(filterArgs, 0, args, 1, filterArgs.length);
		JSONObject payload = new JSONObject();
		Map<String, List<Long>> sentRows = new HashMap<String, List<Long>>();

		for (String table : tables) {
			Cursor cursor = db.rawQuery("select rowid, * from " + table + " where Transmitted = ?" + filter, args);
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
		List<String> images = Arrays.asList(transferred.length > 0 && transferred[0].equals("1") ? new String[0]
				: PopulateRows("select ImageID from DailyDiaryImages where DailyDiaryID = ? and Transmitted = ?",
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
	 * A diary, project or work-order photo scaled to fit width x height.
	 */
	public Bitmap GetImage(String imageID, int width, int height) throws IOException {
		byte[] bytes = Count("select count(*) from MaintenanceWOImage where UniqueID = ? or ImageID = ?", imageID, imageID) > 0
				? GetImageBytes(imageID, "MaintenanceWOImage")
				: ImageBytes(imageID, Count("select count(*) from DailyDiaryImages where ImageID = ?", imageID) > 0, true);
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
				if (!values.containsKey("StartTime")) { // notes first: the defaults that the general page shows
					SharedPreferences prefs = Utility.CompanySettings(_parent);
					values.put("StartTime", prefs.getString("ProjectStartTime", "7:00 AM"));
					values.put("StopTime", prefs.getString("ProjectStopTime", "5:00 PM"));
					values.put("DayType", "Work Day");
					values.put("Inspector", prefs.getString("ProjectDefaultInspector", ""));
				}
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
	 * Sends the chosen parts of the current project's day. The diary's photos, the change orders'
	 * signatures and the change orders' and materials' photos are uploaded first; then TransferData gets
	 * {"dailyDiaryID":..,"diaryDate":..,"sections":[..],"tables":{"Name":{"columns":[..],"rows":[[..]]}}}
	 * with the rows of those parts not sent yet (as TransferTables lays tables out); the forms and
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
			String[][] photos = { { "ChangeOrder", "ChangeOrders", "change order" }, { "Material", "MaterialEntries", "material" } };
			for (int i = 0; i < photos.length; i++) {
				if (i == 0 ? transferQuantities : transferMaterials) {
					for (String imageID : PopulateRows("select ImageID from Images where ImageType = ? and Transmitted = ? and ParentID in "
							+ "(select UniqueID from " + photos[i][1] + " where DailyDiaryID = ?)", new String[] { photos[i][0], "0", dailyDiaryID })) {
						if (!UploadImage(imageID)) {
							return new String[] { "Success:False", "A picture of a " + photos[i][2] + " could not be sent." };
						}
					}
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

	/**
	 * ID of the project chosen on the main menu (the company ProjectID setting is "ID~Name").
	 */
	private String TimeCardProjectID() {
		return Utility.SplitString(Utility.CompanySettings(_parent).getString("ProjectID", ""))[0];
	}

	/**
	 * An employee's name as the time card shows it, "First Last" (the ID when the office has no
	 * name), for a query that joins the employee's Employees row as emp.
	 */
	private static String EmployeeNameSql(String employeeIDColumn) {
		return "ifnull(nullif(trim(ifnull(emp.FirstName, '') || ' ' || ifnull(emp.LastName, '')), ''), " + employeeIDColumn + ")";
	}

	/**
	 * The days (MM/dd/yyyy) of the diary date's week before it, the week starting on the
	 * foreman's first day of the week (FirstDayOfWeek, 1 Sunday ... 7 Saturday); with the diary
	 * date itself last when includeDay.
	 */
	private List<String> WeekDates(String diaryDate, boolean includeDay) {
		List<String> dates = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		try {
			java.util.Calendar day = java.util.Calendar.getInstance();
			day.setTime(format.parse(diaryDate));
			int firstDay = Utility.CompanySettings(_parent).getInt("FirstDayOfWeek", java.util.Calendar.SUNDAY);
			for (int back = (day.get(java.util.Calendar.DAY_OF_WEEK) - firstDay + 7) % 7; back > 0; back--) {
				java.util.Calendar date = (java.util.Calendar) day.clone();
				date.add(java.util.Calendar.DATE, -back);
				dates.add(format.format(date.getTime()));
			}
		} catch (java.text.ParseException e) {
			return dates;
		}
		if (includeDay) {
			dates.add(diaryDate);
		}
		return dates;
	}

	/**
	 * "(?, ?, ...)" for count values.
	 */
	private static String Placeholders(int count) {
		StringBuilder list = new StringBuilder("(");
		for (int i = 0; i < count; i++) {
			list.append(i == 0 ? "?" : ", ?");
		}
		return list.append(")").toString();
	}

	private static String[] Args(List<String> first, String... more) {
		List<String> args = new ArrayList<String>(first);
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}

	/**
	 * Hours as the screens hand them over: "" (or text that is no number) counts as 0.
	 */
	private static double Hours(String hours) {
		try {
			return hours == null || hours.trim().length() == 0 ? 0 : Double.parseDouble(hours.replace(",", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The equipment's operators on the day's time card, "ID~Name" by name.
	 */
	private String[] EquipmentOperators(String dailyDiaryID, String equipmentID) {
		return PopulateRows("select o.OperatorID, " + EmployeeNameSql("o.OperatorID") + " as Name from TimeCardEquipmentOperators o "
				+ "left join Employees emp on emp.EmployeeID = o.OperatorID where o.DailyDiaryID = ? and o.EquipmentID = ? "
				+ "order by Name, o.OperatorID", new String[] { dailyDiaryID, equipmentID });
	}

	/**
	 * An employee's work classes on the day's time card, the default work class first.
	 */
	private String[] EmployeeWorkClasses(String dailyDiaryID, String employeeID) {
		return PopulateRows("select w.WorkClassID from TimeCardWorkClasses w left join Employees emp on emp.EmployeeID = w.EmployeeID "
				+ "where w.DailyDiaryID = ? and w.EmployeeID = ? order by case when w.WorkClassID = emp.DefaultWorkClassID then 0 else 1 end, "
				+ "w.WorkClassID", new String[] { dailyDiaryID, employeeID });
	}

	/**
	 * Writes the hours of one employee, work class and cost code; a row without hours is removed.
	 */
	private static void PutEmployeeTime(SQLiteDatabase db, String dailyDiaryID, String employeeID, String workClassID,
			String costCodeID, double regularHours, double overtimeHours, double doubleTimeHours) {
		db.delete("TimeCardEmployeeTime", "DailyDiaryID = ? and EmployeeID = ? and WorkClassID = ? and CostCodeID = ?",
				new String[] { dailyDiaryID, employeeID, workClassID, costCodeID });
		if (regularHours != 0 || overtimeHours != 0 || doubleTimeHours != 0) {
			db.execSQL("insert into TimeCardEmployeeTime (DailyDiaryID, EmployeeID, WorkClassID, CostCodeID, RegularHours, "
					+ "OvertimeHours, DoubleTimeHours, Transmitted) values (?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { dailyDiaryID,
					employeeID, workClassID, costCodeID, regularHours, overtimeHours, doubleTimeHours, 0 });
		}
	}

	/**
	 * Writes the hours of one equipment, cost code and operator ("" for none); a row without hours
	 * is removed.
	 */
	private static void PutEquipmentTime(SQLiteDatabase db, String dailyDiaryID, String equipmentID, String costCodeID,
			String operatorID, double workTime, double standbyTime, double downTime) {
		db.delete("TimeCardEquipmentTime", "DailyDiaryID = ? and EquipmentID = ? and CostCodeID = ? and ifnull(OperatorID, '') = ?",
				new String[] { dailyDiaryID, equipmentID, costCodeID, operatorID });
		if (workTime != 0 || standbyTime != 0 || downTime != 0) {
			db.execSQL("insert into TimeCardEquipmentTime (UniqueID, DailyDiaryID, EquipmentID, CostCodeID, OperatorID, WorkTime, "
					+ "StandbyTime, DownTime, Transmitted) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
					UUID.randomUUID().toString(), dailyDiaryID, equipmentID, costCodeID, operatorID, workTime, standbyTime, downTime, 0 });
		}
	}

	/**
	 * The crew schedule's items of one kind (employees, equipment or cost codes) for the current
	 * project and foreman on the diary date.
	 */
	private String[] ScheduledItems(String table, String column, String diaryDate) {
		return PopulateRows("select distinct i." + column + " from " + table + " i join CrewSchedules s on s.UniqueID = i.CrewUniqueID "
				+ "where s.ProjectID = ? and s.ForemanID = ? and s.ScheduleDate = ? order by i." + column,
				new String[] { TimeCardProjectID(), Utility.GlobalSettings(_parent).getString("EmployeeID", ""), diaryDate });
	}

	/**
	 * Adds a mechanic (EmployeeID) to the ones helping on a work order, to be sent with the next
	 * sync.
	 */
	public void AddAdditionalMechanicToWorkOrder(String mwo_id, String employeeID) {
		ContentValues values = new ContentValues();
		values.put("mwo_id", mwo_id);
		values.put("emp_id", GetUniqueIDFromEmployeeID(employeeID));
		values.put("removed", 0);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertWithOnConflict("MaintenanceWorkOrderMechanics", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Puts the employee on the day's time card with the default work class the office gave him.
	 */
	public void AddEmployeeToTimeCard(String dailyDiaryID, String diaryDate, String employeeID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.execSQL("insert or ignore into TimeCardEmployees (DailyDiaryID, EmployeeID, Transmitted) values (?, ?, ?)",
					new Object[] { dailyDiaryID, employeeID, 0 });
			String workClassID = EmployeeDefaultWorkClass(employeeID);
			if (workClassID.length() > 0) {
				db.execSQL("insert or ignore into TimeCardWorkClasses (DailyDiaryID, EmployeeID, WorkClassID, Transmitted) "
						+ "values (?, ?, ?, ?)", new Object[] { dailyDiaryID, employeeID, workClassID, 0 });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the day's cost codes (and the hours on them) with those the crew schedule has for
	 * the day.
	 */
	public void AddScheduledCostCodesToTimeCard(String dailyDiaryID, String diaryDate) {
		String[] costCodes = ScheduledItems("CrewScheduleCostCodes", "CostCodeID", diaryDate);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String table : new String[] { "TimeCardEmployeeTime", "TimeCardEquipmentTime", "TimeCardCostCodes" }) {
				db.delete(table, "DailyDiaryID = ?", new String[] { dailyDiaryID });
			}
			for (String costCodeID : costCodes) {
				SaveTimeCardCostCode(dailyDiaryID, costCodeID, diaryDate);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the day's employees (and their hours) with those the crew schedule has for the day.
	 */
	public void AddScheduledEmployees(String dailyDiaryID, String diaryDate) {
		String[] employees = ScheduledItems("CrewScheduleEmployees", "EmployeeID", diaryDate);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String employeeID : PopulateRows("select EmployeeID from TimeCardEmployees where DailyDiaryID = ?",
					new String[] { dailyDiaryID })) {
				DeleteTimeCardEmployee(dailyDiaryID, employeeID);
			}
			for (String employeeID : employees) {
				AddEmployeeToTimeCard(dailyDiaryID, diaryDate, employeeID);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the day's equipment (and its hours) with the equipment the crew schedule has for the
	 * day.
	 */
	public void AddScheduledEquipment(String dailyDiaryID, String diaryDate) {
		String[] equipment = ScheduledItems("CrewScheduleEquipment", "EquipmentID", diaryDate);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String equipmentID : PopulateRows("select EquipmentID from TimeCardEquipment where DailyDiaryID = ?",
					new String[] { dailyDiaryID })) {
				DeleteTimeCardEquipment(dailyDiaryID, equipmentID);
			}
			for (String equipmentID : equipment) {
				SaveTimeCardEquipmentNotes(dailyDiaryID, diaryDate, equipmentID, "");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Puts the employees ({id, work class}) on the day's maintenance card with each of its work
	 * orders and project cost codes ({dataID, dataType}), or with no item while it has none.
	 */
	public void AddSelectedEmployeesToMaintenanceTimeCard(String diaryDate, String foremanID, ArrayList<String[]> employeesAndClasses, ArrayList<String[]> maintenanceTimeCardData) {
		AddMaintenanceTimeCardEntries(diaryDate, foremanID, employeesAndClasses, maintenanceTimeCardData.isEmpty()
				? new ArrayList<String[]>(Arrays.asList(new String[][] { { "", "" } })) : maintenanceTimeCardData);
	}

	/**
	 * Before copying an employee's or equipment's time: { the employee has several work classes,
	 * another employee has several, the equipment has several operators, other equipment has
	 * several, an employee has no work class }.
	 */
	public boolean[] CheckMultipleWorkClasses(String dailyDiaryID, String copyFromType, String copyFromID) {
		boolean employee = copyFromType.equals("Employee");
		String employeeID = employee ? copyFromID : "";
		String equipmentID = employee ? "" : copyFromID;
		return new boolean[] {
			employee && EmployeeWorkClasses(dailyDiaryID, copyFromID).length > 1,
			Count("select count(*) from (select EmployeeID from TimeCardWorkClasses where DailyDiaryID = ? and EmployeeID <> ? "
					+ "group by EmployeeID having count(*) > 1)", dailyDiaryID, employeeID) > 0,
			!employee && EquipmentOperators(dailyDiaryID, copyFromID).length > 1,
			Count("select count(*) from (select EquipmentID from TimeCardEquipmentOperators where DailyDiaryID = ? and EquipmentID <> ? "
					+ "group by EquipmentID having count(*) > 1)", dailyDiaryID, equipmentID) > 0,
			Count("select count(*) from TimeCardEmployees e where e.DailyDiaryID = ? and e.EmployeeID <> ? and not exists "
					+ "(select 1 from TimeCardWorkClasses w where w.DailyDiaryID = e.DailyDiaryID and w.EmployeeID = e.EmployeeID)",
					dailyDiaryID, employeeID) > 0 };
	}

	/**
	 * True when the equipment has no operator on the day's time card.
	 */
	public boolean CheckNoOperator(String dailyDiaryID, String equipmentName) {
		return Count("select count(*) from TimeCardEquipmentOperators where DailyDiaryID = ? and EquipmentID = ?",
				dailyDiaryID, equipmentName) == 0;
	}

	/**
	 * Removes hours that no longer belong to the time card: rows without hours, and rows of
	 * equipment, cost codes or operators taken off it (an operator "" once the equipment has
	 * operators).
	 */
	public void ClearUnusedEquipmentTimeCards(String dailyDiaryID) {
		_helper.getWritableDatabase().execSQL("delete from TimeCardEquipmentTime where DailyDiaryID = ? and Transmitted = ? and ("
				+ "ifnull(WorkTime, 0) = 0 and ifnull(StandbyTime, 0) = 0 and ifnull(DownTime, 0) = 0 "
				+ "or EquipmentID not in (select EquipmentID from TimeCardEquipment where DailyDiaryID = ?) "
				+ "or CostCodeID not in (select CostCodeID from TimeCardCostCodes where DailyDiaryID = ?) "
				+ "or ifnull(OperatorID, '') = '' and exists (select 1 from TimeCardEquipmentOperators o where o.DailyDiaryID = ? "
				+ "and o.EquipmentID = TimeCardEquipmentTime.EquipmentID) "
				+ "or ifnull(OperatorID, '') <> '' and not exists (select 1 from TimeCardEquipmentOperators o where o.DailyDiaryID = ? "
				+ "and o.EquipmentID = TimeCardEquipmentTime.EquipmentID and o.OperatorID = TimeCardEquipmentTime.OperatorID))",
				new Object[] { dailyDiaryID, 0, dailyDiaryID, dailyDiaryID, dailyDiaryID, dailyDiaryID });
	}

	/**
	 * Fills the day's (emptied) time card from this foreman's time card of another day, of this
	 * project or another ("ID~Name" both): its employees with their work classes and its equipment,
	 * the operators when asked, and, from this project only, the cost codes and, with them, the
	 * hours (equipment hours without their operators go to no operator).
	 */
	public void CopyPreviousTimeCard(String copyFromProjectID, String projectID, String copyDate, String dailyDiaryID, String diaryDate, boolean copyCostCodes, boolean copyTime, boolean copyOperators) {
		String fromID = Utility.SplitString(copyFromProjectID)[0] + copyDate.replace("/", "")
				+ Utility.GlobalSettings(_parent).getString("EmployeeID", "");
		boolean sameProject = Utility.SplitString(copyFromProjectID)[0].equals(Utility.SplitString(projectID)[0]);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			Object[] ids = { dailyDiaryID, 0, fromID };
			db.execSQL("insert or ignore into TimeCardEmployees (DailyDiaryID, EmployeeID, Transmitted) "
					+ "select ?, EmployeeID, ? from TimeCardEmployees where DailyDiaryID = ?", ids);
			db.execSQL("insert or ignore into TimeCardWorkClasses (DailyDiaryID, EmployeeID, WorkClassID, Transmitted) "
					+ "select ?, EmployeeID, WorkClassID, ? from TimeCardWorkClasses where DailyDiaryID = ?", ids);
			db.execSQL("insert or ignore into TimeCardEquipment (DailyDiaryID, EquipmentID, BeginningMeterReading, Notes, Transmitted) "
					+ "select ?, t.EquipmentID, ifnull(t.MeterHours, e.LastMeterReading), '', ? from TimeCardEquipment t "
					+ "left join Equipment e on e.EquipmentID = t.EquipmentID where t.DailyDiaryID = ?", ids);
			if (copyOperators) {
				db.execSQL("insert or ignore into TimeCardEquipmentOperators (DailyDiaryID, EquipmentID, OperatorID, Transmitted) "
						+ "select ?, EquipmentID, OperatorID, ? from TimeCardEquipmentOperators where DailyDiaryID = ?", ids);
			}
			if (copyCostCodes && sameProject) {
				db.execSQL("insert or ignore into TimeCardCostCodes (DailyDiaryID, CostCodeID, Transmitted) "
						+ "select ?, CostCodeID, ? from TimeCardCostCodes where DailyDiaryID = ?", ids);
				if (copyTime) {
					db.execSQL("insert or ignore into TimeCardEmployeeTime (DailyDiaryID, EmployeeID, WorkClassID, CostCodeID, "
							+ "RegularHours, OvertimeHours, DoubleTimeHours, Transmitted) select ?, EmployeeID, WorkClassID, CostCodeID, "
							+ "RegularHours, OvertimeHours, DoubleTimeHours, ? from TimeCardEmployeeTime where DailyDiaryID = ?", ids);
					Cursor cursor = db.rawQuery("select EquipmentID, CostCodeID, " + (copyOperators ? "ifnull(OperatorID, '')" : "''")
							+ ", sum(WorkTime), sum(StandbyTime), sum(DownTime) from TimeCardEquipmentTime where DailyDiaryID = ? "
							+ "group by 1, 2, 3", new String[] { fromID });
					try {
						while (cursor.moveToNext()) {
							PutEquipmentTime(db, dailyDiaryID, cursor.getString(0), cursor.getString(1), cursor.getString(2),
									cursor.getDouble(3), cursor.getDouble(4), cursor.getDouble(5));
						}
					} finally {
						cursor.close();
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Copies an employee's hours on the ticked cost codes (unticked ones are "") to the other
	 * employees and/or the equipment of the day, on each one's first work class or operator. Hours
	 * go over as they are (regular, overtime, double time) to employees and as work time alone to
	 * equipment. With all cost codes ticked the targets' other hours are cleared first.
	 */
	public void CopyTimeFromEmployeeTo(String dailyDiaryID, String diaryDate, String employeeID, String[] costCodeIDs, String[] regularHours, String[] overtimeHours, String[] doubleTimeHours, boolean toEmployees, boolean toEquipment, boolean allCostCodesSelected) {
		CopyTime(dailyDiaryID, diaryDate, employeeID, "", costCodeIDs, regularHours, overtimeHours, doubleTimeHours, toEmployees,
				toEquipment, allCostCodesSelected);
	}

	/**
	 * Copies an equipment's hours (work, standby, down) on the ticked cost codes like
	 * CopyTimeFromEmployeeTo: as they are to other equipment, as regular time alone to employees.
	 */
	public void CopyTimeFromEquipmentTo(String dailyDiaryID, String diaryDate, String equipmentID, String[] costCodeIDs, String[] regularHours, String[] overtimeHours, String[] doubleTimeHours, boolean toEmployees, boolean toEquipment, boolean allCostCodesSelected) {
		CopyTime(dailyDiaryID, diaryDate, "", equipmentID, costCodeIDs, regularHours, overtimeHours, doubleTimeHours, toEmployees,
				toEquipment, allCostCodesSelected);
	}

	private void CopyTime(String dailyDiaryID, String diaryDate, String fromEmployeeID, String fromEquipmentID, String[] costCodeIDs,
			String[] regularHours, String[] overtimeHours, String[] doubleTimeHours, boolean toEmployees, boolean toEquipment,
			boolean allCostCodesSelected) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			if (toEmployees) {
				for (String employeeID : PopulateRows("select EmployeeID from TimeCardEmployees where DailyDiaryID = ? and EmployeeID <> ?",
						new String[] { dailyDiaryID, fromEmployeeID })) {
					String[] workClasses = EmployeeWorkClasses(dailyDiaryID, employeeID);
					if (workClasses.length == 0) {
						continue;
					}
					if (allCostCodesSelected) {
						db.delete("TimeCardEmployeeTime", "DailyDiaryID = ? and EmployeeID = ?", new String[] { dailyDiaryID, employeeID });
					}
					for (int i = 0; i < costCodeIDs.length; i++) {
						if (costCodeIDs[i] == null || costCodeIDs[i].length() == 0) {
							continue;
						}
						db.delete("TimeCardEmployeeTime", "DailyDiaryID = ? and EmployeeID = ? and CostCodeID = ?",
								new String[] { dailyDiaryID, employeeID, costCodeIDs[i] });
						double[] hours = CopiedHours(fromEmployeeID.length() > 0, regularHours[i], overtimeHours[i], doubleTimeHours[i]);
						PutEmployeeTime(db, dailyDiaryID, employeeID, workClasses[0], costCodeIDs[i], hours[0], hours[1], hours[2]);
					}
				}
			}
			if (toEquipment) {
				for (String equipmentID : PopulateRows("select EquipmentID from TimeCardEquipment where DailyDiaryID = ? and EquipmentID <> ?",
						new String[] { dailyDiaryID, fromEquipmentID })) {
					String[] operators = EquipmentOperators(dailyDiaryID, equipmentID);
					String operatorID = operators.length == 0 ? "" : Utility.SplitString(operators[0])[0];
					if (allCostCodesSelected) {
						db.delete("TimeCardEquipmentTime", "DailyDiaryID = ? and EquipmentID = ?", new String[] { dailyDiaryID, equipmentID });
					}
					for (int i = 0; i < costCodeIDs.length; i++) {
						if (costCodeIDs[i] == null || costCodeIDs[i].length() == 0) {
							continue;
						}
						db.delete("TimeCardEquipmentTime", "DailyDiaryID = ? and EquipmentID = ? and CostCodeID = ?",
								new String[] { dailyDiaryID, equipmentID, costCodeIDs[i] });
						double[] hours = CopiedHours(fromEquipmentID.length() > 0, regularHours[i], overtimeHours[i], doubleTimeHours[i]);
						PutEquipmentTime(db, dailyDiaryID, equipmentID, costCodeIDs[i], operatorID, hours[0], hours[1], hours[2]);
					}
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The three hours as they are between employees (or between equipment), else their sum as the
	 * first kind alone.
	 */
	private static double[] CopiedHours(boolean sameKind, String first, String second, String third) {
		double[] hours = { Hours(first), Hours(second), Hours(third) };
		return sameKind ? hours : new double[] { hours[0] + hours[1] + hours[2], 0, 0 };
	}

	/**
	 * Takes a mechanic (EmployeeID) off a work order: the row stays, marked removed, so that the
	 * office learns of it with the next sync.
	 */
	public void DeleteAdditionalMechanicFromWorkOrder(String mwo_id, String employeeID) {
		ContentValues values = new ContentValues();
		values.put("removed", 1);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().update("MaintenanceWorkOrderMechanics", values, "mwo_id = ? and emp_id = ?",
				new String[] { mwo_id, GetUniqueIDFromEmployeeID(employeeID) });
	}

	/**
	 * Takes the employee off the day's maintenance card with his hours.
	 */
	public void DeleteEmployeeFromMaintenanceTimeCard(String diaryDate, String foremanID, String employeeID) {
		_helper.getWritableDatabase().delete("MaintenanceEmployeeTime", "entryDate = ? and foremanID = ? and employeeID = ?",
				new String[] { diaryDate, foremanID, employeeID });
	}

	/**
	 * Empties the day's time card (before a previous one is copied into it).
	 */
	public void DeleteTimeCard(String dailyDiaryID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (int t = DIARY_SECTIONS[1].length - 1; t >= 0; t--) {
				db.delete(DIARY_SECTIONS[1][t][0], DIARY_SECTIONS[1][t][1], new String[] { dailyDiaryID });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Takes the cost code off the day's time card with the hours on it.
	 */
	public void DeleteTimeCardCostCode(String dailyDiaryID, String costCodeID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		for (String table : new String[] { "TimeCardEmployeeTime", "TimeCardEquipmentTime", "TimeCardCostCodes" }) {
			db.delete(table, "DailyDiaryID = ? and CostCodeID = ?", new String[] { dailyDiaryID, costCodeID });
		}
	}

	/**
	 * Takes the employee off the day's time card, with his work classes and hours, and as operator
	 * of equipment with the hours he ran it.
	 */
	public void DeleteTimeCardEmployee(String dailyDiaryID, String employeeID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		String[] args = { dailyDiaryID, employeeID };
		db.delete("TimeCardEmployeeTime", "DailyDiaryID = ? and EmployeeID = ?", args);
		db.delete("TimeCardWorkClasses", "DailyDiaryID = ? and EmployeeID = ?", args);
		db.delete("TimeCardEquipmentTime", "DailyDiaryID = ? and OperatorID = ?", args);
		db.delete("TimeCardEquipmentOperators", "DailyDiaryID = ? and OperatorID = ?", args);
		db.delete("TimeCardEmployees", "DailyDiaryID = ? and EmployeeID = ?", args);
	}

	/**
	 * Takes the equipment off the day's time card with its operators and hours.
	 */
	public void DeleteTimeCardEquipment(String dailyDiaryID, String equipmentID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		for (String table : new String[] { "TimeCardEquipmentTime", "TimeCardEquipmentOperators", "TimeCardEquipment" }) {
			db.delete(table, "DailyDiaryID = ? and EquipmentID = ?", new String[] { dailyDiaryID, equipmentID });
		}
	}

	/**
	 * Takes a work class off the employee's day with the hours on it.
	 */
	public void DeleteTimeCardWorkClass(String dailyDiaryID, String employeeID, String workClassID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		String[] args = { dailyDiaryID, employeeID, workClassID };
		db.delete("TimeCardEmployeeTime", "DailyDiaryID = ? and EmployeeID = ? and WorkClassID = ?", args);
		db.delete("TimeCardWorkClasses", "DailyDiaryID = ? and EmployeeID = ? and WorkClassID = ?", args);
	}

	/**
	 * The work class the office gave the employee, or "".
	 */
	public String EmployeeDefaultWorkClass(String employeeID) {
		String[] rows = PopulateRows("select ifnull(DefaultWorkClassID, '') from Employees where EmployeeID = ?", new String[] { employeeID });
		return rows.length == 0 ? "" : rows[0];
	}

	/**
	 * {dataID, dataType} of the work orders and project cost codes on the day's maintenance card.
	 */
	public ArrayList<String[]> GetMaintenanceDataTypes(String diaryDate, String foremanID) {
		ArrayList<String[]> data = new ArrayList<String[]>();
		for (String row : PopulateRows("select distinct dataID, dataType from MaintenanceEmployeeTime where entryDate = ? "
				+ "and foremanID = ? and dataID <> ?", new String[] { diaryDate, foremanID, "" })) {
			data.add(Utility.SplitString(row));
		}
		return data;
	}

	/**
	 * Hours from the employee's day start to stop less the hours entered (totalHours, "r" or
	 * "r-o-d"), as "#0.##"; "No Time Set!" without both times.
	 */
	public String GetReconciledTimeVariance(String dailyDiaryID, String employeeID, String totalHours) {
		String[] times = Utility.SplitString(PopulateReconciledTime(dailyDiaryID, employeeID));
		SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
		try {
			double hours = (format.parse(times[1]).getTime() - format.parse(times[0]).getTime()) / 3600000.0;
			for (String part : Utility.SplitString(totalHours == null ? "" : totalHours, "-")) {
				hours -= Hours(part);
			}
			return new java.text.DecimalFormat("#0.##").format(hours);
		} catch (java.text.ParseException e) {
			return "No Time Set!";
		}
	}

	/**
	 * One equipment on the day's time card: meter readings, notes and a time entry for each of its
	 * operators (by name; operator "" when it has none) and each cost code of the day.
	 */
	public TimeCardEquipment getTimeCardEquipment(String dailyDiaryID, String equipmentID) {
		SQLiteDatabase db = _helper.getReadableDatabase();
		Double meterHours = null;
		double beginningMeterReading = 0;
		String notes = "";
		Cursor cursor = db.rawQuery("select t.MeterHours, ifnull(t.BeginningMeterReading, ifnull(e.LastMeterReading, 0)), t.Notes "
				+ "from TimeCardEquipment t left join Equipment e on e.EquipmentID = t.EquipmentID where t.DailyDiaryID = ? "
				+ "and t.EquipmentID = ?", new String[] { dailyDiaryID, equipmentID });
		try {
			if (cursor.moveToFirst()) {
				meterHours = cursor.isNull(0) ? null : cursor.getDouble(0);
				beginningMeterReading = cursor.getDouble(1);
				notes = cursor.getString(2);
			}
		} finally {
			cursor.close();
		}
		String[] diary = PopulateRows("select DiaryDate, ProjectID from DailyDiary where DailyDiaryID = ?", new String[] { dailyDiaryID });
		String[] day = diary.length == 0 ? new String[] { "", TimeCardProjectID() } : Utility.SplitString(diary[0]);
		String description = PopulateEquipmentDescription(equipmentID);

		Map<String, String[]> times = new HashMap<String, String[]>();
		cursor = db.rawQuery("select ifnull(OperatorID, ''), CostCodeID, UniqueID, WorkTime, StandbyTime, DownTime "
				+ "from TimeCardEquipmentTime where DailyDiaryID = ? and EquipmentID = ?", new String[] { dailyDiaryID, equipmentID });
		try {
			while (cursor.moveToNext()) {
				times.put(cursor.getString(0) + "~" + cursor.getString(1), new String[] { cursor.getString(2),
					Double.toString(cursor.getDouble(3)), Double.toString(cursor.getDouble(4)), Double.toString(cursor.getDouble(5)) });
			}
		} finally {
			cursor.close();
		}

		String[] operators = EquipmentOperators(dailyDiaryID, equipmentID);
		if (operators.length == 0) {
			operators = new String[] { "~" };
		}
		String[] costCodes = PopulateRows("select c.CostCodeID, ifnull(cc.Description, '') from TimeCardCostCodes c left join CostCodes cc "
				+ "on cc.ProjectID = ? and cc.CostCodeID = c.CostCodeID where c.DailyDiaryID = ? order by c.CostCodeID",
				new String[] { day[1], dailyDiaryID });
		ArrayList<EquipmentTime> entries = new ArrayList<EquipmentTime>();
		for (String operator : operators) {
			String[] op = Utility.SplitString(operator);
			for (String costCode : costCodes) {
				String[] cc = Utility.SplitString(costCode);
				String[] time = times.get(op[0] + "~" + cc[0]);
				entries.add(new EquipmentTime(dailyDiaryID, day[1], day[0], equipmentID, description, op[0], op[1], cc[0], cc[1],
						time == null ? 0.0 : Double.valueOf(time[1]), time == null ? 0.0 : Double.valueOf(time[2]),
						time == null ? 0.0 : Double.valueOf(time[3]), time == null ? "" : time[0]));
			}
		}
		return new TimeCardEquipment(dailyDiaryID, day[0], equipmentID, meterHours, beginningMeterReading, notes, entries);
	}

	/**
	 * True when the crew schedule has employees, equipment or cost codes (itemType) of the current
	 * project for this foreman on the diary date.
	 */
	public boolean ItemScheduled(String diaryDate, String itemType) {
		if (itemType.equals("employees")) {
			return ScheduledItems("CrewScheduleEmployees", "EmployeeID", diaryDate).length > 0;
		} else if (itemType.equals("equipment")) {
			return ScheduledItems("CrewScheduleEquipment", "EquipmentID", diaryDate).length > 0;
		}
		return ScheduledItems("CrewScheduleCostCodes", "CostCodeID", diaryDate).length > 0;
	}

	public String PopulateCostCodeDescription(String costCodeID, String projectID) {
		String[] rows = PopulateRows("select ifnull(Description, '') from CostCodes where ProjectID = ? and CostCodeID = ?",
				new String[] { projectID, costCodeID });
		return rows.length == 0 ? "" : rows[0];
	}

	/**
	 * The current project's cost codes, those of its change orders too, "ID~Description".
	 */
	public String[] PopulateCostCodeSelectionList() {
		return PopulateCostCodeSelectionList(true);
	}

	/**
	 * The employee's hours on each of the cost codes ("ID~Description"), all work classes together:
	 * "ID~Description~regular~overtime~double time".
	 */
	public String[] PopulateEmployeeCostCodesTime(String dailyDiaryID, String employeeID, String[] costCodeIDs) {
		return CostCodesTime("select sum(RegularHours), sum(OvertimeHours), sum(DoubleTimeHours) from TimeCardEmployeeTime "
				+ "where DailyDiaryID = ? and EmployeeID = ? and CostCodeID = ?", dailyDiaryID, employeeID, costCodeIDs);
	}

	private String[] CostCodesTime(String sql, String dailyDiaryID, String id, String[] costCodeIDs) {
		List<String> rows = new ArrayList<String>();
		List<String> seen = new ArrayList<String>();
		for (String costCode : costCodeIDs) {
			String[] cc = Utility.SplitString(costCode);
			if (cc[0].length() == 0 || seen.contains(cc[0])) {
				continue;
			}
			seen.add(cc[0]);
			String[] hours = PopulateRows(sql, new String[] { dailyDiaryID, id, cc[0] });
			rows.add(cc[0] + "~" + (cc.length > 1 ? cc[1] : "") + "~" + (hours.length == 0 ? "~~" : hours[0]));
		}
		return rows.toArray(new String[0]);
	}

	/**
	 * The employee's name ("First Last"), or "" for an unknown employee.
	 */
	public String PopulateEmployeeName(String employeeID) {
		String[] rows = PopulateRows("select " + EmployeeNameSql("emp.EmployeeID") + " from Employees emp where emp.EmployeeID = ?",
				new String[] { employeeID });
		return rows.length == 0 ? "" : rows[0];
	}

	/**
	 * Every employee of the company, "Name~ID~DefaultWorkClassID", by last name.
	 */
	public String[] PopulateEmployeeSelectionList() {
		return PopulateRows("select " + EmployeeNameSql("emp.EmployeeID") + ", emp.EmployeeID, ifnull(emp.DefaultWorkClassID, '') "
				+ "from Employees emp order by emp.LastName, emp.FirstName, emp.EmployeeID", null);
	}

	/**
	 * One row per employee of the day, work class and cost code (a row with an empty work class for
	 * an employee without one, with an empty cost code when the day has none): employee ID, name,
	 * work class ID and name, cost code ID and name, the employee's hours earlier in the week and
	 * today's on this work class and cost code (regular, overtime, double time each), notes,
	 * mileage, per diem, respiratory, verification status and the employee's unique ID.
	 */
	public String[] PopulateEmployeeTime(String diaryDate, String dailyDiaryID) {
		List<String> week = WeekDates(diaryDate, false);
		return PopulateRows("select e.EmployeeID, " + EmployeeNameSql("e.EmployeeID") + " as Name, ifnull(w.WorkClassID, ''), "
				+ "ifnull(wc.Description, ifnull(w.WorkClassID, '')) as WorkClass, ifnull(c.CostCodeID, ''), ifnull(cc.Description, ''), "
				+ "p.RegularHours, p.OvertimeHours, p.DoubleTimeHours, t.RegularHours, t.OvertimeHours, t.DoubleTimeHours, "
				+ "ifnull(e.Notes, ''), ifnull(e.Mileage, ''), e.PerDiem, e.Respiratory, ifnull(e.VerificationStatus, ''), "
				+ "ifnull(emp.UniqueID, '') from TimeCardEmployees e left join Employees emp on emp.EmployeeID = e.EmployeeID "
				+ "left join TimeCardWorkClasses w on w.DailyDiaryID = e.DailyDiaryID and w.EmployeeID = e.EmployeeID "
				+ "left join WorkClasses wc on wc.WorkClassID = w.WorkClassID "
				+ "left join TimeCardCostCodes c on c.DailyDiaryID = w.DailyDiaryID "
				+ "left join CostCodes cc on cc.CostCodeID = c.CostCodeID and cc.ProjectID = "
				+ "(select ProjectID from DailyDiary where DailyDiaryID = e.DailyDiaryID) "
				+ "left join TimeCardEmployeeTime t on t.DailyDiaryID = e.DailyDiaryID and t.EmployeeID = e.EmployeeID "
				+ "and t.WorkClassID = w.WorkClassID and t.CostCodeID = c.CostCodeID "
				+ "left join (select x.EmployeeID, sum(x.RegularHours) as RegularHours, sum(x.OvertimeHours) as OvertimeHours, "
				+ "sum(x.DoubleTimeHours) as DoubleTimeHours from TimeCardEmployeeTime x join DailyDiary d on d.DailyDiaryID = x.DailyDiaryID "
				+ "where d.DiaryDate in " + Placeholders(week.size()) + " group by x.EmployeeID) p on p.EmployeeID = e.EmployeeID "
				+ "where e.DailyDiaryID = ? order by Name, e.EmployeeID, WorkClass, c.CostCodeID", Args(week, dailyDiaryID));
	}

	/**
	 * The equipment's hours on each of the cost codes ("ID~Description"), all operators together:
	 * "ID~Description~work~standby~down".
	 */
	public String[] PopulateEquipmentCostCodesTime(String dailyDiaryID, String equipmentID, String[] costCodeIDs) {
		return CostCodesTime("select sum(WorkTime), sum(StandbyTime), sum(DownTime) from TimeCardEquipmentTime "
				+ "where DailyDiaryID = ? and EquipmentID = ? and CostCodeID = ?", dailyDiaryID, equipmentID, costCodeIDs);
	}

	public String PopulateEquipmentDescription(String equipmentID) {
		String[] rows = PopulateRows("select ifnull(EquipmentDescription, '') from Equipment where EquipmentID = ?",
				new String[] { equipmentID });
		return rows.length == 0 ? "" : rows[0];
	}

	/**
	 * The company's equipment, "EquipmentID~Description~Status".
	 */
	public String[] PopulateEquipmentSelectionList() {
		return PopulateRows("select EquipmentID, ifnull(EquipmentDescription, ''), ifnull(EquipmentStatus, '') from Equipment "
				+ "order by EquipmentID", null);
	}

	/**
	 * The mechanics, "First Last~EmployeeID~DefaultWorkClassID", by name.
	 */
	public String[] PopulateMechanicSelectionList() {
		return PopulateRows("select FirstName || ' ' || LastName, EmployeeID, DefaultWorkClassID from Employees "
				+ "where IsMechanic <> ? order by FirstName, LastName", new String[] { "0" });
	}

	/**
	 * This foreman's days of the project with a time card, other than the diary's own, latest
	 * first: "yyyy/MM/dd~EEEE, MMMM dd, yyyy".
	 */
	public String[] PopulatePreviousTimeCardDates(String projectID, String dailyDiaryID) {
		String[] dates = PopulateRows("select substr(d.DiaryDate, 7, 4) || '/' || substr(d.DiaryDate, 1, 5) as Day from DailyDiary d "
				+ "where d.ProjectID = ? and d.ForemanID = ? and d.DailyDiaryID <> ? and (exists (select 1 from TimeCardEmployees e "
				+ "where e.DailyDiaryID = d.DailyDiaryID) or exists (select 1 from TimeCardEquipment q where q.DailyDiaryID = d.DailyDiaryID)) "
				+ "order by Day desc", new String[] { projectID, Utility.GlobalSettings(_parent).getString("EmployeeID", ""), dailyDiaryID });
		SimpleDateFormat key = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
		for (int i = 0; i < dates.length; i++) {
			try {
				dates[i] = dates[i] + "~" + android.text.format.DateFormat.format("EEEE, MMMM dd, yyyy", key.parse(dates[i]));
			} catch (java.text.ParseException e) {
				dates[i] = dates[i] + "~" + dates[i];
			}
		}
		return dates;
	}

	/**
	 * The projects ("ID~Name") where this foreman has a time card.
	 */
	public String[] PopulateProjectsWithTimeCards() {
		return PopulateRows("select p.ProjectID, p.ProjectName from Projects p where exists (select 1 from DailyDiary d where "
				+ "d.ProjectID = p.ProjectID and d.ForemanID = ? and (exists (select 1 from TimeCardEmployees e where "
				+ "e.DailyDiaryID = d.DailyDiaryID) or exists (select 1 from TimeCardEquipment q where q.DailyDiaryID = d.DailyDiaryID))) "
				+ "order by p.ProjectID", new String[] { Utility.GlobalSettings(_parent).getString("EmployeeID", "") });
	}

	/**
	 * The employee's day start and stop ("start~stop"): those set on the time card, else those the
	 * office reconciled; "~" when there are none.
	 */
	public String PopulateReconciledTime(String dailyDiaryID, String employeeID) {
		String[] rows = PopulateRows("select ifnull(nullif(e.StartTime, ''), ifnull(r.StartTime, '')), "
				+ "ifnull(nullif(e.StopTime, ''), ifnull(r.StopTime, '')) from TimeCardEmployees e left join ReconciledTimes r "
				+ "on r.DailyDiaryID = e.DailyDiaryID and r.EmployeeID = e.EmployeeID where e.DailyDiaryID = ? and e.EmployeeID = ?",
				new String[] { dailyDiaryID, employeeID });
		return rows.length == 0 ? "~" : rows[0];
	}

	/**
	 * The IDs of the day's cost codes (selectedCostCodes of SelectTimeCardCostCodes).
	 */
	public String[] PopulateSelectedCostCodes(String dailyDiaryID, String projectID) {
		return PopulateRows("select CostCodeID from TimeCardCostCodes where DailyDiaryID = ? order by CostCodeID",
				new String[] { dailyDiaryID });
	}

	/**
	 * The day's employees by name: ID, name, hours earlier in the week and today's (regular,
	 * overtime, double time each), notes, verification status.
	 */
	public String[] PopulateTimeCardEmployees(String diaryDate, String dailyDiaryID) {
		List<String> week = WeekDates(diaryDate, false);
		List<String> args = new ArrayList<String>(Arrays.asList(dailyDiaryID));
		args.addAll(week);
		return PopulateRows("select e.EmployeeID, " + EmployeeNameSql("e.EmployeeID") + " as Name, p.RegularHours, p.OvertimeHours, "
				+ "p.DoubleTimeHours, t.RegularHours, t.OvertimeHours, t.DoubleTimeHours, ifnull(e.Notes, ''), ifnull(e.VerificationStatus, '') "
				+ "from TimeCardEmployees e left join Employees emp on emp.EmployeeID = e.EmployeeID "
				+ "left join (select EmployeeID, sum(RegularHours) as RegularHours, sum(OvertimeHours) as OvertimeHours, "
				+ "sum(DoubleTimeHours) as DoubleTimeHours from TimeCardEmployeeTime where DailyDiaryID = ? group by EmployeeID) t "
				+ "on t.EmployeeID = e.EmployeeID "
				+ "left join (select x.EmployeeID, sum(x.RegularHours) as RegularHours, sum(x.OvertimeHours) as OvertimeHours, "
				+ "sum(x.DoubleTimeHours) as DoubleTimeHours from TimeCardEmployeeTime x join DailyDiary d on d.DailyDiaryID = x.DailyDiaryID "
				+ "where d.DiaryDate in " + Placeholders(week.size()) + " group by x.EmployeeID) p on p.EmployeeID = e.EmployeeID "
				+ "where e.DailyDiaryID = ? order by Name, e.EmployeeID", Args(args, dailyDiaryID));
	}

	/**
	 * The day's employees as operators to choose from, "Name ~ ID".
	 */
	public ArrayList<String> PopulateTimeCardEmployeesSelectionList(String dailyDiaryID) {
		return new ArrayList<String>(Arrays.asList(PopulateRows("select " + EmployeeNameSql("e.EmployeeID") + " || ' ~ ' || e.EmployeeID "
				+ "as Item from TimeCardEmployees e left join Employees emp on emp.EmployeeID = e.EmployeeID where e.DailyDiaryID = ? "
				+ "order by Item", new String[] { dailyDiaryID })));
	}

	/**
	 * The day's equipment: ID, description, hours earlier in the week and today's (work, standby,
	 * down each), notes, availability (1 offered for pickup, -1 move scheduled by dispatch, 0
	 * neither) and the project the equipment is at.
	 */
	public String[] PopulateTimeCardEquipment2(String diaryDate, String dailyDiaryID) {
		List<String> week = WeekDates(diaryDate, false);
		List<String> args = new ArrayList<String>(Arrays.asList(dailyDiaryID));
		args.addAll(week);
		return PopulateRows("select t.EquipmentID, ifnull(q.EquipmentDescription, ''), p.WorkTime, p.StandbyTime, p.DownTime, "
				+ "x.WorkTime, x.StandbyTime, x.DownTime, ifnull(t.Notes, ''), case when q.MoveScheduled <> 0 then -1 "
				+ "when q.Available <> 0 then 1 else 0 end, ifnull(q.LastLocation, '') from TimeCardEquipment t "
				+ "left join Equipment q on q.EquipmentID = t.EquipmentID "
				+ "left join (select EquipmentID, sum(WorkTime) as WorkTime, sum(StandbyTime) as StandbyTime, sum(DownTime) as DownTime "
				+ "from TimeCardEquipmentTime where DailyDiaryID = ? group by EquipmentID) x on x.EquipmentID = t.EquipmentID "
				+ "left join (select y.EquipmentID, sum(y.WorkTime) as WorkTime, sum(y.StandbyTime) as StandbyTime, "
				+ "sum(y.DownTime) as DownTime from TimeCardEquipmentTime y join DailyDiary d on d.DailyDiaryID = y.DailyDiaryID "
				+ "where d.DiaryDate in " + Placeholders(week.size()) + " group by y.EquipmentID) p on p.EquipmentID = t.EquipmentID "
				+ "where t.DailyDiaryID = ? order by t.EquipmentID", Args(args, dailyDiaryID));
	}

	public ArrayList<String> PopulateTimeCardEquipmentIDList(String dailyDiaryID) {
		return new ArrayList<String>(Arrays.asList(PopulateRows("select EquipmentID from TimeCardEquipment where DailyDiaryID = ? "
				+ "order by EquipmentID", new String[] { dailyDiaryID })));
	}

	/**
	 * The equipment's operators on the day, "Name ~ ID".
	 */
	public ArrayList<String> PopulateTimeCardEquipmentOperators(String dailyDiaryID, String equipmentID) {
		ArrayList<String> operators = new ArrayList<String>();
		for (String operator : EquipmentOperators(dailyDiaryID, equipmentID)) {
			String[] op = Utility.SplitString(operator);
			operators.add(op[1] + " ~ " + op[0]);
		}
		return operators;
	}

	public ArrayList<TimeCardEquipment> PopulateTimeCardEquipments(String dailyDiaryID) {
		ArrayList<TimeCardEquipment> equipment = new ArrayList<TimeCardEquipment>();
		for (String equipmentID : PopulateTimeCardEquipmentIDList(dailyDiaryID)) {
			equipment.add(getTimeCardEquipment(dailyDiaryID, equipmentID));
		}
		return equipment;
	}

	/**
	 * The equipment's work, standby and down hours of the diary date's week up to that day.
	 */
	public ArrayList<Double> PopulateWeeklyEquipmentTime(String dailyDiaryID, String diaryDate, String equipmentID) {
		List<String> week = WeekDates(diaryDate, true);
		ArrayList<Double> totals = new ArrayList<Double>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select sum(t.WorkTime), sum(t.StandbyTime), sum(t.DownTime) "
				+ "from TimeCardEquipmentTime t join DailyDiary d on d.DailyDiaryID = t.DailyDiaryID where t.EquipmentID = ? "
				+ "and d.DiaryDate in " + Placeholders(week.size()), Args(Arrays.asList(equipmentID), week.toArray(new String[0])));
		try {
			cursor.moveToFirst();
			for (int c = 0; c < 3; c++) {
				totals.add(cursor.getDouble(c));
			}
		} finally {
			cursor.close();
		}
		return totals;
	}

	/**
	 * The current project's work classes (every work class when the office gave the project none),
	 * "Description~WorkClassID".
	 */
	public String[] PopulateWorkClassSelectionList() {
		String projectID = TimeCardProjectID();
		return PopulateRows("select ifnull(Description, WorkClassID), WorkClassID from WorkClasses where WorkClassID in "
				+ "(select WorkClassID from ProjectWorkClasses where ProjectID = ?) or not exists "
				+ "(select 1 from ProjectWorkClasses where ProjectID = ?) order by Description, WorkClassID",
				new String[] { projectID, projectID });
	}

	public void SaveEmployeeTime(String dailyDiaryID, String diaryDate, String employeeID, String workClassID, String costCodeID, double regularHours, double overtimeHours, double doubleTimeHours) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			PutEmployeeTime(db, dailyDiaryID, employeeID, workClassID, costCodeID, regularHours, overtimeHours, doubleTimeHours);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void SaveEquipmentTime(String dailyDiaryID, String diaryDate, String equipmentID, String costCodeID, String operatorID, double workTime, double standbyTime, double downTime) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			PutEquipmentTime(db, dailyDiaryID, equipmentID, costCodeID, operatorID, workTime, standbyTime, downTime);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Puts the cost code on the day's time card.
	 */
	public void SaveTimeCardCostCode(String dailyDiaryID, String costCodeID, String diaryDate) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.execSQL("insert or ignore into TimeCardCostCodes (DailyDiaryID, CostCodeID, Transmitted) values (?, ?, ?)",
					new Object[] { dailyDiaryID, costCodeID, 0 });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Writes one field of the employee's day on the time card, marking it unsent only when it
	 * changes (the screen writes the day start and stop back each time it shows them).
	 */
	private void SaveTimeCardEmployeeField(String dailyDiaryID, String employeeID, String column, Object value) {
		_helper.getWritableDatabase().execSQL("update TimeCardEmployees set " + column + " = ?, Transmitted = ? where DailyDiaryID = ? "
				+ "and EmployeeID = ? and " + column + " is not ?", new Object[] { value, 0, dailyDiaryID, employeeID, value });
	}

	public void SaveTimeCardEmployeeDayStartTime(String dailyDiaryID, String employeeID, String startTime) {
		SaveTimeCardEmployeeField(dailyDiaryID, employeeID, "StartTime", startTime);
	}

	public void SaveTimeCardEmployeeDayStopTime(String dailyDiaryID, String employeeID, String stopTime) {
		SaveTimeCardEmployeeField(dailyDiaryID, employeeID, "StopTime", stopTime);
	}

	/**
	 * Miles as entered; anything that is no number clears them.
	 */
	public void SaveTimeCardEmployeeMileage(String dailyDiaryID, String diaryDate, String employeeID, String mileage) {
		String miles = mileage == null ? "" : mileage.replace(",", "").trim();
		SaveTimeCardEmployeeField(dailyDiaryID, employeeID, "Mileage", Utility.isNumeric(miles) ? Double.valueOf(miles) : null);
	}

	public void SaveTimeCardEmployeeNotes(String dailyDiaryID, String diaryDate, String employeeID, String notes) {
		SaveTimeCardEmployeeField(dailyDiaryID, employeeID, "Notes", Clean(notes));
	}

	public void SaveTimeCardEmployeePerDiem(String dailyDiaryID, String diaryDate, String employeeID, boolean perDiem) {
		SaveTimeCardEmployeeField(dailyDiaryID, employeeID, "PerDiem", perDiem ? 1 : 0);
	}

	public void SaveTimeCardEmployeeRespiratory(String dailyDiaryID, String diaryDate, String employeeID, boolean respiratory) {
		SaveTimeCardEmployeeField(dailyDiaryID, employeeID, "Respiratory", respiratory ? 1 : 0);
	}

	/**
	 * The ending meter reading as entered; anything that is no number clears it.
	 */
	public void SaveTimeCardEquipmentMeterHours(String dailyDiaryID, String equipmentID, String meterHours) {
		String reading = meterHours == null ? "" : meterHours.replace(",", "").trim();
		_helper.getWritableDatabase().execSQL("update TimeCardEquipment set MeterHours = ?, Transmitted = ? where DailyDiaryID = ? "
				+ "and EquipmentID = ?", new Object[] { Utility.isNumeric(reading) ? Double.valueOf(reading) : null, 0, dailyDiaryID,
				equipmentID });
	}

	/**
	 * Sets the notes of the equipment on the day's time card, putting it on the time card first
	 * (its beginning meter reading the last one the office has) when it is not on it yet.
	 */
	public void SaveTimeCardEquipmentNotes(String dailyDiaryID, String diaryDate, String equipmentID, String notes) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.execSQL("insert or ignore into TimeCardEquipment (DailyDiaryID, EquipmentID, BeginningMeterReading, Transmitted) "
					+ "values (?, ?, (select LastMeterReading from Equipment where EquipmentID = ?), ?)",
					new Object[] { dailyDiaryID, equipmentID, equipmentID, 0 });
			db.execSQL("update TimeCardEquipment set Notes = ?, Transmitted = ? where DailyDiaryID = ? and EquipmentID = ?",
					new Object[] { Clean(notes), 0, dailyDiaryID, equipmentID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Sets the equipment's operators ("" alone for none). Hours entered while it had no operator
	 * pass to the first one; hours of operators taken off go.
	 */
	public void SaveTimeCardEquipmentOperators(String dailyDiaryID, String equipmentID, String[] operatorIDs) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			boolean hadOperators = !CheckNoOperator(dailyDiaryID, equipmentID);
			db.delete("TimeCardEquipmentOperators", "DailyDiaryID = ? and EquipmentID = ?", new String[] { dailyDiaryID, equipmentID });
			String first = null;
			for (String operatorID : operatorIDs) {
				if (operatorID != null && operatorID.length() > 0) {
					first = first == null ? operatorID : first;
					db.execSQL("insert or ignore into TimeCardEquipmentOperators (DailyDiaryID, EquipmentID, OperatorID, Transmitted) "
							+ "values (?, ?, ?, ?)", new Object[] { dailyDiaryID, equipmentID, operatorID, 0 });
				}
			}
			if (!hadOperators && first != null) {
				db.execSQL("update TimeCardEquipmentTime set OperatorID = ?, Transmitted = ? where DailyDiaryID = ? and EquipmentID = ? "
						+ "and ifnull(OperatorID, '') = ''", new Object[] { first, 0, dailyDiaryID, equipmentID });
			}
			db.execSQL("update TimeCardEquipment set Transmitted = ? where DailyDiaryID = ? and EquipmentID = ?",
					new Object[] { 0, dailyDiaryID, equipmentID });
			ClearUnusedEquipmentTimeCards(dailyDiaryID);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Gives the employee a work class on the day's time card.
	 */
	public void SaveTimeCardWorkClass(String dailyDiaryID, String employeeID, String workClassID, String diaryDate) {
		_helper.getWritableDatabase().execSQL("insert or ignore into TimeCardWorkClasses (DailyDiaryID, EmployeeID, WorkClassID, "
				+ "Transmitted) values (?, ?, ?, ?)", new Object[] { dailyDiaryID, employeeID, workClassID, 0 });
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

	/**
	 * Puts the equipment that is at the project on the day's time card.
	 */
	public void TimeCardAddEquipmentFromProject(String dailyDiaryID, String diaryDate, String projectID) {
		for (String equipmentID : PopulateRows("select EquipmentID from Equipment where LastLocation = ? and EquipmentID not in "
				+ "(select EquipmentID from TimeCardEquipment where DailyDiaryID = ?) order by EquipmentID",
				new String[] { projectID, dailyDiaryID })) {
			SaveTimeCardEquipmentNotes(dailyDiaryID, diaryDate, equipmentID, "");
		}
	}

	/**
	 * True when the day has a time card: employees, equipment or cost codes on it.
	 */
	public boolean TimeCardExists(String dailyDiaryID) {
		return Count("select (select count(*) from TimeCardEmployees where DailyDiaryID = ?) + (select count(*) from TimeCardEquipment "
				+ "where DailyDiaryID = ?) + (select count(*) from TimeCardCostCodes where DailyDiaryID = ?)",
				dailyDiaryID, dailyDiaryID, dailyDiaryID) > 0;
	}

	//endregion

	//region Quantities, change orders and materials

	/**
	 * A number a screen gives as text ("1,234.500", "", "0.0") as the REAL it is stored as; text
	 * that is no number counts as 0.
	 */
	private static double Number(String text) {
		String plain = text == null ? "" : text.replace(",", "").trim();
		return Utility.isNumeric(plain) ? Double.parseDouble(plain) : 0;
	}

	/**
	 * The columns of the first row of a query, each as its own field (null as ""), so text that
	 * holds " ~ " stays whole; null when there is no row.
	 */
	private String[] PopulateFields(String sql, String[] args) {
		Cursor cursor = _helper.getReadableDatabase().rawQuery(sql, args);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			String[] fields = new String[cursor.getColumnCount()];
			for (int c = 0; c < fields.length; c++) {
				fields[c] = cursor.isNull(c) ? "" : cursor.getString(c);
			}
			return fields;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Removes the photos of one type (Images: "ChangeOrder", "Material") that hang on a parent,
	 * with their files.
	 */
	private void DeleteImages(String imageType, String parentID) {
		String[] images = PopulateRows("select ImageID from Images where ImageType = ? and ParentID = ?",
				new String[] { imageType, parentID });
		_helper.getWritableDatabase().delete("Images", "ImageType = ? and ParentID = ?", new String[] { imageType, parentID });
		for (String imageID : images) {
			ImageFile(imageID).delete();
		}
	}

	/**
	 * Keeps a change order, a new cost code of the current project signed by whoever asked for it,
	 * until the day's quantities are sent: the signature and the cost code by
	 * UploadChangeOrderSignature, the row with TransferData. Its day is the one whose quantity
	 * entry first takes the cost code (NewChangeOrder saves that entry right after).
	 */
	public void AddChangeOrder(String uniqueID, String costCodeID, String description, String quantity, String unit, String requestedBy, String reason, byte[] signature) {
		ContentValues values = new ContentValues();
		values.put("UniqueID", uniqueID);
		values.put("ProjectID", Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0]);
		values.put("CostCodeID", costCodeID);
		values.put("Description", Clean(description));
		values.put("Quantity", Number(quantity));
		values.put("Unit", unit);
		values.put("RequestedBy", Clean(requestedBy));
		values.put("Reason", Clean(reason));
		values.put("Signature", signature);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertWithOnConflict("ChangeOrders", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Keeps new equipment of an equipment-service project (its ID stands where a cost code would),
	 * sent with the day's quantities like a change order.
	 */
	public void AddEquipmentServiceChangeOrder(String costCodeID, String description, String vin, String equipmentClassID, String reason) {
		ContentValues values = new ContentValues();
		values.put("UniqueID", UUID.randomUUID().toString());
		values.put("ProjectID", Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0]);
		values.put("CostCodeID", costCodeID);
		values.put("Description", Clean(description));
		values.put("VIN", Clean(vin));
		values.put("EquipmentClassID", equipmentClassID);
		values.put("Reason", Clean(reason));
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insert("ChangeOrders", null, values);
	}

	/**
	 * Replaces the day's quantity entries with the cost codes scheduled for the foreman's crews of
	 * the current project on the day (MM/dd/yyyy, as the diary's), each at 0.
	 */
	public void AddScheduledCostCodesToQuantityEntries(String dailyDiaryID, String diaryDate) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			db.delete("QuantityEntryDetails", "QuantityEntryID in (select UniqueID from QuantityEntries where DailyDiaryID = ?)",
					new String[] { dailyDiaryID });
			db.delete("QuantityEntries", "DailyDiaryID = ?", new String[] { dailyDiaryID });
			for (String costCodeID : PopulateRows("select distinct s.CostCodeID from CrewScheduleCostCodes s join CrewSchedules w "
					+ "on w.UniqueID = s.CrewUniqueID where w.ProjectID = ? and w.ScheduleDate = ? order by s.CostCodeID",
					new String[] { Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0], diaryDate })) {
				SaveQuantityEntry(dailyDiaryID, diaryDate, costCodeID, "0.0", "", "0.0");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void DeleteChangeOrderImages(String uniqueID) {
		DeleteImages("ChangeOrder", uniqueID);
	}

	/**
	 * Takes a material off the day, with its photos.
	 */
	public void DeleteMaterialEntry(String dailyDiaryID, String materialID) {
		for (String uniqueID : PopulateRows("select UniqueID from MaterialEntries where DailyDiaryID = ? and MaterialID = ?",
				new String[] { dailyDiaryID, materialID })) {
			DeleteImages("Material", uniqueID);
		}
		_helper.getWritableDatabase().delete("MaterialEntries", "DailyDiaryID = ? and MaterialID = ?", new String[] { dailyDiaryID, materialID });
	}

	/**
	 * Takes a cost code off the day's quantities, with its detail lines.
	 */
	public void DeleteQuantityEntry(String dailyDiaryID, String costCodeID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("QuantityEntryDetails", "QuantityEntryID in (select UniqueID from QuantityEntries where DailyDiaryID = ? "
					+ "and CostCodeID = ?)", new String[] { dailyDiaryID, costCodeID });
			db.delete("QuantityEntries", "DailyDiaryID = ? and CostCodeID = ?", new String[] { dailyDiaryID, costCodeID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void DeleteQuantityEntryDetail(String quantityEntryDetailID) {
		String[] entry = PopulateRows("select QuantityEntryID from QuantityEntryDetails where UniqueID = ?",
				new String[] { quantityEntryDetailID });
		_helper.getWritableDatabase().delete("QuantityEntryDetails", "UniqueID = ?", new String[] { quantityEntryDetailID });
		if (entry.length > 0) {
			SumQuantityEntryDetails(entry[0]);
		}
	}

	public void DeleteQuantityEntryDetails(String quantityEntryID) {
		_helper.getWritableDatabase().delete("QuantityEntryDetails", "QuantityEntryID = ?", new String[] { quantityEntryID });
		SumQuantityEntryDetails(quantityEntryID);
	}

	/**
	 * Puts the cost codes (the equipment) of another project on the day's quantities, those not on
	 * it yet, each at 0.
	 */
	public void EquipmentServiceQuantitiesAddEquipmentFromProject(String dailyDiaryID, String diaryDate, String projectID) {
		for (String costCodeID : PopulateRows("select CostCodeID from CostCodes where ProjectID = ? and CostCodeID not in "
				+ "(select CostCodeID from QuantityEntries where DailyDiaryID = ?) order by CostCodeID", new String[] { projectID, dailyDiaryID })) {
			SaveQuantityEntry(dailyDiaryID, diaryDate, costCodeID, "0.0", "", "0.0");
		}
	}

	public int GetChangeOrderImageCount(String uniqueID) {
		return Count("select count(*) from Images where ImageType = ? and ParentID = ?", "ChangeOrder", uniqueID);
	}

	/**
	 * The current project's cost codes, "ID~Description"; with includeChangeOrders also those added
	 * by change orders, the office's and the ones made here and not known to the office yet.
	 */
	public String[] PopulateCostCodeSelectionList(boolean includeChangeOrders) {
		String projectID = Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0];
		if (!includeChangeOrders) {
			return PopulateRows("select CostCodeID, Description from CostCodes where ProjectID = ? and ChangeOrder = ? order by CostCodeID",
					new String[] { projectID, "0" });
		}
		return PopulateRows("select CostCodeID, Description from CostCodes where ProjectID = ? union select CostCodeID, Description "
				+ "from ChangeOrders where ProjectID = ? and CostCodeID not in (select CostCodeID from CostCodes where ProjectID = ?) "
				+ "order by 1", new String[] { projectID, projectID, projectID });
	}

	/**
	 * The equipment classes, "Description ~ EquipmentClassID" (callers keep the part after " ~ ").
	 */
	public String[] PopulateEquipmentClasses() {
		return PopulateRows("select ifnull(Description, '') || ' ~ ' || EquipmentClassID from EquipmentClasses "
				+ "order by Description", null);
	}

	/**
	 * Received by, delivery ticket, "ID ~ Description" of the material, supplier, PO number,
	 * "ID ~ Description" of its cost code, how many photos the entry has, and the entry's ID.
	 */
	public String[] PopulateMaterialDetail(String dailyDiaryID, String materialID) {
		String[] fields = PopulateFields("select e.ReceivedBy, e.DeliveryTicket, e.MaterialID || ' ~ ' || ifnull(m.Description, ''), "
				+ "ifnull(v.VendorName, m.Supplier), m.PONumber, case when ifnull(m.CostCodeID, '') = '' then '' else m.CostCodeID "
				+ "|| ' ~ ' || ifnull(c.Description, '') end, (select count(*) from Images i where i.ImageType = ? and i.ParentID = e.UniqueID), "
				+ "e.UniqueID from MaterialEntries e left join Materials m on m.MaterialID = e.MaterialID and m.ProjectID = "
				+ "(select ProjectID from DailyDiary where DailyDiaryID = e.DailyDiaryID) left join Vendors v on v.VendorID = m.Supplier "
				+ "left join CostCodes c on c.ProjectID = m.ProjectID and c.CostCodeID = m.CostCodeID "
				+ "where e.DailyDiaryID = ? and e.MaterialID = ?", new String[] { "Material", dailyDiaryID, materialID });
		return fields != null ? fields : new String[] { "", "", materialID, "", "", "", "0", "" };
	}

	/**
	 * The day's materials, the twelve fields EditDiaryMaterials reads: ID, description, cost code,
	 * its description, "1" when the project tracks the material's inventory (receipts), plan
	 * quantity, unit, received and used before (the office's totals), received and used today,
	 * notes.
	 */
	public String[] PopulateMaterialEntries(String diaryDate, String dailyDiaryID) {
		return PopulateRows("select e.MaterialID, m.Description, m.CostCodeID, c.Description, ifnull(m.TrackInventory, 0), m.PlanQuantity, "
				+ "m.Unit, m.PreviousReceived, m.PreviousUsed, ifnull(e.Received, 0), ifnull(e.Used, 0), e.Notes from MaterialEntries e "
				+ "left join Materials m on m.MaterialID = e.MaterialID and m.ProjectID = (select ProjectID from DailyDiary "
				+ "where DailyDiaryID = e.DailyDiaryID) left join CostCodes c on c.ProjectID = m.ProjectID and c.CostCodeID = m.CostCodeID "
				+ "where e.DailyDiaryID = ? order by e.MaterialID", new String[] { dailyDiaryID });
	}

	/**
	 * The day's quantity entries in the order of QEFields: cost code, description, plan quantity,
	 * unit and quantity before today (the office's, or the change order's while the office does
	 * not know it yet), today's quantity, notes, the cost code's notes, meter hours, the crew's
	 * production rate, the number of detail lines, the entry's ID and the quantity scheduled for
	 * the day.
	 */
	public String[] PopulateQuantityEntries(String diaryDate, String dailyDiaryID) {
		String[] project = PopulateRows("select ProjectID from DailyDiary where DailyDiaryID = ?", new String[] { dailyDiaryID });
		String projectID = project.length > 0 ? project[0] : Utility.CompanySettings(_parent).getString("ProjectID", "").split("~")[0];
		return PopulateRows("select q.CostCodeID, ifnull(c.Description, o.Description), ifnull(c.PlanQuantity, o.Quantity), "
				+ "ifnull(c.Unit, o.Unit), c.PreviousQuantity, ifnull(q.QuantityUsed, 0), q.Notes, c.Notes, ifnull(q.MeterHours, 0), "
				+ "c.CrewProductionRate, (select count(*) from QuantityEntryDetails d where d.QuantityEntryID = q.UniqueID), q.UniqueID, "
				+ "(select sum(s.ScheduledQuantity) from CrewScheduleCostCodes s join CrewSchedules w on w.UniqueID = s.CrewUniqueID "
				+ "where w.ProjectID = ? and w.ScheduleDate = ? and s.CostCodeID = q.CostCodeID) from QuantityEntries q "
				+ "left join CostCodes c on c.rowid = (select x.rowid from CostCodes x where x.CostCodeID = q.CostCodeID "
				+ "order by x.ProjectID = ? desc limit 1) "
				+ "left join ChangeOrders o on o.rowid = (select y.rowid from ChangeOrders y where y.CostCodeID = q.CostCodeID "
				+ "and y.ProjectID = ? limit 1) where q.DailyDiaryID = ? order by q.CostCodeID",
				new String[] { projectID, diaryDate, projectID, projectID, dailyDiaryID });
	}

	/**
	 * The detail lines of a quantity entry, "description~quantity~ID", in the order they were added.
	 */
	public String[] PopulateQuantityEntryDetails(String quantityEntryID) {
		return PopulateRows("select Description, ifnull(Quantity, 0), UniqueID from QuantityEntryDetails where QuantityEntryID = ? "
				+ "order by rowid", new String[] { quantityEntryID });
	}

	public String[] PopulateUnits() {
		return PopulateRows("select Unit from Units order by Unit", null);
	}

	/**
	 * Keeps (or, with null, clears) an attendee's signature of a document, to be sent with it.
	 */
	public void SaveDocumentSignature(String documentEntryID, String employeeID, byte[] signature) {
		ContentValues values = new ContentValues();
		values.put("Signature", signature);
		values.put("SignedOn", signature == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		values.put("Transmitted", 0);
		SQLiteDatabase db = _helper.getWritableDatabase();
		if (db.update("DocumentAttendees", values, "DocumentEntryID = ? and EmployeeID = ?", new String[] { documentEntryID, employeeID }) == 0) {
			values.put("DocumentEntryID", documentEntryID);
			values.put("EmployeeID", employeeID);
			db.insert("DocumentAttendees", null, values);
		}
	}

	/**
	 * Saves a material's received and used quantities of the day and its notes; the first save
	 * puts the material on the day.
	 */
	public void SaveMaterialEntry(String dailyDiaryID, String diaryDate, String materialID, String received, String used, String notes) {
		ContentValues values = new ContentValues();
		values.put("Received", Number(received));
		values.put("Used", Number(used));
		values.put("Notes", Clean(notes));
		values.put("Transmitted", 0);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			if (db.update("MaterialEntries", values, "DailyDiaryID = ? and MaterialID = ?", new String[] { dailyDiaryID, materialID }) == 0) {
				values.put("UniqueID", UUID.randomUUID().toString());
				values.put("DailyDiaryID", dailyDiaryID);
				values.put("MaterialID", materialID);
				db.insert("MaterialEntries", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void SaveMaterialEntryDetail(String dailyDiaryID, String materialID, String receivedBy, String deliveryTicket) {
		_helper.getWritableDatabase().execSQL("update MaterialEntries set ReceivedBy = ?, DeliveryTicket = ?, Transmitted = ? "
				+ "where DailyDiaryID = ? and MaterialID = ?", new Object[] { Clean(receivedBy), Clean(deliveryTicket), 0, dailyDiaryID, materialID });
	}

	/**
	 * Saves a cost code's quantity of the day, notes and meter hours; the first save puts the cost
	 * code on the day, and gives the day the change order made for that cost code.
	 */
	public void SaveQuantityEntry(String dailyDiaryID, String diaryDate, String costCodeID, String quantityUsed, String notes, String meterHours) {
		ContentValues values = new ContentValues();
		values.put("QuantityUsed", Number(quantityUsed));
		values.put("Notes", Clean(notes));
		values.put("MeterHours", Number(meterHours));
		values.put("Transmitted", 0);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			VerifyDailyDiary(db, dailyDiaryID, diaryDate);
			if (db.update("QuantityEntries", values, "DailyDiaryID = ? and CostCodeID = ?", new String[] { dailyDiaryID, costCodeID }) == 0) {
				values.put("UniqueID", UUID.randomUUID().toString());
				values.put("DailyDiaryID", dailyDiaryID);
				values.put("CostCodeID", costCodeID);
				db.insert("QuantityEntries", null, values);
			}
			db.execSQL("update ChangeOrders set DailyDiaryID = ? where DailyDiaryID is null and CostCodeID = ? and ProjectID = "
					+ "(select ProjectID from DailyDiary where DailyDiaryID = ?)", new Object[] { dailyDiaryID, costCodeID, dailyDiaryID });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void SaveQuantityEntryDetailDescription(String quantityEntryID, String quantityEntryDetailID, String description) {
		ContentValues values = new ContentValues();
		values.put("Description", Clean(description));
		SaveQuantityEntryDetail(quantityEntryID, quantityEntryDetailID, values);
	}

	public void SaveQuantityEntryDetailQuantity(String quantityEntryID, String quantityEntryDetailID, String quantity) {
		ContentValues values = new ContentValues();
		values.put("Quantity", Number(quantity));
		SaveQuantityEntryDetail(quantityEntryID, quantityEntryDetailID, values);
	}

	/**
	 * Saves a detail line (a new one starts at quantity 0 with no description); its entry's
	 * quantity of the day becomes the sum of the lines.
	 */
	private void SaveQuantityEntryDetail(String quantityEntryID, String quantityEntryDetailID, ContentValues values) {
		values.put("Transmitted", 0);
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			if (db.update("QuantityEntryDetails", values, "UniqueID = ?", new String[] { quantityEntryDetailID }) == 0) {
				values.put("UniqueID", quantityEntryDetailID);
				values.put("QuantityEntryID", quantityEntryID);
				if (!values.containsKey("Quantity")) {
					values.put("Quantity", 0);
				}
				db.insert("QuantityEntryDetails", null, values);
			}
			SumQuantityEntryDetails(quantityEntryID);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void SumQuantityEntryDetails(String quantityEntryID) {
		_helper.getWritableDatabase().execSQL("update QuantityEntries set QuantityUsed = (select ifnull(sum(Quantity), 0) from "
				+ "QuantityEntryDetails where QuantityEntryID = ?), Transmitted = ? where UniqueID = ?", new Object[] { quantityEntryID, 0, quantityEntryID });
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

	/**
	 * The production of the current project (one cost code, or all for "") entered here and not
	 * sent yet, to be added to the office's totals: rows today, yesterday, this week, last week,
	 * this month, last month and all to date; columns budgeted MH, actual MH, budgeted cost, actual
	 * cost, budgeted MH per unit and quantity. The phone holds no budgets or rates, so only the
	 * actual man-hours (the employees' hours) and the quantities are counted. Weeks start on the
	 * company's FirstDayOfWeek.
	 */
	public double[][] PopulateProductionSummaryLocal(Date diaryDate, String costCodeID) {
		double[][] summary = new double[7][6];

		Calendar day = Calendar.getInstance();
		day.setTime(diaryDate);
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		Calendar week = (Calendar) day.clone();
		int firstDayOfWeek = Utility.CompanySettings(_parent).getInt("FirstDayOfWeek", Calendar.SUNDAY);
		while (week.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
			week.add(Calendar.DATE, -1);
		}
		Calendar month = (Calendar) day.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		// first and last day of each row
		Date[][] periods = {
			{ day.getTime(), day.getTime() },
			{ Added(day, Calendar.DATE, -1), Added(day, Calendar.DATE, -1) },
			{ week.getTime(), day.getTime() },
			{ Added(week, Calendar.DATE, -7), Added(week, Calendar.DATE, -1) },
			{ month.getTime(), day.getTime() },
			{ Added(month, Calendar.MONTH, -1), Added(month, Calendar.DATE, -1) },
			{ new Date(Long.MIN_VALUE), day.getTime() } };

		List<String> args = new ArrayList<String>();
		args.add(SelectedProjectID());
		String costCode = "";
		if (!costCodeID.equals("")) {
			costCode = " and X.CostCodeID = ?";
			args.add(costCodeID);
		}
		String[][] queries = {
			{ "1", "select D.DiaryDate, sum(coalesce(X.RegularHours, 0) + coalesce(X.OvertimeHours, 0) "
				+ "+ coalesce(X.DoubleTimeHours, 0)) from TimeCardEmployeeTime X" },
			{ "5", "select D.DiaryDate, sum(coalesce(X.QuantityUsed, 0)) from QuantityEntries X" } };

		SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		for (String[] query : queries) {
			String[] rows = PopulateRows(query[1] + " inner join DailyDiary D on D.DailyDiaryID = X.DailyDiaryID "
					+ "where D.ProjectID = ? and X.Transmitted = 0" + costCode + " group by D.DiaryDate",
					args.toArray(new String[0]));
			for (String row : rows) {
				String[] fields = Utility.SplitString(row);
				Date date;
				try {
					date = format.parse(fields[0]);
				} catch (java.text.ParseException e) {
					continue;
				}
				for (int period = 0; period < periods.length; period++) {
					if (!date.before(periods[period][0]) && !date.after(periods[period][1])) {
						summary[period][Integer.parseInt(query[0])] += Double.parseDouble(fields[1]);
					}
				}
			}
		}
		return summary;
	}

	private static Date Added(Calendar from, int field, int amount) {
		Calendar calendar = (Calendar) from.clone();
		calendar.add(field, amount);
		return calendar.getTime();
	}

	//endregion

	//region Crew schedule

	/**
	 * Makes sure the day's diary exists for the crew's project and this foreman, so that what the
	 * schedule adds belongs to it.
	 */
	private void AddScheduleDiary(SQLiteDatabase db, Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		ContentValues values = new ContentValues();
		values.put("DailyDiaryID", dailyDiaryID);
		values.put("ProjectID", PopulateCrewSchedule(crewUniqueID)[3]);
		values.put("DiaryDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(selectedDate));
		values.put("ForemanID", Utility.GlobalSettings(_parent).getString("EmployeeID", ""));
		db.insertWithOnConflict("DailyDiary", null, values, SQLiteDatabase.CONFLICT_IGNORE);
	}

	/**
	 * Replaces the day's cost codes with the crew's: the time card's cost codes, the hours booked
	 * to cost codes and the quantity entries go, then each scheduled cost code is put on the time
	 * card and given an empty quantity entry.
	 */
	public void AddScheduledCostCodes(Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			AddScheduleDiary(db, selectedDate, dailyDiaryID, crewUniqueID);
			String[] diary = { dailyDiaryID };
			db.delete("QuantityEntryDetails", "QuantityEntryID in (select UniqueID from QuantityEntries where DailyDiaryID = ?)", diary);
			for (String table : new String[] { "QuantityEntries", "TimeCardCostCodes", "TimeCardEmployeeTime", "TimeCardEquipmentTime" }) {
				db.delete(table, "DailyDiaryID = ?", diary);
			}
			for (String costCodeID : PopulateRows("select CostCodeID from CrewScheduleCostCodes where CrewUniqueID = ? order by rowid",
					new String[] { crewUniqueID })) {
				ContentValues values = new ContentValues();
				values.put("DailyDiaryID", dailyDiaryID);
				values.put("CostCodeID", costCodeID);
				values.put("Transmitted", 0);
				db.insertWithOnConflict("TimeCardCostCodes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				values.put("UniqueID", java.util.UUID.randomUUID().toString());
				values.put("QuantityUsed", 0);
				db.insert("QuantityEntries", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the day's employees (with their hours and work classes) by the crew's, each with
	 * his default work class.
	 */
	public void AddScheduledEmployees(Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			AddScheduleDiary(db, selectedDate, dailyDiaryID, crewUniqueID);
			String[] diary = { dailyDiaryID };
			for (String table : new String[] { "TimeCardEmployees", "TimeCardEmployeeTime", "TimeCardWorkClasses" }) {
				db.delete(table, "DailyDiaryID = ?", diary);
			}
			for (String row : PopulateRows("select C.EmployeeID, E.DefaultWorkClassID from CrewScheduleEmployees C "
					+ "left join Employees E on E.EmployeeID = C.EmployeeID where C.CrewUniqueID = ? order by C.rowid",
					new String[] { crewUniqueID })) {
				String[] employee = Utility.SplitString(row);
				ContentValues values = new ContentValues();
				values.put("DailyDiaryID", dailyDiaryID);
				values.put("EmployeeID", employee[0]);
				values.put("Transmitted", 0);
				db.insertWithOnConflict("TimeCardEmployees", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				if (!employee[1].equals("")) {
					values.put("WorkClassID", employee[1]);
					db.insertWithOnConflict("TimeCardWorkClasses", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Replaces the day's equipment (with its operators and hours) by the crew's.
	 */
	public void AddScheduledEquipment(Date selectedDate, String dailyDiaryID, String crewUniqueID) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			AddScheduleDiary(db, selectedDate, dailyDiaryID, crewUniqueID);
			String[] diary = { dailyDiaryID };
			for (String table : new String[] { "TimeCardEquipment", "TimeCardEquipmentOperators", "TimeCardEquipmentTime" }) {
				db.delete(table, "DailyDiaryID = ?", diary);
			}
			for (String equipmentID : PopulateRows("select EquipmentID from CrewScheduleEquipment where CrewUniqueID = ? order by rowid",
					new String[] { crewUniqueID })) {
				ContentValues values = new ContentValues();
				values.put("DailyDiaryID", dailyDiaryID);
				values.put("EquipmentID", equipmentID);
				values.put("Transmitted", 0);
				db.insertWithOnConflict("TimeCardEquipment", null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * The project's start date (MM/dd/yyyy in Projects); null when the project has none.
	 */
	public Date GetProjectStartDate(String projectID) {
		String[] project = PopulateFields("select StartDate from Projects where ProjectID = ?", new String[] { projectID });
		if (project == null || project[0].equals("")) {
			return null;
		}
		try {
			return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(project[0]);
		} catch (java.text.ParseException e) {
			return null;
		}
	}

	/**
	 * One crew: unique ID, start, end, project ID, project name, notes.
	 */
	public String[] PopulateCrewSchedule(String crewUniqueID) {
		return PopulateFields("select C.UniqueID, C.StartTime, C.EndTime, C.ProjectID, P.ProjectName, C.Description "
				+ "from CrewSchedules C left join Projects P on P.ProjectID = C.ProjectID where C.UniqueID = ?",
				new String[] { crewUniqueID });
	}

	/**
	 * The crew's cost codes, "code~description~unit~scheduled quantity".
	 */
	public String[] PopulateCrewScheduleCostCodes(String crewUniqueID) {
		return PopulateRows("select S.CostCodeID, CC.Description, CC.Unit, S.ScheduledQuantity from CrewScheduleCostCodes S "
				+ "inner join CrewSchedules C on C.UniqueID = S.CrewUniqueID "
				+ "left join CostCodes CC on CC.ProjectID = C.ProjectID and CC.CostCodeID = S.CostCodeID "
				+ "where S.CrewUniqueID = ? order by S.rowid", new String[] { crewUniqueID });
	}

	/**
	 * The crew's employees, "ID~First Last".
	 */
	public String[] PopulateCrewScheduleEmployees(String crewUniqueID) {
		return PopulateRows("select S.EmployeeID, trim(coalesce(E.FirstName, '') || ' ' || coalesce(E.LastName, '')) "
				+ "from CrewScheduleEmployees S left join Employees E on E.EmployeeID = S.EmployeeID "
				+ "where S.CrewUniqueID = ? order by S.rowid", new String[] { crewUniqueID });
	}

	/**
	 * The crew's equipment, "ID~description".
	 */
	public String[] PopulateCrewScheduleEquipment(String crewUniqueID) {
		return PopulateRows("select S.EquipmentID, max(E.EquipmentDescription) from CrewScheduleEquipment S "
				+ "left join Equipment E on E.EquipmentID = S.EquipmentID where S.CrewUniqueID = ? "
				+ "group by S.rowid order by S.rowid", new String[] { crewUniqueID });
	}

	/**
	 * The crews scheduled for the foreman on the day, by start time: unique ID, start, end, project
	 * ID, project name, notes and the numbers of employees, equipment and cost codes.
	 */
	public String[] PopulateCrewScheduleForSelectedDate(Date selectedDate) {
		return PopulateRows("select C.UniqueID, C.StartTime, C.EndTime, C.ProjectID, P.ProjectName, C.Description, "
				+ "(select count(*) from CrewScheduleEmployees S where S.CrewUniqueID = C.UniqueID), "
				+ "(select count(*) from CrewScheduleEquipment S where S.CrewUniqueID = C.UniqueID), "
				+ "(select count(*) from CrewScheduleCostCodes S where S.CrewUniqueID = C.UniqueID) "
				+ "from CrewSchedules C left join Projects P on P.ProjectID = C.ProjectID "
				+ "where C.ScheduleDate = ? order by C.StartTime, C.ProjectID",
				new String[] { new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(selectedDate) });
	}

	/**
	 * The days (MM/dd/yyyy) the foreman has a crew scheduled.
	 */
	public String[] PopulateDatesWithCrewData() {
		return PopulateRows("select distinct ScheduleDate from CrewSchedules", null);
	}

	//endregion

	//region Project menu: photos, contacts, cost codes, status, owner

	/**
	 * The current project's ID: the part of the company ProjectID setting ("ID~Name") before "~".
	 */
	private String SelectedProjectID() {
		return Utility.SplitString(Utility.CompanySettings(_parent).getString("ProjectID", ""))[0];
	}

	/**
	 * A new contact of a vendor, entered here: the contact and its link to the current project
	 * (with the notes), both sent at the next sync (TransferDataContacts).
	 */
	public void AddContact(String vendorID, String contact, String title, String phone, String fax, String email, String mobile, String notes) {
		String contactID = java.util.UUID.randomUUID().toString();
		SQLiteDatabase db = _helper.getWritableDatabase();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("ID", contactID);
			values.put("VendorID", vendorID);
			values.put("Contact", contact);
			values.put("Title", title);
			values.put("Phone", phone);
			values.put("Fax", fax);
			values.put("Email", email);
			values.put("Mobile", mobile);
			values.put("Transmitted", 0);
			db.insertOrThrow("VendorContacts", null, values);

			values = new ContentValues();
			values.put("ProjectID", SelectedProjectID());
			values.put("VendorContactID", contactID);
			values.put("Notes", notes);
			values.put("Transmitted", 0);
			db.insertOrThrow("ProjectVendorContacts", null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores a picture (from the camera or the gallery) as an image of the parent: scaled down
	 * (3072 px for high quality, else 1024 px), turned upright as its EXIF orientation says, dated
	 * today and placed where it was taken. A project image's parent is the current project.
	 */
	public void AddImage(Uri imageUri, String imageType, String parentID, boolean highQuality, Location location) throws IOException {
		byte[] picture;
		InputStream in = _parent.getContentResolver().openInputStream(imageUri);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			picture = out.toByteArray();
		} finally {
			in.close();
		}

		int rotation = 0;
		switch (new ExifInterface(new ByteArrayInputStream(picture)).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90: rotation = 90; break;
			case ExifInterface.ORIENTATION_ROTATE_180: rotation = 180; break;
			case ExifInterface.ORIENTATION_ROTATE_270: rotation = 270; break;
		}

		Date now = new Date();
		String imageID = java.util.UUID.randomUUID().toString();
		WriteImageFile(imageID, Utility.ResizeAndRotateImage(picture, highQuality, rotation));
		ContentValues values = new ContentValues();
		values.put("ImageID", imageID);
		values.put("ImageType", imageType);
		values.put("ParentID", parentID.equals("") && imageType.equals("Project") ? SelectedProjectID() : parentID);
		values.put("ImageDescription", "");
		values.put("ImageDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(now));
		values.put("ImageTakenOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
		if (location != null) {
			double[] latitude = DegreesMinutesSeconds(location.getLatitude());
			double[] longitude = DegreesMinutesSeconds(location.getLongitude());
			values.put("ImageLatitudeDegrees", latitude[0]);
			values.put("ImageLatitudeMinutes", latitude[1]);
			values.put("ImageLatitudeSeconds", latitude[2]);
			values.put("ImageLongitudeDegrees", longitude[0]);
			values.put("ImageLongitudeMinutes", longitude[1]);
			values.put("ImageLongitudeSeconds", longitude[2]);
		}
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("Images", null, values);
	}

	/**
	 * A new vendor, entered here and sent at the next sync (TransferDataContacts). A vendor ID
	 * already in use is refused.
	 */
	public void AddVendor(String vendorType, String vendorID, String vendorName, String address1, String address2, String city, String state, String zip, String website, String notes) {
		ContentValues values = new ContentValues();
		values.put("VendorID", vendorID);
		values.put("VendorType", vendorType);
		values.put("VendorName", vendorName);
		values.put("Address1", address1);
		values.put("Address2", address2);
		values.put("City", city);
		values.put("State", state);
		values.put("Zip", zip);
		values.put("Website", website);
		values.put("Notes", notes);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("Vendors", null, values);
	}

	public void DeleteImage(String imageID) {
		_helper.getWritableDatabase().delete("Images", "ImageID = ?", new String[] { imageID });
		ImageFile(imageID).delete();
	}

	/**
	 * The vendor list's entry ("Name - ID") of the vendor with that name, or "".
	 */
	public String GetVendorByName(String vendorName) {
		String[] vendor = PopulateFields("select VendorName || ' - ' || VendorID from Vendors where VendorName = ? collate nocase",
				new String[] { vendorName });
		return vendor == null ? "" : vendor[0];
	}

	/**
	 * The contacts of the current project's vendors, then the employees, each
	 * "ID~type~name~company~title~phone~email~mobile". The type is the vendor's (PROJECT, SUB or
	 * SUPPLIER) or Employee; an employee's "company" is the work class he does.
	 */
	public String[] PopulateContacts() {
		return PopulateRows("select VC.ID, V.VendorType, VC.Contact, V.VendorName, VC.Title, VC.Phone, VC.Email, VC.Mobile "
				+ "from ProjectVendorContacts PVC inner join VendorContacts VC on VC.ID = PVC.VendorContactID "
				+ "inner join Vendors V on V.VendorID = VC.VendorID where PVC.ProjectID = ? "
				+ "union all select E.EmployeeID, 'Employee', trim(coalesce(E.FirstName, '') || ' ' || coalesce(E.LastName, '')), "
				+ "W.Description, '', E.PhoneNumber, E.EmailAddress, E.CellPhoneNumber "
				+ "from Employees E left join WorkClasses W on W.WorkClassID = E.DefaultWorkClassID order by 3",
				new String[] { SelectedProjectID() });
	}

	/**
	 * The current project's cost codes, "code~description~unit~plan~to date~notes": to date is the
	 * office's quantity plus the quantities entered here and not sent yet.
	 */
	public String[] PopulateCostCodeList() {
		return PopulateRows("select C.CostCodeID, C.Description, C.Unit, coalesce(C.PlanQuantity, 0), "
				+ "coalesce(C.ActualQuantity, 0) + " + LOCAL_QUANTITY + ", C.Notes from CostCodes C where C.ProjectID = ? "
				+ "order by C.CostCodeID", new String[] { SelectedProjectID() });
	}

	/**
	 * SQL for the quantity of cost code C entered on the days of its project and not sent yet.
	 */
	private static final String LOCAL_QUANTITY = "coalesce((select sum(Q.QuantityUsed) from QuantityEntries Q "
			+ "inner join DailyDiary D on D.DailyDiaryID = Q.DailyDiaryID where D.ProjectID = C.ProjectID "
			+ "and Q.CostCodeID = C.CostCodeID and Q.Transmitted = 0), 0)";

	/**
	 * The images of a parent, oldest first. A project image's parent is the current project.
	 */
	public ImageInfo[] PopulateImages(String imageType, String parentID) {
		if (parentID.equals("") && imageType.equals("Project")) {
			parentID = SelectedProjectID();
		}
		List<ImageInfo> images = new ArrayList<ImageInfo>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageID, ImageType, ImageDescription, null, "
				+ "ImageDate, Transmitted, ImageTakenOn, ImageLatitudeDegrees, ImageLatitudeMinutes, ImageLatitudeSeconds, "
				+ "ImageLongitudeDegrees, ImageLongitudeMinutes, ImageLongitudeSeconds, ParentID from Images "
				+ "where ImageType = ? and ParentID = ? order by ImageTakenOn, rowid", new String[] { imageType, parentID });
		try {
			SimpleDateFormat takenOn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			while (cursor.moveToNext()) {
				Date taken = null;
				try {
					taken = cursor.isNull(6) ? null : takenOn.parse(cursor.getString(6));
				} catch (java.text.ParseException e) {
					// an office image without a time stays undated
				}
				byte[] picture;
				try {
					picture = ImageBytes(cursor.getString(0), false, false);
				} catch (IOException e) {
					picture = null;
				}
				ImageInfo image = new ImageInfo(cursor.getString(0), cursor.getString(1),
						cursor.isNull(2) ? "" : cursor.getString(2), picture,
						cursor.isNull(4) ? "" : cursor.getString(4), cursor.getInt(5) != 0, taken, cursor.getDouble(7),
						cursor.getDouble(8), cursor.getDouble(9), cursor.getDouble(10), cursor.getDouble(11),
						cursor.getDouble(12));
				image.ParentID = cursor.getString(13);
				images.add(image);
			}
		} finally {
			cursor.close();
		}
		return images.toArray(new ImageInfo[0]);
	}

	/**
	 * Name, address, city, state, zip, contact, phone and mobile of an owner, engineer or designer.
	 */
	public String[] PopulateOwnerInfo(String ownerID) {
		String[] owner = PopulateFields("select OwnerName, Address, City, State, Zip, Contact, PhoneNumber, MobileNumber "
				+ "from Owners where OwnerID = ?", new String[] { ownerID });
		return owner == null ? new String[] { "", "", "", "", "", "", "", "" } : owner;
	}

	/**
	 * The project's owner, engineer and designer IDs ("" where none).
	 */
	public String[] PopulateOwnerList(String projectID) {
		String[] owners = PopulateFields("select OwnerID, EngineerID, DesignerID from Projects where ProjectID = ?",
				new String[] { projectID });
		return owners == null ? new String[] { "", "", "" } : owners;
	}

	/**
	 * The current project's original, revised and actual days, "original~revised~actual"; "" when
	 * the project is unknown.
	 */
	public String PopulateProjectStatusDays() {
		String[] days = PopulateRows("select OriginalDays, RevisedDays, coalesce(ActualDays, 0) from Projects where ProjectID = ?",
				new String[] { SelectedProjectID() });
		return days.length == 0 ? "" : days[0];
	}

	/**
	 * The current project's cost code ("project~code~description~plan~unit~change order~to date"),
	 * then one line per day a quantity of it was entered here ("date~Sent or Not sent~quantity~notes").
	 */
	public String[] PopulateQuantityDetail(String costCodeID) {
		String projectID = SelectedProjectID();
		List<String> lines = new ArrayList<String>();
		lines.addAll(Arrays.asList(PopulateRows("select C.ProjectID, C.CostCodeID, C.Description, coalesce(C.PlanQuantity, 0), "
				+ "C.Unit, C.ChangeOrder, coalesce(C.ActualQuantity, 0) + " + LOCAL_QUANTITY + " from CostCodes C "
				+ "where C.ProjectID = ? and C.CostCodeID = ?", new String[] { projectID, costCodeID })));
		if (lines.isEmpty()) {
			return new String[0];
		}
		lines.addAll(Arrays.asList(PopulateRows("select D.DiaryDate, case Q.Transmitted when 0 then 'Not sent' else 'Sent' end, "
				+ "coalesce(Q.QuantityUsed, 0), Q.Notes from QuantityEntries Q inner join DailyDiary D on D.DailyDiaryID = Q.DailyDiaryID "
				+ "where D.ProjectID = ? and Q.CostCodeID = ? "
				+ "order by substr(D.DiaryDate, 7, 4) || substr(D.DiaryDate, 1, 2) || substr(D.DiaryDate, 4, 2)",
				new String[] { projectID, costCodeID })));
		return lines.toArray(new String[0]);
	}

	/**
	 * The vendors as the contact screen lists them, "Name - ID".
	 */
	public String[] PopulateVendorDropdownList() {
		return PopulateRows("select VendorName || ' - ' || VendorID from Vendors order by VendorName collate nocase", null);
	}

	public void UpdateImageDescription(String imageID, String description) {
		_helper.getWritableDatabase().execSQL("update Images set ImageDescription = ?, Transmitted = case when ifnull(ImageDescription, '') = ? then Transmitted else 0 end where ImageID = ?",
				new Object[] { description, description, imageID });
	}

	/**
	 * Sends a project, material or change-order photo with its description, date, place and parent,
	 * and marks it sent. False when it has no picture or could not be sent.
	 */
	public boolean UploadImage(String imageID) {
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageType, ImageDescription, ImageDate, ParentID, ImageTakenOn, "
				+ "ImageLatitudeDegrees, ImageLatitudeMinutes, ImageLatitudeSeconds, ImageLongitudeDegrees, ImageLongitudeMinutes, "
				+ "ImageLongitudeSeconds from Images where ImageID = ?", new String[] { imageID });
		try {
			byte[] bytes = ImageBytes(imageID, false, false);
			if (!cursor.moveToFirst() || bytes == null) {
				return false;
			}
			String[] place = new String[6];
			for (int i = 0; i < place.length; i++) {
				place[i] = cursor.isNull(5 + i) ? "" : cursor.getString(5 + i);
			}
			ImageInfo info = new ImageInfo(imageID, cursor.getString(0), cursor.isNull(1) ? "" : cursor.getString(1), bytes,
					cursor.getString(2), cursor.isNull(3) ? "" : cursor.getString(3), false);
			if (!new WebServices((Activity) _parent).UploadImage(info, cursor.isNull(4) ? "" : cursor.getString(4), place[0], place[1],
					place[2], place[3], place[4], place[5])) {
				return false;
			}
		} catch (Exception e) {
			Log.e("FMPDatabase", "UploadImage", e);
			return false;
		} finally {
			cursor.close();
		}
		_helper.getWritableDatabase().execSQL("update Images set Transmitted = ? where ImageID = ?", new Object[] { 1, imageID });
		return true;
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

	/*
	 * Work orders, maintenance items and parts are the office's rows until a mechanic changes them
	 * here: every change marks the row Transmitted=0, so that the next Maintenance sync sends it with
	 * FMPMaintenanceTransferData (TransferOtherData) and the office's answer comes back with the
	 * sync after it (a new work order gets its number there). Times are stored as
	 * "yyyy-MM-dd HH:mm:ss"; people (emp_id, createdby_usr_id, updatedby_usr_id, updatedBy) by
	 * their Employees.UniqueID. Work order photos go to the office one by one
	 * (UploadMaintenanceWOImage).
	 */

	private static final String MAINTENANCE_EMPTY_ID = "00000000-0000-0000-0000-000000000000";

	private static final String WORK_ORDER_SELECT = "select w.mwo_id, w.eq_id, w.mit_id, w.mtr_id, w.emp_id, w.qty_id, "
			+ "w.updatedby_usr_id, w.notes, w.triggerType, w.status, w.priority, w.triggeredOn, w.completedOn, w.updatedOn, "
			+ "w.onSite, w.workOrderNumber, w.startMeterHours, w.endMeterHours, w.time, e.EquipmentID, e.EquipmentDescription, "
			+ "g.groupName, i.description, w.maw_id, w.createdby_usr_id, w.createdOn, w.vendor_id "
			+ "from MaintenanceWorkOrders w left join Equipment e on e.UniqueID = w.eq_id "
			+ "left join MaintenanceItems i on i.mit_id = w.mit_id left join MaintenanceItemGroups g on g.mig_id = i.mig_id ";

	private static String MaintenanceNow() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new Date());
	}

	/**
	 * The first column of the first row of a query; "" when there is none.
	 */
	private String MaintenanceValue(String sql, String... args) {
		Cursor cursor = _helper.getReadableDatabase().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
		} finally {
			cursor.close();
		}
	}

	/**
	 * The first two columns of a query as {ids, texts}, the parallel arrays the pickers take.
	 */
	private Object[] MaintenanceLists(String sql, String... args) {
		List<String> ids = new ArrayList<String>();
		List<String> texts = new ArrayList<String>();
		Cursor cursor = _helper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getString(0));
				texts.add(cursor.isNull(1) ? "" : cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return new Object[] { ids.toArray(new String[0]), texts.toArray(new String[0]) };
	}

	/**
	 * Writes the values into the row whose key column holds key, and marks it to be sent.
	 */
	private void UpdateMaintenanceRow(String table, String keyColumn, String key, ContentValues values) {
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().update(table, values, keyColumn + " = ?", new String[] { key });
	}

	/**
	 * Sets one column of a work order as changed by the mechanic now.
	 */
	private void UpdateWorkOrder(String foremanUniqueID, String mwo_id, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		values.put("updatedby_usr_id", foremanUniqueID);
		values.put("updatedOn", MaintenanceNow());
		UpdateMaintenanceRow("MaintenanceWorkOrders", "mwo_id", mwo_id, values);
	}

	private ArrayList<WorkOrder> PopulateWorkOrders(String where, String... args) {
		ArrayList<WorkOrder> workOrders = new ArrayList<WorkOrder>();
		Cursor c = _helper.getReadableDatabase().rawQuery(WORK_ORDER_SELECT + where, args);
		try {
			while (c.moveToNext()) {
				String[] s = new String[c.getColumnCount()];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				workOrders.add(new WorkOrder(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12],
						s[13], c.getInt(14), c.getInt(15), c.getDouble(16), c.getDouble(17), c.getDouble(18), s[19], s[20], s[21],
						s[22], s[23], s[24], s[25], s[26]));
			}
		} finally {
			c.close();
		}
		return workOrders;
	}

	/**
	 * {from, to} (yyyy-MM-dd, to exclusive) of a completed-work-order timeframe of
	 * MaintenanceMyWorkOrders; weeks start on the company's FirstDayOfWeek.
	 */
	private String[] MaintenanceTimeframe(String timeframe) {
		java.util.Calendar from = java.util.Calendar.getInstance();
		from.set(java.util.Calendar.HOUR_OF_DAY, 0);
		from.set(java.util.Calendar.MINUTE, 0);
		from.set(java.util.Calendar.SECOND, 0);
		from.set(java.util.Calendar.MILLISECOND, 0);
		java.util.Calendar to = (java.util.Calendar) from.clone();
		to.add(java.util.Calendar.DATE, 1);

		if (timeframe.equals("Current Week") || timeframe.equals("Previous Week")) {
			int firstDay = Utility.CompanySettings(_parent).getInt("FirstDayOfWeek", java.util.Calendar.SUNDAY);
			while (from.get(java.util.Calendar.DAY_OF_WEEK) != firstDay) {
				from.add(java.util.Calendar.DATE, -1);
			}
			if (timeframe.equals("Previous Week")) {
				to = (java.util.Calendar) from.clone();
				from.add(java.util.Calendar.DATE, -7);
			}
		} else {
			// "Last n Days": today and the n - 1 days before it.
			from.add(java.util.Calendar.DATE, 1 - Integer.parseInt(timeframe.replaceAll("[^0-9]", "")));
		}

		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
		return new String[] { format.format(from.getTime()), format.format(to.getTime()) };
	}

	public void AddMaintenanceAssignedWarranty(String maw_id, String eq_id, String mwa_id, String foremanUniqueID, String notes, String startDate, String expirationDate) {
		ContentValues values = new ContentValues();
		values.put("maw_id", maw_id);
		values.put("eq_id", eq_id);
		values.put("mwa_id", mwa_id);
		values.put("notes", notes);
		values.put("startDate", startDate);
		values.put("expirationDate", expirationDate);
		values.put("createdOn", MaintenanceNow());
		values.put("createdBy", foremanUniqueID);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", foremanUniqueID);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaintenanceAssignedWarranties", null, values);
	}

	public void AddMaintenanceItem(String mit_id, String workType, String description, String mig_id, int onSite, String mca_id, int inactive, String notes) {
		ContentValues values = new ContentValues();
		values.put("mit_id", mit_id);
		values.put("workType", workType);
		values.put("description", description);
		values.put("mig_id", mig_id);
		values.put("onSite", onSite);
		values.put("mca_id", mca_id);
		values.put("inactive", inactive);
		values.put("notes", notes);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaintenanceItems", null, values);
	}

	/**
	 * Stores a photo of a work order from the camera's file or the gallery, at most 1024 pixels on
	 * its longer side and turned upright, with the time it was added and where (when the location
	 * is known), to be uploaded by UploadMaintenanceWOImage. No caller asks for a time stamp on the
	 * picture itself (applyTimeStamp).
	 */
	public void AddMaintenanceWOImage(Uri imageUri, String mwo_id, boolean applyTimeStamp, Location location) {
		byte[] imageBytes;
		int rotation = 0;
		try {
			java.io.InputStream in = _parent.getContentResolver().openInputStream(imageUri);
			try {
				java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
				byte[] buffer = new byte[65536];
				for (int read; (read = in.read(buffer)) > 0; ) {
					bytes.write(buffer, 0, read);
				}
				imageBytes = bytes.toByteArray();
			} finally {
				in.close();
			}
			switch (new android.media.ExifInterface(new java.io.ByteArrayInputStream(imageBytes)).getAttributeInt(
					android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL)) {
				case android.media.ExifInterface.ORIENTATION_ROTATE_90:
					rotation = 90;
					break;
				case android.media.ExifInterface.ORIENTATION_ROTATE_180:
					rotation = 180;
					break;
				case android.media.ExifInterface.ORIENTATION_ROTATE_270:
					rotation = 270;
					break;
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException("Cannot read the image " + imageUri, e);
		}

		ContentValues values = new ContentValues();
		values.put("UniqueID", java.util.UUID.randomUUID().toString());
		values.put("mwo_id", mwo_id);
		values.put("ImageID", java.util.UUID.randomUUID().toString());
		values.put("Description", "");
		values.put("ImageTakenOn", MaintenanceNow());
		if (location != null) {
			double[] latitude = MaintenanceDegrees(location.getLatitude());
			double[] longitude = MaintenanceDegrees(location.getLongitude());
			values.put("ImageLatitudeDegrees", latitude[0]);
			values.put("ImageLatitudeMinutes", latitude[1]);
			values.put("ImageLatitudeSeconds", latitude[2]);
			values.put("ImageLongitudeDegrees", longitude[0]);
			values.put("ImageLongitudeMinutes", longitude[1]);
			values.put("ImageLongitudeSeconds", longitude[2]);
		}
		values.put("ImageFile", Utility.ResizeAndRotateImage(imageBytes, false, rotation));
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaintenanceWOImage", null, values);
	}

	/**
	 * Degrees (with the sign), minutes and seconds of a coordinate.
	 */
	private static double[] MaintenanceDegrees(double coordinate) {
		double value = Math.abs(coordinate);
		double degrees = Math.floor(value);
		double minutes = Math.floor((value - degrees) * 60);
		double seconds = (value - degrees - minutes / 60) * 3600;
		return new double[] { Math.signum(coordinate) * degrees, minutes, seconds };
	}

	/**
	 * A new work order, assigned to the mechanic who makes it; the office gives it its number
	 * when it arrives (0 until then, shown as pending).
	 */
	public void AddNewWorkOrder(String mwo_id, String eq_id, String mit_id, int onSite, String foremanUniqueID, String priority, String status) {
		String now = MaintenanceNow();
		ContentValues values = new ContentValues();
		values.put("mwo_id", mwo_id);
		values.put("eq_id", eq_id);
		values.put("mit_id", mit_id);
		values.put("emp_id", foremanUniqueID);
		values.put("status", status);
		values.put("priority", priority);
		values.put("onSite", onSite);
		values.put("workOrderNumber", 0);
		values.put("createdby_usr_id", foremanUniqueID);
		values.put("createdOn", now);
		values.put("updatedby_usr_id", foremanUniqueID);
		values.put("updatedOn", now);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaintenanceWorkOrders", null, values);
	}

	public void AddWorkOrderItemPartToMaintenanceItem(String foremanUniqueID, String mit_id, String mpm_id, Double quantity) {
		ContentValues values = new ContentValues();
		values.put("mit_id", mit_id);
		values.put("mpm_id", mpm_id);
		values.put("quantity", quantity);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertWithOnConflict("MaintenanceItemParts", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Removes a photo from this device; the office keeps one that was uploaded already.
	 */
	public void DeleteMaintenanaceWOImage(String uniqueID) {
		_helper.getWritableDatabase().delete("MaintenanceWOImage", "UniqueID = ?", new String[] { uniqueID });
	}

	/**
	 * "EmployeeID - First Last" of an employee by UniqueID; "" when there is none.
	 */
	public String GetEmployee(String uniqueID) {
		return MaintenanceValue("select EmployeeID || ' - ' || FirstName || ' ' || LastName from Employees where UniqueID = ?",
				uniqueID == null ? "" : uniqueID);
	}

	/**
	 * "First Last" of an employee by UniqueID; "" when there is none.
	 */
	public String GetEmployeeNoID(String uniqueID) {
		return MaintenanceValue("select FirstName || ' ' || LastName from Employees where UniqueID = ?",
				uniqueID == null ? "" : uniqueID);
	}

	/**
	 * "ID - Description" of an equipment class, as PopulateEquipmentClassList lists it.
	 */
	public String GetEquipmentClass(String equipmentClassID) {
		return MaintenanceValue("select EquipmentClassID || ' - ' || ifnull(Description, ?) from EquipmentClasses where EquipmentClassID = ?",
				"", equipmentClassID == null ? "" : equipmentClassID);
	}

	/**
	 * The EquipmentClassID of a piece of equipment.
	 */
	public String GetEquipmentClassID(String eq_id) {
		return MaintenanceValue("select EquipmentClassID from Equipment where UniqueID = ?", eq_id == null ? "" : eq_id);
	}

	/**
	 * The UniqueID of an equipment class, which maintenance items name as their mca_id.
	 */
	public String GetEquipmentClassUniqueID(String equipmentClassID) {
		return MaintenanceValue("select UniqueID from EquipmentClasses where EquipmentClassID = ?",
				equipmentClassID == null ? "" : equipmentClassID);
	}

	public String GetEquipmentID(String eq_id) {
		return MaintenanceValue("select EquipmentID from Equipment where UniqueID = ?", eq_id == null ? "" : eq_id);
	}

	/**
	 * The UniqueID of the equipment picked from PopulateEquipmentNameList ("ID - Description").
	 */
	public String GetEquipmentUniqueIDFromMaintenanceSelect(String selectedItem) {
		return MaintenanceValue("select UniqueID from Equipment where EquipmentID || ' - ' || ifnull(EquipmentDescription, ?) = ?",
				"", selectedItem == null ? "" : selectedItem);
	}

	public String GetGroupNameFromMaintenanceSelect(String mig_id) {
		return MaintenanceValue("select groupName from MaintenanceItemGroups where mig_id = ?", mig_id == null ? "" : mig_id);
	}

	/**
	 * The picture of a photo row: of MaintenanceWOImage by its UniqueID (not sent yet) or ImageID
	 * (sent); a sent photo this device does not hold any more comes from the office
	 * (GetMaintenanceWOImage) and is kept. Other tables by ImageID. Null when there is none.
	 */
	public byte[] GetImageBytes(String id, String tableName) {
		String table = SchemaTableName(tableName);
		if (table == null) {
			return null;
		}
		boolean workOrderImage = table.equals("MaintenanceWOImage");
		Cursor cursor = _helper.getReadableDatabase().rawQuery(workOrderImage
				? "select ImageFile, ImageID from MaintenanceWOImage where UniqueID = ? or ImageID = ?"
				: "select ImageFile, ImageID from " + table + " where ImageID = ? or ImageID = ?", new String[] { id, id });
		byte[] imageBytes = null;
		String imageID = null;
		try {
			if (cursor.moveToFirst()) {
				imageBytes = cursor.getBlob(0);
				imageID = cursor.getString(1);
			}
		} finally {
			cursor.close();
		}

		if ((imageBytes == null || imageBytes.length == 0) && workOrderImage && imageID != null) {
			try {
				imageBytes = new WebServices((Activity) _parent).GetMaintenanceWOImage(imageID);
			} catch (java.net.UnknownHostException e) {
				return null;
			}
			if (imageBytes != null && imageBytes.length > 0) {
				ContentValues values = new ContentValues();
				values.put("ImageFile", imageBytes);
				_helper.getWritableDatabase().update("MaintenanceWOImage", values, "ImageID = ?", new String[] { imageID });
			}
		}
		return imageBytes;
	}

	/**
	 * The work order with its equipment, group and item names; null when there is none.
	 */
	public WorkOrder GetMaintenanceWorkOrder(String mwo_id) {
		ArrayList<WorkOrder> workOrders = PopulateWorkOrders("where w.mwo_id = ?", mwo_id == null ? "" : mwo_id);
		return workOrders.isEmpty() ? null : workOrders.get(0);
	}

	/**
	 * The office's number of a work order; 0 while it has none.
	 */
	public int GetMaintenanceWorkOrderNumber(String mwo_id) {
		String number = MaintenanceValue("select workOrderNumber from MaintenanceWorkOrders where mwo_id = ?", mwo_id);
		return number.length() == 0 ? 0 : (int) Double.parseDouble(number);
	}

	/**
	 * The UniqueID of an employee by EmployeeID; "" when there is none.
	 */
	public String GetUniqueIDFromEmployeeID(String employeeID) {
		return MaintenanceValue("select UniqueID from Employees where EmployeeID = ?", employeeID == null ? "" : employeeID);
	}

	/**
	 * {VendorID, VendorName, VendorType, Address1, Address2, City, State, Zip, Website, Notes};
	 * every field "" when there is no such vendor.
	 */
	public String[] GetVendor(String vendorID) {
		String[] vendor = new String[10];
		Arrays.fill(vendor, "");
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select VendorID, VendorName, VendorType, Address1, Address2, "
				+ "City, State, Zip, Website, Notes from Vendors where VendorID = ?", new String[] { vendorID == null ? "" : vendorID });
		try {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < vendor.length; i++) {
					vendor[i] = cursor.isNull(i) ? "" : cursor.getString(i);
				}
			}
		} finally {
			cursor.close();
		}
		return vendor;
	}

	/**
	 * The VendorID of the vendor picked from PopulateVendorList ("ID - Name"); "" for the empty
	 * choice.
	 */
	public String GetVendorIDFromMaintenanceSelect(String selectedItem) {
		return MaintenanceValue("select VendorID from Vendors where VendorID || ' - ' || ifnull(VendorName, ?) = ?",
				"", selectedItem == null ? "" : selectedItem);
	}

	/**
	 * The description of the warranty behind an assigned warranty.
	 */
	public String GetWarrantyName(String maw_id) {
		return MaintenanceValue("select w.warrantyDescription from MaintenanceAssignedWarranties a "
				+ "join MaintenanceWarranties w on w.mwa_id = a.mwa_id where a.maw_id = ?", maw_id == null ? "" : maw_id);
	}

	/**
	 * {maw_ids, descriptions} of the warranties assigned to a piece of equipment and not expired.
	 */
	public Object[] PopulateAssignedWarrantyLists(String eq_id) {
		return MaintenanceLists("select a.maw_id, w.warrantyDescription from MaintenanceAssignedWarranties a "
				+ "join MaintenanceWarranties w on w.mwa_id = a.mwa_id where a.eq_id = ? and a.warrantyExpired = ? "
				+ "order by w.warrantyDescription", eq_id == null ? "" : eq_id, "0");
	}

	/**
	 * "ID - Description" of a piece of equipment, as PopulateEquipmentNameList lists it.
	 */
	public String PopulateEquipmentNameFromUniqueID(String eq_id) {
		return MaintenanceValue("select EquipmentID || ' - ' || ifnull(EquipmentDescription, ?) from Equipment where UniqueID = ?",
				"", eq_id);
	}

	/**
	 * A part of the catalogue with its group's name and notes; null when there is none.
	 */
	public MaintenancePart PopulateMaintenacePart(String mpm_id) {
		ArrayList<MaintenancePart> parts = PopulateMaintenanceParts("where p.mpm_id = ?", mpm_id == null ? "" : mpm_id);
		return parts.isEmpty() ? null : parts.get(0);
	}

	private ArrayList<MaintenancePart> PopulateMaintenanceParts(String where, String... args) {
		ArrayList<MaintenancePart> parts = new ArrayList<MaintenancePart>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select p.mpm_id, p.partID, p.description, p.workType, "
				+ "p.unitOfMeasure, p.updatedOn, p.updatedBy, p.notes, p.mig_id, p.scanID, p.mca_id, p.vendorID, p.inactive, "
				+ "p.inventory, p.defaultUnitPrice, p.minimumQuantity, g.groupName, g.notes from MaintenanceParts p "
				+ "left join MaintenanceItemGroups g on g.mig_id = p.mig_id " + where, args);
		try {
			while (c.moveToNext()) {
				String[] s = new String[c.getColumnCount()];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				parts.add(new MaintenancePart(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11],
						c.getInt(12), c.getDouble(13), c.getDouble(14), c.getDouble(15), s[16], s[17]));
			}
		} finally {
			c.close();
		}
		return parts;
	}

	/**
	 * {mpm_ids, "PartID - Description"} of the active parts of a maintenance group.
	 */
	public Object[] PopulateMaintenacePartsForNewItem(String mig_id) {
		return MaintenanceLists("select mpm_id, partID || ' - ' || ifnull(description, ?) from MaintenanceParts "
				+ "where mig_id = ? and inactive = ? order by partID", "", mig_id == null ? "" : mig_id, "0");
	}

	/**
	 * The names of the mechanics helping on a work order besides the one it is assigned to.
	 */
	public String PopulateMaintenanceAssignedMechanics(String mwo_id) {
		StringBuilder names = new StringBuilder();
		for (String name : PopulateRows("select e.FirstName || ' ' || e.LastName from MaintenanceWorkOrderMechanics m "
				+ "join Employees e on e.UniqueID = m.emp_id where m.mwo_id = ? and m.removed = ? order by e.LastName, e.FirstName",
				new String[] { mwo_id, "0" })) {
			names.append(names.length() == 0 ? "" : ", ").append(name);
		}
		return names.toString();
	}

	/**
	 * The EmployeeIDs of the mechanics helping on a work order, as SelectEmployees lists them.
	 */
	public ArrayList<String> PopulateMaintenanceAssignedMechanicsEmployeeIDs(String mwo_id) {
		return new ArrayList<String>(Arrays.asList(PopulateRows("select e.EmployeeID from MaintenanceWorkOrderMechanics m "
				+ "join Employees e on e.UniqueID = m.emp_id where m.mwo_id = ? and m.removed = ?", new String[] { mwo_id, "0" })));
	}

	/**
	 * {mig_ids, group names} of the maintenance groups.
	 */
	public Object[] PopulateMaintenanceItemGroupsLists() {
		return MaintenanceLists("select mig_id, groupName from MaintenanceItemGroups order by groupName");
	}

	/**
	 * The work orders assigned to the mechanic or that the mechanic helps on, not completed ones
	 * unless showCompleted, and then those completed within the timeframe; completed last, then
	 * by number.
	 */
	public ArrayList<WorkOrder> PopulateMaintenanceMyWorkOrders(String foremanID, String foremanUniqueID, boolean showCompleted, String timeframe) {
		String mine = "where (w.emp_id = ? or w.mwo_id in (select mwo_id from MaintenanceWorkOrderMechanics "
				+ "where emp_id = ? and removed = ?)) ";
		String order = "order by ifnull(w.status, ?) = ?, w.workOrderNumber";
		if (!showCompleted) {
			return PopulateWorkOrders(mine + "and ifnull(w.status, ?) <> ? " + order, foremanUniqueID, foremanUniqueID, "0", "",
					"Completed", "", "Completed");
		}
		String[] range = MaintenanceTimeframe(timeframe);
		return PopulateWorkOrders(mine + "and (ifnull(w.status, ?) <> ? or (w.completedOn >= ? and w.completedOn < ?)) " + order,
				foremanUniqueID, foremanUniqueID, "0", "", "Completed", range[0], range[1], "", "Completed");
	}

	/**
	 * The work orders nobody is assigned to and not completed, by number.
	 */
	public List<WorkOrder> PopulateMaintenanceOpenWorkOrders(String foremanID) {
		return PopulateWorkOrders("where ifnull(w.emp_id, ?) in (?, ?) and ifnull(w.status, ?) <> ? order by w.workOrderNumber",
				"", "", MAINTENANCE_EMPTY_ID, "", "Completed");
	}

	/**
	 * The photos of a work order, oldest first.
	 */
	public ArrayList<MaintenanceWOImage> PopulateMaintenanceWOImages(String mwo_id) {
		ArrayList<MaintenanceWOImage> images = new ArrayList<MaintenanceWOImage>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select UniqueID, mwo_id, ImageID, Description, ImageTakenOn, "
				+ "ImageLatitudeDegrees, ImageLatitudeMinutes, ImageLatitudeSeconds, ImageLongitudeDegrees, ImageLongitudeMinutes, "
				+ "ImageLongitudeSeconds, Transmitted from MaintenanceWOImage where mwo_id = ? order by ImageTakenOn, rowid",
				new String[] { mwo_id });
		try {
			while (c.moveToNext()) {
				Double[] coordinates = new Double[6];
				for (int i = 0; i < coordinates.length; i++) {
					coordinates[i] = c.isNull(5 + i) ? null : c.getDouble(5 + i);
				}
				images.add(new MaintenanceWOImage(c.getString(0), c.getString(1), c.isNull(2) ? "" : c.getString(2),
						c.isNull(3) ? "" : c.getString(3), c.isNull(4) ? "" : c.getString(4), coordinates[0], coordinates[1],
						coordinates[2], coordinates[3], coordinates[4], coordinates[5], c.getInt(11)));
			}
		} finally {
			c.close();
		}
		return images;
	}

	/**
	 * The other work orders of the same equipment, newest first.
	 */
	public ArrayList<WorkOrder> PopulateMaintenanceWorkOrderHistory(String eq_id, String mwo_id) {
		return PopulateWorkOrders("where w.eq_id = ? and w.mwo_id <> ? order by w.workOrderNumber desc", eq_id, mwo_id);
	}

	/**
	 * "ID - Name" of every vendor, by name.
	 */
	public String[] PopulateVendorList() {
		return PopulateRows("select VendorID || ' - ' || ifnull(VendorName, ?) from Vendors order by VendorName", new String[] { "" });
	}

	/**
	 * A warranty of the office's list; null when there is none.
	 */
	public Warranty PopulateWarranty(String mwa_id) {
		Cursor c = _helper.getReadableDatabase().rawQuery("select mwa_id, warrantyDescription, warrantyType, milesHours, notes, "
				+ "vendorID, inactive, duration from MaintenanceWarranties where mwa_id = ?", new String[] { mwa_id == null ? "" : mwa_id });
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			String[] s = new String[c.getColumnCount()];
			for (int i = 0; i < s.length; i++) {
				s[i] = c.isNull(i) ? "" : c.getString(i);
			}
			return new Warranty(s[0], s[1], s[2], c.getDouble(3), s[4], s[5], c.getInt(6), s[7]);
		} finally {
			c.close();
		}
	}

	/**
	 * {mwa_ids, descriptions} of the active warranties.
	 */
	public Object[] PopulateWarrantyLists() {
		return MaintenanceLists("select mwa_id, warrantyDescription from MaintenanceWarranties where inactive = ? "
				+ "order by warrantyDescription", "0");
	}

	/**
	 * The equipment records of a where (and order by) clause on Equipment; texts "" and numbers 0
	 * where not known.
	 */
	private ArrayList<WOEquipment> PopulateEquipment(String where, String... args) {
		ArrayList<WOEquipment> equipment = new ArrayList<WOEquipment>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select UniqueID, EquipmentID, EquipmentDescription, EquipmentStatus, "
				+ "LastLocation, EquipmentClassID, Make, Model, YearManufactured, VIN, Notes, TagNumber, CompanyID, Latitude, "
				+ "Longitude, RentalCompany, RentalTerm, PurchaseDate, RentalStart, DeActivatedDate, LastSubmitted, LatLongUpdated, "
				+ "TagRenewalDate, LastTriggerDate, RentalEnd, Rental, MoveScheduled, Imported, ExcludeFromCrew, DropBoxFiles, "
				+ "Weight, LastMeterReading, OwnershipCost, OperationalCost, LastMonthsMeterReading, LastTriggerHours, RentalRate, "
				+ "BillingRate1, BillingRate2 from Equipment " + where, args);
		try {
			while (c.moveToNext()) {
				String[] s = new String[25];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				equipment.add(new WOEquipment(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13], s[14],
						s[15], s[16], s[17], s[18], s[19], s[20], s[21], s[22], s[23], s[24], c.getInt(25), c.getInt(26), c.getInt(27),
						c.getInt(28), c.getInt(29), c.getDouble(30), c.getDouble(31), c.getDouble(32), c.getDouble(33), c.getDouble(34),
						c.getDouble(35), c.getDouble(36), c.getDouble(37), c.getDouble(38)));
			}
		} finally {
			c.close();
		}
		return equipment;
	}

	/**
	 * A piece of equipment for the maintenance screens.
	 */
	public WOEquipment PopulateWorkOrderEquipment(String eq_id) {
		ArrayList<WOEquipment> equipment = PopulateEquipment("where UniqueID = ?", eq_id == null ? "" : eq_id);
		return equipment.isEmpty() ? null : equipment.get(0);
	}

	public String PopulateWorkOrderItemDescription(String mit_id) {
		return MaintenanceValue("select description from MaintenanceItems where mit_id = ?", mit_id == null ? "" : mit_id);
	}

	/**
	 * {mit_ids, descriptions} of the active maintenance items of the equipment's class.
	 */
	public Object[] PopulateWorkOrderItemsLists(String eq_id) {
		return MaintenanceLists("select i.mit_id, i.description from MaintenanceItems i "
				+ "join EquipmentClasses c on c.UniqueID = i.mca_id join Equipment e on e.EquipmentClassID = c.EquipmentClassID "
				+ "where e.UniqueID = ? and i.inactive = ? order by i.description", eq_id == null ? "" : eq_id, "0");
	}

	/**
	 * Assigns a work order to an employee (UniqueID), or to nobody with "".
	 */
	public void SaveMaintenanceWorkOrderAssignedToEmployee(String mwo_id, String emp_id) {
		ContentValues values = new ContentValues();
		values.put("emp_id", emp_id);
		values.put("updatedOn", MaintenanceNow());
		UpdateMaintenanceRow("MaintenanceWorkOrders", "mwo_id", mwo_id, values);
	}

	/**
	 * A photo's description; the photo is then uploaded again with it.
	 */
	public void SetMaintenanaceWOImageDescriptionSQL(String uniqueID, String description) {
		ContentValues values = new ContentValues();
		values.put("Description", description);
		UpdateMaintenanceRow("MaintenanceWOImage", "UniqueID", uniqueID, values);
	}

	public void SetWorkOrderBeginMeterHours(String foremanUniqueID, String mwo_id, String startMeterHours) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "startMeterHours", startMeterHours);
	}

	public void SetWorkOrderEndMeterHours(String foremanUniqueID, String mwo_id, String endMeterHours) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "endMeterHours", endMeterHours);
	}

	public void SetWorkOrderEquipmentUniqueID(String foremanUniqueID, String mwo_id, String eq_id, String mit_id) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "eq_id", eq_id);
		UpdateWorkOrder(foremanUniqueID, mwo_id, "mit_id", mit_id);
	}

	public void SetWorkOrderItemID(String foremanUniqueID, String mwo_id, String mit_id) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "mit_id", mit_id);
	}

	public void SetWorkOrderNotes(String foremanUniqueID, String mwo_id, String notes) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "notes", notes);
	}

	public void SetWorkOrderOnSite(String foremanUniqueID, String mwo_id, int onSite) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "onSite", String.valueOf(onSite));
	}

	public void SetWorkOrderPriority(String foremanUniqueID, String mwo_id, String priority) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "priority", priority);
	}

	public void SetWorkOrderStatus(String foremanUniqueID, String mwo_id, String status) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "status", status);
	}

	/**
	 * Completes a work order now.
	 */
	public void SetWorkOrderStatusCompleted(String foremanUniqueID, String mwo_id, String status) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "completedOn", MaintenanceNow());
		UpdateWorkOrder(foremanUniqueID, mwo_id, "status", status);
	}

	public void SetWorkOrderVendorID(String foremanUniqueID, String mwo_id, String vendor_id) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "vendor_id", vendor_id);
	}

	public void SetWorkOrderWarrantyID(String foremanUniqueID, String mwo_id, String maw_id) {
		UpdateWorkOrder(foremanUniqueID, mwo_id, "maw_id", maw_id);
	}

	/**
	 * Sends a photo of a work order to the office (UploadMaintenanceWorkOrderImage) and marks it
	 * sent. False when the office did not take it or could not be reached.
	 */
	public boolean UploadMaintenanceWOImage(String uniqueID) {
		MaintenanceWOImage image = null;
		for (MaintenanceWOImage candidate : PopulateMaintenanceWOImages(
				MaintenanceValue("select mwo_id from MaintenanceWOImage where UniqueID = ?", uniqueID))) {
			if (candidate.getUniqueID().equals(uniqueID)) {
				image = candidate;
			}
		}
		byte[] imageBytes = GetImageBytes(uniqueID, "MaintenanceWOImage");
		if (image == null || imageBytes == null || imageBytes.length == 0) {
			return false;
		}
		try {
			if (!new WebServices((Activity) _parent).UploadMaintenanceWorkOrderImage(image, imageBytes)) {
				return false;
			}
		} catch (Exception e) {
			Utility.HandleException((Activity) _parent, e, "uploading the work order image", false);
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("Transmitted", 1);
		_helper.getWritableDatabase().update("MaintenanceWOImage", values, "UniqueID = ?", new String[] { uniqueID });
		return true;
	}

	//endregion

	//region Maintenance parts, equipment records, action items, rentals

	/**
	 * A new part of the catalogue, sent to the office with the next sync.
	 */
	public void CreateNewMaintenancePart(String foremanUniqueID, String mpm_id, String partID, String description, int inactive, String workType, String unitOfMeasure, String mig_id, String vendorID, double inventory, double defaultUnitPrice, double minimumQuantity, String notes) {
		ContentValues values = new ContentValues();
		values.put("mpm_id", mpm_id);
		values.put("partID", partID);
		values.put("description", description);
		values.put("inactive", inactive);
		values.put("workType", workType);
		values.put("unitOfMeasure", unitOfMeasure);
		values.put("mig_id", mig_id);
		values.put("vendorID", vendorID);
		values.put("inventory", inventory);
		values.put("defaultUnitPrice", defaultUnitPrice);
		values.put("minimumQuantity", minimumQuantity);
		values.put("notes", notes);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", foremanUniqueID);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaintenanceParts", null, values);
	}

	/**
	 * Puts a part of the catalogue on a work order with a quantity.
	 */
	public void CreateWorkOrderPartQuantity(String foremanUniqueID, String mpm_id, String mwo_id, String quantity) {
		ContentValues values = new ContentValues();
		values.put("mpe_id", java.util.UUID.randomUUID().toString());
		values.put("mpm_id", mpm_id);
		values.put("mwo_id", mwo_id);
		values.put("quantity", quantity);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", foremanUniqueID);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertOrThrow("MaintenancePartEntries", null, values);
	}

	/**
	 * Takes a triggered item off the list once a work order was made from it: like a reset, it is
	 * no longer triggered, which the office receives with the next sync (the transfer only adds and
	 * replaces rows).
	 */
	public void DeleteTriggeredItem(String mti_id) {
		ResetTriggeredItem(mti_id);
	}

	/**
	 * Takes a part off its work order: its quantity becomes 0, which the office receives with the
	 * next sync (the transfer only adds and replaces rows), and PopulateWorkOrderParts leaves it out.
	 */
	public void DeleteWorkOrderPart(String mpe_id) {
		ContentValues values = new ContentValues();
		values.put("quantity", 0);
		values.put("updatedOn", MaintenanceNow());
		UpdateMaintenanceRow("MaintenancePartEntries", "mpe_id", mpe_id, values);
	}

	/**
	 * The class of an item of PopulateEquipmentClassList ("ID - Description").
	 */
	public String GetEquipmentClassIDFromMaintenanceSelect(String selectedItem) {
		return MaintenanceValue("select EquipmentClassID from EquipmentClasses where EquipmentClassID || ' - ' || ifnull(Description, ?) = ?",
				"", selectedItem == null ? "" : selectedItem);
	}

	/**
	 * The equipment classes as "ID - Description", as GetEquipmentClass shows one, by ID.
	 */
	public String[] PopulateEquipmentClassList() {
		return (String[]) MaintenanceLists("select EquipmentClassID, EquipmentClassID || ' - ' || ifnull(Description, ?) "
				+ "from EquipmentClasses order by EquipmentClassID", "")[1];
	}

	/**
	 * The rented equipment, grouped by rental company (by ID; "Unassigned" for none, last), then by
	 * equipment ID.
	 */
	public ArrayList<WOEquipment> PopulateEquipmentRentals() {
		ArrayList<WOEquipment> rentals = PopulateEquipment("where Rental <> ? order by ifnull(RentalCompany, ?) = ?, "
				+ "RentalCompany, EquipmentID", "0", "", "");
		for (WOEquipment equipment : rentals) {
			if (equipment.getRentalCompany().isEmpty()) {
				equipment.setRentalCompany("Unassigned");
			}
		}
		return rentals;
	}

	/**
	 * The active parts of the catalogue, grouped by their maintenance group's name.
	 */
	public ArrayList<MaintenancePart> PopulateMaintenaceParts() {
		return PopulateMaintenanceParts("where p.inactive = ? order by g.groupName, p.partID", "0");
	}

	/**
	 * The warranties assigned to equipment, active and expired, by equipment ID and start date.
	 * uniqueID is the equipment's (its record opens from the card).
	 */
	public ArrayList<MaintenanceAssignedWarranty> PopulateMaintenanceAssignedWarranty() {
		ArrayList<MaintenanceAssignedWarranty> warranties = new ArrayList<MaintenanceAssignedWarranty>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select a.eq_id, e.EquipmentID, e.EquipmentDescription, "
				+ "w.warrantyDescription, w.warrantyType, a.startDate, a.expirationDate, w.milesHours, e.LastMeterReading, a.notes, "
				+ "e.EquipmentClassID, e.PurchaseDate, w.notes, w.duration, w.vendorID, v.VendorName, a.maw_id, a.eq_id, a.mwa_id, "
				+ "a.createdOn, a.createdBy, a.updatedOn, a.updatedBy, a.warrantyExpired from MaintenanceAssignedWarranties a "
				+ "left join Equipment e on e.UniqueID = a.eq_id left join MaintenanceWarranties w on w.mwa_id = a.mwa_id "
				+ "left join Vendors v on v.VendorID = w.vendorID order by e.EquipmentID, a.startDate", null);
		try {
			while (c.moveToNext()) {
				String[] s = new String[c.getColumnCount()];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				warranties.add(new MaintenanceAssignedWarranty(s[0], s[1], s[2], s[3], s[4], s[5], s[6], c.getDouble(7), c.getDouble(8),
						s[9], s[10], s[11], s[12], s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20], s[21], s[22], c.getInt(23)));
			}
		} finally {
			c.close();
		}
		return warranties;
	}

	/**
	 * The maintenance requests still waiting for a mechanic (neither rejected nor made a work
	 * order), oldest first, with their equipment, people, project and work order item.
	 */
	public ArrayList<MaintenanceRequest> PopulateMaintenanceRequests() {
		ArrayList<MaintenanceRequest> requests = new ArrayList<MaintenanceRequest>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select r.mre_id, r.eq_id, r.requestedBy, r.requestedOn, r.notes, "
				+ "r.projectID, r.mwo_id, r.approvedBy, r.approvedOn, r.rejected, r.rejectedReason, r.priority, e.EquipmentID, "
				+ "e.EquipmentDescription, e.EquipmentClassID, e.LastLocation, c.Description, q.EmployeeID, "
				+ "q.FirstName || ' ' || q.LastName, a.EmployeeID, a.FirstName || ' ' || a.LastName, p.ProjectName, "
				+ "w.workOrderNumber, m.EmployeeID, m.FirstName || ' ' || m.LastName, r.mit_id, i.description, i.onSite, i.workType "
				+ "from MaintenanceRequests r left join Equipment e on e.UniqueID = r.eq_id "
				+ "left join EquipmentClasses c on c.EquipmentClassID = e.EquipmentClassID "
				+ "left join Employees q on q.UniqueID = r.requestedBy left join Employees a on a.UniqueID = r.approvedBy "
				+ "left join Projects p on p.ProjectID = r.projectID left join MaintenanceWorkOrders w on w.mwo_id = r.mwo_id "
				+ "left join Employees m on m.UniqueID = w.emp_id left join MaintenanceItems i on i.mit_id = r.mit_id "
				+ "where r.rejected = ? and ifnull(r.mwo_id, ?) in (?, ?) order by r.requestedOn",
				new String[] { "0", "", "", MAINTENANCE_EMPTY_ID });
		try {
			while (c.moveToNext()) {
				String[] s = new String[c.getColumnCount()];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				requests.add(new MaintenanceRequest(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], c.getInt(9), s[10], s[11],
						s[12], s[13], s[14], s[15], s[16], s[17], s[18], s[19], s[20], s[21], c.getInt(22), s[23], s[24], s[25], s[26],
						c.getInt(27), s[28]));
			}
		} finally {
			c.close();
		}
		return requests;
	}

	public String PopulateProjectName(String projectID) {
		return MaintenanceValue("select ProjectName from Projects where ProjectID = ?", projectID == null ? "" : projectID);
	}

	/**
	 * The equipment with a tag whose renewal date is unknown, past or within the next 30 days,
	 * soonest first.
	 */
	public ArrayList<WOEquipment> PopulateTagRenewalEquipment() {
		Calendar due = Calendar.getInstance();
		due.add(Calendar.DATE, 30);
		return PopulateEquipment("where ifnull(TagNumber, ?) <> ? and substr(ifnull(TagRenewalDate, ?), 1, 10) <= ? "
				+ "order by TagRenewalDate, EquipmentID", "", "", "", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(due.getTime()));
	}

	/**
	 * The office's triggered maintenance items with their equipment, trigger and work order,
	 * oldest first; items reset or made a work order here (isTriggered 0) are left out.
	 */
	public ArrayList<TriggeredItem> PopulateTriggeredItems() {
		ArrayList<TriggeredItem> items = new ArrayList<TriggeredItem>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select t.mti_id, t.mtr_id, t.eq_id, t.triggeredOn, t.triggeredBy, "
				+ "t.triggerType, t.mwo_id, t.notes, e.EquipmentID, e.EquipmentDescription, e.EquipmentClassID, c.Description, "
				+ "b.FirstName || ' ' || b.LastName, r.triggerType, r.notes, r.workType, r.mit_id, w.status, e.TagNumber, "
				+ "e.TagRenewalDate, e.LastTriggerDate, t.isTriggered, t.triggeredDate, i.onSite, w.workOrderNumber, "
				+ "t.triggeredHours, e.LastTriggerHours from MaintenanceTriggeredItems t "
				+ "left join Equipment e on e.UniqueID = t.eq_id left join EquipmentClasses c on c.EquipmentClassID = e.EquipmentClassID "
				+ "left join Employees b on b.UniqueID = t.triggeredBy left join MaintenanceTriggers r on r.mtr_id = t.mtr_id "
				+ "left join MaintenanceWorkOrders w on w.mwo_id = t.mwo_id left join MaintenanceItems i on i.mit_id = r.mit_id "
				+ "where ifnull(t.isTriggered, ?) <> ? order by t.triggeredOn", new String[] { "1", "0" });
		try {
			while (c.moveToNext()) {
				String[] s = new String[23];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				items.add(new TriggeredItem(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7], s[8], s[9], s[10], s[11], s[12], s[13],
						s[14], s[15], s[16], s[17], s[18], s[19], s[20], s[21], s[22], c.getInt(23), c.getInt(24), c.getDouble(25),
						c.getDouble(26)));
			}
		} finally {
			c.close();
		}
		return items;
	}

	/**
	 * The parts on a work order, in the order they were put on it (taken-off parts left out).
	 */
	public ArrayList<WOPart> PopulateWorkOrderParts(String mwo_id) {
		ArrayList<WOPart> parts = new ArrayList<WOPart>();
		Cursor c = _helper.getReadableDatabase().rawQuery("select mpe_id, mpm_id, updatedOn, updatedBy, notes, mwo_id, type, "
				+ "quantity from MaintenancePartEntries where mwo_id = ? and quantity <> ? order by rowid",
				new String[] { mwo_id, "0" });
		try {
			while (c.moveToNext()) {
				String[] s = new String[7];
				for (int i = 0; i < s.length; i++) {
					s[i] = c.isNull(i) ? "" : c.getString(i);
				}
				parts.add(new WOPart(s[0], s[1], s[2], s[3], s[4], s[5], s[6], c.getDouble(7)));
			}
		} finally {
			c.close();
		}
		return parts;
	}

	/**
	 * Rejects a request with the mechanic's reason; approvedBy and approvedOn record who decided on
	 * the request and when.
	 */
	public void RejectMaintenanceRequestWorkOrder(String mre_id, String rejectedReason, String foremanUniqueID) {
		ContentValues values = new ContentValues();
		values.put("rejected", 1);
		values.put("rejectedReason", rejectedReason);
		values.put("approvedBy", foremanUniqueID);
		values.put("approvedOn", MaintenanceNow());
		UpdateMaintenanceRow("MaintenanceRequests", "mre_id", mre_id, values);
	}

	/**
	 * The item is no longer triggered, so PopulateTriggeredItems leaves it out.
	 */
	public void ResetTriggeredItem(String mti_id) {
		ContentValues values = new ContentValues();
		values.put("isTriggered", "0");
		UpdateMaintenanceRow("MaintenanceTriggeredItems", "mti_id", mti_id, values);
	}

	/**
	 * Sets one column of an equipment record ("" as null) and marks it to be sent: TransferOtherData
	 * sends the Equipment rows not sent yet to the office.
	 */
	private void SaveEquipmentValue(String eq_id, String column, String value) {
		ContentValues values = new ContentValues();
		values.put(column, value == null || value.isEmpty() ? null : value);
		UpdateMaintenanceRow("Equipment", "UniqueID", eq_id == null ? "" : eq_id, values);
	}

	public void SaveEquipmentClass(String eq_id, String equipmentClassID) {
		SaveEquipmentValue(eq_id, "EquipmentClassID", equipmentClassID);
	}

	public void SaveEquipmentDescription(String eq_id, String description) {
		SaveEquipmentValue(eq_id, "EquipmentDescription", description);
	}

	public void SaveEquipmentMake(String eq_id, String make) {
		SaveEquipmentValue(eq_id, "Make", make);
	}

	public void SaveEquipmentModel(String eq_id, String model) {
		SaveEquipmentValue(eq_id, "Model", model);
	}

	public void SaveEquipmentNotes(String eq_id, String notes) {
		SaveEquipmentValue(eq_id, "Notes", notes);
	}

	public void SaveEquipmentPurchase(String eq_id, String purchaseDate) {
		SaveEquipmentValue(eq_id, "PurchaseDate", purchaseDate);
	}

	public void SaveEquipmentRental(String eq_id, int rental) {
		SaveEquipmentValue(eq_id, "Rental", Integer.toString(rental));
	}

	public void SaveEquipmentRentalCompany(String eq_id, String vendorID) {
		SaveEquipmentValue(eq_id, "RentalCompany", vendorID);
	}

	public void SaveEquipmentRentalEndDate(String eq_id, String rentalEnd) {
		SaveEquipmentValue(eq_id, "RentalEnd", rentalEnd);
	}

	public void SaveEquipmentRentalPrice(String eq_id, String rentalRate) {
		SaveEquipmentValue(eq_id, "RentalRate", rentalRate);
	}

	public void SaveEquipmentRentalStartDate(String eq_id, String rentalStart) {
		SaveEquipmentValue(eq_id, "RentalStart", rentalStart);
	}

	public void SaveEquipmentRentalTerm(String eq_id, String rentalTerm) {
		SaveEquipmentValue(eq_id, "RentalTerm", rentalTerm);
	}

	/**
	 * The equipment record shows and edits the last meter reading as its starting meter, so both
	 * take the value.
	 */
	public void SaveEquipmentStartingMeter(String eq_id, String startingMeter) {
		SaveEquipmentValue(eq_id, "StartingMeter", startingMeter);
		SaveEquipmentValue(eq_id, "LastMeterReading", startingMeter);
	}

	public void SaveEquipmentStatus(String eq_id, String equipmentStatus) {
		SaveEquipmentValue(eq_id, "EquipmentStatus", equipmentStatus);
	}

	public void SaveEquipmentTag(String eq_id, String tagNumber) {
		SaveEquipmentValue(eq_id, "TagNumber", tagNumber);
	}

	public void SaveEquipmentTagRenewalDate(String eq_id, String tagRenewalDate) {
		SaveEquipmentValue(eq_id, "TagRenewalDate", tagRenewalDate);
	}

	public void SaveEquipmentVIN(String eq_id, String vin) {
		SaveEquipmentValue(eq_id, "VIN", vin);
	}

	public void SaveEquipmentWeight(String eq_id, String weight) {
		SaveEquipmentValue(eq_id, "Weight", weight);
	}

	public void SaveEquipmentYear(String eq_id, String yearManufactured) {
		SaveEquipmentValue(eq_id, "YearManufactured", yearManufactured);
	}

	/**
	 * Records that a trigger of the equipment (by its EquipmentID) was dealt with now: the date,
	 * and for a meter trigger (any type but "Date") the meter reading, from which the office
	 * counts to the next trigger.
	 */
	public void SetEquipmentLastTrigger(String equipmentID, String triggerType) {
		String eq_id = MaintenanceValue("select UniqueID from Equipment where EquipmentID = ?", equipmentID == null ? "" : equipmentID);
		SaveEquipmentValue(eq_id, "LastTriggerDate", MaintenanceNow());
		if (!"Date".equalsIgnoreCase(triggerType)) {
			SaveEquipmentValue(eq_id, "LastTriggerHours", MaintenanceValue("select LastMeterReading from Equipment where UniqueID = ?", eq_id));
		}
	}

	public void SetMaintenancePartDefaultUnitPrice(String foremanUniqueID, String mpm_id, String defaultUnitPrice) {
		ContentValues values = new ContentValues();
		values.put("defaultUnitPrice", defaultUnitPrice);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", foremanUniqueID);
		UpdateMaintenanceRow("MaintenanceParts", "mpm_id", mpm_id, values);
	}

	/**
	 * Approves a request with the work order made from it.
	 */
	public void SetMaintenanceRequestWorkOrder(String mre_id, String mwo_id, String foremanUniqueID) {
		ContentValues values = new ContentValues();
		values.put("mwo_id", mwo_id);
		values.put("approvedBy", foremanUniqueID);
		values.put("approvedOn", MaintenanceNow());
		UpdateMaintenanceRow("MaintenanceRequests", "mre_id", mre_id, values);
	}

	/**
	 * Sets a warranty expired (1) or active again (0), by the employee (EmployeeID) now.
	 */
	public void SetWarrantyExpired(String foremanID, String maw_id, int warrantyExpired) {
		ContentValues values = new ContentValues();
		values.put("warrantyExpired", warrantyExpired);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", GetUniqueIDFromEmployeeID(foremanID));
		UpdateMaintenanceRow("MaintenanceAssignedWarranties", "maw_id", maw_id, values);
	}

	public void SetWorkOrderPartNotes(String foremanUniqueID, String mpe_id, String notes) {
		ContentValues values = new ContentValues();
		values.put("notes", notes);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", foremanUniqueID);
		UpdateMaintenanceRow("MaintenancePartEntries", "mpe_id", mpe_id, values);
	}

	public void SetWorkOrderPartQuantity(String foremanUniqueID, String mpe_id, String quantity) {
		ContentValues values = new ContentValues();
		values.put("quantity", quantity);
		values.put("updatedOn", MaintenanceNow());
		values.put("updatedBy", foremanUniqueID);
		UpdateMaintenanceRow("MaintenancePartEntries", "mpe_id", mpe_id, values);
	}

	//endregion

	//region Maintenance time card

	/**
	 * One entry of the day's card per employee ({id, work class}) and new cost code of the project.
	 */
	public void AddSelectedProjectCostCodesToMaintenanceTimeCard(String diaryDate, String foremanID, String projectID, ArrayList<String[]> employeesAndClasses, ArrayList<String> costCodeIDs) {
		ArrayList<String[]> items = new ArrayList<String[]>();
		for (String costCodeID : costCodeIDs) {
			items.add(new String[] { ProjectCostCodeDataID(projectID, costCodeID), "ProjectCC" });
		}
		AddMaintenanceTimeCardEntries(diaryDate, foremanID, employeesAndClasses, items);
	}

	/**
	 * One entry of the day's card per employee ({id, work class}) and new work order, not sent yet.
	 */
	public void AddSelectedWorkOrdersToMaintenanceTimeCard(String diaryDate, String foremanID, ArrayList<String[]> selectedEmployees, ArrayList<String> selectedWorkOrders) {
		ArrayList<String[]> items = new ArrayList<String[]>();
		for (String mwo_id : selectedWorkOrders) {
			items.add(new String[] { mwo_id, "WorkOrder" });
		}
		AddMaintenanceTimeCardEntries(diaryDate, foremanID, selectedEmployees, items);
	}

	/**
	 * One entry of the day's card, not sent yet, per employee ({id, work class}) and item
	 * ({dataID, dataType}) that has none; the employee's entry with no item ("") goes once he has one.
	 */
	private void AddMaintenanceTimeCardEntries(String diaryDate, String foremanID, ArrayList<String[]> employees, ArrayList<String[]> items) {
		SQLiteDatabase db = _helper.getWritableDatabase();
		for (String[] employee : employees) {
			for (String[] item : items) {
				if (!item[0].isEmpty()) {
					db.delete("MaintenanceEmployeeTime", "entryDate = ? and foremanID = ? and employeeID = ? and dataID = ?",
							new String[] { diaryDate, foremanID, employee[0], "" });
				}
				if (PopulateRows("select 1 from MaintenanceEmployeeTime where entryDate = ? and foremanID = ? and employeeID = ? "
						+ "and dataID = ?", new String[] { diaryDate, foremanID, employee[0], item[0] }).length > 0) {
					continue;
				}
				ContentValues values = new ContentValues();
				values.put("UniqueID", UUID.randomUUID().toString());
				values.put("entryDate", diaryDate);
				values.put("employeeID", employee[0]);
				values.put("foremanID", foremanID);
				values.put("dataID", item[0]);
				values.put("dataType", item[1]);
				values.put("workClassification", employee[1]);
				values.put("Transmitted", 0);
				db.insert("MaintenanceEmployeeTime", null, values);
			}
		}
	}

	public void DeleteProjectCostCodeFromMaintenanceTimeCard(String diaryDate, String projectID, String costCodeID) {
		_helper.getWritableDatabase().delete("MaintenanceEmployeeTime", "entryDate = ? and dataID = ? and dataType = ?",
				new String[] { diaryDate, ProjectCostCodeDataID(projectID, costCodeID), "ProjectCC" });
	}

	public void DeleteWorkOrderFromMaintenanceTimeCard(String diaryDate, String mwo_id) {
		_helper.getWritableDatabase().delete("MaintenanceEmployeeTime", "entryDate = ? and dataID = ? and dataType = ?",
				new String[] { diaryDate, mwo_id, "WorkOrder" });
	}

	/**
	 * Puts the mechanic's open work orders not yet on the day's card on it, for the foreman alone
	 * when the card has nobody yet.
	 */
	public void GenerateMaintenanceTimeCard(String diaryDate, String foremanID) {
		ArrayList<String> workOrders = new ArrayList<String>(Arrays.asList((String[]) PopulateWorkOrderList(diaryDate, foremanID)[0]));
		workOrders.removeAll(GetMaintenanceTimeCardWorkOrders(diaryDate, foremanID));
		ArrayList<String[]> employees = new ArrayList<String[]>();
		for (String[] employee : GetMaintenanceTimeCardEmployees(diaryDate, foremanID)) {
			employees.add(new String[] { employee[0], EmployeeDefaultWorkClass(employee[0]) });
		}
		if (employees.isEmpty()) {
			employees.add(new String[] { foremanID, EmployeeDefaultWorkClass(foremanID) });
		}
		AddSelectedWorkOrdersToMaintenanceTimeCard(diaryDate, foremanID, employees, workOrders);
	}

	public String GetEmployeeIDFromMaintenanceTimeCard(String uniqueID) {
		return MaintenanceValue("select employeeID from MaintenanceEmployeeTime where UniqueID = ?", uniqueID);
	}

	public String GetEquipmentIDFromMaintenanceSelect(String selectedItem) {
		return GetEquipmentUniqueIDFromMaintenanceSelect(selectedItem);
	}

	/**
	 * {UniqueID, regular, overtime, double time, work class, equipment, mileage, per diem, notes,
	 * sent on} of the employee's entry for a work order or cost code of the day; null when none.
	 */
	public String[] GetMaintenanceEmployeeTimeEntriesData(String diaryDate, String employeeID, String dataID) {
		String[] rows = PopulateRows("select UniqueID, ifnull(regTime, 0), ifnull(otTime, 0), ifnull(dtTime, 0), workClassification, "
				+ "equipmentID, ifnull(mileage, 0), perDiem, notes, case when Transmitted = ? then ? else ifnull(transmittedOn, entryDate) end "
				+ "from MaintenanceEmployeeTime where entryDate = ? and employeeID = ? and dataID = ?",
				new String[] { "0", "", diaryDate, employeeID, dataID });
		return rows.length == 0 ? null : Utility.SplitString(rows[0]);
	}

	/**
	 * The work orders of the day's card, {mwo_id, "WorkOrder", number, equipment ID, equipment
	 * description, item}, by number, then its project cost codes, {dataID, "ProjectCC", project ID,
	 * cost code ID, cost code description, project name}.
	 */
	public ArrayList<String[]> GetMaintenanceTimeCardData(String diaryDate, String foremanID) {
		ArrayList<String[]> data = new ArrayList<String[]>();
		for (String row : PopulateRows("select distinct t.dataID, t.dataType, ifnull(w.workOrderNumber, c.ProjectID), "
				+ "ifnull(e.EquipmentID, c.CostCodeID), ifnull(e.EquipmentDescription, c.Description), ifnull(i.description, p.ProjectName) "
				+ "from MaintenanceEmployeeTime t left join MaintenanceWorkOrders w on w.mwo_id = t.dataID "
				+ "left join Equipment e on e.UniqueID = w.eq_id left join MaintenanceItems i on i.mit_id = w.mit_id "
				+ "left join CostCodes c on t.dataType = ? and c.ProjectID || ? || c.CostCodeID = t.dataID "
				+ "left join Projects p on p.ProjectID = c.ProjectID where t.entryDate = ? and t.foremanID = ? and t.dataID <> ? "
				+ "order by t.dataType desc, w.workOrderNumber, t.dataID", new String[] { "ProjectCC", "|", diaryDate, foremanID, "" })) {
			data.add(Utility.SplitString(row));
		}
		return data;
	}

	/**
	 * {EmployeeID, first name, last name} of the employees on the day's card, by name.
	 */
	public ArrayList<String[]> GetMaintenanceTimeCardEmployees(String diaryDate, String foremanID) {
		ArrayList<String[]> employees = new ArrayList<String[]>();
		for (String row : PopulateRows("select distinct t.employeeID, e.FirstName, e.LastName from MaintenanceEmployeeTime t "
				+ "left join Employees e on e.EmployeeID = t.employeeID where t.entryDate = ? and t.foremanID = ? "
				+ "order by e.LastName, e.FirstName", new String[] { diaryDate, foremanID })) {
			employees.add(Utility.SplitString(row));
		}
		return employees;
	}

	public ArrayList<String> GetMaintenanceTimeCardWorkOrders(String diaryDate, String foremanID) {
		return new ArrayList<String>(Arrays.asList(PopulateRows("select distinct dataID from MaintenanceEmployeeTime "
				+ "where entryDate = ? and foremanID = ? and dataType = ?", new String[] { diaryDate, foremanID, "WorkOrder" })));
	}

	/**
	 * The IDs of the project's cost codes on the day's maintenance card.
	 */
	public ArrayList<String> GetSelectedMaintenanceTimeProjectCostCodes(String diaryDate, String projectID) {
		String prefix = ProjectCostCodeDataID(projectID, "");
		return new ArrayList<String>(Arrays.asList(PopulateRows("select distinct substr(dataID, length(?) + 1) from MaintenanceEmployeeTime "
				+ "where entryDate = ? and dataType = ? and substr(dataID, 1, length(?)) = ?",
				new String[] { prefix, diaryDate, "ProjectCC", prefix, prefix })));
	}

	/**
	 * A project cost code's dataID on the maintenance card: "projectID|costCodeID".
	 */
	private static String ProjectCostCodeDataID(String projectID, String costCodeID) {
		return projectID + "|" + costCodeID;
	}

	/**
	 * The item of PopulateWorkClassSelectionForMaintenanceList ("ID - Description") of a work class.
	 */
	public String GetWorkClassForMaintenanceSelect(String description) {
		return MaintenanceValue("select WorkClassID || ' - ' || ifnull(Description, ?) from WorkClasses where Description = ?", "", description);
	}

	public String GetWorkClassIDFromMaintenanceSelect(String selectedItem) {
		return MaintenanceValue("select WorkClassID from WorkClasses where WorkClassID || ' - ' || ifnull(Description, ?) = ?", "",
				selectedItem == null ? "" : selectedItem);
	}

	public String PopulateEquipmentName(String equipmentID) {
		return PopulateEquipmentNameFromUniqueID(equipmentID == null ? "" : equipmentID);
	}

	/**
	 * The days (yyyy-MM-dd) the foreman has maintenance time entries on, sent or not yet sent.
	 */
	public String[] PopulateMaintenanceEntryDates(String foremanID, boolean transferred) {
		return PopulateRows("select distinct substr(entryDate, 1, 10) from MaintenanceEmployeeTime where foremanID = ? "
				+ "and Transmitted " + (transferred ? "<>" : "=") + " ? order by 1", new String[] { foremanID, "0" });
	}

	/**
	 * A project's cost codes, "ID~Description".
	 */
	public String[] PopulateProjectCostCodeSelectionList(String projectID) {
		return PopulateRows("select CostCodeID, Description from CostCodes where ProjectID = ? order by CostCodeID", new String[] { projectID });
	}

	public String PopulateWorkClassDescription(String workClassID) {
		return MaintenanceValue("select Description from WorkClasses where WorkClassID = ?", workClassID == null ? "" : workClassID);
	}

	public String[] PopulateWorkClassSelectionForMaintenanceList() {
		return PopulateRows("select WorkClassID || ' - ' || ifnull(Description, ?) from WorkClasses order by Description", new String[] { "" });
	}

	/**
	 * {ids, names} of the work orders the mechanic is assigned to or helps on, not completed.
	 */
	public Object[] PopulateWorkOrderList(String diaryDate, String foremanID) {
		String uniqueID = MaintenanceValue("select UniqueID from Employees where EmployeeID = ?", foremanID);
		return MaintenanceLists("select w.mwo_id, ? || w.workOrderNumber || ? || ifnull(e.EquipmentID, ?) || ? || ifnull(i.description, ?) "
				+ "from MaintenanceWorkOrders w left join Equipment e on e.UniqueID = w.eq_id left join MaintenanceItems i on i.mit_id = w.mit_id "
				+ "where (w.emp_id = ? or w.mwo_id in (select mwo_id from MaintenanceWorkOrderMechanics where emp_id = ? and removed = ?)) "
				+ "and ifnull(w.status, ?) <> ? order by w.workOrderNumber",
				"WO# ", " - ", "", " ", "", uniqueID, uniqueID, "0", "", "Completed");
	}

	public void SaveMaintenanceTime(String uniqueID, double regTime, double otTime, double dtTime) {
		ContentValues values = new ContentValues();
		values.put("regTime", regTime);
		values.put("otTime", otTime);
		values.put("dtTime", dtTime);
		UpdateMaintenanceRow("MaintenanceEmployeeTime", "UniqueID", uniqueID, values);
	}

	/**
	 * Sets one of the employee's day values on every entry of the employee's day, as the card shows
	 * it once per employee.
	 */
	private void SaveMaintenanceTimeCardEmployeeValue(String uniqueID, String column, Object value) {
		_helper.getWritableDatabase().execSQL("update MaintenanceEmployeeTime set " + column + " = ?, Transmitted = ? where "
				+ "employeeID = (select employeeID from MaintenanceEmployeeTime where UniqueID = ?) and "
				+ "entryDate = (select entryDate from MaintenanceEmployeeTime where UniqueID = ?) and "
				+ "foremanID = (select foremanID from MaintenanceEmployeeTime where UniqueID = ?)",
				new Object[] { value, 0, uniqueID, uniqueID, uniqueID });
	}

	public void SaveMaintenanceTimeCardEmployeeEquipmentID(String uniqueID, String equipmentID) {
		SaveMaintenanceTimeCardEmployeeValue(uniqueID, "equipmentID", equipmentID);
	}

	public void SaveMaintenanceTimeCardEmployeeMileage(String uniqueID, double mileage) {
		SaveMaintenanceTimeCardEmployeeValue(uniqueID, "mileage", mileage);
	}

	public void SaveMaintenanceTimeCardEmployeeNotes(String uniqueID, String notes) {
		SaveMaintenanceTimeCardEmployeeValue(uniqueID, "notes", notes);
	}

	public void SaveMaintenanceTimeCardEmployeePerDiem(String uniqueID, boolean perDiem) {
		SaveMaintenanceTimeCardEmployeeValue(uniqueID, "perDiem", perDiem ? 1 : 0);
	}

	public void SaveMaintenanceTimeCardEmployeeSignature(String foremanID, String diaryDate, byte[] signature) {
		ContentValues values = new ContentValues();
		values.put("foremanID", foremanID);
		values.put("entryDate", diaryDate);
		values.put("signature", signature);
		values.put("Transmitted", 0);
		_helper.getWritableDatabase().insertWithOnConflict("MaintenanceTimeCardSignatures", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void SaveMaintenanceTimeCardEmployeeWorkClassID(String uniqueID, String workClassID) {
		SaveMaintenanceTimeCardEmployeeValue(uniqueID, "workClassification", workClassID);
	}

	/**
	 * Sends the day's signature not sent yet through SaveMaintenanceEmployeeTimeSignature, then the
	 * day's time card entries not sent yet, stamped with the time of sending, through
	 * FMPMaintenanceEmployeeTimeTransferData.
	 */
	public DataTransferResult TransferDataMaintenanceEmployeeTime(String diaryDate, String foremanID) throws Exception {
		WebServices webServices = new WebServices((Activity) _parent);
		SQLiteDatabase db = _helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("select signature from MaintenanceTimeCardSignatures where foremanID = ? and entryDate = ? and Transmitted = ?",
				new String[] { foremanID, diaryDate, "0" });
		try {
			if (cursor.moveToFirst() && webServices.SaveMaintenanceEmployeeTimeSignature(foremanID, diaryDate, cursor.getBlob(0))) {
				db.execSQL("update MaintenanceTimeCardSignatures set Transmitted = ? where foremanID = ? and entryDate = ?",
						new Object[] { 1, foremanID, diaryDate });
			}
		} finally {
			cursor.close();
		}
		db.execSQL("update MaintenanceEmployeeTime set transmittedOn = ? where entryDate = ? and foremanID = ? and Transmitted = ?",
				new Object[] { MaintenanceNow(), diaryDate, foremanID, 0 });
		String[] result = TransferTables(webServices::FMPMaintenanceEmployeeTimeTransferData, " and entryDate = ? and foremanID = ?",
				new String[] { diaryDate, foremanID }, "MaintenanceEmployeeTime");
		if (result == null) {
			return new DataTransferResult(new String[0], true, true);
		}
		boolean success = result.length > 0 && result[0].equals("Success:True");
		return new DataTransferResult(success ? new String[0] : result, false, success);
	}

	//endregion
}
