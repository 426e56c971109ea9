package com.peltator.alertapp;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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
    protected boolean creatingPassword;

    @Override
    public void refresh() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_screen);
        setTitle(R.string.private_folder);

        creatingPassword = !PasswordUtil.havePassword();
        setText(R.id.textLockTitle, getString(creatingPassword ? R.string.lock_create_title : R.string.lock_enter_title));
        findViewById(R.id.inputConfirmPassword).setVisibility(creatingPassword ? View.VISIBLE : View.GONE);

        Button unlock = (Button) findViewById(R.id.buttonUnlock);
        unlock.setText(creatingPassword ? R.string.lock_save_password : R.string.lock_unlock);
        unlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });
    }

    protected void submit() {
        String password = getTextString(R.id.inputPassword);
        if (creatingPassword) {
            if (password.length() == 0) {
                showError(R.string.lock_empty_password);
            } else if (!password.equals(getTextString(R.id.inputConfirmPassword))) {
                showError(R.string.lock_password_mismatch);
            } else {
                PasswordUtil.savePassword(password);
                unlock();
            }
        } else if (PasswordUtil.checkPassword(password)) {
            unlock();
        } else {
            ((EditText) findViewById(R.id.inputPassword)).setText("");
            showError(R.string.wrong_password);
        }
    }

    protected void showError(int messageId) {
        showToast(findViewById(R.id.buttonUnlock), getString(messageId));
    }

    /**
     * Reports success to the caller, which then opens the private folder.
     */
    protected void unlock() {
        hideKeyboard();
        setResult(RESULT_OK);
        finish();
    }
}
