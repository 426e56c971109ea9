/*
 * Shows a map and a list of nearby places in five categories (police, hospital, pharmacy, petrol,
 * toilet) around a location kept in preferences as "lat,lng" text. Picking a tab cancels the
 * previous tab's requests and starts a places search. A good reply replaces markerList and the
 * list adapter, then one distance request fills in each row's distance, and one detail request per
 * place fills in phone numbers. markerList, adapter, call and distanceCall are shared by these
 * callbacks, and every use of mMap is guarded because it stays null until onMapReady runs. An
 * interstitial ad is requested six seconds after creation and shown as soon as it loads.
 */
package com.peltator.alertapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.peltator.alertapp.adapter.NearByListAdapter;
import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.data.Result;
import com.peltator.alertapp.apis.distance.DistanceResult;
import com.peltator.alertapp.apis.placedetails.PlacesDetailResult;
import com.peltator.alertapp.apis.result.PlacesResult;
import com.peltator.alertapp.global.Constants;
import com.peltator.alertapp.utils.PermissionUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own map-ready callback, tab click listener and location-client connection listener,
 * so all three kinds of event arrive on this activity.
 */
public class MapFragmentActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, GoogleApiClient.ConnectionCallbacks {
    private GoogleMap mMap;
    /**
     * Starts at -1 so the first changeSelection(0) from onPostCreate differs from it and starts a
     * fetch.
     */
    int currentItem = -1;
    NearByListAdapter adapter;
    /**
     * The order gives the tab positions: index 0 is police through index 4 is toilet, and
     * changeSelection and getNearBy both rely on it.
     */
    int[] indicatorViews = new int[]{R.id.tab_indicator_police, R.id.tab_indicator_hospital, R.id.tab_indicator_pharmacy,
            R.id.tab_indicator_petrol, R.id.tab_indicator_toilet};

