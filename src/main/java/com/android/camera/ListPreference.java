package com.android.camera;

/**
 * A preference holding one of a fixed list of string values, stored under its key.
 */
public class ListPreference extends CameraPreference {

    private final String mKey;
    private final String mDefaultValue;
    private final CharSequence[] mEntryValues;

    public ListPreference(ComboPreferences preferences, String key, String defaultValue,
                          CharSequence[] entryValues) {
        super(preferences);
        mKey = key;
        mDefaultValue = defaultValue;
        mEntryValues = entryValues;
    }

    public String getKey() {
        return mKey;
    }

    public String getValue() {
        return getSharedPreferences().getString(mKey, mDefaultValue);
    }

    public void setValue(String value) {
        getSharedPreferences().edit().putString(mKey, value).apply();
    }

    public void setValueIndex(int index) {
        setValue(mEntryValues[index].toString());
    }

    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].toString().equals(value)) return i;
        }
        return -1;
    }

    /**
     * Index of the stored value, or 0 when it is not one of the entries.
     */
    public int getCurrentIndex() {
        return Math.max(0, findIndexOfValue(getValue()));
    }
}
