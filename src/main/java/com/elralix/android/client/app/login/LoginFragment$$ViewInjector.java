/*
 * Binds LoginFragment's annotated view fields and click handlers to views found in source, and
 * clears those fields again on reset. The LoginFragmentBase bindings run first in both directions.
 * Required views are looked up by id and cast to their field types. The settings button is
 * optional and gets a listener only when the layout has it.
 */
package com.elralix.android.client.app.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elralix.xgps.client.app.R;

public class LoginFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.elralix.android.client.app.login.LoginFragment target, Object source) {
    // Delegates to the base injector so the tutorial link that LoginFragmentBase handles is wired
    // as well.
    LoginFragmentBase$$ViewInjector.inject(finder, target, source);
    target.login = finder.findRequiredView(source, R.id.login, "field 'login'");
    target.usernameField = (EditText) finder.findRequiredView(source, R.id.login_username_input, "field 'usernameField'");
    target.passwordField = (EditText) finder.findRequiredView(source, R.id.login_password_input, "field 'passwordField'");
    target.loginHelpButton = (TextView) finder.findRequiredView(source, R.id.login_help, "field 'loginHelpButton'");
    target.gettingStartedButton = (TextView) finder.findRequiredView(source, R.id.login_tutorial, "field 'gettingStartedButton'");
    target.loginButton = (Button) finder.findRequiredView(source, R.id.login_button, "field 'loginButton'");
    target.signupButton = (Button) finder.findRequiredView(source, R.id.signup_button, "field 'signupButton'");
    // findRequiredView fails when the id is absent, so every layout used with this fragment needs
    // a demo button.
    finder.findRequiredView(source, R.id.demo_button, "method 'onDemoClick'").setOnClickListener(
      new DemoClickListener(target)
    );
    View view;
    // findOptionalView returns null when the layout lacks the id, so the null check keeps layouts
    // without a settings button working.
    view = finder.findOptionalView(source, R.id.settingsButton);
    if (view != null) {
      view.setOnClickListener(
        new SettingsClickListener(target)
      );
    }
  }

  /**
   * Only the fields are nulled; click listeners set during inject are left on their views.
   */
  public static void reset(com.elralix.android.client.app.login.LoginFragment target) {
    LoginFragmentBase$$ViewInjector.reset(target);
    target.login = null;
    target.usernameField = null;
    target.passwordField = null;
    target.loginHelpButton = null;
    target.gettingStartedButton = null;
    target.loginButton = null;
    target.signupButton = null;
  }
}
