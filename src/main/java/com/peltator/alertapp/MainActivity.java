/*
 * Main screen of an alert app that offers emergency calls, a delayed fake incoming call, a
 * lock-screen gate to a secured folder, and a personal contacts dialog. On resume it first makes
 * sure a nationality is stored. It then asks for location, call and SMS permissions one at a time
 * and finally starts location updates. Each location fix is kept in a field and in preferences so
 * that an SMS sent after a police or personal call can carry a map link. A local broadcast from
 * SyncService refreshes the shown numbers or forces an update prompt.
 */
package com.peltator.alertapp;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltator.alertapp.broadcast.AlarmReceiver;
import com.peltator.alertapp.dialogs.DialogPersonalContacts;
import com.peltator.alertapp.preference.UserPreference;
import com.peltator.alertapp.services.SyncService;
import com.peltator.alertapp.utils.GPSTracker;
import com.peltator.alertapp.utils.LocaleHelper;
import com.peltator.alertapp.utils.PasswordUtil;
import com.peltator.alertapp.utils.PermissionUtil;
import com.peltator.alertapp.utils.SMSUtil;

import java.util.List;

public class MainActivity extends BaseActivity implements LocationListener {

	/**
	 * Delay in seconds for each position of the fake-call list. Position 0 ("now") is handled as
	 * -1 rather than read from here, and position 7 ("custom") has no entry.
	 */
	final long[] timeArray = {0, 10, 60, 120, 180, 240, 300};
	private LocationManager locationManager;
	private String provider;
	GPSTracker tracker;
	/**
	 * Gates the permission chain in askPermissionsIfNeeded. It is reset to true in each onStart
	 * and turns false once the user is sent to the settings page, so that page is not reopened on
	 * every resume.
	 */
	boolean isShowingSettingsDialog = true;
	/**
	 * Last fix received in onLocationChanged. When it is null, getCurrentLocation falls back to
	 * the "user_location" preference.
	 */
	Location location = null;


	/**
	 * Splits the millisecond value into whole hours, minutes and seconds and drops the sub-second
	 * remainder. For example, 3725000 gives 1 h, 125000 / 60000 = 2 m and 5000 / 1000 = 5 s, so
	 * the result is "1h:2m:5s". A negative input such as -5000 gives "-0h:0m:5s".
	 */
	public static String formatMillis(long val) {
		StringBuilder buf = new StringBuilder(20);
		String sgn = "";

		if (val < 0) {
			sgn = "-";
			val = Math.abs(val);
		}

		// Digit counts of 0 and 1 never pad, so the fields are unpadded. This matches the
		// "0h:0m:0s" default used in showCallbackNameDialog.
		append(buf, sgn, 0, (val / 3600000));
		append(buf.append("h"), ":", 1, ((val % 3600000) / 60000));
		append(buf.append("m"), ":", 1, ((val % 60000) / 1000));
		return buf.append("s").toString();
	}

	/**
	 * Appends the prefix, then left-pads the value with zeros up to dgt digits, but only when dgt
	 * is greater than 1. For example, with dgt 3 a value of 42 gives one zero ("042") and a value
	 * of 7 gives two zeros ("007").
	 */
	private static void append(StringBuilder tgt, String pfx, int dgt, long val) {
		tgt.append(pfx);
		if (dgt > 1) {
			int pad = (dgt - 1);
			// Each division by 10 uses up one digit of the value and removes one zero from the
			// padding still needed.
			for (long xval = val; xval > 9 && pad > 0; pad--) {
				xval /= 10;
			}
			for (int i = 0; i < pad; i++) {
				tgt.append('0');
			}
		}
		tgt.append(val);
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The language is applied before setContentView, so the layout is inflated after the
		// locale change.
		LocaleHelper.setLanguage(this, App.preference.getString("app_language"));
		LocaleHelper.setLocale(this, App.preference.getString("app_language"));
		System.out.println("language : "+ App.preference.getString("app_language"));
		setContentView(R.layout.activity_main);
		// The layout flags exist from API 16, and they let the content draw behind the status bar.
		if(Build.VERSION.SDK_INT >= 16) {
			this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}

		tracker = new GPSTracker(this);
		setAppBackground(R.drawable.app_bg_img);
		// The receiver is registered before SyncService is started so that its completion
		// broadcast can be received. onDestroy unregisters it.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mMessageReceiver, new IntentFilter("alert_sync_complete"));
		startService(new Intent(this, SyncService.class));
	}

	public void goToNearBy(View v){
		startActivity(new Intent(MainActivity.this, MapFragmentActivity.class));
	}


