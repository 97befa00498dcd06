/*
 * Holds one maintenance request with its equipment, requester, approver, project and work order
 * details, and lets it travel between Android components as a Parcelable. Values enter through the
 * full constructor, or through the Parcel constructor, which reads them in the exact order
 * writeToParcel writes them. getTextColor, getBackgroundColor and getBorder map the priority
 * string, through WorkOrder.Priority.valueOf, to display colours and a drawable. They fall back to
 * defaults when that string is null or matches no constant. The rest is a plain getter and setter
 * for each field plus a toString listing every field.
 */
package com.welsavio.fmpmobile_android;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private, so only classes in this package can name it. Its whole state is the 29 fields
 * below, and each of them is written to and read from a Parcel.
 */
class MaintenanceRequest implements Parcelable {
    /**
     * The declaration order matches the parcel order: writeToParcel and the Parcel constructor
     * must list the same fields, with the same types, in the same sequence.
     */
    private String mre_id;
    private String eq_id;
    private String requestedBy;
    private String requestedOn;
    private String notes;
    private String projectID;
    private String mwo_id;
    private String approvedBy;
    private String approvedOn;
    /**
     * Carried as an int through writeInt and readInt, at the same position in both parcel methods.
     */
    private int rejected;
    private String rejectedReason;
    /**
     * Matched by exact, case-sensitive name against WorkOrder.Priority constants in the colour and
     * border getters, so "low" or a name with a trailing space falls back to the defaults.
     */
    private String priority;
    private String equipmentID;
    private String equipmentDescription;
    private String equipmentClassID;
    private String lastLocation;
    private String equipmentClassDescription;
    private String requestedByID;
    private String requestedByName;
    private String approvedByID;
    private String approvedByName;
    private String projectName;
    /**
     * An int, unlike the other identifiers, so it is parcelled with writeInt; toString still
     * prints it inside quotes like the strings.
     */
    private int workOrderNumber;
    private String workOrderAssignedToID;
    private String workOrderAssignedToName;
    private String mit_id;
    private String woItemDescription;
    private int onSite;
    private String workType;

    /**
     * Takes all 29 values positionally, in declaration order. Most neighbouring parameters are
     * Strings, so the compiler cannot catch two swapped arguments.
     */
    public MaintenanceRequest(String mre_id,
                              String eq_id,
                              String requestedBy,
                              String requestedOn,
                              String notes,
                              String projectID,
                              String mwo_id,
                              String approvedBy,
                              String approvedOn,
                              int rejected,
                              String rejectedReason,
                              String priority,
                              String equipmentID,
                              String equipmentDescription,
                              String equipmentClassID,
                              String lastLocation,
                              String equipmentClassDescription,
                              String requestedByID,
                              String requestedByName,
                              String approvedByID,
                              String approvedByName,
                              String projectName,
                              int workOrderNumber,
                              String workOrderAssignedToID,
                              String workOrderAssignedToName,
                              String mit_id,
                              String woItemDescription,
                              int onSite,
                              String workType) {
        this.mre_id = mre_id;
        this.eq_id = eq_id;
        this.requestedBy = requestedBy;
        this.requestedOn = requestedOn;
        this.notes = notes;
        this.projectID = projectID;
        this.mwo_id = mwo_id;
        this.approvedBy = approvedBy;
        this.approvedOn = approvedOn;
        this.rejected = rejected;
        this.rejectedReason = rejectedReason;
        this.priority = priority;
        this.equipmentID = equipmentID;
        this.equipmentDescription = equipmentDescription;
        this.equipmentClassID = equipmentClassID;
        this.lastLocation = lastLocation;
        this.equipmentClassDescription = equipmentClassDescription;
        this.requestedByID = requestedByID;
        this.requestedByName = requestedByName;
        this.approvedByID = approvedByID;
        this.approvedByName = approvedByName;
        this.projectName = projectName;
        this.workOrderNumber = workOrderNumber;
        this.workOrderAssignedToID = workOrderAssignedToID;
        this.workOrderAssignedToName = workOrderAssignedToName;
        this.mit_id = mit_id;
        this.woItemDescription = woItemDescription;
        this.onSite = onSite;
        this.workType = workType;
    }

