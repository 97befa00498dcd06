package com.welsavio.fmpmobile_android;

import java.util.ArrayList;

/**
 * One piece of equipment on a day's time card: its meter readings and notes, and its time entries
 * (one EquipmentTime per cost code and operator), in display order.
 */
class TimeCardEquipment
{
    private String DailyDiaryID;
    private String DiaryDate;
    private String EquipmentID;
    /**
     * Ending meter reading entered for the day. 0 means not entered.
     */
    private Double MeterHours;
    private double BeginningMeterReading;
    private String Notes;
    private ArrayList<EquipmentTime> EquipmentTimes;

    /**
     * A null meter reading is kept as 0, null notes as "" and a null list as an empty one, so
     * readers can use them without checks. The list object is kept, so entries added to it later
     * belong to this equipment.
     */
    public TimeCardEquipment(String dailyDiaryID,
                             String diaryDate,
                             String equipmentID,
                             Double meterHours,
                             double beginningMeterReading,
                             String notes,
                             ArrayList<EquipmentTime> equipmentTimes)
    {
        DailyDiaryID = dailyDiaryID;
        DiaryDate = diaryDate;
        EquipmentID = equipmentID;
        MeterHours = (meterHours == null) ? Double.valueOf(0) : meterHours;
        BeginningMeterReading = beginningMeterReading;
        Notes = (notes == null) ? "" : notes;
        EquipmentTimes = (equipmentTimes == null) ? new ArrayList<EquipmentTime>() : equipmentTimes;
    }

    String getDailyDiaryID() {
        return DailyDiaryID;
    }

    String getDiaryDate() {
        return DiaryDate;
    }

    String getEquipmentID() {
        return EquipmentID;
    }

    Double getMeterHours() {
        return MeterHours;
    }

    double getBeginningMeterReading() {
        return BeginningMeterReading;
    }

    String getNotes() {
        return Notes;
    }

    ArrayList<EquipmentTime> getEquipmentTimes() {
        return EquipmentTimes;
    }
}
