/*
 * Checks, each time it is started, whether a fake call is due; if so it clears the due time and
 * opens FakeCallActivity with the saved callback name, then stops itself and asks not to be
 * restarted.
 */
package com.peltator.alertapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.peltator.alertapp.preference.UserPreference;

/**
 * Starts the fake call once its saved "callBackTime" is due (-1 means now), in case the alarm
 * has not done it already.
 */
public class CallBackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        long callBackTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("callBackTime", 0);
        // Zero means no call is pending; a saved time still in the future is skipped here and left
        // for a later start.
        if (callBackTime == -1 || (callBackTime > 0 && callBackTime <= System.currentTimeMillis())) {
            // Cleared before the screen starts, so a second start of the service cannot open the
            // call twice.
            App.preference.savePreference("callBackTime", 0L);
            Intent call = new Intent(this, FakeCallActivity.class);
            // Required because the activity is started from a service, which has no task of its
            // own.
            call.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            call.putExtra("callerName", App.preference.getString(UserPreference.PREF_DEFAULT_CALLBACK_USER_NAME));
            startActivity(call);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
