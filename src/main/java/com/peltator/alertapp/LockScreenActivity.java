package com.peltator.alertapp;

import android.os.Bundle;
import android.view.View;

import com.peltator.alertapp.utils.PasswordUtil;

/**
 * Password gate of the private folder. Without a saved password it asks for a new one (twice)
 * and saves it; otherwise it checks the entered one. Returns RESULT_OK once the folder may open.
 */
public class LockScreenActivity extends BaseActivity {

    public static final int LOCK_SCREEN_REQUEST_CODE = 130;

    /**
     * True when no password is saved yet, so this screen creates one.
     */
    private boolean creatingPassword;

    @Override
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);

        creatingPassword = !PasswordUtil.havePassword();
        setText(R.id.textLockTitle, getString(creatingPassword ? R.string.lock_create_title : R.string.lock_enter_title));
        findViewById(R.id.inputConfirmPassword).setVisibility(creatingPassword ? View.VISIBLE : View.GONE);

        findViewById(R.id.buttonUnlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    private void submit() {
        String password = getTextString(R.id.inputPassword);
        if (creatingPassword) {
            if (password.equals(getTextString(R.id.inputConfirmPassword))) {
                PasswordUtil.savePassword(password);
                unlock();
            } else {
                showToast(findViewById(R.id.buttonUnlock), getString(R.string.lock_password_mismatch));
            }
        } else if (PasswordUtil.checkPassword(password)) {
            unlock();
        } else {
            showToast(findViewById(R.id.buttonUnlock), getString(R.string.wrong_password));
        }
    }

    /**
     * Reports success to the caller, which then opens the private folder.
     */
    protected void unlock() {
        setResult(RESULT_OK);
        finish();
    }
}
