/*
 * Drives the login screen from start to finish. openLogin stores a dealer id and UI domain, starts
 * LaunchActivity, steps to LoginActivity and waits for the demo button to become visible. Input
 * goes through type and tap; tap moves the system clock forward before each click. Results are
 * read from the stored session hash, from toasts, from the server's call counts and answers
 * through AppRun, and from the activities that follow: LaunchActivity, then MapActivity.
 */
package com.elralix.android.client.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elralix.android.client.app.AppRun;
import com.elralix.android.client.app.storage.PreferenceStorage;
import com.elralix.android.client.app.ui.LaunchActivity;
import com.elralix.android.client.app.ui.MapActivity;
import com.elralix.android.client.app.ui.login.LoginActivity;
import com.elralix.android.client.app.ui.other.SettingsActivity;
import com.elralix.xgps.client.app.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.LoginHelpFragment;
import app.core.MfaBottomSheet;
import app.core.SignupFragment;

/** Log in, demo login, second factor, sign up, restore password, settings. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public AppRun run = new AppRun();

    /** The login as the app opens it for a dealer set up with the stand-in's domain. */
    private LoginActivity openLogin() {
        // The dealer id and UI domain are stored before launch so that the login opens for that
        // dealer.
        PreferenceStorage prefs = new PreferenceStorage(run.context());
        prefs.sessionManager.setDealerId(1);
        prefs.sessionManager.setUiDomain("demo.example");
        LaunchActivity launch = run.start(LaunchActivity.class, new Intent());
        LoginActivity login = run.next(launch, LoginActivity.class);
        // until the dealer's UI config has come: its demo account shows the demo button
        run.waitUntil(() -> login.findViewById(R.id.demoButton).getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** A tap, a second after the last one (the buttons drop taps closer than half a second). */
    static void tap(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // performClick returns true only when a click listener ran, so this fails on a view that
        // has none.
        assertTrue(v.performClick());
    }

    private String hash() {
        // The tests treat an empty string as meaning no session is stored.
        return new PreferenceStorage(run.context()).getSessionHash();
    }

    /** After the login: LaunchActivity, which opens the map. */
    private void assertMapOpens(LoginActivity login) {
        // A successful login returns to LaunchActivity, which then starts the map.
        LaunchActivity launch = run.next(login, LaunchActivity.class);
        run.next(launch, MapActivity.class);
    }

    private void logIn(LoginActivity login, String user, String password) {
        type(login, R.id.loginInput, user);
        type(login, R.id.passwordInput, password);
        tap(login, R.id.signInButton);
    }

    @Test
    public void loginWithTheRightPasswordOpensTheMap() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "demo@example.com", "secret");
        // The hash is stored asynchronously once the server answers, so the test waits for it.
        run.waitUntil(() -> !hash().isEmpty());
        // The server's answer to user/get_info must begin with 200, showing that the stored hash
        // is a live session.
        assertTrue(run.post("user/get_info", "hash", hash()).startsWith("200"));
        assertMapOpens(login);
    }

    @Test
    public void aWrongPasswordShowsTheMessageForCode102() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "demo@example.com", "wrong");
        // Waits for both the single auth call and a toast, so the toast checked is the one caused
        // by the server's answer.
        run.waitUntil(() -> run.server.calls("user/auth") == 1 && ShadowToast.getLatestToast() != null);
        assertEquals(login.getString(R.string.login_invalid_credentials_toast), ShadowToast.getTextOfLatestToast());
        // A failed login leaves no session stored.
        assertEquals("", hash());
    }

    @Test
    public void anEmptyLoginOrPasswordShowsItsToastAndSendsNothing() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "", "secret");
        // The empty-field toasts appear right after the tap, with no wait, because nothing is
        // sent.
        assertEquals(login.getString(R.string.no_username_toast), ShadowToast.getTextOfLatestToast());
        logIn(login, "demo@example.com", "");
        assertEquals(login.getString(R.string.no_password_toast), ShadowToast.getTextOfLatestToast());
        // Idling first lets any queued request start, so a count of zero is meaningful.
        run.idle();
        assertEquals(0, run.server.calls("user/auth"));
    }

    @Test
    public void aSessionHashTypedAsLoginIsStored() throws Exception {
        String session = run.login();
        // The session stays valid at the server, but emptying the stored hash makes the app open
        // the login screen.
        run.prefs().putString("sessionHash", "").commit();
        LoginActivity login = openLogin();
        // The hash is typed as the login with an empty password, and must end up stored after
        // exactly one auth call.
        logIn(login, session, "");
        assertEquals(session, hash());
        assertEquals(1, run.server.calls("user/auth"));
        assertMapOpens(login);
    }

    @Test
    public void theDemoButtonLogsInWithTheDealersDemoAccount() throws Exception {
        LoginActivity login = openLogin();
        View demo = login.findViewById(R.id.demoButton);
        assertEquals(View.VISIBLE, demo.getVisibility());
        // The demo button logs in with no typed credentials.
        tap(demo);
        run.waitUntil(() -> !hash().isEmpty());
        assertMapOpens(login);
    }

    @Test
    public void aSecondFactorCodeCompletesTheLogin() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "mfa@example.com", "secret");
        run.waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("MfaBottomSheet") != null);
        MfaBottomSheet sheet = (MfaBottomSheet) login.getSupportFragmentManager().findFragmentByTag("MfaBottomSheet");
        // Idling lets the sheet create its view before requireView is called.
        run.idle();
        View view = sheet.requireView();
        tap(view.findViewById(R.id.resend_button));
        // Waits for the resend call and for the resend button to be enabled again before the code
        // is entered.
        run.waitUntil(() -> run.server.calls("user/auth/code/resend") == 1 && view.findViewById(R.id.resend_button).isEnabled());
        int[] digits = {R.id.number1, R.id.number2, R.id.number3, R.id.number4, R.id.number5, R.id.number6};
        // Fills the six digit fields with 1 to 6, so the code entered is 123456.
        for (int i = 0; i < 6; i++) ((TextView) view.findViewById(digits[i])).setText(String.valueOf(i + 1));
        // Nothing is stored until the code is submitted.
        assertEquals("", hash());
        tap(view.findViewById(R.id.login_button));
        run.waitUntil(() -> !hash().isEmpty());
        assertTrue(run.post("user/get_info", "hash", hash()).startsWith("200"));
        assertMapOpens(login);
    }

    @Test
    public void signUpRegistersTheUserAtTheServer() throws Exception {
        LoginActivity login = openLogin();
        type(login, R.id.loginInput, "new@example.com");
        type(login, R.id.passwordInput, "secret1");
        // The email and password typed on the login screen carry over to the sign-up form.
        tap(login, R.id.registerButton);
        run.idle();
        Fragment signup = login.getSupportFragmentManager().findFragmentByTag("signup");
        assertTrue(signup instanceof SignupFragment);
        type(login, R.id.confirmPassword, "secret1");
        // The field with id login serves as the name field on the sign-up form.
        assertEquals("Name", ((TextView) login.findViewById(R.id.login)).getHint().toString());
        type(login, R.id.login, "New User");
        ((TextView) login.findViewById(R.id.terms)).performClick();
        tap(login, R.id.signupButton);
        // Sign-up is done when the server counts one register call and the sign-up fragment has
        // been removed.
        run.waitUntil(() -> run.server.calls("user/register") == 1 && !signup.isAdded());
        assertEquals(login.getString(R.string.signup_success_email), ShadowToast.getTextOfLatestToast());
        // The new credentials then authenticate at the server directly.
        assertTrue(run.post("user/auth", "login", "new@example.com", "password", "secret1").startsWith("200"));
    }

    @Test
    public void restorePasswordSendsTheMailAfterTheCaptcha() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.dismissButton);
        run.idle();
        // The help button shows the restore fragment under the tag restore.
        assertTrue(login.getSupportFragmentManager().findFragmentByTag("restore") instanceof LoginHelpFragment);
        type(login, R.id.emailEditText, "demo@example.com");
        tap(login, R.id.loginHelpSubmit);
        // The first submit sends no restore request; it only brings up the captcha, and the second
        // submit carries the answer.
        run.waitUntil(() -> login.findViewById(R.id.captchaImageView).getVisibility() == View.VISIBLE);
        type(login, R.id.captchaEditText, "12345");
        tap(login, R.id.loginHelpSubmit);
        run.waitUntil(() -> run.server.calls("user/password/restore") == 1);
        run.waitUntil(() -> login.getString(R.string.login_help_email_sent)
                .equals(((TextView) login.findViewById(R.id.loginHelpMessage)).getText().toString()));
    }

    @Test
    public void settingsResult100ResetsTheDealer() throws Exception {
        LoginActivity login = openLogin();
        tap(login, R.id.settingsButton);
        // The settings intent is only recorded, not run, so the test starts SettingsActivity from
        // it itself.
        Intent settings = shadowOf(login).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity screen = run.start(SettingsActivity.class, settings);
        ((android.preference.EditTextPreference) screen.findPreference("api_url")).setText(run.server.apiUrl() + "/");
        assertEquals(100, shadowOf(screen).getResultCode());
        // Result 100 is delivered to the login by hand.
        shadowOf(login).receiveResult(settings, 100, null);
        run.idle();
        // After result 100 the stored dealer id is 0, and the hint about having no dealer is
        // shown.
        assertEquals(0, new PreferenceStorage(run.context()).sessionManager.getDealerId());
        assertEquals(View.VISIBLE, login.findViewById(R.id.noDealerHint).getVisibility());
    }
}
