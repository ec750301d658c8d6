/*
 * Login screen that reads a username and password, validates them and sends a UserAuthRequest
 * through the inherited SpiceManager. A successful response's hash is stored in ApiUrlStore, and
 * the host activity is told through LoginSuccessListener. A 32-character alphanumeric username
 * with an empty password skips the network and is used as the hash directly. onAttach requires the
 * host activity to implement LoginFragmentListener, LoginSuccessListener and LoadingListener.
 * onStart attaches a new AuthCallback to any auth request still pending, so a login started before
 * a restart is still handled.
 */
package com.elralix.android.client.app.login;

import lib.ApiUrlStore;
import lib.Logger;
import lib.RequestException;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.elralix.android.client.app.SettingsActivity;
import com.elralix.android.client.app.api.ApiCallback;
import com.elralix.android.client.app.api.ApiError;
import com.elralix.android.client.app.api.user.AuthResponse;
import com.elralix.android.client.app.api.user.UserAuthRequest;
import com.elralix.xgps.client.app.R;

import java.util.Arrays;
import java.util.List;

public class LoginFragment extends LoginFragmentBase implements TextView.OnEditorActionListener {

    @InjectView(R.id.login) protected View login;

    @InjectView(R.id.login_username_input) protected EditText usernameField;
    @InjectView(R.id.login_password_input) protected EditText passwordField;
    @InjectView(R.id.login_help) protected TextView loginHelpButton;
    @InjectView(R.id.login_tutorial) protected TextView gettingStartedButton;

    @InjectView(R.id.login_button) protected Button loginButton;
    @InjectView(R.id.signup_button) protected Button signupButton;

    LoginFragmentListener loginListener;
    /**
     * Created in onAttach and cleared in onDetach; onHashReceived skips saving while it is null.
     */
    private ApiUrlStore hashStorage;
    private LoginSuccessListener loginSuccessListener;


    /**
     * Language codes for which the demo button logs in as "demo" instead of the email demo
     * account; they are compared with the lowercased locale language.
     */
    private List<String> demoLocales = Arrays.asList("ru", "kk", "uk", "be", "ba");

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    /**
     * Common end of both login paths. It logs the hash, saves it only while the fragment is
     * attached, then notifies the success listener.
     */
    private void onHashReceived(String hash) {
        Logger.log("Hash:" + hash);
        if (hashStorage != null) {
            hashStorage.saveHash(hash);
        }
        notifyLoginSuccess();
    }

    public static interface LoginFragmentListener {
        public void onLoginRequested(String username, String password);

        public void onSignupRequested();
    }

    private void setupListeners() {
        login.setVisibility(View.VISIBLE);
        loginButton.setOnClickListener(new LoginClickListener(this));
        passwordField.setOnEditorActionListener(this);
        signupButton.setOnClickListener(new SignupClickListener(this));
        loginHelpButton.setOnClickListener(new HelpClickListener(this));
    }

    final void attemptLogin() {
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();

        // A username of exactly 32 letters or digits with an empty password is taken as a ready
        // hash. matches must fit the whole string, so 31 or 33 characters fail. This branch must
        // come before the empty-password check, which would otherwise reject it.
        if (username.matches("[a-zA-Z0-9]{32}") && password.isEmpty()) {
            // Hash accepted
            onHashReceived(username);

        } else if (username.length() == 0) {
            showToast(R.string.no_username_toast);
        } else if (password.length() == 0) {
            showToast(R.string.no_password_toast);

        } else {
            // A dealer id resource of 0 means none and is sent as null; for example 0 becomes null
            // and 7 stays 7.
            int dealerId = getResources().getInteger(R.integer.userRegisterDealerId);
            login(username, password, dealerId == 0 ? null : dealerId);
        }
    }

    private void notifyLoginSuccess() {
        loginSuccessListener.onLoginSuccess();
    }

    public void login(String username, String password, Integer dealerId) {
        // Loading is shown before the request; AuthCallback hides it in onRequestFinish or
        // onRequestNotFound.
        setLoading(true);
        spiceManager.a(new UserAuthRequest(username, password, dealerId), "", -1L, new AuthCallback());
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hashStorage = new ApiUrlStore(activity);
        // Each interface is checked in turn, and a missing one throws, so the fragment cannot
        // attach to an activity lacking any of them.
        if ((activity instanceof LoginFragmentListener)) {
            loginListener = (LoginFragmentListener) activity;
        } else throw new IllegalArgumentException("Activity must implement LoginFragmentListener");

        if (activity instanceof LoginSuccessListener) {
            loginSuccessListener = (LoginSuccessListener) activity;
        } else throw new IllegalArgumentException("Activity must implement OnLoginSuccessListener");

        if (activity instanceof LoadingListener) {
            loadingListener = (LoadingListener) activity;
        } else throw new IllegalArgumentException("Activity must implement OnLoadingListener");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_fragment, container, false);

        ButterKnife.inject(this, view);

        if (getResources().getBoolean(R.bool.allowRegistration)) {
            signupButton.setVisibility(View.VISIBLE);
            gettingStartedButton.setVisibility(View.VISIBLE);
        } else {
            signupButton.setVisibility(View.GONE);
            gettingStartedButton.setVisibility(View.GONE);
        }

        setupListeners();
        return view;
    }

    @OnClick(R.id.demo_button)
    public void onDemoClick() {
        // Example: a device language of "ru" logs in as "demo", while "en" uses the email demo
        // account.
        String language = getResources().getConfiguration().locale.getLanguage().toLowerCase();
        if (demoLocales.contains(language))
            login("demo", "demo", null);
        else
            login("demo@tracking.example", "demo", null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hashStorage = null;
    }

    @Override
    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        // A null event comes from a soft-keyboard action and logs in at once. With a hardware key
        // only ACTION_DOWN logs in, so the following ACTION_UP returns false and does not log in
        // twice.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            attemptLogin();
            return true;
        }

        return false;
    }

    @OnClick(R.id.settingsButton)
    @Optional
    public void onSettingsClick() {
        startActivity(new Intent(getActivity(), SettingsActivity.class));
    }

    @Override public void onStart() {
        super.onStart();
        // Loading is shown unconditionally; if no auth request is pending, onRequestNotFound hides
        // it again.
        setLoading(true);
        spiceManager.addListenerIfPending(AuthResponse.class, "", new AuthCallback());
    }


    /**
     * Serves both new logins and reattached pending ones; it takes the activity from getActivity,
     * so it must be built while the fragment is attached.
     */
    private class AuthCallback extends ApiCallback {
        protected AuthCallback() {
            super(LoginFragment.this.getActivity());
        }

        @Override protected void onSuccess(Object result) {
            AuthResponse response = (AuthResponse) result;
            handleAuthResponse(response);
        }

        @Override protected void onRequestFinish() {
            hideLoading();
        }

        @Override protected boolean handleError(ApiError error) {
            // Code 102 is invalid credentials. The password is selected and focused for retyping,
            // and true marks the error as handled here. Other codes return false and are left
            // unhandled by this method.
            if (error.code == 102/*INVALID_CREDENTIALS*/) {
                showToast(R.string.login_invalid_credentials_toast);
                passwordField.selectAll();
                passwordField.requestFocus();
                return true;
            }
            return false;
        }

        @Override protected void onUnknownException(RequestException requestException) {
            showToast(R.string.login_failed_unknown_toast);
        }

        protected void handleAuthResponse(AuthResponse authResponse) {
            onHashReceived(authResponse.hash);
        }

        @Override public void onRequestNotFound() {
            Logger.log("REQUEST NOT FOUND");
            hideLoading();
        }
    }
}
