/*
 * Registers a user by email, or signs them in through Google or Facebook. onCreate builds the
 * Google client and the Facebook callback and fills the gender spinner. signUp checks the form and
 * hands off to continueToRegister, which posts a SignUpRequest and, on success, clears the stack
 * to LoginActivity. Each social flow reduces its profile to a SocialUser and calls
 * continueToLogin, which posts a LoginRequest, stores the returned token, name and email, and
 * opens MainActivity. Google results arrive in onActivityResult under RC_SIGN_IN; Facebook results
 * reach their callback through callbackManager, which must exist before any login finishes.
 */
package com.peltator.alertapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.peltator.alertapp.apis.API;
import com.peltator.alertapp.apis.APIResult;
import com.peltator.alertapp.apis.login.LoginRequest;
import com.peltator.alertapp.apis.login.LoginResultt;
import com.peltator.alertapp.apis.request.SignUpRequest;
import com.peltator.alertapp.fragments.ForgotPasswordDialogFragment;
import com.peltator.alertapp.utils.AppUtils;
import com.peltator.alertapp.utils.StringUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity  extends  BaseActivity
implements  GoogleApiClient.OnConnectionFailedListener,
        View.OnClickListener{

    /**
     * Request code that tags the Google sign-in intent, so onActivityResult can tell its result
     * apart from others.
     */
    private final int RC_SIGN_IN = 123;
    /**
     * Built in onCreate with enableAutoManage, so its connection follows this activity's
     * lifecycle; it is also used to sign out when a social login is rejected or fails.
     */
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager callbackManager;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first, which is how the LoginButton callback
        // registered in onCreate gets fired; the Google branch below runs only for RC_SIGN_IN.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }


    /**
     * A failed result and a missing account end in the same toast, and no request is sent in
     * either case.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("Google sign in result", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            if(acct != null) {
                SocialUser user = new SocialUser();
                user.email = acct.getEmail();
                user.googleID = acct.getId();
                // Google gives no gender here, so a fixed value is sent.
                user.gender = "other";
                user.name = acct.getDisplayName();

                // fbID stays null, so the login request carries only the Google id.
                continueToLogin(user);

            }else {
                showToast(findViewById(R.id.inputEmail), "Google authentication failed");
            }

        } else {
            showToast(findViewById(R.id.inputEmail), "Google authentication failed");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the LoginButton registers its callback below, because registerCallback
        // takes this manager.
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_signup);

        // Asks for email, profile and an ID token for the configured web client id; the email and
        // display name fill the SocialUser in handleSignInResult.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        // enableAutoManage connects and disconnects the client along with this activity and
        // reports failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        SignInButton signInButton = (SignInButton) findViewById(R.id.sign_in_button);
        signInButton.setSize(SignInButton.SIZE_STANDARD);
        findViewById(R.id.sign_in_button).setOnClickListener(this);
        setAppBackground(R.drawable.app_bg_img);

        LoginButton loginButton = (LoginButton)findViewById(R.id.login_button);
        // Without the email permission, the Graph request below would not return the email field.
        loginButton.setReadPermissions("email");
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                System.out.println("facebook : login success");
                // A successful Facebook login yields only an access token. This /me request
                // fetches the profile, and its callback, not onSuccess, starts the server login.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                SocialUser user = new SocialUser();
                                // optString returns an empty string for a field Facebook leaves
                                // out, so a missing email or gender is sent as empty rather than
                                // throwing.
                                user.email = response.getJSONObject().optString("email");
                                user.fbID = response.getJSONObject().optString("id");
                                user.gender = response.getJSONObject().optString("gender");
                                user.name = response.getJSONObject().optString("name");

                                continueToLogin(user);
                            }
                        });

                Bundle parameters = new Bundle();
                // Lists the profile fields to return; onCompleted reads only id, name, email and
                // gender.
                parameters.putString("fields", "id,name,link,email,gender");
                request.setParameters(parameters);
                // Runs in the background; onCompleted then calls continueToLogin.
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // Cancelling leaves the screen as it was, with no toast and no request.
                System.out.println("facebook : login cancelled");

            }

            @Override
            public void onError(FacebookException error) {
                showToast(findViewById(R.id.inputEmail), "Facebook authentication failed");

            }
        });


        // Gender choices; continueToRegister sends the selected label as it is, for example
        // "Female".
        ArrayAdapter<String> adapter = new ArrayAdapter<String>( this,
                R.layout.spinner_item, new String[] {"Male", "Female"} );
        //set the spinners adapter to the previously created one.
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        ((Spinner) findViewById(R.id.spinnerGender)).setAdapter( adapter );
    }

    public void forgotPassword(View view) {
        AppUtils.KeyBoard.hide(this);
        ForgotPasswordDialogFragment dialog = ForgotPasswordDialogFragment.newInstance();
        dialog.show(getSupportFragmentManager(), "forgotpassword");
    }

    @Override
    public void refresh() {

    }

    /**
     * Left empty, so a failed Google Play services connection gives the user no feedback.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * In onCreate only the Google button is wired to this listener; any other view id does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.sign_in_button) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            // The result comes back through onActivityResult with RC_SIGN_IN.
            startActivityForResult(signInIntent, RC_SIGN_IN);
            AppUtils.KeyBoard.hide(this);

        }

    }

    /**
     * Checks email, then password, then name, and shows only the first failure. Length must be
     * over 4, so a 4-character password is rejected and a 5-character one passes; the name has the
     * same 5-character minimum.
     */
    public void signUp(View view) {
        AppUtils.KeyBoard.hide(this);

        if (StringUtil.isEmailValid(getTextString(R.id.inputEmail))) {

            if (getTextString(R.id.inputPassword).length() > 4) {
                if (getTextString(R.id.inputName).length() > 4) {
                    // Reached only after all three checks pass.
                    continueToRegister();
                } else {
                    showToast(findViewById(R.id.login_button), "Please enter ypur name");
                }
            } else {
                showToast(findViewById(R.id.login_button), "Please enter a valid password");
            }
        } else {
            showToast(findViewById(R.id.login_button), "Please enter a valid email id");
        }
    }

    /**
     * Builds the request from the form and sends it asynchronously; the progress dialog stays up
     * until one of the two callbacks dismisses it.
     */
    private void continueToRegister() {

        showProgressDialog("Signing up", "Please wait...");
        API.Account api = App.retrofit.create(API.Account.class);

        SignUpRequest request = new SignUpRequest();
        request.password = getTextString(R.id.inputPassword);
        request.username = getTextString(R.id.inputEmail);
        request.name = getTextString(R.id.inputName);
        // Sends the spinner label, "Male" or "Female", not its position.
        request.gender =  ((Spinner) findViewById(R.id.spinnerGender)).getSelectedItem().toString();
        request.workingForTravelAgency =  ((CheckBox)findViewById(R.id.workingInTravelAgency)).isChecked();

        Call<APIResult> call = api.signUp(request);

        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                dismissProgressDialog();
                //check for auth error, invalid request and server error
                if (response.isSuccessful()) {
                    Toast.makeText(SignupActivity.this, "You have signed up successfully, Please confirm your email id by clicking the link we have sent to the mail", Toast.LENGTH_SHORT).show();
                    // Clears the back stack and opens LoginActivity, because the toast tells the
                    // user the email still has to be confirmed.
                    AppUtils.CLEAR_START(SignupActivity.this, LoginActivity.class);
                } else {
                    // Non-2xx responses go through the shared error helper instead of the success
                    // toast.
                    showAPIError(response, findViewById(R.id.inputEmail));
                }
            }

            @Override
            public void onFailure(Call<APIResult> call, Throwable t) {
                //handle failure or network error here.
                dismissProgressDialog();
                System.out.println(t.getLocalizedMessage());
                showToast(findViewById(R.id.inputEmail), getString(R.string.internet_error));
            }
        });
    }

    /**
     * Holds what the Google and Facebook paths collect before they call continueToLogin; each path
     * sets only its own id field.
     */
    private class SocialUser {
        String email;
        String googleID;
        String fbID;
        String name;
        String gender;
    }

    /**
     * Starts from the email and password fields. For a social login, it replaces the username with
     * the social email and adds the ids, name and gender, while the typed password is still sent.
     */
    private void continueToLogin(SocialUser user) {

        showProgressDialog("Logging in", "Please wait...");
        API.Account api = App.retrofit.create(API.Account.class);

        LoginRequest request = new LoginRequest();
        request.password = getTextString(R.id.inputPassword);
        request.username = getTextString(R.id.inputEmail);

        // A null user leaves the request as a plain email and password login.
        if(user != null) {
            request.facebookId = user.fbID;
            request.googleId = user.googleID;
            request.name = user.name;
            request.username = user.email;
            request.gender = user.gender;
        }

        Call<LoginResultt> call = api.request(request);
        call.enqueue(new Callback<LoginResultt>() {
            @Override
            public void onResponse(Call<LoginResultt> call, Response<LoginResultt> response) {
                dismissProgressDialog();
                //check for auth error, invalid request and server error
                if (response.isSuccessful()) {
                    // Stores the token, name and email returned by the server, so later screens
                    // use the server's values and not the social profile's.
                    App.preference.saveAccessToken(response.body().data.accessToken);
                    App.preference.savePreference("pref_logged_in_user_name", response.body().data.name);
                    App.preference.savePreference("pref_logged_in_user_email", response.body().data.email);
                    AppUtils.CLEAR_START(SignupActivity.this, MainActivity.class);
                } else {
                    // A rejected login signs out of Google and clears saved login state, so the
                    // failed attempt leaves no session behind.
                    Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                    App.preference.logout();
                    showAPIError(response, findViewById(R.id.inputEmail));
                }
            }

            @Override
            public void onFailure(Call<LoginResultt> call, Throwable t) {
                //handle failure or network error here.
                dismissProgressDialog();
                // Network failures clear the Google session and saved login in the same way as a
                // rejected login.
                Auth.GoogleSignInApi.signOut(mGoogleApiClient);
                App.preference.logout();
                System.out.println(t.getLocalizedMessage());
                showToast(findViewById(R.id.inputEmail), getString(R.string.internet_error));
            }
        });
    }
    /**
     * Closes this screen and returns to whatever opened it.
     */
    public void boBack(View view) {
        finish();
    }
}
