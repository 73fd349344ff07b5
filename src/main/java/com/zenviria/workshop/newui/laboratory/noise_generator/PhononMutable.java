/*
 * A mutable settings object passed between the screen, preferences and the noise service. toJSON
 * and loadFromJSON carry it through preferences, writeIntent and readIntent carry it through a
 * service intent, and makeMutableCopy makes an independent copy. Every setter clamps its value,
 * and both readers go through the setters, so out-of-range stored or sent values are pulled back
 * into range.
 */
package com.zenviria.workshop.newui.laboratory.noise_generator;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Locale;

/**
 * Noise settings: the level (0..1) of each of 32 frequency bands from 20 Hz to 20 kHz, and a slow
 * volume wave that swings between minVol percent and 100% once a period (tenths of a second).
 */
public class PhononMutable implements Phonon {

    public static final int BAND_COUNT = 32;
    public static final int PERIOD_MAX = 600;
    private static final String EXTRA_BARS = "phonon_bars";
    private static final String EXTRA_MIN_VOL = "phonon_min_vol";
    private static final String EXTRA_PERIOD = "phonon_period";

    private final float[] bars = new float[BAND_COUNT];
    /**
     * Defaults: every bar at 0.5, minVol 100 (constant volume) and period 100, that is 10 s.
     */
    private int minVol = 100;
    private int period = 100;

    public PhononMutable() {
        Arrays.fill(bars, 0.5f);
    }

    @Override
    public boolean fastEquals(Phonon other) {
        // Only another PhononMutable can match; the three fields are compared by value, the bars
        // element by element.
        if (!(other instanceof PhononMutable)) return false;
        PhononMutable o = (PhononMutable) other;
        return minVol == o.minVol && period == o.period && Arrays.equals(bars, o.bars);
    }

    @Override
    public int getPeriod() {
        return period;
    }

    @Override
    public String getPeriodText() {
        // period is in tenths, so 25 prints as 2.5 followed by the unit.
        return String.format(Locale.CHINA, "%.1f 秒", period / 10f);
    }

    @Override
    public int getMinVol() {
        return minVol;
    }

    @Override
    public String getMinVolText() {
        return minVol + "%";
    }

    @Override
    public float getBar(int i) {
        return bars[i];
    }

    @Override
    public boolean isSilent() {
        for (float bar : bars) {
            // Bars at or below 0.001 count as silent.
            if (bar > 0.001f) return false;
        }
        return true;
    }

    @Override
    public PhononMutable makeMutableCopy() {
        PhononMutable copy = new PhononMutable();
        // The bars are copied element by element, so edits to the copy never reach this object.
        System.arraycopy(bars, 0, copy.bars, 0, BAND_COUNT);
        copy.minVol = minVol;
        copy.period = period;
        return copy;
    }

    @Override
    public String toJSON() {
        try {
            JSONArray array = new JSONArray();
            for (float bar : bars) array.put((double) bar);
            return new JSONObject().put("bars", array).put("minvol", minVol).put("period", period).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void writeIntent(Intent writeHere) {
        // A clone goes into the intent, so later edits here do not change what the intent carries.
        writeHere.putExtra(EXTRA_BARS, bars.clone());
        writeHere.putExtra(EXTRA_MIN_VOL, minVol);
        writeHere.putExtra(EXTRA_PERIOD, period);
    }

    public void setBar(int i, float value) {
        bars[i] = Math.max(0, Math.min(1, value));
    }

    public void setMinVol(int minVol) {
        this.minVol = Math.max(0, Math.min(100, minVol));
    }

    public void setPeriod(int period) {
        // 1..600 tenths, that is 0.1 s to 60 s per volume cycle.
        this.period = Math.max(1, Math.min(PERIOD_MAX, period));
    }

    /** @return false, leaving this unchanged, when json is not a saved Phonon */
    public boolean loadFromJSON(String json) {
        if (json == null) return false;
        try {
            JSONObject o = new JSONObject(json);
            JSONArray array = o.getJSONArray("bars");
            // A wrong-length array is rejected before any field changes.
            if (array.length() != BAND_COUNT) return false;
            for (int i = 0; i < BAND_COUNT; i++) setBar(i, (float) array.getDouble(i));
            setMinVol(o.getInt("minvol"));
            setPeriod(o.getInt("period"));
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** @return false when the intent carries no Phonon */
    public boolean readIntent(Intent intent) {
        float[] read = intent == null ? null : intent.getFloatArrayExtra(EXTRA_BARS);
        // Missing or wrong-length bars reject the intent; missing volume extras fall back to 100.
        if (read == null || read.length != BAND_COUNT) return false;
        for (int i = 0; i < BAND_COUNT; i++) setBar(i, read[i]);
        setMinVol(intent.getIntExtra(EXTRA_MIN_VOL, 100));
        setPeriod(intent.getIntExtra(EXTRA_PERIOD, 100));
        return true;
    }
}
