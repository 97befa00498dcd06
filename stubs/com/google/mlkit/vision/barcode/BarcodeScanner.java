/*
 * Stand-in for ML Kit's BarcodeScanner (ML Kit's barcode decoder is an Android-native library that
 * this host can't load). Written from this app's callers (SelectMaintenanceParts,
 * MaintenanceCreateNewPart): ZXing core decodes the barcodes in the picture; the callers' listeners
 * get the list, empty when the picture holds none, on the main thread. close() has nothing to release.
 */
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class BarcodeScanner {

    public Task<List<Barcode>> process(InputImage image) {
        List<Barcode> barcodes = new ArrayList<>();
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.width, image.height, image.pixels)));
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(bitmap)) {
                barcodes.add(new Barcode(result.getText()));
            }
        } catch (NotFoundException noBarcode) {
            // the list stays empty
        }
        return Tasks.forResult(barcodes);
    }

    public void close() {
    }
}
