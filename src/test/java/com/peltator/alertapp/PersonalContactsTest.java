/*
 * Checks DialogPersonalContacts, opened from MainActivity's personal button, against a fake
 * contacts provider and Robolectric's SMS and activity shadows. Every test calls start first: it
 * registers the provider, grants permissions, stores the nationality, the location and one
 * optional extra preference, and builds a new MainActivity. The helpers follow one flow. open
 * shows the dialog, tap clicks a slot, pick answers the contact picker and returns the confirm
 * dialog, ok presses its positive button, and assertCalled and sms read what came after. The
 * personal slots are saved as a name and a number joined by a comma.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.peltator.alertapp.dialogs.DialogPersonalContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The personal contacts dialog of MainActivity, with the contacts app's Phone rows
 * served by a provider registered here.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalContactsTest {

    /** The contacts app's Phone table: one row, _id 7. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Returns the single row only when the first selection argument is 7; any other id gives
         * an empty cursor, and a null args array would throw here.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            // The column names match the Phone data columns _id, data1 (the number) and
            // display_name that the app reads.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "data1", "display_name"});
            if ("7".equals(args[0])) cursor.addRow(new Object[]{7, "0612345678", "Alice Martin"});
            return cursor;
        }
        /**
         * The remaining provider methods are unused by these tests and return empty answers.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The location link expected in outgoing messages, built from the coordinates that start
     * stores.
     */
    private static final String LOCATION = "http://www.google.com/maps/place/48.8566,2.3522";
    private MainActivity main;

    private void start(String key, String value) {
        // Registered under ContactsContract.AUTHORITY so the Phone URI returned by pick resolves
        // to this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        App.preference.savePreference("user_nationality", "India");
        App.preference.savePreference("user_location", "48.8566,2.3522");
        // One extra preference per test; null skips it, as when a test restarts without changing
        // saved state.
        if (key != null) App.preference.savePreference(key, value);
        TestSupport.enableSms();
        // Built last so the activity sees every preference and permission set above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private DialogPersonalContacts open() {
        main.findViewById(R.id.buttonPersonal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is shown under the literal tag string null, so it is looked up by that tag.
        return (DialogPersonalContacts) main.getSupportFragmentManager().findFragmentByTag("null");
    }

    private void tap(DialogPersonalContacts dialog, int slot) {
        dialog.getView().findViewById(slot).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(DialogPersonalContacts dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    /** Answers the contacts picker with Phone row rowId; the confirm dialog it opens. */
    private AlertDialog pick(int requestCode, String rowId) {
        // The slot tap must have started the picker for a result; each slot uses its own request
        // code, 123 for the first and 125 for the third here.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        Intent picker = started.intent;
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The answer is a Phone content URI ending in rowId. With 7 the provider returns its row;
        // any other id gives an empty cursor.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, rowId)));
        shadowOf(Looper.getMainLooper()).idle();
        // The confirm dialog is the most recent dialog shown after the picker's answer is handled.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertCalled(String number) {
        // The next started activity must be a direct ACTION_CALL to the given number.
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + number, call.getDataString());
    }

    private SmsManager sms() {
        return SmsManager.getDefault();
    }

    @Test
    public void pickConfirmSaveCallThenSavedSlotCallsAndSendsHelp() {
        // An embassy number is stored because, as the last test shows, an empty one makes the
        // personal button show a prompt leading to settings instead of this dialog.
        start("pref_emergency_embassy", "+33 1 40 50 70 70");
        DialogPersonalContacts dialog = open();
        tap(dialog, R.id.viewContact1);
        AlertDialog confirm = pick(123, "7");
        assertEquals("Alice Martin", ((EditText) confirm.findViewById(R.id.inputName)).getText().toString());
        assertEquals("0612345678", ((EditText) confirm.findViewById(R.id.inputNumber)).getText().toString());
        ok(confirm);
        // The picked contact is saved as the name and the number joined by a comma.
        assertEquals("Alice Martin,0612345678", App.preference.getString("pref_personal_emergency_1"));
        assertCalled("0612345678");
        // The first pick only saves and calls; no help message is sent yet.
        assertNull(shadowOf(sms()).getLastSentMultipartTextMessageParams());

        dialog = open();
        assertEquals("Call Alice Martin", text(dialog, R.id.textContactName1));
        System.out.println("Slot 1 shows: " + text(dialog, R.id.textContactName1) + " / " + text(dialog, R.id.textContactNumber1));
        // A saved slot calls and also sends the help message with the location link to the same
        // number.
        tap(dialog, R.id.viewContact1);
        assertCalled("0612345678");
        assertEquals("0612345678", shadowOf(sms()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The message is sent in parts, so they are joined before comparing.
        assertEquals("Please help me, My location : " + LOCATION,
                String.join("", shadowOf(sms()).getLastSentMultipartTextMessageParams().getParts()));

        // A name with a comma keeps its number.
        App.preference.savePreference("pref_personal_emergency_2", "Martin, Alice,0612345678");
        dialog = open();
        // Only the last comma splits name and number, so the value with a comma in the name gives
        // the name with its comma and the number that follows.
        assertEquals("Call Martin, Alice", text(dialog, R.id.textContactName2));
        tap(dialog, R.id.viewContact2);
        assertCalled("0612345678");
    }

    @Test
    public void checkInThenCheckOut() {
        start("pref_emergency_embassy", "+33 1 40 50 70 70");
        DialogPersonalContacts dialog = open();
        // The third slot is check-in: after the pick and its confirmation, a details dialog asks
        // for a name, a subject and a note.
        tap(dialog, R.id.viewContact3);
        ok(pick(125, "7"));
        // The details dialog is the latest one once the confirm dialog has been accepted.
        AlertDialog details = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) details.findViewById(R.id.inputName)).setText("Bob");
        ((EditText) details.findViewById(R.id.inputSubject)).setText("Hike");
        ((EditText) details.findViewById(R.id.inputNote)).setText("Back by six");
        ok(details);
        String sent = String.join("", shadowOf(sms()).getLastSentMultipartTextMessageParams().getParts());
        System.out.println(sent);
        assertEquals("0612345678", shadowOf(sms()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        // The check-in message starts with the sender name and ends with the location link, with
        // the subject and the note on lines between.
        assertTrue(sent.startsWith("Check-In from Bob @Alert App\n"));
        assertTrue(sent.contains("Subject : Hike\nNotes : Back by six\n") && sent.endsWith("Location : " + LOCATION));

        main.finish();
        // A new MainActivity is built without changing preferences, so the check-out label can
        // only come from saved check-in state.
        start(null, null);
        dialog = open();
        assertEquals("Check out", text(dialog, R.id.textContactName3));
        // Check-out only sends an SMS, so it needs no call permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        // With the call permission denied, tapping the slot still sends the check-out message.
        tap(dialog, R.id.viewContact3);
        sent = String.join("", shadowOf(sms()).getLastSentMultipartTextMessageParams().getParts());
        assertTrue(sent.startsWith("Check-Out from Bob @Alert App\n") && sent.contains("Subject : Hike\n"));
        // After check-out the slot goes back to its check-in label.
        assertEquals("Check in", text(open(), R.id.textContactName3));
    }

    /**
     * Taps a slot that asks for a number, types it into the input dialog and confirms.
     */
    private void enter(DialogPersonalContacts dialog, int slot, String number) {
        tap(dialog, slot);
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The field is found as the first EditText in the dialog's window.
        findEditText(input.getWindow().getDecorView()).setText(number);
        ok(input);
    }

    /**
     * Depth-first search over the view tree; returns null when no EditText is found.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void travelEmergencyAndEmbassyEnteredSavedCalled() {
        // Starts with a personal contact stored and no embassy number.
        start("pref_personal_emergency_2", "Alice Martin,0612345678");
        enter(open(), R.id.viewContact4, "112");
        // The travel emergency number typed in is saved and called at once.
        assertEquals("112", App.preference.getString("pref_emergency"));
        assertCalled("112");
        enter(open(), R.id.viewContact5, "+33 1 40 50 70 70");
        assertEquals("+33 1 40 50 70 70", App.preference.getString("pref_emergency_embassy"));
        assertCalled("+33 1 40 50 70 70");

        DialogPersonalContacts dialog = open();
        // The saved number is shown in its slot when the dialog is opened again.
        assertEquals("112", text(dialog, R.id.textContactNumber4));
        tap(dialog, R.id.viewContact4);
        assertCalled("112");
        // Calling the travel emergency slot sends no message.
        assertNull(shadowOf(sms()).getLastSentMultipartTextMessageParams());
        // The embassy number can be changed for one call, but the first one stays saved.
        enter(open(), R.id.viewContact5, "+33 1 00 00 00 00");
        assertCalled("+33 1 00 00 00 00");
        // The typed number was called, but the saved embassy number is still the first one.
        assertEquals("+33 1 40 50 70 70", App.preference.getString("pref_emergency_embassy"));
    }

    @Test
    public void refusedOrCancelledPickSavesNothingAndNoContactsGoesToSettings() {
        start("pref_emergency_embassy", "+33 1 40 50 70 70");
        // Without READ_CONTACTS, tapping a slot starts an activity for result with request code
        // 992.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        DialogPersonalContacts dialog = open();
        tap(dialog, R.id.viewContact1);
        assertEquals(992, shadowOf(main).getNextStartedActivityForResult().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        tap(dialog, R.id.viewContact2);
        // A cancelled picker result is delivered to main.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // No confirm dialog follows a cancelled pick; the latest dialog is still the contacts
        // dialog.
        assertSame(dialog.getDialog(), ShadowDialog.getLatestDialog());
        // The slot's preference is still empty.
        assertEquals("", App.preference.getString("pref_personal_emergency_2"));

        // With the embassy number cleared, the personal button shows a prompt whose positive
        // button opens SettingsActivity.
        App.preference.savePreference("pref_emergency_embassy", "");
        main.findViewById(R.id.buttonPersonal).performClick();
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
