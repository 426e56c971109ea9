/*
 * Checks the fake call. A delay picked in MainActivity's dialogs schedules an alarm and stores
 * callBackTime. Firing that alarm starts FakeCallActivity with the caller name, and the ringing
 * screen vibrates until it is answered or declined. CallBackService is also driven directly to
 * check that it starts the call only for a due or immediate time, and that it clears the stored
 * time afterwards.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The fake call, from MainActivity's button through the alarm to the ringing screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The stored trigger time: 0 when nothing is pending or once the call has started, -1 for a
     * call due at once.
     */
    private long callBackTime() {
        return PreferenceManager.getDefaultSharedPreferences(app).getLong("callBackTime", 0);
    }

    /** Clicks the fake-call button and picks the list entry at position; returns the next dialog. */
    private AlertDialog pickDelay(int position) {
        // Idling the main looper runs the work posted by the item click, so the follow-up dialog
        // exists before it is read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.buttonFakeCall).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowAlarmManager.ScheduledAlarm clickOk(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow AlarmManager's next scheduled alarm, so it reflects the alarm that this click
        // set.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void presetDelayRingsWithTypedNameThenAnswerAndEnd() throws Exception {
        // Position 2 is expected to schedule one minute ahead and then ask for a caller name.
        AlertDialog nameDialog = pickDelay(2);
        ((EditText) nameDialog.findViewById(R.id.input)).setText("Mum");
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = clickOk(nameDialog);
        // Allows up to one second between reading the clock here and the app scheduling the alarm.
        assertTrue(Math.abs(alarm.triggerAtTime - before - 60000) < 1000);
        assertEquals(alarm.triggerAtTime, callBackTime(), 1000);

        // Fires the alarm's PendingIntent by hand; idling then lets the started call screen be
        // picked up from the application.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
        FakeCallActivity screen = Robolectric.buildActivity(FakeCallActivity.class, call).setup().get();
        assertEquals("Mum", ((TextView) screen.findViewById(R.id.textCallerName)).getText().toString());
        // The stored time is cleared once the call screen starts.
        assertEquals(0L, callBackTime());
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // Answering stops the vibration and switches the screen to the in-call state, with only
        // the end button shown.
        screen.findViewById(R.id.buttonAnswer).performClick();
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals("In call", ((TextView) screen.findViewById(R.id.textCallStatus)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonEnd).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.buttonDecline).getVisibility());
        screen.findViewById(R.id.buttonEnd).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void customDelayNormalisesFieldsAndZeroMeansNow() {
        // Position 7 opens the custom dialog with name, hour, minute and second fields.
        AlertDialog custom = pickDelay(7);
        ((EditText) custom.findViewById(R.id.inputName)).setText("Boss");
        ((EditText) custom.findViewById(R.id.inputHour)).setText("1");
        ((EditText) custom.findViewById(R.id.inputMinute)).setText("2");
        ((EditText) custom.findViewById(R.id.inputSecond)).setText("90");
        long before = System.currentTimeMillis();
        // Fields are added up rather than limited per unit: 1 h + 2 min + 90 s = 3600 + 120 + 90 =
        // 3810 s, so the alarm is 3810000 ms ahead.
        assertTrue(Math.abs(clickOk(custom).triggerAtTime - before - 3810000) < 1000);
        assertEquals("Boss", App.preference.getString("pref_callback_user_name"));

        // No delay typed: "now" is kept as -1 and the alarm is already due.
        custom = pickDelay(7);
        assertTrue(clickOk(custom).triggerAtTime <= System.currentTimeMillis());
        assertEquals(-1L, callBackTime());
    }

    @Test
    public void declineStopsRingingAndCloses() {
        // Built directly with an intent that carries only the caller name, without going through
        // an alarm.
        FakeCallActivity screen = Robolectric.buildActivity(FakeCallActivity.class,
                new Intent(app, FakeCallActivity.class).putExtra("callerName", "Ann")).setup().get();
        screen.findViewById(R.id.buttonDecline).performClick();
        assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void callBackServiceStartsTheCallOnlyWhenDue() {
        // The service must pass on this saved name as the callerName extra.
        App.preference.savePreference("pref_callback_user_name", "Dad");
        App.preference.savePreference("callBackTime", System.currentTimeMillis() + 60000);
        // A time one minute in the future is not due yet, so no activity is started.
        Robolectric.buildService(CallBackService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());
        // 0 means nothing is scheduled, so again nothing starts.
        App.preference.savePreference("callBackTime", 0L);
        Robolectric.buildService(CallBackService.class).create().startCommand(0, 1);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Both -1, meaning now, and a time in the past count as due; each starts the call and
        // resets the stored time to 0.
        for (long due : new long[]{-1L, System.currentTimeMillis() - 1000}) {
            App.preference.savePreference("callBackTime", due);
            Robolectric.buildService(CallBackService.class).create().startCommand(0, 1);
            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(FakeCallActivity.class.getName(), call.getComponent().getClassName());
            assertEquals("Dad", call.getStringExtra("callerName"));
            assertEquals(0L, callBackTime());
        }
    }
}
