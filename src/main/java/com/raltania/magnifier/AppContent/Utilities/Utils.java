/*
 * Static fields shared between screens; AddTextActivity writes textBitmap and ealpha for its
 * caller to read.
 */
package com.raltania.magnifier.AppContent.Utilities;

import android.graphics.Bitmap;

public class Utils {

    public static Bitmap selectedBitmap;
    public static String shareUrl;
    public static Bitmap textBitmap;
    public static int ealpha;
}
