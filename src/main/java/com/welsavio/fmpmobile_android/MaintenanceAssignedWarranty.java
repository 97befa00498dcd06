/*
 * Holds one warranty record tied to a piece of equipment as a flat set of strings, two doubles and
 * an int, and lets Android pass it between components by flattening it into a Parcel. Objects come
 * from the public constructor or from CREATOR, which calls the Parcel constructor. writeToParcel
 * and that constructor must visit the fields in exactly the same order and with the same types,
 * since a Parcel carries no field names. The getters and setters read and replace single fields
 * with no checks, and toString prints every field.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Mutable value object with no validation: any String may be null, and dates, duration and
 * identifiers are kept as unparsed text in whatever format the caller supplied.
 */
class MaintenanceAssignedWarranty implements android.os.Parcelable {
    String uniqueID;
    String equipmentID;
    String equipmentDescription;
    String warrantyDescription;
    String warrantyType;
    String startDate;
    String expirationDate;
    String warrantyNotes;
    String equipmentClassID;
    String purchaseDate;
    String maintenanceWarrantyNotes;
    String duration;
    String vendorID;
    String vendorName;
    String maw_id;
    String eq_id;
    String mwa_id;
    String createdOn;
    String createdBy;
    String updatedOn;
    String updatedBy;
    /**
     * Both meter values are written and read as doubles in the Parcel, so changing either type
     * here means changing the matching writeDouble and readDouble calls together.
     */
    double milesHours;
    double lastMeterReading;
    /**
     * Kept as a raw int and round-tripped unchanged; this class gives no meaning to any particular
     * value.
     */
    int warrantyExpired;

    /**
     * Parameter order differs from field declaration order: milesHours and lastMeterReading come
     * right after expirationDate, so callers passing positional arguments must follow this list,
     * not the field list. Values are stored as given, with no checks.
     */
    public MaintenanceAssignedWarranty(String uniqueID, String equipmentID, String equipmentDescription, String warrantyDescription, String warrantyType, String startDate, String expirationDate, double milesHours, double lastMeterReading, String warrantyNotes, String equipmentClassID, String purchaseDate, String maintenanceWarrantyNotes, String duration, String vendorID, String vendorName, String maw_id, String eq_id, String mwa_id, String createdOn, String createdBy, String updatedOn, String updatedBy, int warrantyExpired) {
        this.uniqueID = uniqueID;
        this.equipmentID = equipmentID;
        this.equipmentDescription = equipmentDescription;
        this.warrantyDescription = warrantyDescription;
        this.warrantyType = warrantyType;
        this.startDate = startDate;
        this.expirationDate = expirationDate;
        this.milesHours = milesHours;
        this.lastMeterReading = lastMeterReading;
        this.warrantyNotes = warrantyNotes;
        this.equipmentClassID = equipmentClassID;
        this.purchaseDate = purchaseDate;
        this.maintenanceWarrantyNotes = maintenanceWarrantyNotes;
        this.duration = duration;
        this.vendorID = vendorID;
        this.vendorName = vendorName;
        this.maw_id = maw_id;
        this.eq_id = eq_id;
        this.mwa_id = mwa_id;
        this.createdOn = createdOn;
        this.createdBy = createdBy;
        this.updatedOn = updatedOn;
        this.updatedBy = updatedBy;
        this.warrantyExpired = warrantyExpired;
    }

    /**
     * Rebuilds an instance by reading back the sequence writeToParcel wrote. Each read consumes
     * the next value, so reading a field out of turn or with a different type shifts every later
     * field. For example, swapping the two readDouble calls would silently exchange milesHours and
     * lastMeterReading with no error.
     */
    protected MaintenanceAssignedWarranty(Parcel in) {
        uniqueID = in.readString();
        equipmentID = in.readString();
        equipmentDescription = in.readString();
        warrantyDescription = in.readString();
        warrantyType = in.readString();
        startDate = in.readString();
        expirationDate = in.readString();
        // The two doubles follow expirationDate here because writeToParcel writes them in the same
        // slot.
        milesHours = in.readDouble();
        lastMeterReading = in.readDouble();
        warrantyNotes = in.readString();
        equipmentClassID = in.readString();
        purchaseDate = in.readString();
        maintenanceWarrantyNotes = in.readString();
        duration = in.readString();
        vendorID = in.readString();
        vendorName = in.readString();
        maw_id = in.readString();
        eq_id = in.readString();
        mwa_id = in.readString();
        createdOn = in.readString();
        createdBy = in.readString();
        updatedOn = in.readString();
        updatedBy = in.readString();
        // Read last, matching the final writeInt; adding a field means inserting its read and its
        // write at the same position in both methods.
        warrantyExpired = in.readInt();
    }

    /**
     * Android finds this field by the name CREATOR through reflection when unparceling, so it must
     * stay public, static and final under that name.
     */
    public static final Creator<MaintenanceAssignedWarranty> CREATOR = new Creator<MaintenanceAssignedWarranty>() {
        @Override
        public MaintenanceAssignedWarranty createFromParcel(Parcel in) {
            return new MaintenanceAssignedWarranty(in);
        }

        @Override
        public MaintenanceAssignedWarranty[] newArray(int size) {
            return new MaintenanceAssignedWarranty[size];
        }
    };