    /**
     * Rebuilds an instance by reading values in the same sequence writeToParcel wrote them. A read
     * out of step would put values into the wrong fields, or read an int where a string was
     * written.
     */
    protected MaintenanceRequest(Parcel in) {
        mre_id = in.readString();
        eq_id = in.readString();
        requestedBy = in.readString();
        requestedOn = in.readString();
        notes = in.readString();
        projectID = in.readString();
        mwo_id = in.readString();
        approvedBy = in.readString();
        approvedOn = in.readString();
        // Ints are read as the 10th, 23rd and 28th values, matching the three writeInt calls.
        rejected = in.readInt();
        rejectedReason = in.readString();
        priority = in.readString();
        equipmentID = in.readString();
        equipmentDescription = in.readString();
        equipmentClassID = in.readString();
        lastLocation = in.readString();
        equipmentClassDescription = in.readString();
        requestedByID = in.readString();
        requestedByName = in.readString();
        approvedByID = in.readString();
        approvedByName = in.readString();
        projectName = in.readString();
        workOrderNumber = in.readInt();
        workOrderAssignedToID = in.readString();
        workOrderAssignedToName = in.readString();
        mit_id = in.readString();
        woItemDescription = in.readString();
        onSite = in.readInt();
        workType = in.readString();
    }

