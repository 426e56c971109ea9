/*
 * Simulates power-button presses as alternating screen-off and screen-on broadcasts received while
 * a PowerButtonListener service is created. The fifth counted event of a quick run must vibrate
 * and send a help message to the number in pref_emergency. The count and the time of the first
 * press live in the static App.POWER_BUTTON_CLICKS and App.POWER_BUTTON_CLICKED_TIME, which setUp
 * resets and which tests also set directly to fake an old first press. A boot broadcast must start
 * the listener and then the tracker service.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.SmsManager;

import com.peltator.alertapp.broadcast.PowerButtonListener;
import com.peltator.alertapp.services.GPTrackerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;


/**
 * The power-button SOS through the running PowerButtonListener, and the restart at
 * boot.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerButtonTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These statics would otherwise carry a count from an earlier test into this one.
        App.POWER_BUTTON_CLICKS = 0;
        App.POWER_BUTTON_CLICKED_TIME = 0;
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // Stored so the help message can carry the location link.
        App.preference.savePreference("user_location", "48.8566,2.3522");
        TestSupport.enableSms();
    }

    private void press(int times) {
        for (int i = 0; i < times; i++) {
            // Even steps send screen-off and odd steps screen-on, as a real press toggles the
            // screen; each broadcast counts as one event.
            app.sendBroadcast(new Intent(i % 2 == 0 ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON));
            // Idling delivers the broadcast to the listener before the next one is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ShadowSmsManager.TextMultipartParams lastSms() {
        return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
    }

    @Test
    public void fiveScreenEventsVibrateAndSendHelpSms() {
        // Only created, not started; creating is enough here for screen events to be counted.
        ServiceController<PowerButtonListener> service = Robolectric.buildService(PowerButtonListener.class).create();
        App.preference.savePreference("pref_emergency", "555");
        // Four events are one short, so no message is sent yet.
        press(4);
        assertNull(lastSms());
        press(1);
        // The fifth event vibrates for 1000 ms and sends the help message to the stored number.
        assertEquals(1000, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("555", lastSms().getDestinationAddress());
        assertEquals("Please help me, my location : http://www.google.com/maps/place/48.8566,2.3522",
                lastSms().getParts().get(0));

        // For a name,number value, the message goes to the part after the comma.
        App.preference.savePreference("pref_emergency", "Ann,777");
        // A second run of five triggers again, so the count starts over after each trigger.
        press(5);
        assertEquals("777", lastSms().getDestinationAddress());

        // Once the service is gone, screen events are no longer counted.
        service.destroy();
        press(1);
        // The time is still 0, so the event was not recorded; the earlier trigger had left it at
        // 0.
        assertEquals(0, App.POWER_BUTTON_CLICKED_TIME);
    }

    @Test
    public void noContactOnlyVibratesAndSlowSequenceStartsOver() {
        Robolectric.buildService(PowerButtonListener.class).create();
        // With no emergency number stored, five events only vibrate and send nothing.
        press(5);
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(lastSms());

        App.preference.savePreference("pref_emergency", "555");
        // Fakes four counted presses whose first was 5000 ms ago.
        App.POWER_BUTTON_CLICKS = 4;
        App.POWER_BUTTON_CLICKED_TIME = System.currentTimeMillis() - 5000;
        // The next event comes too long after the first, so the count restarts at 1 instead of
        // reaching 5, and nothing is sent.
        press(1);
        assertEquals(1, App.POWER_BUTTON_CLICKS);
        assertNull(lastSms());
        // Four quick events after the restart bring the count to 5 and send the message.
        press(4);
        assertEquals("555", lastSms().getDestinationAddress());
    }

    @Test
    public void bootStartsBothServices() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is started first and then the tracker service.
        assertEquals(PowerButtonListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GPTrackerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No third service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
