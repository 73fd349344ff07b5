/*
 * Stores every future letter as one Gson-serialized JSON list under a single SharedPreferences
 * key. Each save or delete reads the whole list, changes it in memory, and rewrites it sorted by
 * createdAt, newest first.
 */
package com.zenviria.workshop.newui.laboratory.futureletter;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 信件本地存储（SharedPreferences + JSON）
 */
public class LetterStorage {
    private static final String PREFS_NAME = "future_letter_prefs";
    private static final String KEY_LETTERS = "letters";
    private final SharedPreferences prefs;
    private final Gson gson;

    public LetterStorage(Context context) {
        // Uses the application context, so the instance holds no reference to the calling
        // Activity.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    public List<FutureLetter> getAll() {
        String json = prefs.getString(KEY_LETTERS, null);
        // Before anything is stored, callers get a new empty list they can modify.
        if (json == null) return new ArrayList<>();
        Type listType = new TypeToken<ArrayList<FutureLetter>>() {}.getType();
        List<FutureLetter> result = gson.fromJson(json, listType);
        // A null parse result also becomes an empty list. Changes to the returned list are stored
        // only when passed back through save or delete.
        return result != null ? result : new ArrayList<>();
    }

    public void save(FutureLetter letter) {
        List<FutureLetter> all = getAll();
        boolean found = false;
        for (int i = 0; i < all.size(); i++) {
            // Letters match on id: the first match is replaced, and a letter with no match is
            // appended.
            if (all.get(i).id == letter.id) {
                all.set(i, letter);
                found = true;
                break;
            }
        }
        if (!found) {
            all.add(letter);
        }
        saveAll(all);
    }

    public void delete(long id) {
        List<FutureLetter> all = getAll();
        // Removes every letter carrying that id.
        all.removeIf(l -> l.id == id);
        saveAll(all);
    }

    private void saveAll(List<FutureLetter> letters) {
        // 按创建时间倒序
        Collections.sort(letters, (a, b) -> Long.compare(b.createdAt, a.createdAt));
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next getAll already sees the change.
        prefs.edit().putString(KEY_LETTERS, gson.toJson(letters)).apply();
    }
}
