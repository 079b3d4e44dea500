/*
 * Reads per-level tuning values from the levels XML properties resource and exposes the ones for
 * the selected level. The keys take the form "<level>.colors", "<level>.grainsPerPour",
 * "<level>.timeBetweenPours" and "<level>.blobsPerLevel". selectLevel replaces all four current
 * values at once, and the constructor starts at level 0.
 */
package com.draverel.sandago.model;

import android.content.Context;

import com.draverel.sandago.R;

import java.util.Properties;

public class LevelSettings {
    private int colors;
    private int grainsPerPour;
    private int timeBetweenPours;
    private int blobsPerLevel;
    private Properties properties;

    public LevelSettings(Context context) {
        this.properties = new Properties();

        try {
            // Any load error is caught and ignored, which leaves the property table empty for the
            // loadLevel call below.
            this.properties.loadFromXML(context.getResources().openRawResource(R.raw.levels));
        } catch (Exception e) {
        }

        this.loadLevel(0);
    }

    /**
     * For level 3 the keys read are "3.colors", "3.grainsPerPour" and so on. A missing key gives
     * null, which Integer.parseInt rejects with NumberFormatException.
     */
    private void loadLevel(int level) {
        String name = level + ".";
        this.colors = Integer.parseInt(this.properties.getProperty(name + "colors"));
        this.grainsPerPour = Integer.parseInt(this.properties.getProperty(name + "grainsPerPour"));
        this.timeBetweenPours = Integer.parseInt(this.properties.getProperty(name + "timeBetweenPours"));
        this.blobsPerLevel = Integer.parseInt(this.properties.getProperty(name + "blobsPerLevel"));
    }

    public final int getColors() {
        return this.colors;
    }

    public final int getGrainsPerPour() {
        return this.grainsPerPour;
    }

    public final int getTimeBetweenPours() {
        return this.timeBetweenPours;
    }

    public final int getBlobsPerLevel() {
        return this.blobsPerLevel;
    }

    public final void selectLevel(int level) {
        this.loadLevel(level);
    }
}
