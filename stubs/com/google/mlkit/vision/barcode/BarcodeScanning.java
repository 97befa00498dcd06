/*
 * Stand-in for ML Kit's BarcodeScanning (ML Kit's barcode decoder is an Android-native library
 * that this host can't load). Written from this app's callers (SelectMaintenanceParts,
 * MaintenanceCreateNewPart): hands out a BarcodeScanner for the options.
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new BarcodeScanner();
    }
}
