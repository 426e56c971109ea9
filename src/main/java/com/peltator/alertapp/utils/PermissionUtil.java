/*
 * Checks and requests runtime permissions for storage, contacts, SMS, location and phone calls,
 * and shows a dialog that sends the user to the app's system settings. The request codes declared
 * here are passed to requestPermissions, so the calling Activity's onRequestPermissionsResult gets
 * them back to tell which request finished. goToSettings picks its message text by the same codes.
 * The request methods return before the user answers; results arrive later through the Activity
 * callback.
 */
package com.peltator.alertapp.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.peltator.alertapp.R;

/**
 * Helper class to check for permission
 *
 */
public class PermissionUtil {
	/**
	 * These request codes must differ from one another so the result callback can tell the
	 * requests apart.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;
	public static final int PERMISSIONS_REQUEST_ACCESS_LOCATION = 991;
	public static final int PERMISSIONS_REQUEST_CALL_PHONE = 987;
	public static final int PERMISSIONS_REQUEST_CONTACT = 992;
	public static final int PERMISSIONS_REQUEST_SEND_SMS = 989;

	/**
	 * Always true below Android M. On M and above it returns false while storage access is missing
	 * and starts a request, so callers should act again after the result callback. The context
	 * must be an Activity, because it is cast for both the rationale check and the request.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static boolean checkPermission(final Context context)
	{
		int currentAPIVersion = Build.VERSION.SDK_INT;
		if(currentAPIVersion >= android.os.Build.VERSION_CODES.M)
		{
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				// Should we show an explanation?
				if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE))
				{
					// This rationale dialog only requests the permission when the user taps yes;
					// cancelling it leaves no request pending.
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
					alertBuilder.setCancelable(true);
					alertBuilder.setTitle(R.string.permission_necessary);
					alertBuilder.setMessage(R.string.permission_external_storage_needed);
					alertBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
						}
					});
					AlertDialog alert = alertBuilder.create();
					alert.show();
				}
				else
				{
					ActivityCompat.requestPermissions((Activity) context, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				}
				// False here even though a request may now be pending; the grant only shows up
				// later in the result callback.
				return false;
			}
			else
			{
				return true;
			}
		}
		else
		{
			return true;
		}
	}

	/**
	 * Asks only when SEND_SMS is missing, so calling it when the permission is already granted
	 * does nothing and no callback follows.
	 */
	public static void requestSendSMSPermission(final Activity context) {
		if(!haveSendSMSPermission(context))
		{
			ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.SEND_SMS}, PERMISSIONS_REQUEST_SEND_SMS);
		}
	}


    /**
     * Does nothing below Android M or when READ_CONTACTS is already granted. When a rationale is
     * due, it shows a dialog first and asks only once that dialog is dismissed.
     */
    public static void requestContactPermission(final Activity context)
    {
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if (currentAPIVersion >= android.os.Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
            {
                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(context,
                        Manifest.permission.READ_CONTACTS))
                {
                    // Show an expanation to the user *asynchronously* -- don't block
                    // this thread waiting for the user's response! After the user
                    // sees the explanation, try again to request the permission.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.contacts_access_needed);
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setMessage(R.string.please_confirm_contact_access);
                    // The dismiss listener fires however the dialog closes, so the request follows
                    // the OK button, back or an outside tap alike. The Activity's own
                    // requestPermissions can be called here because this branch only runs on M or
                    // later.
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            // Need Rationale
                            context.requestPermissions(
                                    new String[] {Manifest.permission.READ_CONTACTS},
                                    PERMISSIONS_REQUEST_CONTACT);
                        }
                    });
                    builder.show();
                }
                else
                {
                    // No explanation needed, we can request the permission.
                    ActivityCompat.requestPermissions(context,
                            new String[] {Manifest.permission.READ_CONTACTS},
                            PERMISSIONS_REQUEST_CONTACT);
                }
            }
        }
    }

	/**
	 * checks if user have given permission for reading contacts
	 *
	 * @return boolean
	 */
	public static boolean haveReadContactPermission(Context context) {

        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED)
        {
            return false;
        }
        else
        {
            return true;
        }
	}


	/**
	 * checks if user have given permission for sending SMS
	 *
	 * @return boolean
	 */
	public static boolean haveSendSMSPermission(Context context) {

		if (ActivityCompat.checkSelfPermission(context,
				Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * request location permission
	 *
	 * @return void
	 */
	public static void requestLocationPermission(final Activity context) {

		// Coarse and fine location are requested together, matching haveLocationAccess, which
		// needs both to be granted.
		if(!haveLocationAccess(context))
		{
			ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_ACCESS_LOCATION);
		}

	}


	/**
	 * checks if user have given permission for accessing location
	 *
	 * @return boolean
	 */
	public static boolean haveLocationAccess(Context context) {

		// True only if both are granted; holding coarse location alone still counts as no access.
		return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

	}

	/**
	 * request call permission
	 *
	 * @return void
	 */
	public static void requestCallPermission(final Activity context) {

		// Same pattern as the SMS request: no prompt and no callback when CALL_PHONE is already
		// held.
		if(!haveCallPermission(context))
		{
			ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.CALL_PHONE}, PERMISSIONS_REQUEST_CALL_PHONE);
		}

	}


	/**
	 * checks if user have given permission for making call from app
	 *
	 * @return boolean
	 */
	public static boolean haveCallPermission(Context context) {

		return ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;


	}
    
    /**
     * to navigate user to application settings 
     *
     * @return void
     */
    public static void goToSettings(final Activity context, int requestCode)
    {

	    // Only the call, location and SMS request codes have a text. Any other code, such as the
	    // contacts or storage ones, leaves it empty, and the message is just the two fixed parts
	    // joined.
	    String permissionText = "";

	    switch (requestCode) {
		    case PERMISSIONS_REQUEST_CALL_PHONE:
			    permissionText = context.getString(R.string.call_phone);
			    break;
		    case PERMISSIONS_REQUEST_ACCESS_LOCATION:
			    permissionText = context.getString(R.string.access_location);

			    break;
		    case PERMISSIONS_REQUEST_SEND_SMS:
			    permissionText = context.getString(R.string.send_sms);

			    break;
	    }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the user must pick one of the two buttons.
        builder.setCancelable(false);

        builder.setMessage(context.getString(R.string.we_need_permission_to) + permissionText + context.getString(R.string.please_go_to_settings))
                        .setCancelable(false)
                        .setPositiveButton(R.string.title_activity_settings,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        final Intent intent = new Intent();
                                        // Opens this app's details page in system settings,
                                        // addressed by a package URI built from the package name,
                                        // where the user can grant the permission by hand.
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                        intent.setData(uri);
                                        context.startActivity(intent);
                                    }
                                })
                        .setNegativeButton(R.string.exit,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                        // Choosing exit closes the calling Activity, not just the
                                        // dialog.
                                        context.finish();
                                    }
                                });

        final AlertDialog alert = builder.create();

        alert.show();
    }

}
