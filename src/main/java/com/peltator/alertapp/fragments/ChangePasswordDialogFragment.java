/*
 * Activity that lets a signed-in user change their password. A submit click runs local validation,
 * and only if it passes does changePassword post the old and new password with the stored access
 * token through Retrofit. A non-cancelable progress dialog covers the request. Success toasts and
 * finishes the activity, HTTP errors show the server's message in a snackbar, and network failures
 * show the generic internet error.
 */
package com.peltator.alertapp.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.peltator.alertapp.App;
import com.peltator.alertapp.R;
import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.APIResult;
import com.peltator.alertapp.apis.request.ChangePasswordRequest;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ChangePasswordDialogFragment extends Activity implements View.OnClickListener {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    /**
     * Created on first use and reused for later requests.
     */
    private ProgressDialog progressDialog;

    public ChangePasswordDialogFragment() {
    }

    public static ChangePasswordDialogFragment newInstance() {
        return new ChangePasswordDialogFragment();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_change_password);
        oldPassword = (EditText) findViewById(R.id.inputOldPassword);
        newPassword = (EditText) findViewById(R.id.inputNewPassword);
        confirmPassword = (EditText) findViewById(R.id.inputConfirmPassword);
        findViewById(R.id.buttonSubmit).setOnClickListener(this);

        setTitle("Change Password");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmit:
                submitChangePassword();
                break;
        }
    }


    /**
     * Checks stop at the first failure: old password filled, new password filled, then new equal
     * to confirm. For example, old "a", new "b", confirm "c" shows the mismatch message; every
     * message is anchored to the old-password field.
     */
    private void submitChangePassword() {
        if (oldPassword.getText().length() > 0) {
            if (newPassword.getText().length() > 0) {
                if (newPassword.getText().toString().equals(confirmPassword.getText().toString()))
                    changePassword();
                else
                    showToast(oldPassword, "Passwords does not matching");
            } else {
                showToast(oldPassword, "Please enter new password");
            }
        } else {
            showToast(oldPassword, "Please enter old password");
        }
    }

    /**
     * Nothing is shown when view is null, since Snackbar.make needs a view to find its parent
     * layout.
     */
    protected void showToast(View view, String message) {
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void changePassword() {

        // Shown first and dismissed at the start of both callbacks, so it stays up for exactly the
        // life of the request.
        showProgressDialog("Loading", "Please wait...");
        API.Account api = App.retrofit.create(API.Account.class);
        ChangePasswordRequest request = new ChangePasswordRequest();
        request.currentPassword = this.oldPassword.getText().toString();
        request.newPassword = this.newPassword.getText().toString();

        // enqueue runs the call asynchronously; on Android, Retrofit delivers the callbacks on the
        // main thread, so they can update views directly.
        Call<APIResult> call = api.changePassword(App.preference.getAccessToken(), request);
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                dismissProgressDialog();
                // isSuccessful means an HTTP status from 200 to 299; any other status goes to
                // showAPIError.
                if (response.isSuccessful()) {
                    Toast.makeText(ChangePasswordDialogFragment.this, "Password changed successfully", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    showAPIError(response, oldPassword);
                }
            }

            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                dismissProgressDialog();
                System.out.println(t.getLocalizedMessage());
                showToast(oldPassword, getString(R.string.internet_error));
            }
        });
    }

    /**
     * Decodes the error body with Retrofit's converter for APIResult and shows error.data.message.
     * Any exception while converting or reading the message, such as a missing data object, falls
     * back to the internet error string.
     */
    protected void showAPIError(Response response, View view) {
        Converter<ResponseBody, APIResult> errorConverter =
                App.retrofit.responseBodyConverter(APIResult.class, new Annotation[0]);
        APIResult error;
        try {
            error = errorConverter.convert(response.errorBody());
            showToast(view, error.data.message);

        } catch (Exception e) {
            e.printStackTrace();
            showToast(view, getString(R.string.internet_error));
        }
    }

    protected void showProgressDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        // Non-cancelable so the back key cannot close it before a callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.setTitle(title);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
