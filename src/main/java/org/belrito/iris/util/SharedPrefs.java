package org.belrito.iris.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences file "iris_prefs".
 */
public class SharedPrefs {

    public static final String PREFS_NAME = "iris_prefs";

    /** Flags that only hold for one foreground session; resetState() clears them. */
    private static final String[] TRANSIENT_KEYS = {"isLaunchedFromCall", "isCallPullBlocked"};

    private static SharedPrefs instance;

    private SharedPrefs() {
    }

    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return AppHelper.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Writes the pending changes to disk now (each put only schedules its write).
     */
    public static void saveAll() {
        prefs().edit().commit();
    }

    /**
     * Clears the flags that must not outlive a foreground session.
     */
    public static void resetState() {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : TRANSIENT_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * @return the login token's expiry time in seconds since the epoch, or -1 when none is stored
     */
    public static Long getTokenExpiry() {
        return prefs().getLong("tokenExpiry", -1L);
    }

    public static String getUserId() {
        return prefs().getString("userId", null);
    }

    public static String getPhoneNumber(String defValue) {
        return prefs().getString("phoneNumber", defValue);
    }

    /**
     * @return when the password-expiry dialog was last shown to this user (ms), 0 if never
     */
    public long getPasswordExpiryDialogTime(String userKey) {
        return prefs().getLong(passwordExpiryKey(userKey), 0L);
    }

    public void setPasswordExpiryDialogTime(String userKey, long timeMillis) {
        prefs().edit().putLong(passwordExpiryKey(userKey), timeMillis).apply();
    }

    private static String passwordExpiryKey(String userKey) {
        return "passwordExpiryDialogTime_" + (userKey != null ? userKey : "");
    }
}
