package com.peltator.alertapp;

import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.peltator.alertapp.fingerprint.AuthenticationSuccessListener;
import com.peltator.alertapp.fingerprint.FingerprintHandler;

/**
 * Lock screen that also accepts a fingerprint, when the fingerprint lock setting is on and the
 * device has an enrolled sensor.
 */
public class LockScreenActivityForM extends LockScreenActivity implements AuthenticationSuccessListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FingerprintManager manager = getFingerprintManager();
        if (!creatingPassword && manager != null) {
            FingerprintHandler handler = new FingerprintHandler(this);
            handler.setAuthLitener(this);
            handler.startAuth(manager, null);
            findViewById(R.id.textFingerprint).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null when the fingerprint lock is off or cannot be used on this device.
     */
    private FingerprintManager getFingerprintManager() {
        if (!App.preference.getBoolean("switch_fingerprint_lock")
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.USE_FINGERPRINT)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        FingerprintManager manager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return null;
        }
        return manager;
    }

    @Override
    public void onFingerprintAuthSuccess() {
        unlock();
    }
}
