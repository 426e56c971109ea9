/*
 * Drives the account screens end to end under Robolectric: each test opens activities, types into
 * their fields, clicks buttons, then checks which activity was started next, what text or toast
 * appeared and what the App preferences hold. Small helpers open an activity, fill a field, pull
 * the next started intent and search the view tree for a text. Results may come after a click
 * returns, so checks go through TestSupport.waitFor. Within a test the steps build on each other:
 * later logins rely on accounts signed up earlier.
 */
package com.peltator.alertapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.peltator.alertapp.fragments.ChangePasswordDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Guide, sign-up, login, Google and Facebook sign-in, forgot and change password,
 * through the screens against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Runs before each test, so every test can sign up and log in without setting up the server
     * itself.
     */
    @Before
    public void startServer() {
        TestSupport.server();
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and
     * listeners bound before the test touches them; the intent may be null for screens that need
     * no extras.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Casts to TextView, which also covers EditText input fields.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Each poll takes one intent off the application's started-activity queue, so intents without
     * a component are consumed and skipped. The one-element array carries the value out of the
     * lambda, which can only capture effectively final locals.
     */
    private static Intent nextStarted() {
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && started[0].getComponent() != null);
        return started[0];
    }

    /**
     * Class name of the next explicitly started activity, for example LoginActivity after the
     * guide's done button.
     */
    private static String opened() {
        return nextStarted().getComponent().getClassName();
    }

    /** True when a view under root shows text (snackbars included). */
    private static boolean shows(View root, String text) {
        // Depth-first: a TextView matches only on exactly equal text. For any view that is not a
        // ViewGroup the loop condition fails at once and the result is false. Starting from the
        // decor view is what lets snackbar text be found.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (shows(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits rather than asserts because the message may appear only after a server reply.
     */
    private static void waitShown(Activity activity, String text) {
        TestSupport.waitFor(() -> shows(activity.getWindow().getDecorView(), text));
    }

    /**
     * Returns the activity so a caller can wait for a validation or server error on it. A
     * successful sign-up starts LoginActivity, which the caller must consume with opened() before
     * it can expect a later screen.
     */
    private static SignupActivity signUpForm(String email, String password, String name) {
        SignupActivity signup = open(SignupActivity.class, null);
        type(signup, R.id.inputEmail, email);
        type(signup, R.id.inputPassword, password);
        type(signup, R.id.inputName, name);
        signup.findViewById(R.id.buttonSignUp).performClick();
        return signup;
    }

    /**
     * Returns the screen so a failed login can be awaited on it. A successful one starts
     * MainActivity, which nextStarted() or opened() must consume.
     */
    private static LoginActivity login(String email, String password) {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.inputEmail, email);
        type(login, R.id.inputPassword, password);
        login.findViewById(R.id.buttonLogin).performClick();
        return login;
    }

    @Test
    public void guideGoesOnToLogin() {
        // With isFromSettings false, the done button is expected to go on to login and mark the
        // first run as done.
        GuideActivity guide = open(GuideActivity.class, new Intent().putExtra("isFromSettings", false));
        assertTrue(shows(guide.getWindow().getDecorView(), guide.getString(R.string.guide_text)));
        guide.findViewById(R.id.buttonGuideDone).performClick();
        assertEquals(LoginActivity.class.getName(), opened());
        assertTrue(App.preference.getBoolean("pref_is_first_run"));
    }

    @Test
    public void signUpByEmailOpensLogin() {
        LoginActivity login = open(LoginActivity.class, null);
        // The sign-up link starts SignupActivity. The test checks that intent, then builds its own
        // form through signUpForm.
        login.findViewById(R.id.textSignUp).performClick();
        assertEquals(SignupActivity.class.getName(), opened());
        signUpForm("acc-new@example.com", "secret1", "Nina New");
        assertEquals(LoginActivity.class.getName(), opened());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("You have signed up successfully"));

        // Signing up with the same email a second time shows the duplicate-account message on the
        // form.
        SignupActivity again = signUpForm("acc-new@example.com", "secret1", "Nina New");
        waitShown(again, "An account with this email already exists");
    }

    @Test
    public void signUpChecksEmailThenPasswordThenName() {
        // Errors show one at a time in the order email, password, name: with all three fields bad,
        // only the email error appears, and each fix reveals the next. The four-character "1234"
        // and the four-letter "Anna" are rejected, while "12345" and "Annie" pass.
        SignupActivity signup = signUpForm("not-an-email", "1234", "Anna");
        waitShown(signup, "Please enter a valid email id");
        type(signup, R.id.inputEmail, "acc-checks@example.com");
        signup.findViewById(R.id.buttonSignUp).performClick();
        waitShown(signup, "Please enter a valid password");
        type(signup, R.id.inputPassword, "12345");
        signup.findViewById(R.id.buttonSignUp).performClick();
        waitShown(signup, "Please enter ypur name");
        type(signup, R.id.inputName, "Annie");
        signup.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(LoginActivity.class.getName(), opened());
    }

    @Test
    public void loginByEmailWithTwoAccountsAndAWrongPassword() {
        signUpForm("acc-ann@example.com", "secret-a", "Ann Walker");
        signUpForm("acc-bob@example.com", "secret-b", "Bob Brown");
        // Each successful sign-up starts LoginActivity. These two calls drain both intents so the
        // next nextStarted() sees the result of the login.
        opened();
        opened();

        LoginActivity wrong = login("acc-ann@example.com", "secret-b");
        waitShown(wrong, "Wrong password");
        // A wrong password must leave no access token stored.
        assertEquals("", App.preference.getAccessToken());

        login("acc-ann@example.com", "secret-a");
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The clear-task flag shows that MainActivity replaces the back stack rather than sitting
        // on top of the login screen.
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("Ann Walker", App.preference.getString("pref_logged_in_user_name"));
        // Kept so the next check can confirm that a later login stores a different, non-empty
        // token.
        String annToken = App.preference.getAccessToken();

        login("acc-bob@example.com", "secret-b");
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals("Bob Brown", App.preference.getString("pref_logged_in_user_name"));
        assertEquals("acc-bob@example.com", App.preference.getString("pref_logged_in_user_email"));
        // Fails if Ann's token was empty or if Bob's login left the stored token unchanged.
        assertFalse(annToken.isEmpty() || annToken.equals(App.preference.getAccessToken()));

        // Rebuilds the shared Retrofit client with a base URL on port 1 of localhost, so the next
        // request is not expected to reach the server and the login screen should report its
        // internet error text.
        App.retrofit = App.retrofit.newBuilder().baseUrl("http://127.0.0.1:1/").build();
        LoginActivity offline = login("acc-bob@example.com", "secret-b");
        waitShown(offline, offline.getString(R.string.internet_error));
    }

    @Test
    public void googleSignInRegistersTheAccount() {
        SignupActivity signup = open(SignupActivity.class, null);
        signup.findViewById(R.id.sign_in_button).performClick();
        // The first sign-in request is answered with RESULT_CANCELED and no data, which the screen
        // reports as failed Google authentication.
        ShadowActivity.IntentForResult failed = shadowOf(signup).getNextStartedActivityForResult();
        shadowOf(signup).receiveResult(failed.intent, Activity.RESULT_CANCELED, null);
        waitShown(signup, "Google authentication failed");

        signup.findViewById(R.id.sign_in_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signup).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        // A successful result carries an id, email and display name. The screen is expected to
        // register with them, open MainActivity and store the profile and a token.
        shadowOf(signup).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ID, "acc-g-1")
                .putExtra(GoogleSignInApi.EXTRA_EMAIL, "acc-gina@example.com")
                .putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Gina Green"));
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals("Gina Green", App.preference.getString("pref_logged_in_user_name"));
        assertEquals("acc-gina@example.com", App.preference.getString("pref_logged_in_user_email"));
        assertFalse(App.preference.getAccessToken().isEmpty());
    }

    @Test
    public void facebookSignInUsesTheGraphProfile() {
        SignupActivity signup = open(SignupActivity.class, null);
        signup.findViewById(R.id.login_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(signup).getNextStartedActivityForResult();
        // The request code identifies the result as the Facebook login's when it is delivered back
        // to the activity.
        assertEquals(LoginManager.LOGIN_REQUEST_CODE, request.requestCode);
        // Name and email from the result extras end up as the stored user profile; gender is
        // passed along but not checked.
        shadowOf(signup).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ID, "acc-fb-1")
                .putExtra(LoginManager.EXTRA_NAME, "Fay Field")
                .putExtra(LoginManager.EXTRA_EMAIL, "acc-fay@example.com")
                .putExtra(LoginManager.EXTRA_GENDER, "female"));
        assertEquals(MainActivity.class.getName(), opened());
        assertEquals("Fay Field", App.preference.getString("pref_logged_in_user_name"));
        assertEquals("acc-fay@example.com", App.preference.getString("pref_logged_in_user_email"));
    }

    @Test
    public void forgotPasswordAnswersKnownAndUnknownEmail() {
        // The account must exist for the second submission; opened() drains the login screen that
        // its sign-up starts.
        signUpForm("acc-forgot@example.com", "secret1", "Fred Forgot");
        opened();
        LoginActivity login = open(LoginActivity.class, null);
        login.findViewById(R.id.textForgotPassword).performClick();
        // The dialog is shown through the support fragment manager under the tag "forgotpassword",
        // and maybe only after the click returns, so the test waits for it before reading its
        // views.
        TestSupport.waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("forgotpassword") != null);
        DialogFragment dialog = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("forgotpassword");
        // Its fields live in the dialog's own window, not in the activity's decor view.
        View view = dialog.getDialog().getWindow().getDecorView();
        ((TextView) view.findViewById(R.id.inputUserEmail)).setText("acc-nobody@example.com");
        view.findViewById(R.id.buttonSubmit).performClick();
        // An unknown email keeps the dialog open with an error inside it.
        TestSupport.waitFor(() -> shows(view, "No account with this email"));

        ((TextView) view.findViewById(R.id.inputUserEmail)).setText("acc-forgot@example.com");
        view.findViewById(R.id.buttonSubmit).performClick();
        TestSupport.waitFor(() -> "Password reset link is sent to your email id".equals(ShadowToast.getTextOfLatestToast()));
        // A known email gives a toast and dismisses the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void changePasswordFromSettingsThenLogInWithTheNewOne() {
        signUpForm("acc-change@example.com", "old-pass", "Carl Change");
        // Signs up and logs in first; the two opened() calls drain LoginActivity and MainActivity
        // so the next started intent comes from the settings click.
        opened();
        login("acc-change@example.com", "old-pass");
        opened();

        SettingsActivity settings = open(SettingsActivity.class, null);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        PreferenceScreen screen = fragment.getPreferenceScreen();
        // Finds the position of the "click_change_password" preference in the root adapter by
        // identity, then clicks that position through onItemClick.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            if (screen.getRootAdapter().getItem(i) == fragment.findPreference("click_change_password")) {
                screen.onItemClick(null, null, i, 0);
            }
        }
        Intent intent = nextStarted();
        // ChangePasswordDialogFragment is started as an activity, so it is built and driven like
        // the other screens.
        assertEquals(ChangePasswordDialogFragment.class.getName(), intent.getComponent().getClassName());

        ChangePasswordDialogFragment change = open(ChangePasswordDialogFragment.class, intent);
        type(change, R.id.inputOldPassword, "not-it");
        type(change, R.id.inputNewPassword, "new-pass");
        type(change, R.id.inputConfirmPassword, "new-pass");
        change.findViewById(R.id.buttonSubmit).performClick();
        // A wrong current password keeps the screen open with an error; the new-password fields
        // stay filled for the retry.
        waitShown(change, "The current password is wrong");
        type(change, R.id.inputOldPassword, "old-pass");
        change.findViewById(R.id.buttonSubmit).performClick();
        // Success finishes the screen and leaves a confirmation toast.
        TestSupport.waitFor(change::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());

        // After the change the old password gets "Wrong password", and the new one logs in.
        waitShown(login("acc-change@example.com", "old-pass"), "Wrong password");
        login("acc-change@example.com", "new-pass");
        assertEquals(MainActivity.class.getName(), opened());
    }
}
