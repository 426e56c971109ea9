/*
 * Shows a full-screen splash, starts two background services and, after a one-second delay, sends
 * the user onward. The delayed runnable calls showLanguageDialog, which goes straight to
 * completeGuide when a language is already saved. Otherwise it asks for a language, saves it,
 * applies it through LocaleHelper and then calls completeGuide. completeGuide picks MainActivity,
 * LoginActivity or GuideActivity from two stored preferences and finishes the splash.
 */
package com.peltator.alertapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.peltator.alertapp.broadcast.PowerButtonListener;
import com.peltator.alertapp.preference.UserPreference;
import com.peltator.alertapp.services.GPTrackerService;
import com.peltator.alertapp.utils.LocaleHelper;

public class SplashScreen extends BaseActivity {

    // Splash screen timer
    private static int SPLASH_TIME_OUT = 1000;
    /**
     * Set when Back is pressed during the delay, so the delayed runnable does not open the dialog
     * or start the next screen after the user has left. A destroyed instance (one recreated on
     * rotation) is skipped the same way; its successor posts its own runnable.
     */
    private boolean isUserCanceled = false;

    @Override
    public void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView below, so the splash shows no
        // title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Full screen without title bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        //start the services
        startService(new Intent(this, PowerButtonListener.class));
        // Both services start on every launch, before the delay, so they are running even if the
        // user backs out of the splash.
        startService(new Intent(this, GPTrackerService.class));

        setContentView(R.layout.activity_splash_screen);
        new Handler().postDelayed(new Runnable() {

            // Show the language dialog once the splash delay has passed
            @Override
            public void run() {
                // Runs only if Back was not pressed and this instance is still alive.
                if(isUserCanceled == false && !isDestroyed()){
                    showLanguageDialog();
                }
            }
        }, SPLASH_TIME_OUT);

        setAppBackground(R.drawable.app_bg_img);
    }

    private void completeGuide(){
        Intent i;
        // When pref_is_first_run is true, a non-empty stored access token leads to MainActivity
        // and an empty one to LoginActivity; when it is false, the guide is shown.
        if (App.preference.getBoolean("pref_is_first_run")) {
            if (App.preference.getAccessToken().length() != 0) {
                i = new Intent(SplashScreen.this, MainActivity.class);
            } else {
                i = new Intent(SplashScreen.this, LoginActivity.class);
            }
        } else {
            i = new Intent(SplashScreen.this, GuideActivity.class);
            // Tells GuideActivity it was opened at startup and not from settings.
            i.putExtra("isFromSettings", false);
        }
        startActivity(i);
        // Finishes the splash so that Back on the next screen does not return here.
        finish();
    }

    private void showLanguageDialog(){
        String savedLanguage =  App.preference.getString(UserPreference.LANGUAGE);
        // An empty saved language means none has been chosen yet; any other value skips the
        // dialog.
        if(savedLanguage.length() != 0){
            completeGuide();
            return;
        }

        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(R.string.select_language);

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                this, R.layout.view_dialog_item);
        arrayAdapter.addAll(getResources().getStringArray(R.array.pref_language_select));

        builderSingle.setNegativeButton(
                R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        // Cancel counts as choosing English: it saves "en" and then follows the
                        // same steps as picking an item.
                        Toast.makeText(SplashScreen.this, "Selecting English as your language", Toast.LENGTH_SHORT).show();

                        App.preference.savePreference(UserPreference.LANGUAGE, "en");
                        // Reads the language back from the app_language preference and applies it
                        // to this activity.
                        LocaleHelper.setLanguage(SplashScreen.this, App.preference.getString("app_language"));
                        LocaleHelper.setLocale(SplashScreen.this, App.preference.getString("app_language"));
                        completeGuide();
                    }
                });
        // Not cancelable, so the only ways out are picking a language or pressing Cancel, and both
        // end in completeGuide.
        builderSingle.setCancelable(false);

        builderSingle.setAdapter(
                arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Labels and stored values are parallel arrays: the tapped position
                        // "which" indexes pref_language_values, so tapping item 0 saves the first
                        // value in that array.
                        App.preference.savePreference(UserPreference.LANGUAGE,  getResources().getStringArray(R.array.pref_language_values)[which]);
                        LocaleHelper.setLanguage(SplashScreen.this, App.preference.getString("app_language"));
                        LocaleHelper.setLocale(SplashScreen.this, App.preference.getString("app_language"));
                        completeGuide();
                    }
                });
        builderSingle.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed finishes the activity, and read by the delayed runnable.
        isUserCanceled = true;
    }
}
