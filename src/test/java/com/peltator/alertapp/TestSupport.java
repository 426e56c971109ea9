package com.peltator.alertapp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.peltator.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stub server on the port of the app's base-URL setting, and waiting for the
 * server's answer to reach the main looper.
 */
public class TestSupport {

    public static StubServer server() {
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.base_url)).getPort();
        StubServer server = StubServer.start(port);
        server.setApiOutdated(false);
        return server;
    }

    /**
     * Lets SmsUtil send through the default SmsManager (Robolectric has no SMS service to ask the
     * subscription of) and forgets the last message sent, which outlives a test.
     */
    public static void enableSms() {
        ReflectionHelpers.setField(SmsManager.getDefault(), "mSubId", 1);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
    }

    /**
     * Runs the main looper until the condition holds (at most 10 s), and fails otherwise.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
