/*
 * Keeps a single app password in preferences as a lowercase hex MD5 digest, where an empty stored
 * string means no password is set. savePassword and checkPassword hash the input the same way, so
 * the stored and entered values compare equal.
 */
package com.peltator.alertapp.utils;

import com.peltator.alertapp.App;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordUtil {

    private static final String PREF_PASSWORD = "pref_app_password";

    public static boolean havePassword() {
        return App.preference.getString(PREF_PASSWORD).length() > 0;
    }

    public static void clearPassword() {
        App.preference.savePreference(PREF_PASSWORD, "");
    }

    /**
     * Each byte becomes two hex digits, high nibble first, so a 16-byte digest yields 32
     * characters; the result is an empty string if MD5 is unavailable.
     */
    private static String getMd5(String in) {
        MessageDigest digest;
        String  hash = "";
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] digestBytes = digest.digest();
            int len = digestBytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (byte digestByte : digestBytes) {
                sb.append(Character.forDigit((digestByte & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(digestByte & 0x0f, 16));
            }
            hash = sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    public static void savePassword(String password) {
        // An empty digest means hashing failed, so the password is stored as given and
        // checkPassword's matching branch compares it directly.
        if(getMd5(password).length() > 0) {
            App.preference.savePreference(PREF_PASSWORD, getMd5(password));

        } else {
            App.preference.savePreference(PREF_PASSWORD, password);
        }
    }

    public static boolean checkPassword(String password) {

        if(getMd5(password).length() > 0) {
            return  getMd5(password).equalsIgnoreCase(App.preference.getString(PREF_PASSWORD));
        } else {
            return  password.equalsIgnoreCase(App.preference.getString(PREF_PASSWORD));
        }

    }
}
