/*
 * Holds one work order record as a Parcelable, so it can be passed between Android components and
 * rebuilt on the other side. The constructor fills every field, writeToParcel flattens them in a
 * fixed sequence, and CREATOR rebuilds an instance through the Parcel constructor, which must read
 * that same sequence. The display helpers turn the stored priority and status strings into the
 * nested enum constants through valueOf, then map each constant to a packed ARGB colour or a
 * drawable resource id. An unknown or null string always falls back to a default instead of
 * throwing.
 */
package com.welsavio.fmpmobile_android;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

class WorkOrder implements Parcelable {

    /**
     * The id fields are held as plain strings and passed through unchanged, with no parsing or
     * format check here.
     */
    private String mwo_id;
    private String eq_id;
    private String mit_id;
    private String mtr_id;
    private String emp_id;
    private String qty_id;
    private String updatedby_usr_id;
    private String maw_id;
    private String createdby_usr_id;
    private String vendor_id;
    private String notes;
    private String triggerType;
    private String status;
    private String priority;
    /**
     * Timestamps are kept as raw strings; nothing in this class parses, compares or validates
     * them.
     */
    private String triggeredOn;
    private String completedOn;
    private String updatedOn;
    private String createdOn;
    /**
     * Stored as a bare int with no range check.
     */
    private int onSite;
    private int workOrderNumber;
    /**
     * Meter readings and time are stored as given; nothing here checks that endMeterHours is at
     * least startMeterHours.
     */
    private double startMeterHours;
    private double endMeterHours;
    private double time;
    private String equipmentNumber;
    private String equipmentDescription;
    private String groupName;
    private String workOrderItem;



    /**
     * Assigns each argument directly, and null is accepted for every object field. The last four
     * parameters (maw_id, createdby_usr_id, createdOn, vendor_id) come after the display fields
     * rather than beside the other ids, so positional callers must follow this parameter order,
     * not the field order.
     */
    public WorkOrder(String mwo_id, String eq_id, String mit_id, String mtr_id, String emp_id, String qty_id, String updatedby_usr_id, String notes, String triggerType, String status, String priority, String triggeredOn, String completedOn, String updatedOn, int onSite, int workOrderNumber, double startMeterHours, double endMeterHours, double time, String equipmentNumber, String equipmentDescription, String groupName, String workOrderItem, String maw_id, String createdby_usr_id, String createdOn, String vendor_id) {
        this.mwo_id = mwo_id;
        this.eq_id = eq_id;
        this.mit_id = mit_id;
        this.mtr_id = mtr_id;
        this.emp_id = emp_id;
        this.qty_id = qty_id;
        this.updatedby_usr_id = updatedby_usr_id;
        this.maw_id = maw_id;
        this.createdby_usr_id = createdby_usr_id;
        this.vendor_id = vendor_id;
        this.notes = notes;
        this.triggerType = triggerType;
        this.status = status;
        this.priority = priority;
        this.triggeredOn = triggeredOn;
        this.completedOn = completedOn;
        this.updatedOn = updatedOn;
        this.createdOn = createdOn;
        this.onSite = onSite;
        this.workOrderNumber = workOrderNumber;
        this.startMeterHours = startMeterHours;
        this.endMeterHours = endMeterHours;
        this.time = time;
        this.equipmentNumber = equipmentNumber;
        this.equipmentDescription = equipmentDescription;
        this.groupName = groupName;
        this.workOrderItem = workOrderItem;
    }


    /**
     * Reads values in exactly the order writeToParcel writes them: 18 strings, two ints, three
     * doubles, then four strings. A Parcel carries no field names, so if one read is moved, added
     * or dropped, every later value lands in the wrong field. A new field must go at the same
     * position in both methods.
     */
    protected WorkOrder(Parcel in) {
        mwo_id = in.readString();
        eq_id = in.readString();
        mit_id = in.readString();
        mtr_id = in.readString();
        emp_id = in.readString();
        qty_id = in.readString();
        updatedby_usr_id = in.readString();
        maw_id = in.readString();
        createdby_usr_id = in.readString();
        vendor_id = in.readString();
        notes = in.readString();
        triggerType = in.readString();
        status = in.readString();
        priority = in.readString();
        triggeredOn = in.readString();
        completedOn = in.readString();
        updatedOn = in.readString();
        createdOn = in.readString();
        onSite = in.readInt();
        workOrderNumber = in.readInt();
        startMeterHours = in.readDouble();
        endMeterHours = in.readDouble();
        time = in.readDouble();
        equipmentNumber = in.readString();
        equipmentDescription = in.readString();
        groupName = in.readString();
        workOrderItem = in.readString();
    }

