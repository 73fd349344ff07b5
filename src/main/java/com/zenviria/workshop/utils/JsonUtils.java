/*
 * Converts between objects and JSON. Writing is delegated to FileUtils.toJson. Reading builds a
 * parameterized ArrayList type, so Gson creates elements of clazz instead of generic maps.
 */
package com.zenviria.workshop.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenviria.workshop.ui.fragment.data.FileUtils;

import java.util.ArrayList;

public class JsonUtils {

    public static String toJson(Object object) {
        return FileUtils.toJson(object);
    }

    /**
     * Reads a JSON array into a list of clazz; a null or empty string gives null.
     */
    public static <T> ArrayList<T> fromJsonArray(String json, Class<T> clazz) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
    }
}
