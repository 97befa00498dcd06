/*
 * Carries a part line with seven text fields and a quantity, and passes it through an Android
 * Parcel. writeToParcel writes the seven strings and then the quantity, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order. Getters and setters
 * just read and store the fields, and nothing is validated.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

class WOPart implements Parcelable {

    private String mpe_id;
    private String mpm_id;
    private String updatedOn;
    private String updatedBy;
    private String notes;
    private String mwo_id;
    private String type;
    /**
     * Because the quantity is a double, fractional amounts such as 2.5 are kept, and no check
     * rejects zero or negative values.
     */
    private double quantity;

    /**
     * Arguments map one to one onto fields in the Parcel layout order. All seven Strings sit side
     * by side, so swapped arguments compile without error.
     */
    public WOPart(String mpe_id, String mpm_id, String updatedOn, String updatedBy, String notes, String mwo_id, String type, double quantity) {
        this.mpe_id = mpe_id;
        this.mpm_id = mpm_id;
        this.updatedOn = updatedOn;
        this.updatedBy = updatedBy;
        this.notes = notes;
        this.mwo_id = mwo_id;
        this.type = type;
        this.quantity = quantity;
    }

    /**
     * Must read seven strings and then one double, mirroring writeToParcel exactly; reading the
     * double any earlier would misread the stream.
     */
    protected WOPart(Parcel in) {
        mpe_id = in.readString();
        mpm_id = in.readString();
        updatedOn = in.readString();
        updatedBy = in.readString();
        notes = in.readString();
        mwo_id = in.readString();
        type = in.readString();
        quantity = in.readDouble();
    }

    /**
     * Android looks up this public static field by the name CREATOR; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates null slots.
     */
    public static final Creator<WOPart> CREATOR = new Creator<WOPart>() {
        @Override
        public WOPart createFromParcel(Parcel in) {
            return new WOPart(in);
        }

        @Override
        public WOPart[] newArray(int size) {
            return new WOPart[size];
        }
    };

    public String getMpe_id() {
        return mpe_id;
    }

    public void setMpe_id(String mpe_id) {
        this.mpe_id = mpe_id;
    }

    public String getMpm_id() {
        return mpm_id;
    }

    public void setMpm_id(String mpm_id) {
        this.mpm_id = mpm_id;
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

    public String getMwo_id() {
        return mwo_id;
    }

    public void setMwo_id(String mwo_id) {
        this.mwo_id = mwo_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getQuantity() {
        return quantity;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public String toString() {
        return "WOPart{" +
                "mpe_id='" + mpe_id + '\'' +
                ", mpm_id='" + mpm_id + '\'' +
                ", updatedOn='" + updatedOn + '\'' +
                ", updatedBy='" + updatedBy + '\'' +
                ", notes='" + notes + '\'' +
                ", mwo_id='" + mwo_id + '\'' +
                ", type='" + type + '\'' +
                ", quantity=" + quantity +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor. flags is unused because every value is a string or a primitive.
        dest.writeString(mpe_id);
        dest.writeString(mpm_id);
        dest.writeString(updatedOn);
        dest.writeString(updatedBy);
        dest.writeString(notes);
        dest.writeString(mwo_id);
        dest.writeString(type);
        dest.writeDouble(quantity);
    }
}
