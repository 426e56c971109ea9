package com.peltator.alertapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltator.alertapp.preference.UserPreference;

/**
 * The guide shown on a first run (and from the settings): what the app does, then on to login.
 */
public class GuideActivity extends BaseActivity {

    @Override
    public void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        setAppBackground(R.drawable.app_bg_img);
    }

    public void finishGuide(View view) {
        // Marks the guide as seen, so the splash screen skips it from now on.
        App.preference.savePreference(UserPreference.PREF_NEED_TO_SKIP_GUIDE, true);
        if (!getIntent().getBooleanExtra("isFromSettings", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
