/*
 * Loads the star catalogue and the constellation list from two raw JSON resources with Gson and
 * keeps them in memory. loadBlocking must run before the getters return anything. It clears the
 * previous contents, keeps only stars at or brighter than MAX_MAG and indexes those stars by hr.
 * The getters return the internal collections themselves, not copies.
 */
package com.zenviria.workshop.newui.laboratory.starmap;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviria.workshop.R;
import com.zenviria.workshop.newui.laboratory.starmap.model.Constellation;
import com.zenviria.workshop.newui.laboratory.starmap.model.Star;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarDatabase {

    /**
     * A larger magnitude means a fainter star, so a star of 6.6 is dropped and one of 6.5 is kept.
     */
    private static final float MAX_MAG = 6.5f;

    private final List<Star> stars = new ArrayList<>();
    private final List<Constellation> constellations = new ArrayList<>();
    /**
     * Holds only stars that passed the magnitude filter, so getByHr returns null for fainter or
     * unknown hr values.
     */
    private final Map<Integer, Star> hrIndex = new HashMap<>();

    /**
     * Reads the resources synchronously on the calling thread. An I/O or parse exception
     * propagates and can leave the stars loaded but the constellations empty.
     */
    public void loadBlocking(Context ctx) throws Exception {
        stars.clear();
        constellations.clear();
        hrIndex.clear();

        Gson gson = new Gson();
        Type starListType = new TypeToken<List<Star>>() {}.getType();
        try (InputStream is = ctx.getResources().openRawResource(R.raw.stars);
             BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            List<Star> parsed = gson.fromJson(r, starListType);
            if (parsed != null) {
                for (Star s : parsed) {
                    if (s.mag <= MAX_MAG) {
                        stars.add(s);
                        // A duplicate hr keeps both entries in stars, but the index points to the
                        // last one read.
                        hrIndex.put(s.hr, s);
                    }
                }
            }
        }

        Type conListType = new TypeToken<List<Constellation>>() {}.getType();
        try (InputStream is = ctx.getResources().openRawResource(R.raw.constellations);
             BufferedReader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            List<Constellation> parsed = gson.fromJson(r, conListType);
            if (parsed != null) {
                // Stored as parsed, without checking the line entries against hrIndex.
                constellations.addAll(parsed);
            }
        }
    }

    public List<Star> getStars() {
        return stars;
    }

    public List<Constellation> getConstellations() {
        return constellations;
    }

    public Star getByHr(int hr) {
        return hrIndex.get(hr);
    }

    public Map<Integer, Star> getHrIndex() {
        return hrIndex;
    }
}