    /**
     * Writes every field in the order the Parcel constructor reads it back; flags is not used.
     * Null strings can be written here and are read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mwo_id);
        dest.writeString(eq_id);
        dest.writeString(mit_id);
        dest.writeString(mtr_id);
        dest.writeString(emp_id);
        dest.writeString(qty_id);
        dest.writeString(updatedby_usr_id);
        dest.writeString(maw_id);
        dest.writeString(createdby_usr_id);
        dest.writeString(vendor_id);
        dest.writeString(notes);
        dest.writeString(triggerType);
        dest.writeString(status);
        dest.writeString(priority);
        dest.writeString(triggeredOn);
        dest.writeString(completedOn);
        dest.writeString(updatedOn);
        dest.writeString(createdOn);
        dest.writeInt(onSite);
        dest.writeInt(workOrderNumber);
        dest.writeDouble(startMeterHours);
        dest.writeDouble(endMeterHours);
        dest.writeDouble(time);
        dest.writeString(equipmentNumber);
        dest.writeString(equipmentDescription);
        dest.writeString(groupName);
        dest.writeString(workOrderItem);
    }

    /**
     * Android finds this public static field by the name CREATOR to unparcel the class.
     * createFromParcel delegates to the protected constructor, and newArray returns an array of
     * the requested size filled with nulls.
     */
    public static final Creator<WorkOrder> CREATOR = new Creator<WorkOrder>() {
        @Override
        public WorkOrder createFromParcel(Parcel source) {
            return new WorkOrder(source);
        }

        @Override
        public WorkOrder[] newArray(int size) {
            return new WorkOrder[size];
        }
    };

    /**
     * Plain accessors with no validation. A setter changes only this instance, not a copy that was
     * already written to a Parcel.
     */
    public String getMwo_id() {
        return mwo_id;
    }

    public void setMwo_id(String mwo_id) {
        this.mwo_id = mwo_id;
    }

    public String getEq_id() {
        return eq_id;
    }

    public void setEq_id(String eq_id) {
        this.eq_id = eq_id;
    }

    public String getMit_id() {
        return mit_id;
    }

    public void setMit_id(String mit_id) {
        this.mit_id = mit_id;
    }

    public String getMtr_id() {
        return mtr_id;
    }

    public void setMtr_id(String mtr_id) {
        this.mtr_id = mtr_id;
    }

    public String getEmp_id() {
        return emp_id;
    }

    public void setEmp_id(String emp_id) {
        this.emp_id = emp_id;
    }

    public String getQty_id() {
        return qty_id;
    }

    public void setQty_id(String qty_id) {
        this.qty_id = qty_id;
    }

    public String getUpdatedby_usr_id() {
        return updatedby_usr_id;
    }

