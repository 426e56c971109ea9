/*
 * Counts broadcasts in App's shared static counters and, on the fifth within four seconds of the
 * first, vibrates for one second and texts a help message with the stored location to the
 * emergency contact. The first broadcast, or one arriving after the window, restarts the count at
 * one with a new start time. Because the counters live in App, their state carries over between
 * receiver instances.
 */
package com.peltator.alertapp.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.peltator.alertapp.App;
import com.peltator.alertapp.utils.SMSUtil;

public class PowerButtonEventListener extends BroadcastReceiver {
    long time;
    static int countPowerOff = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        System.out.println(App.POWER_BUTTON_CLICKS);
        // A zero start time means no sequence is running, either at first use or after a completed
        // trigger.
        if (App.POWER_BUTTON_CLICKED_TIME == 0) {
            App.POWER_BUTTON_CLICKS = 1;
            App.POWER_BUTTON_CLICKED_TIME = System.currentTimeMillis();
            System.out.println(App.POWER_BUTTON_CLICKS);
        } else if ((System.currentTimeMillis() - App.POWER_BUTTON_CLICKED_TIME) < 4000) {
            App.POWER_BUTTON_CLICKS = App.POWER_BUTTON_CLICKS + 1;
            if (App.POWER_BUTTON_CLICKS == 5) {
                System.out.println("vibrate");
                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrate for one second
                v.vibrate(1000);
                // Clearing both sends the next broadcast through the first branch, starting a
                // fresh sequence.
                App.POWER_BUTTON_CLICKS = 0;
                App.POWER_BUTTON_CLICKED_TIME = 0;

                // An SMS is sent only when an emergency value is stored; otherwise the trigger
                // just vibrates.
                if (App.preference.getNumber("pref_emergency").length() != 0) {

                    String message = "Please help me, my location : ";
                    String location;
                    // A stored location string is appended to a map place address; when it is
                    // empty, the message says Not Available instead.
                    if (App.preference.getString("user_location").length() > 0) {
                        location = "http://www.google.com/maps/place/" + App.preference.getString("user_location");
                    } else {
                        location = "Not Available";
                    }
                    // Sends the part after the last comma of the stored emergency value, so both
                    // "Name,555" and a bare "555" send to "555".
                    SMSUtil.sendSMS(context,
                            App.preference.getNumber("pref_emergency").replaceAll(".*,", ""),
                            message + location);
                }
            }
        } else {
            System.out.println("reset");
            App.POWER_BUTTON_CLICKS = 1;
            App.POWER_BUTTON_CLICKED_TIME = System.currentTimeMillis();
        }
    }
}
