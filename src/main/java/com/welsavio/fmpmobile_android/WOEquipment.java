/*
 * Holds one equipment record as plain fields and moves it across Android Parcel boundaries. The
 * public constructor and the setters fill the fields, and the getters read them back.
 * writeToParcel flattens every field in a fixed sequence, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same sequence. There are two text renderings:
 * toVisibleString joins ten chosen fields with spaces, and toString dumps every field. No method
 * validates, parses or converts a value, so dates, coordinates and the year stay raw strings
 * exactly as supplied.
 */
package com.welsavio.fmpmobile_android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Package-private, so only code in this package can name the type; implementing Parcelable obliges
 * it to supply describeContents, writeToParcel and a public static field called CREATOR.
 */
class WOEquipment implements Parcelable {

    /**
     * The twenty-five String fields run from here to rentalEnd, and any of them may hold null
     * because neither the constructor nor the setters check. A null written with writeString comes
     * back as null from readString, so nulls survive the Parcel round trip.
     */
    private String uniqueID;
    private String equipmentID;
    private String equipmentDescription;
    private String equipmentStatus;
    private String lastLocation;
    private String equipmentClassID;
    private String make;
    private String model;
    private String yearManufactured;
    private String vin;
    private String notes;
    private String tagNumber;
    private String companyID;
    /**
     * Latitude and longitude are kept as text, so any numeric use has to parse them and handle a
     * null or malformed value on its own.
     */
    private String latitude;
    private String longitude;
    private String rentalCompany;
    private String rentalTerm;
    private String purchaseDate;
    private String rentalStart;
    private String deActivatedDate;
    private String lastSubmitted;
    private String latLongUpdated;
    private String tagRenewalDate;
    private String lastTriggerDate;
    private String rentalEnd;
    /**
     * The five int fields are stored as given with no range check; in the Parcel they come after
     * all the strings.
     */
    private int rental;
    private int moveScheduled;
    private int imported;
    private int excludeFromCrew;
    private int dropBoxFiles;
    /**
     * The nine double fields come last in the Parcel. Costs, rates and readings are binary
     * doubles, so sums can pick up rounding; for example, 0.1 plus 0.2 gives 0.30000000000000004.
     */
    private double weight;
    private double lastMeterReading;
    private double ownershipCost;
    private double operationalCost;
    /**
     * Nothing here relates this value to lastMeterReading, derives one from the other, or keeps
     * the two ordered.
     */
    private double lastMonthsMeterReading;
    private double lastTriggerHours;
    private double rentalRate;
    private double billingRate1;
    private double billingRate2;