    public void setUpdatedby_usr_id(String updatedby_usr_id) {
        this.updatedby_usr_id = updatedby_usr_id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getTriggeredOn() {
        return triggeredOn;
    }

    public void setTriggeredOn(String triggeredOn) {
        this.triggeredOn = triggeredOn;
    }

    public String getCompletedOn() {
        return completedOn;
    }

    public void setCompletedOn(String completedOn) {
        this.completedOn = completedOn;
    }

    public String getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(String updatedOn) {
        this.updatedOn = updatedOn;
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

    public double getStartMeterHours() {
        return startMeterHours;
    }

    public void setStartMeterHours(double startMeterHours) {
        this.startMeterHours = startMeterHours;
    }

    public double getEndMeterHours() {
        return endMeterHours;
    }

    public void setEndMeterHours(double endMeterHours) {
        this.endMeterHours = endMeterHours;
    }

    public double getTime() {
        return time;
    }

    public void setTime(double time) {
        this.time = time;
    }

    public String getEquipmentNumber() {
        return equipmentNumber;
    }

    public void setEquipmentNumber(String equipmentNumber) {
        this.equipmentNumber = equipmentNumber;
    }

    public String getEquipmentDescription() {
        return equipmentDescription;
    }

    public void setEquipmentDescription(String equipmentDescription) {
        this.equipmentDescription = equipmentDescription;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getWorkOrderItem() {
        return workOrderItem;
    }

    public void setWorkOrderItem(String workOrderItem) {
        this.workOrderItem = workOrderItem;
    }

    public String getMaw_id() {
        return maw_id;
    }

    public void setMaw_id(String maw_id) {
        this.maw_id = maw_id;
    }

    public String getCreatedby_usr_id() {
        return createdby_usr_id;
    }

    public void setCreatedby_usr_id(String createdby_usr_id) {
        this.createdby_usr_id = createdby_usr_id;
    }

    public String getVendor_id() {
        return vendor_id;
    }

    public void setVendor_id(String vendor_id) {
        this.vendor_id = vendor_id;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * Gives white text for Low and Urgent, and black for Medium, High and anything unmatched. It
     * pairs with getBackgroundColor, which gives the fills for the same cases. valueOf matches
     * constant names exactly and by case, so "low" or " Low" throws IllegalArgumentException, and
     * a null priority throws NullPointerException. The catch takes any Exception (the variable
     * only happens to be named IllegalArgumentException), so both cases return black.
     */
    public int getTextColor() {
        try {
            switch (Priority.valueOf(priority)) {
                case Low:
                case Urgent:
                    return Color.WHITE;
                default:
                    return Color.BLACK;
            }
        } catch (Exception IllegalArgumentException) {
            return Color.BLACK;
        }
    }

    /**
     * Returns packed ARGB ints, where the leading 0xFF alpha makes each colour opaque. The switch
     * default is reached only if Priority gains a constant; strings that match no constant, or a
     * null, go to the catch and get white.
     */
    public int getPriorityColor() {
        try {
            switch (Priority.valueOf(priority)) {
                case Low:
                    return 0xFF008000;
                case Medium:
                    return 0xFFFDEB29;
                case High:
                    return 0xFFFFA500;
                case Urgent:
                    return Color.RED;
                default:
                    return Color.WHITE;
            }
        } catch (Exception IllegalArgumentException) {
            return Color.WHITE;
        }
    }

    /**
     * Returns 0 when there is no arrow for the value. Android never assigns 0 as a resource id, so
     * callers can test for it before loading a drawable.
     */
    public int getPriorityArrow() {
        try {
            switch (Priority.valueOf(priority)) {
                case Low:
                    return R.drawable.arrow_down_green;
                case Medium:
                    return R.drawable.arrow_down_yellow;
                case High:
                    return R.drawable.arrow_down_orange;
                case Urgent:
                    return R.drawable.arrow_down_red;
                default:
                    return 0;
            }
        } catch (Exception IllegalArgumentException) {
            return 0;
        }
    }

    /**
     * Returns the same value as getPriorityColor in every case, including the fallbacks. Changing
     * one mapping without the other makes the two methods disagree.
     */
    public int getBackgroundColor() {
        try {
            switch (Priority.valueOf(priority)) {
                case Low:
                    return 0xFF008000;
                case Medium:
                    return 0xFFFDEB29;
                case High:
                    return 0xFFFFA500;
                case Urgent:
                    return Color.RED;
                default:
                    return Color.WHITE;
            }
        } catch (Exception IllegalArgumentException) {
            return Color.WHITE;
        }

    }

    /**
     * Unlike getPriorityArrow, every path returns a real drawable, with maintenance_round_default
     * for unmatched or null priority, so callers can use the result without checking it.
     */
    public int getBorder() {
        try {
            switch (Priority.valueOf(priority)) {
                case Low:
                    return R.drawable.maintenance_round_low;
                case Medium:
                    return R.drawable.maintenance_round_medium;
                case High:
                    return R.drawable.maintenance_round_high;
                case Urgent:
                    return R.drawable.maintenance_round_urgent;
                default:
                    return R.drawable.maintenance_round_default;
            }
        } catch (Exception IllegalArgumentException) {
            return R.drawable.maintenance_round_default;
        }

    }

    /**
     * Replaces every space with an underscore so the stored text matches a constant name: "In
     * Progress" becomes "In_Progress" and maps to In_Progress. Text with two spaces, such as "In
     * Progress", becomes "In__Progress", matches nothing and falls back to white. A null status
     * throws in replace and is caught. Completed and the fallback both give white.
     */
    public int getStatusColor() {
        try {
            switch (Status.valueOf(status.replace(" ", "_"))) {
                case Completed:
                    return Color.WHITE;
                case In_Progress:
                    return 0xFFFDEB29;
                case Open:
                    return 0xFF008000;
                default:
                    return Color.WHITE;
            }
        } catch (Exception IllegalArgumentException) {
            return Color.WHITE;
        }
    }

    /**
     * Reuses the priority arrow drawables: In_Progress shares Medium's yellow arrow and Open
     * shares Low's green one. Completed alone uses the gray arrow. Unmatched or null status
     * returns 0, as in getPriorityArrow.
     */
    public int getStatusArrow() {
        try {
            switch (Status.valueOf(status.replace(" ", "_"))) {
                case Completed:
                    return R.drawable.arrow_down_gray;
                case In_Progress:
                    return R.drawable.arrow_down_yellow;
                case Open:
                    return R.drawable.arrow_down_green;
                default:
                    return 0;
            }
        } catch (Exception IllegalArgumentException) {
            return 0;
        }
    }

    /**
     * Maps the status cases onto the priority borders (In_Progress to medium, Open to low) and
     * gives Completed the disabled border. Every path, including unmatched or null status, returns
     * a usable drawable id.
     */
    public int getStatusBorder() {
        try {
                switch (Status.valueOf(status.replace(" ", "_"))) {
                    case Completed:
                        return R.drawable.maintenance_round_disabled;
                    case In_Progress:
                        return R.drawable.maintenance_round_medium;
                    case Open:
                        return R.drawable.maintenance_round_low;
                    default:
                        return R.drawable.maintenance_round_default;
                }
        } catch (Exception IllegalArgumentException) {
            return R.drawable.maintenance_round_default;
        }

    }

    /**
     * Lists all 27 fields. String values are wrapped in single quotes and null prints as null
     * inside them; numbers are not quoted.
     */
    @Override
    public String toString() {
        return "WorkOrder{" +
                "mwo_id='" + mwo_id + '\'' +
                ", eq_id='" + eq_id + '\'' +
                ", mit_id='" + mit_id + '\'' +
                ", mtr_id='" + mtr_id + '\'' +
                ", emp_id='" + emp_id + '\'' +
                ", qty_id='" + qty_id + '\'' +
                ", updatedby_usr_id='" + updatedby_usr_id + '\'' +
                ", maw_id='" + maw_id + '\'' +
                ", createdby_usr_id='" + createdby_usr_id + '\'' +
                ", vendor_id='" + vendor_id + '\'' +
                ", notes='" + notes + '\'' +
                ", triggerType='" + triggerType + '\'' +
                ", status='" + status + '\'' +
                ", priority='" + priority + '\'' +
                ", triggeredOn='" + triggeredOn + '\'' +
                ", completedOn='" + completedOn + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", createdOn='" + createdOn + '\'' +
                ", onSite=" + onSite +
                ", workOrderNumber=" + workOrderNumber +
                ", startMeterHours=" + startMeterHours +
                ", endMeterHours=" + endMeterHours +
                ", time=" + time +
                ", equipmentNumber='" + equipmentNumber + '\'' +
                ", equipmentDescription='" + equipmentDescription + '\'' +
                ", groupName='" + groupName + '\'' +
                ", workOrderItem='" + workOrderItem + '\'' +
                '}';
    }

    /**
     * Returns 0 because writeToParcel writes no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * valueOf lookups in the helpers match these constant names after spaces become underscores.
     * The status() text is the display form with spaces, so In_Progress.status() returns "In
     * Progress", the form the helpers expect to find stored. The helpers never look up by that
     * text.
     */
    public enum Status {

        Open("Open"),
        In_Progress("In Progress"),
        Completed("Completed");

        /**
         * Set once by the constructor and returned by status().
         */
        private String status;

        Status(String status) {
            this.status = status;
        }

        public String status() {
            return this.status;
        }
    }

    /**
     * Each constant's name equals its text, so the helpers pass the stored priority string
     * straight to valueOf with no conversion. Renaming a constant would stop stored strings from
     * matching it, and they would all get the fallback values.
     */
    public enum Priority {

        Low("Low"),
        Medium("Medium"),
        High("High"),
        Urgent("Urgent");

        /**
         * Set once by the constructor and returned by priority().
         */
        private String priority;

        Priority(String priority) {
            this.priority = priority;
        }

        public String priority() {
            return this.priority;
        }
    }
}
