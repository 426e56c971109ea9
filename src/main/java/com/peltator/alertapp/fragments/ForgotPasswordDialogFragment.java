/*
 * Dialog fragment that asks for an email address and requests a password reset. Submit hides the
 * keyboard, validates the address with StringUtil, and only then posts it through Retrofit, with
 * no access token. A non-cancelable progress dialog covers the request. Success toasts a
 * confirmation and dismisses the dialog, HTTP errors show the server's message in a snackbar, and
 * network failures show the generic internet error.
 */
package com.peltator.alertapp.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.peltator.alertapp.App;
import com.peltator.alertapp.R;
import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.APIResult;
import com.peltator.alertapp.apis.request.ForgotPasswordRequest;
import com.peltator.alertapp.utils.AppUtils;
import com.peltator.alertapp.utils.StringUtil;

import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;

public class ForgotPasswordDialogFragment extends DialogFragment implements View.OnClickListener {

    private EditText mEmailEditText;
    private ProgressDialog progressDialog;

    public ForgotPasswordDialogFragment() {
    }

    public static ForgotPasswordDialogFragment newInstance() {
        return new ForgotPasswordDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_forgot_password, container);

        mEmailEditText = (EditText) view.findViewById(R.id.inputUserEmail);
        view.findViewById(R.id.buttonSubmit).setOnClickListener(this);

        // getDialog() is already set here, since the dialog is built in onCreateDialog before the
        // view is requested.
        getDialog().setTitle(R.string.forgot_password);
        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window's content is set, so it is applied to the
        // freshly created dialog here.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonSubmit:
                submitForgotPassword();
                break;
        }
    }


    private void submitForgotPassword() {
        // Hidden before validation, so the keyboard is closed whether the request is sent or a
        // snackbar is shown.
        AppUtils.KeyBoard.hide(getActivity());
        boolean isEmailValid = StringUtil.isEmailValid(mEmailEditText.getText().toString());
        if (isEmailValid) {
            forgotPassword();
        } else {
            showToast(mEmailEditText, "Please enter a valid email id");
        }
    }

    protected void showToast(View view, String message) {
        if (view != null) {
            Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void forgotPassword() {

        showProgressDialog("Loading", "Please wait...");
        API.Account api = App.retrofit.create(API.Account.class);
        ForgotPasswordRequest request = new ForgotPasswordRequest();
        request.email = mEmailEditText.getText().toString();

        // Unlike the change-password call, this request carries only the email and no access
        // token.
        Call<APIResult> call = api.forgotPassword(request);
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    Toast.makeText(getActivity(), "Password reset link is sent to your email id", Toast.LENGTH_SHORT).show();
                    // The dialog closes only after a successful response; on errors it stays open
                    // so the address can be corrected.
                    dismiss();
                } else {
                    showAPIError(response, mEmailEditText);
                }
            }

            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                // Reached when no HTTP response arrives, such as on a network failure; the user
                // sees only the generic internet error.
                dismissProgressDialog();
                System.out.println(t.getLocalizedMessage());
                showToast(mEmailEditText, getString(R.string.internet_error));
            }
        });
    }

    /**
     * Converts the error body with Retrofit's APIResult converter and shows error.data.message.
     * Any exception along the way, including a missing data object, falls back to the internet
     * error string.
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
            // Built once with the activity and ProgressDialogTheme, then reused;
            // setCancelable(false) below keeps it up until a callback dismisses it.
            progressDialog = new ProgressDialog(getActivity(), R.style.ProgressDialogTheme);
        }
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
