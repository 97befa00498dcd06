/*
 * Stand-in for ML Kit's Barcode (ML Kit's barcode decoder is an Android-native library that this
 * host can't load). Written from this app's callers (SelectMaintenanceParts,
 * MaintenanceCreateNewPart): a barcode BarcodeScanner found in a picture, and the value it holds.
 */
package com.google.mlkit.vision.barcode.common;

public class Barcode {

    /** Every barcode format ZXing reads. */
    public static final int FORMAT_ALL_FORMATS = 0;

    private final String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }

    /** The value the barcode holds, as encoded. */
    public String getRawValue() {
        return rawValue;
    }
}
