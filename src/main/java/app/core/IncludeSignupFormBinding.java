/*
 * Resolves the sign-up form's text fields, terms checkbox, privacy text, sign-up button and nested
 * footer into final fields under a given root. bind searches the IDs in a fixed order and hands
 * the footer subtree to IncludeSignupFooterBinding.bind partway through. It creates the instance
 * only when every step succeeds. The first missing ID, here or inside the footer, ends it with a
 * NullPointerException naming that ID.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The form included in the sign-up screen.
 */
public final class IncludeSignupFormBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final EditText confirmPassword;

  public final EditText email;

  /**
   * A nested binding, not a view; its tutorialButton has been checked by the time this is set.
   */
  public final IncludeSignupFooterBinding footer;

  public final EditText login;

  public final EditText password;

  public final TextView privacyPolicy;

  public final Button signupButton;

  public final CheckBox terms;

  private IncludeSignupFormBinding(LinearLayout rootView, EditText confirmPassword, EditText email,
      IncludeSignupFooterBinding footer, EditText login, EditText password, TextView privacyPolicy,
      Button signupButton, CheckBox terms) {
    this.rootView = rootView;
    this.confirmPassword = confirmPassword;
    this.email = email;
    this.footer = footer;
    this.login = login;
    this.password = password;
    this.privacyPolicy = privacyPolicy;
    this.signupButton = signupButton;
    this.terms = terms;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static IncludeSignupFormBinding bind(View rootView) {
    // Updated before each lookup so the failure path names the ID that just came back null.
    int id;
    missingId: {
      id = R.id.confirmPassword;
      EditText confirmPassword = (EditText) ChildViews.find(rootView, id);
      if (confirmPassword == null) {
        break missingId;
      }

      id = R.id.email;
      EditText email = (EditText) ChildViews.find(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.footer;
      View footer = ChildViews.find(rootView, id);
      if (footer == null) {
        break missingId;
      }
      // Runs before login, password and the rest are checked, so a footer missing tutorialButton
      // is reported even if later views are also missing.
      IncludeSignupFooterBinding binding_footer = IncludeSignupFooterBinding.bind(footer);

      id = R.id.login;
      EditText login = (EditText) ChildViews.find(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = (EditText) ChildViews.find(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.privacyPolicy;
      TextView privacyPolicy = (TextView) ChildViews.find(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.signupButton;
      Button signupButton = (Button) ChildViews.find(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.terms;
      // The cast requires a CheckBox; another view type under this ID throws ClassCastException.
      CheckBox terms = (CheckBox) ChildViews.find(rootView, id);
      if (terms == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all eight lookups and the footer bind
      // have succeeded.
      return new IncludeSignupFormBinding((LinearLayout) rootView, confirmPassword, email,
          binding_footer, login, password, privacyPolicy, signupButton, terms);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
