/*
 * Broadcast receiver that, when triggered, opens FakeCallActivity and passes the stored default
 * callback user name as the callerName extra.
 */
package com.peltator.alertapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltator.alertapp.App;
import com.peltator.alertapp.FakeCallActivity;
import com.peltator.alertapp.preference.UserPreference;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent fakeCall = new Intent(context, FakeCallActivity.class);
        fakeCall.putExtra("callerName", App.preference.getString(UserPreference.PREF_DEFAULT_CALLBACK_USER_NAME));
        // NEW_TASK is required to start an activity from a receiver context. The clear flags drop
        // any existing task, and NO_HISTORY keeps the call screen off the back stack.
        fakeCall.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(fakeCall);
    }
}
