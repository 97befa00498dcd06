/*
 * Holds one image record: raw bytes, type, description, a date string, an optional parent ID, a
 * transferred flag and, optionally, when and where the image was taken. The four constructors fill
 * growing sets of fields. Any field a constructor leaves out keeps the Java default of null, false
 * or 0.0.
 */
package com.welsavio.fmpmobile_android;

import java.util.Date;

public class ImageInfo {
    public String ImageID;
    public String ImageType;
    public String ImageDescription;
    /**
     * Stores the caller's array itself, so later changes to that array show up here.
     */
    public byte[] ImageFile;
    public String ImageDate;
    public String ParentID;
    public boolean Transferred;
    /**
     * Set only by the widest constructor and null otherwise.
     */
    public Date ImageTakenOn;
    /**
     * Each coordinate is kept as separate degree, minute and second parts, for example 40, 26 and
     * 46 for 40°26'46".
     */
    public double ImageLatitudeDegrees;
    public double ImageLatitudeMinutes;
    public double ImageLatitudeSeconds;
    public double ImageLongitudeDegrees;
    public double ImageLongitudeMinutes;
    public double ImageLongitudeSeconds;

    public ImageInfo(String imageID, String imageType, String imageDescription, byte[] imageFile){
        ImageID = imageID;
        ImageType = imageType;
        ImageDescription = imageDescription;
        ImageFile = imageFile;
    }
    public ImageInfo(String imageID, String imageType, String imageDescription, byte[] imageFile, String imageDate, boolean transferred){
        ImageID = imageID;
        ImageType = imageType;
        ImageDescription = imageDescription;
        ImageFile = imageFile;
        ImageDate = imageDate;
        Transferred = transferred;

    }
    public ImageInfo(String imageID, String imageType, String imageDescription, byte[] imageFile, String imageDate, String parentID, boolean transferred){
        ImageID = imageID;
        ImageType = imageType;
        ImageDescription = imageDescription;
        ImageFile = imageFile;
        ImageDate = imageDate;
        ParentID = parentID;
        Transferred = transferred;

    }
    /**
     * Sets the capture time and coordinates but not ParentID, which stays null.
     */
    public ImageInfo(String imageID, String imageType, String imageDescription, byte[] imageFile, String imageDate, boolean transferred, Date imageTakenOn, double imageLatitudeDegrees , double imageLatitudeMinutes, double imageLatitudeSeconds, double imageLongitudeDegrees, double imageLongitudeMinutes, double imageLongitudeSeconds){
        ImageID = imageID;
        ImageType = imageType;
        ImageDescription = imageDescription;
        ImageFile = imageFile;
        ImageDate = imageDate;
        Transferred = transferred;
        ImageID = imageID;
        ImageDescription = imageDescription;
        ImageFile = imageFile;
        ImageDate = imageDate;
        Transferred = transferred;
        ImageTakenOn = imageTakenOn;
        ImageLatitudeDegrees = imageLatitudeDegrees;
        ImageLatitudeMinutes = imageLatitudeMinutes;
        ImageLatitudeSeconds = imageLatitudeSeconds;
        ImageLongitudeDegrees = imageLongitudeDegrees;
        ImageLongitudeMinutes = imageLongitudeMinutes;
        ImageLongitudeSeconds = imageLongitudeSeconds;
    }
}
