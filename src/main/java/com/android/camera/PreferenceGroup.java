/*
 * Holds ListPreference children in the order added and finds one by scanning them and comparing
 * each key with equals.
 */
package com.android.camera;

import java.util.ArrayList;

/**
 * The camera's list preferences, looked up by key.
 */
public class PreferenceGroup extends CameraPreference {

    private final ArrayList<ListPreference> mList = new ArrayList<ListPreference>();

    public PreferenceGroup(ComboPreferences preferences) {
        super(preferences);
    }

    public void addChild(ListPreference pref) {
        mList.add(pref);
    }

    /**
     * Returns the earliest added child with an equal key, so a later duplicate is never found;
     * returns null when none matches.
     */
    public ListPreference findPreference(String key) {
        for (ListPreference pref : mList) {
            if (pref.getKey().equals(key)) return pref;
        }
        return null;
    }
}
