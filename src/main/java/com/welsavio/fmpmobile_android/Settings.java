/*
 * Wraps the app-wide and company-specific SharedPreferences behind typed getters and setters, one
 * pair per key. Each getter returns a fixed default when its key has never been written.
 */
package com.welsavio.fmpmobile_android;

import android.app.Activity;
import android.content.SharedPreferences;

public class Settings {
    private SharedPreferences globalSettings;
    private SharedPreferences companySettings;

    /**
     * Always throws, so a usable instance can only come from the package-private constructor that
     * loads both preference stores.
     */
    public Settings(){
        throw new UnsupportedOperationException();
    }

    Settings(Activity activity){
        this.globalSettings = Utility.GlobalSettings(activity);
        this.companySettings = Utility.CompanySettings(activity);

    }

    /**
     * The customer name and the save-warning value live in the global store; every other key here
     * is in the company store.
     */
    String getCustomerName() { return globalSettings.getString("CustomerName", "FMP Mobile"); }

    /**
     * Setters use apply, which updates the in-memory preferences at once and writes to disk in the
     * background, so a read right after sees the new value.
     */
    void setCustomerName(String value) { globalSettings.edit().putString("CustomerName", value).apply(); }

    /**
     * Returns an int with default 2, not a boolean, despite the "is" prefix.
     */
    int isDocumentEntrySaveWarningShown() { return globalSettings.getInt("DocumentEntrySaveWarningShown", 2); }

    void setDocumentEntrySaveWarningShown(int value) { globalSettings.edit().putInt("DocumentEntrySaveWarningShown", value).apply(); }

    boolean isTrackEquipmentHours() { return companySettings.getBoolean("TrackEquipmentHours", false); }

    void setTrackEquipmentHours(boolean value) { companySettings.edit().putBoolean("TrackEquipmentHours", value).apply(); }

    boolean isHideWeeklyTotals() { return companySettings.getBoolean("HideWeeklyTotals", false); }

    void setHideWeeklyTotals(boolean value) { companySettings.edit().putBoolean("HideWeeklyTotals", value).apply(); }

    boolean isShowBeginningMeterReading() { return companySettings.getBoolean("ShowBeginningMeterReading", false); }

    void setShowBeginningMeterReading(boolean value) { companySettings.edit().putBoolean("ShowBeginningMeterReading", value).apply(); }

    boolean isAssignEquipmentToOperator() { return companySettings.getBoolean("AssignEquipmentToOperator", false); }

    void setAssignEquipmentToOperator(boolean value) { companySettings.edit().putBoolean("AssignEquipmentToOperator", value).apply(); }

    boolean isRequireOperatorForEquipment() { return companySettings.getBoolean("RequireOperatorForEquipment", false); }

    void setRequireOperatorForEquipment(boolean value) { companySettings.edit().putBoolean("RequireOperatorForEquipment", value).apply(); }
}
