/*
 * Stand-in for ML Kit's BarcodeScannerOptions (ML Kit's barcode decoder is an Android-native
 * library that this host can't load). Written from this app's callers (SelectMaintenanceParts,
 * MaintenanceCreateNewPart), which ask for Barcode.FORMAT_ALL_FORMATS, the only format here: the
 * scanner reads every format ZXing knows.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScannerOptions {

    public static class Builder {

        public Builder setBarcodeFormats(int format, int... moreFormats) {
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions();
        }
    }
}
