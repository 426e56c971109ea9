package com.peltator.alertapp.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Patterns;

/**
 * A utility class to perform generic operations on Strings
 *
 *
 */
public class StringUtil {

	/**
	 * Checks if an email is valid
	 * @param targetEmail
	 *            the email String
	 * @return boolean which validates the target Email
	 */
	public static boolean isEmailValid(String targetEmail) {

		if (targetEmail == null || targetEmail.length() == 0){
			return false;
		}
		else{
			return Patterns.EMAIL_ADDRESS.matcher(targetEmail).matches();
		}

	}


	/**
	 * Checks if a phone number is valid
	 * @param targetPhone
	 *            the phone number String
	 * @return boolean which validates the target phone number
	 */
	public static boolean isPhoneNumberValid(String targetPhone) {
		return Patterns.PHONE.matcher(targetPhone).matches();
	}


    /**
     * gets the device id of the current device on which the app is installed
     *
     * @param context The context
     * @return The device id which is a unique string
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
