/*
 * Exercises MainActivity and the screens it leads to under Robolectric, with preferences stored
 * before each screen is built. The home helper stores a location and nationality, opens
 * MainActivity and runs by hand the SyncService it starts. Each test then checks what the sync
 * left on screen, in the preferences or in a snackbar. Other tests drive the confirm-then-call
 * flow, runtime permission requests asked one group at a time, location fixes saved as "lat,lng"
 * text, and duration formatting.
 */
package com.peltator.alertapp;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.SEND_SMS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.R.id;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peltator.alertapp.preference.UserPreference;
import com.peltator.alertapp.services.GPTrackerService;
import com.peltator.alertapp.services.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The nationality pick, the synced numbers on the home screen, emergency calls, and
 * location with the permission chain.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the home screen and runs the sync it starts; returns once the answer is handled. */
    private MainActivity home(String location, String nationality) {
        // The location is a "lat,lng" string, or empty for none.
        App.preference.savePreference("user_location", location);
        App.preference.savePreference(UserPreference.NATIONALITY, nationality);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity is expected to start SyncService on creation, and the assertion fails at
        // once if it started anything else. The service is then built from that same intent, so it
        // sees whatever extras MainActivity put in it.
        Intent sync = shadowOf(main).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        return main;
    }

    private static String snackbar(MainActivity main) {
        // Looks up the support library's snackbar text view in the window; null means no snackbar
        // is showing.
        TextView text = main.getWindow().getDecorView().findViewById(id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void firstRunPicksNationalityWithPrefixSearch() {
        TestSupport.server();
        // With no nationality stored, MainActivity is expected to open the selection screen first.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent pick = shadowOf(main).getNextStartedActivity();
        SelectNationalityActivity select = Robolectric.buildActivity(SelectNationalityActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.countryList);
        // The list is filled from the server with six countries here; typing "in" then filters it
        // down to India alone.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);

        ((EditText) select.findViewById(R.id.searchText)).setText("in");
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("India", list.getAdapter().getItem(0).toString());
        // Picking an entry saves the country name under NATIONALITY and returns to MainActivity.
        shadowOf(list).performItemClick(0);

        assertEquals("India", App.preference.getString(UserPreference.NATIONALITY));
        assertEquals(MainActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void syncShowsNumbersOfParisForIndian() {
        TestSupport.server();
        // Paris coordinates with an Indian nationality: the home screen shows the local police,
        // fire and ambulance numbers, and the embassy number is stored for later.
        MainActivity main = home("48.8566,2.3522", "India");
        TextView police = main.findViewById(R.id.textNumberPolice);
        TestSupport.waitFor(() -> police.getText().length() > 0);
        assertEquals("17", police.getText().toString());
        assertEquals("18", ((TextView) main.findViewById(R.id.textNumberFire)).getText().toString());
        assertEquals("15", ((TextView) main.findViewById(R.id.textNumberAmbulance)).getText().toString());
        assertEquals("+33 1 40 50 70 70", App.preference.getString("pref_emergency_embassy"));
        // A successful sync leaves no snackbar.
        assertNull(snackbar(main));
    }

    @Test
    public void syncFailuresShowRetryOrUpdate() {
        // Permissions are granted up front so no permission requests get in the way of the
        // snackbars and dialogs checked here.
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CALL_PHONE, SEND_SMS);
        // No location: the failure snackbar, whose action syncs again.
        MainActivity main = home("", "India");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.contact_sync_failed), snackbar(main));
        // Cleared so that the next started service can only come from the snackbar action.
        shadowOf(app).clearStartedServices();
        main.getWindow().getDecorView().findViewById(id.snackbar_action).performClick();
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A place the server knows no numbers for.
        TestSupport.server();
        // "0,0" is a place with no numbers, so a failure snackbar must appear.
        MainActivity refused = home("0,0", "India");
        TestSupport.waitFor(() -> snackbar(refused) != null);

        // The outdated-API answer opens the update dialog.
        TestSupport.server().setApiOutdated(true);
        home("48.8566,2.3522", "India");
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update), update.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Reset so that later syncs in this test are not answered as outdated.
        TestSupport.server().setApiOutdated(false);

        // An answer with no police number.
        TestSupport.answer("/numbers-embassy/", "{\"status\":200,\"data\":{\"fire_force\":\"18\",\"ambulance\":\"15\"}}");
        MainActivity noPolice = home("48.8566,2.3522", "India");
        TestSupport.waitFor(() -> snackbar(noPolice) != null);
    }

    @Test
    public void emergencyCallsConfirmThenCall() {
        TestSupport.server();
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CALL_PHONE, SEND_SMS);
        // SMS is enabled through TestSupport so the alert message is sent along with the call.
        TestSupport.enableSms();
        MainActivity main = home("48.8566,2.3522", "India");
        // Waits until the synced police number is stored, because the call button dials that
        // stored number.
        TestSupport.waitFor(() -> App.preference.getString("pref_emergency_police").length() > 0);

        // Each emergency button first shows a confirm dialog; only its positive button places the
        // call, once the main looper runs the posted work.
        main.findViewById(R.id.buttonPolice).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:17", call.getDataString());
        // The same number gets an SMS whose parts join into a help text with a maps link built
        // from the stored location.
        assertEquals("17", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("Please help me, My location : http://www.google.com/maps/place/48.8566,2.3522",
                String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()));

        main.findViewById(R.id.buttonFire).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fire dials its own number, 18 here.
        assertEquals("tel:18", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void permissionsAskedInTurnThenFixesSaved() {
        // Nationality is stored so MainActivity goes straight to its permission requests instead
        // of the nationality screen.
        App.preference.savePreference(UserPreference.NATIONALITY, "India");
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS must be enabled for the location request to be made once permissions are in place.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        // Expected order: location first (coarse and fine together), then phone calls, then SMS.
        String[][] turns = {{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, {CALL_PHONE}, {SEND_SMS}};
        for (String[] asked : turns) {
            assertArrayEquals(asked, shadow.getLastRequestedPermission().requestedPermissions);
            shadowOf(app).grantPermissions(asked);
            // A granted result is delivered through the activity-result path with the
            // permission-name and result extras. new int[n] is all zeros, which is
            // PERMISSION_GRANTED.
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length]));
            // Pausing and resuming makes MainActivity check its permissions again and ask for the
            // next group.
            controller.pause().resume();
        }
        // The fix is stored as "lat,lng" text under user_location.
        shadowOf(locations).simulateLocation(fix(48.8566, 2.3522));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("48.8566,2.3522", App.preference.getString("user_location"));

        // After the screen is paused, the second fix is expected to be recorded through
        // GPTrackerService instead.
        controller.pause();
        Robolectric.buildService(GPTrackerService.class).create().startCommand(0, 1);
        shadowOf(locations).simulateLocation(fix(51.5074, -0.1278));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("51.5074,-0.1278", App.preference.getString("user_location"));
    }

    @Test
    public void refusedForGoodOpensSettingsDialog() {
        App.preference.savePreference(UserPreference.NATIONALITY, "India");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A plain "Deny" of SMS leaves a rationale due, so no settings dialog opens.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(SEND_SMS, true);
        // -1 is PERMISSION_DENIED; the result callbacks are called directly, with the request
        // codes the activity is expected to recognise.
        main.onRequestPermissionsResult(989, new String[] {SEND_SMS}, new int[] {-1});
        assertNull(ShadowDialog.getLatestDialog());
        String[] location = {ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION};
        // Location denied with no rationale due counts as refused for good, so the settings dialog
        // shows.
        main.onRequestPermissionsResult(991, location, new int[] {-1, -1});
        // Cleared so that the next started activity checked is the one launched by the dialog's
        // button.
        shadowOf(app).clearNextStartedActivities();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the application details page in system settings.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());

        // The next start asks no more: the settings dialog again.
        ShadowActivity next = shadowOf(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertNull(next.getLastRequestedPermission());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void formatMillis() {
        // Splits milliseconds into whole hours, minutes and seconds: 3725000 ms is 3725 s, which
        // is 1 h 2 min 5 s. Hours do not wrap at 24 (90000000 ms gives 25h), leftover milliseconds
        // are dropped (999 gives 0s), and a negative value carries its sign on the hours only.
        assertEquals("1h:2m:5s", MainActivity.formatMillis(3725000));
        assertEquals("25h:0m:0s", MainActivity.formatMillis(90000000));
        assertEquals("0h:0m:0s", MainActivity.formatMillis(999));
        assertEquals("-1h:2m:5s", MainActivity.formatMillis(-3725000));
    }
}
