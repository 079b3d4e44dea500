/*
 * Defines the game's color indices, with 0 meaning empty and 1 to 9 the colors, and the ARGB value
 * for each index in PALETTE. At class load, 32 plain and 32 tinted variants of every palette entry
 * are precomputed with ColorUtils.randomColor. sampleColor then cycles one shared cursor through
 * those rows, so successive calls for the same color get different precomputed shades without
 * calling randomColor per grain.
 */
package com.draverel.sandago.model;

import android.graphics.Color;

import com.draverel.sandago.util.ColorUtils;

public final class ColorPalette {
    public static int EMPTY = 0;
    public static int RED = 1;
    public static int BLUE = 2;
    public static int GREEN = 3;
    public static int ORANGE = 4;
    public static int TEAL = 5;
    public static int MAGENTA = 6;
    public static int GRAY = 7;
    public static int DARK_GREEN = 8;
    public static int BLACK = 9;

    public static final int BRIGHT_GREEN = Color.rgb(0, 235, 0);
    public static final int AMBER = Color.rgb(255, 141, 33);
    public static final int CYAN = Color.rgb(0, 165, 185);
    public static final int DEEP_GREEN = Color.rgb(0, 50, 0);

    /**
     * PALETTE is indexed by the constants above. Entry 0 is the ARGB value 0, which is fully
     * transparent, and it matches EMPTY.
     */
    public static final int[] PALETTE = new int[]{
        0,
        Color.RED,
        Color.BLUE,
        BRIGHT_GREEN,
        AMBER,
        CYAN,
        Color.MAGENTA,
        Color.LTGRAY,
        DEEP_GREEN,
        Color.BLACK,
    };

    private static int SAMPLE_COUNT = 32;
    private static int[][] samples = new int[SAMPLE_COUNT][ColorPalette.PALETTE.length];
    private static int[][] tints = new int[SAMPLE_COUNT][ColorPalette.PALETTE.length];
    private static int cursor = 0;

    static {
        for (int color = 0; color < ColorPalette.PALETTE.length; ++color) {
            for (int x = 0; x < SAMPLE_COUNT; ++x) {
                samples[x][color] =  ColorUtils.randomColor(color, false);
                tints[x][color] =  ColorUtils.randomColor(color, true);
            }
        }
        cursor = 0;
    }


    public static int sampleColor(int color, boolean tint) {
        // The cursor is incremented before the wrap, so it runs 1, 2, …, 31, 0, and the first call
        // after loading reads row 1. color must be a palette index from 0 to 9.
        cursor = ++cursor % SAMPLE_COUNT;
        return tint ? tints[cursor][color] : samples[cursor][color];
    }
}
