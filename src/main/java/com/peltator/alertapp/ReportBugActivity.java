/*
 * Collects a bug report (email, title, issue text and an optional screenshot) and submits it
 * through Retrofit. The done menu item runs isAllFieldsValid, then showConfirmDialog, which calls
 * reportBug directly. The screenshot comes from galleryIntent: onActivityResult passes the pick to
 * onSelectFromGalleryResult, which checks its size with isValidFile. The accepted path is held in
 * selectedImage, and reportBug reads it to choose between a multipart upload and a plain form
 * request. removeImage and clearFields reset it.
 */
package com.peltator.alertapp;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.result.ReportBugResult;
import com.peltator.alertapp.utils.FileUtils;
import com.peltator.alertapp.utils.ImageUtils;
import com.peltator.alertapp.utils.PermissionUtil;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportBugActivity extends BaseActivity {

    @Override
    public void refresh() {

    }

    /**
     * Request code passed to startActivityForResult; onActivityResult acts on a result only when
     * the request code matches this value.
     */
    private final int SELECT_FILE = 102;
    /**
     * Path of the attached screenshot, or null when there is none; reportBug chooses its request
     * form from this field alone, not from the preview's visibility.
     */
    String selectedImage;

    ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_bug);

        image = (ImageView) findViewById(R.id.image);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is not used.
     */
    public void selectImage(View view) {
        galleryIntent();
    }

    /**
     * Nulling the path is what stops the upload; hiding the preview alone would still send the
     * file.
     */
    public void removeImage(View view) {
        selectedImage = null;
        findViewById(R.id.imageLayout).setVisibility(View.GONE);
    }

    private void galleryIntent() {
        // When the check returns false, the chooser is not opened and a toast is shown; a later
        // granted read-storage result reaches onRequestPermissionsResult, which calls this method
        // again.
        boolean result = PermissionUtil.checkPermission(this);
        if (result) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, getString(R.string.attach_a_screenshot)),
                    SELECT_FILE);
        } else {
            showToast(findViewById(R.id.inputEmail), getString(R.string.no_permission_to_sccess_gallery));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick (resultCode other than RESULT_OK) leaves any current attachment
        // unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SELECT_FILE) onSelectFromGalleryResult(data);
        }

        // Runs for every result, cancelled ones included.
        hideKeyboard();
    }

    private void onSelectFromGalleryResult(Intent data) {
        // The chosen path is kept in selectedImage only once it passes validation, so a file
        // rejected as too large is not sent by reportBug.
        String path = FileUtils.getPath(this, data.getData());
        if (isValidFile(path)) {
            selectedImage = path;
            // Only the preview is decoded through ImageUtils with 500 and 500 as its size
            // arguments; the upload still sends the original file from selectedImage.
            Bitmap bm = ImageUtils.getResizedBitmapFromFile(selectedImage, 500, 500);
            findViewById(R.id.imageLayout).setVisibility(View.GONE);
            findViewById(R.id.imageLayout).setVisibility(View.VISIBLE);
            image.setImageBitmap(bm);
        } else {
            showToast(findViewById(R.id.inputEmail), getString(R.string.maximum_file_size_one_mb));
        }
    }

    /**
     * Files over 1 MB are rejected. A path that does not exist on disk passes.
     */
    private boolean isValidFile(String selectedImageUri) {
        File file = new File(selectedImageUri);
        if (file.exists()) {
            // The limit is 1024 * 1024 = 1,048,576 bytes: a file of exactly that size passes, one
            // byte more is rejected.
            if (file.length() > 1024 * 1024) return false;
            else return true;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PermissionUtil.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE:
                // Only the read-storage request code is handled; an empty grantResults array, as
                // from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    galleryIntent();
                }
                break;
            default:
                break;
        }
    }

    private void reportBug() {
        // On failure, validation has already shown a toast for the first bad field, so no progress
        // dialog opens and nothing is sent.
        if (isAllFieldsValid()) {

            showProgressDialog(getString(R.string.reporting_issue), getString(R.string.please_wait));
            final API.ReportIssue mainAPI = App.retrofit.create(API.ReportIssue.class);

            Call<ReportBugResult> call;

            // This map is used only by the no-image call; the multipart branch rebuilds the same
            // four values as text/plain parts.
            HashMap<String, String> request = new HashMap<>();

            request.put("email", getTextString(R.id.inputEmail));
            request.put("title", getTextString(R.id.inputTitle));
            request.put("issue", getTextString(R.id.inputIssue));
            request.put("device_id", getAndroidId());

            if (selectedImage != null) {

                File file = new File(selectedImage);
                // Both the form field name and the file name sent are "issue_screen_shot",
                // whatever the picked file is called.
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("issue_screen_shot",
                        "issue_screen_shot", RequestBody.create(MediaType.parse("image/*"), file));

                RequestBody email = RequestBody.create(MediaType.parse("text/plain"), getTextString(R.id.inputEmail));
                RequestBody title = RequestBody.create(MediaType.parse("text/plain"), getTextString(R.id.inputTitle));
                RequestBody issue = RequestBody.create(MediaType.parse("text/plain"), getTextString(R.id.inputIssue));
                RequestBody deviceId = RequestBody.create(MediaType.parse("text/plain"), getAndroidId());

                // Both endpoints take the stored access token as their first argument.
                call = mainAPI.reportWithImage(App.preference.getAccessToken(), email, title, issue, deviceId, filePart);

            } else {

                call = mainAPI.report(App.preference.getAccessToken(), request);
            }

            // The callback runs after the request completes; both paths dismiss the progress
            // dialog opened above.
            call.enqueue(new Callback<ReportBugResult>() {
                @Override
                public void onResponse(Call<ReportBugResult> call, Response<ReportBugResult> response) {

                    dismissProgressDialog();

                    // A non-2xx response dismisses the dialog but shows no message. A 2xx response
                    // shows the success toast only when the body status is 200; otherwise the
                    // failure toast, and the fields are kept.
                    if (response.isSuccessful()) {

                        System.out.println(response.body());

                        if (response.body().status == 200) {
                            // Fields and attachment are cleared only after the body reports status
                            // 200, so a rejected report stays as typed and can be resent.
                            clearFields();
                            showToast(findViewById(R.id.imageLayout), getString(R.string.report_issue_success_msg));
                        } else {
                            showToast(findViewById(R.id.imageLayout), getString(R.string.report_issue_failed_msg));
                        }
                    }
                }

                @Override
                public void onFailure(Call<ReportBugResult> call, Throwable t) {
                    dismissProgressDialog();
                    showToast(findViewById(R.id.imageLayout), getString(R.string.report_issue_failed_msg));
                }
            });

        }
    }

    /**
     * The Settings.Secure ANDROID_ID value is sent as device_id in both request forms.
     */
    private String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    private void clearFields() {
        setText(R.id.inputIssue, "");
        setText(R.id.inputTitle, "");
        setText(R.id.inputEmail, "");
        selectedImage = null;
        findViewById(R.id.imageLayout).setVisibility(View.GONE);
    }

    /**
     * Checks run in the order email, title, issue and stop at the first failure, so only one toast
     * appears. For example, a valid email with an empty title and an empty issue shows only
     * enter_title.
     */
    private boolean isAllFieldsValid() {

        if (isValidEmail(getTextString(R.id.inputEmail))) {
            if (getTextString(R.id.inputTitle).length() > 0) {
                if (getTextString(R.id.inputIssue).length() > 0) {
                    return true;
                } else showToast(findViewById(R.id.inputEmail), getString(R.string.enter_issue));
            } else showToast(findViewById(R.id.inputEmail), getString(R.string.enter_title));
        } else showToast(findViewById(R.id.inputEmail), getString(R.string.enter_email));

        return false;
    }

    /**
     * EMAIL_ADDRESS must match the whole string, so an empty field fails.
     */
    private static boolean isValidEmail(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Validation runs here and again inside reportBug, so the same rules decide both times.
        if (item.getItemId() == R.id.done) {
            if (isAllFieldsValid()) {
                showConfirmDialog();
            }

        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // The superclass is called for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    private void showConfirmDialog() {
        reportBug();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // menu_report_bug supplies the done item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.menu_report_bug, menu);
        return super.onCreateOptionsMenu(menu);
    }
}
