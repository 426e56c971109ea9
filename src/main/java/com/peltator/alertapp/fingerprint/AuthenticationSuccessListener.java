/*
 * Callback that FingerprintHandler invokes once a fingerprint authentication succeeds.
 */
package com.peltator.alertapp.fingerprint;

public interface AuthenticationSuccessListener {

    public void onFingerprintAuthSuccess();
}
