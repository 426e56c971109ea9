/*
 * Wraps the app's default SharedPreferences with key constants and typed helpers. Each save opens
 * an editor, writes one value and applies it; reads fall back to fixed defaults (false, true,
 * empty string or 0) when a key is absent. The contact helpers derive state from stored strings,
 * and logout resets most keys in one batched edit while also clearing the stored password and the
 * files database.
 */
package com.peltator.alertapp.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.peltator.alertapp.App;
import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.utils.PasswordUtil;

import java.sql.SQLException;
import java.util.ArrayList;

public class UserPreference {

    public static final String IS_WALLET_DISCLAIMER_SHOWN = "is_walle_disclaimer_shown";

    public static final String PREF_NEED_TO_SKIP_GUIDE = "pref_is_first_run";
    public static final String PREF_DEFAULT_CALLBACK_USER_NAME = "pref_callback_user_name";
    public static final String PREF_USER_CHECKED_IN = "pref_user_checkedin";

    public static final String PREF_LOGGED_IN_USER_NAME = "pref_logged_in_user_name";
    public static final String PREF_LOGGED_IN_USER_EMAIL = "pref_logged_in_user_email";

    public static final String PREF_USER_NAME = "pref_user_name";
    public static final String PREF_USER_SUBJECT = "pref_user_subject";
    public static final String PREF_USER_NOTE = "pref_user_note";
    public static final String PREF_USER_LOCATION = "user_location";

    public static final String PREF_EMERGENCY_EMBASSY = "pref_emergency_embassy";

    public static final String PREF_PERSONAL_EMERGENCY_1 = "pref_personal_emergency_1";
    public static final String PREF_PERSONAL_EMERGENCY_2 = "pref_personal_emergency_2";
    public static final String PREF_PERSONAL_EMERGENCY_3 = "pref_personal_emergency_3";


    /**
     * Non-final, unlike the keys around them, so any reassignment changes which key is read and
     * written.
     */
    public static String LANGUAGE = "app_language";
    public static String NATIONALITY = "user_nationality";

    public static final String PREF_EMERGENCY_NUMBER = "pref_emergency";

    public static final String PREF_POLICE = "pref_emergency_police";
    public static final String PREF_AMBULANCE = "pref_emergency_ambulance";
    public static final String PREF_FIRE = "pref_emergency_fire";

    /**
     * Private, so the token key is reached only through saveAccessToken, getAccessToken and
     * logout.
     */
    private static String PREF_APP_ACCESS_TOKEN = "app_access_token";
    private SharedPreferences preferences;

    public UserPreference(Context context) {
        // Default preferences are shared app-wide, so every instance reads and writes the same
        // data.
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A null Boolean throws NullPointerException when unboxed for putBoolean.
     */
    public void savePreference(String key, Boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save sees the new value.
        editor.apply();
    }

    public void savePreference(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void savePreference(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void savePreference(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void saveAccessToken(String accessToken) {
        savePreference(PREF_APP_ACCESS_TOKEN, accessToken);
    }

    public String getAccessToken() {
        return getString(PREF_APP_ACCESS_TOKEN);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBooleanDefaultTrue(String key) {
        return preferences.getBoolean(key, true);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public String getNumber(String key) {
        return preferences.getString(key, "");
    }

    /**
     * Keeps slots 1 to 3 in order, but only values of at least two characters: slot values "", "7"
     * and "112" yield just ["112"].
     */
    public ArrayList<String> getPersonalEmergencyContacts() {
        ArrayList<String> numbers = new ArrayList<>();

        if (getString(PREF_PERSONAL_EMERGENCY_1).length() > 1) {
            numbers.add(getString(PREF_PERSONAL_EMERGENCY_1));
        }
        if (getString(PREF_PERSONAL_EMERGENCY_2).length() > 1) {
            numbers.add(getString(PREF_PERSONAL_EMERGENCY_2));
        }
        if (getString(PREF_PERSONAL_EMERGENCY_3).length() > 1) {
            numbers.add(getString(PREF_PERSONAL_EMERGENCY_3));
        }

        return numbers;
    }

    public void setDummyData() {

    }


    /**
     * True when slot 1 has any character or slot 2, slot 3, the emergency number or the embassy
     * has at least two, so a one-character slot 1 counts here but not in
     * getPersonalEmergencyContacts.
     */
    public boolean haveAnyPersonalContact() {
        return getString(PREF_PERSONAL_EMERGENCY_1).length() > 0 ||
                getString(PREF_PERSONAL_EMERGENCY_2).length() > 1 ||
                getString(PREF_PERSONAL_EMERGENCY_3).length() > 1 ||
                getString(PREF_EMERGENCY_NUMBER).length() > 1 ||
                getString(PREF_EMERGENCY_EMBASSY).length() > 1;
    }

    /**
     * All preference writes below share one editor and take effect together at the final apply;
     * the password and database clearing in between run immediately, apart from it.
     */
    public void logout() {
        SharedPreferences.Editor editor = preferences.edit();
        // Language is reset to "en" rather than emptied.
        editor.putString(LANGUAGE, "en");
        editor.putString(NATIONALITY, "");

        editor.putString(PREF_POLICE, "");
        editor.putString(PREF_FIRE, "");
        editor.putString(PREF_AMBULANCE, "");
        editor.putString(PREF_EMERGENCY_EMBASSY, "");
        editor.putString(PREF_EMERGENCY_NUMBER, "");

        editor.putString(PREF_APP_ACCESS_TOKEN, "");
        editor.putString(PREF_LOGGED_IN_USER_NAME, "");
        editor.putString(PREF_LOGGED_IN_USER_EMAIL, "");
        editor.putBoolean(IS_WALLET_DISCLAIMER_SHOWN, false);

        editor.putString(UserPreference.PREF_DEFAULT_CALLBACK_USER_NAME, "");
        PasswordUtil.clearPassword();

        FilesDataBase db = new FilesDataBase(App.instance);
        // A SQLException while opening or clearing is only logged, and close runs in finally
        // either way.
        try {
            db.open();
            db.clearDB();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.close();
        }

        editor.putString(PREF_USER_NAME, "");
        editor.putString(PREF_USER_SUBJECT, "");
        editor.putString(PREF_USER_NOTE, "");
        editor.putString(PREF_USER_LOCATION, "");
        editor.putBoolean(PREF_USER_CHECKED_IN, false);

        editor.putString(PREF_PERSONAL_EMERGENCY_1, "");
        editor.putString(PREF_PERSONAL_EMERGENCY_2, "");
        editor.putString(PREF_PERSONAL_EMERGENCY_3, "");
        // Set to true on logout rather than cleared like the other keys.
        editor.putBoolean(PREF_NEED_TO_SKIP_GUIDE, true);

        editor.apply();
    }
}
