/*
 * Stores a password as an MD5 hex string in SharedPreferences and checks a candidate by hashing it
 * the same way and comparing the stored text.
 */
package com.peltator.alertapp.preference;

import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordManager {

    public final static String PASSWORD = "pref_secure_password";
    SharedPreferences preferences;

    public void savePassword(String clearTextPassword) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PASSWORD, md5(clearTextPassword));
        editor.apply();
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public boolean checkPassword(String password) {
        return md5(password).equals(getPassword());
    }

    /**
     * Each digest byte is masked to 0–255 and appended with Integer.toHexString, which does not
     * pad: byte 0x0A becomes "a", not "0a", so the result is 16 to 32 characters. Saving and
     * checking use this same encoding, so comparisons stay consistent.
     */
    public String md5(String s) {
        String digest = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            digester.update(s.getBytes());
            byte[] messageDigest = digester.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            digest = hexString.toString();

        } catch (NoSuchAlgorithmException nsae) {
            nsae.printStackTrace();
        }
        return digest;
    }
}