    InterstitialAd mInterstitialAd;
    GoogleApiClient mGoogleApiClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_fragment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.nearby);
        }

        // The interstitial is set up here, but it only loads after the delayed request below.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Showing the ad from onAdLoaded means it appears as soon as the load finishes,
                // with no separate trigger.
                mInterstitialAd.show();
            }
        });


        // Waits 6000 ms, and then loads only if the activity is not finishing, so no ad request
        // starts for a screen that is closing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!MapFragmentActivity.this.isFinishing()) {
                    requestNewInterstitial();
                }
            }
        }, 6000);

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The map arrives later through onMapReady, so the changeSelection(0) below may run while
        // mMap is still null; then its camera move is skipped and onMapReady positions the camera
        // instead.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        configureBaseViews(findViewById(R.id.successView));
        // On this first call the client is null, so this only builds and connects it; the settings
        // check runs later from onConnected.
        checkGpsEnabled();
        // Each selected list item sends this local broadcast; mMessageReceiver turns it into a
        // camera move.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(Constants.ACTION.ACTION_SELECTED_NEARBY_ITEM));
        changeSelection(0);
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onPostCreate, so no broadcast reaches the activity after it
        // is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        // mGoogleApiClient was already built by the checkGpsEnabled call in onPostCreate.
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks for location access each time the activity resumes, for as long as access is
        // missing.
        if (!PermissionUtil.haveLocationAccess(this))
            PermissionUtil.requestLocationPermission(this);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void checkGpsEnabled() {
        // Works in two phases: the first call builds and connects the client, and onConnected
        // calls this again, when the client is non-null, to run the location settings check.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .build();
            mGoogleApiClient.connect();
        } else {
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // Asks for high-accuracy updates every 30 s, and no faster than every 5 s;
            // setAlwaysShow makes the settings check request the location dialog each time.
            locationRequest.setInterval(30 * 1000);
            locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult result) {
                    final Status status = result.getStatus();
                    // The status is read, but every status code takes the default branch and
                    // returns without acting.
                    switch (status.getStatusCode()) {
                        default:
                            return;
                    }
                }
            });
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        dismissProgressDialog();
        mMap = googleMap;
        // Either fine or coarse permission is enough to show the my-location layer. The camera
        // then goes to the stored location, not to a live fix.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
            animateToCurrentLocation();
        }
    }

    @Override
    public void refresh() {
        // Reloads the current tab by calling getNearBy directly, so it skips the same-tab check in
        // changeSelection.
        getNearBy(currentItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow behaves like the back button.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Maps each tab view id to its index in indicatorViews.
        switch (v.getId()) {
            case R.id.tab_view_police:
                changeSelection(0);
                break;
            case R.id.tab_view_hospital:
                changeSelection(1);
                break;
            case R.id.tab_view_pharmacy:
                changeSelection(2);
                break;
            case R.id.tab_view_petrol:
                changeSelection(3);
                break;
            case R.id.tab_view_toilet:
                changeSelection(4);
                break;
        }
    }

    /**
     * to change indicator selection and get nearby items
     * <p/>
     * current position resource id starts with police to toilet
     */
    private void changeSelection(int position) {
        // Tapping the tab that is already selected does nothing. Otherwise only the matching
        // indicator stays visible; for example, position 2 shows only tab_indicator_pharmacy and
        // hides the other four.
        if (currentItem != position) {
            currentItem = position;
            for (int indicator : indicatorViews)
                findViewById(indicator).setVisibility(indicator == indicatorViews[position] ? View.VISIBLE : View.GONE);

            getNearBy(position);
        }
    }


    /**
     * This list is replaced by the places reply's own list; later distance and phone updates write
     * into its items by index or placeId.
     */
    List<Result> markerList = new ArrayList<>();


    private void getDistances() {
        // Does nothing when there are no results, so the destinations string below always has at
        // least one point.
        if (markerList != null && markerList.size() != 0) {
            if (App.preference.getString("user_location").length() > 0) {
                String loc = App.preference.getString("user_location");
                // Expects "lat,lng", for example "12.5,77.6", which gives lat 12.5 and lng 77.6.
                String latitude = loc.split(",")[0];
                String longitude = loc.split(",")[1];
                double lat = Double.valueOf(latitude);
                double lng = Double.valueOf(longitude);
                LatLng ll = new LatLng(lat, lng);
                if (mMap != null)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
                API.GetNearBy mainAPI = App.GoogleRetrofit.create(API.GetNearBy.class);

                // Joins every result's coordinates with "|"; three results give "a,b|c,d|e,f". The
                // origin is the stored location, so the reply has one row.
                String destinations = markerList.get(0).geometry.location.lat + "," + markerList.get(0).geometry.location.lng;
                for (int i = 0; i < markerList.size(); i++) {
                    if (i != 0)
                        destinations += "|" + markerList.get(i).geometry.location.lat + "," + markerList.get(i).geometry.location.lng;
                }
                System.out.println(destinations);


                // Kept in a field so getNearBy can cancel it when another tab is chosen.
                distanceCall = mainAPI.getDistances(lat + "," + lng, destinations);
                distanceCall.enqueue(new Callback<DistanceResult>() {
                    @Override
                    public void onResponse(Call<DistanceResult> call, Response<DistanceResult> response) {
                        System.out.println("distance result true");
                        if (response.isSuccessful()) {

                            if (response.body().rows != null && response.body().rows.size() != 0) {

                                // Elements come in the same order as the destinations, so element
                                // i belongs to markerList item i. An element whose distance data
                                // is missing is caught and skipped without stopping the loop.
                                if (response.body().rows.get(0).elements.size() == 0) {
                                    setErrorMessage(getString(R.string.no_results_found));
                                } else {
                                    for (int i = 0; i < response.body().rows.get(0).elements.size(); i++) {
                                        try {
                                            markerList.get(i).distance = response.body().rows.get(0).elements.get(i).distance.text;
                                            markerList.get(i).distanceValue = response.body().rows.get(0).elements.get(i).distance.value;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    adapter.updateItems(markerList);
                                    // Phone details are only requested once distances have been
                                    // applied to the list.
                                    updatePhoneNumbers();

                                }
                                addMarkers();

                            }
                        } else {
                            setErrorMessage(getString(R.string.internet_error_xml));
                        }
                    }

                    @Override
                    public void onFailure(Call<DistanceResult> call, Throwable t) {
                        // A call cancelled for a newer tab is not an error.
                        if (call.isCanceled()) return;
                        setErrorMessage(getString(R.string.internet_error_xml));
                        System.out.println("distance result false");
                    }
                });
            } else {
                // With no stored location, the error view replaces the loading state.
                setErrorMessage(getString(R.string.no_location_found_try_again));
                hideLoading(Constants.InternetStatus.ERROR);
            }
        }
    }

    /**
     * to animate to main location on map load
     */
    private void animateToCurrentLocation() {

        // Uses the same "lat,lng" parsing and zoom level 13 as the nearby search.
        if (App.preference.getString("user_location").length() > 0) {
            String loc = App.preference.getString("user_location");
            String latitude = loc.split(",")[0];
            String longitude = loc.split(",")[1];
            double lat = Double.valueOf(latitude);
            double lng = Double.valueOf(longitude);
            LatLng ll = new LatLng(lat, lng);
            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
        } else {

            setErrorMessage(getString(R.string.no_location_found_try_again));
            hideLoading(Constants.InternetStatus.ERROR);
        }
    }

    /**
     * Each field holds the latest request of its kind, so the next tab change can cancel it.
     */
    Call<PlacesResult> call = null;
    Call<DistanceResult> distanceCall = null;

    /**
     * to get the nearby items with type using api call
     */
    private void getNearBy(final int position) {
        // The loading state is shown before the location check, and each branch below later
        // replaces it with a success or error state.
        showLoading();
        if (App.preference.getString("user_location").length() > 0) {


            String loc = App.preference.getString("user_location");
            String latitude = loc.split(",")[0];
            String longitude = loc.split(",")[1];
            double lat = Double.valueOf(latitude);
            double lng = Double.valueOf(longitude);
            LatLng ll = new LatLng(lat, lng);
            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(ll, 13));
            // Cancelling before the new request is assigned ensures only the newest tab's
            // callbacks ever act.
            API.GetNearBy mainAPI = App.GoogleRetrofit.create(API.GetNearBy.class);
            // Cancels the requests for the previously selected tab so their late responses cannot
            // replace the new tab's results or write its distances.
            if (call != null) {
                call.cancel();
            }
            if (distanceCall != null) {
                distanceCall.cancel();
            }
            // Any position outside 0–4 falls back to the police search.
            switch (position) {
                case 0:
                    // Sends the stored latitude and longitude text as it is, without the parsing
                    // done above.
                    call = mainAPI.getNearByPoliceStations(latitude + "," + longitude);
                    break;
                case 1:
                    call = mainAPI.getNearByHospitals(latitude + "," + longitude);
                    break;
                case 2:
                    call = mainAPI.getNearByPharmacy(latitude + "," + longitude);
                    break;
                case 3:
                    call = mainAPI.getNearByPetrolStations(latitude + "," + longitude);
                    break;
                case 4:
                    call = mainAPI.getNearByToilets(latitude + "," + longitude);
                    break;
                default:
                    call = mainAPI.getNearByPoliceStations(latitude + "," + longitude);
                    break;
            }

            call.enqueue(new Callback<PlacesResult>() {

                @Override
                public void onResponse(Call<PlacesResult> call, Response<PlacesResult> response) {
                    if (response.isSuccessful()) {
                        if (mMap != null) {
                            // Clears the previous tab's markers before this tab's markers are
                            // added.
                            mMap.clear();
                        }
                        hideLoading(Constants.InternetStatus.SUCCESS);
                        // Empties the old list object first, which the old adapter still holds,
                        // and then points the field at the reply's list.
                        markerList.clear();
                        markerList = response.body().results;
                        // A new adapter is built for each reply; position tells it which category
                        // the rows belong to.
                        adapter = new NearByListAdapter(MapFragmentActivity.this, markerList, position);
                        listView.setAdapter(adapter);
                        if (markerList.size() == 0) {
                            setErrorMessage(getString(R.string.no_results_found));
                            // An empty reply turns the success state set above into an error with
                            // a "no results" message.
                            hideLoading(Constants.InternetStatus.ERROR);

                        } else {
                            // Markers are drawn straight away; the distances arrive later, and
                            // their callback refreshes the adapter.
                            getDistances();
                            addMarkers();
                        }

                    } else {
                        setErrorMessage(getString(R.string.internet_error_xml));
                        hideLoading(Constants.InternetStatus.ERROR);
                    }
                }

                @Override
                public void onFailure(Call<PlacesResult> call, Throwable t) {
                    // A call cancelled for a newer tab is not an error.
                    if (call.isCanceled()) return;
                    setErrorMessage(getString(R.string.internet_error_xml));
                    hideLoading(Constants.InternetStatus.ERROR);
                }
            });
        } else {
            setErrorMessage(getString(R.string.no_location_found_try_again));
            hideLoading(Constants.InternetStatus.ERROR);
        }

    }

    /**
     * to add markers on map
     */
    private void addMarkers() {
        // If the map is not ready yet, the error view is shown and no markers are drawn.
        if (mMap == null) {
            setErrorMessage(getString(R.string.internet_error_xml));
            hideLoading(Constants.InternetStatus.ERROR);
        } else {

            for (Result res : markerList) {

                MarkerOptions marker = new MarkerOptions()
                        .position(new LatLng(res.geometry.location.lat, res.geometry.location.lng)).title(res.name);
                if (mMap != null)
                    mMap.addMarker(marker);
            }
        }
    }

    /**
     * to get the phone number and other details from place_id using API
     */
    private void updatePhoneNumbers() {
        // Sends one details request per result. Replies arrive in any order, and each one is
        // matched to its row by placeId through whatever adapter is current when it arrives.
        for (Result res : markerList) {
            API.GetNearBy mainAPI = App.GoogleRetrofit.create(API.GetNearBy.class);
            Call<PlacesDetailResult> call = mainAPI.getPlaceDetails(res.placeId);
            call.enqueue(new Callback<PlacesDetailResult>() {
                @Override
                public void onResponse(Call<PlacesDetailResult> call, Response<PlacesDetailResult> response) {

                    if (response.isSuccessful()) {
                        System.out.println(response.body().status);
                        // Replies without a placeId are ignored. A missing or empty phone is shown
                        // as a fixed "not available" text, together with the address.
                        if (response.body().result.placeId != null) {
                            if (response.body().result.phone != null && response.body().result.phone.length() != 0) {
                                adapter.updatePhoneNumber(response.body().result.placeId, response.body().result.phone, response.body().result.formattedAddress);
                            } else {
                                adapter.updatePhoneNumber(response.body().result.placeId, "Phone number not available", response.body().result.formattedAddress);
                            }
                        }
                    }
                }

                // A failed details request leaves that row's phone text unchanged.
                @Override
                public void onFailure(Call<PlacesDetailResult> call, Throwable t) {

                }
            });
        }
    }

    /**
     * Moves the camera to the coordinates in the broadcast extras at zoom 17, closer than the zoom
     * 13 overview; a missing extra reads as 0.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraUpdate location = CameraUpdateFactory.newLatLngZoom(
                    new LatLng(intent.getExtras().getDouble("selectedLatitude", 0), intent.getExtras().getDouble("selectedLongitude", 0)), 17);

            if (mMap != null)
                mMap.animateCamera(location);
        }
    };

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Second phase of checkGpsEnabled: the client now exists, so this call runs the location
        // settings check.
        checkGpsEnabled();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }
}
