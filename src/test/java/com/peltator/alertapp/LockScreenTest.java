/*
 * Drives MainActivity under Robolectric to check the private-folder lock. The secure button must
 * start a lock activity for a result, and that lock must finish with RESULT_OK only on a correct
 * password or fingerprint. The replayed result must then make MainActivity start
 * SecuredFolderActivity. openLock stores the pending request in a field that opened later replays,
 * so each opened call must follow the openLock of the same lock. The lock class started depends on
 * whether a password is saved: the plain class while none exists, the ForM subclass once one does.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltator.alertapp.utils.PasswordUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * MainActivity's secure button opens the lock screen; the password (created at first use)
 * or a fingerprint opens the private folder.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private MainActivity main;
    /**
     * The request from the latest openLock; opened feeds its intent back to main, so it has to
     * belong to the lock being checked.
     */
    private IntentForResult request;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private LockScreenActivity openLock(Class<? extends LockScreenActivity> expected) {
        // Clears earlier starts so the query below returns this click's request, not one left over
        // from a previous openLock in the same test.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.buttonSecure).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        // A plain startActivity leaves no request here, so this also proves the lock was started
        // for a result with the shared request code.
        assertEquals(LockScreenActivity.LOCK_SCREEN_REQUEST_CODE, request.requestCode);
        assertEquals(expected.getName(), request.intent.getComponent().getClassName());
        // The lock is built from the very intent main sent, so whatever that intent carries
        // reaches the lock screen.
        return Robolectric.buildActivity(expected, request.intent).setup().get();
    }

    /**
     * Both fields are always filled, even when the confirm field is hidden, so one helper serves
     * creating and unlocking.
     */
    private void submit(LockScreenActivity lock, String password, String confirm) {
        ((EditText) lock.findViewById(R.id.inputPassword)).setText(password);
        ((EditText) lock.findViewById(R.id.inputConfirmPassword)).setText(confirm);
        lock.findViewById(R.id.buttonUnlock).performClick();
    }

    /** Whether the lock screen let the user in; if so MainActivity opens the folder. */
    private boolean opened(LockScreenActivity lock) {
        // A lock that stays open means access was refused; finishing is the only success signal
        // used here.
        if (!lock.isFinishing()) {
            return false;
        }
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Replays the lock's answer into main by hand, because the two activities are built
        // separately and no result travels between them on its own.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertEquals(SecuredFolderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return true;
    }

    @Test
    public void passwordCreatedThenRequired() {
        LockScreenActivity lock = openLock(LockScreenActivity.class);
        assertEquals("Create a password for your private folder", ((TextView) lock.findViewById(R.id.textLockTitle)).getText().toString());
        submit(lock, "secret", "secret");
        assertTrue(opened(lock));

        // With a password now saved, the secure button starts the ForM variant, which hides the
        // confirm field.
        lock = openLock(LockScreenActivityForM.class);
        assertEquals(View.GONE, lock.findViewById(R.id.inputConfirmPassword).getVisibility());
        submit(lock, "wrong", "");
        assertFalse(opened(lock));
        // The snackbar is posted to the main looper; idling it makes the snackbar's text view
        // exist before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = lock.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        assertEquals("Wrong password", message.getText().toString());
        // The same lock instance accepts a correct retry after a refused attempt.
        submit(lock, "secret", "");
        assertTrue(opened(lock));
    }

    @Test
    public void mismatchedNewPasswordIsNotSaved() {
        LockScreenActivity lock = openLock(LockScreenActivity.class);
        // The two entries differ only in the case of one letter, so the comparison is
        // case-sensitive.
        submit(lock, "secret", "secreT");
        assertFalse(opened(lock));
        // openLock itself asserts the plain create-password class again, which proves the
        // mismatched pair was not saved.
        openLock(LockScreenActivity.class);
    }

    @Test
    public void fingerprintUnlocksOnlyWithSwitchOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.USE_FINGERPRINT);
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // Enrolls one fingerprint so the sensor is usable.
        sensor.setDefaultFingerprints(1);
        // Saving the password directly puts the lock in unlock mode without going through
        // creation.
        PasswordUtil.savePassword("secret");

        LockScreenActivity lock = openLock(LockScreenActivityForM.class);
        // Even with permission and an enrolled finger, the fingerprint prompt stays hidden while
        // the switch preference is off.
        assertEquals(View.GONE, lock.findViewById(R.id.textFingerprint).getVisibility());

        App.preference.savePreference("switch_fingerprint_lock", true);
        lock = openLock(LockScreenActivityForM.class);
        assertEquals(View.VISIBLE, lock.findViewById(R.id.textFingerprint).getVisibility());
        // Reports a successful match to the authentication the lock started, which should finish
        // the lock with RESULT_OK.
        sensor.authenticationSucceeds();
        assertTrue(opened(lock));
    }
}
