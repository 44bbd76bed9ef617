/*
 * Small working replacement for the FilterPack of Zomato's AndroidPhotoFilters (com.zomato.photofilters),
 * which is not served here: sixteen filters, each its own mix of saturation, contrast, brightness and tint.
 */
package com.zomato.photofilters;

import android.content.Context;
import android.graphics.ColorMatrix;

import com.zomato.photofilters.imageprocessors.Filter;

public class FilterPack {

    /**
     * Each filter is a single colour matrix and every getter ignores its Context, unlike
     * AndroidPhotoFilters, whose pack builds filters from sub-filters such as tone curves, so
     * results differ from the library's.
     */
    private static Filter filter(float saturation, float contrast, float brightness, float red, float green, float blue) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        float shift = (1 - contrast) * 128 + brightness;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast * red, 0, 0, 0, shift,
                0, contrast * green, 0, 0, shift,
                0, 0, contrast * blue, 0, shift,
                0, 0, 0, 1, 0}));
        return new Filter(matrix.getArray());
    }

    public static Filter getBlueMessFilter(Context context) {
        return filter(0.8f, 1.1f, 0, 0.9f, 0.95f, 1.2f);
    }

    public static Filter getAweStruckVibeFilter(Context context) {
        return filter(1.3f, 1.2f, 10, 1.05f, 1, 1.1f);
    }

    public static Filter getLimeStutterFilter(Context context) {
        return filter(1, 1, 0, 0.9f, 1.2f, 0.85f);
    }

    public static Filter getNightWhisperFilter(Context context) {
        return filter(0.6f, 1.1f, -20, 0.95f, 0.9f, 1.1f);
    }

    public static Filter getAmazonFilter(Context context) {
        return filter(1.2f, 1, 0, 0.85f, 1.15f, 0.95f);
    }

    public static Filter getAdeleFilter(Context context) {
        return filter(0, 1.1f, 0, 1, 1, 1);
    }

    public static Filter getCruzFilter(Context context) {
        return filter(0.4f, 1.3f, 0, 1, 1, 1);
    }

    public static Filter getMetropolis(Context context) {
        return filter(0.2f, 1.4f, -10, 1, 1, 1);
    }

    public static Filter getAudreyFilter(Context context) {
        return filter(0, 1.2f, 10, 1.1f, 1, 0.9f);
    }

    public static Filter getRiseFilter(Context context) {
        return filter(1.1f, 0.9f, 20, 1.1f, 1.05f, 0.9f);
    }

    public static Filter getMarsFilter(Context context) {
        return filter(1.1f, 1.1f, 0, 1.25f, 0.95f, 0.85f);
    }

    public static Filter getAprilFilter(Context context) {
        return filter(1.1f, 0.95f, 15, 1.1f, 1, 1.05f);
    }

    public static Filter getHaanFilter(Context context) {
        return filter(0.9f, 1.2f, 0, 1, 1.05f, 0.95f);
    }

    public static Filter getOldManFilter(Context context) {
        return filter(0.3f, 0.9f, 10, 1.15f, 1.05f, 0.85f);
    }

    public static Filter getClarendon(Context context) {
        return filter(1.35f, 1.25f, 0, 0.95f, 1, 1.1f);
    }

    public static Filter getStarLitFilter(Context context) {
        return filter(0.8f, 1.3f, -15, 1, 1, 1.05f);
    }
}
