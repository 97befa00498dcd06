/*
 * Holds one record of 27 values, mostly strings, and lets it travel between Android components as
 * a Parcelable. The all-arguments constructor fills every field, writeToParcel flattens the fields
 * in a fixed order, and the Parcel constructor, reached through CREATOR, reads them back in that
 * same order. After construction the values change through the setters or by direct field access
 * from the same package, since the fields are package-private. toString renders every field into
 * one string.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

class TriggeredItem implements Parcelable {
    /**
     * Identifier, date and descriptive values are kept as raw strings; nothing in this class
     * parses or validates them, so any format, an empty string or null passes through unchanged.
     */
    String mti_id;
    String mtr_id;
    String eq_id;
    String triggeredOn;
    String triggeredBy;
    String triggerType;
    String mwo_id;
    String notes;
    String equipmentID;
    String equipmentDescription;
    String equipmentClassID;
    String equipmentClassDescription;
    String triggeredByName;
    String triggerTriggerType;
    String triggerNotes;
    String workType;
    String mit_id;
    String workOrderStatus;
    String tagNumber;
    String tagRenewalDate;
    String lastTriggerDate;
    /**
     * This is a String, not a boolean; the class never interprets its text, so callers decide what
     * it means.
     */
    String isTriggered;
    String triggeredDate;
    /**
     * Plain ints default to 0 and can never be null, unlike the Double hour fields below.
     */
    int onSite;
    int workOrderNumber;
    /**
     * Boxed Doubles may hold null in memory, but writeToParcel unboxes them, so a null here makes
     * writing throw NullPointerException; after a round trip both are always non-null because
     * readDouble returns a primitive.
     */
    Double triggeredHours;
    Double lastTriggerHours;


    /**
     * Copies each argument straight into the matching field with no checks. The 27 parameters are
     * positional and most are Strings, so swapping two string arguments still compiles but stores
     * the values in the wrong fields.
     */
    public TriggeredItem(String mti_id, String mtr_id, String eq_id, String triggeredOn, String triggeredBy,
                         String triggerType, String mwo_id, String notes, String equipmentID, String equipmentDescription,
                         String equipmentClassID, String equipmentClassDescription, String triggeredByName,
                         String triggerTriggerType, String triggerNotes, String workType, String mit_id, String workOrderStatus,
                         String tagNumber, String tagRenewalDate, String lastTriggerDate, String isTriggered, String triggeredDate,
                         int onSite, int workOrderNumber, Double triggeredHours, Double lastTriggerHours) {
        this.mti_id = mti_id;
        this.mtr_id = mtr_id;
        this.eq_id = eq_id;
        this.triggeredOn = triggeredOn;
        this.triggeredBy = triggeredBy;
        this.triggerType = triggerType;
        this.mwo_id = mwo_id;
        this.notes = notes;
        this.equipmentID = equipmentID;
        this.equipmentDescription = equipmentDescription;
        this.equipmentClassID = equipmentClassID;
        this.equipmentClassDescription = equipmentClassDescription;
        this.triggeredByName = triggeredByName;
        this.triggerTriggerType = triggerTriggerType;
        this.triggerNotes = triggerNotes;
        this.workType = workType;
        this.mit_id = mit_id;
        this.workOrderStatus = workOrderStatus;
        this.tagNumber = tagNumber;
        this.tagRenewalDate = tagRenewalDate;
        this.lastTriggerDate = lastTriggerDate;
        this.isTriggered = isTriggered;
        this.triggeredDate = triggeredDate;
        this.onSite = onSite;
        this.workOrderNumber = workOrderNumber;
        this.triggeredHours = triggeredHours;
        this.lastTriggerHours = lastTriggerHours;
    }

    /**
     * Rebuilds an instance from a Parcel made by writeToParcel. Reads carry no field tags, so this
     * sequence of 23 strings, then 2 ints, then 2 doubles must match the write order exactly;
     * adding, removing or reordering a field on one side only shifts every later value into the
     * wrong field.
     */
    protected TriggeredItem(Parcel in) {
        mti_id = in.readString();
        mtr_id = in.readString();
        eq_id = in.readString();
        triggeredOn = in.readString();
        triggeredBy = in.readString();
        triggerType = in.readString();
        mwo_id = in.readString();
        notes = in.readString();
        equipmentID = in.readString();
        equipmentDescription = in.readString();
        equipmentClassID = in.readString();
        equipmentClassDescription = in.readString();
        triggeredByName = in.readString();
        triggerTriggerType = in.readString();
        triggerNotes = in.readString();
        workType = in.readString();
        mit_id = in.readString();
        workOrderStatus = in.readString();
        tagNumber = in.readString();
        tagRenewalDate = in.readString();
        lastTriggerDate = in.readString();
        isTriggered = in.readString();
        triggeredDate = in.readString();
        // The ints follow the last string, mirroring the order in writeToParcel.
        onSite = in.readInt();
        workOrderNumber = in.readInt();
        // readDouble yields a primitive that is autoboxed into the Double field.
        triggeredHours = in.readDouble();
        lastTriggerHours = in.readDouble();
    }

    /**
     * Android's parcel machinery looks up this public static field by the name CREATOR to recreate
     * objects, so the name must not change; it delegates to the Parcel constructor.
     */
    public static final Creator<TriggeredItem> CREATOR = new Creator<TriggeredItem>() {
        @Override
        public TriggeredItem createFromParcel(Parcel in) {
            return new TriggeredItem(in);
        }

        @Override
        public TriggeredItem[] newArray(int size) {
            // Returns an array of the requested length filled with nulls, for when a typed array
            // of these items is read from a Parcel.
            return new TriggeredItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors, which holds because every field
        // is a string or a number.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and the matching readString returns null, so null string fields
        // survive the round trip.
        dest.writeString(mti_id);
        dest.writeString(mtr_id);
        dest.writeString(eq_id);
        dest.writeString(triggeredOn);
        dest.writeString(triggeredBy);
        dest.writeString(triggerType);
        dest.writeString(mwo_id);
        dest.writeString(notes);
        dest.writeString(equipmentID);
        dest.writeString(equipmentDescription);
        dest.writeString(equipmentClassID);
        dest.writeString(equipmentClassDescription);
        dest.writeString(triggeredByName);
        dest.writeString(triggerTriggerType);
        dest.writeString(triggerNotes);
        dest.writeString(workType);
        dest.writeString(mit_id);
        dest.writeString(workOrderStatus);
        dest.writeString(tagNumber);
        dest.writeString(tagRenewalDate);
        dest.writeString(lastTriggerDate);
        dest.writeString(isTriggered);
        dest.writeString(triggeredDate);
        dest.writeInt(onSite);
        dest.writeInt(workOrderNumber);
        dest.writeDouble(triggeredHours);
        dest.writeDouble(lastTriggerHours);
    }

    /**
     * The accessors return and replace the stored references directly, and the setters perform no
     * validation.
     */
    public String getMti_id() {
        return mti_id;
    }

    public void setMti_id(String mti_id) {
        this.mti_id = mti_id;
    }

    public String getMtr_id() {
        return mtr_id;
    }

    public void setMtr_id(String mtr_id) {
        this.mtr_id = mtr_id;
    }

    public String getEq_id() {
        return eq_id;
    }

    public void setEq_id(String eq_id) {
        this.eq_id = eq_id;
    }

    public String getTriggeredOn() {
        return triggeredOn;
    }

    public void setTriggeredOn(String triggeredOn) {
        this.triggeredOn = triggeredOn;
    }

    public String getTriggeredBy() {
        return triggeredBy;
    }

    public void setTriggeredBy(String triggeredBy) {
        this.triggeredBy = triggeredBy;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getMwo_id() {
        return mwo_id;
    }

    public void setMwo_id(String mwo_id) {
        this.mwo_id = mwo_id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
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

    public String getEquipmentClassID() {
        return equipmentClassID;
    }

    public void setEquipmentClassID(String equipmentClassID) {
        this.equipmentClassID = equipmentClassID;
    }

    public String getEquipmentClassDescription() {
        return equipmentClassDescription;
    }

    public void setEquipmentClassDescription(String equipmentClassDescription) {
        this.equipmentClassDescription = equipmentClassDescription;
    }

    public String getTriggeredByName() {
        return triggeredByName;
    }

    public void setTriggeredByName(String triggeredByName) {
        this.triggeredByName = triggeredByName;
    }

    public String getTriggerTriggerType() {
        return triggerTriggerType;
    }

    public void setTriggerTriggerType(String triggerTriggerType) {
        this.triggerTriggerType = triggerTriggerType;
    }

    public String getTriggerNotes() {
        return triggerNotes;
    }

    public void setTriggerNotes(String triggerNotes) {
        this.triggerNotes = triggerNotes;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    public String getMit_id() {
        return mit_id;
    }

    public void setMit_id(String mit_id) {
        this.mit_id = mit_id;
    }

    public String getWorkOrderStatus() {
        return workOrderStatus;
    }

    public void setWorkOrderStatus(String workOrderStatus) {
        this.workOrderStatus = workOrderStatus;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    public String getTagRenewalDate() {
        return tagRenewalDate;
    }

    public void setTagRenewalDate(String tagRenewalDate) {
        this.tagRenewalDate = tagRenewalDate;
    }

    public String getLastTriggerDate() {
        return lastTriggerDate;
    }

    public void setLastTriggerDate(String lastTriggerDate) {
        this.lastTriggerDate = lastTriggerDate;
    }

    public String getIsTriggered() {
        return isTriggered;
    }

    public void setIsTriggered(String isTriggered) {
        this.isTriggered = isTriggered;
    }

    public String getTriggeredDate() {
        return triggeredDate;
    }

    public void setTriggeredDate(String triggeredDate) {
        this.triggeredDate = triggeredDate;
    }

    public int getOnSite() {
        return onSite;
    }

    public void setOnSite(int onSite) {
        this.onSite = onSite;
    }

    public int getWorkOrderNumber() {
        return workOrderNumber;
    }

    public void setWorkOrderNumber(int workOrderNumber) {
        this.workOrderNumber = workOrderNumber;
    }

    /**
     * Can return null for an instance built by the constructor with a null argument, but never for
     * one read from a Parcel.
     */
    public Double getTriggeredHours() {
        return triggeredHours;
    }

    public void setTriggeredHours(Double triggeredHours) {
        this.triggeredHours = triggeredHours;
    }

    public Double getLastTriggerHours() {
        return lastTriggerHours;
    }

    public void setLastTriggerHours(Double lastTriggerHours) {
        this.lastTriggerHours = lastTriggerHours;
    }

    @Override
    public String toString() {
        // Joins every field as name=value; string fields are wrapped in single quotes and a null
        // prints as 'null', while the int and Double fields appear unquoted, for example
        // triggeredHours=12.5.
        return "TriggeredItem{" +
                "mti_id='" + mti_id + '\'' +
                ", mtr_id='" + mtr_id + '\'' +
                ", eq_id='" + eq_id + '\'' +
                ", triggeredOn='" + triggeredOn + '\'' +
                ", triggeredBy='" + triggeredBy + '\'' +
                ", triggerType='" + triggerType + '\'' +
                ", mwo_id='" + mwo_id + '\'' +
                ", notes='" + notes + '\'' +
                ", equipmentID='" + equipmentID + '\'' +
                ", equipmentDescription='" + equipmentDescription + '\'' +
                ", equipmentClassID='" + equipmentClassID + '\'' +
                ", equipmentClassDescription='" + equipmentClassDescription + '\'' +
                ", triggeredByName='" + triggeredByName + '\'' +
                ", triggerTriggerType='" + triggerTriggerType + '\'' +
                ", triggerNotes='" + triggerNotes + '\'' +
                ", workType='" + workType + '\'' +
                ", mit_id='" + mit_id + '\'' +
                ", workOrderStatus='" + workOrderStatus + '\'' +
                ", tagNumber='" + tagNumber + '\'' +
                ", tagRenewalDate='" + tagRenewalDate + '\'' +
                ", lastTriggerDate='" + lastTriggerDate + '\'' +
                ", isTriggered='" + isTriggered + '\'' +
                ", triggeredDate='" + triggeredDate + '\'' +
                ", onSite=" + onSite +
                ", workOrderNumber=" + workOrderNumber +
                ", triggeredHours=" + triggeredHours +
                ", lastTriggerHours=" + lastTriggerHours +
                '}';
    }
}
