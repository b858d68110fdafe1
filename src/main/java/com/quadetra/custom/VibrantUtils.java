package com.quadetra.custom;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

/**
 * The accent colour of an image: its vibrant swatch, else the default colour given.
 */
public class VibrantUtils {

    private static int accentColor;

    public static void setDetailsTextMovie(Bitmap bitmap, int defaultColor) {
        accentColor = Palette.from(bitmap).generate().getVibrantColor(defaultColor);
    }

    public static int getAccentColor() {
        return accentColor;
    }
}
