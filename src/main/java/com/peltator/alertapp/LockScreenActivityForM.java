package com.peltator.alertapp;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;

import com.peltator.alertapp.fingerprint.AuthenticationSuccessListener;
import com.peltator.alertapp.fingerprint.FingerprintHandler;

/**
 * Lock screen (API 23+, password set) that also accepts a fingerprint when the fingerprint lock
 * setting is on and the device has enrolled fingerprints.
 */
public class LockScreenActivityForM extends LockScreenActivity implements AuthenticationSuccessListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (App.preference.getBoolean("switch_fingerprint_lock") && manager.hasEnrolledFingerprints()) {
            FingerprintHandler handler = new FingerprintHandler(this);
            handler.setAuthListener(this);
            handler.startAuth(manager, null);
            findViewById(R.id.textFingerprint).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFingerprintAuthSuccess() {
        unlock();
    }
}
