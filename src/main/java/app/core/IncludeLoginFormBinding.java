/*
 * Holds the login form's buttons, input fields and text views, found once under a given root so
 * callers touch them directly. bind is the only path to an instance. It looks each ID up in a
 * fixed order, casts the hit to its widget type, and builds the instance only when every lookup
 * succeeds. The first absent ID stops the search and is reported in a NullPointerException with
 * its resource name.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elralix.xgps.client.app.R;

/**
 * The login form included in the login screen.
 */
public final class IncludeLoginFormBinding implements LayoutBinding {

  private final LinearLayout rootView;

  public final Button demoButton;

  public final Button dismissButton;

  public final TextView elralixLabel;

  public final EditText loginInput;

  public final TextView noDealerHint;

  public final EditText passwordInput;

  public final Button registerButton;

  public final TextView settingsAppliedText;

  public final Button signInButton;

  /**
   * Private; every field is final and non-null once bind returns.
   */
  private IncludeLoginFormBinding(LinearLayout rootView, Button demoButton, Button dismissButton,
      TextView elralixLabel, EditText loginInput, TextView noDealerHint, EditText passwordInput,
      Button registerButton, TextView settingsAppliedText, Button signInButton) {
    this.rootView = rootView;
    this.demoButton = demoButton;
    this.dismissButton = dismissButton;
    this.elralixLabel = elralixLabel;
    this.loginInput = loginInput;
    this.noDealerHint = noDealerHint;
    this.passwordInput = passwordInput;
    this.registerButton = registerButton;
    this.settingsAppliedText = settingsAppliedText;
    this.signInButton = signInButton;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Looks up each child in turn, recording its ID first, so the exception names the first missing
   * view.
   */
  public static IncludeLoginFormBinding bind(View rootView) {
    // Reassigned before each lookup, so the failure path below always names the view whose search
    // came back null.
    int id;
    // Any break leaves this labeled block and skips the return, landing at the error lines after
    // it.
    missingId: {
      id = R.id.demoButton;
      // A view found under this ID but of another type throws ClassCastException here rather than
      // the missing-view error.
      Button demoButton = (Button) ChildViews.find(rootView, id);
      if (demoButton == null) {
        break missingId;
      }

      id = R.id.dismissButton;
      Button dismissButton = (Button) ChildViews.find(rootView, id);
      if (dismissButton == null) {
        break missingId;
      }

      id = R.id.elralixLabel;
      TextView elralixLabel = (TextView) ChildViews.find(rootView, id);
      if (elralixLabel == null) {
        break missingId;
      }

      id = R.id.loginInput;
      // Typed as EditText so callers read and set the input without casting; a view of another
      // type under this ID fails at this cast.
      EditText loginInput = (EditText) ChildViews.find(rootView, id);
      if (loginInput == null) {
        break missingId;
      }

      id = R.id.noDealerHint;
      TextView noDealerHint = (TextView) ChildViews.find(rootView, id);
      if (noDealerHint == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      EditText passwordInput = (EditText) ChildViews.find(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.registerButton;
      Button registerButton = (Button) ChildViews.find(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.settingsAppliedText;
      TextView settingsAppliedText = (TextView) ChildViews.find(rootView, id);
      if (settingsAppliedText == null) {
        break missingId;
      }

      id = R.id.signInButton;
      Button signInButton = (Button) ChildViews.find(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      // Reached only when all nine children exist; the root itself is cast to LinearLayout here,
      // so a differently typed root fails only at this point.
      return new IncludeLoginFormBinding((LinearLayout) rootView, demoButton, dismissButton,
          elralixLabel, loginInput, noDealerHint, passwordInput, registerButton,
          settingsAppliedText, signInButton);
    }
    // getResourceName produces a readable name for the message, but it throws if the ID is not a
    // known resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
