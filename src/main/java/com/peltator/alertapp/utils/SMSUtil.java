/*
 * Sends a text message split into as many parts as the SMS manager needs, and silently returns
 * when the app lacks SEND_SMS permission.
 */
package com.peltator.alertapp.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

public class SMSUtil {
    public static void sendSMS(Context context, String contactNumber, String msg) {
        if (!PermissionUtil.haveSendSMSPermission(context)) {
            return;
        }
        SmsManager sms = SmsManager.getDefault();


        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_SENT"), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent("SMS_DELIVERED"), 0);

        // divideMessage splits text longer than one SMS into parts that each fit a single message,
        // so long texts still go out through the multipart call.
        ArrayList<String> parts = sms.divideMessage(msg);

        sms.sendMultipartTextMessage(contactNumber, null, parts,
                new ArrayList<PendingIntent>(), new ArrayList<PendingIntent>());
    }
}