    /**
     * Parcelable requires a public static field named CREATOR; Android uses it to rebuild single
     * instances and typed arrays when unparcelling.
     */
    public static final Creator<MaintenanceRequest> CREATOR = new Creator<MaintenanceRequest>() {
        @Override
        public MaintenanceRequest createFromParcel(Parcel in) {
            return new MaintenanceRequest(in);
        }

        @Override
        public MaintenanceRequest[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the caller fills.
            return new MaintenanceRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in declaration order; any new field must be written here and read in the Parcel
        // constructor at the same position.
        dest.writeString(mre_id);
        dest.writeString(eq_id);
        dest.writeString(requestedBy);
        dest.writeString(requestedOn);
        dest.writeString(notes);
        dest.writeString(projectID);
        dest.writeString(mwo_id);
        dest.writeString(approvedBy);
        dest.writeString(approvedOn);
        dest.writeInt(rejected);
        dest.writeString(rejectedReason);
        dest.writeString(priority);
        dest.writeString(equipmentID);
        dest.writeString(equipmentDescription);
        dest.writeString(equipmentClassID);
        dest.writeString(lastLocation);
        dest.writeString(equipmentClassDescription);
        dest.writeString(requestedByID);
        dest.writeString(requestedByName);
        dest.writeString(approvedByID);
        dest.writeString(approvedByName);
        dest.writeString(projectName);
        dest.writeInt(workOrderNumber);
        dest.writeString(workOrderAssignedToID);
        dest.writeString(workOrderAssignedToName);
        dest.writeString(mit_id);
        dest.writeString(woItemDescription);
        dest.writeInt(onSite);
        dest.writeString(workType);
    }

    /**
     * Black by default, and white only for Low and Urgent, which pair with the green and red
     * backgrounds from getBackgroundColor. Medium, High, a null priority and an unmatched name all
     * keep black.
     */
    public int getTextColor() {
        int c = Color.BLACK;
        try {
            // Enum.valueOf throws NullPointerException for a null name and
            // IllegalArgumentException for an unknown one; both land in the catch below.
            switch (WorkOrder.Priority.valueOf(priority)) {
                case Low:
                case Urgent:
                    c = Color.WHITE;
                    break;
            }
        } catch (Exception e) {
            //  leave it black.
        }
        return c;
    }

    /**
     * Starts white and overwrites it for the four named priorities, so a priority of "High" yields
     * rgb(255, 165, 0). A null or unmatched name is caught and keeps white. So does any
     * WorkOrder.Priority constant not listed here, since the switch has no default.
     */
    public int getBackgroundColor() {
        int c = Color.WHITE;
        try {
            switch (WorkOrder.Priority.valueOf(priority)) {
                case Low:
                    c = Color.rgb(0, 128, 0);
                    break;
                case Medium:
                    c = Color.rgb(253, 235, 41);
                    break;
                case High:
                    c = Color.rgb(255, 165, 0);
                    break;
                case Urgent:
                    c = Color.rgb(255, 0, 0);
                    break;

            }
        } catch (Exception e) {
            // leave it white.
        }
        return c;
    }

    /**
     * Like the two colour getters, this one catches the exception from valueOf. A null or
     * unmatched priority returns the default drawable.
     */
    public int getBorder() {
        WorkOrder.Priority p;
        try {
            p = WorkOrder.Priority.valueOf(priority);
        } catch (Exception e) {
            // Returning early means the switch only ever sees a resolved constant.
            return R.drawable.maintenance_round_default;
        }
        // The default branch covers any WorkOrder.Priority constant beyond the four listed, so
        // every path assigns b.
        int b;
        switch (p) {
            case Low:
                b = R.drawable.maintenance_round_low;
                break;
            case Medium:
                b = R.drawable.maintenance_round_medium;
                break;
            case High:
                b = R.drawable.maintenance_round_high;
                break;
            case Urgent:
                b = R.drawable.maintenance_round_urgent;
                break;
            default:
                b = R.drawable.maintenance_round_default;
                break;
        }
        return b;

    }

    /**
     * This getter and the accessors below only read or write their field; none of them validates,
     * trims or converts the value.
     */
    public String getMre_id() {
        return mre_id;
    }

    public void setMre_id(String mre_id) {
        this.mre_id = mre_id;
    }

    public String getEq_id() {
        return eq_id;
    }

    public void setEq_id(String eq_id) {
        this.eq_id = eq_id;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public String getRequestedOn() {
        return requestedOn;
    }

    public void setRequestedOn(String requestedOn) {
        this.requestedOn = requestedOn;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public String getMwo_id() {
        return mwo_id;
    }

    public void setMwo_id(String mwo_id) {
        this.mwo_id = mwo_id;
    }

    public String getApprovedBy() {
        return approvedBy;
    }

    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }

    public String getApprovedOn() {
        return approvedOn;
    }

    public void setApprovedOn(String approvedOn) {
        this.approvedOn = approvedOn;
    }

    public String getRejectedReason() {
        return rejectedReason;
    }

    public void setRejectedReason(String rejectedReason) {
        this.rejectedReason = rejectedReason;
    }

    public String getPriority() {
        return priority;
    }

    /**
     * Changes the value that getTextColor, getBackgroundColor and getBorder resolve on their next
     * call; nothing is cached.
     */
    public void setPriority(String priority) {
        this.priority = priority;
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

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getEquipmentClassDescription() {
        return equipmentClassDescription;
    }

    public void setEquipmentClassDescription(String equipmentClassDescription) {
        this.equipmentClassDescription = equipmentClassDescription;
    }

    public String getRequestedByID() {
        return requestedByID;
    }

    public void setRequestedByID(String requestedByID) {
        this.requestedByID = requestedByID;
    }

    public String getRequestedByName() {
        return requestedByName;
    }

    public void setRequestedByName(String requestedByName) {
        this.requestedByName = requestedByName;
    }

    public String getApprovedByID() {
        return approvedByID;
    }

    public void setApprovedByID(String approvedByID) {
        this.approvedByID = approvedByID;
    }

    public String getApprovedByName() {
        return approvedByName;
    }

    public void setApprovedByName(String approvedByName) {
        this.approvedByName = approvedByName;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public int getWorkOrderNumber() {
        return workOrderNumber;
    }

    public void setWorkOrderNumber(int workOrderNumber) {
        this.workOrderNumber = workOrderNumber;
    }

    public String getWorkOrderAssignedToID() {
        return workOrderAssignedToID;
    }

    public void setWorkOrderAssignedToID(String workOrderAssignedToID) {
        this.workOrderAssignedToID = workOrderAssignedToID;
    }

    public String getWorkOrderAssignedToName() {
        return workOrderAssignedToName;
    }

    public void setWorkOrderAssignedToName(String workOrderAssignedToName) {
        this.workOrderAssignedToName = workOrderAssignedToName;
    }

    public String getMit_id() {
        return mit_id;
    }

    public void setMit_id(String mit_id) {
        this.mit_id = mit_id;
    }

    public String getWoItemDescription() {
        return woItemDescription;
    }

    public void setWoItemDescription(String woItemDescription) {
        this.woItemDescription = woItemDescription;
    }

    public String getWorkType() {
        return workType;
    }

    public void setWorkType(String workType) {
        this.workType = workType;
    }

    /**
     * Like getOnSite and getWorkOrderNumber, this returns the raw stored int with no mapping.
     */
    public int getRejected() {
        return rejected;
    }

    public void setRejected(int rejected) {
        this.rejected = rejected;
    }

    public int getOnSite() {
        return onSite;
    }

    public void setOnSite(int onSite) {
        this.onSite = onSite;
    }

    /**
     * Lists every field. workOrderNumber is printed inside quotes like the strings, and rejected
     * and onSite come last, out of declaration order. Null strings appear as the text null through
     * concatenation.
     */
    @Override
    public String toString() {
        return "MaintenanceRequest{" +
                "mre_id='" + mre_id + '\'' +
                ", eq_id='" + eq_id + '\'' +
                ", requestedBy='" + requestedBy + '\'' +
                ", requestedOn='" + requestedOn + '\'' +
                ", notes='" + notes + '\'' +
                ", projectID='" + projectID + '\'' +
                ", mwo_id='" + mwo_id + '\'' +
                ", approvedBy='" + approvedBy + '\'' +
                ", approvedOn='" + approvedOn + '\'' +
                ", rejectedReason='" + rejectedReason + '\'' +
                ", priority='" + priority + '\'' +
                ", equipmentID='" + equipmentID + '\'' +
                ", equipmentDescription='" + equipmentDescription + '\'' +
                ", equipmentClassID='" + equipmentClassID + '\'' +
                ", lastLocation='" + lastLocation + '\'' +
                ", equipmentClassDescription='" + equipmentClassDescription + '\'' +
                ", requestedByID='" + requestedByID + '\'' +
                ", requestedByName='" + requestedByName + '\'' +
                ", approvedByID='" + approvedByID + '\'' +
                ", approvedByName='" + approvedByName + '\'' +
                ", projectName='" + projectName + '\'' +
                ", workOrderNumber='" + workOrderNumber + '\'' +
                ", workOrderAssignedToID='" + workOrderAssignedToID + '\'' +
                ", workOrderAssignedToName='" + workOrderAssignedToName + '\'' +
                ", mit_id='" + mit_id + '\'' +
                ", woItemDescription='" + woItemDescription + '\'' +
                ", workType='" + workType + '\'' +
                ", rejected=" + rejected +
                ", onSite=" + onSite +
                '}';
    }

    /**
     * Each constant stores a string equal to its own name, which priority() returns. The colour
     * and border getters above resolve through WorkOrder.Priority, not through this nested enum.
     */
    public enum Priority {
        Low("Low"),
        Medium("Medium"),
        High("High"),
        Urgent("Urgent");

        /**
         * Assigned only in the constructor and never changed afterwards, so each constant keeps
         * the same string.
         */
        private String priority;

        Priority(String p) {
            this.priority = p;
        }

        public String priority() {
            return priority;
        }
    }
}
