package com.zenviria.workshop.newui.laboratory.noise_generator;

import android.content.Intent;

/**
 * Read-only noise settings. To change them, edit a copy from makeMutableCopy.
 */
public interface Phonon {
    public boolean fastEquals(Phonon other);

    public int getPeriod();

    public String getPeriodText();

    public int getMinVol();

    public String getMinVolText();

    public float getBar(int i);

    public boolean isSilent();

    /** @return an editable copy of this Phonon */
    public PhononMutable makeMutableCopy();

    /** @return a serialization of this data */
    public String toJSON();

    /** Persist to an Intent */
    public void writeIntent(Intent writeHere);
}
