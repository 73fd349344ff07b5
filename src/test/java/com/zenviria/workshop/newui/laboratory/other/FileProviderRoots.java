/*
 * Empties FileProvider's static per-authority cache through reflection, so the next Uri lookup
 * rebuilds its roots from the current test's folders.
 */
package com.zenviria.workshop.newui.laboratory.other;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps each authority's roots in a static map, so a second test would map its files
 * against the first test's (deleted) folders. Call {@link #reset()} before a test shares a file.
 */
public final class FileProviderRoots {

    private FileProviderRoots() {
    }

    public static void reset() throws ReflectiveOperationException {
        // Reads the private static field by name. getDeclaredField throws NoSuchFieldException if
        // no field has that name.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
