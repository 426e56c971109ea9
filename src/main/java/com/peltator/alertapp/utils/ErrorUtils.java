package com.peltator.alertapp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

/**
 * A helper class for handling exceptions.
 *
 */
public class ErrorUtils {

	private static final String EMPTY_STRING = "";


    /**
     * shows a toast with the message from the exception
     * @param exception
     * an exception which gives error info
     */
    public static void showError(Context context, Exception exception){
		Toast mToast = Toast.makeText(context,
				!TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : EMPTY_STRING, Toast.LENGTH_LONG);
		mToast.show();
		exception.printStackTrace();
	}

    /**
     * shows a toast with the error message string passed in
     * @param error
     * the error message string to be shown
     */
	public static void showError(Context context, String error){
		Toast mToast = Toast.makeText(context,
				error, Toast.LENGTH_LONG);

		mToast.show();
	}

    /**
     * constructs a toast with the error message string passed in and returns the constructed toast
     * @param error
     * the error message string to be shown
     * @return the constructed toast with the error message
     */
    public static Toast getErrorToast(Context context, String error){
        return Toast.makeText(context,
                error, Toast.LENGTH_LONG);

    }


	/**
	 * logs an error with the exception
	 * @param TAG the TAG
	 * @param exception the exception containing the error info
	 */
	public static void logError(String TAG, Exception exception) {
		Log.e(TAG,
				!TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : EMPTY_STRING, exception);
	}

    /**
     * logs an error with the error message passed in
     * @param TAG the TAG
     * @param error the string containing the error message
     */
	public static void logError(String TAG,String error) {
		Log.e(TAG,
				!TextUtils.isEmpty(error) ? error : EMPTY_STRING);
	}

    /**
     * prints the error info of the exception
     * @param e the exception containing the error
     */
	public static void logError( Exception e) {
		e.printStackTrace();
	}

}
