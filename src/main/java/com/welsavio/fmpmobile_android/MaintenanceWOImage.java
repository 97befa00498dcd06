/*
 * Holds one work-order image record: its identifiers, description, capture time, an int
 * transferred field, and the photo position split into degrees, minutes and seconds for latitude
 * and longitude. It implements Parcelable so records can be put into Intents or Bundles and
 * rebuilt on the other side. writeToParcel and the Parcel constructor must handle the fields in
 * exactly the same order. Both pass the nullable coordinates through toParcel and fromParcel so
 * that a missing value comes back as null.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

class MaintenanceWOImage implements Parcelable {
    private String uniqueID, mwo_id, imageID, description, imageTakenOn;
    private int transferred;
    /**
     * Boxed Doubles so that a coordinate part can be absent; any of the six may be null.
     */
    private Double imageLatitudeDegrees, imageLatitudeMinutes, imageLatitudeSeconds, imageLongitudeDegrees, imageLongitudeMinutes, imageLongitudeSeconds;

    /**
     * Stores the arguments as given, with no validation or range checks on the coordinate parts.
     */
    public MaintenanceWOImage(String uniqueID, String mwo_id, String imageID, String description, String imageTakenOn, Double imageLatitudeDegrees, Double imageLatitudeMinutes, Double imageLatitudeSeconds, Double imageLongitudeDegrees, Double imageLongitudeMinutes, Double imageLongitudeSeconds, int transferred) {
        this.uniqueID = uniqueID;
        this.mwo_id = mwo_id;
        this.imageID = imageID;
        this.description = description;
        this.imageTakenOn = imageTakenOn;
        this.imageLatitudeDegrees = imageLatitudeDegrees;
        this.imageLatitudeMinutes = imageLatitudeMinutes;
        this.imageLatitudeSeconds = imageLatitudeSeconds;
        this.imageLongitudeDegrees = imageLongitudeDegrees;
        this.imageLongitudeMinutes = imageLongitudeMinutes;
        this.imageLongitudeSeconds = imageLongitudeSeconds;
        this.transferred = transferred;
    }

    /**
     * Reads in the same sequence writeToParcel writes: five strings, six doubles, then the int.
     * Changing either method alone shifts every later value and garbles the record.
     */
    protected MaintenanceWOImage(Parcel in) {
        uniqueID = in.readString();
        mwo_id = in.readString();
        imageID = in.readString();
        description = in.readString();
        imageTakenOn = in.readString();
        // A missing coordinate is written as NaN and is read back here as null.
        imageLatitudeDegrees = fromParcel(in.readDouble());
        imageLatitudeMinutes = fromParcel(in.readDouble());
        imageLatitudeSeconds = fromParcel(in.readDouble());
        imageLongitudeDegrees = fromParcel(in.readDouble());
        imageLongitudeMinutes = fromParcel(in.readDouble());
        imageLongitudeSeconds = fromParcel(in.readDouble());
        transferred = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR; the system uses it to rebuild single instances and
     * typed arrays when unparcelling.
     */
    public static final Creator<MaintenanceWOImage> CREATOR = new Creator<MaintenanceWOImage>() {
        @Override
        public MaintenanceWOImage createFromParcel(Parcel in) {
            return new MaintenanceWOImage(in);
        }

        @Override
        public MaintenanceWOImage[] newArray(int size) {
            return new MaintenanceWOImage[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Example: latitude degrees 45.0 and null latitude minutes are written as 45.0 and NaN, and
     * the Parcel constructor reads them back as 45.0 and null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueID);
        dest.writeString(mwo_id);
        dest.writeString(imageID);
        dest.writeString(description);
        dest.writeString(imageTakenOn);
        dest.writeDouble(toParcel(imageLatitudeDegrees));
        dest.writeDouble(toParcel(imageLatitudeMinutes));
        dest.writeDouble(toParcel(imageLatitudeSeconds));
        dest.writeDouble(toParcel(imageLongitudeDegrees));
        dest.writeDouble(toParcel(imageLongitudeMinutes));
        dest.writeDouble(toParcel(imageLongitudeSeconds));
        dest.writeInt(transferred);
    }

    /**
     * Maps null to NaN because writeDouble takes a primitive, and unboxing a null Double would
     * throw NullPointerException.
     */
    private static double toParcel(Double value) {
        return value != null ? value : Double.NaN;
    }

    /**
     * Undoes toParcel. Any NaN becomes null, so a coordinate that really held NaN also reads back
     * as null.
     */
    private static Double fromParcel(double value) {
        return Double.isNaN(value) ? null : Double.valueOf(value);
    }

    public String getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getMwo_id() {
        return mwo_id;
    }

    public void setMwo_id(String mwo_id) {
        this.mwo_id = mwo_id;
    }

    public String getImageID() {
        return imageID;
    }

    public void setImageID(String imageID) {
        this.imageID = imageID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageTakenOn() {
        return imageTakenOn;
    }

    public void setImageTakenOn(String imageTakenOn) {
        this.imageTakenOn = imageTakenOn;
    }

    /**
     * Returns null when no latitude degrees were set, including after a parcel round trip of a
     * null value.
     */
    public Double getImageLatitudeDegrees() {
        return imageLatitudeDegrees;
    }

    public void setImageLatitudeDegrees(Double imageLatitudeDegrees) {
        this.imageLatitudeDegrees = imageLatitudeDegrees;
    }

    public Double getImageLatitudeMinutes() {
        return imageLatitudeMinutes;
    }

    public void setImageLatitudeMinutes(Double imageLatitudeMinutes) {
        this.imageLatitudeMinutes = imageLatitudeMinutes;
    }

    public Double getImageLatitudeSeconds() {
        return imageLatitudeSeconds;
    }

    public void setImageLatitudeSeconds(Double imageLatitudeSeconds) {
        this.imageLatitudeSeconds = imageLatitudeSeconds;
    }

    public Double getImageLongitudeDegrees() {
        return imageLongitudeDegrees;
    }

    public void setImageLongitudeDegrees(Double imageLongitudeDegrees) {
        this.imageLongitudeDegrees = imageLongitudeDegrees;
    }

    public Double getImageLongitudeMinutes() {
        return imageLongitudeMinutes;
    }

    public void setImageLongitudeMinutes(Double imageLongitudeMinutes) {
        this.imageLongitudeMinutes = imageLongitudeMinutes;
    }

    public Double getImageLongitudeSeconds() {
        return imageLongitudeSeconds;
    }

    public void setImageLongitudeSeconds(Double imageLongitudeSeconds) {
        this.imageLongitudeSeconds = imageLongitudeSeconds;
    }

    public int getTransferred() {
        return transferred;
    }

    public void setTransferred(int transferred) {
        this.transferred = transferred;
    }

    /**
     * Prints every field; null coordinates show as the text null.
     */
    @Override
    public String toString() {
        return "MaintenanceWOImage{" +
                "uniqueID='" + uniqueID + '\'' +
                ", mwo_id='" + mwo_id + '\'' +
                ", imageID='" + imageID + '\'' +
                ", description='" + description + '\'' +
                ", imageTakenOn='" + imageTakenOn + '\'' +
                ", imageLatitudeDegrees=" + imageLatitudeDegrees +
                ", imageLatitudeMinutes=" + imageLatitudeMinutes +
                ", imageLatitudeSeconds=" + imageLatitudeSeconds +
                ", imageLongitudeDegrees=" + imageLongitudeDegrees +
                ", imageLongitudeMinutes=" + imageLongitudeMinutes +
                ", imageLongitudeSeconds=" + imageLongitudeSeconds +
                ", transferred=" + transferred +
                '}';
    }
}
