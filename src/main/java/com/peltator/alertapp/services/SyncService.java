/*
 * Fetches emergency contact numbers from the server for the user's saved location and nationality,
 * stores them in preferences, and reports the outcome as a local broadcast. Each start runs
 * syncData, which either stops early when sync is switched off or ends in sendBroadcast, directly
 * or from the asynchronous Retrofit callback. sendBroadcast also stops the service, so the service
 * lives only until the reply arrives.
 */
package com.peltator.alertapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.peltator.alertapp.App;
import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.result.SyncResult;
import com.peltator.alertapp.preference.UserPreference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SyncService extends Service {

	public SyncService() {

    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        syncData();
        // Not sticky, so the system does not restart the service if it is killed before the sync
        // finishes.
        return START_NOT_STICKY;
    }

    private void syncData() {

        // The sync switch counts as on when it was never set; when it is off, no broadcast is sent
        // at all.
        if(!App.preference.getBooleanDefaultTrue("switch_sync")) {
            System.out.println("Sync disabled");
            stopSelf();
            return;
        }

        API.SyncData mainAPI = App.retrofit.create(API.SyncData.class);


        // The saved location is expected in the form latitude,longitude, and the two parts are
        // sent as strings without parsing.
        if(App.preference.getString("user_location").length() > 0) {
            String loc = App.preference.getString("user_location");
            String latitude =  loc.split(",")[0];
            String longitude = loc.split(",")[1];
            Call<SyncResult> call = mainAPI.sync(App.preference.getAccessToken(), latitude,longitude, App.preference.getString(UserPreference.NATIONALITY));
            call.enqueue(new Callback<SyncResult>() {
                @Override
                public void onResponse(Call<SyncResult> call, Response<SyncResult> response) {
                    if(response.isSuccessful()) {
                        System.out.println(response.body().status);
                        if(response.body().status == 200) {
                            App.preference.savePreference("pref_emergency_fire", response.body().data.fireForce);
                            App.preference.savePreference("pref_emergency_ambulance", response.body().data.ambulance);
                            App.preference.savePreference("pref_emergency_police", response.body().data.police);
                            // The embassy number is only overwritten when the server sends a
                            // non-empty one, so an earlier stored value stays otherwise.
                            if(response.body().data.embassy != null && response.body().data.embassy.length() > 0) {
                                App.preference.savePreference("pref_emergency_embassy", response.body().data.embassy);
                            }

                            // Success needs a non-empty police number; for example, status 200
                            // with an empty police field still saves the numbers but broadcasts
                            // success false.
                            sendBroadcast(response.body().data.police != null && response.body().data.police.length() > 0, false);
                        } else {
                            // A 406, whether as the body status here or as the HTTP code below,
                            // marks the API as outdated.
                            sendBroadcast(false, response.body().status == 406);
                        }
                    } else {
                        sendBroadcast(false, response.code() == 406);
                    }
                }

                @Override
                public void onFailure(Call<SyncResult> call, Throwable t) {
                    System.out.println("sync error");
                    sendBroadcast(false, false);
                }
            });
        } else {
            sendBroadcast(false, false);
        }
    }

    private void sendBroadcast(boolean success, boolean isApiOutdated) {
        Intent intent = new Intent("alert_sync_complete");
        intent.putExtra("success", success);
        // The api_outdated extra is only added when true, so receivers see it absent rather than
        // false.
        if(isApiOutdated) {
            intent.putExtra("api_outdated", true);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        stopSelf();
    }
}
