/*
 * Holds a warranty record and moves it through an Android Parcel. The Parcel layout follows the
 * constructor's parameter order rather than the order the fields are declared, so a double and an
 * int are interleaved among six strings. writeToParcel and the Parcel constructor, reached through
 * CREATOR, must keep that mixed sequence in lockstep. Getters and setters store and return values
 * unchanged, with no validation.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

class Warranty implements Parcelable {


    private String mwa_id;
    private String warrantyDescription;
    private String warrantyType;
    private String notes;
    private String vendorID;
    private String duration;
    private double milesHours;
    /**
     * inactive is stored as an int without any range check, and it is written as the seventh
     * Parcel value.
     */
    private int inactive;


    /**
     * The parameter order differs from the field declaration order: milesHours comes fourth and
     * inactive seventh, and the Parcel layout follows this parameter order.
     */
    public Warranty(String mwa_id, String warrantyDescription, String warrantyType, double milesHours, String notes, String vendorID, int inactive, String duration) {
        this.mwa_id = mwa_id;
        this.warrantyDescription = warrantyDescription;
        this.warrantyType = warrantyType;
        this.milesHours = milesHours;
        this.notes = notes;
        this.vendorID = vendorID;
        this.inactive = inactive;
        this.duration = duration;
    }

    /**
     * Reads string, string, string, double, string, string, int, string. Because the types
     * alternate, reading one value out of place misreads the entries after it instead of just
     * mislabelling them.
     */
    protected Warranty(Parcel in) {
        mwa_id = in.readString();
        warrantyDescription = in.readString();
        warrantyType = in.readString();
        milesHours = in.readDouble();
        notes = in.readString();
        vendorID = in.readString();
        inactive = in.readInt();
        duration = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR; newArray returns an array whose slots are all
     * null.
     */
    public static final Creator<Warranty> CREATOR = new Creator<Warranty>() {
        @Override
        public Warranty createFromParcel(Parcel in) {
            return new Warranty(in);
        }

        @Override
        public Warranty[] newArray(int size) {
            return new Warranty[size];
        }
    };

    public String getMwa_id() {
        return mwa_id;
    }

    public void setMwa_id(String mwa_id) {
        this.mwa_id = mwa_id;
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

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getVendorID() {
        return vendorID;
    }

    public void setVendorID(String vendorID) {
        this.vendorID = vendorID;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public double getMilesHours() {
        return milesHours;
    }

    public void setMilesHours(double milesHours) {
        this.milesHours = milesHours;
    }

    public int getInactive() {
        return inactive;
    }

    public void setInactive(int inactive) {
        this.inactive = inactive;
    }

    @Override
    public String toString() {
        // Lists fields in declaration order, which is not the Parcel order, so the output does not
        // show how values are laid out in the Parcel.
        return "Warranty{" +
                "mwa_id='" + mwa_id + '\'' +
                ", warrantyDescription='" + warrantyDescription + '\'' +
                ", warrantyType='" + warrantyType + '\'' +
                ", notes='" + notes + '\'' +
                ", vendorID='" + vendorID + '\'' +
                ", duration='" + duration + '\'' +
                ", milesHours=" + milesHours +
                ", inactive=" + inactive +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the same mixed sequence the Parcel constructor reads, with milesHours fourth
        // and inactive seventh. flags is unused because every value is a string or a primitive.
        dest.writeString(mwa_id);
        dest.writeString(warrantyDescription);
        dest.writeString(warrantyType);
        dest.writeDouble(milesHours);
        dest.writeString(notes);
        dest.writeString(vendorID);
        dest.writeInt(inactive);
        dest.writeString(duration);
    }
}