	@Override
	protected void onStart() {
		super.onStart();
		isShowingSettingsDialog = true;
		startService(new Intent(this, SyncService.class));

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Until a nationality is stored, the selection screen is opened and the numbers and
		// permissions are skipped. They are handled on a later resume once the nationality is set.
		if(App.preference.getString(UserPreference.NATIONALITY).length() == 0){
			Intent i = new Intent(MainActivity.this, SelectNationalityActivity.class);
			i.putExtra("isFromSettings", false);
			startActivity(i);
		}
		else{
			fetchContactsToUI();
			askPermissionsIfNeeded();

		}

	}

	private void fetchContactsToUI() {
		setText(R.id.textNumberPolice, App.preference.getNumber("pref_emergency_police"));
		setText(R.id.textNumberFire, App.preference.getNumber("pref_emergency_fire"));
		setText(R.id.textNumberAmbulance, App.preference.getNumber("pref_emergency_ambulance"));
	}

	@TargetApi(23)
	private void askPermissionsIfNeeded() {

		// Only one permission is handled per call, in the order location, call, SMS. Closing the
		// system prompt resumes the activity and runs this again, so the next missing permission
		// is asked for and configureLocation runs only when all three are held.
		if(isShowingSettingsDialog) {
			if(!PermissionUtil.haveLocationAccess(this)){
				// Once asked, a false rationale flag (refused for good) stops the chain and opens the
				// app's settings page instead of showing the system prompt again.
				isShowingSettingsDialog = mayAsk(android.Manifest.permission.ACCESS_COARSE_LOCATION);
				if(!isShowingSettingsDialog) {
					PermissionUtil.goToSettings(MainActivity.this, PermissionUtil.PERMISSIONS_REQUEST_ACCESS_LOCATION);
				}else{
					PermissionUtil.requestLocationPermission(this);
				}
			}
			else if(!PermissionUtil.haveCallPermission(this)){
				isShowingSettingsDialog = mayAsk(android.Manifest.permission.CALL_PHONE);
				if(!isShowingSettingsDialog) {
					PermissionUtil.goToSettings(MainActivity.this, PermissionUtil.PERMISSIONS_REQUEST_CALL_PHONE);
				}else{
					PermissionUtil.requestCallPermission(this);
				}
			}
			else if(!PermissionUtil.haveSendSMSPermission(this)){
				isShowingSettingsDialog = mayAsk(android.Manifest.permission.SEND_SMS);
				if(!isShowingSettingsDialog) {
					PermissionUtil.goToSettings(MainActivity.this, PermissionUtil.PERMISSIONS_REQUEST_SEND_SMS);
				}else{
					PermissionUtil.requestSendSMSPermission(this);
				}
			}
			else{
				configureLocation();
			}
		}

	}

	/**
	 * True when the system prompt may be shown: the permission was never asked for here, or its
	 * rationale is due. Before the first request the rationale flag is false too.
	 */
	@TargetApi(23)
	private boolean mayAsk(String permission) {
		// The asked_ flag is written before the result is returned. Every later call for the same
		// permission therefore depends only on the rationale flag.
		boolean firstTime = !App.preference.getBoolean("asked_" + permission);
		App.preference.savePreference("asked_" + permission, true);
		return firstTime || shouldShowRequestPermissionRationale(permission);
	}

