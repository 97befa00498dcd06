/*
 * Stand-in for ML Kit's InputImage (ML Kit's barcode decoder is an Android-native library that
 * this host can't load). Written from this app's callers (SelectMaintenanceParts,
 * MaintenanceCreateNewPart): the picture a Uri points to, read through the content resolver and
 * decoded to its pixels for BarcodeScanner.
 */
package com.google.mlkit.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class InputImage {

    /** The picture's pixels, ARGB, row by row. */
    public final int[] pixels;
    public final int width;
    public final int height;

    private InputImage(Bitmap bitmap) {
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    }

    public static InputImage fromFilePath(Context context, Uri uri) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a picture: " + uri);
            }
            return new InputImage(bitmap);
        }
    }
}