    /**
     * Zero reports that the flattened form holds no file descriptors, which matches writeToParcel
     * writing only strings and numbers.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueID);
        dest.writeString(equipmentID);
        dest.writeString(equipmentDescription);
        dest.writeString(warrantyDescription);
        dest.writeString(warrantyType);
        dest.writeString(startDate);
        dest.writeString(expirationDate);
        // The doubles are written between the date strings and the note strings, and the reader
        // must expect them at exactly this point.
        dest.writeDouble(milesHours);
        dest.writeDouble(lastMeterReading);
        dest.writeString(warrantyNotes);
        dest.writeString(equipmentClassID);
        dest.writeString(purchaseDate);
        dest.writeString(maintenanceWarrantyNotes);
        dest.writeString(duration);
        dest.writeString(vendorID);
        dest.writeString(vendorName);
        dest.writeString(maw_id);
        dest.writeString(eq_id);
        dest.writeString(mwa_id);
        dest.writeString(createdOn);
        dest.writeString(createdBy);
        dest.writeString(updatedOn);
        dest.writeString(updatedBy);
        dest.writeInt(warrantyExpired);
    }

    /**
     * The accessors below read and replace single fields directly with no validation; a change
     * shows up in the Parcel form only when writeToParcel next runs.
     */
    public String getUniqueID() {
        return uniqueID;
    }
    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getEquipmentID() {
        return equipmentID;
    }

    public void setEquipmentID(String equipmentID) {
        this.equipmentID = equipmentID;
    }

    public String getEquipmentDescription() {
        return equipmentDescription;
    }

    public void setEquipmentDescription(String equipmentDescription) {
        this.equipmentDescription = equipmentDescription;
    }

    public String getWarrantyDescription() {
        return warrantyDescription;
    }

    public void setWarrantyDescription(String warrantyDescription) {
        this.warrantyDescription = warrantyDescription;
    }

    public String getWarrantyType() {
        return warrantyType;
    }

    public void setWarrantyType(String warrantyType) {
        this.warrantyType = warrantyType;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }


    public String getWarrantyNotes() {
        return warrantyNotes;
    }

    public void setWarrantyNotes(String warrantyNotes) {
        this.warrantyNotes = warrantyNotes;
    }

    public String getEquipmentClassID() {
        return equipmentClassID;
    }

    public void setEquipmentClassID(String equipmentClassID) {
        this.equipmentClassID = equipmentClassID;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getMaintenanceWarrantyNotes() {
        return maintenanceWarrantyNotes;
    }

    public void setMaintenanceWarrantyNotes(String maintenanceWarrantyNotes) {
        this.maintenanceWarrantyNotes = maintenanceWarrantyNotes;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getMaw_id() {
        return maw_id;
    }

    public void setMaw_id(String maw_id) {
        this.maw_id = maw_id;
    }

    public String getEq_id() {
        return eq_id;
    }

    public void setEq_id(String eq_id) {
        this.eq_id = eq_id;
    }

    public String getMwa_id() {
        return mwa_id;
    }

    public void setMwa_id(String mwa_id) {
        this.mwa_id = mwa_id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public double getMilesHours() {
        return milesHours;
    }

    public void setMilesHours(double milesHours) {
        this.milesHours = milesHours;
    }

    public double getLastMeterReading() {
        return lastMeterReading;
    }

    public void setLastMeterReading(double lastMeterReading) {
        this.lastMeterReading = lastMeterReading;
    }
    /**
     * The setter stores any int as given; nothing in this class derives it from expirationDate or
     * the meter values.
     */
    public int getWarrantyExpired(){
        return warrantyExpired;
    }
    public void setWarrantyExpired(int warrantyExpired){
        this.warrantyExpired = warrantyExpired;
    }

    /**
     * Prints every field, with strings in single quotes and numbers bare. A null string prints as
     * the text null, e.g. vendorName='null', so it cannot be told apart from a stored string
     * "null".
     */
    @Override
    public String toString() {
        return "MaintenanceAssignedWarranty{" +
                "uniqueID='" + uniqueID + '\'' +
                ", equipmentID='" + equipmentID + '\'' +
                ", equipmentDescription='" + equipmentDescription + '\'' +
                ", warrantyDescription='" + warrantyDescription + '\'' +
                ", warrantyType='" + warrantyType + '\'' +
                ", startDate='" + startDate + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", warrantyNotes='" + warrantyNotes + '\'' +
                ", equipmentClassID='" + equipmentClassID + '\'' +
                ", purchaseDate='" + purchaseDate + '\'' +
                ", maintenanceWarrantyNotes='" + maintenanceWarrantyNotes + '\'' +
                ", duration='" + duration + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", vendorName='" + vendorName + '\'' +
                ", maw_id='" + maw_id + '\'' +
                ", eq_id='" + eq_id + '\'' +
                ", mwa_id='" + mwa_id + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", updatedBy='" + updatedBy + '\'' +
                ", milesHours=" + milesHours +
                ", lastMeterReading=" + lastMeterReading +
                ", warrantyExpired=" + warrantyExpired +
                '}';
    }
}