    /**
     * Takes every field positionally, in the same order the Parcel layout uses. With twenty-five
     * String and nine double parameters side by side, swapping two arguments of the same type
     * still compiles, so callers must match this exact order.
     */
    public WOEquipment(String uniqueID, String equipmentID, String equipmentDescription, String equipmentStatus, String lastLocation, String equipmentClassID, String make, String model, String yearManufactured, String vin, String notes, String tagNumber, String companyID, String latitude, String longitude, String rentalCompany, String rentalTerm, String purchaseDate, String rentalStart, String deActivatedDate, String lastSubmitted, String latLongUpdated, String tagRenewalDate, String lastTriggerDate, String rentalEnd, int rental, int moveScheduled, int imported, int excludeFromCrew, int dropBoxFiles, double weight, double lastMeterReading, double ownershipCost, double operationalCost, double lastMonthsMeterReading, double lastTriggerHours, double rentalRate, double billingRate1, double billingRate2) {
        this.uniqueID = uniqueID;
        this.equipmentID = equipmentID;
        this.equipmentDescription = equipmentDescription;
        this.equipmentStatus = equipmentStatus;
        this.lastLocation = lastLocation;
        this.equipmentClassID = equipmentClassID;
        this.make = make;
        this.model = model;
        this.yearManufactured = yearManufactured;
        this.vin = vin;
        this.notes = notes;
        this.tagNumber = tagNumber;
        this.companyID = companyID;
        this.latitude = latitude;
        this.longitude = longitude;
        this.rentalCompany = rentalCompany;
        this.rentalTerm = rentalTerm;
        this.purchaseDate = purchaseDate;
        this.rentalStart = rentalStart;
        this.deActivatedDate = deActivatedDate;
        this.lastSubmitted = lastSubmitted;
        this.latLongUpdated = latLongUpdated;
        this.tagRenewalDate = tagRenewalDate;
        this.lastTriggerDate = lastTriggerDate;
        this.rentalEnd = rentalEnd;
        this.rental = rental;
        this.moveScheduled = moveScheduled;
        this.imported = imported;
        this.excludeFromCrew = excludeFromCrew;
        this.dropBoxFiles = dropBoxFiles;
        this.weight = weight;
        this.lastMeterReading = lastMeterReading;
        this.ownershipCost = ownershipCost;
        this.operationalCost = operationalCost;
        this.lastMonthsMeterReading = lastMonthsMeterReading;
        this.lastTriggerHours = lastTriggerHours;
        this.rentalRate = rentalRate;
        this.billingRate1 = billingRate1;
        this.billingRate2 = billingRate2;
    }

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. A
     * Parcel stores no field names, so reading one value out of place shifts every later value
     * into the wrong field or misreads the stream.
     */
    protected WOEquipment(Parcel in) {
        uniqueID = in.readString();
        equipmentID = in.readString();
        equipmentDescription = in.readString();
        equipmentStatus = in.readString();
        lastLocation = in.readString();
        equipmentClassID = in.readString();
        make = in.readString();
        model = in.readString();
        yearManufactured = in.readString();
        vin = in.readString();
        notes = in.readString();
        tagNumber = in.readString();
        companyID = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        rentalCompany = in.readString();
        rentalTerm = in.readString();
        purchaseDate = in.readString();
        rentalStart = in.readString();
        deActivatedDate = in.readString();
        lastSubmitted = in.readString();
        latLongUpdated = in.readString();
        tagRenewalDate = in.readString();
        lastTriggerDate = in.readString();
        rentalEnd = in.readString();
        // The switch from readString to readInt must line up with the point where writeToParcel
        // switches to writeInt, which is right after the twenty-fifth string.
        rental = in.readInt();
        moveScheduled = in.readInt();
        imported = in.readInt();
        excludeFromCrew = in.readInt();
        dropBoxFiles = in.readInt();
        // The doubles follow the five ints, completing a layout of 25 strings, then 5 ints, then 9
        // doubles.
        weight = in.readDouble();
        lastMeterReading = in.readDouble();
        ownershipCost = in.readDouble();
        operationalCost = in.readDouble();
        lastMonthsMeterReading = in.readDouble();
        lastTriggerHours = in.readDouble();
        rentalRate = in.readDouble();
        billingRate1 = in.readDouble();
        billingRate2 = in.readDouble();
    }

    /**
     * Android finds this field by the exact name CREATOR when it unparcels an instance, so it must
     * stay public, static and final under that name. createFromParcel hands the Parcel straight to
     * the protected constructor.
     */
    public static final Creator<WOEquipment> CREATOR = new Creator<WOEquipment>() {
        @Override
        public WOEquipment createFromParcel(Parcel in) {
            return new WOEquipment(in);
        }

        @Override
        public WOEquipment[] newArray(int size) {
            // Only allocates the array; every slot starts out null.
            return new WOEquipment[size];
        }
    };

