/*
 * Derives colors by converting to HSV, overwriting or scaling saturation and value, and converting
 * back; every method writes the one static hsv array, so each call replaces what the last one left
 * there.
 */
package com.draverel.sandago.util;

import android.graphics.Color;

import com.draverel.sandago.model.ColorPalette;

import java.util.Random;

public final class ColorUtils {
    private static Random random = new Random();
    private static float[] hsv = new float[3];

    public static int brightenColor(int color) {
        Color.colorToHSV(color, hsv);
        // Saturation is fixed at 0.4 and value scaled by 1.4, e.g. value 0.5 becomes 0.7.
        hsv[1] = 0.4f;
        hsv[2] *= 1.4;
        return Color.HSVToColor(hsv);
    }

    public static int toDarkGray(int color) {
        Color.colorToHSV(color, hsv);
        // Zero saturation leaves a gray whose value is 60% of the original.
        hsv[1] = 0f;
        hsv[2] *= 0.60;
        return Color.HSVToColor(hsv);
    }

    public static int randomColor(int index, boolean fine) {
        int color;
        if (index == ColorPalette.GRAY) {
            Color.colorToHSV(ColorPalette.PALETTE[index], hsv);
            // Gray gets a random value in [0.1, 1.1); dark green a value in [-0.5, 0.5); other
            // non-fine colors a saturation in [0.4, 1.4) and a value in [0.1, 1.1).
            hsv[2] = (float)(random.nextDouble() + 0.1);
            color = Color.HSVToColor(hsv);
        } else if (index == ColorPalette.DARK_GREEN) {
            Color.colorToHSV(ColorPalette.PALETTE[index], hsv);
            hsv[2] = (float)(random.nextDouble() + -0.5);
            color = Color.HSVToColor(hsv);
        } else {
            Color.colorToHSV(ColorPalette.PALETTE[index], hsv);
            if (fine) {
                // For fine sand the value lands in [0.6, about 1.31), keeping cells fairly bright.
                hsv[2] = (float)(random.nextDouble() / 1.4 + 0.6);
            } else {
                hsv[1] = (float)(random.nextDouble() + .40);
                hsv[2] = (float)(random.nextDouble() + .10);
            }
            color = Color.HSVToColor(hsv);
        }
        return color;
    }

    public static int muteColor(int color) {
        Color.colorToHSV(color, hsv);
        hsv[1] = 0.15f;
        return Color.HSVToColor(hsv);
    }


}
