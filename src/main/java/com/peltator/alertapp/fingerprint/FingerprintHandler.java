/*
 * Connects the platform fingerprint API to the app: startAuth checks the fingerprint permission
 * and starts a scan with this object as the callback. Errors, help hints and failed matches show
 * as long toasts, while a match is forwarded to the AuthenticationSuccessListener set through
 * setAuthListener.
 */
package com.peltator.alertapp.fingerprint;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    /**
     * Called without a null check on success, so setAuthListener must run before a match can
     * arrive.
     */
    AuthenticationSuccessListener listener;
    private Context appContext;
    private CancellationSignal cancellationSignal;

    public FingerprintHandler(Context ctx) {
        appContext = ctx;
    }

    public void setAuthListener(AuthenticationSuccessListener listener) {
        this.listener = listener;
    }


    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {

        // A new signal is created on every call, even if the permission check below returns early.
        cancellationSignal = new CancellationSignal();

        // Without the permission the method returns silently and none of this class's callbacks
        // fire.
        if (ActivityCompat.checkSelfPermission(appContext, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        Toast.makeText(appContext, "Fingerprint Authentication error\n" + errString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(appContext, "Fingerprint Authentication help\n" + helpString, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(appContext, "Fingerprint Authentication failed.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        listener.onFingerprintAuthSuccess();
    }
}
