package com.draverel.sandago.util;

import android.graphics.Color;

/**
 * Builds a color gradient which maps a [0,max] float value to one of 64 colors between two HSV endpoints
 */
public final class ColorGradient {
    private float maxValue;
    private int steps = 64;
    private int[] colors = new int[steps];
    private float[] thresholds = new float[steps];

    public ColorGradient(int start, int end, float max) {
        maxValue = max;
        buildGradient(start, end, max);
    }

    private void buildGradient(int start, int end, float max) {
        float[] startHsv = new float[3];
        float[] endHsv = new float[3];
        float[] interp = new float[3];
        Color.colorToHSV(start, startHsv);
        Color.colorToHSV(end, endHsv);

        for (int i = 0; i < steps; i++) {
            // Fraction runs from 0 up to 63/64, so the last color stops one step short of the end
            // color.
            float fraction = (float)i / (float)steps;
            // Hue is blended in a straight line, so a pair like 350 and 10 passes through green
            // rather than red.
            interp[0] = (endHsv[0] - startHsv[0]) * fraction + startHsv[0];
            interp[1] = (endHsv[1] - startHsv[1]) * fraction + startHsv[1];
            interp[2] = (endHsv[2] - startHsv[2]) * fraction + startHsv[2];
            colors[i] = Color.HSVToColor(interp);

            // specify the range of values for which this color is represented
            thresholds[i] = fraction * max;
        }
    }

    public final int colorAt(int step) {
        return colors[step];
    }

    /**
     * Returns the best index into the color steps to represent the given float value
     */
    public final int stepForValue(float value) {

        // Values at or below zero map to the first step and values at or above max map to the
        // last.
        if (value <= 0f) return 0;
        if (value >= maxValue) return steps - 1;

        // Returns the step just below the first threshold that is greater than value, or the last
        // step when value is at or above the last threshold.
        for (int i = 1; i < steps; i++) {
            if (thresholds[i] > value) {
                return i - 1;
            }
        }
        return steps - 1;
    }
}
