package com.peltator.alertapp;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;

import com.peltator.stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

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
     * Sends the app's backend and Google calls through the interceptor, for answers or timing that
     * the stub server does not give.
     */
    public static void intercept(Interceptor interceptor) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();
        App.retrofit = App.retrofit.newBuilder().client(client).build();
        App.GoogleRetrofit = App.GoogleRetrofit.newBuilder().client(client).build();
    }

    /**
     * Answers calls whose path ends with the given one with HTTP 200 and the JSON body.
     */
    public static void answer(String path, String json) {
        intercept(chain -> !chain.request().url().encodedPath().endsWith(path) ? chain.proceed(chain.request())
                : new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("application/json"), json)).build());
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
