/*
 * Receiver that, each time it fires, starts two services with explicit intents:
 * PowerButtonListener and GPTrackerService.
 */
package com.peltator.alertapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltator.alertapp.services.GPTrackerService;

public class StartupBroadcast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, PowerButtonListener.class));
        context.startService(new Intent(context, GPTrackerService.class));
    }

}
