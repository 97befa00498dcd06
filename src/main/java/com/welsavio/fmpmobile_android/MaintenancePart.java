/*
 * Holds one maintenance part record of eighteen fields: identifiers, description, work type, unit
 * of measure, update stamps, notes, inventory figures, price, and group name and notes. Because it
 * implements Parcelable, it can travel in Intent extras and Bundles. The Parcel constructor and
 * writeToParcel must handle the fields in the same order and with the same types. Besides plain
 * getters and setters, toString gives a labelled dump of every field and toVisibleString joins a
 * subset of fields with spaces.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private, so only classes in this package can refer to it by name.
 */
class MaintenancePart implements Parcelable
{
    private String mpm_id;
    private String partID;
    private String description;
    private String workType;
    private String unitOfMeasure;
    private String updatedOn;
    private String updatedBy;
    private String notes;
    private String mig_id;
    private String scanID;
    private String mca_id;
    private String vendorID;
    private int inactive;
    private double inventory;
    private double defaultUnitPrice;
    private double minimumQuantity;
    private String groupName;
    private String itemGroupNotes;

    /**
     * Parameters follow the field order, which is also the Parcel order. Nothing is checked, so
     * nulls are stored as given.
     */
    public MaintenancePart(String mpm_id, String partID, String description, String workType, String unitOfMeasure, String updatedOn, String updatedBy, String notes, String mig_id, String scanID, String mca_id, String vendorID, int inactive, double inventory, double defaultUnitPrice, double minimumQuantity, String groupName, String itemGroupNotes )
    {
        this.mpm_id = mpm_id;
        this.partID = partID;
        this.description = description;
        this.workType = workType;
        this.unitOfMeasure = unitOfMeasure;
        this.updatedOn = updatedOn;
        this.updatedBy = updatedBy;
        this.notes = notes;
        this.mig_id = mig_id;
        this.scanID = scanID;
        this.mca_id = mca_id;
        this.vendorID = vendorID;
        this.inactive = inactive;
        this.inventory = inventory;
        this.defaultUnitPrice = defaultUnitPrice;
        this.minimumQuantity = minimumQuantity;
        this.groupName = groupName;
        this.itemGroupNotes = itemGroupNotes;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: twelve strings, one int,
     * three doubles, then two strings. A Parcel carries no field names, so reading one position
     * out of step shifts every later value. For example, swapping two readDouble calls would put
     * the price into inventory. A null written by writeString reads back as null.
     */
    protected MaintenancePart(Parcel in) {
        mpm_id = in.readString();
        partID = in.readString();
        description = in.readString();
        workType = in.readString();
        unitOfMeasure = in.readString();
        updatedOn = in.readString();
        updatedBy = in.readString();
        notes = in.readString();
        mig_id = in.readString();
        scanID = in.readString();
        mca_id = in.readString();
        vendorID = in.readString();
        inactive = in.readInt();
        inventory = in.readDouble();
        defaultUnitPrice = in.readDouble();
        minimumQuantity = in.readDouble();
        groupName = in.readString();
        itemGroupNotes = in.readString();
    }

    /**
     * This write order is the layout the Parcel constructor depends on. A new field must go in at
     * the same position in both places. flags is not used.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mpm_id);
        out.writeString(partID);
        out.writeString(description);
        out.writeString(workType);
        out.writeString(unitOfMeasure);
        out.writeString(updatedOn);
        out.writeString(updatedBy);
        out.writeString(notes);
        out.writeString(mig_id);
        out.writeString(scanID);
        out.writeString(mca_id);
        out.writeString(vendorID);
        out.writeInt(inactive);
        out.writeDouble(inventory);
        out.writeDouble(defaultUnitPrice);
        out.writeDouble(minimumQuantity);
        out.writeString(groupName);
        out.writeString(itemGroupNotes);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by the name CREATOR when rebuilding instances from a Parcel,
     * for example through getParcelableExtra. newArray supports typed arrays.
     */
    public static final Parcelable.Creator<MaintenancePart> CREATOR = new Parcelable.Creator<MaintenancePart>() {
        public MaintenancePart createFromParcel(Parcel in) {
            return new MaintenancePart(in);
        }

        public MaintenancePart[] newArray(int size) {
            return new MaintenancePart[size];
        }
    };

    public String getMpm_id() {
        return mpm_id;
    }

    public void setMpm_id(String mpm_id) {
        this.mpm_id = mpm_id;
    }

    public String getPartID() {
        return partID;
    }

    public void setPartID(String partID) {
        this.partID = partID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(String unitOfMeasure) {
        this.unitOfMeasure = unitOfMeasure;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getMig_id() {
        return mig_id;
    }

    public void setMig_id(String mig_id) {
        this.mig_id = mig_id;
    }

    public String getScanID() {
        return scanID;
    }

    public void setScanID(String scanID) {
        this.scanID = scanID;
    }

    public String getMca_id() {
        return mca_id;
    }

    public void setMca_id(String mca_id) {
        this.mca_id = mca_id;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public int getInactive() {
        return inactive;
    }

    public void setInactive(int inactive) {
        this.inactive = inactive;
    }

    public double getInventory() {
        return inventory;
    }

    public void setInventory(double inventory) {
        this.inventory = inventory;
    }

    public double getDefaultUnitPrice() {
        return defaultUnitPrice;
    }

    public void setDefaultUnitPrice(double defaultUnitPrice) {
        this.defaultUnitPrice = defaultUnitPrice;
    }

    public double getMinimumQuantity() {
        return minimumQuantity;
    }

    public void setMinimumQuantity(double minimumQuantity) {
        this.minimumQuantity = minimumQuantity;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getItemGroupNotes() {
        return itemGroupNotes;
    }

    public void setItemGroupNotes(String itemGroupNotes) {
        this.itemGroupNotes = itemGroupNotes;
    }

    @Override
    public String toString() {
        // The first twelve strings are printed in quotes; groupName and itemGroupNotes are not, so
        // a null in either prints as a bare null.
        return "MaintenancePart{" +
                "mpm_id='" + mpm_id + '\'' +
                ", partID='" + partID + '\'' +
                ", description='" + description + '\'' +
                ", workType='" + workType + '\'' +
                ", unitOfMeasure='" + unitOfMeasure + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", updatedBy='" + updatedBy + '\'' +
                ", notes='" + notes + '\'' +
                ", mig_id='" + mig_id + '\'' +
                ", scanID='" + scanID + '\'' +
                ", mca_id='" + mca_id + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", inactive=" + inactive +
                ", inventory=" + inventory +
                ", defaultUnitPrice=" + defaultUnitPrice +
                ", minimumQuantity=" + minimumQuantity +
                ", groupName=" + groupName +
                ", itemGroupNotes=" + itemGroupNotes +
                '}';
    }

    public String toVisibleString() {
        // Joins ten fields with single spaces and leaves out updatedOn, updatedBy, mig_id, mca_id,
        // inactive, inventory, minimumQuantity and itemGroupNotes. %s formats defaultUnitPrice
        // with Double.toString and shows nulls as the text null. For example, a price of 12.5 with
        // null notes adds 12.5 and null at their positions.
        return String.format("%s %s %s %s %s %s %s %s %s %s",
                mpm_id,
                partID,
                description,
                workType,
                unitOfMeasure,
                notes,
                scanID,
                vendorID,
                defaultUnitPrice,
                groupName);
    }
}
