/*
 * Sign-up screen, prefilled with the username and password given to newInstance. It validates the
 * password, its confirmation and the email, then executes a UserRegisterRequest with the device
 * locale, time zone id and optional dealer id. On success a toast reports whether the account is
 * active or awaits email activation, and the back stack is popped. The host activity must
 * implement LoadingListener. In onStart it attaches a new callback to any pending register
 * request, using a null cache key.
 */
package com.elralix.android.client.app.login;

import android.app.Activity;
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

import com.elralix.android.client.app.api.ApiCallback;
import com.elralix.android.client.app.api.user.UserRegisterRequest;
import com.elralix.android.client.app.api.user.UserRegisterResponse;
import com.elralix.xgps.client.app.R;

import java.util.Locale;
import java.util.TimeZone;

public class SignupFragment extends LoginFragmentBase implements View.OnClickListener, TextView.OnEditorActionListener {

    @InjectView(R.id.signup_username_input) protected EditText emailField;
    @InjectView(R.id.signup_password_input) protected EditText passwordField;
    @InjectView(R.id.signup_confirm_password_input) protected EditText confirmPasswordField;
    @InjectView(R.id.signup_name_input) protected EditText nameField;

    /**
     * Set to 6 in onCreateView; attemptSignup rejects any shorter password.
     */
    private int minPasswordLength;

    /**
     * The values are kept in the fragment arguments, so they survive the fragment being recreated.
     */
    public static SignupFragment newInstance(String username, String password) {
        SignupFragment fragment = new SignupFragment();

        Bundle bundle = new Bundle();
        bundle.putString(USERNAME, username);
        bundle.putString(PASSWORD, password);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void attemptSignup() {
        String password = passwordField.getText().toString();
        String confirmPassword = confirmPasswordField.getText().toString();
        String email = emailField.getText().toString();
        String name = nameField.getText().toString();

        // Checks run in order and stop at the first failure. For example "abc" with a minimum of 6
        // gets the too-short toast even if the email is empty, because email is checked last.
        if (password.length() == 0) {
            showToast(R.string.no_password_toast);
        } else if (password.length() < minPasswordLength) {
            // The minimum is passed twice: once to pick the plural form and once as the format
            // argument.
            showToast(getResources().getQuantityString(R.plurals.password_too_short_toast, minPasswordLength, minPasswordLength));
        } else if (confirmPassword.length() == 0) {
            showToast(R.string.reenter_password_toast);
        } else if (!password.equals(confirmPassword)) {
            showToast(R.string.mismatch_confirm_password_toast);

            confirmPasswordField.selectAll();
            confirmPasswordField.requestFocus();
        } else if (email.length() == 0) {
            showToast(R.string.no_email_toast);
        } else {
            setLoading(true);

            // A dealer id resource of 0 means none and is sent as null.
            int dealerId = getResources().getInteger(R.integer.userRegisterDealerId);
            spiceManager.execute(new UserRegisterRequest(
                    email, password, name,
                    Locale.getDefault(),
                    TimeZone.getDefault().getID(),
                    (Integer) (dealerId == 0 ? null : dealerId)
            ), new RegisterCallback());
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoadingListener) {
            loadingListener = (LoadingListener) activity;
        } else
            throw new IllegalArgumentException("Activity must implement OnLoadingListener");
    }

    public void onClick(View v) {
        attemptSignup();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments come only from newInstance; args is used without a null check, so the fragment
        // must be built that way.
        Bundle args = getArguments();
        minPasswordLength = 6;

        final String username = args.getString(USERNAME);
        final String password = args.getString(PASSWORD);

        View view = inflater.inflate(R.layout.signup_fragment, container, false);

        ButterKnife.inject(this, view);

        // Only the name field submits from the keyboard. The create-account button is found
        // directly because it is not an injected field.
        nameField.setOnEditorActionListener(this);

        Button createAccountButton = (Button) view.findViewById(R.id.create_account);

        emailField.setText(username);
        passwordField.setText(password);

        createAccountButton.setOnClickListener(this);

        return view;
    }


    public boolean onEditorAction(TextView view, int id, KeyEvent event) {
        // Same key handling as LoginFragment: a null event or ACTION_DOWN submits, and other key
        // actions are not consumed.
        if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
            attemptSignup();
            return true;
        }

        return false;
    }

    public void onStart() {
        super.onStart();
        // Loading is shown first; onRequestNotFound hides it when no register request is pending.
        setLoading(true);
        spiceManager.addListenerIfPending(UserRegisterResponse.class, null, new RegisterCallback());
    }

    private class RegisterCallback extends ApiCallback {
        public RegisterCallback () {
            super(SignupFragment.this.getActivity());
        }

        @Override
        protected void onSuccess(Object result) {
            handleRegisterResponse((UserRegisterResponse) result);
        }

        @Override
        protected void onRequestFinish() {
            hideLoading();
        }

        protected void handleRegisterResponse(UserRegisterResponse response) {
            // activated selects signup_success; otherwise signup_success_email is shown.
            showToast(response.activated ? R.string.signup_success : R.string.signup_success_email);
            // Pops at once, returning to the previous screen before this method ends.
            getFragmentManager().popBackStackImmediate();
        }

        @Override public void onRequestNotFound() {
            hideLoading();
        }
    }

    /**
     * Argument keys written by newInstance and read back in onCreateView.
     */
    public static final String USERNAME = "SignupFragment.USERNAME";
    public static final String PASSWORD = "SignupFragment.PASSWORD";
}
