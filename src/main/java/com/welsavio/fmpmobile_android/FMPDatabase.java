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
			"ImageFile BLOB", "ImageDate TEXT", "ImageTakenOn TEXT", "ImageLatitudeDegrees REAL",
			"ImageLatitudeMinutes REAL", "ImageLatitudeSeconds REAL", "ImageLongitudeDegrees REAL",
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
		{ "FormFieldGroups", "GroupID TEXT PRIMARY KEY", "FormID TEXT", "GroupName TEXT", "SortOrder INTEGER" },
		{ "FormFields", "FormFieldID TEXT PRIMARY KEY", "FormID TEXT", "GroupID TEXT", "FieldType TEXT", "Label TEXT",
			"Instructions TEXT", "Required INTEGER NOT NULL DEFAULT 0", "RequiredMessage TEXT", "Settings TEXT",
			"SortOrder INTEGER" },
		{ "FormEntries", "FormEntryID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "FormID TEXT", "ListItem TEXT",
			"Copied INTEGER NOT NULL DEFAULT 0", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "FormFieldEntries", "FormFieldEntryID TEXT PRIMARY KEY", "FormEntryID TEXT", "FormFieldID TEXT",
			"Value TEXT", "FieldAttributes TEXT", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "FormFieldImageEntries", "ImageID TEXT PRIMARY KEY", "FormFieldEntryID TEXT", "ImageDescription TEXT",
			"ImageFile BLOB", "ImageDate TEXT", "ImageTakenOn TEXT", "ImageLatitudeDegrees REAL",
			"ImageLatitudeMinutes REAL", "ImageLatitudeSeconds REAL", "ImageLongitudeDegrees REAL",
			"ImageLongitudeMinutes REAL", "ImageLongitudeSeconds REAL", "Transmitted INTEGER NOT NULL DEFAULT 0" },
		{ "Documents", "DocumentID TEXT PRIMARY KEY", "Description TEXT", "Extension TEXT", "Category TEXT",
			"RequireSignature INTEGER NOT NULL DEFAULT 0" },
		{ "ProjectRequiredDocuments", "ProjectID TEXT", "DocumentID TEXT", "PRIMARY KEY (ProjectID, DocumentID)" },
		{ "DocumentEntries", "DocumentEntryID TEXT PRIMARY KEY", "DailyDiaryID TEXT", "DocumentID TEXT", "Notes TEXT",
			"Completed INTEGER NOT NULL DEFAULT 0", "Transmitted INTEGER NOT NULL DEFAULT 0" },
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
			"AcknowledgedDate TEXT", "PickedUpDate TEXT", "CompletedDate TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
		{ "EquipmentMoveRequests", "UniqueID TEXT PRIMARY KEY", "ProjectID TEXT", "EquipmentClassID TEXT",
			"EquipmentClass TEXT", "DateNeeded TEXT", "Notes TEXT", "RequestedOn TEXT", "RequestedBy TEXT",
			"EquipmentID TEXT", "ScheduledDate TEXT", "MoveStatus INTEGER NOT NULL DEFAULT 0",
			"MoveAcknowledgedDate TEXT", "MovePickedUpDate TEXT", "MoveCompletedDate TEXT", "MoveNotes TEXT",
			"Transmitted INTEGER NOT NULL DEFAULT 1" },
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

	public void AddDailyDiaryEntry(String dailyDiaryID, String entryType, String entry, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddDiaryImage(String dailyDiaryID, Uri imageUri, String diaryDate, boolean highQuality, Location location) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] CheckDocumentsNotCompleted(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] CheckDocumentsNotSigned(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] CheckFormsMissingRequiredFields(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean CheckNoCostCodes(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] CheckNoOperator(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] CheckNoWorkClasses(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteDailyDiaryEntry(String dailyDiaryID, String entryType, int row) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteDailyDiaryImage(String imageID, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteDay(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean DocumentsEntered(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public int DocumentsRemaining(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * An image (project, material or change-order image, diary image or form image) scaled down to
	 * fit width x height. An image that came from the office has no picture here yet: it is
	 * fetched from the office then, and kept. Null when there is no such image.
	 */
	public Bitmap GetImage(String imageID, int width, int height) throws Exception {
		String[] tables = { "Images", "DailyDiaryImages", "FormFieldImageEntries" };
		byte[] image = null;
		for (int t = 0; t < tables.length && image == null; t++) {
			Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageFile from " + tables[t] + " where ImageID = ?",
					new String[] { imageID });
			boolean found;
			try {
				found = cursor.moveToFirst();
				image = found ? cursor.getBlob(0) : null;
			} finally {
				cursor.close();
			}
			if (found && image == null) {
				WebServices webServices = new WebServices((Activity) _parent);
				image = t == 0 ? webServices.GetImage(imageID)
						: t == 1 ? webServices.GetDailyDiaryImage(imageID) : webServices.GetFormFieldImage(imageID);
				if (image == null || image.length == 0) {
					return null;
				}
				_helper.getWritableDatabase().execSQL("update " + tables[t] + " set ImageFile = ? where ImageID = ?",
						new Object[] { image, imageID });
			}
		}
		if (image == null) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(image, 0, image.length, options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		while (width > 0 && height > 0
				&& (options.outWidth / (options.inSampleSize * 2) >= width || options.outHeight / (options.inSampleSize * 2) >= height)) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeByteArray(image, 0, image.length, options);
	}

	public int GetSelectedCount(String dailyDiaryID, String tableName) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean HasTransferredForms(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void HideDiaryEntry(String entryType, String entry, boolean hide) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * The diary's transferred flags, "diary~time card~quantities~materials" ("1" when sent); "" when
	 * there is no such diary.
	 */
	public String PopulateDailyDiary(String dailyDiaryID) {
		String[] diary = PopulateRows("select DiaryTransferred, TimeCardTransferred, QuantitiesTransferred, MaterialsTransferred "
				+ "from DailyDiary where DailyDiaryID = ?", new String[] { dailyDiaryID });
		return diary.length == 0 ? "" : diary[0];
	}

	public String PopulateDailyDiaryDetail(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDailyDiaryEntries(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ImageInfo[] PopulateDailyDiaryImages(String dailyDiaryID, int width, int height) throws Exception {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDayTypes() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDiaryDates(boolean serverDates) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateGroundConditions() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateMaterialSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulatePreviousDiaryEntries(String entryType, boolean hidden) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * ID, name, address, city, state, zip, phone and notes of a project; null when it is unknown.
	 */
	public String[] PopulateProjectInfo(String projectID) {
		return PopulateFields("select ProjectID, ProjectName, Address, City, State, Zip, PhoneNumber, Notes from Projects "
				+ "where ProjectID = ?", new String[] { projectID });
	}

	public String[] PopulateWeatherConditions() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveDailyDiaryDetailGeneral(String dailyDiaryID, String detail, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveDailyDiaryDetailNotes(String dailyDiaryID, String notes, String diaryDate) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * True when the table holds a row of the diary.
	 */
	public boolean TableHasDiaryData(String dailyDiaryID, String tableName) {
		return PopulateRows("select 1 from " + tableName + " where DailyDiaryID = ? limit 1", new String[] { dailyDiaryID }).length > 0;
	}

	/**
	 * True when the table holds a row of the diary whose value (an expression of its columns) is
	 * not 0.
	 */
	public boolean TableHasDiaryData(String dailyDiaryID, String tableName, String valueExpression) {
		return PopulateRows("select 1 from " + tableName + " where DailyDiaryID = ? and coalesce(" + valueExpression
				+ ", 0) <> 0 limit 1", new String[] { dailyDiaryID }).length > 0;
	}

	public String[] TransferData(String diaryDate, boolean transferDiary, boolean transferTimeCard, boolean transferQuantities, boolean transferMaterials, boolean transferDocuments, byte[] electronicSignature) {
		throw new UnsupportedOperationException("not written yet");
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
		throw new UnsupportedOperationException("not written yet");
	}

	public void UpdateDailyDiaryImage(String imageID, byte[] imageFile) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void UpdateDailyDiaryImageDescription(String imageID, String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void UpdateImage(String imageID, byte[] imageFile) {
		throw new UnsupportedOperationException("not written yet");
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

	public void SetEquipmentAvailable(String equipmentID, boolean available) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void TimeCardAddEquipmentFromProject(String dailyDiaryID, String diaryDate, String projectID) {
		throw new UnsupportedOperationException("not written yet");
	}

	/**
	 * True when the diary's time card holds an employee or a piece of equipment.
	 */
	public boolean TimeCardExists(String dailyDiaryID) {
		return TableHasDiaryData(dailyDiaryID, "TimeCardEmployees") || TableHasDiaryData(dailyDiaryID, "TimeCardEquipment");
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

	public String[] PopulateEquipmentClasses() {
		throw new UnsupportedOperationException("not written yet");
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

	public void AddAttendeesFromTimeCard(String dailyDiaryID, String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddDocumentEntry(String dailyDiaryID, String diaryDate, String documentID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddFormEntry(String dailyDiaryID, String diaryDate, String formID, String listItem, boolean copied) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void AddImageFormFieldImageEntries(Uri imageUri, boolean applyTimeStamp, Location location, String currentLocation) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean CheckAlwaysShowNotes(String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean CheckDocumentSigned(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean CheckForFormFieldImageEntries(String formFieldEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] CheckFormMissingRequiredFields(String dailyDiaryID, String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean CheckForSignatureEntries(String formFieldEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteDocumentAttendee(String documentEntryID, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteImageFormFieldImageEntries(String imageID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean DocumentEntryIsWriteable(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String FormFirstLineType(String formID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public byte[] GetDocumentSignature(String documentEntryID, String employeeID, boolean transmitted) {
		throw new UnsupportedOperationException("not written yet");
	}

	public int GetTimeCardEmployeeCount(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateCostCodeNameList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDistributionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDocumentAttendeeNames(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDocumentAttendees(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDocumentEntry(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDocumentForemanName(String documentEntryID, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateDocumentSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEmployeeNameList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEquipmentNameList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateFormEntry(String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateFormFieldEntries(String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateFormFieldEntry(String formFieldEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateFormFieldGroupEntries(String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateFormSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ImageInfo[] PopulateImageFieldImageList(String formFieldEntryID, boolean preload) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateMaterialNameList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulatePreviousFormEntryDates(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateProjectNameList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateSelectedCostCodes(String dailyDiaryID, boolean formatted) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateSelectedEmployees(String dailyDiaryID, boolean formatted) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateSelectedEquipment(String dailyDiaryID, boolean formatted) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Vector<String> PopulateSelectedForms(String dailyDiaryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateSelectedMaterials(String dailyDiaryID, boolean formatted) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateVendorNameList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public void RemoveDocument(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void RemoveForm(String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveAdvancedCheckboxAttributes(String formFieldEntryID, String attributes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveDocumentAttendee(String documentEntryID, String employeeID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveDocumentNotes(String documentEntryID, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveFormFieldEntries(String formFieldEntryID, String value) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SaveFormFieldEntriesFieldAttributes(String formFieldEntryID, String fieldAttributes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void SetDocumentCompleted(String documentEntryID, boolean completed) {
		throw new UnsupportedOperationException("not written yet");
	}

	public boolean SignatureRequirementMet(String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] TransferDocumentEntry(String diaryDate, String documentEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] TransferFormEntry(String diaryDate, String formEntryID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void UpdateImageDescriptionFormFieldImageEntries(String imageID, String description) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void VerifyDailyDiaryRecordExists(String dailyDiaryID, String diaryDate, boolean transmitted) {
		throw new UnsupportedOperationException("not written yet");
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
	 * The columns of the first row of a query, null as ""; null when there is no row.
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
		ContentValues values = new ContentValues();
		values.put("ImageID", java.util.UUID.randomUUID().toString());
		values.put("ImageType", imageType);
		values.put("ParentID", parentID.equals("") && imageType.equals("Project") ? SelectedProjectID() : parentID);
		values.put("ImageDescription", "");
		values.put("ImageFile", Utility.ResizeAndRotateImage(picture, highQuality, rotation));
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
	 * A coordinate split into whole degrees (carrying the sign), whole minutes and seconds: 41.5
	 * gives 41, 30, 0 and -73.9 gives -73, 54, 0.
	 */
	private static double[] DegreesMinutesSeconds(double coordinate) {
		double value = Math.abs(coordinate);
		double degrees = Math.floor(value);
		double minutes = Math.floor((value - degrees) * 60);
		double seconds = ((value - degrees) * 60 - minutes) * 60;
		return new double[] { Math.signum(coordinate) * degrees, minutes, seconds };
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
		Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageID, ImageType, ImageDescription, ImageFile, "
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
				ImageInfo image = new ImageInfo(cursor.getString(0), cursor.getString(1),
						cursor.isNull(2) ? "" : cursor.getString(2), cursor.getBlob(3),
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
		_helper.getWritableDatabase().execSQL("update Images set ImageDescription = ? where ImageID = ?",
				new Object[] { description, imageID });
	}

	/**
	 * Sends one image to the office (UploadImage) and marks it sent. False when it could not be
	 * sent; the foreman's logout faults are handled here.
	 */
	public boolean UploadImage(String imageID) {
		try {
			Cursor cursor = _helper.getReadableDatabase().rawQuery("select ImageID, ImageType, ImageDescription, ImageFile, "
					+ "ImageDate, ParentID, ImageTakenOn, ImageLatitudeDegrees, ImageLatitudeMinutes, ImageLatitudeSeconds, "
					+ "ImageLongitudeDegrees, ImageLongitudeMinutes, ImageLongitudeSeconds from Images where ImageID = ?",
					new String[] { imageID });
			ImageInfo image;
			String[] place = new String[6];
			String takenOn;
			try {
				if (!cursor.moveToFirst() || cursor.isNull(3)) {
					return false;
				}
				image = new ImageInfo(cursor.getString(0), cursor.getString(1), cursor.isNull(2) ? "" : cursor.getString(2),
						cursor.getBlob(3), cursor.getString(4), cursor.isNull(5) ? "" : cursor.getString(5), false);
				takenOn = cursor.isNull(6) ? "" : cursor.getString(6);
				for (int i = 0; i < place.length; i++) {
					place[i] = cursor.isNull(7 + i) ? "" : cursor.getString(7 + i);
				}
			} finally {
				cursor.close();
			}

			if (!new WebServices((Activity) _parent).UploadImage(image, takenOn, place[0], place[1], place[2], place[3],
					place[4], place[5])) {
				return false;
			}
			_helper.getWritableDatabase().execSQL("update Images set Transmitted = ? where ImageID = ?",
					new Object[] { 1, imageID });
			return true;
		} catch (Exception e) {
			Utility.HandleException((Activity) _parent, e, "uploading image", false);
			return false;
		}
	}

	//endregion

	//region Project equipment, dispatch and haul

	public void AddEquipmentRequest(String equipmentClass, String dateNeeded, String notes) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DeleteEquipmentMoveRequest(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void DropOffMaterialMove(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public ScheduledMaterialMove GetScheduledMaterialMove(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void HaulUndo(String uniqueID, int moveStatus) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void IncrementMoveStatus(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void PickUpMaterialMove(String uniqueID, String quantity) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Vector<String> PopulateAvailableEquipment() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateAvailableEquipmentSelectionList() {
		throw new UnsupportedOperationException("not written yet");
	}

	public Hashtable<String,byte[]> PopulateEquipmentClassIcons() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEquipmentMoveDetail(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public Vector<String> PopulateEquipmentMoveRequests() {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateEquipmentMoves() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<MaterialMoveDetail> PopulateMaterialMoveDetail(String foremanID, String materialMoveID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public String[] PopulateProjectEquipment() {
		throw new UnsupportedOperationException("not written yet");
	}

	public ArrayList<ScheduledMaterialMove> PopulateScheduledMaterialMoves(String foremanID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void ResetMoveStatus(String uniqueID) {
		throw new UnsupportedOperationException("not written yet");
	}

	public void StartMaterialMove(String materialMoveID, String foremanID) {
		throw new UnsupportedOperationException("not written yet");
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
