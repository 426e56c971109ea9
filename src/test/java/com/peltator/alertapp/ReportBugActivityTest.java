/*
 * Opens ReportBugActivity from the settings screen's report preference and checks the form's
 * validation, the screenshot picker with its permission and size limit, and the outcome messages.
 * Every outcome appears in a snackbar after a post to a stub server from TestSupport. send fills
 * the three fields, presses the done menu item and returns the snackbar text. snackbar idles the
 * main looper first so a posted snackbar exists, and returns null when none is shown. Stored
 * reports are read from StubServer.reports, starting at the count taken before the test so earlier
 * reports are skipped.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.peltator.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * Reporting a problem from the settings screen, with or without a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportBugActivityTest {

    private ReportBugActivity activity;

    private void open() {
        // Gives the device a fixed ANDROID_ID before the screens start.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings preferences are hosted in a fragment placed in the content view.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        fragment.findPreference("click_report_bug").performClick(fragment.getPreferenceScreen());
        // The report screen is built from the intent the preference click started.
        activity = Robolectric.buildActivity(ReportBugActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    private String send(String email, String title, String issue) {
        ((EditText) activity.findViewById(R.id.inputEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.inputTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.inputIssue)).setText(issue);
        shadowOf(activity).clickMenuItem(R.id.done);
        return snackbar();
    }

    private String snackbar() {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null when no snackbar is shown, so callers can wait until one appears.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void reportReachesServerAndClearsForm() throws Exception {
        StubServer server = TestSupport.server();
        // The report count before this test, used as the index of the new report.
        int before = server.reports().size();
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // 2 << 20 is 2,097,152 bytes, about 2 MB, over the 1 MB limit; setting the length is
            // enough, no content is written.
            file.setLength(2 << 20);
        }
        // Granted before the screen opens, so the image button starts the chooser directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        open();
        // A screenshot over 1 MB is refused and not sent with the report.
        activity.findViewById(R.id.buttonSelectImage).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(big)));
        assertEquals(activity.getString(R.string.maximum_file_size_one_mb), snackbar());
        // The report is sent after the oversize screenshot was refused.
        send("reporter@example.com", "Crash", "The map closes");
        TestSupport.waitFor(() -> activity.getString(R.string.report_issue_success_msg).equals(snackbar()));
        Map<String, String> report = server.reports().get(before);
        System.out.println("stored report " + report);
        assertEquals("reporter@example.com", report.get("email"));
        assertEquals("The map closes", report.get("issue"));
        // The refused screenshot was not attached to the stored report.
        assertNull(report.get("screenshot_bytes"));
        // A successful report clears the form.
        assertEquals("", ((EditText) activity.findViewById(R.id.inputTitle)).getText().toString());
    }

    @Test
    public void checksEmailThenTitleThenIssue() {
        open();
        // Checks run in a fixed order: each call keeps the earlier fields valid and breaks only
        // the next one, so each message proves the one before passed.
        assertEquals(activity.getString(R.string.enter_email), send("not-an-email", "Crash", "Issue"));
        assertEquals(activity.getString(R.string.enter_title), send("a@example.com", "", "Issue"));
        assertEquals(activity.getString(R.string.enter_issue), send("a@example.com", "Crash", ""));
    }

    @Test
    public void screenshotReachesServer() throws Exception {
        StubServer server = TestSupport.server();
        int before = server.reports().size();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A real 20 by 20 PNG, small enough to pass the size check.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        open();
        activity.findViewById(R.id.buttonSelectImage).performClick();
        // Without storage permission, the image button shows a message instead of the chooser.
        assertEquals(activity.getString(R.string.no_permission_to_sccess_gallery), snackbar());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Delivering a granted result for request code 123 lets the screen go on to the chooser.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // An accepted screenshot shows the image preview.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageLayout).getVisibility());
        send("shot@example.com", "Layout", "Button cut off");
        TestSupport.waitFor(() -> server.reports().size() > before);
        // The stored report carries a non-empty screenshot.
        assertTrue(Integer.parseInt(server.reports().get(before).get("screenshot_bytes")) > 0);
    }

    @Test
    public void serverDownOrRefusalShowsFailure() {
        // With the server stopped, sending shows the failure message.
        TestSupport.server().stop();
        try {
            open();
            send("down@example.com", "Crash", "Nothing works");
            TestSupport.waitFor(() -> activity.getString(R.string.report_issue_failed_msg).equals(snackbar()));
        } finally {
            // Restarts the server even when the wait fails, so later tests find it running.
            TestSupport.server();
        }
        // A report refused in the body's status keeps the form.
        TestSupport.answer("/report-issue/", "{\"status\":400,\"data\":{\"message\":\"Refused\"}}");
        open();
        send("refused@example.com", "Crash", "Nothing works");
        TestSupport.waitFor(() -> activity.getString(R.string.report_issue_failed_msg).equals(snackbar()));
        // A refused report keeps the form's title.
        assertEquals("Crash", ((EditText) activity.findViewById(R.id.inputTitle)).getText().toString());
    }
}
