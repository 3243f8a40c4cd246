/*
 * Keeps one first-launch flag in the app's private preference file. Each PrefManager reads and
 * writes it, and a change made with apply() is seen at once by later reads.
 */
package ir.galvodex.HamBaziSho.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the intro slides have been shown. isFirstLaunch stays true until
 * setFirstLaunch(false) is called.
 */
public class PrefManager {

    private static final String PREF_NAME = "HamBaziShoPref";
    private static final String IS_FIRST_LAUNCH = "isFirstLaunch";

    private SharedPreferences prefs;

    public PrefManager(Context context) {
        prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(IS_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean isFirstLaunch) {
        // apply() updates the in-memory value at once and writes the file in the background, so
        // the call returns without waiting for the disk.
        prefs.edit().putBoolean(IS_FIRST_LAUNCH, isFirstLaunch).apply();
    }
}
