/*
 * Tests SettingsActivity in Robolectric with four independent tests: synced numbers and language,
 * the sync and fingerprint switches, emergency contacts, and logout. Each test first primes
 * App.preference, the database or sign-in state, because the screen reads them when it opens. open
 * builds the activity and returns the PreferenceFragment in android.R.id.content. click performs a
 * preference click, drains the main looper and pops the next started activity. fragment looks the
 * fragment up again, so a screen that replaced the content can be reached after a click.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.peltator.alertapp.db.FilesDataBase;
import com.peltator.alertapp.db.model.DatabaseFile;
import com.peltator.alertapp.fragments.ChangePasswordDialogFragment;
import com.peltator.alertapp.services.SyncService;
import com.peltator.alertapp.utils.PasswordUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Collections;
import java.util.Locale;

/**
 * The settings screen: synced numbers, entries, language, contacts, fingerprint, logout.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Set by open and read by fragment and click, so each test must call open first.
     */
    private SettingsActivity activity;

    private PreferenceFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return fragment();
    }

    /**
     * Looks the fragment up by container id on every call, so it returns whichever fragment
     * currently fills the content, such as the contacts screen after its click.
     */
    private PreferenceFragment fragment() {
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Drains posted main-thread work before popping the started intent, so the result of the click
     * is visible; the intent is null if the click started nothing.
     */
    private Intent click(PreferenceFragment fragment, String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Throws if the intent has no explicit component, so callers only pass intents that started a
     * named class.
     */
    private static String name(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void syncsNumbersOpensEntriesSharesAndSwitchesLanguage() {
        // Starts the StubServer on the port of the app's base-URL string, so the sync request has
        // a server to answer it.
        TestSupport.server();
        // Token, location and nationality are saved before the screen opens; the nationality
        // becomes the summary of the "test" preference.
        App.preference.saveAccessToken("token");
        App.preference.savePreference("user_location", "48.8566,2.3522");
        App.preference.savePreference("user_nationality", "India");
        PreferenceFragment fragment = open();
        assertEquals("India", fragment.findPreference("test").getSummary());
        // Opening the screen starts SyncService; Robolectric only records the start, so the test
        // creates the service and runs it with that intent.
        Intent sync = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        Preference police = fragment.findPreference("pref_emergency_police");
        // The server's answer reaches the screen through the main looper, so waitFor keeps
        // draining it until the police summary reads 17, for at most ten seconds.
        TestSupport.waitFor(() -> "17".equals(String.valueOf(police.getSummary())));
        assertEquals("+33 1 40 50 70 70", fragment.findPreference("pref_emergency_embassy").getSummary());
        // While sync is on, the synced numbers cannot be edited.
        assertFalse(police.isEnabled());

        assertEquals(SelectNationalityActivity.class.getName(), name(click(fragment, "test")));
        assertEquals(ChangePasswordDialogFragment.class.getName(), name(click(fragment, "click_change_password")));
        // The share click starts an intent that carries the actual share intent in EXTRA_INTENT,
        // and that inner intent holds the text.
        Intent share = click(fragment, "click_share").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("personal safety app"));

        click(fragment, "app_language");
        // Picks index 1 of the language list; the asserts that follow expect French for that
        // index.
        shadowOf(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a language finishes settings and starts MainActivity; building that activity
        // checks that the new locale reaches a freshly created screen.
        assertTrue(activity.isFinishing());
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        String title = ((TextView) home.findViewById(R.id.textView)).getText().toString();
        // Prints the translated title so the run log shows what the home screen displays in
        // French.
        System.out.println("MainActivity after choosing Français: " + title);
        assertEquals("Numéros d'urgence", title);
        // Resets the JVM default locale, which would otherwise carry over into later tests in the
        // same process.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void syncOffMakesNumbersEditableAndFingerprintNeedsHardware() {
        // With default preferences, opening starts SyncService and leaves the fingerprint switch
        // disabled because no hardware is reported.
        PreferenceFragment fragment = open();
        assertEquals(SyncService.class.getName(), name(shadowOf(activity).getNextStartedService()));
        assertFalse(fragment.findPreference("switch_fingerprint_lock").isEnabled());
        // Turning sync off makes the number fields editable and starts no service; the second
        // click turns sync on again, disabling them and restarting SyncService.
        click(fragment, "switch_sync");
        assertTrue(fragment.findPreference("pref_emergency_police").isEnabled());
        assertTrue(fragment.findPreference("pref_emergency_embassy").isEnabled());
        assertNull(shadowOf(activity).getNextStartedService());
        click(fragment, "switch_sync");
        assertFalse(fragment.findPreference("pref_emergency_fire").isEnabled());
        assertEquals(SyncService.class.getName(), name(shadowOf(activity).getNextStartedService()));

        // The permission is granted and hardware is reported before a new screen is opened, and
        // that new screen enables the fingerprint switch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
        ((ShadowFingerprintManager) Shadow.extract(activity.getSystemService(FingerprintManager.class))).setIsHardwareDetected(true);
        assertTrue(open().findPreference("switch_fingerprint_lock").isEnabled());
    }

    @Test
    public void contactsShowNameAndNumberOrBareNumber() {
        // The stored value is a name and a number joined by a comma. The split keeps the comma
        // inside the name, so the title is "Martin, Alice" and the summary is "+33 6 11".
        App.preference.savePreference("pref_personal_emergency_1", "Martin, Alice,+33 6 11");
        // A value with no comma is shown whole as the summary.
        App.preference.savePreference("pref_emergency", "112");
        // The contacts click replaces the content, so fragment() is called again to get the
        // contacts screen.
        click(open(), "click_emergency_contact");
        PreferenceFragment contacts = fragment();
        assertEquals("Martin, Alice", contacts.findPreference("pref_personal_emergency_1").getTitle());
        assertEquals("+33 6 11", contacts.findPreference("pref_personal_emergency_1").getSummary());
        assertEquals("112", contacts.findPreference("pref_emergency").getSummary());

        // Without the contacts permission the tap asks for it; the grant starts slot 2's pick.
        Robolectric.setupContentProvider(PersonalContactsTest.Contacts.class, ContactsContract.AUTHORITY);
        // Without READ_CONTACTS granted, the tap records a request with code 992.
        contacts.findPreference("pref_personal_emergency_2").performClick(contacts.getPreferenceScreen());
        assertEquals(992, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Delivers the grant by hand with the same code; the activity then starts the pick for
        // slot 2, so it must remember which slot asked.
        activity.onRequestPermissionsResult(992, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick must use code 124, and receiveResult matches the reply to this recorded intent.
        assertEquals(124, pick.requestCode);
        // Returns a Phone content Uri with id 7, which the contacts provider registered above
        // resolves.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "7")));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After confirmation, the slot stores the contact's display name, a comma, then its number
        // as read from row 7.
        assertEquals("Alice Martin,0612345678", App.preference.getString("pref_personal_emergency_2"));

        // A pick that matches no row opens the confirm dialog with empty fields.
        contacts.findPreference("pref_personal_emergency_3").performClick(contacts.getPreferenceScreen());
        // The permission is now granted, so tapping slot 3 goes straight to the pick; id 9 matches
        // no provider row.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "9")));
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog still opens, with an empty number field.
        assertEquals("", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputNumber)).getText().toString());
    }

    @Test
    public void logoutSignsOutClearsDataAndRestartsAtSplash() throws Exception {
        // Token, password, Google and Facebook sign-in and one stored image are all set up, so
        // logout has something to clear in each place.
        App.preference.saveAccessToken("token");
        PasswordUtil.savePassword("secret");
        // Records a Google sign-in from an intent with an id extra, so the null check after logout
        // shows that it was undone.
        Auth.GoogleSignInApi.getSignInResultFromIntent(new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g1"));
        AccessToken.setCurrentAccessToken(new AccessToken("fb", Collections.<String, String>emptyMap()));
        FilesDataBase db = new FilesDataBase(RuntimeEnvironment.getApplication());
        db.open();
        DatabaseFile file = new DatabaseFile();
        file.image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        db.createFile(file);

        // Logout asks for confirmation, and nothing is cleared until the positive button is
        // clicked and the looper drained.
        click(open(), "click_logout");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Auth.GoogleSignInApi.getSignedInAccount());
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("", App.preference.getAccessToken());
        assertFalse(PasswordUtil.havePassword());
        db.open();
        assertTrue(db.getAllFiles(null).isEmpty());
        db.close();
        // Logout ends by starting SplashScreen and finishing settings, so the app goes through its
        // start-up routing again.
        assertEquals(SplashScreen.class.getName(), name(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }
}
