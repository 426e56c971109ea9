/*
 * Hosts the app's settings screen: the activity shows a general preference fragment, which can
 * push a second fragment for personal emergency contacts onto the back stack. Picking a contact
 * runs getContact with a request code, through the contact permission callback if needed, then the
 * system picker, onActivityResult and a confirm dialog. The dialog saves "name,number" to a
 * preference and broadcasts "emergency_contact_saved" so the contacts fragment redraws its
 * summaries. The sync switch sets whether the fire, ambulance, police and embassy numbers can be
 * edited, and turning it on starts SyncService; an "alert_sync_complete" broadcast redraws those
 * numbers. A static summary listener and the static selectedContactRequest are shared by the
 * activity and both fragments, and leaving the screen with nothing on the back stack applies the
 * saved language and restarts MainActivity.
 */
package com.peltator.alertapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.login.LoginManager;
import com.peltator.alertapp.preference.UserPreference;
import com.peltator.alertapp.services.SyncService;
import com.peltator.alertapp.utils.AppUtils;
import com.peltator.alertapp.utils.LocaleHelper;
import com.peltator.alertapp.utils.PermissionUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

/**
 * A {@link PreferenceActivity} that presents a set of application settings.
 */
public class SettingsActivity extends AppCompatPreferenceActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * These codes are passed to startActivityForResult and come back in onActivityResult, where
     * showContactConfirm uses them to choose the preference key that the confirmed contact is
     * saved under, so each must stay distinct.
     */
    private static final int REQUEST_PICK_CONTACT_1 = 123;
    private static final int REQUEST_PICK_CONTACT_2 = 124;
    private static final int REQUEST_PICK_CONTACT_3 = 125;
    private static final int REQUEST_PICK_CONTACT_4 = 126;
    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        // One static instance is shared by every bound preference in both fragments, so it keeps
        // no state of its own and works only from the preference and value passed in.
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // A list preference gets no summary change here; only the language key is logged, and
            // the language list has its own listener set in GeneralPreferenceFragment.
            if (preference instanceof ListPreference) {
                if (preference.getKey().equals("app_language")) {
                    System.out.println("new : " + value.toString());
                }
            } else {
                String stringValue = value.toString();
                // Set the summary to reflect the new value.
                preference.setSummary(stringValue);

                // The key is mapped to a request code only to pick out the contact keys; any other
                // key, such as the fire, ambulance and police numbers, ends at -1 and keeps the
                // raw value as its summary.
                int requestCode;
                switch (preference.getKey()) {
                    case "pref_personal_emergency_1":
                        requestCode = REQUEST_PICK_CONTACT_1;
                        break;
                    case "pref_personal_emergency_2":
                        requestCode = REQUEST_PICK_CONTACT_2;
                        break;
                    case "pref_personal_emergency_3":
                        requestCode = REQUEST_PICK_CONTACT_3;
                        break;
                    case "pref_emergency_embassy":
                        requestCode = REQUEST_PICK_CONTACT_4;
                        break;
                    default:
                        requestCode = -1;
                }
                switch (requestCode) {
                    case REQUEST_PICK_CONTACT_1:
                    case REQUEST_PICK_CONTACT_2:
                    case REQUEST_PICK_CONTACT_3:
                    case REQUEST_PICK_CONTACT_4:
                        // An empty value is skipped, so an unset contact keeps the title and
                        // summary it already has.
                        if (stringValue.length() != 0) {
                            try {
                                // Stored contact values have the form "name,number", split at the
                                // last comma: the number goes to the summary and the name to the
                                // title. A value without a comma makes index 1 throw, and the
                                // catch shows it as a bare number under the embassy title.
                                preference.setSummary(stringValue.split(",(?=[^,]*$)")[1]);
                                // The regex matches only a comma with no further comma after it,
                                // so "Doe, Jane,555" gives the title "Doe, Jane" and the summary
                                // "555".
                                preference.setTitle(stringValue.split(",(?=[^,]*$)")[0]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                //embassy number, just to select placeholder of name.
                                preference.setTitle(R.string.embassy);
                                preference.setSummary(stringValue);
                            }
                        }
                        break;

                }

            }
            // Returning true lets the framework store the new value when the listener runs for a
            // real change.
            return true;
        }
    };

    /**
     * Helper method to determine if the device has an extra-large screen. For
     * example, 10" tablets are extra-large.
     */
    private static boolean isXLargeTablet(Context context) {
        // The size bits are masked out of screenLayout, and the result is compared so that only
        // extra-large screens count.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #sBindPreferenceSummaryToValueListener
     */
    private static void bindPreferenceSummaryToValue(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(null);
        // The direct call below passes the stored string, or "" when the key is absent, so the
        // summary is refreshed at once without waiting for a change.
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // Trigger the listener immediately with the preference's
        // current value.
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }

    /**
     * Holds the request code of the last contact pick asked for, whether or not permission is
     * already held, so the permission callback can start that pick.
     */
    private static int selectedContactRequest = 0;

    /**
     * Without contact permission, this only asks for it and returns; the permission callback then
     * starts the pick kept in selectedContactRequest. With permission, the picker result comes
     * back to onActivityResult under requestCode.
     */
    public static void getContact(Activity activity, int requestCode) {
        // This is set before the permission check, because onRequestPermissionsResult reads it to
        // know which pick to restart.
        selectedContactRequest = requestCode;

        if (!PermissionUtil.haveReadContactPermission(activity)) {
            PermissionUtil.requestContactPermission(activity);

        } else {
            // start contacts activity to fetch contact number
            Intent i = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            // The picker is limited to phone rows, so the returned URI names a phone data row
            // whose last path segment getContact(Intent) uses as the row _ID.
            activity.startActivityForResult(i, requestCode);
        }

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // These flags keep the screen on, turn it on, and show the settings over the lock screen
        // while dismissing the keyguard.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // The general fragment is not added to the back stack, so it stays the base and
        // onBackPressed's back stack count counts only the contacts fragment pushed over it.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new GeneralPreferenceFragment()).commit();
    }

    /**
     * Set up the action bar, if it is available.
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_settings);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is routed through onBackPressed so it pops the contacts fragment or restarts
            // MainActivity exactly as the back key does.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Two-pane header layout is used only on extra-large screens.
        return isXLargeTablet(this);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.header, target);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // A back stack entry means the contacts fragment is showing, so it is popped and the
        // general fragment returns.
        if (fm.getBackStackEntryCount() > 0) {
            Log.i("MainActivity", "popping backstack");
            fm.popBackStack();
        } else {
            Log.i("MainActivity", "nothing on backstack, calling super");
            // The stored language is applied before MainActivity starts, so the new activity opens
            // in that locale; finish is used instead of super, so back always leads to a fresh
            // MainActivity.
            LocaleHelper.changeLocale(this, App.preference.getString("app_language"));
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class GeneralPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        /**
         * Set up with a title, message and no cancel in onCreate, for the contact sync done by
         * SyncService.
         */
        ProgressDialog progressDialog;
        private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing "success" extra counts as false, and then nothing is redrawn.
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    bindPreferenceSummaryToValue(findPreference("pref_emergency_fire"));
                    bindPreferenceSummaryToValue(findPreference("pref_emergency_ambulance"));
                    bindPreferenceSummaryToValue(findPreference("pref_emergency_police"));
                    bindPreferenceSummaryToValue(findPreference("pref_emergency_embassy"));
                    // The enabled state is taken again from the stored switch value, and an
                    // embassy number that has now arrived locks the embassy field while sync is
                    // on.
                    enableEmergencyContacts(!App.preference.getBoolean("switch_sync"));
                }
            }
        };
        private GoogleApiClient mGoogleApiClient;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);

            // Configure sign-in to request the user's ID token, email address, and basic profile.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestProfile()
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .build();

            // The sign-in client is built and connected here so the logout dialog can sign out of
            // it; onDestroy disconnects it.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
            mGoogleApiClient.connect();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(getString(R.string.syncing_contacts));
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);

            // Binding shows each stored service number as its summary and keeps it updated when
            // edited by hand.
            bindPreferenceSummaryToValue(findPreference("pref_emergency_fire"));
            bindPreferenceSummaryToValue(findPreference("pref_emergency_ambulance"));
            bindPreferenceSummaryToValue(findPreference("pref_emergency_police"));
            bindPreferenceSummaryToValue(findPreference("pref_emergency_embassy"));

            findPreference("app_language").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Choosing a language saves it and leaves the screen at once. onBackPressed
                    // then applies the locale and restarts MainActivity.
                    App.preference.savePreference("app_language", newValue.toString());
                    getActivity().onBackPressed();
                    return true;
                }
            });


            SwitchPreference pref = (SwitchPreference) findPreference("switch_sync");
            // The starting state comes from the switch, so with sync on the numbers are locked and
            // SyncService starts as soon as the screen opens.
            enableEmergencyContacts(!pref.isChecked());
            pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // newValue is the switch's new Boolean, given before it is stored; returning
                    // true lets it be saved.
                    enableEmergencyContacts(!(boolean) newValue);
                    return true;
                }
            });

            findPreference("click_share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TITLE, "Alert");
                    share.putExtra(Intent.EXTRA_TEXT, "Hey, checkout this personal safety app. It's very useful \n" + "http://share.example/app");
                    try {
                        startActivity(Intent.createChooser(share, "Share via"));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(), "No Application found to share", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });
            // The fingerprint lock can only be toggled where isFingerprintSupported finds hardware
            // and the permission.
            findPreference("switch_fingerprint_lock").setEnabled(isFingerprintSupported(getActivity()));
            // This is paired with the unregister call in onDestroy, so the receiver lives only as
            // long as this fragment.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                    new IntentFilter("alert_sync_complete"));
            findPreference("click_logout").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showLogoutDialog();
                    return true;
                }
            });
        }

        private void showLogoutDialog() {
            new AlertDialog.Builder(getActivity())
                    .setTitle("Logout")
                    .setMessage("If you logout, all your data will be deleted instantly. Are you sure, you want to logout ?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("Logout", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Facebook logout, Google sign-out, clearing stored preferences and
                            // the move to SplashScreen run in this order; an exception is only
                            // printed, so the steps after a failing one are skipped.
                            try {
                                LoginManager.getInstance().logOut();
                                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                                App.preference.logout();
                                AppUtils.CLEAR_START(getActivity(), SplashScreen.class);
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton("Cancel", null).show();

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // This unregisters the receiver registered in onCreate and disconnects the sign-in
            // client connected there. Listeners are cleared so the shared static summary listener
            // no longer points at these preferences.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
            mGoogleApiClient.disconnect();
            findPreference("pref_emergency_fire").setOnPreferenceChangeListener(null);
            findPreference("pref_emergency_ambulance").setOnPreferenceChangeListener(null);
            findPreference("pref_emergency_police").setOnPreferenceChangeListener(null);
            findPreference("pref_emergency_embassy").setOnPreferenceChangeListener(null);
        }

        @Override
        public void onResume() {
            super.onResume();
            // The "test" preference shows the stored nationality, read again on each resume so a
            // change made elsewhere appears.
            findPreference("test").setSummary(App.preference.getString(UserPreference.NATIONALITY));
        }

        private boolean isFingerprintSupported(Context context) {
            boolean isSupported = false;
            // Below API 23 the platform has no FingerprintManager, so the result stays false.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT)
                        == PackageManager.PERMISSION_GRANTED) {
                    // Only hardware presence is checked, not whether any fingerprint is enrolled.
                    isSupported = fingerprintManager.isHardwareDetected();
                }
            }
            return isSupported;
        }

        /**
         * enable is the opposite of sync: for example, sync on gives enable false, which starts
         * SyncService and locks fire, ambulance and police, while embassy stays editable only
         * while its stored value is still empty.
         */
        private void enableEmergencyContacts(boolean enable) {
            findPreference("pref_emergency_embassy").setEnabled(enable);
            if (!enable) {
                getActivity().startService(new Intent(getActivity(), SyncService.class));
                // embassy number not retrieved yet, so keep it editable.
                if (App.preference.getString("pref_emergency_embassy").length() == 0) {
                    findPreference("pref_emergency_embassy").setEnabled(true);
                }
            }

            // The three service numbers follow enable directly, with no exception for empty
            // values.
            findPreference("pref_emergency_ambulance").setEnabled(enable);
            findPreference("pref_emergency_fire").setEnabled(enable);
            findPreference("pref_emergency_police").setEnabled(enable);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.setBackgroundColor(Color.WHITE);
            // The click listener is set once the view exists, and this fragment handles the click
            // itself.
            findPreference("click_emergency_contact").setOnPreferenceClickListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "click_emergency_contact":
                    // The contacts fragment is added to the back stack under "emergency_contact",
                    // so back or Up pops it instead of leaving the screen.
                    getActivity().getFragmentManager().beginTransaction()
                            .replace(android.R.id.content, new EmergencyContactPreferenceFragment())
                            .addToBackStack("emergency_contact")
                            .commit();
                    break;
            }
            // Returning false leaves the framework's own click handling for the preference in
            // place.
            return false;
        }
    }

    /**
     * This fragment shows the personal emergency contacts.
     */
    public static class EmergencyContactPreferenceFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        /**
         * It fires after showContactConfirm saves a contact and redraws the four summaries, so the
         * new name and number show without leaving the fragment.
         */
        private BroadcastReceiver contactSavedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bindPreferenceSummaryToValue(findPreference("pref_personal_emergency_1"));
                bindPreferenceSummaryToValue(findPreference("pref_personal_emergency_2"));
                bindPreferenceSummaryToValue(findPreference("pref_personal_emergency_3"));
                bindPreferenceSummaryToValue(findPreference("pref_emergency"));
            }
        };

        /**
         * The framework needs a public no-argument constructor to create the fragment again, for
         * example after a configuration change.
         */
        public EmergencyContactPreferenceFragment() {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_emergency_contacts);


            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(contactSavedReceiver,
                    new IntentFilter("emergency_contact_saved"));
        }

        @Override
        public void onDestroy() {
            // The receiver is unregistered and the click listeners are cleared before
            // super.onDestroy, while getActivity and the preferences are still there.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(contactSavedReceiver);
            findPreference("pref_personal_emergency_1").setOnPreferenceClickListener(null);
            findPreference("pref_personal_emergency_2").setOnPreferenceClickListener(null);
            findPreference("pref_personal_emergency_3").setOnPreferenceClickListener(null);
            findPreference("pref_emergency").setOnPreferenceClickListener(null);
            super.onDestroy();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.setBackgroundColor(Color.WHITE);
            // Each contact row's click goes to onPreferenceClick below, which starts the contact
            // pick for that row.
            findPreference("pref_personal_emergency_1").setOnPreferenceClickListener(this);
            findPreference("pref_personal_emergency_2").setOnPreferenceClickListener(this);
            findPreference("pref_personal_emergency_3").setOnPreferenceClickListener(this);
            findPreference("pref_emergency").setOnPreferenceClickListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Binding again on each resume picks up a contact saved while the picker or dialog was
            // in front, and applies the name-as-title and number-as-summary split.
            bindPreferenceSummaryToValue(findPreference("pref_personal_emergency_1"));
            bindPreferenceSummaryToValue(findPreference("pref_personal_emergency_2"));
            bindPreferenceSummaryToValue(findPreference("pref_personal_emergency_3"));
            bindPreferenceSummaryToValue(findPreference("pref_emergency"));

        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Each personal contact key is mapped to its own request code so the confirm dialog
            // later saves to the same key.
            switch (preference.getKey()) {
                case "pref_personal_emergency_1":
                    getContact(getActivity(), REQUEST_PICK_CONTACT_1);
                    break;
                case "pref_personal_emergency_2":
                    getContact(getActivity(), REQUEST_PICK_CONTACT_2);
                    break;
                case "pref_personal_emergency_3":
                    getContact(getActivity(), REQUEST_PICK_CONTACT_3);
                    break;
            }
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // This is the request code used for the contact permission request. Once granted, the
            // pick that asked for it is started under its own pick code.
            case PermissionUtil.PERMISSIONS_REQUEST_CONTACT:
                // An empty grantResults, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Calling getContact again now passes the permission check and opens the
                    // picker under the code that was saved earlier.
                    getContact(this, selectedContactRequest);
                } else {
                    Toast.makeText(this, "No permission for contacts", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Every RESULT_OK goes to the confirm dialog whatever the request code, and a cancelled
        // pick shows nothing.
        if (resultCode == Activity.RESULT_OK) {
            showContactConfirm(requestCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showContactConfirm(final int requestCode, Intent data) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.save_contact);

        LayoutInflater factory = LayoutInflater.from(this);
        // The view is inflated with no parent because the dialog builder attaches it.
        final View viewInflated = factory.inflate(R.layout.dialog_contact_confirm, null, false);
        final EditText name = (EditText) viewInflated.findViewById(R.id.inputName);
        final EditText number = (EditText) viewInflated.findViewById(R.id.inputNumber);
        String contact = getContact(data);
        // An empty result from getContact has no comma, so both fields are left empty to be typed
        // in.
        String[] contactParts = contact.split(",(?=[^,]*$)");
        // With no comma the split returns the whole string as its only part, so the name field
        // gets it and the number stays empty.
        name.setText(contactParts[0]);
        number.setText(contactParts.length > 1 ? contactParts[1] : "");


        builder.setView(viewInflated);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both fields must be non-empty; for example name "Ann" and number "555" under
                // REQUEST_PICK_CONTACT_1 are saved as "Ann,555" under "pref_personal_emergency_1".
                if (name.getText().length() > 0) {
                    if (number.getText().length() > 0) {
                        final String contact = name.getText().toString() + "," + number.getText().toString();
                        switch (requestCode) {
                            case REQUEST_PICK_CONTACT_1:
                                App.preference.savePreference("pref_personal_emergency_1", contact);
                                break;
                            case REQUEST_PICK_CONTACT_2:
                                App.preference.savePreference("pref_personal_emergency_2", contact);
                                break;
                            case REQUEST_PICK_CONTACT_3:
                                App.preference.savePreference("pref_personal_emergency_3", contact);
                                break;
                            case REQUEST_PICK_CONTACT_4:
                                App.preference.savePreference("pref_emergency", contact);
                                break;
                        }
                        // The local broadcast tells EmergencyContactPreferenceFragment to redraw
                        // its summaries from the values just saved.
                        Intent intent = new Intent("emergency_contact_saved");
                        LocalBroadcastManager.getInstance(SettingsActivity.this).sendBroadcast(intent);
                        dialog.dismiss();
                    } else {
                        Toast.makeText(SettingsActivity.this, "Please enter valid mobile number", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(SettingsActivity.this, "Please enter a name", Toast.LENGTH_LONG).show();
                }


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

    // fetch contact name and phone number from selected intent as "name,number"
    private String getContact(Intent data) {
        String mName, mNumber;
        String contact = "";
        if (data != null) {
            Uri uri = data.getData();
            // The query matches the picked row by its _ID, taken from the last path segment of the
            // returned URI.
            Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.Data._ID + "=?", new String[]{uri.getLastPathSegment()}, null);
            if (cursor == null) {
                return "";
            } else {
                // Only the first matching row is read: DATA1 holds the phone number and
                // DISPLAY_NAME the contact's name.
                if ((cursor.getCount() >= 1) && (cursor.moveToFirst())) {
                    mNumber = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Data.DATA1));
                    mName = cursor
                            .getString(cursor
                                    .getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
                    // Joined with a comma; readers split at the last comma, so the name may hold
                    // commas.
                    contact = mName + "," + mNumber;
                }

                // The cursor is closed whether or not a row was read; an empty result leaves
                // contact as "".
                cursor.close();
            }
        }
        System.out.println(contact);
        return contact;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }


}
