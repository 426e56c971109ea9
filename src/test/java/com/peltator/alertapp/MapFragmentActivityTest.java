/*
 * Opens MapFragmentActivity through MainActivity's near-by button with a stored location, and
 * checks it against answers from a stub server started by TestSupport.server. It covers the
 * nearby-place list, the map markers, tab switching and the error frame. rowsWhenFilled polls
 * until four rows of the wanted kind have left their loading text, because the places and their
 * distances arrive in separate requests. map gets the GoogleMap by idling the main looper, and
 * markerTitles sorts the markers so their order does not matter. The race test holds one request
 * with latches to prove that a late answer for an old tab does not replace the current tab's rows.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.peltator.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Nearby places of the selected tab around "user_location", listed with distance, phone and
 * address, marked on the map; the error frame and its retry.
 */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentActivityTest {

    private MapFragmentActivity open(String location) {
        // A null location leaves the stored preference as it is, which lets a test start with no
        // location at all.
        if (location != null) {
            App.preference.savePreference("user_location", location);
        }
        // Location permissions are granted before MainActivity is built so the screen does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonNearBy).performClick();
        // The intent main started is reused to build the map screen, so its extras and component
        // carry over.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(MapFragmentActivity.class, intent).setup().get();
    }

    /** Each row's name, distance, phone and address, once four rows of that kind have their distance and phone. */
    private List<String> rowsWhenFilled(MapFragmentActivity activity, final String kind) {
        final RecyclerView list = activity.findViewById(R.id.listView);
        final List<String> rows = new ArrayList<>();
        // TestSupport.waitFor repeats this check until it returns true; rows is refilled on each
        // pass.
        TestSupport.waitFor(() -> {
            // Measuring and laying out at a fixed 1080 by 1920 on each pass makes the RecyclerView
            // bind rows for its current data before they are read.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            // Cleared so the returned list holds only the final pass, not rows gathered on earlier
            // attempts.
            rows.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                rows.add(text(row, R.id.nearByPlaceName) + " | " + text(row, R.id.nearByPlaceDistance) + " | "
                        + text(row, R.id.nearByPlacePhone) + " | " + text(row, R.id.nearByPlaceAddress));
            }
            // Done only with exactly four rows whose first names the kind, so an older tab's rows
            // are not accepted, and with no text containing loading in any case. A row still
            // showing Loading as its distance keeps the wait going.
            return rows.size() == 4 && rows.get(0).contains(kind) && !rows.toString().toLowerCase().contains("loading");
        });
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static GoogleMap map(MapFragmentActivity activity) {
        // A one-element array lets the anonymous callback hand the map back to this method.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // getMapAsync answers through the main looper; without this idle onMapReady would not have
        // run and null would be returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    private static String markerTitles(GoogleMap map) {
        // The TreeSet orders the title-plus-position strings, so the comparison does not depend on
        // the order the markers were added.
        TreeSet<String> titles = new TreeSet<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle() + " " + marker.getPosition());
        }
        return titles.toString();
    }

    @Test
    public void tabsListNearestPlacesWithDetailsOnTheMap() {
        // Starts the stub server whose canned places answer the requests.
        TestSupport.server();
        MapFragmentActivity activity = open("48.8566,2.3522");
        // Police is the tab shown first, so no tab click is needed before reading it.
        List<String> police = rowsWhenFilled(activity, "Police");
        System.out.println("Police tab: " + police);
        // Nearest first.
        assertEquals("Commissariat de Police du 4e Arrondissement | 416 m | +33 1 40 29 22 00 | 27 Boulevard Bourdon, 75004 Paris", police.get(0));
        assertEquals("Préfecture de Police | 485 m | +33 1 53 71 53 71 | 1 Rue de Lutèce, 75004 Paris", police.get(1));
        // Distances of 1000 m and more are shown in kilometres with one decimal, as 1.0 km and 2.0
        // km here, while shorter ones stay in metres.
        assertEquals("Commissariat de Police du 1er Arrondissement | 1.0 km | +33 1 47 03 60 00 | 45 Place du Marché Saint-Honoré, 75001 Paris", police.get(2));
        assertEquals("Commissariat de Police du 11e Arrondissement | 2.0 km | +33 1 44 93 27 30 | 107 Boulevard Voltaire, 75011 Paris", police.get(3));
        GoogleMap map = map(activity);
        // Each of the four listed places also has a marker at its coordinates.
        assertEquals("[Commissariat de Police du 11e Arrondissement lat/lng: (48.8595,2.379), "
                + "Commissariat de Police du 1er Arrondissement lat/lng: (48.862,2.3405), "
                + "Commissariat de Police du 4e Arrondissement lat/lng: (48.8546,2.357), "
                + "Préfecture de Police lat/lng: (48.8539,2.347)]", markerTitles(map));

        RecyclerView list = activity.findViewById(R.id.listView);
        // Tapping the second row centres the camera on that place, the second-nearest police
        // station, at zoom 17.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("lat/lng: (48.8539,2.347)", map.getCameraPosition().target.toString());
        assertEquals(17f, map.getCameraPosition().zoom, 0f);
        // The first row's direction button starts an ACTION_VIEW whose destination is that row's
        // coordinates, the same ones as its marker.
        list.getChildAt(0).findViewById(R.id.getDirection).performClick();
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertEquals("http://maps.google.com/maps?daddr=48.8546,2.357", directions.getDataString());

        // Switching tab moves the indicator: the toilet one shows and the police one is gone.
        activity.findViewById(R.id.tab_view_toilet).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_indicator_toilet).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_indicator_police).getVisibility());
        List<String> toilets = rowsWhenFilled(activity, "Toilet");
        System.out.println("Toilet tab: " + toilets);
        // A place without a phone shows a placeholder text in the phone column instead of an empty
        // field.
        assertEquals("Public Toilet Hôtel de Ville | 56 m | Phone number not available | Place de l'Hôtel de Ville, 75004 Paris", toilets.get(0));
        assertEquals("Public Toilet Place de la Bastille | 1.3 km | +33 1 44 97 87 63 | Place de la Bastille, 75011 Paris", toilets.get(3));
        // The markers are replaced by the new tab's places, not added to the old ones.
        assertTrue(markerTitles(map).startsWith("[Public Toilet Hôtel de Ville"));
    }

    @Test
    public void aTabChangedWhilePlacesOrDistancesLoadKeepsItsOwn() throws Exception {
        TestSupport.server();
        // Runs the same race twice, once holding the place search and once holding the distance
        // request.
        for (String held : new String[]{"nearbysearch/json", "distancematrix/json"}) {
            // holding signals that the police request has reached the interceptor, release lets it
            // go on, and done confirms it has finished.
            CountDownLatch holding = new CountDownLatch(1), release = new CountDownLatch(1), done = new CountDownLatch(1);
            // Only the first matching request is held; the toilet tab's later request of the same
            // kind must pass, or the test would wait forever.
            AtomicBoolean first = new AtomicBoolean(true);
            // Holds the police tab's first such request until the toilet tab has loaded.
            TestSupport.intercept(chain -> {
                // Any other path, and any matching request after the first, goes straight through.
                if (!chain.request().url().encodedPath().endsWith(held) || !first.getAndSet(false)) {
                    return chain.proceed(chain.request());
                }
                holding.countDown();
                try {
                    release.await();
                    return chain.proceed(chain.request());
                } catch (InterruptedException e) {
                    // An interrupt is turned into an IOException, the checked exception an
                    // interceptor may throw.
                    throw new IOException(e);
                } finally {
                    // Counted in finally so done.await below returns even when the held request
                    // fails.
                    done.countDown();
                }
            });
            MapFragmentActivity activity = open("48.8566,2.3522");
            // The tab is switched only once the police request is being held, so it is still in
            // flight during the switch.
            TestSupport.waitFor(() -> holding.getCount() == 0);
            activity.findViewById(R.id.tab_view_toilet).performClick();
            List<String> toilets = rowsWhenFilled(activity, "Toilet");
            // The held police answer is released only after the toilet rows are on screen.
            release.countDown();
            done.await();
            // After the request completes, this gives the app time to handle the late answer
            // before the rows are compared.
            Thread.sleep(300);
            // The toilet rows must be unchanged by the late police answer, and the success frame
            // must still show.
            assertEquals(toilets, rowsWhenFilled(activity, "Toilet"));
            assertEquals(View.VISIBLE, activity.findViewById(R.id.successView).getVisibility());
        }
    }

    private static void assertError(MapFragmentActivity activity, int message) {
        // Waits for the error frame, then checks its message and that the success and loading
        // frames are both gone.
        TestSupport.waitFor(() -> activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(message), text(activity.findViewById(R.id.errorView), R.id.textError));
        assertEquals(View.GONE, activity.findViewById(R.id.successView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
    }

    @Test
    public void noLocationOrNoPlacesShowTheErrorAndRetryAsksAgain() {
        TestSupport.server();
        // With no location stored, the screen shows the no-location message.
        MapFragmentActivity activity = open(null);
        assertError(activity, R.string.no_location_found_try_again);

        // A location for which the stub server has no places, so the retry reaches the no-results
        // message.
        App.preference.savePreference("user_location", "51.5074,-0.1278");
        activity.findViewById(R.id.buttonRetry).performClick();
        // The retry shows the loading frame at once, before its answer arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingView).getVisibility());
        assertError(activity, R.string.no_results_found);
    }

    @Test
    public void serverDownShowsTheErrorAndRetryLoadsOnceItIsBack() {
        // Stopping the server before the screen opens makes the first load fail with the internet
        // error.
        StubServer server = TestSupport.server();
        server.stop();
        try {
            MapFragmentActivity activity = open("48.8566,2.3522");
            assertError(activity, R.string.internet_error_xml);
            // Starts the stub server again so the retry can succeed.
            TestSupport.server();
            activity.findViewById(R.id.buttonRetry).performClick();
            assertEquals(4, rowsWhenFilled(activity, "Police").size());
        } finally {
            // Restarts the server even when an assertion fails, so later tests do not find it
            // stopped.
            TestSupport.server();
        }
    }
}
