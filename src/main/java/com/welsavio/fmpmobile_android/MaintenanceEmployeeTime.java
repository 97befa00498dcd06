/*
 * Holds one employee's time entry for maintenance work as plain mutable fields, and lets Android
 * pass it between components as a Parcelable. Text values, including the three date fields, are
 * kept as strings with no parsing. Hours and mileage are doubles, and perDiem,
 * respiratoryProtection and untransmit are ints. The value constructor, the Parcel constructor and
 * writeToParcel share one fixed field order, and that order alone ties a written parcel to the
 * object read back.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

class MaintenanceEmployeeTime implements Parcelable {
	private String uniqueID;
	private String employeeID;
	private String workClassification;
	private String notes;
	private String approvedBy;
	private String equipmentID;
	private String foremanID;
	private String dataID;
	private String dataType;
	/**
	 * Dates are opaque strings here; nothing in this class parses or compares them, so callers'
	 * formats are kept as given.
	 */
	private String entryDate;
	private String approvedOn;
	private String transmittedOn;
	/**
	 * Hours and mileage are doubles, so fractional values such as 1.5 survive a round trip through
	 * the parcel unchanged.
	 */
	private double regularTime;
	private double overTime;
	private double doubleTime;
	private double mileage;
	private int perDiem;
	private int respiratoryProtection;
	private int untransmit;
	

	/**
	 * Arguments are positional, and their order differs from the field declarations: it follows
	 * the parcel order, with workClassification and notes placed between overtime and double time.
	 * Many neighbouring parameters share a type, so swapping two strings or two doubles still
	 * compiles; callers must match this list exactly.
	 */
	public MaintenanceEmployeeTime(String uniqueID, String entryDate, String employeeID, double regTime, double otTime, String workClassification, String notes, double dtTime, double mileage, int perDiem, int respProt, int untransmit, String approvedOn, String approvedBy, String equipmentID, String foremanID, String dataID, String dataType, String transmittedOn) {
		this.uniqueID = uniqueID;
		this.entryDate = entryDate;
		this.employeeID = employeeID;
		this.regularTime = regTime;
		this.overTime = otTime;
		this.workClassification = workClassification;
		this.notes = notes;
		this.doubleTime = dtTime;
		this.mileage = mileage;
		this.perDiem = perDiem;
		this.respiratoryProtection = respProt;
		this.untransmit = untransmit;
		this.approvedOn = approvedOn;
		this.approvedBy = approvedBy;
		this.equipmentID = equipmentID;
		this.foremanID = foremanID;
		this.dataID = dataID;
		this.dataType = dataType;
		this.transmittedOn = transmittedOn;
	}

	/**
	 * Reads values in exactly the order writeToParcel wrote them, because a parcel carries no
	 * field names. For example, reading notes before workClassification would swap the two texts.
	 * Moving a readDouble ahead of a readString would misread every value after it.
	 */
	protected MaintenanceEmployeeTime(Parcel in) {
		uniqueID = in.readString();
		entryDate = in.readString();
		employeeID = in.readString();
		regularTime = in.readDouble();
		overTime = in.readDouble();
		workClassification = in.readString();
		notes = in.readString();
		doubleTime = in.readDouble();
		mileage = in.readDouble();
		perDiem = in.readInt();
		respiratoryProtection = in.readInt();
		untransmit = in.readInt();
		approvedOn = in.readString();
		approvedBy = in.readString();
		equipmentID = in.readString();
		foremanID = in.readString();
		dataID = in.readString();
		dataType = in.readString();
		transmittedOn = in.readString();
	}

	/**
	 * Writes every field in the same order the Parcel constructor reads them, so a new field must
	 * go in at the same place in both methods. The flags argument is not used. Null strings are
	 * allowed, since Parcel.writeString writes null and readString returns it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uniqueID);
		dest.writeString(entryDate);
		dest.writeString(employeeID);
		dest.writeDouble(regularTime);
		dest.writeDouble(overTime);
		dest.writeString(workClassification);
		dest.writeString(notes);
		dest.writeDouble(doubleTime);
		dest.writeDouble(mileage);
		dest.writeInt(perDiem);
		dest.writeInt(respiratoryProtection);
		dest.writeInt(untransmit);
		dest.writeString(approvedOn);
		dest.writeString(approvedBy);
		dest.writeString(equipmentID);
		dest.writeString(foremanID);
		dest.writeString(dataID);
		dest.writeString(dataType);
		dest.writeString(transmittedOn);
	}

	/**
	 * Zero means the parcel holds no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Android finds this field by its exact name when unparcelling, so it must stay public, static
	 * and named CREATOR.
	 */
	public static final Creator<MaintenanceEmployeeTime> CREATOR = new Creator<MaintenanceEmployeeTime>() {
		@Override
		public MaintenanceEmployeeTime createFromParcel(Parcel in) {
			return new MaintenanceEmployeeTime(in);
		}

		@Override
		public MaintenanceEmployeeTime[] newArray(int size) {
			// Returns an array of the given size with every slot null, for the framework to fill.
			return new MaintenanceEmployeeTime[size];
		}
	};

	/**
	 * The accessors read and write fields directly; setters accept null and any number, including
	 * negatives, without checks.
	 */
	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public String getEmployeeID() {
		return employeeID;
	}

	public void setEmployeeID(String empID) {
		this.employeeID = empID;
	}

	public String getWorkClassification() {
		return workClassification;
	}

	public void setWorkClassification(String wc) {
		this.workClassification = wc;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getApprovedBy() {
		return approvedBy;
	}

	public void setApprovedBy(String approvedBy) {
		this.approvedBy = approvedBy;
	}

	public String getEquipmentID() { return this.equipmentID; }

	public void setEquipmentID(String equipID) { this.equipmentID = equipID; }

	public String getForemanID() {
		return foremanID;
	}

	public void setForemanID(String foremanID) {
		this.foremanID = foremanID;
	}

	public String getDataID() {
		return dataID;
	}

	public void setDataID(String dataID) {
		this.dataID = dataID;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getEntryDate() { return entryDate; }

	public void setEntryDate(String entryDate) { this.entryDate = entryDate; }

	public String getApprovedOn() { return approvedOn; }

	public void setApprovedOn(String approvedOn) { this.approvedOn = approvedOn; }

	public String getTransmittedOn() { return transmittedOn; }

	public void setTransmittedOn(String transmittedOn) { this.transmittedOn = transmittedOn; }

	public double getRegularTime() {
		return regularTime;
	}

	public void setRegularTime(double regularTime) {
		this.regularTime = regularTime;
	}

	public double getOverTime() {
		return overTime;
	}

	public void setOverTime(double overTime) {
		this.overTime = overTime;
	}

	public double getDoubleTime() {
		return doubleTime;
	}

	public void setDoubleTime(double doubleTime) {
		this.doubleTime = doubleTime;
	}

	public double getMileage() {
		return mileage;
	}

	public void setMileage(double mileage) {
		this.mileage = mileage;
	}

	public int getPerDiem() {
		return perDiem;
	}

	public void setPerDiem(int perDiem) {
		this.perDiem = perDiem;
	}

	public int getRespiratoryProtection() {
		return respiratoryProtection;
	}

	public void setRespiratoryProtection(int respiratoryProtection) {
		this.respiratoryProtection = respiratoryProtection;
	}

	public int getUntransmit() { return untransmit; }

	public void setUntransmit(int untransmit) { this.untransmit = untransmit; }

	/**
	 * Lists fields in declaration order, not parcel order, and prints null fields as null.
	 */
	@Override
	public String toString() {
		return "MaintenanceEmployeeTime{" +
				"uniqueID='" + uniqueID + '\'' +
				", employeeID='" + employeeID + '\'' +
				", workClassification='" + workClassification + '\'' +
				", notes='" + notes + '\'' +
				", approvedBy='" + approvedBy + '\'' +
				", equipmentID='" + equipmentID + '\'' +
				", foremanID='" + foremanID + '\'' +
				", dataID='" + dataID + '\'' +
				", dataType='" + dataType + '\'' +
				", entryDate='" + entryDate + '\'' +
				", approvedOn='" + approvedOn + '\'' +
				", transmittedOn='" + transmittedOn + '\'' +
				", regularTime=" + regularTime +
				", overTime=" + overTime +
				", doubleTime=" + doubleTime +
				", mileage=" + mileage +
				", perDiem=" + perDiem +
				", respiratoryProtection=" + respiratoryProtection +
				", untransmit=" + untransmit +
				'}';
	}
}
