/*
 * Sends the trimmed email and password to the backend's account endpoint through the main Retrofit
 * client, with a blocking progress dialog until the reply arrives. On success it stores the access
 * token, name and email in the preference store and restarts into MainActivity with a cleared back
 * stack; an error reply shows the server's message and a network failure shows the internet error.
 * login, signUp and forgotPassword take a View, the form used by click handlers named in layouts.
 */
package com.peltator.alertapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.login.LoginRequest;
import com.peltator.alertapp.apis.login.LoginResultt;
import com.peltator.alertapp.fragments.ForgotPasswordDialogFragment;
import com.peltator.alertapp.utils.AppUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Email and password login; links to sign-up and to the forgot-password dialog.
 */
public class LoginActivity extends BaseActivity {

    @Override
    public void refresh() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setAppBackground(R.drawable.app_bg_img);
    }

    public void login(View view) {
        hideKeyboard();
        showProgressDialog("Logging in", "Please wait...");
        API.Account api = App.retrofit.create(API.Account.class);

        LoginRequest request = new LoginRequest();
        request.username = getTextString(R.id.inputEmail);
        request.password = getTextString(R.id.inputPassword);

        Call<LoginResultt> call = api.request(request);
        // enqueue sends the request off the main thread, and on Android Retrofit delivers both
        // callbacks on the main thread, so they can touch views.
        call.enqueue(new Callback<LoginResultt>() {
            @Override
            public void onResponse(Call<LoginResultt> call, Response<LoginResultt> response) {
                // Dismissed first on both paths, because the user cannot cancel the dialog.
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    App.preference.saveAccessToken(response.body().data.accessToken);
                    App.preference.savePreference("pref_logged_in_user_name", response.body().data.name);
                    App.preference.savePreference("pref_logged_in_user_email", response.body().data.email);
                    // Clearing the task removes the login screen, so back from the main screen
                    // does not return here.
                    AppUtils.CLEAR_START(LoginActivity.this, MainActivity.class);
                } else {
                    showAPIError(response, findViewById(R.id.inputEmail));
                }
            }

            @Override
            public void onFailure(Call<LoginResultt> call, Throwable t) {
                dismissProgressDialog();
                showToast(findViewById(R.id.inputEmail), getString(R.string.internet_error));
            }
        });
    }

    public void signUp(View view) {
        startActivity(new Intent(this, SignupActivity.class));
    }

    public void forgotPassword(View view) {
        hideKeyboard();
        // The tag names this dialog in the fragment manager.
        ForgotPasswordDialogFragment.newInstance().show(getSupportFragmentManager(), "forgotpassword");
    }
}
