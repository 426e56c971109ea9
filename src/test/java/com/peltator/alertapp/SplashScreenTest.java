/*
 * Tests how SplashScreen starts the app and decides where it goes, and prints the chosen screen.
 * startSplash builds the activity, checks that PowerButtonListener and then GPTrackerService were
 * started in that order, and advances the main looper one second. It then peeks at the next
 * started activity without removing it. With no language saved, a language dialog blocks routing,
 * and choosing or cancelling leads to GuideActivity. With a language and the first-run flag saved,
 * the splash goes to LoginActivity, or to MainActivity once a token exists.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.peltator.alertapp.broadcast.PowerButtonListener;
import com.peltator.alertapp.services.GPTrackerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Locale;

/**
 * The app starts at SplashScreen, starts its services, asks the language once and routes.
 * Also the README's start command: it prints where the app goes.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private Intent startSplash() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertEquals(PowerButtonListener.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        assertEquals(GPTrackerService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
        // One second of looper time covers the splash delay before it routes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // peek leaves the intent queued, and it returns null while the splash waits on the
        // language dialog.
        return shadowOf(splash).peekNextStartedActivity();
    }

    @Test
    public void firstRunPicksLanguageThenOpensGuide() {
        TestSupport.server();
        Intent next = startSplash();
        // On first run nothing is started after the delay, because the language must be chosen
        // first.
        assertNull(next);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView languages = dialog.getListView();
        // Index 1 must be the French entry; clicking it saves fr and applies it to the
        // application's resources.
        assertEquals("Français", languages.getAdapter().getItem(1));
        shadowOf(languages).performItemClick(1);

        assertEquals("fr", App.preference.getString("app_language"));
        assertEquals("fr", RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The guide start is read from the application shadow, where this start is recorded.
        Intent guide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Prints the short class name so the run shows where the app went.
        System.out.println("SplashScreen opened " + guide.getComponent().getShortClassName());
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        // Resets the JVM default locale so French does not carry over into later tests.
        Locale.setDefault(Locale.ENGLISH);
    }

    @Test
    public void cancelSavesEnglish() {
        startSplash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Cancelling still moves on: English is saved and the guide opens.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("en", App.preference.getString("app_language"));
        assertEquals(GuideActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageIsAskedOnceThenLoginOrMain() {
        // A saved language plus the first-run flag skip the dialog; with no token, the route is
        // login.
        App.preference.savePreference("app_language", "en");
        App.preference.savePreference("pref_is_first_run", true);
        Intent next = startSplash();
        // Passes whether no dialog was ever created or the last one is not showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        App.preference.saveAccessToken("token");
        // Only the saved token changes, and the route becomes MainActivity.
        assertTrue(startSplash().getComponent().getClassName().equals(MainActivity.class.getName()));

        // A splash recreated during the delay routes once.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashScreen.class).setup().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // An empty queue on the second poll shows that the destroyed instance did not also start
        // MainActivity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
