/*
 * Stores any object as JSON text in the app's private preferences file, keyed by the name of a
 * SharedPreferencesObject constant, and reads it back with Gson into a class the caller names.
 * AppContextUtil.init must run first, because each call fetches the preferences through its
 * context.
 */
package com.pingan.gamecenter.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pingan.jkframe.util.AppContextUtil;

/**
 * 以JSON形式在SharedPreferences中保存对象
 */
public enum SharedPreferencesManager {
    /**
     * The only instance, shared by every caller.
     */
    INSTANCE;

    /**
     * Each constant's name is the stored key, so renaming a constant loses whatever was saved
     * under it.
     */
    public enum SharedPreferencesObject {
        WELCOME_VERSION, WELCOME_SHOWED, SERVER_INFO, WHITE_LIST
    }

    private final Gson gson = new Gson();

    private SharedPreferences preferences() {
        Context context = AppContextUtil.getContext();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void saveObject(SharedPreferencesObject key, Object value) {
        // apply updates the in-memory value at once and writes to disk in the background; saving
        // true stores the text true.
        preferences().edit().putString(key.name(), gson.toJson(value)).apply();
    }

    /** Answers null when nothing is saved under the key. */
    public <T> T getObject(SharedPreferencesObject key, Class<T> type) {
        // A saved value of another shape makes Gson throw rather than answer null.
        return gson.fromJson(preferences().getString(key.name(), null), type);
    }
}
