/*
 * Holds one mutable static sound level, starting at 30, that any code can read or overwrite
 * through setDbCount.
 */
package com.zenviria.div.andriodtools.newcode.home.ui.home.mobilephonetools.weight;

/**
 * The sound level the noise meter's dial (noise.SoundDiscView) shows, in dB.
 */
public class World {

    public static float dbCount = 30;

    public static void setDbCount(float dbValue) {
        dbCount = dbValue;
    }
}
