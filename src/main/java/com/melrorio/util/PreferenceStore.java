package com.melrorio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's own preferences file. Writes use apply(), which updates the values in
 * memory at once, so a read right after a write sees the new value.
 */
public class PreferenceStore {
    private static final String FILE_NAME = "AppPrefs";
    // The daily notification switch; the receiver reads the same flag as "alarm enabled".
    private static final String KEY_NOTIFICATION_ON = "NotificationOn";
    private static final String KEY_ALARM_SET = "AlarmSet";
    private static final String KEY_NOTIFICATION_COUNT = "NotificationCount";
    // The word last sent by the daily notification is the word of the day the drawer opens.
    private static final String KEY_WORD_OF_DAY_ID = "WordOfDayId";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public float getFloat(String key, float def) {
        return prefs.getFloat(key, def);
    }

    public void putFloat(String key, float value) {
        prefs.edit().putFloat(key, value).apply();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * On until the user turns the switch off, so the alarm scheduled at first start shows its
     * notification.
     */
    public boolean isNotificationOn() {
        return prefs.getBoolean(KEY_NOTIFICATION_ON, true);
    }

    public void setNotificationOn(boolean on) {
        putBoolean(KEY_NOTIFICATION_ON, on);
    }

    /** Same flag as isNotificationOn. */
    public boolean isAlarmEnabled() {
        return isNotificationOn();
    }

    /** False until the first daily alarm has been scheduled. */
    public boolean isAlarmSet() {
        return prefs.getBoolean(KEY_ALARM_SET, false);
    }

    public void setAlarmSet(boolean set) {
        putBoolean(KEY_ALARM_SET, set);
    }

    public int getNotificationCount(int def) {
        return prefs.getInt(KEY_NOTIFICATION_COUNT, def);
    }

    public void setNotificationCount(int count) {
        putInt(KEY_NOTIFICATION_COUNT, count);
    }

    /** Id 0 means no word of the day is stored yet. */
    public int getWordOfDayId(int def) {
        return prefs.getInt(KEY_WORD_OF_DAY_ID, def);
    }

    public void setWordOfDayId(int id) {
        putInt(KEY_WORD_OF_DAY_ID, id);
    }

    /** Stores the notified word as the word of the day. */
    public void setLastWordId(int id) {
        setWordOfDayId(id);
    }
}
