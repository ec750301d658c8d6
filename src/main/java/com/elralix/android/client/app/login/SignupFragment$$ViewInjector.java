/*
 * Binds SignupFragment's four input fields to views by id after the base injector has wired the
 * tutorial link, and nulls them again on reset. Each lookup is required, so a layout missing any
 * of these ids fails injection instead of leaving a null field.
 */
package com.elralix.android.client.app.login;

import android.widget.EditText;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class SignupFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.elralix.android.client.app.login.SignupFragment target, Object source) {
    LoginFragmentBase$$ViewInjector.inject(finder, target, source);
    target.emailField = (EditText) finder.findRequiredView(source, R.id.signup_username_input, "field 'emailField'");
    target.passwordField = (EditText) finder.findRequiredView(source, R.id.signup_password_input, "field 'passwordField'");
    target.confirmPasswordField = (EditText) finder.findRequiredView(source, R.id.signup_confirm_password_input, "field 'confirmPasswordField'");
    target.nameField = (EditText) finder.findRequiredView(source, R.id.signup_name_input, "field 'nameField'");
  }

  public static void reset(com.elralix.android.client.app.login.SignupFragment target) {
    // The base reset clears nothing, but it is still called to mirror inject.
    LoginFragmentBase$$ViewInjector.reset(target);
    target.emailField = null;
    target.passwordField = null;
    target.confirmPasswordField = null;
    target.nameField = null;
  }
}