    /**
     * Returns the field as stored, which may be null, unlike getEquipmentClassID.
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

    public String getEquipmentStatus() {
        return equipmentStatus;
    }

    public void setEquipmentStatus(String equipmentStatus) {
        this.equipmentStatus = equipmentStatus;
    }

    public String getLastLocation() {
        return lastLocation;
    }

    public void setLastLocation(String lastLocation) {
        this.lastLocation = lastLocation;
    }

    public String getEquipmentClassID() {
        // This is the only getter that substitutes a value: a null class ID comes back as an empty
        // string, so callers can compare or display it without a null check. The field itself,
        // toString, toVisibleString and the Parcel still see null.
        return equipmentClassID == null ? "" : equipmentClassID;
    }

    public void setEquipmentClassID(String equipmentClassID) {
        // Stores null as given; only the getter above masks it.
        this.equipmentClassID = equipmentClassID;
    }

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getYearManufactured() {
        return yearManufactured;
    }

    public void setYearManufactured(String yearManufactured) {
        this.yearManufactured = yearManufactured;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getTagNumber() {
        return tagNumber;
    }

    public void setTagNumber(String tagNumber) {
        this.tagNumber = tagNumber;
    }

    public String getCompanyID() {
        return companyID;
    }

    public void setCompanyID(String companyID) {
        this.companyID = companyID;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRentalCompany() {
        return rentalCompany;
    }

    public void setRentalCompany(String rentalCompany) {
        this.rentalCompany = rentalCompany;
    }

    public String getRentalTerm() {
        return rentalTerm;
    }

    public void setRentalTerm(String rentalTerm) {
        this.rentalTerm = rentalTerm;
    }

    public String getPurchaseDate() {
        return purchaseDate;
    }

    public void setPurchaseDate(String purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public String getRentalStart() {
        return rentalStart;
    }

    public void setRentalStart(String rentalStart) {
        this.rentalStart = rentalStart;
    }

    public String getDeActivatedDate() {
        return deActivatedDate;
    }

    public void setDeActivatedDate(String deActivatedDate) {
        this.deActivatedDate = deActivatedDate;
    }

    public String getLastSubmitted() {
        return lastSubmitted;
    }

    public void setLastSubmitted(String lastSubmitted) {
        this.lastSubmitted = lastSubmitted;
    }

    public String getLatLongUpdated() {
        return latLongUpdated;
    }

    public void setLatLongUpdated(String latLongUpdated) {
        this.latLongUpdated = latLongUpdated;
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

    public String getRentalEnd() {
        return rentalEnd;
    }

    public void setRentalEnd(String rentalEnd) {
        this.rentalEnd = rentalEnd;
    }

    public int getRental() {
        return rental;
    }

    public void setRental(int rental) {
        this.rental = rental;
    }

    public int getMoveScheduled() {
        return moveScheduled;
    }

    public void setMoveScheduled(int moveScheduled) {
        this.moveScheduled = moveScheduled;
    }

    public int getImported() {
        return imported;
    }

    public void setImported(int imported) {
        this.imported = imported;
    }

    public int getExcludeFromCrew() {
        return excludeFromCrew;
    }

    public void setExcludeFromCrew(int excludeFromCrew) {
        this.excludeFromCrew = excludeFromCrew;
    }

    public int getDropBoxFiles() {
        return dropBoxFiles;
    }

    public void setDropBoxFiles(int dropBoxFiles) {
        this.dropBoxFiles = dropBoxFiles;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getLastMeterReading() {
        return lastMeterReading;
    }

    public void setLastMeterReading(double lastMeterReading) {
        this.lastMeterReading = lastMeterReading;
    }

    public double getOwnershipCost() {
        return ownershipCost;
    }

    public void setOwnershipCost(double ownershipCost) {
        this.ownershipCost = ownershipCost;
    }

    public double getOperationalCost() {
        return operationalCost;
    }

    public void setOperationalCost(double operationalCost) {
        this.operationalCost = operationalCost;
    }

    public double getLastMonthsMeterReading() {
        return lastMonthsMeterReading;
    }

    public void setLastMonthsMeterReading(double lastMonthsMeterReading) {
        this.lastMonthsMeterReading = lastMonthsMeterReading;
    }

    public double getLastTriggerHours() {
        return lastTriggerHours;
    }

    public void setLastTriggerHours(double lastTriggerHours) {
        this.lastTriggerHours = lastTriggerHours;
    }

    public double getRentalRate() {
        return rentalRate;
    }

    public void setRentalRate(double rentalRate) {
        this.rentalRate = rentalRate;
    }

    public double getBillingRate1() {
        return billingRate1;
    }

    public void setBillingRate1(double billingRate1) {
        this.billingRate1 = billingRate1;
    }

    public double getBillingRate2() {
        return billingRate2;
    }

    public void setBillingRate2(double billingRate2) {
        this.billingRate2 = billingRate2;
    }

    public String toVisibleString(){

       // Builds a one-line summary of ten fields separated by single spaces, reading the fields
       // directly rather than through the getters. Each %s prints a null as the word null, and
       // rentalRate prints through Double.toString. For example, ID E7, description Loader, status
       // Active, location Yard, class C1, no rental strings and a rate of 0.0 give "E7 Loader
       // Active Yard C1 null null null null 0.0". Spaces inside a value merge with the separators,
       // so the text cannot be split back into fields.
       return String.format("%s %s %s %s %s %s %s %s %s %s", equipmentID, equipmentDescription, equipmentStatus, lastLocation, equipmentClassID, rentalCompany, rentalTerm, rentalStart, rentalEnd, rentalRate);
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, with strings wrapped in single quotes and nulls
        // shown as null. Unlike toVisibleString, it covers all fields and labels each one.
        return "WOEquipment{" +
                "uniqueID='" + uniqueID + '\'' +
                ", equipmentID='" + equipmentID + '\'' +
                ", equipmentDescription='" + equipmentDescription + '\'' +
                ", equipmentStatus='" + equipmentStatus + '\'' +
                ", lastLocation='" + lastLocation + '\'' +
                ", equipmentClassID='" + equipmentClassID + '\'' +
                ", make='" + make + '\'' +
                ", model='" + model + '\'' +
                ", yearManufactured='" + yearManufactured + '\'' +
                ", vin='" + vin + '\'' +
                ", notes='" + notes + '\'' +
                ", tagNumber='" + tagNumber + '\'' +
                ", companyID='" + companyID + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", rentalCompany='" + rentalCompany + '\'' +
                ", rentalTerm='" + rentalTerm + '\'' +
                ", purchaseDate='" + purchaseDate + '\'' +
                ", rentalStart='" + rentalStart + '\'' +
                ", deActivatedDate='" + deActivatedDate + '\'' +
                ", lastSubmitted='" + lastSubmitted + '\'' +
                ", latLongUpdated='" + latLongUpdated + '\'' +
                ", tagRenewalDate='" + tagRenewalDate + '\'' +
                ", lastTriggerDate='" + lastTriggerDate + '\'' +
                ", rentalEnd='" + rentalEnd + '\'' +
                ", rental=" + rental +
                ", moveScheduled=" + moveScheduled +
                ", imported=" + imported +
                ", excludeFromCrew=" + excludeFromCrew +
                ", dropBoxFiles=" + dropBoxFiles +
                ", weight=" + weight +
                ", lastMeterReading=" + lastMeterReading +
                ", ownershipCost=" + ownershipCost +
                ", operationalCost=" + operationalCost +
                ", lastMonthsMeterReading=" + lastMonthsMeterReading +
                ", lastTriggerHours=" + lastTriggerHours +
                ", rentalRate=" + rentalRate +
                ", billingRate1=" + billingRate1 +
                ", billingRate2=" + billingRate2 +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit
        // is never set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored because every value is written by content. Any field added to the class
        // must be written here and read at the matching position in the Parcel constructor, or the
        // two sides fall out of step for every field after it.
        dest.writeString(uniqueID);
        dest.writeString(equipmentID);
        dest.writeString(equipmentDescription);
        dest.writeString(equipmentStatus);
        dest.writeString(lastLocation);
        dest.writeString(equipmentClassID);
        dest.writeString(make);
        dest.writeString(model);
        dest.writeString(yearManufactured);
        dest.writeString(vin);
        dest.writeString(notes);
        dest.writeString(tagNumber);
        dest.writeString(companyID);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(rentalCompany);
        dest.writeString(rentalTerm);
        dest.writeString(purchaseDate);
        dest.writeString(rentalStart);
        dest.writeString(deActivatedDate);
        dest.writeString(lastSubmitted);
        dest.writeString(latLongUpdated);
        dest.writeString(tagRenewalDate);
        dest.writeString(lastTriggerDate);
        dest.writeString(rentalEnd);
        // The ints begin right after the last string, matching the first readInt in the Parcel
        // constructor.
        dest.writeInt(rental);
        dest.writeInt(moveScheduled);
        dest.writeInt(imported);
        dest.writeInt(excludeFromCrew);
        dest.writeInt(dropBoxFiles);
        // The doubles close the layout, and billingRate2 is the last value both written and read.
        dest.writeDouble(weight);
        dest.writeDouble(lastMeterReading);
        dest.writeDouble(ownershipCost);
        dest.writeDouble(operationalCost);
        dest.writeDouble(lastMonthsMeterReading);
        dest.writeDouble(lastTriggerHours);
        dest.writeDouble(rentalRate);
        dest.writeDouble(billingRate1);
        dest.writeDouble(billingRate2);
    }
}