	public void configureLocation(){

		GPSTracker tracker = new GPSTracker(this);
		// The settings dialog is shown without returning, so the provider lookup below still runs.
		if(!tracker.canGetLocation()){
			showLocationSettingsDialog();
		}

		// Get the location manager
		locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// Passing true limits the choice to providers that are currently enabled.
		provider = locationManager.getBestProvider(criteria, true);

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{
			// Updates are requested at most every 400 ms or every 1 m of movement. onPause removes
			// them.
			if (locationManager != null)
				locationManager.requestLocationUpdates(provider, 400, 1, this);

			// The cached fix is fed through onLocationChanged, so the field and the stored
			// preference get a value before the first live update arrives.
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null)
			{
				System.out.println("Provider " + provider + " has been selected.");
				onLocationChanged(location);
			} else
			{
				System.out.println("Location not available");
			}
			System.out.println("Location "+tracker.getLatitude()+":"+tracker.getLongitude());
		}

	}

	public void onClickedPersonal(View view) {
		// With no personal contact saved, the user is offered a shortcut to settings instead of
		// the empty dialog.
		if(App.preference.haveAnyPersonalContact()) {
			DialogPersonalContacts fragment = DialogPersonalContacts.newInstance();
			fragment.show(getSupportFragmentManager(), "null");
		}
		else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.no_contacts);
			builder.setMessage(R.string.no_contacts_description);

			builder.setPositiveButton(R.string.title_activity_settings , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					goToSettings(null);

				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});

			builder.show();
		}
	}

	public void goToSettings(View view) {
		startActivity(new Intent(this, SettingsActivity.class));
		// Finishes this activity after starting settings, so it is not left in the back stack.
		finish();System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
	}

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An "api_outdated" extra takes priority over the success flag and only shows the
			// update prompt.
			if(intent.hasExtra("api_outdated")){
				forceUpdateAlert();
			}
			else{
				fetchContactsToUI();
				if (intent.getBooleanExtra("success", false)) {
					setText(R.id.textNumberPolice, App.preference.getNumber("pref_emergency_police"));
				}
				else{
					// The snackbar stays up until dismissed, and its action starts SyncService
					// again, which leads to another broadcast to this receiver.
					Snackbar snackbar = Snackbar.make(findViewById(R.id.textView), R.string.contact_sync_failed, Snackbar.LENGTH_INDEFINITE)
							.setAction(R.string.try_again, new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									startService(new Intent(MainActivity.this, SyncService.class));
								}
							});
					snackbar.show();
				}

			}
		}
	};

	private void forceUpdateAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled and has no negative button, so the user can only leave it
		// through the update action.
		builder.setCancelable(false);
		builder.setTitle(R.string.update_available);
		builder.setMessage(R.string.update_available_desc);

		builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String appPackageName = getPackageName();
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
					Toast.makeText(MainActivity.this, "Activity not found", Toast.LENGTH_SHORT).show();
				}
			}
		});


		builder.show();
	}


	private void showLocationSettingsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(true);
		builder.setTitle(R.string.gps_settings);
		builder.setMessage(R.string.gps_not_enabled_goto_settings);

		builder.setPositiveButton(R.string.title_activity_settings , new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);

			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	public void onClickedFakeCall(View view) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setIcon(android.R.drawable.ic_menu_call);
		builderSingle.setTitle(R.string.callback_after);

		// The items are added in the same order as timeArray, with "now" first and "custom" last
		// at position 7.
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.view_dialog_item);


		arrayAdapter.add(getString(R.string.now));
		arrayAdapter.add(String.format(getString(R.string.time_seconds), 10));

		arrayAdapter.add(String.format(getString(R.string.time_minute), 1));

		arrayAdapter.add(String.format(getString(R.string.time_minutes), 2));
		arrayAdapter.add(String.format(getString(R.string.time_minutes), 3));
		arrayAdapter.add(String.format(getString(R.string.time_minutes), 4));
		arrayAdapter.add(String.format(getString(R.string.time_minutes), 5));

		arrayAdapter.add(getString(R.string.custom));

		builderSingle.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Position 0 passes -1, which later makes the alarm fire at once. Other positions
				// convert seconds to milliseconds; for example, position 3 gives 120 * 1000 =
				// 120000 ms, shown as "0h:2m:0s".
				if(which == 0){
					showCallbackNameDialog(-1, null);
				}
				else if(which == 7){

							showCustomTimeDialog();


				}
				else {
					long picked_time = timeArray[which] * 1000;
					showCallbackNameDialog(picked_time, null);
				}
			}
		});
		AlertDialog alertDialog = builderSingle.create();
		ListView listView = alertDialog.getListView();
		listView.setDivider(new ColorDrawable(Color.GRAY));
		listView.setDividerHeight(1);
		alertDialog.show();
	}


	/**
	 * A time of -1 means "now" and is shown as "0h:0m:0s". The caller name is prefilled from
	 * preferences and saved on OK before the call is scheduled.
	 */
	private void showCallbackNameDialog(final long time, String timeString) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.fake_call);
		builder.setMessage(timeString);
		View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_ask_caller_name, null, false);
		final EditText input = (EditText) viewInflated.findViewById(R.id.input);
		TextView text = (TextView) viewInflated.findViewById(R.id.timerText);
		String result = "0h:0m:0s";
		if(time != -1){
			result = formatMillis(time);
		}

		text.setText( String.format(getString(R.string.time_set_description), result));
		builder.setView(viewInflated);
		input.setText(App.preference.getString("pref_callback_user_name"));

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				App.preference.savePreference("pref_callback_user_name", input.getText().toString());
				startFakeCall(time);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	private void showCustomTimeDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.fake_call);

		View viewInflated = LayoutInflater.from(this).inflate(R.layout.dialog_ask_custom_time, null, false);
		final EditText callerName = (EditText) viewInflated.findViewById(R.id.inputName);
		final EditText seconds = (EditText) viewInflated.findViewById(R.id.inputSecond);
		final EditText minutes = (EditText) viewInflated.findViewById(R.id.inputMinute);
		final EditText hours = (EditText) viewInflated.findViewById(R.id.inputHour);
		callerName.setText(App.preference.getString("pref_callback_user_name"));
		builder.setView(viewInflated);


		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Empty or non-numeric fields stay 0 because each parse failure is caught on its
				// own.
				int seconds_ = 0, minutes_=0, hours_=0;
				try{
					seconds_ = Integer.parseInt(seconds.getText().toString());
				}
				catch (Exception e){}
				try{
					minutes_ = Integer.parseInt(minutes.getText().toString());
				}
				catch (Exception e){}
				try{
					hours_ = Integer.parseInt(hours.getText().toString());
				}
				catch (Exception e){}

				// Overflowing seconds carry into minutes, and overflowing minutes carry into
				// hours, without changing the total. For example, 75 s becomes 1 m 15 s, which is
				// 15000 + 60000 = 75000 ms.
				if(seconds_>=60){
					minutes_ = minutes_+ (seconds_/60);
					seconds_ = seconds_%60;
				}

				if(minutes_>=60){
					hours_ = hours_+ (minutes_/60);
					minutes_ = minutes_%60;
				}
				System.out.println(hours_+":"+minutes_+":"+seconds_);
				long time = (seconds_*1000) + (minutes_*60*1000) + (hours_*60*60*1000);
				// An all-zero entry becomes -1, the same value as choosing "now".
				if(time == 0){
					time = -1;
				}
				App.preference.savePreference("pref_callback_user_name", callerName.getText().toString());
				startFakeCall(time);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	private void startFakeCall(long time) {

		// "callBackTime" holds either -1 for an immediate call or the absolute wall-clock time at
		// which the call is due.
		if(time==-1){
			App.preference.savePreference("callBackTime", time);
		}
		else{
			App.preference.savePreference("callBackTime", System.currentTimeMillis()+time);
		}

		Intent intent = new Intent(this, AlarmReceiver.class);
		// The fixed request code 150 and flags 0 give the same PendingIntent each time. Scheduling
		// a new fake call therefore replaces any alarm that is still pending.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 150, intent, 0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// When time is -1 the trigger is one millisecond in the past, so AlarmManager fires at
		// once. RTC alarms do not wake a sleeping device.
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + time, alarmIntent);
	}

	public void onClickedFire(View view) {
		call("pref_emergency_fire", true);
	}

	public void onClickedAmbulance(View view) {
		call("pref_emergency_ambulance", true);
	}

	public void onClickedPolice(View view) {
		call("pref_emergency_police", true);
	}

	public void onClickedEmergency(View view) {
		Intent intent;
		// Below Android M the plain lock screen is always used. From M onward the other lock
		// screen is used only when a password is set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			intent = new Intent(MainActivity.this, LockScreenActivity.class);
		}
		else{
			if(PasswordUtil.havePassword()) {
				intent = new Intent(MainActivity.this, LockScreenActivityForM.class);
			}
			else{
				intent = new Intent(MainActivity.this, LockScreenActivity.class);
			}
		}
		startActivityForResult(intent, LockScreenActivity.LOCK_SCREEN_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A successful unlock opens the secured folder. Any other request code is handed to each
		// attached DialogPersonalContacts fragment.
		if (requestCode == LockScreenActivity.LOCK_SCREEN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(MainActivity.this, SecuredFolderActivity.class));
			}
		}
		else{
			List<Fragment> fragments = getSupportFragmentManager().getFragments();
			if (fragments != null) {
				for (Fragment fragment : fragments) {
					if (fragment instanceof DialogPersonalContacts) {
						fragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PermissionUtil.PERMISSIONS_REQUEST_CALL_PHONE: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this,"Thank you for granting permission, Now you can call",Toast.LENGTH_LONG).show();

				} else {
					// As in cases 989 and 991, this opens settings only when no rationale is to be
					// shown, which means the user chose "don't ask again".
					isShowingSettingsDialog = shouldShowRequestPermissionRationale(permissions[0]);
					if(!isShowingSettingsDialog) {
						PermissionUtil.goToSettings(MainActivity.this, requestCode);
					}
				}
				return;
			}
			case PermissionUtil.PERMISSIONS_REQUEST_SEND_SMS: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this,"SMS service is activated",Toast.LENGTH_LONG).show();
				} else {
					isShowingSettingsDialog = shouldShowRequestPermissionRationale(permissions[0]);
					if(!isShowingSettingsDialog) {
						PermissionUtil.goToSettings(MainActivity.this, requestCode);
					}
				}
				break;
			}
			case PermissionUtil.PERMISSIONS_REQUEST_ACCESS_LOCATION: {
				// The location request counts as granted only when both the first and the second
				// results are granted.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(this,"Location service is activated",Toast.LENGTH_LONG).show();

				} else {
					isShowingSettingsDialog = shouldShowRequestPermissionRationale(permissions[0]);
					if(!isShowingSettingsDialog) {
						PermissionUtil.goToSettings(MainActivity.this, requestCode);
					}
				}
				break;
			}

		}
	}

	/**
	 * Runs in two passes. With needConfirmation true it only shows a dialog, whose call button
	 * calls back in with false to dial. The message is set only for the police, ambulance and fire
	 * keys; any other key gets an empty message.
	 */
	private void call(final String who, boolean needConfirmation) {

		if(needConfirmation){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(true);
			builder.setTitle(R.string.call_confirmation);
			String callTo="";
			switch (who){
				case "pref_emergency_police" : callTo = getString(R.string.call_confirm_police);break;
				case "pref_emergency_ambulance" : callTo = getString(R.string.call_confirm_ambulance);break;
				case "pref_emergency_fire":callTo = getString(R.string.call_confirm_fire);break;
			}
			builder.setMessage(callTo);

			builder.setPositiveButton(R.string.call , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					call(who, false);
				}
			});

			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});


			AlertDialog dialogsign= builder.create();
			dialogsign.show();
		}
		else {
            App.preference.setDummyData();
            String callingNumber = App.preference.getString(who);

			if(callingNumber.length() == 0){
				Toast.makeText(this,R.string.no_number_found_to_call,Toast.LENGTH_LONG).show();
			}
			else {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + callingNumber));

				// Without call permission nothing is started and no SMS is sent.
				if (PermissionUtil.haveCallPermission(this)) {
					startActivity(callIntent);

					// The SMS is sent right after the call activity is started and goes to the
					// same number.
					if (needToSendSMS(who)) {
						String currentLocation = getCurrentLocation();
						SMSUtil.sendSMS(this, callingNumber, "Please help me, My location : " + currentLocation);
					}
				}
			}
		}
	}

	/**
	 * Uses the live fix if there is one, then the stored "user_location" pair, and otherwise
	 * returns "Not Available".
	 */
	public String getCurrentLocation() {
		String returnLocation;
		if(location != null) {
			returnLocation= "http://www.google.com/maps/place/" + String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude());
		}
		else{
			if(App.preference.getString("user_location").length() > 0) {
				returnLocation ="http://www.google.com/maps/place/" + App.preference.getString("user_location");
			}
			else{
				returnLocation ="Not Available";
			}
		}
		return returnLocation;
	}

	/**
	 * Only police and the three personal contact keys trigger an SMS. Of the keys this activity
	 * passes, only police does.
	 */
	private boolean needToSendSMS(String who) {
		boolean result= true;
		switch (who){
			case "pref_personal_emergency_1" :
			case "pref_personal_emergency_2" :
			case "pref_personal_emergency_3" :
			case "pref_emergency_police":
				result = true;break;
			default:
				result = false;break;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean multiTouch = true;
		// A gesture with more than one pointer is consumed here and never reaches the default
		// handling.
		if(event.getPointerCount() > 1){
			System.out.println("Multitouch detected!");
		} else{
			multiTouch = false;
		}
		return multiTouch ? true : super.onTouchEvent(event);
	}


	@Override
	public void onLocationChanged(Location location) {
		// The field is what getCurrentLocation reads first.
		this.location = location;
		double lat = location.getLatitude();
		double lng = location.getLongitude();
		// Stored as "lat,lng" so that a map link can still be built when the field is null.
		App.preference.savePreference("user_location", String.valueOf(lat)+","+String.valueOf(lng));
		System.out.println("Location updated " + String.valueOf(lat) + "," + String.valueOf(lng));
		// CallBackService is started on every update, including the cached fix passed in from
		// configureLocation.
		Intent intent = new Intent(this, CallBackService.class);
		startService(intent);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	protected void onPause() {
		super.onPause();
		// The same permission check as in configureLocation guards removing the updates.
		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
			if(locationManager != null){
				locationManager.removeUpdates(this);
			}
		}

	}
}
