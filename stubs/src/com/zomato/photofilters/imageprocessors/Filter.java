/*
 * Small working replacement for the Filter of Zomato's AndroidPhotoFilters (com.zomato.photofilters),
 * which is not served here: a colour matrix applied to every pixel of the bitmap.
 */
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

public class Filter {

    private final float[] matrix;

    /** @param matrix a 4x5 colour matrix, row by row, as android.graphics.ColorMatrix holds it */
    public Filter(float[] matrix) {
        this.matrix = matrix;
    }

    public Bitmap processFilter(Bitmap inputImage) {
        int width = inputImage.getWidth();
        int height = inputImage.getHeight();
        int[] pixels = new int[width * height];
        inputImage.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            float a = p >>> 24, r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            pixels[i] = channel(15, r, g, b, a) << 24 | channel(0, r, g, b, a) << 16
                    | channel(5, r, g, b, a) << 8 | channel(10, r, g, b, a);
        }
        inputImage.setPixels(pixels, 0, width, 0, 0, width, height);
        return inputImage;
    }

    private int channel(int row, float r, float g, float b, float a) {
        float value = matrix[row] * r + matrix[row + 1] * g + matrix[row + 2] * b + matrix[row + 3] * a + matrix[row + 4];
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
