/*
 * Shows a fake incoming call over the lock screen, starting the default ringtone and a repeating
 * vibration as it is created. Answer stops them and swaps the answer and decline buttons for the
 * end button; decline and end stop them and close the screen. onDestroy stops them again, so
 * leaving the screen any other way also ends the ringing.
 */
package com.peltator.alertapp;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;

/**
 * Incoming fake-call screen: rings and vibrates until the call is answered or declined.
 */
public class FakeCallActivity extends BaseActivity {

    /**
     * Vibration pattern repeated from index 0: no delay, one second on, one second off.
     */
    private static final long[] VIBRATION_PATTERN = {0, 1000, 1000};

    private Ringtone ringtone;
    private Vibrator vibrator;

    @Override
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the call appear over the keyguard and wake the display when it starts
        // from the background.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.activity_fake_call);

        // The call is now showing, so CallBackService must not start it a second time.
        App.preference.savePreference("callBackTime", 0L);

        String callerName = getIntent().getStringExtra("callerName");
        // A missing extra shows an empty name.
        setText(R.id.textCallerName, callerName == null ? "" : callerName);

        findViewById(R.id.buttonAnswer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answer();
            }
        });
        View.OnClickListener hangUp = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopRinging();
                finish();
            }
        };
        findViewById(R.id.buttonDecline).setOnClickListener(hangUp);
        findViewById(R.id.buttonEnd).setOnClickListener(hangUp);

        startRinging();
    }

    private void startRinging() {
        ringtone = RingtoneManager.getRingtone(this,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        // getRingtone can return null, and then only the vibration runs.
        if (ringtone != null) {
            // setLooping exists only from API 28; on older versions the ringtone plays through
            // once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // Repeat index 0 loops the whole pattern until cancel is called.
            vibrator.vibrate(VIBRATION_PATTERN, 0);
        }
    }

    /**
     * Nulls each field after stopping it, so the call from onDestroy after a button has already
     * stopped the ringing does nothing.
     */
    private void stopRinging() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    private void answer() {
        stopRinging();
        setText(R.id.textCallStatus, getString(R.string.fake_call_in_call));
        findViewById(R.id.buttonAnswer).setVisibility(View.GONE);
        findViewById(R.id.buttonDecline).setVisibility(View.GONE);
        findViewById(R.id.buttonEnd).setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        stopRinging();
        super.onDestroy();
    }
}
